/*
 * Static helpers shared by the app's screens: screen size and status bar, toasts, checking an API
 * response and the network, loading a scaled image on a background thread, MIME types, server date
 * strings, digit conversion and the soft keyboard. Two static fields carry state between screens.
 * toast keeps the last toast so a new one replaces it, and mp_call holds the ringtone player that
 * CallActivity creates and releases.
 */
package ir.ZalleTec.chat.Util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import ir.ZalleTec.chat.Model.api_model;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import retrofit2.Response;

public class Helper {

    /**
     * The ringing player of an incoming call; CallActivity creates it and its stop_ringtone
     * releases it and sets it back to null.
     */
    public static MediaPlayer mp_call;
    /**
     * The last toast shown; ShowToast cancels it before showing a new one, and Create_Toast
     * cancels it and forgets it.
     */
    static Toast toast;

    // ============ screen
    public static Point getScreenSize() {
        // Reads the system resources' display metrics, so the result is the display in pixels
        // rather than any activity's window.
        return new Point(Resources.getSystem().getDisplayMetrics().widthPixels,
                Resources.getSystem().getDisplayMetrics().heightPixels);
    }

    public static void change_statusbar(Activity activity, int color) {
        Window window = activity.getWindow();
        // setStatusBarColor only paints the bar when the window draws system bar backgrounds and
        // the translucent status flag is cleared.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
        // light background: dark icons
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    // ============ toast
    public static void Create_Toast(Activity activity) {
        // a new screen: drop the toast left from the last one
        if (toast != null)
            toast.cancel();
        toast = null;
    }

    public static void ShowToast(Context context, String message, boolean success) {
        if (toast != null)
            toast.cancel();
        // The application context keeps the toast from holding a reference to the activity. A
        // success shows for the short duration, and a failure stays for the long one.
        toast = Toast.makeText(context.getApplicationContext(), message, success ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.show();
    }

    // ============ network
    public static boolean cheak_code(Response<? extends api_model<?>> response, Context context) {
        // Success needs all three: HTTP 200, a body, and the body's own success flag. Otherwise
        // the user sees the body's message if there is a body, or else the status code and reason,
        // for example "404 Not Found".
        if (response.code() == 200 && response.body() != null && response.body().isSuccess()) {
            return true;
        }
        if (response.body() != null) {
            ShowToast(context, "" + response.body().getMessage(), false);
        } else {
            ShowToast(context, response.code() + " " + response.message(), false);
        }
        return false;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, which counts as not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ============ image
    public static void image_load(Context context, final String url, final File file, final ProgressBar progressBar,
                                  final ImageView imageView, final int size) {
        // With nothing to load, the spinner is hidden and the image is left unchanged. When both a
        // file and a url are given, the file is used.
        if (file == null && (url == null || url.equals(""))) {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            return;
        }
        // Decoding and downloading run on a new thread. The result is posted back to the main
        // looper because views may only be changed there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the bounds into outWidth and outHeight, so
                    // sample_size can choose a reduction before any pixels are decoded.
                    options.inJustDecodeBounds = true;
                    if (file != null) {
                        BitmapFactory.decodeFile(file.getPath(), options);
                        // A non-positive width means BitmapFactory could not read the file as an
                        // image, so a video thumbnail is tried instead.
                        if (options.outWidth > 0) {
                            options.inSampleSize = sample_size(options, size);
                            options.inJustDecodeBounds = false;
                            bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                        } else {
                            // not a picture: a frame of the video
                            bitmap = ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
                        }
                    } else {
                        // The download is read fully into memory so the same bytes can be decoded
                        // twice, once for bounds and once for pixels.
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        try (InputStream input = connection.getInputStream()) {
                            ByteArrayOutputStream output = new ByteArrayOutputStream();
                            byte data[] = new byte[4096];
                            int count;
                            while ((count = input.read(data)) != -1) {
                                output.write(data, 0, count);
                            }
                            byte[] bytes = output.toByteArray();
                            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                            options.inSampleSize = sample_size(options, size);
                            options.inJustDecodeBounds = false;
                            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                        } finally {
                            connection.disconnect();
                        }
                    }
                } catch (Exception e) {
                    // Any failure leaves bitmap null. The view then keeps its old picture, but the
                    // spinner is still hidden.
                    e.printStackTrace();
                }
                final Bitmap finalBitmap = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalBitmap != null)
                            imageView.setImageBitmap(finalBitmap);
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }

    /**
     * Doubles the sample while both sides halved once more stay at least size. For 1600x1200 and
     * size 200: 800x600 passes (2), 400x300 passes (4), and 200x150 fails on the height, so the
     * result is 4 and the image decodes at about 400x300.
     */
    private static int sample_size(BitmapFactory.Options options, int size) {
        int sample = 1;
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        return sample;
    }

    public static void galleryAddPic(Uri fileUri, Context context) {
        // Hands the Uri's path to the media scanner with no MIME types and no callback, so it fits
        // Uris whose path is a real file path.
        MediaScannerConnection.scanFile(context, new String[]{fileUri.getPath()}, null, null);
    }

    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            // The extension is lower-cased with Locale.US before the lookup; an extension the map
            // does not know gives null.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        }
        return type;
    }

