/*
 * Robolectric tests start CellMassagerActivity from its launcher intent, then tap its picture,
 * drag its sliders and pause it. They check the vibration pattern, repeat index and running state
 * through the vibrator shadow, plus the help dialog shown at first launch. Each test calls launch
 * first, because it fills the controller, activity and vibrator fields that tapPicture and
 * patternAfterDragging read.
 */
package com.ixlelin.cellmassager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.SeekBar;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class CellMassagerActivityTest {
    private ActivityController<CellMassagerActivity> controller;
    private CellMassagerActivity activity;
    private ShadowVibrator vibrator;

    /** Starts the activity the way the host does: from the manifest's launcher entry. */
    private void launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Checks that the manifest's launcher entry resolves to this activity before the activity
        // is built from it.
        assertEquals(CellMassagerActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(CellMassagerActivity.class, intent).setup();
        activity = controller.get();
        // The shadow records the last pattern and repeat index passed to the vibrator and whether
        // it is still vibrating, so tests read results from it.
        vibrator = shadowOf(activity.getSystemService(Vibrator.class));
    }

    private void tapPicture() {
        activity.findViewById(R.id.start_stop_button).performClick();
    }

    @Test
    public void launchShowsScreenAndHelpOncePerProcess() throws Exception {
        // show_message is static and keeps its value across launches in the same process, so it is
        // zeroed by reflection to make the help dialog appear.
        Field shown = CellMassagerActivity.class.getDeclaredField("show_message");
        shown.setAccessible(true);
        shown.setInt(null, 0); // as in a new process
        launch();
        assertTrue(activity.findViewById(R.id.start_stop_button).isShown());
        SeekBar top = activity.findViewById(R.id.seek_vibrate);
        SeekBar bottom = activity.findViewById(R.id.seek_delay);
        assertEquals(50, top.getProgress());
        assertEquals(10, bottom.getProgress());
        // Requires the vibration slider to be laid out above the pause slider.
        assertTrue(top.getBottom() <= bottom.getTop());
        assertNotEquals(0, activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Click picture to start/stop.\n\nMove sliders to adjust massage.\n\n"
                + "Top slider is vibration length.\n\nBottom slider pause length.\n",
                shadowOf(help).getMessage().toString());
        help.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs pending main-looper work so the dismissal has taken effect before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(help.isShowing());
        controller.recreate();
        // After recreation with show_message already set, the list of shown dialogs still holds
        // only the first help dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void tapStartsLoopingPatternAndSecondTapStops() {
        launch();
        tapPicture();
        // The pattern {0, 50, 10} means no start delay, vibrate 50 ms (top slider) and pause 10 ms
        // (bottom slider); repeat 0 loops from the first entry.
        assertArrayEquals(new long[] {0, 50, 10}, vibrator.getPattern());
        assertEquals(0, vibrator.getRepeat());
        assertTrue(vibrator.isVibrating());
        tapPicture();
        assertFalse(vibrator.isVibrating());
    }

    /** Drags the slider to its right end by touch while a massage runs, then starts again. */
    private long[] patternAfterDragging(int slider) {
        launch();
        tapPicture();
        SeekBar bar = activity.findViewById(slider);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // An x of 10000 lies past the bar's end, so the thumb settles at its maximum, which
            // the expected patterns show as 100 ms.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10000, 5, 0));
        }
        // Touching a slider stops a running massage, so a second tap is needed to start it with
        // the new value.
        assertFalse(vibrator.isVibrating());
        tapPicture();
        return vibrator.getPattern();
    }

    @Test
    public void topSliderSetsVibrationLength() {
        assertArrayEquals(new long[] {0, 100, 10}, patternAfterDragging(R.id.seek_vibrate));
    }

    @Test
    public void bottomSliderSetsPauseLength() {
        assertArrayEquals(new long[] {0, 50, 100}, patternAfterDragging(R.id.seek_delay));
    }

    @Test
    public void pauseStopsVibration() {
        launch();
        tapPicture();
        // Pausing the activity must end the looping vibration.
        controller.pause();
        assertFalse(vibrator.isVibrating());
    }
}
