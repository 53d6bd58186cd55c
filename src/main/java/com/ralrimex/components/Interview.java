/*
 * Groups a title with an ordered list of interview items; both fields are package-private.
 */
package com.ralrimex.components;

import java.util.ArrayList;

public class Interview {    
    ArrayList<InterviewItem> interviewItems = new ArrayList<InterviewItem>();
    String title;
}
