/*
 * Records microphone audio while a button is held and then opens a send dialog. oncreate checks
 * RECORD_AUDIO. If it is granted and the button is still pressed, oncreate calls click_down_voice;
 * otherwise it asks for permission through Chat_Main, so context must be that activity.
 * click_down_voice starts the recorder unless one is already running, and starts a one-second
 * Timer whose UI-thread task counts elapsed time. Once the button is no longer pressed, that task
 * calls click_up_voice, which stops and releases the recorder, opens the dialog on success, resets
 * the counters and cancels the Timer.
 */
package ir.ZalleTec.chat.Util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import ir.ZalleTec.chat.Dialogs.D_send_record_voice;
import ir.ZalleTec.chat.View.Chat.Chat_Main;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class record_voice {
    Context context;
    ImageView btn_voice;
    ConstraintLayout ll_voice;
    public D_send_record_voice dialog_send_record_voice;
    MediaRecorder myRecorder;
    String outputFile = null;
    public Timer t = new Timer();
    public int seconds = 0;
    /**
     * This flag is true from record() until stop_record(), so pressing again while recording
     * doesn't start a second recorder.
     */
    boolean record = false;
    TextView timer;
    public int minutes = 0;
    public int hour = 0;

    public record_voice(Context context, ImageView btn_voice, ConstraintLayout ll_voice, TextView timer) {
        this.context = context;
        this.btn_voice = btn_voice;
        this.ll_voice = ll_voice;
        this.timer = timer;
        dialog_send_record_voice = new D_send_record_voice(context);

    }

    public void oncreate() {

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            if (btn_voice.isPressed()) {
                click_down_voice();
            }
        } else {
            ((Chat_Main) context).Chat_Adapter.Download_File.allow_downlaod(keys.audio);
        }

    }

    private void record() {
        record = true;
        // Example path: storage root + "/ZalleTec/" + "record_voice/" + "/Recording.mp3". The same
        // file name is used for every recording.
        outputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + keys.file_save + keys.file_record_voice
                + "/Recording.mp3";
        myRecorder = new MediaRecorder();
        // MediaRecorder needs this order: audio source, then output format, then encoder and
        // output file, then prepare before start.
        myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        myRecorder.setOutputFile(outputFile);
        try {
            myRecorder.prepare();
            myRecorder.start();
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public void click_up_voice() {
        stop_record();
        // Resetting the counters makes the next press count again from 00:00:00.
        seconds = 0;
        minutes = 0;
        hour = 0;
        btn_voice.setImageTintList(ColorStateList.valueOf(Color.parseColor("#A7A7A7")));
        ll_voice.setVisibility(View.INVISIBLE);
        t.cancel();
    }

    private void stop_record() {

        // The send dialog opens only when stop() succeeds. stop() throws a RuntimeException when
        // nothing valid was recorded, and a null recorder throws NullPointerException; both are
        // caught. IllegalStateException has to be caught before its superclass RuntimeException.
        try {
            myRecorder.stop();
            dialog_send_record_voice.oncreate();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException stopException) {
            stopException.printStackTrace();
        } finally {
            // Releasing and nulling the recorder in finally lets the next press build a fresh one,
            // whatever happened above.
            if (myRecorder != null)
                myRecorder.release();
            myRecorder = null;
        }
        record = false;

    }


    public void click_down_voice() {
        btn_voice.setImageTintList(ColorStateList.valueOf(Color.parseColor("#E67529")));
        ll_voice.setVisibility(View.VISIBLE);
        if (!record) {
            record();
        }

        // ticks the hh:mm:ss counter while the button is held; releasing it stops the recording
        t.cancel();
        // A cancelled Timer rejects new tasks with IllegalStateException, so a new Timer is made
        // after the old one is cancelled.
        t = new Timer();
        // The first tick comes after 1 ms and the rest every 1000 ms at a fixed rate. If the
        // button is already released by the first tick, recording ends almost at once.
        t.scheduleAtFixedRate(
                new TimerTask() {
                    // TimerTask runs on the Timer's own thread, and views may only be touched on
                    // the UI thread. That is why runOnUiThread is used, which needs context to be
                    // an Activity.
                    public void run() {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (btn_voice.isPressed()) {
                                    seconds++;
                                    // Example: one tick after 00:59:59, seconds reach 60; because
                                    // minutes is 59, hour becomes 1 and minutes 0, so the label
                                    // reads 01:00:00.
                                    if (seconds == 60) {
                                        if (minutes == 59) {
                                            hour++;
                                            minutes = 0;
                                        } else {
                                            minutes++;
                                        }
                                        seconds = 0;
                                    }

                                    if (hour > 0 || minutes > 0 || seconds > 0) {

                                        timer.setText(String.format("%02d", hour) + ":" + String.format("%02d", minutes)
                                                + ":" + String.format("%02d", seconds));
                                    } else {
                                        timer.setText(String.format("%02d", 0) + ":" + String.format("%02d", 0)
                                                + ":" + String.format("%02d", 0));
                                    }
                                } else {
                                    click_up_voice();
                                }
                            }
                        });
                    }
                }, 1, 1000);
    }
}
