/*
 * Builds the intro pages for a ViewPager from a list of M_Intro items, inflating one page view per
 * position with its title, hint and a Lottie view. Each Lottie view is tagged "lot" plus its
 * position so Intro_main can find it later and start its animation. The page view itself is the
 * key object the pager tracks and later removes.
 */
package ir.ZalleTec.chat.View.Intro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.airbnb.lottie.LottieAnimationView;

import ir.ZalleTec.chat.Model.M_Intro;
import ir.ZalleTec.chat.R;

import java.util.List;

public class Intro_Adapter extends PagerAdapter {


    Context context;
    LayoutInflater mLayoutInflater;
    public List<M_Intro> items;

    public Intro_Adapter(Context context, List<M_Intro> items) {
        this.context = context;
        this.items = items;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.item_viewpager_intro, container, false);
        LottieAnimationView image = itemView.findViewById(R.id.animationView_intro);
        // The tag must match the "lot" + position lookup in Intro_main's page listener, or that
        // lookup finds no view.
        image.setTag("lot" + position);
        TextView title = itemView.findViewById(R.id.title);
        TextView txt = itemView.findViewById(R.id.txt);
        title.setText(items.get(position).getmTitle());
        txt.setText(items.get(position).getHint());
        // Only positions 0 to 2 get a scale: page 0 shrinks to 0.9 and pages 1 and 2 grow to 1.1,
        // while any later position keeps the default.
        switch (position) {
            case 0:
                image.setScaleX((float) 0.9);
                image.setScaleY(0.9f);
                break;
            case 1:
                image.setScaleX(1.1f);
                image.setScaleY(1.1f);
                break;
            case 2:
                image.setScaleX(1.1f);
                image.setScaleY(1.1f);
                break;
        }
        container.addView(itemView);
        return itemView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position,
                            @NonNull Object object) {
        container.removeView((View) object);
    }
}
