// Stand-in for AXEmojiTextView (com.aghajari.emojiview, AXEmojiView), not served by any registry:
// a plain AppCompatTextView (system fonts render emoji).
package com.aghajari.emojiview.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class AXEmojiTextView extends AppCompatTextView {
    public AXEmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
