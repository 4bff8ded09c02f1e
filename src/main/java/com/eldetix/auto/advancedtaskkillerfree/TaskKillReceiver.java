package com.eldetix.auto.advancedtaskkillerfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.eldetix.auto.advancedtaskkillerfree.util.AppInfoUtil;
import com.eldetix.auto.advancedtaskkillerfree.util.Constants;
import com.eldetix.auto.advancedtaskkillerfree.util.SharedPrefUtil;

/**
 * Kills the running apps on screen off, charger connected or charger disconnected, when the
 * settings screen's switch for that event is on. Registered at run time: screen off can't be
 * received through the manifest.
 */
public class TaskKillReceiver extends BroadcastReceiver {

    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String key;
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            key = Constants.KEY_TK_SCR_OFF;
        } else if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
            key = Constants.KEY_TK_CH_CONN;
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
            key = Constants.KEY_TK_CH_DISCONN;
        } else {
            return;
        }
        if (SharedPrefUtil.getInstance(context).getBooleanValue(key, false)) {
            AppInfoUtil.killRunningApplications(context);
        }
    }
}
