/*
 * Runs the first-launch intro: with a saved token it goes straight to Index_Main, otherwise it
 * fills a three-page pager through Intro_Adapter with a dot indicator. Page changes relabel the
 * main button and play the selected page's Lottie animation, found by the tag the adapter set. The
 * button's label doubles as state: on the last page it reads start and opens Login_Index,
 * elsewhere it advances one page.
 */
package ir.ZalleTec.chat.View.Intro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.pixplicity.easyprefs.library.Prefs;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

import ir.ZalleTec.chat.Model.M_Intro;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.Helper;
import ir.ZalleTec.chat.View.Identity.Login_Index;
import ir.ZalleTec.chat.View.Index.Index_Main;

import java.util.ArrayList;
import java.util.List;

public class Intro_main extends AppCompatActivity {
    ViewPager viewpager;
    List<M_Intro> mnaveItems = new ArrayList<>();
    public LottieAnimationView animationView_intro;
    SpringDotsIndicator dots_indicator;
    ConstraintLayout back;
    TextView btn_change, txt_tag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        casting();
        // A non-empty Prefs_token means a login is already stored, so the intro is skipped and
        // this activity is closed; onclicks still runs afterwards.
        if (!Prefs.getString("Prefs_token", "").equals("")) {
            Intent intent = new Intent(Intro_main.this, Index_Main.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            overridePendingTransition(0, 0);
            startActivity(intent);
            finish();
        } else {
            Operetion();
        }
        onclicks();

    }


    private void Operetion() {
        Helper.change_statusbar(this, getResources().getColor(R.color.white));
        mnaveItems.add(new M_Intro(getString(R.string.t_one), R.raw.one, getString(R.string.one)));
        mnaveItems.add(new M_Intro(getString(R.string.t_two), R.raw.two, getString(R.string.two)));
        mnaveItems.add(new M_Intro(getString(R.string.t_three), R.raw.three, getString(R.string.three)));
        Intro_Adapter adapter = new Intro_Adapter(this, mnaveItems);
        viewpager.setOffscreenPageLimit(0);
        viewpager.setAdapter(adapter);
        dots_indicator.setViewPager(viewpager);

    }

    private void onclicks() {
        ViewPager.OnPageChangeListener viewListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // With three items, only position 2 satisfies position + 1 == 3, so only the last
                // page shows the start label.
                if (position + 1 == mnaveItems.size()) {
                    btn_change.setText(getString(R.string.start));
                } else {
                    btn_change.setText(getString(R.string.next));
                }
                // The animation resource is attached only when a page is selected, replacing
                // whatever the tagged view was playing.
                LottieAnimationView animationView = viewpager.findViewWithTag("lot" + position);
                animationView.cancelAnimation();
                animationView.setAnimation(mnaveItems.get(position).getmIcon());
                animationView.playAnimation();
            }
        };
        viewpager.setOnPageChangeListener(viewListener);
        btn_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the visible label with the start string instead of the page index, so
                // the label set in onPageSelected decides whether this click leaves the intro.
                if (btn_change.getText().toString().equals(getString(R.string.start))) {
                    Intent intent = new Intent(Intro_main.this, Login_Index.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    overridePendingTransition(0, 0);
                    startActivity(intent);
                    finish();
                } else {
                    viewpager.setCurrentItem(getItem(1), true);
                }

            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first page this asks for item -1, which ViewPager clamps to 0, so the
                // pager stays put.
                viewpager.setCurrentItem(getItem(-1), true);
            }
        });
        txt_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list size is one past the last index; ViewPager clamps it to the last page,
                // jumping there without a smooth scroll, and if the page changes the listener
                // switches the button to start.
                viewpager.setCurrentItem(mnaveItems.size());
            }
        });
    }

    private void casting() {
        viewpager = findViewById(R.id.viewpager);
        dots_indicator = findViewById(R.id.dots_indicator);
        btn_change = findViewById(R.id.btn_change);
        txt_tag = findViewById(R.id.txt_tag);
        back = findViewById(R.id.back);
        animationView_intro = findViewById(R.id.animationView_intro);

    }

    /**
     * Returns the current page offset by i, for example page 1 with i = 1 gives 2; no bounds check
     * is made here.
     */
    private int getItem(int i) {
        return viewpager.getCurrentItem() + i;
    }

}
