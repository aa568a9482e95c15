/*
 * Runs as a foreground service that keeps one custom notification showing the media, ring, system
 * and alarm volumes, each with a row of tappable level slots and mute, minus and plus buttons.
 * onCreate builds the RemoteViews once and attaches to every slot and button a PendingIntent that
 * starts ViewclickService with mode, stream and, for slots, the level as extras; it also registers
 * a VolumeChangeReceiver. onStartCommand repaints theme, bars and text from the live AudioManager
 * volumes and reposts the notification under the same id, so any start of this service refreshes
 * the display. ViewclickService starts it after each volume change for that reason.
 */
package com.drasalor.VolumeControl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

public class MainService extends Service {
    AudioManager am;
    RemoteViews ntfViews; // 通知バー
    private SharedPreferences pref;
    int volumeMedia,volumeRing,volumeSystem,volumeAlarm;
    /**
     * Layout ids of the level slots, where the array index is the volume level: 16 media slots for
     * levels 0 to 15 and 8 slots, levels 0 to 7, for each other stream.
     */
    int[] idMedia, idRing, idSystem, idAlarm;
    /**
     * Each row is {button view id, AudioManager stream, ViewclickService mode}; the loop below
     * turns every row into one PendingIntent.
     */
    int [][] idTypeMode;
    VolumeChangeReceiver volumeReceiver;

