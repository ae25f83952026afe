/*
 * Shows a full-screen video dialog with custom play/pause, five-second skip buttons, a seek bar
 * and a controller bar that hides itself, plus buttons to share the file, save it to the gallery
 * or forward it inside the app. The constructor builds the dialog and wires every listener.
 * oncreate stores the file and its name, then asks for storage access. Only after read/write
 * permission is granted does permission() load the video and show the dialog. Once the player is
 * prepared, seekUpdation and run call each other through seekHandler about once a second to
 * refresh the seek bar and the elapsed time, until the dialog is dismissed.
 */
package ir.ZalleTec.chat.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.permissionx.guolindev.PermissionX;

import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.Helper;
import ir.ZalleTec.chat.Util.keys;
import ir.ZalleTec.chat.View.Contacts.Contacts_Main;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class D_show_video {
    Context context;
    public android.app.Dialog pditem;
    VideoView VideoView;
    ConstraintLayout ll_Controller;
    ConstraintLayout ll_con;
    ImageView btn_save_galary;
    ImageView btn_share;
    ImageView btn_share_to_app;
    MediaController mediaController;
    /**
     * Last known playback position in ms; run refreshes it each second and the skip buttons move
     * it.
     */
    Integer starttime = 0;
    /**
     * Clip duration in ms, set once the player is prepared; it is the upper bound for a forward
     * skip.
     */
    Integer endtime = 0;
    TextView timer_total;
    TextView text_timer;
    Uri uri_File;
    String name_file;
    ImageView play_button;
    SeekBar seek_bar;
    /**
     * Drives the once-a-second refresh loop between seekUpdation and run.
     */
    Handler seekHandler = new Handler();
    public Integer progres;
    /**
     * Keeps the controller bar visible for 3 seconds; each start() restarts the countdown from the
     * top.
     */
    CountDownTimer timer;
    ImageView seek_left;
    ImageView seek_right;
    /**
     * Total length as the digits of the "m:ss" label with the colon removed, e.g. "2:05" gives
     * 205; it is compared with the elapsed label to detect the end of the clip.
     */
    int total_time=2;
    public D_show_video(Context context) {
        this.context = context;
        pditem = new android.app.Dialog(context, R.style.Widget_AppCompat_ActionBar);
        pditem.setContentView(R.layout.dialog_show_video);
        pditem.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        pditem.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        pditem.getWindow().setStatusBarColor(Color.parseColor("#3a5474"));
        pditem.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        pditem.setCanceledOnTouchOutside(true);
        VideoView = pditem.findViewById(R.id.simpleVideoView);
        play_button = pditem.findViewById(R.id.play_button);
        seek_bar = pditem.findViewById(R.id.seek_bar);
        text_timer = pditem.findViewById(R.id.text_timer);
        timer_total = pditem.findViewById(R.id.timer_total);
        seek_left = pditem.findViewById(R.id.seek_left);
        seek_right = pditem.findViewById(R.id.seek_right);
        ll_Controller = pditem.findViewById(R.id.ll_Controller);
        ll_con=pditem.findViewById(R.id.ll_con);
        btn_save_galary = pditem.findViewById(R.id.btn_save_galary);
        btn_share = pditem.findViewById(R.id.btn_share);
        btn_share_to_app = pditem.findViewById(R.id.btn_share_to_app);
        // Must run after the views above are found; it also creates timer, which permission()
        // later starts.
        onclicks();
    }

    public void oncreate(Uri uri_File, String name_file) {
        this.uri_File = uri_File;
        this.name_file = name_file;
        // On Android 11 and later without all-files access, only the settings screen is opened
        // (request code 180, so context must be an Activity), and this call does not load the
        // video.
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

    /**
     * context must be a FragmentActivity for PermissionX. On denial only the allow_per toast
     * appears; an exception while setting up playback shows the no_voice_ok toast instead.
     */
    private void permission() {
        PermissionX.init((FragmentActivity) context).permissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE).request((allGranted, grantedList, deniedList) -> {
            if (allGranted) {
                try {
                    mediaController = new MediaController(context);
                    VideoView.setMediaController(mediaController);
                    VideoView.setVideoURI(uri_File);

                    VideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            // The seek bar max is the duration in ms, so progress values map
                            // directly to playback positions.
                            seek_bar.setMax(mediaPlayer.getDuration());
                            seekUpdation();
                            play();
                            endtime = mediaPlayer.getDuration();
                            starttime = VideoView.getCurrentPosition();
                            // Formats ms as m:ss, e.g. 125000 ms gives 2 minutes and 125 - 120 = 5
                            // seconds, so "2:05".
                            timer_total.setText(String.format("%d:%02d", TimeUnit.MILLISECONDS.toMinutes(endtime),
                                    TimeUnit.MILLISECONDS.toSeconds(endtime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(endtime))));
                            text_timer.setText(String.format("%d:%02d", TimeUnit.MILLISECONDS.toMinutes(starttime),
                                    TimeUnit.MILLISECONDS.toSeconds(starttime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(starttime))));
                            // Parses the label just set, so "2:05" becomes 205.
                            total_time=Integer.parseInt(timer_total.getText().toString().replace(":",""));
                        }
                    });
                    // The dialog appears before preparation finishes; playback itself starts in
                    // onPrepared.
                    pditem.show();
                    timer.start();
                } catch (Exception e) {
                    Helper.ShowToast(context, context.getString(R.string.no_voice_ok), false);
                }
            } else {
                Helper.ShowToast(context, context.getString(R.string.allow_per), false);
            }
        });

    }

    private void onclicks() {
        btn_share_to_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the file to Contacts_Main through keys.save_uri, then finishes the current
                // Activity.
                keys.save_uri = uri_File;
                Intent intent = new Intent(context, Contacts_Main.class);
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        });
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The path is built from name_file under the external storage folder, not from
                // uri_File, so name_file must name a file there; FileProvider rejects files
                // outside its configured paths.
                String destination = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZalleTec/video/" + name_file;
                Uri contentUri = FileProvider.getUriForFile(context, "ir.ZalleTec.chat.fileProvider", new File(destination));

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("video/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                // Lets the receiving app read the content URI.
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(Intent.createChooser(sendIntent, "Share"));
            }
        });
        btn_save_galary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.galleryAddPic(uri_File, context);
                Helper.ShowToast(context, context.getString(R.string.save_galary), false);
            }
        });
        // A tap on the container restarts the countdown so the controller bar reappears.
        ll_con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timer.start();
            }
        });
        VideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timer.start();
            }
        });
        pditem.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Stops the refresh loop so run is no longer posted after the dialog closes.
                seekHandler.removeCallbacks(run);
            }
        });
        // 3000 ms with 1000 ms ticks: each tick shows the bar and the finish hides it, so it
        // vanishes about 3 s after the last interaction.
        timer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {
                ll_Controller.setVisibility(View.VISIBLE);
            }
            @Override
            public void onFinish() {
                ll_Controller.setVisibility(View.GONE);
            }
        };

        play_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!VideoView.isPlaying()) play();
                else pause();
                timer.start();
            }
        });
        seek_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips back only when more than 5 s in: at 7000 ms it jumps to 2000, at 4000 ms
                // nothing moves. starttime changes at once, so taps within the same second add up.
                if (starttime-5000>0){
                    starttime=starttime-5000;
                    VideoView.seekTo(starttime);
                }
                timer.start();
            }
        });
        seek_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips forward only if the target stays within the duration: with 60000 ms total,
                // 57000 moves nowhere and 50000 moves to 55000.
                if (starttime+5000<=endtime){
                    starttime=starttime+5000;
                    VideoView.seekTo(starttime);
                }
                timer.start();
            }
        });
    }

    public void play() {
        play_button.setImageResource(R.drawable.ic_puse);
        VideoView.start();
    }
    public void pause() {
        play_button.setImageResource(R.drawable.ic_play);
        VideoView.pause();
    }
    /**
     * Removing the pending run before posting keeps only one refresh queued. Each call also
     * installs a fresh seek listener.
     */
    public void seekUpdation() {
        seek_bar.setProgress(VideoView.getCurrentPosition());
        seekHandler.removeCallbacks(run);
        seekHandler.postDelayed(run, 1000);
        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                progres = i;
                // When the elapsed label's digits equal total_time (e.g. both 205 for "2:05"),
                // playback pauses and the video and the bar rewind to 0.
                int totl_strat = Integer.parseInt(text_timer.getText().toString().replace(":", ""));
                if (totl_strat == total_time) {
                    pause();
                    VideoView.seekTo(0);
                    seekBar.setProgress(0);
                }
                // b is true only for user drags; the video jumps to the dragged ms and the
                // controller is shown.
                if (b) {
                    seekBar.setProgress(i);
                    VideoView.seekTo(i);
                    timer.start();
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

    Runnable run = new Runnable() {
        @Override
        public void run() {
            // Reads the position, updates the elapsed label and calls seekUpdation, which posts
            // this Runnable again one second later.
            starttime = VideoView.getCurrentPosition();
            text_timer.setText(String.format("%d:%02d", TimeUnit.MILLISECONDS.toMinutes(starttime),
                    TimeUnit.MILLISECONDS.toSeconds(starttime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(starttime))));
            seekUpdation();
        }
    };
}
