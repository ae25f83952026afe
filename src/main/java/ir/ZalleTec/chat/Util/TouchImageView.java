/*
 * Image view that zooms by pinch and pans by dragging with one finger. The first touch switches
 * from the fitted scale type to MATRIX, seeded with the matrix the fitted layout produced. Pinches
 * then scale that matrix about the gesture focus, and single-finger moves translate it while
 * zoomed in. Setting a new drawable or URI switches back to FIT_CENTER and resets the zoom, so the
 * next touch starts again from the fitted picture.
 */
package ir.ZalleTec.chat.Util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {

    Matrix matrix = new Matrix();
    ScaleGestureDetector scaleDetector;
    /**
     * scale is the zoom relative to the fitted picture, kept between 1 and 5; last_x and last_y
     * hold the previous touch point for computing drag deltas.
     */
    float scale = 1f, last_x, last_y;

    public TouchImageView(Context context) {
        super(context);
        setup(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new total zoom is clamped to the range 1 to 5. For example, scale 4 with a
                // factor of 1.5 gives 6, which clamps to 5.
                float new_scale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), 5f));
                // The matrix already carries the old zoom, so only the ratio is applied: in the
                // example above, 5/4 = 1.25 about the pinch focus.
                matrix.postScale(new_scale / scale, new_scale / scale, detector.getFocusX(), detector.getFocusY());
                scale = new_scale;
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    // a new picture: fitted again
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        setScaleType(ScaleType.FIT_CENTER);
        scale = 1f;
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        setScaleType(ScaleType.FIT_CENTER);
        scale = 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs on the first touch after each new image, because setting an image puts the scale
        // type back to FIT_CENTER.
        if (getScaleType() != ScaleType.MATRIX) {
            // start from the fitted picture
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        }
        scaleDetector.onTouchEvent(event);
        // Pans only with a single finger, outside a pinch, and only when zoomed in, so an unzoomed
        // picture never drifts off its fitted place.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && !scaleDetector.isInProgress() && scale > 1f) {
            matrix.postTranslate(event.getX() - last_x, event.getY() - last_y);
            setImageMatrix(matrix);
        }
        // Updated on every event, including the first touch down, so the first move measures its
        // delta from where the finger landed.
        last_x = event.getX();
        last_y = event.getY();
        // Returning true consumes every touch event, so later events in a gesture keep arriving
        // here.
        return true;
    }
}
