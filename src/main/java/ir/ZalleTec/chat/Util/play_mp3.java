/*
 * Plays one audio Uri through MediaPlayer and keeps a seek bar, a play/pause icon and two "m:ss"
 * labels in step with it. oncreate stores the views. On Android 11 and later without all-files
 * access it only opens that settings screen; otherwise permission() asks for storage access and,
 * once access is granted, creates the player, starts playback and wires the seek bar. A Handler
 * loop of seekUpdation and run then refreshes the bar and the elapsed label every second, and the
 * seek bar listener rewinds when the elapsed label reaches totalTime. onchane, play, pause and
 * stop all assume a player already created by permission().
 */
package ir.ZalleTec.chat.Util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.permissionx.guolindev.PermissionX;

import ir.ZalleTec.chat.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class play_mp3 {
    TextView timer_total, text_timer;
    SeekBar seek_bar;
    public MediaPlayer mediaPlayer;
    /**
     * new Handler() binds to the Looper of the constructing thread, so this object must be built
     * on a thread that has one, such as the main thread; run then executes on that thread.
     */
    public Handler seekHandler = new Handler();
    public ImageView play_button;
    Context context;
    /**
     * These hold millisecond positions. endtime stays null until permission() has set up a player,
     * so calling onchane earlier fails when endtime is unboxed.
     */
    Integer starttime, endtime;
    public Integer progres;
    Uri Uri_File;

    // total time as shown "m:s" without the colon; playback stops when the current time reaches it
    int totalTime = 2;
    public String name_mp3 = "";

    public void oncreate(Context context, TextView timer_total, TextView text_timer, SeekBar seek_bar, ImageView
            play_button, Uri Uri_File, String name_mp3) {
        this.context = context;
        this.timer_total = timer_total;
        this.text_timer = text_timer;
        this.seek_bar = seek_bar;
        this.play_button = play_button;
        this.Uri_File = Uri_File;
        this.name_mp3 = name_mp3;
        // When all-files access is missing, playback is not prepared here and nothing retries; it
        // starts only on a later oncreate call once access exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                ((Activity) context).startActivityForResult(intent, 180);
            } else {
                permission();
            }
        } else {
            permission();
        }
    }

    private void permission() {
        PermissionX.init((FragmentActivity) context)
                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request((boolean allGranted, List<String> grantedList, List<String> deniedList) -> {
                    if (allGranted) {
                        try {
                            // Releasing the old player first keeps repeated oncreate calls from
                            // leaving a second player alive.
                            if (mediaPlayer != null)
                                mediaPlayer.release();
                            // MediaPlayer.create returns null when the Uri can't be opened; the
                            // next call then throws, and the catch below shows the no_voice_ok
                            // toast.
                            mediaPlayer = MediaPlayer.create(context, Uri_File);
                            mediaPlayer.setLooping(false);
                            // The bar's range is the duration in ms, so progress values can be
                            // passed straight to seekTo.
                            seek_bar.setMax(mediaPlayer.getDuration());
                            seekUpdation();
                            play();
                            onclicks(seek_bar);
                            endtime = mediaPlayer.getDuration();
                            starttime = mediaPlayer.getCurrentPosition();
                            // Example: an endtime of 125000 ms gives 2 minutes and 125 − 120 = 5
                            // seconds, shown as "2:05".
                            timer_total.setText(String.format("%d:%02d",
                                    TimeUnit.MILLISECONDS.toMinutes(endtime), TimeUnit.MILLISECONDS.toSeconds(endtime) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(endtime))));
                            text_timer.setText(String.format("%d:%02d",
                                    TimeUnit.MILLISECONDS.toMinutes(starttime), TimeUnit.MILLISECONDS.toSeconds(starttime) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(starttime))));
                            // With its colon removed, "2:05" parses to 205, the value the seek bar
                            // listener compares the elapsed label against.
                            totalTime = Integer.parseInt(timer_total.getText().toString().replace(":", ""));
                        } catch (Exception e) {
                            Helper.ShowToast(context, context.getString(R.string.no_voice_ok), false);
                        }

                    } else {
                        Helper.ShowToast(context, context.getString(R.string.allow_per), false);
                    }

                });
    }

    public void onclicks(SeekBar seek_bar) {

        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progres = progress;
                // This check runs on every progress change, including the one-second updates from
                // seekUpdation. Once the elapsed label, stripped the same way, equals totalTime
                // (e.g. "2:05" → 205), playback pauses and rewinds. The label changes only once a
                // second, so the check can trail playback by up to a second.
                if (Integer.parseInt(text_timer.getText().toString().replace(":", "")) == totalTime) {
                    play_button.setImageResource(R.drawable.ic_play);
                    mediaPlayer.pause();
                    mediaPlayer.seekTo(0);
                    seekBar.setProgress(0);
                }
                // Only user drags move the player. Updates from seekUpdation arrive with fromUser
                // false, so they don't feed back into seekTo.
                if (fromUser) {
                    mediaPlayer.seekTo(progress);
                    seekBar.setProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });
    }

    /**
     * Rebinds an already prepared player to a new set of views. Because run and seekUpdation read
     * the fields, the running one-second loop switches to the new label and bar without being
     * restarted.
     */
    public void onchane(Context context, TextView timer_total, TextView text_timer, SeekBar seek_bar, ImageView play_button,
                        String name_mp3) {
        this.context = context;
        this.timer_total = timer_total;
        this.text_timer = text_timer;
        this.seek_bar = seek_bar;
        this.play_button = play_button;

        timer_total.setText(String.format("%d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(endtime), TimeUnit.MILLISECONDS.toSeconds(endtime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(endtime))));
        seek_bar.setMax(mediaPlayer.getDuration());
        onclicks(seek_bar);
    }

    public void play() {
        play_button.setImageResource(R.drawable.ic_puse);
        mediaPlayer.start();
    }

    public void pause() {
        play_button.setImageResource(R.drawable.ic_play);
        mediaPlayer.pause();
    }

    public void stop() {
        play_button.setImageResource(R.drawable.ic_play);
        mediaPlayer.pause();
        mediaPlayer.seekTo(0);
        seek_bar.setProgress(0);
        // "0:0" lacks the "%d:%02d" padding but still parses to 0 in the listener's comparison.
        text_timer.setText("0:0");
    }


    private void seekUpdation() {
        seek_bar.setProgress(mediaPlayer.getCurrentPosition());
        // Removing any pending run before posting keeps only one tick queued, so repeated calls
        // don't stack extra updates.
        seekHandler.removeCallbacks(run);
        seekHandler.postDelayed(run, 1000);
    }

    public Runnable run = new Runnable() {
        @Override
        public void run() {
            // Exceptions are swallowed. If getCurrentPosition throws, for example on a released
            // player, seekUpdation is skipped and the loop stops.
            try {
                starttime = mediaPlayer.getCurrentPosition();
                text_timer.setText(String.format("%d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(starttime), TimeUnit.MILLISECONDS.toSeconds(starttime) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(starttime))));
                seekUpdation();
            } catch (Exception e) {
            }
        }
    };


}
