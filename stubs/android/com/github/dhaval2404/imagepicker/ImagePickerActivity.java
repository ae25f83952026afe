// Stand-in for ImagePickerActivity (com.github.dhaval2404:imagepicker), not served by any registry:
// asks the system gallery or camera for an image, then writes it scaled, optionally square-cropped
// and compressed as a JPEG into the cache dir and returns its file: Uri.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * With no source, a dialog chooses, and cancelling it finishes; a pick that is not RESULT_OK
 * finishes without setting a result, and any exception ends in RESULT_ERROR with its message.
 */
public class ImagePickerActivity extends Activity {
    private static final int GALLERY = 1, CAMERA = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        String source = getIntent().getStringExtra("source");
        if (source != null) {
            pick(source.equals("camera"));
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Image Picker")
                    .setItems(new String[]{"Camera", "Gallery"}, (dialog, which) -> pick(which == 0))
                    .setOnCancelListener(dialog -> finish())
                    .show();
        }
    }

    private File cameraFile() {
        return new File(getCacheDir(), "camera.jpg");
    }

    private void pick(boolean camera) {
        try {
            if (camera) {
                Uri output = FileProvider.getUriForFile(this, "ir.ZalleTec.chat.fileProvider", cameraFile());
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, output)
                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), CAMERA);
            } else {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALLERY);
            }
        } catch (Exception e) {
            fail(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        try {
            Uri source = requestCode == CAMERA ? Uri.fromFile(cameraFile()) : data.getData();
            File jpeg = new File(getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(jpeg)) {
                out.write(process(source));
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
            finish();
        } catch (Exception e) {
            fail(e);
        }
    }

    private byte[] process(Uri source) throws IOException {
        Intent options = getIntent();
        int maxWidth = options.getIntExtra("maxWidth", Integer.MAX_VALUE);
        int maxHeight = options.getIntExtra("maxHeight", Integer.MAX_VALUE);
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, decode);
        }
        // Picks the largest power of two that leaves both decoded sides at least the max:
        // 4000x3000 with max 1000x1000 gives 2, since dividing by 4 gives 1000x750.
        int sample = 1;
        while (decode.outWidth / (sample * 2) >= maxWidth && decode.outHeight / (sample * 2) >= maxHeight) sample *= 2;
        decode = new BitmapFactory.Options();
        decode.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in, null, decode);
        }
        if (bitmap == null) throw new IOException("Cannot read the image");
        if (options.getBooleanExtra("square", false)) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        }
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        int maxBytes = options.getIntExtra("maxKb", 0) * 1024;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Tries quality 95, 85, ... 15 until the JPEG fits within maxKb; maxKb 0 means one pass at
        // 95, and 15 is kept even if too big.
        for (int quality = 95; ; quality -= 10) {
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            if (maxBytes <= 0 || bytes.size() <= maxBytes || quality <= 15) return bytes.toByteArray();
        }
    }

    private void fail(Exception e) {
        setResult(ImagePicker.RESULT_ERROR, new Intent().putExtra(ImagePicker.EXTRA_ERROR, e.getMessage() != null ? e.getMessage() : e.toString()));
        finish();
    }
}
