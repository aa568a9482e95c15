/*
 * Tests of MainService's foreground notification. startWithTheme saves a theme, sets four stream
 * volumes and runs the service through Start.runService. Start.shown then applies the
 * notification's RemoteViews, so that its texts, bars, colours and backgrounds can be read. The
 * last test only creates the service, changes a volume elsewhere and sends the system broadcasts.
 * It idles the main looper so that the receiver runs, then runs the service intent that the
 * receiver started and checks the rebuilt notification.
 */
package com.drasalor.VolumeControl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager am = app.getSystemService(AudioManager.class);

    private MainService startWithTheme(int theme) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(Preferences.THEME, theme).commit();
        // These levels match the rows of assertStreams. System at 0 gives an empty bar, and alarm
        // at 7 equals its expected maximum, so that bar is full.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        am.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
        am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);
        am.setStreamVolume(AudioManager.STREAM_ALARM, 7, 0);
        return Start.runService(new Intent(app, MainService.class));
    }

    /** Checks the volumes that startWithTheme sets, as texts and bars, and the texts' colour. */
    private static void assertStreams(View view, int color) {
        // Each row holds a label id, a volume-text id, a bar id, the expected level and the
        // expected maximum. The text is "level/max", so music at 9 reads "9/15".
        int[][] streams = {
                {R.id.customnotificationTextViewMedia, R.id.customnotificationTextViewMediaVolume,
                        R.id.customnotificationProgressBarMedia, 9, 15},
                {R.id.customnotificationTextViewRing, R.id.customnotificationTextViewRingVolume,
                        R.id.customnotificationProgressBarRing, 3, 7},
                {R.id.customnotificationTextViewSystem, R.id.customnotificationTextViewSystemVolume,
                        R.id.customnotificationProgressBarSystem, 0, 7},
                {R.id.customnotificationTextViewAlarm, R.id.customnotificationTextViewAlarmVolume,
                        R.id.customnotificationProgressBarAlarm, 7, 7}};
        for (int[] stream : streams) {
            TextView volume = view.findViewById(stream[1]);
            assertEquals(stream[3] + "/" + stream[4], Start.text(view, stream[1]));
            assertEquals(color, volume.getCurrentTextColor());
            // The label must take the theme colour as well, not just the volume text.
            assertEquals(color, ((TextView) view.findViewById(stream[0])).getCurrentTextColor());
            assertEquals(stream[3], ((ProgressBar) view.findViewById(stream[2])).getProgress());
        }
    }

    @Test
    public void notificationShowsVolumesInDarkTheme() {
        MainService service = startWithTheme(Preferences.THEME_DARK);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(2203, notification.iconLevel);
        View view = Start.shown(service);
        // The dark theme shows only the dark background and white texts; the light test below
        // expects the opposite background and black texts.
        assertEquals(View.VISIBLE, view.findViewById(R.id.customnotificationBackDark).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.customnotificationBackLight).getVisibility());
        assertStreams(view, 0xFFFFFFFF);

        // Clears earlier starts so that the activity read next is the one the icon's click
        // started.
        shadowOf(app).clearNextStartedActivities();
        view.findViewById(R.id.ntf_icon_img_view).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void notificationFollowsLightTheme() {
        View view = Start.shown(startWithTheme(Preferences.THEME_LIGHT));
        assertEquals(View.GONE, view.findViewById(R.id.customnotificationBackDark).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.customnotificationBackLight).getVisibility());
        assertStreams(view, 0xFF000000);
    }

    /**
     * Clears earlier service starts so that the returned intent is the one the receiver started.
     * It is null if the broadcast started nothing.
     */
    private Intent broadcast(String action) {
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(action));
        // The broadcast is delivered through the main looper, so the receiver does not run until
        // the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void volumeChangedElsewhereRebuildsTheNotification() {
        // Only onCreate runs here, with no start command. The test requires that this alone lets
        // the service hear the broadcasts.
        Robolectric.buildService(MainService.class).create();
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        Intent started = broadcast("android.media.VOLUME_CHANGED_ACTION");
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
        // Running the restarted intent rebuilds the notification, which must show the new music
        // level of 4 out of 15.
        View view = Start.shown(Start.runService(started));
        assertEquals("4/15", Start.text(view, R.id.customnotificationTextViewMediaVolume));

        // A ringer-mode change must also restart the service.
        started = broadcast("android.media.RINGER_MODE_CHANGED");
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
    }
}
