// Stand-in for AXEmojiView (com.aghajari.emojiview, AXEmojiView), not served by any registry:
// a grid of the installed provider's emoji; a tap inserts that emoji at the edit text's cursor.
package com.aghajari.emojiview.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.aghajari.emojiview.AXEmojiManager;

/**
 * Grids the provider's emoji eight wide; a tap swaps the edit text's selection for one and sets
 * the cursor after it, so install and setEditText go first.
 */
public class AXEmojiView extends GridView {
    EditText editText;

    public AXEmojiView(Context context) {
        super(context);
        final String[] emojis = AXEmojiManager.getEmojiProvider().getEmojis();
        setNumColumns(8);
        setBackgroundColor(0xFFF5F5F5);
        setAdapter(new ArrayAdapter<String>(context, 0, emojis) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = convertView != null ? (TextView) convertView : new TextView(getContext());
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(26);
                cell.setPadding(0, 12, 0, 12);
                cell.setText(getItem(position));
                return cell;
            }
        });
        setOnItemClickListener((parent, view, position, id) -> {
            int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
            int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
            editText.getText().replace(start, end, emojis[position]);
            editText.setSelection(start + emojis[position].length());
        });
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }
}
