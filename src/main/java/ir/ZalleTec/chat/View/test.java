/*
 * Builds a four-tab pager screen: onCreate fills the tab titles from string resources, gives the
 * ViewPager an adapter, and links the TabLayout to it. The inner adapter reads the activity's
 * title array for both page count and labels, so that array must be filled before the adapter is
 * set.
 */
package ir.ZalleTec.chat.View;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ir.ZalleTec.chat.Fragment.fragment;
import ir.ZalleTec.chat.R;

public class test extends AppCompatActivity {
    String[] TAB_TITLES;
    ViewPager view_pager;
    TabLayout tabs;
    SectionsPagerAdapter sectionsPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // Array order fixes tab order, and its length of four becomes the page count.
        TAB_TITLES = new String[]{getString(R.string.pic), getString(R.string.video), getString(R.string.file),getString(R.string.voice)};
        view_pager = findViewById(R.id.view_pager);
        tabs = findViewById(R.id.tabs);

        sectionsPagerAdapter=new SectionsPagerAdapter(this,getSupportFragmentManager());

        view_pager.setAdapter(sectionsPagerAdapter);

        // Tabs are created from the adapter's titles, so this must follow setAdapter.
        tabs.setupWithViewPager(view_pager);
    }



    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        final Context mContext;

        public SectionsPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;

        }

        /**
         * Position is ignored, so every page gets a new fragment built from the activity alone.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return new fragment(test.this);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // The pager only asks for positions 0 to getCount minus one, so this stays in bounds.
            return TAB_TITLES[position];
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }
    }
}
