/*
 * Robolectric tests of the launcher screen, opened through Start.launch, and of what it reads from
 * and writes to the app's default SharedPreferences. Each test seeds preferences, clicks the
 * screen's views and checks the saved values, the ticked theme button and background colour, the
 * started MainService, whether the activity finishes, and the rating prompt. launchOnWrap presets
 * the boot count to 5 so that the next launch wraps it to 0, which is the launch on which OK shows
 * the prompt instead of closing.
 */
package com.drasalor.VolumeControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);

    private static boolean ticked(Activity activity, int id) {
        return ((RadioButton) activity.findViewById(id)).isChecked();
    }

    /** Checks that one theme's button alone is ticked and the screen has its colour. */
    private static void assertTheme(Activity activity, boolean dark) {
        // Both radio buttons are checked, so exactly the expected one is ticked and the other is
        // clear.
        assertEquals(dark, ticked(activity, R.id.mainRadioButtonDark));
        assertEquals(!dark, ticked(activity, R.id.mainRadioButtonLight));
        // The cast fails the test if the layout's background is not a plain ColorDrawable.
        int background = ((ColorDrawable) activity.findViewById(R.id.mainLayout).getBackground()).getColor();
        assertEquals(dark ? 0xFF000000 : 0xFFF3F3F3, background);
    }

    private void assertServiceStarted() {
        // getNextStartedService takes the oldest recorded start off the queue; if none is queued
        // it returns null and the next line fails.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
    }

    private Activity launchOnWrap() throws Exception {
        // commit writes synchronously, so the activity reads 5 when it starts.
        pref.edit().putInt(Preferences.BOOT_COUNT, 5).commit();
        return Start.launch();
    }

    @Test
    public void launchTicksLightStartsServiceAndCounts() throws Exception {
        // Preferences are empty here, so the light theme is the default and this first launch
        // stores a count of 1.
        assertTheme(Start.launch(), false);
        assertServiceStarted();
        assertEquals(1, pref.getInt(Preferences.BOOT_COUNT, -1));

        launchOnWrap();
        // From 5, the launch wraps the counter to 0 instead of storing 6.
        assertEquals(0, pref.getInt(Preferences.BOOT_COUNT, -1));
    }

    @Test
    public void savedDarkThemeIsTickedAndApplied() throws Exception {
        pref.edit().putInt(Preferences.THEME, Preferences.THEME_DARK).commit();
        assertTheme(Start.launch(), true);
    }

    @Test
    public void themeChoiceSavesTicksAndRecolours() throws Exception {
        Activity activity = Start.launch();
        activity.findViewById(R.id.mainRadioButtonDark).performClick();
        // The test pins the stored codes: 1 after the dark button and 2 after the light one. The
        // default of 0 means "unset".
        assertEquals(1, pref.getInt(Preferences.THEME, 0));
        assertTheme(activity, true);

        activity.findViewById(R.id.mainRadioButtonLight).performClick();
        assertEquals(2, pref.getInt(Preferences.THEME, 0));
        assertTheme(activity, false);
    }

    @Test
    public void okStartsServiceAndCloses() throws Exception {
        Activity activity = Start.launch();
        // Clears the start made by the launch itself, so the next assertion sees only the start
        // caused by OK.
        shadowOf(app).clearStartedServices();
        activity.findViewById(R.id.mainButtonOk).performClick();
        assertServiceStarted();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void okOnWrapShowsPromptUnlessNeverRate() throws Exception {
        Activity activity = launchOnWrap();
        activity.findViewById(R.id.mainButtonOk).performClick();
        // On the wrapping launch, OK hides the main layout, shows the prompt and keeps the
        // activity open.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainLinearLayoutRTA).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mainLayout).getVisibility());
        assertFalse(activity.isFinishing());

        // RTA_never suppresses the prompt. launchOnWrap sets the count back to 5 because the
        // previous launch wrapped it to 0.
        pref.edit().putInt(Preferences.RATE_THIS_APP, Preferences.RTA_never).commit();
        activity = launchOnWrap();
        activity.findViewById(R.id.mainButtonOk).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.mainLinearLayoutRTA).getVisibility());
        assertTrue(activity.isFinishing());
    }

    /** Opens the prompt on the wrapping launch and presses one of its buttons. */
    private Activity answerPrompt(int button) throws Exception {
        Activity activity = launchOnWrap();
        activity.findViewById(R.id.mainButtonOk).performClick();
        activity.findViewById(button).performClick();
        return activity;
    }

    @Test
    public void ratingPromptStoresTheAnswer() throws Exception {
        // "Later" still lets the prompt appear on the next wrap, which is why the "Never" answer
        // below can be reached.
        assertTrue(answerPrompt(R.id.mainButtonLater).isFinishing());
        assertEquals(Preferences.RTA_later, pref.getInt(Preferences.RATE_THIS_APP, 0));

        assertTrue(answerPrompt(R.id.mainButtonNever).isFinishing());
        assertEquals(Preferences.RTA_never, pref.getInt(Preferences.RATE_THIS_APP, 0));

        // Removes the stored "never" so that finding it again after "Rate" proves that Rate itself
        // wrote it.
        pref.edit().remove(Preferences.RATE_THIS_APP).commit();
        Activity activity = answerPrompt(R.id.mainButtonRate);
        // Rate leaves the activity open and starts a VIEW intent for the app's store page.
        assertFalse(activity.isFinishing());
        assertEquals(Preferences.RTA_never, pref.getInt(Preferences.RATE_THIS_APP, 0));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith(
                "https://play.google.com/store/apps/details?id=com.drasalor.VolumeControl"));
    }
}
