// Stand-in for AXEmojiEditText (com.aghajari.emojiview, AXEmojiView), not served by any registry:
// a plain AppCompatEditText (system fonts render emoji).
package com.aghajari.emojiview.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class AXEmojiEditText extends AppCompatEditText {
    public AXEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
