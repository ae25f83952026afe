package ir.ZalleTec.chat.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.microsoft.signalr.HubConnectionState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import ir.ZalleTec.chat.AppTest;
import ir.ZalleTec.chat.Model.M_Send_Massage;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.Data_Base;
import ir.ZalleTec.chat.View.Chat.Chat_Main;
import ir.ZalleTec.chat.View.Index.Index_Main;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

// The slips of issue 8, each seen through the app's own screens.
public class ChatRulesTest extends AppTest {

    Index_Main home;
    File root;

    @Test
    public void groupVideoShowsInTheVideoTabOfChatInfo() throws Exception {
        loginApp(ALI);
        sendFile("Bearer " + token(SARA), 2, 100, 4, "m.mp4");
        allFilesAccess();
        Chat_Main chat = open("Team");
        download(chat, 0, "video/");

        chat.findViewById(R.id.tollbars).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        TabLayout media = info.findViewById(R.id.Tab_layoutt), kinds = info.findViewById(R.id.tabs);
        media.selectTab(media.getTabAt(1));
        kinds.selectTab(kinds.getTabAt(1));   // videos
        ViewPager pager = info.findViewById(R.id.view_pager);
        waitFor(() -> page(pager, 1) != null);
        assertEquals(1, ((RecyclerView) page(pager, 1).findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    @Test
    public void clipOf65SecondsPlaysToItsEnd() throws Exception {
        loginApp(ALI);
        sendFile("Bearer " + token(SARA), 1, server.userId(ALI), 3, "v.mp3");
        allFilesAccess();
        Chat_Main chat = open("Sara Ahmadi");
        File voice = download(chat, 0, "audio/");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chat, Uri.fromFile(voice)), new ShadowMediaPlayer.MediaInfo(65000, 0));
        row(chat, 0).findViewById(R.id.image_download).performClick();
        waitFor(() -> chat.Chat_Adapter.play_mp3.mediaPlayer != null && chat.Chat_Adapter.play_mp3.mediaPlayer.isPlaying());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(chat.Chat_Adapter.play_mp3.mediaPlayer.isPlaying());
        assertEquals("1:05", text(row(chat, 0).findViewById(R.id.timer_total)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
        assertFalse(chat.Chat_Adapter.play_mp3.mediaPlayer.isPlaying());
    }

    @Test
    public void replyChosenAfterANewMessageArrivedQuotesTheLongPressedOne() throws Exception {
        loginApp(ALI);
        String sara = "Bearer " + token(SARA);
        sendFile(sara, 1, server.userId(ALI), 2, "p.png");
        Chat_Main chat = open("Sara Ahmadi");
        int photo = chat.items.get(0).getId();

        row(chat, 0).findViewById(R.id.card).performLongClick();
        sendText(sara, null, "and this");
        waitFor(() -> chat.items.size() == 2);   // the photo is now at position 1
        ShadowDialog.getLatestDialog().findViewById(R.id.l_reply).performClick();
        View bar = replyBar(chat);
        assertEquals("Sara Ahmadi", text(bar.findViewById(R.id.reply_name)));
        assertEquals("Photo", text(bar.findViewById(R.id.reply_title)));
        ((EditText) chat.findViewById(R.id.edt)).setText("nice");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(() -> chat.items.size() == 3);
        assertEquals(photo, (int) chat.items.get(0).getParent().getId());
    }

    @Test
    public void offlineHistoryShowsARepliedMessageOnce() throws Exception {
        loginApp(ALI);
        String sara = "Bearer " + token(SARA);
        sendText(sara, null, "q");
        Chat_Main chat = open("Sara Ahmadi");
        sendText(sara, chat.items.get(0).getId(), "a");   // arrives live and is cached with its parent
        waitFor(() -> chat.items.size() == 2);
        chat.finish();
        server.stop();
        chatRow("Sara Ahmadi").findViewById(R.id.lay1).performClick();
        Chat_Main offline = (Chat_Main) next(home);
        waitFor(() -> offline.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals(2, offline.items.size());
        assertEquals("a", offline.items.get(0).getMessage());
        assertEquals("q", offline.items.get(1).getMessage());
        assertEquals(2, (int) Data_Base.get_number_data(offline, "chat_2_1"));
    }

    @Test
    public void chatListRefreshesWhenTheHubSaysHomeChanged() throws Exception {
        loginApp(ALI);
        String sara = "Bearer " + token(SARA);
        sendText(sara, null, "hello");
        home = launch(Index_Main.class);
        waitFor(() -> chatRow("Sara Ahmadi") != null && Index_Main.hubConnection.getConnectionState() == HubConnectionState.CONNECTED);
        sendText(sara, null, "are you there?");
        waitFor(() -> text(chatRow("Sara Ahmadi").findViewById(R.id.last_txt)).equals("are you there?"));
    }

    private void allFilesAccess() {
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        root = new File(Environment.getExternalStorageDirectory(), "ZalleTec");
    }

    private void sendFile(String token, int chatType, int destination, int type, String name) throws Exception {
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", name,
                RequestBody.create(("data of " + name).getBytes(), MediaType.parse("application/octet-stream")));
        assertTrue(api().SendFile(token, null, destination, chatType, type,
                RequestBody.create("", MediaType.parse("text/plain")), part).execute().body().isSuccess());
    }

    /** Sara's text to Ali, a reply to parent when not null. */
    private void sendText(String sara, Integer parent, String text) throws Exception {
        assertTrue(api().SendMessage(sara, new M_Send_Massage(1, parent, server.userId(ALI), text, 1)).execute().body().isSuccess());
    }

    /** Index_Main started and its hub connected, then the chat's row tapped as a user would. */
    private Chat_Main open(String title) throws Exception {
        home = launch(Index_Main.class);
        waitFor(() -> chatRow(title) != null && Index_Main.hubConnection.getConnectionState() == HubConnectionState.CONNECTED);
        chatRow(title).findViewById(R.id.lay1).performClick();
        Chat_Main chat = (Chat_Main) next(home);
        waitFor(() -> chat.findViewById(R.id.loading).getVisibility() == View.GONE);
        return chat;
    }

    private View chatRow(String title) {
        RecyclerView list = home.findViewById(R.id.recycler);
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i).findViewById(R.id.member_name)).equals(title))
                return list.getChildAt(i);
        return null;
    }

    private static View row(Chat_Main chat, int pos) {
        waitFor(() -> chat.recycler.findViewHolderForAdapterPosition(pos) != null);
        return chat.recycler.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Taps the row's download button and waits for the file in ZalleTec/<folder>. */
    private File download(Chat_Main chat, int pos, String folder) {
        String m = chat.items.get(pos).getMessage();
        File f = new File(root, folder + m.substring(m.lastIndexOf('/') + 1));
        row(chat, pos).findViewById(R.id.image_download).performClick();
        waitFor(() -> f.length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        return f;
    }

    /** The pager's page for that position, if made. */
    private static View page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++)
            if ((int) ReflectionHelpers.getField(pager.getChildAt(i).getLayoutParams(), "position") == position)
                return pager.getChildAt(i);
        return null;
    }

    /** The reply bar above the input (each row has a Layout_reply of its own). */
    private static View replyBar(Chat_Main chat) {
        View input = chat.findViewById(R.id.Layout_f);
        ViewGroup top = (ViewGroup) input.getParent();
        return top.getChildAt(top.indexOfChild(input) - 1);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
