/*
 * Checks chat behaviours through the app's own screens. The cases are: a group video listed in
 * chat info, a voice longer than a minute played to its end, a reply chosen from a menu opened
 * before a newer message arrived, cached history that contains a reply, and the chat list updating
 * from the hub. mediaTab opens chat info, selects the shared-media tab and then a kind tab, and
 * page finds the ViewPager page for that kind. ChatMenuTest imports mediaTab as well.
 */
package ir.ZalleTec.chat.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import ir.ZalleTec.chat.AppTest;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.Data_Base;
import ir.ZalleTec.chat.Util.keys;
import ir.ZalleTec.chat.View.Chat.Chat_Main;

// Chat rules that are easy to get wrong, each seen through the app's own screens.
public class ChatRulesTest extends AppTest {

    @Test
    public void groupVideoShowsInTheVideoTabOfChatInfo() throws Exception {
        loginApp(ALI);
        sendFile("Bearer " + token(SARA), keys.GroupChat, 100, keys.TYPE_video, "m.mp4");
        allFilesAccess();
        Chat_Main chat = openChat("Team");
        // The video is downloaded first so the video tab has something to list.
        download(chat, 0, "video/");

        // Kind 1 of mediaTab is the list of videos.
        assertEquals(1, mediaTab(chat, 1).getAdapter().getItemCount());   // videos
    }

    /**
     * 65000 ms is shown as 1:05. After 20 s of looper time the voice is still playing. Another 46
     * s makes 66 s, which is past the 65 s end, so playback has stopped.
     */
    @Test
    public void clipOf65SecondsPlaysToItsEnd() throws Exception {
        loginApp(ALI);
        sendFile("Bearer " + token(SARA), keys.PrivateChat, server.userId(ALI), keys.TYPE_audio, "v.mp3");
        allFilesAccess();
        Chat_Main chat = openChat("Sara Ahmadi");
        File voice = download(chat, 0, "audio/");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chat, Uri.fromFile(voice)), new ShadowMediaPlayer.MediaInfo(65000, 0));
        row(chat, 0).findViewById(R.id.image_download).performClick();
        waitFor(() -> chat.Chat_Adapter.play_mp3.mediaPlayer != null && chat.Chat_Adapter.play_mp3.mediaPlayer.isPlaying());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(chat.Chat_Adapter.play_mp3.mediaPlayer.isPlaying());
        // timer_total shows the whole length as m:ss.
        assertEquals("1:05", text(row(chat, 0).findViewById(R.id.timer_total)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
        assertFalse(chat.Chat_Adapter.play_mp3.mediaPlayer.isPlaying());
    }

    @Test
    public void replyChosenAfterANewMessageArrivedQuotesTheLongPressedOne() throws Exception {
        loginApp(ALI);
        String sara = "Bearer " + token(SARA);
        sendFile(sara, keys.PrivateChat, server.userId(ALI), keys.TYPE_image, "p.png");
        Chat_Main chat = openChat("Sara Ahmadi");
        int photo = chat.items.get(0).getId();

        // The menu is opened on the photo while it is still row 0.
        row(chat, 0).findViewById(R.id.card).performLongClick();
        sendText(sara, keys.PrivateChat, null, server.userId(ALI), "and this");
        waitFor(() -> chat.items.size() == 2);   // the photo is now at position 1
        // The reply must quote the long-pressed photo, titled Photo, and not the message that is
        // now row 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.l_reply).performClick();
        View bar = replyBar(chat);
        assertEquals("Sara Ahmadi", text(bar.findViewById(R.id.reply_name)));
        assertEquals("Photo", text(bar.findViewById(R.id.reply_title)));
        ((EditText) chat.findViewById(R.id.edt)).setText("nice");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(() -> chat.items.size() == 3);
        // The sent reply's parent is the photo's id.
        assertEquals(photo, (int) chat.items.get(0).getParent().getId());
    }

    @Test
    public void offlineHistoryShowsARepliedMessageOnce() throws Exception {
        loginApp(ALI);
        String sara = "Bearer " + token(SARA);
        sendText(sara, keys.PrivateChat, null, server.userId(ALI), "q");
        Chat_Main chat = openChat("Sara Ahmadi");
        sendText(sara, keys.PrivateChat, chat.items.get(0).getId(), server.userId(ALI), "a");   // arrives live and is cached with its parent
        waitFor(() -> chat.items.size() == 2);
        // Finishing the chat and stopping the server means the reopened chat can only read what
        // SQLite cached.
        chat.finish();
        server.stop();
        Chat_Main offline = tapChat("Sara Ahmadi");
        assertEquals(2, offline.items.size());
        assertEquals("a", offline.items.get(0).getMessage());
        assertEquals("q", offline.items.get(1).getMessage());
        // The cache holds exactly two rows, so storing "q" together with its reply did not add a
        // second copy of it.
        assertEquals(2, (int) Data_Base.get_number_data(offline, "chat_2_1"));
    }

    @Test
    public void chatListRefreshesWhenTheHubSaysHomeChanged() throws Exception {
        loginApp(ALI);
        String sara = "Bearer " + token(SARA);
        sendText(sara, keys.PrivateChat, null, server.userId(ALI), "hello");
        // Opens the chat list and waits for SARA's row before the next message is sent.
        chatList();
        waitFor(() -> chatRow("Sara Ahmadi") != null);
        sendText(sara, keys.PrivateChat, null, server.userId(ALI), "are you there?");
        // last_txt changes to the newest text without the list being reopened.
        waitFor(() -> text(chatRow("Sara Ahmadi").findViewById(R.id.last_txt)).equals("are you there?"));
    }

    /** The list of that kind (0 pictures, 1 videos, 2 files, 3 voices) in the shared media of the chat's info. */
    static RecyclerView mediaTab(Chat_Main chat, int kind) {
        // The chat-info dialog opens from the toolbar. Tab 1 of Tab_layoutt is shared media, and
        // tabs then selects the kind.
        chat.findViewById(R.id.tollbars).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        TabLayout media = info.findViewById(R.id.Tab_layoutt), kinds = info.findViewById(R.id.tabs);
        media.selectTab(media.getTabAt(1));
        kinds.selectTab(kinds.getTabAt(kind));
        ViewPager pager = info.findViewById(R.id.view_pager);
        // The page for a kind is made only after its tab is chosen, so the helper waits for it.
        waitFor(() -> page(pager, kind) != null);
        return page(pager, kind).findViewById(R.id.recycler);
    }

    /** The pager's page for that position, if made. */
    static View page(ViewPager pager, int position) {
        // A child's index in the ViewPager is not its page position. ViewPager.LayoutParams keeps
        // the position in a field that is not public, so it is read by reflection.
        for (int i = 0; i < pager.getChildCount(); i++)
            if ((int) ReflectionHelpers.getField(pager.getChildAt(i).getLayoutParams(), "position") == position)
                return pager.getChildAt(i);
        // Returns null while the pager has not yet made that page.
        return null;
    }
}
