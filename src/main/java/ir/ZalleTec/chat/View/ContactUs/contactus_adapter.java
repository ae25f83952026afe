/*
 * Shows a list of contact entries, each a title and an icon, and starts an outside action when a
 * row is tapped. Rows are inflated from one layout and bound from the M_nav list passed in. The
 * click handler picks the action by comparing the row's title with string resources: two open web
 * pages, one opens the dialer with a number filled in, and one opens a channel link. The channel
 * link is first aimed at one app package and, if no activity handles it there, opened again
 * without a package. The context must also implement INF_navigation, because the constructor casts
 * it.
 */
package ir.ZalleTec.chat.View.ContactUs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import java.util.List;

public class contactus_adapter extends RecyclerView.Adapter<contactus_adapter.ViewHolder> {
    Context context;
    INF_navigation INF_navigation;
    List<M_nav> mNavItems;

    public contactus_adapter(Context context, List<M_nav> mNavItems) {
        this.context = context;
        this.mNavItems = mNavItems;
        // This cast throws ClassCastException when the context passed in does not implement
        // INF_navigation, so the adapter can only be built from such a context.
        INF_navigation = (INF_navigation) context;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contactus_adapter, parent, false);
        return new contactus_adapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // The title and icon for a row both come from the item at the same position in mNavItems.
        holder.titleView.setText(mNavItems.get(position).getmTitle());
        holder.img.setImageResource(mNavItems.get(position).getmIcon());

        holder.itemView.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen by text, so a title matching none of the four strings does
                // nothing on tap. Renaming any of these string resources changes which rows get an
                // action.
                if    (mNavItems.get(position).getmTitle().equals(context.getString(R.string.con_web1))){
                  Intent   browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example"));
                    context.startActivity(browserIntent);
                }else if    (mNavItems.get(position).getmTitle().equals(context.getString(R.string.con_web2))){
                    Intent   browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://training.example"));
                    context.startActivity(browserIntent);
                }else if    (mNavItems.get(position).getmTitle().equals(context.getString(R.string.con_3))){
                    Uri u = Uri.parse("tel:" + "02500000000");
                    // ACTION_DIAL only opens the dialer with the number filled in; the call itself
                    // is not placed.
                    Intent i = new Intent(Intent.ACTION_DIAL, u);
                    context.startActivity(i);
                }else if    (mNavItems.get(position).getmTitle().equals(context.getString(R.string.con_4))){

                    Uri uri = Uri.parse("https://ble.ir/example_channel");
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                    // With a package set, startActivity throws ActivityNotFoundException when that
                    // package cannot handle the link. The catch below then opens the same link
                    // with no package.
                    browserIntent.setPackage("Bale");

                    try {
                        context.startActivity(browserIntent);
                    } catch (ActivityNotFoundException ex) {
                        // the app is not installed, open the link without a target package
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://ble.ir/example_channel")));
                    }
                }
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

        public ViewHolder(View itemView) {
            super(itemView);
            lay1 = itemView.findViewById(R.id.lay1);
            img = itemView.findViewById(R.id.img_i);
            titleView = itemView.findViewById(R.id.title);

        }
    }
}
