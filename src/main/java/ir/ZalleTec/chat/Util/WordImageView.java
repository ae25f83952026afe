package ir.ZalleTec.chat.Util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

// An image button that writes its word over its stand-in picture: the contentDescription when the layout gives one,
// else the string named like the drawable it shows, so that a button that changes its picture changes its word too.
public class WordImageView extends AppCompatImageView {

    /**
     * The word is painted from the draw pass, so this paint is reused rather than made per frame.
     */
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    String word;

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        // This is the android:src resource id, or 0 when src is absent or not a resource.
        word(attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0));
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // The word is derived again, so a button that changes picture also changes word.
        word(resId);
    }

    private void word(int resId) {
        // A content description always wins over the drawable's name.
        if (getContentDescription() != null) {
            word = getContentDescription().toString();
        } else {
            // The string must share the drawable's entry name, so drawable ic_call looks up string
            // ic_call. When none exists the word is null and nothing is drawn.
            int id = resId == 0 ? 0 : getResources().getIdentifier(getResources().getResourceEntryName(resId), "string", getContext().getPackageName());
            word = id != 0 ? getResources().getString(id) : null;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (word == null) return;
        // The text starts at 11sp.
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        // The text shrinks to fit 90% of the width and never grows. A word 100px wide at 11sp on a
        // 72px view is scaled by 64.8/100.
        paint.setTextSize(Math.min(paint.getTextSize(), paint.getTextSize() * getWidth() * 0.9f / paint.measureText(word)));
        canvas.rotate(-getRotation(), getWidth() / 2f, getHeight() / 2f);   // the word stays upright on a turned picture
        // Ascent is negative, so this baseline centers the text vertically.
        canvas.drawText(word, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
