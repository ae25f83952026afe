/*
 * Shows a list of M_nav items as editable rows in a RecyclerView, each an EditText inside a
 * TextInputLayout carrying the item's hint, title and start icon. Edits flow back into the list,
 * since a per-holder TextWatcher copies the text into the item's title after every change. Rows 0
 * and 1 are drawn disabled on a fixed background, and other rows get back the box color their
 * holder captured when it was created.
 */
package ir.ZalleTec.chat.View.Profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import ir.ZalleTec.chat.Model.M_nav;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.Helper;

import java.util.List;

public class profile_adapter extends RecyclerView.Adapter<profile_adapter.ViewHolder> {
    Context context;
    public List<M_nav> mNavItems;
    Point size = new Point(Helper.getScreenSize().x, Helper.getScreenSize().y);

    public profile_adapter(Context context, List<M_nav> mNavItems) {
        this.context = context;
        this.mNavItems = mNavItems;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ll_profile_item, parent, false);
        return new ViewHolder(view);

    }

    @SuppressLint({"RestrictedApi", "UseCompatLoadingForDrawables"})
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.Layout_f.setHint("  " + mNavItems.get(position).getHint() + " ");
        holder.edtw.removeTextChangedListener(holder.watcher);   // the watcher of the holder's last position
        holder.edtw.setText(mNavItems.get(position).getmTitle());
        holder.edtw.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(context, mNavItems.get(position).getmIcon()), null, null, null);
        // The watcher is kept on the holder so the next bind can detach it first, or else a
        // recycled holder would keep writing edits into the item it showed before.
        holder.edtw.addTextChangedListener(holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The position is captured at bind time, and setText above ran before this watcher
                // was attached, so binding alone never writes a title back.
                mNavItems.get(position).setmTitle(holder.edtw.getText().toString());
            }
        });
        // The first two rows are locked: recolored with bacg, disabled and made unfocusable.
        if (position == 0 || position == 1) {
            holder.Layout_f.setBoxBackgroundColor(context.getResources().getColor(R.color.bacg));
            holder.Layout_f.setEnabled(false);
            holder.Layout_f.setFocusable(false);
        } else {   // an editable row: undo the lock a recycled holder may still carry
            holder.Layout_f.setBoxBackgroundColor(holder.box_color);
            holder.Layout_f.setEnabled(true);
        }


    }

    @Override
    public int getItemCount() {
        return mNavItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout lay0, lay1;
        EditText edtw;
        ConstraintLayout.LayoutParams ll_lay0;
        TextInputLayout Layout_f;
        TextWatcher watcher;
        int box_color;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            lay0 = itemView.findViewById(R.id.lay0);
            lay1 = itemView.findViewById(R.id.lay1);
            edtw = itemView.findViewById(R.id.edtw);
            Layout_f = itemView.findViewById(R.id.Layout_f);
            // Read once from the freshly inflated layout, so a bind for an editable row can
            // restore the default background that a locked row had replaced.
            box_color = Layout_f.getBoxBackgroundColor();

        }
    }
}
