/*
 * Tests that taps on the notification's views reach ViewclickService and change stream volumes.
 * press runs MainService and applies its notification. It then clicks a view, whose PendingIntent
 * records a ViewclickService start, and runs that service with the recorded intent. Between them,
 * the tests check the new volume, the level saved on mute and restored after it, the limits at
 * zero and at the maximum, and that MainService is started again after a press.
 */
package com.drasalor.VolumeControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewclickServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager am = app.getSystemService(AudioManager.class);

    /** Taps a view of the shown notification, then runs the service that its PendingIntent starts. */
    private void press(int id) {
        MainService service = Start.runService(new Intent(app, MainService.class));
        // Clears earlier starts so that the intent read next comes from the click.
        shadowOf(app).clearStartedServices();
        Start.shown(service).findViewById(id).performClick();
        Intent pressed = shadowOf(app).getNextStartedService();
        assertEquals(ViewclickService.class.getName(), pressed.getComponent().getClassName());
        Robolectric.buildService(ViewclickService.class, pressed).create().startCommand(0, 1);
    }

    @Test
    public void tappingACellSetsThatVolumeAndRebuilds() {
        press(R.id.media5);
        // Tapping the media5 cell sets music to exactly 5. The service then starts MainService so
        // the notification shows the change.
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        Intent rebuilt = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), rebuilt.getComponent().getClassName());
    }

    @Test
    public void muteSavesTheLevelAndRestoresIt() {
        am.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
        // Muting from 3 sets the ring stream to 0 and saves 3 under VOLUME_RING. The second press
        // reads that value back.
        press(R.id.customnotificationButtonRingMute);
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt(Preferences.VOLUME_RING, 0));
        press(R.id.customnotificationButtonRingMute);
        assertEquals(3, am.getStreamVolume(AudioManager.STREAM_RING));

        am.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
        // With the alarm already at 0 and nothing saved for it in this test, a mute press is
        // expected to raise it to 7.
        press(R.id.customnotificationButtonAlarmMute);
        assertEquals(7, am.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void minusStopsAtZeroAndPlusAtTheMaximum() {
        am.setStreamVolume(AudioManager.STREAM_SYSTEM, 1, 0);
        // Minus takes the system stream from 1 to 0, and a second press leaves it at 0 rather than
        // going below.
        press(R.id.customnotificationButtonSystemMinus);
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_SYSTEM));
        press(R.id.customnotificationButtonSystemMinus);
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_SYSTEM));

        // The maximum is read at run time, so the test does not depend on the stream's actual
        // range.
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
        press(R.id.customnotificationButtonMediaPlus);
        assertEquals(max, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        press(R.id.customnotificationButtonMediaPlus);
        assertEquals(max, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aStickyRestartWithNoIntentStopsTheService() {
        ViewclickService service = Robolectric.buildService(ViewclickService.class).create().get();
        // A null intent is what a sticky service receives when it is restarted, and the service
        // must then stop itself.
        service.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
