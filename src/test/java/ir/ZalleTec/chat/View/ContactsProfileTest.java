/*
 * Drives the contacts list and the profile screen through Robolectric against the stub chat server
 * that AppTest runs. The contacts test reads rows through IndexTest.rows, filters them and opens a
 * private chat. It checks the static keys fields that the chat opening sets, then stops the server
 * and expects the same rows from the local cache. The offline test plants the cache flag without
 * its table, so the empty-state view must show. The profile tests check that a recycled row edits
 * the right item, and that a new status and a picked JPEG reach the server through the save
 * button.
 */
package ir.ZalleTec.chat.View;

import static ir.ZalleTec.chat.View.IndexTest.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import ir.ZalleTec.chat.AppTest;
import ir.ZalleTec.chat.Model.M_profile;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.keys;
import ir.ZalleTec.chat.View.Chat.Chat_Main;
import ir.ZalleTec.chat.View.Contacts.Contacts_Main;
import ir.ZalleTec.chat.View.Index.Index_Main;
import ir.ZalleTec.chat.View.Profile.profile_adapter;
import ir.ZalleTec.chat.View.Profile.profile_main;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ContactsProfileTest extends AppTest {

    @Test
    public void contactsListSearchOpenAPrivateChatAndComeFromCacheWhenServerIsDown() throws Exception {
        loginApp(ALI);
        Index_Main index = launch(Index_Main.class);
        index.findViewById(R.id.btn_contact).performClick();
        Contacts_Main contacts = (Contacts_Main) next(index);
        RecyclerView recycler = contacts.findViewById(R.id.recycler);
        // Expected rows as rows() renders them: each row's visible texts, each followed by "|",
        // with rows joined by newlines. The second text of each contact is the app name string.
        String app = contacts.getString(R.string.app_name), all = "Sara Ahmadi|" + app + "|\nReza Karimi|" + app + "|";
        // The list fills from an asynchronous server call, so the test polls instead of asserting
        // at once.
        waitFor(() -> rows(recycler).equals(all));
        contacts.btn_search.performClick();
        ((EditText) contacts.findViewById(R.id.search)).setText("Reza");
        waitFor(() -> rows(recycler).equals("Reza Karimi|" + app + "|"));
        // After the search only one row is left, so child 0 is that contact.
        recycler.getChildAt(0).performClick();
        assertTrue(next(contacts) instanceof Chat_Main);
        // Opening a row leaves the destination and chat type in the static keys fields that
        // Chat_Main reads; 3 is the tapped contact's id here.
        assertEquals(3, (int) keys.destinationId);
        assertEquals(keys.PrivateChat, (int) keys.type_chat);

        // With the server stopped, the next launch's request fails, so its rows can only come from
        // the cache the first launch wrote.
        server.stop();
        Contacts_Main offline = launch(Contacts_Main.class);
        RecyclerView cached = offline.findViewById(R.id.recycler);
        // The same unfiltered string: the cache keeps the whole list in the server's order, not
        // the filtered view.
        waitFor(() -> rows(cached).equals(all));
    }

    @Test
    public void offlineWithNoCacheTableShowsNoContacts() throws Exception {
        loginApp(ALI);
        Prefs.putString("isdata_Contacts", "ok");   // the flag kept, its table never made: reading the cache throws
        server.stop();
        Contacts_Main offline = launch(Contacts_Main.class);
        // The failure path is asynchronous too, so the test waits for the not-found view before
        // checking that nothing was laid out.
        waitFor(() -> offline.findViewById(R.id.not_find_pro).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) offline.findViewById(R.id.recycler)).getChildCount());
    }

    @Test
    public void profileRowReboundFromThePhoneToTheStatusIsEditableAndWritesOnlyTheStatus() throws Exception {
        loginApp(ALI);
        Prefs.putString(keys.Prefs_my_mobile, ALI);
        RecyclerView fields = launch(profile_main.class).findViewById(R.id.recycler_profile);
        profile_adapter adapter = (profile_adapter) fields.getAdapter();
        // The holder is created and bound by hand, outside layout, so the test controls which
        // positions one holder sees.
        profile_adapter.ViewHolder row = adapter.createViewHolder(fields, 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 3);   // recycled, as on scrolling
        // After the holder is rebound to position 3 its text field must be enabled, whatever
        // position 0 left it as.
        assertTrue(row.itemView.findViewById(R.id.edtw).isEnabled());
        ((EditText) row.itemView.findViewById(R.id.edtw)).setText("busy");
        // The text typed after rebinding must change only item 3. Item 0 must still hold the
        // mobile number, so a listener left over from the first binding would show up here as a
        // changed item 0.
        assertEquals(ALI + "|busy", adapter.mNavItems.get(0).getmTitle() + "|" + adapter.mNavItems.get(3).getmTitle());
    }

    @Test
    @Config(qualifiers = "h1000dp")   // room for all four fields
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // real JPEG encoding and decoding
    public void profileFromTheDrawerSendsNewStatusAndAvatarToTheServer() throws Exception {
        loginApp(ALI);
        // Sets the status on the server before launch, so that the drawer path has to read it
        // back; no second request part is sent.
        api().UpdateUserInfo(Prefs.getString("Prefs_token", ""), RequestBody.create(MediaType.parse("text/plain"), "at work"), null).execute();
        Index_Main index = launch(Index_Main.class);
        // Index_Main keeps the fetched description in prefs, and waiting for it shows that the
        // profile fetch finished before the profile screen opens.
        waitFor(() -> Prefs.getString(keys.Prefs_my_description, "").equals("at work"));
        // btn_back opens the drawer; row 1 of its list leads to the profile screen.
        index.btn_back.performClick();
        RecyclerView nav = index.findViewById(R.id.recycler_nav);
        nav.getChildAt(1).performClick();
        profile_main profile = (profile_main) next(index);
        RecyclerView fields = profile.findViewById(R.id.recycler_profile);
        // Four field rows: the mobile number, the name, an empty field and the status set above.
        waitFor(() -> rows(fields).equals(ALI + "|\nAli Rezaei|\n|\nat work|"));
        ((EditText) fields.getChildAt(3).findViewById(R.id.edtw)).setText("busy");

        profile.findViewById(R.id.image_logo).performClick();
        // Tapping the avatar starts an activity for a result, and the test answers it with a file
        // URI in place of a real picker.
        ShadowActivity.IntentForResult picker = shadowOf(profile).getNextStartedActivityForResult();
        File jpeg = new File(profile.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // A blank 16x16 bitmap compressed at quality 90 gives a real JPEG that the app can
            // decode; that decoding needs the native graphics mode set above.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        // btn_yes saves, and the screen finishes only after the save completes, hence the wait.
        profile.findViewById(R.id.btn_yes).performClick();
        waitFor(profile::isFinishing);

        M_profile me = api().GetUserInfo(Prefs.getString("Prefs_token", ""), null).execute().body().getData();
        assertEquals("busy", me.getDescription());
        try (InputStream in = new URL(me.getAvatar()).openStream()) {
            // The avatar URL must serve exactly the picked file's bytes, so the upload passes the
            // file through unchanged.
            assertArrayEquals(Files.readAllBytes(jpeg.toPath()), in.readAllBytes());
        }
    }
}
