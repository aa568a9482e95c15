package com.drasalor.VolumeControl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by MainService for volume and ringer mode changes made elsewhere. It restarts
 * MainService so the notification shows the new volume, as ViewclickService does after a press.
 */
public class VolumeChangeReceiver extends BroadcastReceiver {

    /**
     * Every broadcast received restarts MainService, whatever its action; the intent itself is
     * never read.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // 通知を更新
        context.startService(new Intent(context, MainService.class));
    }
}
