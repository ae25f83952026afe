/*
 * Prepares storage and permissions, then opens an image picker, a file chooser or a
 * microphone-permission request, or downloads a URL into a folder under /ZalleTec/ picked by a
 * type code. A caller either calls oncreate with download details, which takes the download
 * branch, or calls allow_downlaod directly with another order code. Both paths check all-files
 * access on Android 11 and later, request storage permissions, create the folder tree and then
 * switch on the stored order. A download runs in an AsyncTask that copies the stream to disk while
 * a progress dialog shows a percentage and offers a cancel button. On success the task either
 * opens the saved file with ACTION_VIEW when type is 20 or refreshes one row of the chat list in
 * the hosting activity.
 */
package ir.ZalleTec.chat.Util;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.View.Chat.Chat_Main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class Download_File {

    /**
     * Recreated by doFurtherProcessing for each download; the DownloadTask callbacks all read this
     * field, so it must be assigned before execute is called.
     */
    ProgressDialog mProgressDialog;
    /**
     * Screen size captured at construction; onPreExecute scales the dialog text from it, e.g. a
     * 1080-pixel width gives 1080 / 25 = 43 px text after integer division.
     */
    Point size = new Point(Helper.getScreenSize().x, Helper.getScreenSize().y);

    /**
     * Action code read by the switch in the permission callback; stays null until allow_downlaod
     * first runs.
     */
    public Integer order=null;
    String url_download,file_name;
    /**
     * type picks the target folder (picture, file, audio, video, or the /ZalleTec/ root for any
     * other value) and pos is the chat row refreshed after a successful download.
     */
    Integer type,pos;

    Context context;
    String name_class;

    /**
     * The context is later cast to Activity, FragmentActivity and, on the chat-refresh path,
     * Chat_Main, so it must be an instance of every type its path reaches.
     */
    public Download_File(Context context) {
        this.context = context;
        name_class=((Activity) context).getLocalClassName();
    }

    /**
     * The request details are stored before the flow starts because the download task and the
     * cancel handler read them from these fields later, inside callbacks.
     */
    public void oncreate(String url_download,String file_name,Integer type,Integer pos) {
        this.url_download=url_download;
        this.file_name=file_name;
        this.type=type;
        this.pos=pos;

        allow_downlaod(keys.download);
    }

    public void allow_downlaod(Integer order){
        this.order=order;
        // On Android 11 and later, all-files access is checked first; without it only the system
        // settings screen opens under request code keys.FILES_ACCESS and the call ends here, so
        // the order stays in the field and no permission request or action runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) { //Check if there is All Files Access
                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                ((Activity)context).startActivityForResult(intent, keys.FILES_ACCESS);

            }else{
                permission();
            }
        }else {
            permission();
        }
    }

    /**
     * The PermissionX callback runs after the user answers, and the switch inside reads the order
     * field at that moment, not the value at the time of the call.
     */
    private void permission() {
        PermissionX.init((FragmentActivity)context)
                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {

                        // The root folder is created first and each subfolder only if the root
                        // then exists; a later FileOutputStream into a missing folder throws and
                        // becomes the download error text.
                        if (allGranted == true) {

                            // all Files
                            File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "/ZalleTec/");
                            // Create the storage directory if it does not exist
                            if (!mediaStorageDir.exists()) {
                                mediaStorageDir.mkdirs();
                            }
                            // picture
                            if (mediaStorageDir.exists()) {
                                File mediaStorageDir_p = new File(Environment.getExternalStorageDirectory(), "/ZalleTec/picture/");
                                if (!mediaStorageDir_p.exists()) {
                                    mediaStorageDir_p.mkdirs();
                                }
                            }
                            // audio
                            if (mediaStorageDir.exists()) {
                                File mediaStorageDir_a = new File(Environment.getExternalStorageDirectory(), "/ZalleTec/audio/");
                                if (!mediaStorageDir_a.exists()) {
                                    mediaStorageDir_a.mkdirs();
                                }
                            }
                            // file
                            if (mediaStorageDir.exists()) {
                                File mediaStorageDir_f = new File(Environment.getExternalStorageDirectory(), "/ZalleTec/file/");
                                if (!mediaStorageDir_f.exists()) {
                                    mediaStorageDir_f.mkdirs();
                                }
                            }
                            // video
                            if (mediaStorageDir.exists()) {
                                File mediaStorageDir_v = new File(Environment.getExternalStorageDirectory(), "/ZalleTec/video/");
                                if (!mediaStorageDir_v.exists()) {
                                    mediaStorageDir_v.mkdirs();
                                }
                            }
                            // record Voice
                            if (mediaStorageDir.exists()) {
                                File mediaStorageDir_recordv = new File(Environment.getExternalStorageDirectory(), "/ZalleTec/record_voice/");
                                if (!mediaStorageDir_recordv.exists()) {
                                    mediaStorageDir_recordv.mkdirs();
                                }
                            }


                            // galary and camera open the image picker, whose result returns to the
                            // activity under the same code; download starts the task; file opens a
                            // chooser for any MIME type; audio asks for the microphone. Any other
                            // code only leaves the folders created.
                            switch (order){
                                case keys.galary:

                                    ImagePicker.with((Activity)context)
                                            .galleryOnly()
                                            .crop()	    			//Crop image
                                            .compress(1024)			//Final image size will be less than 1 MB
                                            .maxResultSize(1024, 1024)	//Final image resolution will be at most 1024 x 1024
                                            .start(keys.galary);
                                    break;
                                case keys.camera:

                                    ImagePicker.with((Activity)context)
                                            .cameraOnly()
                                            .crop()	    			//Crop image
                                            .compress(1024)			//Final image size will be less than 1 MB
                                            .maxResultSize(1024, 1024)	//Final image resolution will be at most 1024 x 1024
                                            .start(keys.camera);
                                    break;

                                case keys.download:
                                    doFurtherProcessing();
                                    break;

                                case keys.file:

                                    Intent File_intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    File_intent.setType("*/*");
                                    // The chosen file comes back to the activity's
                                    // onActivityResult with request code keys.file.
                                    Intent File_chooser = Intent.createChooser(File_intent, "Choose a file");
                                    ((Activity) context).startActivityForResult(File_chooser, keys.file);
                                    break;

                                case keys.audio:
                                    // The microphone is asked for only after storage is granted; a
                                    // grant does nothing more here, a denial shows the same toast
                                    // as a storage denial.
                                    PermissionX.init((FragmentActivity)context)

                                            .permissions(Manifest.permission.RECORD_AUDIO)
                                            .request(new RequestCallback() {
                                                @Override
                                                public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                                    if (allGranted == false) {
                                                        Toast.makeText(context, context.getString(R.string.allow_per), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });

                                    break;
                            }

                        } else {
                            // A storage denial stops every action, including the download.
                            Toast.makeText(context, context.getString(R.string.allow_per), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * The dialog starts indeterminate and switches to a percentage only if the server reports a
     * length. setCancelable(false) stops the back key from dismissing it, so the neutral button is
     * the only way to stop. onPreExecute runs inside execute and shows mProgressDialog, so the
     * dialog has to be built before execute is reached.
     */
    private void doFurtherProcessing() {
        final DownloadTask downloadTask = new DownloadTask(context);
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(context.getString(R.string.downlaod_app_title));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Remove the partially downloaded file
                File sdcard_patch= Environment.getExternalStorageDirectory();
                // The path chosen per type must match the one doInBackground writes to, or cancel
                // deletes a different file; e.g. an image named a.jpg is removed from
                // /ZalleTec/picture/a.jpg.
                if(type==keys.TYPE_image){
                    File file_del = new File(sdcard_patch.getAbsolutePath() +  "/ZalleTec/picture/"+file_name);
                    if(file_del.exists())
                        file_del.delete();
                }else if(type==keys.TYPE_file){
                    File file_del = new File(sdcard_patch.getAbsolutePath() +  "/ZalleTec/file/"+file_name);
                    if(file_del.exists())
                        file_del.delete();
                }else if(type==keys.TYPE_audio){
                    File file_del = new File(sdcard_patch.getAbsolutePath() +  "/ZalleTec/audio/"+file_name);
                    if(file_del.exists())
                        file_del.delete();
                }else if(type==keys.TYPE_video){
                    File file_del = new File(sdcard_patch.getAbsolutePath() +  "/ZalleTec/video/"+file_name);
                    if(file_del.exists())
                        file_del.delete();
                }else{
                    File file_del = new File(sdcard_patch.getAbsolutePath() +  "/ZalleTec/"+file_name);
                    if(file_del.exists())
                        file_del.delete();
                }

                // cancel(true) interrupts the worker, and the read loop also checks isCancelled
                // between chunks; a cancelled AsyncTask calls onCancelled instead of
                // onPostExecute, so neither the error toast nor the success action runs.
                downloadTask.cancel(true);
            }
        });

        // execute this when the downloader must be fired
        downloadTask.execute(url_download);
    }

    /**
     * An inner class, so it reads the outer dialog, size, type, file_name and pos directly; the
     * returned string is null for success and otherwise an error message for onPostExecute.
     */
    public class DownloadTask extends AsyncTask<String, Integer, String> {

        Context context;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            // keep the CPU awake while downloading
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running during the transfer; the outer finally
            // releases it on every return path, including errors and cancellation.
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();
            try {
                InputStream input = null;
                OutputStream output = null;
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(sUrl[0]);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    // expect HTTP 200 OK, so we don't mistakenly save error report
                    // instead of the file
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        // A non-200 status returns text such as "Server returned HTTP 404 Not
                        // Found" and writes nothing, so an error page is never saved as the file.
                        return "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage();
                    }

                    // this will be useful to display download percentage
                    // might be -1: server did not report the length
                    int fileLength = connection.getContentLength();

                    // download the file
                    input = connection.getInputStream();

                    // The same type-to-folder mapping as the cancel handler; an existing file with
                    // this name is overwritten.
                    File sdcard_patch=Environment.getExternalStorageDirectory();

                    if(type==keys.TYPE_image){
                        output = new FileOutputStream(sdcard_patch.getAbsolutePath() +  "/ZalleTec/picture/"+file_name);
                    }else if(type==keys.TYPE_file){
                        output = new FileOutputStream(sdcard_patch.getAbsolutePath() +  "/ZalleTec/file/"+file_name);
                    }else if(type==keys.TYPE_audio){
                        output = new FileOutputStream(sdcard_patch.getAbsolutePath() +  "/ZalleTec/audio/"+file_name);
                    }else if(type==keys.TYPE_video){
                        output = new FileOutputStream(sdcard_patch.getAbsolutePath() +  "/ZalleTec/video/"+file_name);
                    }else{
                        output = new FileOutputStream(sdcard_patch.getAbsolutePath() +  "/ZalleTec/"+file_name);
                    }

                    // Copies in 4096-byte chunks. total is a long, so total * 100 cannot overflow
                    // an int on large files; e.g. 2048 of 8192 bytes gives 2048 * 100 / 8192 = 25
                    // percent. A length of -1 or 0 publishes no progress and leaves the dialog
                    // indeterminate.
                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // stop when the task has been cancelled
                        if (isCancelled()) {
                            input.close();
                            return null;
                        }
                        total += count;
                        // publishing the progress....
                        if (fileLength > 0) // only if total length is known
                            publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }
                } catch (Exception e) {
                    // Any exception, such as a missing folder or a network failure, is returned as
                    // its toString text.
                    return e.toString();
                } finally {
                    // Streams are closed and the connection dropped whether the copy finished,
                    // failed or was cancelled; close errors are ignored so they cannot replace the
                    // result.
                    try {
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                    } catch (IOException ignored) {
                    }

                    if (connection != null)
                        connection.disconnect();
                }
                // Reaching here means the whole stream was copied, signalled by null.
                return null;
            } finally {
                wakeLock.release();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown first because AlertDialog builds its message view and buttons
            // only when shown; findViewById and getButton return null before that.
            mProgressDialog.show();
            TextView t = mProgressDialog.findViewById(android.R.id.message);
            // Text is one twenty-fifth of the screen width in pixels; line spacing adds one
            // fiftieth of the screen height, e.g. 1920 / 50 = 38 px.
            t.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.x / 25);
            t.setLineSpacing(size.y / 50, 1);
            // The font is loaded from the app's assets each time a download starts, on the UI
            // thread.
            Typeface nyekan = Typeface.createFromAsset(context.getAssets(), "Font/nyekan.ttf");
            t.setTypeface(nyekan);
            t.setTextColor(Color.parseColor("#000000"));
            t.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            mProgressDialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, size.x / 25);
            mProgressDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.parseColor("#FFFA4252"));
            mProgressDialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                    .setTypeface(nyekan);


        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Called only when the content length was positive, so the first update turns the
            // dialog into a determinate 0 to 100 bar showing the percentage from doInBackground.
            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to false
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed for both outcomes; a non-null result is error text shown in
            // a toast and logged under the tag ddd.
            mProgressDialog.dismiss();
            if (result != null) {
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_SHORT).show();
                Log.e("ddd", "Download error: " + result);
            }
            else {
                // Type 20 opens the file at the /ZalleTec/ root, which is where doInBackground
                // writes for any type other than the four TYPE_ constants.
                if (type == 20) {
                    //******************** install .apk
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // From Android 7 a file URI cannot be handed to another app, so a
                        // FileProvider content URI with a read grant is used; the authority string
                        // must match the provider declared for the app.
                        Intent intentUpdate = new Intent(Intent.ACTION_VIEW);
                        intentUpdate.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intentUpdate.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentUpdate.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                        Uri uri = FileProvider.getUriForFile(
                                context,
                                "ir.ZalleTec.chat.fileProvider",
                                new File(Environment.getExternalStorageDirectory() + "/ZalleTec/" + file_name));
                        intentUpdate.setData(uri);
                        ((Activity) context).startActivity(intentUpdate);
                    } else {
                        // Before Android 7 a plain file URI with the package-archive MIME type is
                        // passed to the viewer.
                        Intent intentUpdate = new Intent(Intent.ACTION_VIEW);
                        intentUpdate.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentUpdate.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/ZalleTec/" + file_name)), "application/vnd.android.package-archive");
                        ((Activity) context).startActivity(intentUpdate);

                    }
                }else{
                    //* update  chat
                    ((Chat_Main)context).Chat_Adapter.notifyItemChanged(pos);
                    //* update  chat
                }
            }
        }
    }
}
