// Stand-in for ImagePicker (com.github.dhaval2404:imagepicker), not served by any registry:
// the builder passes its options to ImagePickerActivity, which returns a file: Uri of a JPEG in the cache dir.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {
    public static final int RESULT_ERROR = 64;
    static final String EXTRA_ERROR = "extra.error";

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static String getError(Intent data) {
        return data.getStringExtra(EXTRA_ERROR);
    }

    public static class Builder {
        private final Activity activity;
        private final Intent intent;

        Builder(Activity activity) {
            this.activity = activity;
            intent = new Intent(activity, ImagePickerActivity.class);
        }

        public Builder galleryOnly() {
            intent.putExtra("source", "gallery");
            return this;
        }

        public Builder cameraOnly() {
            intent.putExtra("source", "camera");
            return this;
        }

        /** Free-form cropping by hand is left out: the image is kept whole. */
        public Builder crop() {
            return this;
        }

        public Builder cropSquare() {
            intent.putExtra("square", true);
            return this;
        }

        public Builder compress(int maxKb) {
            intent.putExtra("maxKb", maxKb);
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            intent.putExtra("maxWidth", width).putExtra("maxHeight", height);
            return this;
        }

        public void start() {
            start(2404);
        }

        public void start(int requestCode) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
