/*
 * Handles one notification tap per start: reads mode and stream from the intent, changes that
 * stream's volume through AudioManager, then starts MainService so the notification is redrawn and
 * stops itself. Mute toggles between zero and a level kept in shared preferences, so the level
 * from before muting survives between starts.
 */
package com.drasalor.VolumeControl;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.IBinder;
import android.preference.PreferenceManager;

public class ViewclickService extends Service {
    private SharedPreferences pref;
    private SharedPreferences.Editor edit;

    AudioManager am;

    final static String EXT_MODE = "extras_mode";
    final static String EXT_TYPE = "extras_type";
    final static String EXT_VALUE = "extras_value";

    /**
     * Mode codes sent by MainService; an intent without EXT_MODE is handled as MODE_VOLUME.
     */
    final static int MODE_VOLUME = 0;
    final static int MODE_MUTE = 1;
    final static int MODE_MINUS = 2;
    final static int MODE_PLUS = 3;


    public int onStartCommand(Intent intent, int flags, int startId) {

        am  = (AudioManager)this.getSystemService(AUDIO_SERVICE);
        // SharedPreferencesパラメータ取得
        pref = PreferenceManager.getDefaultSharedPreferences(getApplication());
        edit = pref.edit();
        // The intent is null after a sticky restart: there is no press to handle.
        if(intent==null){
            stopSelf(startId);
            return super.onStartCommand(intent, flags, startId);
        }
        int extras_mode = intent.getIntExtra(EXT_MODE, MODE_VOLUME);
        // Without EXT_TYPE the stream is 0; every intent MainService builds sets it.
        int extras_type = intent.getIntExtra(EXT_TYPE, 0);
        int volume=am.getStreamVolume(extras_type);
        int volumeSaved=0;
        switch (extras_mode){
            case MODE_VOLUME://タップした部分で音量を設定
                int volumeValue = intent.getIntExtra(EXT_VALUE, 0);
                // Flags 0 change the level without showing the system volume panel; e.g. tapping
                // ring slot 3 sets the ring volume to 3.
                am.setStreamVolume(extras_type, volumeValue, 0);
                break;
            case MODE_MUTE ://全ストリーム共通でミュート切り替え
                volume=am.getStreamVolume(extras_type);
                // Muting saves the current level before zeroing, e.g. ring at 5 stores 5 under
                // VOLUME_RING and sets 0; the next mute tap finds 0 and restores 5.
                if(volume>0){
                    switch (extras_type){
                        case AudioManager.STREAM_MUSIC:
                            edit.putInt(Preferences.VOLUME_MEDIA, volume);
                            break;
                        case AudioManager.STREAM_RING:
                            edit.putInt(Preferences.VOLUME_RING, volume);
                            break;
                        case AudioManager.STREAM_SYSTEM:
                            edit.putInt(Preferences.VOLUME_SYSTEM, volume);
                            break;
                        case AudioManager.STREAM_ALARM:
                            edit.putInt(Preferences.VOLUME_ALARM, volume);
                            break;
                    }
                    edit.commit();
                    am.setStreamVolume(extras_type, 0, 0);
                }else {
                    switch (extras_type){
                        case AudioManager.STREAM_MUSIC:
                            // With nothing saved, unmuting goes to 15 for media or 7 for the other
                            // three; a stream outside these four keeps volumeSaved at 0.
                            volumeSaved=pref.getInt(Preferences.VOLUME_MEDIA,15);
                            break;
                        case AudioManager.STREAM_RING:
                            volumeSaved=pref.getInt(Preferences.VOLUME_RING,7);
                            break;
                        case AudioManager.STREAM_SYSTEM:
                            volumeSaved=pref.getInt(Preferences.VOLUME_SYSTEM,7);
                            break;
                        case AudioManager.STREAM_ALARM:
                            volumeSaved=pref.getInt(Preferences.VOLUME_ALARM,7);
                            break;
                    }
                    am.setStreamVolume(extras_type, volumeSaved, 0);
                }
                break;
            case MODE_MINUS://マイナス
                if(volume>0){
                    volume--;
                    am.setStreamVolume(extras_type, volume, 0);
                }
                break;
            case MODE_PLUS://プラス
                // Plus stops at the device's maximum for the stream and minus stops at 0, so a tap
                // at either bound changes nothing but still refreshes the notification.
                if(volume<am.getStreamMaxVolume(extras_type)){
                    volume++;
                    am.setStreamVolume(extras_type, volume, 0);
                }
                break;
        }

        // 通知を更新
        startService(new Intent(this, MainService.class));
        // stopSelf with this startId stops the service only if no later start has arrived, so
        // quick repeated taps are each handled.
        stopSelf(startId);
        return super.onStartCommand(intent, flags, startId);
    }


    public IBinder onBind(Intent intent) {
        return null;
    }
}
