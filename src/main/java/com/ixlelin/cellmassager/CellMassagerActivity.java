/*
 * Drives a repeating phone vibration from one screen: a picture button toggles between vibrating
 * and stopped, and two sliders set the on and off lengths of the pattern. The pattern array is the
 * shared state: onCreate seeds it from the sliders, releasing a slider stops vibration and
 * rewrites one entry, and the next start uses the new values. Pausing the activity always stops
 * vibration.
 */
package com.ixlelin.cellmassager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

public class CellMassagerActivity extends Activity implements SeekBar.OnSeekBarChangeListener
{
    public static final int MAX_INDEX = 10;

    private final static int MASSAGE_OFF = 0;
    private final static int MASSAGE_ON = 1;

    /**
     * Static, so it outlives a recreated activity in the same process and the help dialog appears
     * only on the first onCreate.
     */
    private static int show_message = 0;

    private RelativeLayout background;
    private int screen_index;

    private int state;

    private Vibrator vibrator;
    SeekBar seekbar_vibrate;
    SeekBar seekbar_delay;
    
    /**
     * Vibrator timings in milliseconds: index 0 is the start delay, 1 the vibration length, 2 the
     * pause; {0, 50, 10} buzzes 50 ms, then rests 10 ms.
     */
    private long[] pattern = { 0, 50, 10 };

    private View.OnClickListener StartStopButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (state == MASSAGE_ON) {
                cancel();
            }
            else {
                vibrate();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        state = MASSAGE_OFF;

        ImageButton start_stop_button = findViewById(R.id.start_stop_button);
        start_stop_button.setOnClickListener(StartStopButtonListener);

        // don't turn screen off
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                
        seekbar_vibrate = findViewById(R.id.seek_vibrate);
        seekbar_vibrate.setOnSeekBarChangeListener(this);
        // The sliders' starting positions from the layout replace the array's default lengths.
        pattern[1] = seekbar_vibrate.getProgress();
        seekbar_delay = findViewById(R.id.seek_delay);
        seekbar_delay.setOnSeekBarChangeListener(this);
        pattern[2] = seekbar_delay.getProgress();
        
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        screen_index = 0;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Click picture to start/stop.\n\n" +
                           "Move sliders to adjust massage.\n\n" +
                           "Top slider is vibration length.\n\n" +
                           "Bottom slider pause length.\n")
               .setCancelable(false)
               .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                   }
               });
        AlertDialog alert = builder.create();
        if (show_message == 0) {
            alert.show();
            show_message = 1;
        }
    }

    private void vibrate() {
        // Repeat index 0 loops the whole pattern from the start until cancel() runs.
        vibrator.vibrate(pattern, 0);
        state = MASSAGE_ON;
    }

    private void cancel() {
        vibrator.cancel();
        state = MASSAGE_OFF;
    }
    
    @Override
    protected void onPause() {
        // Without this the loop would keep vibrating after the activity leaves the foreground.
        cancel();
        super.onPause();
    }
    
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // Any slider other than seek_vibrate counts as the pause slider and writes pattern[2].
        int index = 1;
        if (seekBar.getId() == R.id.seek_vibrate) {
            index = 1;
        } else {
            index = 2;
        }
        // Vibration stops here, so a new length only takes effect when the button starts it again.
        cancel();
        pattern[index] = seekBar.getProgress();
    }
}