    public void onCreate() {
        //音量取得用設定
        am  = (AudioManager)this.getSystemService(Service.AUDIO_SERVICE);

        // 通知バー設定
        ntfViews = new RemoteViews(getPackageName(), R.layout.custom_notification);

        idMedia=new int[]{R.id.media0, R.id.media1, R.id.media2, R.id.media3, R.id.media4, R.id.media5, R.id.media6, R.id.media7, R.id.media8, R.id.media9, R.id.media10, R.id.media11, R.id.media12, R.id.media13, R.id.media14, R.id.media15};
        idRing=new int[]{R.id.ring0, R.id.ring1, R.id.ring2, R.id.ring3, R.id.ring4, R.id.ring5, R.id.ring6, R.id.ring7};
        idSystem=new int[]{R.id.system0, R.id.system1, R.id.system2, R.id.system3, R.id.system4, R.id.system5, R.id.system6, R.id.system7};
        idAlarm=new int[]{R.id.alarm0, R.id.alarm1, R.id.alarm2, R.id.alarm3, R.id.alarm4, R.id.alarm5, R.id.alarm6, R.id.alarm7};
        idTypeMode =new int[][]{
                {R.id.customnotificationButtonMediaMute,AudioManager.STREAM_MUSIC,ViewclickService.MODE_MUTE},
                {R.id.customnotificationButtonMediaMinus,AudioManager.STREAM_MUSIC,ViewclickService.MODE_MINUS},
                {R.id.customnotificationButtonMediaPlus,AudioManager.STREAM_MUSIC,ViewclickService.MODE_PLUS},
                {R.id.customnotificationButtonRingMute,AudioManager.STREAM_RING,ViewclickService.MODE_MUTE},
                {R.id.customnotificationButtonRingMinus,AudioManager.STREAM_RING,ViewclickService.MODE_MINUS},
                {R.id.customnotificationButtonRingPlus,AudioManager.STREAM_RING,ViewclickService.MODE_PLUS},
                {R.id.customnotificationButtonSystemMute,AudioManager.STREAM_SYSTEM,ViewclickService.MODE_MUTE},
                {R.id.customnotificationButtonSystemMinus,AudioManager.STREAM_SYSTEM,ViewclickService.MODE_MINUS},
                {R.id.customnotificationButtonSystemPlus,AudioManager.STREAM_SYSTEM,ViewclickService.MODE_PLUS},
                {R.id.customnotificationButtonAlarmMute,AudioManager.STREAM_ALARM,ViewclickService.MODE_MUTE},
                {R.id.customnotificationButtonAlarmMinus,AudioManager.STREAM_ALARM,ViewclickService.MODE_MINUS},
                {R.id.customnotificationButtonAlarmPlus,AudioManager.STREAM_ALARM,ViewclickService.MODE_PLUS}
        };

        // ----メイン部分---- //
        Intent intent;
        PendingIntent pendingIntent;

        // 各音量段階のボタン
        for(int i=0;i<16;i++){
            intent = new Intent(this, ViewclickService.class);
            intent.putExtra(ViewclickService.EXT_MODE, ViewclickService.MODE_VOLUME);
            intent.putExtra(ViewclickService.EXT_TYPE, AudioManager.STREAM_MUSIC);
            intent.putExtra(ViewclickService.EXT_VALUE, i);
            // Request codes must differ per slot, because PendingIntents whose intents differ only
            // in extras are treated as one, and with a shared code FLAG_UPDATE_CURRENT would give
            // every slot the last level written. Media uses 0 to 15, ring 100 to 107, system 200
            // to 207, alarm 300 to 307, the other buttons 400 to 411 and the icon 500.
            pendingIntent = PendingIntent.getService(this, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            ntfViews.setOnClickPendingIntent(idMedia[i], pendingIntent);
        }
        for(int i=0;i<8;i++){
            intent = new Intent(this, ViewclickService.class);
            intent.putExtra(ViewclickService.EXT_MODE, ViewclickService.MODE_VOLUME);
            intent.putExtra(ViewclickService.EXT_TYPE, AudioManager.STREAM_RING);
            intent.putExtra(ViewclickService.EXT_VALUE, i);
            pendingIntent = PendingIntent.getService(this, i+100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            ntfViews.setOnClickPendingIntent(idRing[i], pendingIntent);
        }
        for(int i=0;i<8;i++){
            intent = new Intent(this, ViewclickService.class);
            intent.putExtra(ViewclickService.EXT_MODE, ViewclickService.MODE_VOLUME);
            intent.putExtra(ViewclickService.EXT_TYPE, AudioManager.STREAM_SYSTEM);
            intent.putExtra(ViewclickService.EXT_VALUE, i);
            pendingIntent = PendingIntent.getService(this, i+200, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            ntfViews.setOnClickPendingIntent(idSystem[i], pendingIntent);
        }
        for(int i=0;i<8;i++){
            intent = new Intent(this, ViewclickService.class);
            intent.putExtra(ViewclickService.EXT_MODE, ViewclickService.MODE_VOLUME);
            intent.putExtra(ViewclickService.EXT_TYPE, AudioManager.STREAM_ALARM);
            intent.putExtra(ViewclickService.EXT_VALUE, i);
            pendingIntent = PendingIntent.getService(this, i+300, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            ntfViews.setOnClickPendingIntent(idAlarm[i], pendingIntent);
        }

        // その他ボタン
        for(int i=0;i<idTypeMode.length;i++){
            intent = new Intent(this, ViewclickService.class);
            intent.putExtra(ViewclickService.EXT_MODE, idTypeMode[i][2]);
            intent.putExtra(ViewclickService.EXT_TYPE, idTypeMode[i][1]);
            pendingIntent = PendingIntent.getService(this, i+400, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            ntfViews.setOnClickPendingIntent(idTypeMode[i][0], pendingIntent);
        }

        // アイコンタップで設定画面を開く
        pendingIntent = PendingIntent.getActivity(this, 500, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        ntfViews.setOnClickPendingIntent(R.id.ntf_icon_img_view, pendingIntent);


        // 音量変更のイベント受信をした場合の処理（一度実行）
        volumeReceiver = new VolumeChangeReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction("android.media.VOLUME_CHANGED_ACTION");  //音量変更時
        filter.addAction("android.media.RINGER_MODE_CHANGED");  //マナーモード・バイブレーション変更時
        registerReceiver(volumeReceiver, filter);

        super.onCreate();

    }

    public void onDestroy() {
        unregisterReceiver(volumeReceiver);
        super.onDestroy();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {

        // アイコン
        ntfViews.setImageViewResource(R.id.ntf_icon_img_view, R.mipmap.ic_launcher);

        // テーマの適用
        pref = PreferenceManager.getDefaultSharedPreferences(getApplication());
        // The theme is read fresh on each start so a value just saved by MainActivity takes
        // effect; with no stored theme the dark look is used.
        if(pref.getInt(Preferences.THEME, Preferences.THEME_DARK)==Preferences.THEME_DARK){
            ntfViews.setViewVisibility(R.id.customnotificationBackDark,View.VISIBLE);
            ntfViews.setViewVisibility(R.id.customnotificationBackLight,View.GONE);
            ntfViews.setTextColor(R.id.customnotificationTextViewAlarm, 0xFFFFFFFF);
            ntfViews.setTextColor(R.id.customnotificationTextViewAlarmVolume, 0xFFFFFFFF);
            ntfViews.setTextColor(R.id.customnotificationTextViewMedia, 0xFFFFFFFF);
            ntfViews.setTextColor(R.id.customnotificationTextViewMediaVolume, 0xFFFFFFFF);
            ntfViews.setTextColor(R.id.customnotificationTextViewRing, 0xFFFFFFFF);
            ntfViews.setTextColor(R.id.customnotificationTextViewRingVolume, 0xFFFFFFFF);
            ntfViews.setTextColor(R.id.customnotificationTextViewSystemVolume, 0xFFFFFFFF);
            ntfViews.setTextColor(R.id.customnotificationTextViewSystem, 0xFFFFFFFF);
        }else {
            ntfViews.setViewVisibility(R.id.customnotificationBackDark,View.GONE);
            ntfViews.setViewVisibility(R.id.customnotificationBackLight,View.VISIBLE);
            ntfViews.setTextColor(R.id.customnotificationTextViewAlarm, 0xFF000000);
            ntfViews.setTextColor(R.id.customnotificationTextViewAlarmVolume, 0xFF000000);
            ntfViews.setTextColor(R.id.customnotificationTextViewMedia, 0xFF000000);
            ntfViews.setTextColor(R.id.customnotificationTextViewMediaVolume, 0xFF000000);
            ntfViews.setTextColor(R.id.customnotificationTextViewRing, 0xFF000000);
            ntfViews.setTextColor(R.id.customnotificationTextViewRingVolume, 0xFF000000);
            ntfViews.setTextColor(R.id.customnotificationTextViewSystemVolume, 0xFF000000);
            ntfViews.setTextColor(R.id.customnotificationTextViewSystem, 0xFF000000);
        }


        // 値の取得・設定
        volumeMedia=am.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Volumes are read live from AudioManager on every start, so the display also follows
        // changes made outside this app whenever the service is started.
        volumeRing=am.getStreamVolume(AudioManager.STREAM_RING);
        volumeSystem=am.getStreamVolume(AudioManager.STREAM_SYSTEM);
        volumeAlarm=am.getStreamVolume(AudioManager.STREAM_ALARM);

        // プログレスバー
        ntfViews.setProgressBar(R.id.customnotificationProgressBarMedia, 15, volumeMedia,false);
        // Bar maxima are fixed, 15 for media just above and 7 for ring, system and alarm, matching
        // the slot rows built in onCreate; e.g. ring 5 fills 5 of 7.
        ntfViews.setProgressBar(R.id.customnotificationProgressBarRing, 7, volumeRing, false);
        ntfViews.setProgressBar(R.id.customnotificationProgressBarSystem, 7, volumeSystem, false);
        ntfViews.setProgressBar(R.id.customnotificationProgressBarAlarm, 7, volumeAlarm,false);

        // テキスト
        ntfViews.setTextViewText(R.id.customnotificationTextViewMediaVolume, volumeMedia+"/"+15);
        // The text mirrors the bars with the same fixed maxima, e.g. ring 5 reads "5/7".
        ntfViews.setTextViewText(R.id.customnotificationTextViewRingVolume, volumeRing+"/"+7);
        ntfViews.setTextViewText(R.id.customnotificationTextViewSystemVolume, volumeSystem+"/"+7);
        ntfViews.setTextViewText(R.id.customnotificationTextViewAlarmVolume, volumeAlarm+"/"+7);


        // 通知バー設定・表示
        NotificationCompat.Builder builder;
        // Channels exist only from Android O; creating the channel with the same service_id on
        // later starts does not add a second one, and IMPORTANCE_LOW keeps it silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getString(R.string.service_id), getString(R.string.service_name), NotificationManager.IMPORTANCE_LOW);
            builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.service_id));
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        } else {
            // Before O the builder is made without a channel id.
            builder = new NotificationCompat.Builder(getApplicationContext());
        }
        // The collapsed and expanded views both use the same RemoteViews, so one layout shows in
        // either state.
        Notification ntf = builder
                .setContentIntent(null)
                .setSmallIcon(R.drawable.levelicon)
                .setContent(ntfViews)
                .setCustomBigContentView(ntfViews) // RemoteViewsを設定
                .setPriority(Notification.PRIORITY_HIGH)
                .setWhen(Long.MAX_VALUE)
                .build();
        // The expanded view is also set directly on the built Notification, holding the same
        // RemoteViews.
        ntf.bigContentView=ntfViews;

        // 各音量を4段階に丸めてアイコンのレベルに詰める
        ntf.iconLevel=
                (volumeMedia*3+14)/15*1000+
                        (volumeRing*3+6)/7*100+
                        (volumeSystem*3+6)/7*10+
                        (volumeAlarm*3+6)/7*1;


        // In the iconLevel above each digit is one stream, e.g. media 8 gives (24+14)/15 = 2, ring
        // 7 gives 27/7 = 3, system 0 gives 0 and alarm 2 gives 12/7 = 1, so the level is 2301;
        // within 0 to 15 and 0 to 7 each digit is 0 to 3, and 0 only at volume 0. Id 1 is reused
        // on every start, so the one notification is replaced, never duplicated.
        startForeground(1, ntf);

        // After a sticky restart the intent is null; this method never reads its intent, so a
        // restart just redraws from the current volumes.
        return Service.START_STICKY;
    }

    public IBinder onBind(Intent intent) {
        // Binding is not offered; callers use startService only.
        return null;
    }
}
