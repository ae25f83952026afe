// Stand-in for AXEmojiPopup (com.aghajari.emojiview, AXEmojiView), not served by any registry:
// a PopupWindow holding the AXEmojiView, shown at the bottom of the edit text's window.
package com.aghajari.emojiview.view;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class AXEmojiPopup {
    private final AXEmojiView emojiView;
    private final PopupWindow popupWindow;

    public AXEmojiPopup(AXEmojiView emojiView) {
        this.emojiView = emojiView;
        int height = (int) (250 * emojiView.getResources().getDisplayMetrics().density);
        popupWindow = new PopupWindow(emojiView, ViewGroup.LayoutParams.MATCH_PARENT, height);
    }

    public void toggle() {
        if (popupWindow.isShowing()) dismiss();
        else show();
    }

    public void show() {
        popupWindow.showAtLocation(emojiView.editText.getRootView(), Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
