/*
 * Turns a main_profile_receiver alarm into one profile_receiver broadcast. The timer_state
 * preference ensures the follow-up is sent only while the timer is still marked running.
 */
package com.ralrimex.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralrimex.R;
import com.ralrimex.utils.LogUtil;

public class ProfileMainBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null || intent.getAction() == null)
            return;

        if(intent.getAction().equals("main_profile_receiver")) {
            synchronized(this) {
                SharedPreferences sPrefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
                // A missing timer_state counts as running. The state is switched to finished
                // before broadcasting, so a repeated alarm does not send profile_receiver a second
                // time.
                if(sPrefs.getString("timer_state", "timer_running").equals("timer_running")) {
                    LogUtil.d(ProfileMainBroadcastReceiver.class, "Receive intent from alarm");
                    sPrefs.edit().putString("timer_state", "timer_finished").apply();
                    Intent i = new Intent("profile_receiver");
                    context.sendBroadcast(i);
                }
            }
        }
    }
}