    // ============ date  (server: yyyy-MM-dd'T'HH:mm:ss)
    public static String SimpleDate(String dateTime) {
        // Relies on fixed positions in yyyy-MM-dd'T'HH:mm:ss: characters 0 to 10 are the date and
        // 11 to 16 are HH:mm. A shorter string throws StringIndexOutOfBoundsException.
        return dateTime.substring(0, 10);
    }

    public static String SimpleTime(String dateTime) {
        return dateTime.substring(11, 16);
    }

    // yyyy-MM-dd  ->  Persian (Jalali) yyyy/MM/dd
    public static String change_date(String date) {
        String[] d = date.split("-");
        int gy = Integer.parseInt(d[0]), gm = Integer.parseInt(d[1]), gd = Integer.parseInt(d[2]);
        int[] g_d_m = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        // Counts days from a fixed epoch: 365 per year, plus leap days counted up to gy2, plus the
        // month start taken from g_d_m, plus the day. gy2 is the next year once February has
        // passed, so this year's leap day counts only from March onward.
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + g_d_m[gm - 1];
        // 12053 days make 33 Jalali years (33*365+8) and 1461 make 4 (4*365+1). Whole cycles are
        // removed first, then the remaining whole years of 365 days.
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // The first six Jalali months have 31 days (6*31 = 186) and the rest have 30, so the day
        // of the year splits at 186.
        int jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        int jd = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
        // Locale.US keeps the formatted digits ASCII.
        return String.format(Locale.US, "%04d/%02d/%02d", jy, jm, jd);
    }

    // ============ text
    public static String en_number(String number) {
        char[] chars = number.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Maps the Persian digits U+06F0 to U+06F9 and the Arabic-Indic digits U+0660 to
            // U+0669 to '0' to '9' by offset; for example, U+06F3 becomes '3'. Every other
            // character is left unchanged.
            if (chars[i] >= '\u06F0' && chars[i] <= '\u06F9') {
                chars[i] = (char) (chars[i] - '\u06F0' + '0');
            } else if (chars[i] >= '\u0660' && chars[i] <= '\u0669') {
                chars[i] = (char) (chars[i] - '\u0660' + '0');
            }
        }
        return new String(chars);
    }

    // ============ keyboard
    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The context is cast to Activity, so passing an application or service context throws
        // ClassCastException.
        imm.showSoftInput(((Activity) context).getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
    }

    public static void closeKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard is hidden whichever view holds
        // focus.
        imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void closeKeyboard2(Activity activity) {
        closeKeyboard(activity);
    }
}
