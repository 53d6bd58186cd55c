/*
 * Callback contract for receiving a chosen Date through onDateSet.
 */
package com.ralrimex.listeners;

import java.util.Date;

public interface DateSetListener {
    public void onDateSet(Date date);
}
