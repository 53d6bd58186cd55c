/*
 * Holds an ordered list of string-to-boolean pairs, each a mutable AbstractMap.SimpleEntry.
 */
package com.ralrimex.components;

import java.util.AbstractMap;
import java.util.ArrayList;

public class InterviewItem {
    public ArrayList<AbstractMap.SimpleEntry<String, Boolean>> simpleEntries = new ArrayList<AbstractMap.SimpleEntry<String, Boolean>>();
}
