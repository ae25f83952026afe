/*
 * Supplies a four-page ViewPager listing the current chat's media saved on external storage under
 * ZalleTec, one subfolder per page: pictures, videos, files and audio. Each page build inflates
 * item_view_pager, clears that page's list and scans its folder. It keeps names that match
 * OUR_NAME and whose parsed type and sender and destination ids tie them to keys.type_chat,
 * keys.destinationId and the stored own id. It then hands the list to Adapter_image, Adapter_file
 * or Adapter_audio on the page's RecyclerView. Pages read keys when they are built, so those
 * static fields must already hold the chat before the pager creates its pages.
 */
package ir.ZalleTec.chat.Adapters;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.pixplicity.easyprefs.library.Prefs;

import ir.ZalleTec.chat.Model.M_file_galary;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.keys;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class adapter_view_pager extends PagerAdapter {

    // file names are "<prefix>-<type>-<source>-<destination>.<ext>"; others (e.g. .nomedia) are not a chat's
    static final String OUR_NAME = "[^-]*-\\d+-\\d+-\\d+\\.[^.-]*";
    Context context;
    LayoutInflater mLayoutInflater;
    /**
     * The four lists live on the adapter and are cleared at the start of each page build; the
     * child adapter keeps the same list object, so rebuilding a page refills the list an earlier
     * adapter for that page still holds.
     */
    List<String> items_image = new ArrayList<>();
    List<String> items_video = new ArrayList<>();
    List<M_file_galary> items_file = new ArrayList<>();
    List<M_file_galary> items_voice = new ArrayList<>();


    public adapter_view_pager(Context context) {
        this.context = context;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A fixed four pages: 0 pictures, 1 videos, 2 files, 3 audio; instantiateItem builds
        // nothing for any other position.
        return 4;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the page key, so an identity
        // comparison is enough.
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.item_view_pager, container, false);
        final RecyclerView recycler = itemView.findViewById(R.id.recycler);
        // not_find_pro is the empty-state view; the size check after each scan has the final say
        // on its visibility.
        View not_find_pro = itemView.findViewById(R.id.not_find_pro);


        if (position == 0) {

            items_image.clear();

            File sdCard = Environment.getExternalStorageDirectory();
            // Scanning happens only when the ZalleTec folder exists on external storage; otherwise
            // no adapter is set and the page shows only the empty state.
            File file = new File(sdCard.getAbsolutePath() + "/ZalleTec/");
            if (file.exists()) {
                File directory = new File(sdCard.getAbsolutePath() + "/ZalleTec/picture/");
                File[] files = directory.listFiles();

                if (files != null) {
                    // Walks the listFiles array from its last entry to its first, so items appear
                    // in reverse of the order listFiles returned.
                    for (int f = files.length - 1; f >= 0; f--) {

                        // file names are "<prefix>-<type>-<source>-<destination>.<ext>"
                        if (!files[f].getName().matches(OUR_NAME)) continue;
                        String[] split = files[f].getName().split("-");
                        int type = Integer.parseInt(split[1]);
                        int finalSrc = Integer.parseInt(split[2]);
                        // For "IMG-2-15-40.jpg", split gives [IMG, 2, 15, 40.jpg]; the substring
                        // from the last dot is ".jpg", and removing it leaves "40", so type is 2,
                        // source 15 and destination 40.
                        String remove = split[3].replace(split[3].substring(split[3].lastIndexOf(".")), "");
                        int finalDesp = Integer.parseInt(remove);

                        // Keeps files of the current chat type exchanged in either direction
                        // between the own id and keys.destinationId; with own id 7, destination 40
                        // and type_chat 2, both "x-2-7-40" and "x-2-40-7" pass here. A missing own
                        // id reads as -1.
                        if (type == keys.type_chat && (finalSrc == Prefs.getInt("Prefs_userId_me", -1) && finalDesp == keys.destinationId ||
                                finalSrc == keys.destinationId && finalDesp == Prefs.getInt("Prefs_userId_me", -1))) {

                            items_image.add(files[f].getName());

                        } else if (type == keys.type_chat && finalDesp == keys.destinationId) {
                            items_image.add(files[f].getName());
                        }
                    }

                    // Pictures and videos both go to Adapter_image, told apart by the TYPE
                    // constant, in a four-column grid.
                    Adapter_image adapter = new Adapter_image(context, items_image, keys.TYPE_image);
                    recycler.setLayoutManager(new GridLayoutManager(context, 4));
                    recycler.setAdapter(adapter);
                } else {
                    not_find_pro.setVisibility(View.VISIBLE);
                }

            } else {
                not_find_pro.setVisibility(View.VISIBLE);
            }
            // Runs even after the error branches above; because the list was cleared first, a
            // missing folder or a failed listing leaves it empty and the empty state showing.
            if (items_image.size() == 0) {
                not_find_pro.setVisibility(View.VISIBLE);
            } else {
                not_find_pro.setVisibility(View.GONE);
            }

        } else if (position == 1) {

            // Same scan as the picture page, over the video folder, with the result passed to
            // Adapter_image as keys.TYPE_video.
            items_video.clear();

            File sdCard = Environment.getExternalStorageDirectory();
            File file = new File(sdCard.getAbsolutePath() + "/ZalleTec/");
            if (file.exists()) {
                File directory = new File(sdCard.getAbsolutePath() + "/ZalleTec/video/");
                File[] files = directory.listFiles();


                if (files != null) {
                    for (int f = files.length - 1; f >= 0; f--) {

                        if (!files[f].getName().matches(OUR_NAME)) continue;
                        String[] split = files[f].getName().split("-");
                        int type = Integer.parseInt(split[1]);
                        int finalSrc = Integer.parseInt(split[2]);
                        String remove = split[3].replace(split[3].substring(split[3].lastIndexOf(".")), "");
                        int finalDesp = Integer.parseInt(remove);

                        if (type == keys.type_chat && (finalSrc == Prefs.getInt("Prefs_userId_me", -1) && finalDesp == keys.destinationId ||
                                finalSrc == keys.destinationId && finalDesp == Prefs.getInt("Prefs_userId_me", -1))) {

                            items_video.add(files[f].getName());

                        } else if (type == keys.type_chat && finalDesp == keys.destinationId) {
                            items_video.add(files[f].getName());
                        }
                    }

                    Adapter_image adapter = new Adapter_image(context, items_video, keys.TYPE_video);
                    recycler.setLayoutManager(new GridLayoutManager(context, 4));
                    recycler.setAdapter(adapter);
                } else {
                    not_find_pro.setVisibility(View.VISIBLE);
                }

            } else {
                not_find_pro.setVisibility(View.VISIBLE);
            }
            if (items_video.size() == 0) {
                not_find_pro.setVisibility(View.VISIBLE);
            } else {
                not_find_pro.setVisibility(View.GONE);
            }

        } else if (position == 2) {

            // Same scan again, over the file folder, except that each entry is wrapped in
            // M_file_galary together with its modification time and date.
            items_file.clear();

            File sdCard = Environment.getExternalStorageDirectory();
            File file = new File(sdCard.getAbsolutePath() + "/ZalleTec/");
            if (file.exists()) {
                File directory = new File(sdCard.getAbsolutePath() + "/ZalleTec/file/");
                File[] files = directory.listFiles();

                if (files != null) {
                    for (int f = files.length - 1; f >= 0; f--) {

                        if (!files[f].getName().matches(OUR_NAME)) continue;
                        String[] split = files[f].getName().split("-");
                        int type = Integer.parseInt(split[1]);
                        int finalSrc = Integer.parseInt(split[2]);

                        String remove = split[3].replace(split[3].substring(split[3].lastIndexOf(".")), "");
                        int finalDesp = Integer.parseInt(remove);

                        // The last-modified time is formatted as HH:mm:ss and as a year-month-day
                        // date, both in the device's default locale.
                        Date lastModDate = new Date(files[f].lastModified());
                        String time_current2;
                        time_current2 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(lastModDate);
                        // In SimpleDateFormat, three y's still print the full year number.
                        String date_current = new SimpleDateFormat("yyy-MM-dd", Locale.getDefault()).format(lastModDate);


                        if (type == keys.type_chat && (finalSrc == Prefs.getInt("Prefs_userId_me", -1) && finalDesp == keys.destinationId ||
                                finalSrc == keys.destinationId && finalDesp == Prefs.getInt("Prefs_userId_me", -1))) {

                            items_file.add(new M_file_galary("" + files[f].getName(), "" + time_current2, "" + date_current));

                        } else if (type == keys.type_chat && finalDesp == keys.destinationId) {
                            items_file.add(new M_file_galary("" + files[f].getName(), "" + time_current2, "" + date_current));
                        }
                    }

                    // Files are shown as a single-column list through Adapter_file.
                    Adapter_file adapter = new Adapter_file(context, items_file, keys.TYPE_file);
                    recycler.setLayoutManager(new GridLayoutManager(context, 1));
                    recycler.setAdapter(adapter);
                } else {
                    not_find_pro.setVisibility(View.VISIBLE);
                }

            } else {
                not_find_pro.setVisibility(View.VISIBLE);
            }
            if (items_file.size() == 0) {
                not_find_pro.setVisibility(View.VISIBLE);
            } else {
                not_find_pro.setVisibility(View.GONE);
            }

        } else if (position == 3) {

            items_voice.clear();

            File sdCard = Environment.getExternalStorageDirectory();
            File file = new File(sdCard.getAbsolutePath() + "/ZalleTec/");
            if (file.exists()) {
                // Same scan as the file page, over the audio folder, including the modification
                // time and date.
                File directory = new File(sdCard.getAbsolutePath() + "/ZalleTec/audio/");
                File[] files = directory.listFiles();

                if (files != null) {
                    for (int f = files.length - 1; f >= 0; f--) {

                        if (!files[f].getName().matches(OUR_NAME)) continue;
                        String[] split = files[f].getName().split("-");
                        int type = Integer.parseInt(split[1]);
                        int finalSrc = Integer.parseInt(split[2]);

                        String remove = split[3].replace(split[3].substring(split[3].lastIndexOf(".")), "");
                        int finalDesp = Integer.parseInt(remove);

                        Date lastModDate = new Date(files[f].lastModified());
                        String time_current2;
                        time_current2 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(lastModDate);
                        String date_current = new SimpleDateFormat("yyy-MM-dd", Locale.getDefault()).format(lastModDate);


                        if (type == keys.type_chat && (finalSrc == Prefs.getInt("Prefs_userId_me", -1) && finalDesp == keys.destinationId ||
                                finalSrc == keys.destinationId && finalDesp == Prefs.getInt("Prefs_userId_me", -1))) {

                            items_voice.add(new M_file_galary("" + files[f].getName(), "" + time_current2, "" + date_current));

                        } else if (type == keys.type_chat && finalDesp == keys.destinationId) {
                            items_voice.add(new M_file_galary("" + files[f].getName(), "" + time_current2, "" + date_current));
                        }
                    }

                    // Voice entries go to Adapter_audio in a single column, with keys.TYPE_audio.
                    Adapter_audio adapter = new Adapter_audio(context, items_voice, keys.TYPE_audio);
                    recycler.setLayoutManager(new GridLayoutManager(context, 1));
                    recycler.setAdapter(adapter);
                } else {
                    not_find_pro.setVisibility(View.VISIBLE);
                }

            } else {
                not_find_pro.setVisibility(View.VISIBLE);
            }
            if (items_voice.size() == 0) {
                not_find_pro.setVisibility(View.VISIBLE);
            } else {
                not_find_pro.setVisibility(View.GONE);
            }

        }


        (container).addView(itemView);
        // The view just added to the container is itself the page key that isViewFromObject checks
        // and destroyItem removes.
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes only the page view; the adapter's lists keep their contents until that page is
        // built again and clears them.
        container.removeView((View) object);
    }
}
