package com.drasalor.VolumeControl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, its host here: opens the launcher activity from the
 * package's launch intent, runs MainService for the intent that it started, and prints what a
 * user sees. Run with {@code mvn -q test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Starts the activity that the manifest names for the launcher, as the launcher does. */
    static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry; with none it is null and the
        // next line throws.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and clickable.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Android's part: runs MainService for a started intent. */
    static MainService runService(Intent intent) {
        // Passes flags 0 and start id 1 to onStartCommand, as for a first start.
        return Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1).get();
    }

    /** The service's notification as the shade shows it. */
    static View shown(MainService service) {
        // The notification's RemoteViews are inflated into real views so their texts, colours and
        // click intents can be checked.
        return shadowOf(service).getLastForegroundNotification().contentView
                .apply(service, new FrameLayout(service));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        RadioButton dark = activity.findViewById(R.id.mainRadioButtonDark);
        RadioButton light = activity.findViewById(R.id.mainRadioButtonLight);
        // Prints the text of whichever theme button is ticked.
        System.out.println("Screen: " + text(activity.getWindow().getDecorView(), R.id.mainTextViewTitle)
                + "  [" + (dark.isChecked() ? dark : light).getText() + "] ticked");

        // The service that the launch started; this is null if the activity started none.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        View notification = shown(runService(started));
        System.out.println("Notification: "
                + text(notification, R.id.customnotificationTextViewMedia) + " "
                + text(notification, R.id.customnotificationTextViewMediaVolume) + ", "
                + text(notification, R.id.customnotificationTextViewRing) + " "
                + text(notification, R.id.customnotificationTextViewRingVolume) + ", "
                + text(notification, R.id.customnotificationTextViewSystem) + " "
                + text(notification, R.id.customnotificationTextViewSystemVolume) + ", "
                + text(notification, R.id.customnotificationTextViewAlarm) + " "
                + text(notification, R.id.customnotificationTextViewAlarmVolume));
    }
}
