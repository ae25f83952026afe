/*
 * Shows a list of M_nav items as rows in a RecyclerView, each with a title and an icon resource.
 * The row whose index equals keys.pos_navigation gets a highlight drawable, and every other row
 * gets a white background. Taps are forwarded as row indexes to the Context passed in, which is
 * cast to INF_navigation, so that Context must implement that interface.
 */
package ir.ZalleTec.chat.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ir.ZalleTec.chat.InterFace.INF_navigation;
import ir.ZalleTec.chat.Model.M_nav;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.keys;

import java.util.List;

public class adapter_navigation extends RecyclerView.Adapter<adapter_navigation.ViewHolder> {

    List<M_nav> mNavItems;
    Context context;
    INF_navigation INF_navigation;

    public adapter_navigation(Context context, List<M_nav> mNavItems) {
        this.context = context;
        this.mNavItems = mNavItems;
        // The cast throws ClassCastException here, at construction, if the given Context does not
        // implement INF_navigation.
        this.INF_navigation = (INF_navigation) this.context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adapter_navigation, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        holder.titleView.setText(mNavItems.get(position).getmTitle());
        holder.img.setImageResource(mNavItems.get(position).getmIcon());

        // Both branches set a background because holders are recycled, so a reused row could
        // otherwise keep an old highlight. keys.pos_navigation is read only at bind time, so rows
        // must be rebound before a new value shows.
        if (position == keys.pos_navigation) {
            holder.itemView.setBackgroundResource(R.drawable.color2);
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // position is the index captured at bind time, so it indexes into mNavItems as it
                // was at that bind.
                INF_navigation.click_item_navigation(position);

            }
        });
    }

    @Override
    public int getItemCount() {
        return mNavItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView img;
        ConstraintLayout lay1;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            lay1 = itemView.findViewById(R.id.lay1);
            img = itemView.findViewById(R.id.img_i);
            titleView = itemView.findViewById(R.id.title);
        }
    }


}
