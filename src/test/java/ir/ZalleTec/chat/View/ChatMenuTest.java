/*
 * Tests what a user can do with single messages in an open chat. The covered actions are opening
 * downloaded pictures, files, voices and videos, the long-press menu (copy, share, select, delete,
 * reply, forward), read ticks and presence, and the chat-info header. Each test logs in through
 * AppTest, has another account post through the API or the SignalR hub, opens the chat, then
 * clicks views and checks intents, dialogs and toasts through Robolectric shadows. Rows are
 * counted from the newest message, so the message sent last is row 0. The menu helper long-presses
 * a row and returns one action from the dialog that appears. Static app state such as
 * keys.isAdmin_chat and Index_Main.items_radio is read or set directly.
 */
package ir.ZalleTec.chat.View;

import static ir.ZalleTec.chat.View.ChatRulesTest.mediaTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.VideoView;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.microsoft.signalr.HubConnection;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ir.ZalleTec.chat.AppTest;
import ir.ZalleTec.chat.Model.M_GetChats;
import ir.ZalleTec.chat.Model.M_Send_Massage;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.keys;
import ir.ZalleTec.chat.View.Chat.Chat_Main;
import ir.ZalleTec.chat.View.Index.Index_Main;

public class ChatMenuTest extends AppTest {

    /**
     * SARA sends the picture first and the file second, so the file is row 0 and the picture row
     * 1.
     */
    @Test
    public void downloadedImageZoomsAndDownloadedFileOpens() throws Exception {
        loginApp(ALI);
        String sara = "Bearer " + token(SARA);
        sendFile(sara, keys.PrivateChat, server.userId(ALI), keys.TYPE_image, "p.png");
        sendFile(sara, keys.PrivateChat, server.userId(ALI), keys.TYPE_file, "notes.txt");
        allFilesAccess();
        Chat_Main chat = openChat("Sara Ahmadi");

        // download is given the subfolder the saved file is expected in: picture/ for images,
        // file/ for documents.
        download(chat, 1, "picture/");
        row(chat, 1).findViewById(R.id.card).performClick();
        // Tapping a downloaded picture's card opens a zoom dialog, which is then the latest
        // dialog.
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing() && zoom.findViewById(R.id.image_zoom) != null);
        zoom.findViewById(R.id.btn_share).performClick();
        // Share starts a chooser, and the actual share intent is carried inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(chat).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());   // image apps match it and may read the picture
        // Without the read-grant flag, the app receiving the content URI could not read the
        // picture.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        File file = download(chat, 0, "file/");
        // Once a file is downloaded, its download icon opens it, starting ACTION_VIEW on the
        // FileProvider URI of the saved file.
        row(chat, 0).findViewById(R.id.image_download).performClick();
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://ir.ZalleTec.chat.fileProvider/ZalleTec/file/" + file.getName(), view.getData().toString());
    }

    /**
     * Three messages arrive, so w.mp3 is row 2, v.mp3 is row 1 and m.mp4 is row 0.
     */
    @Test
    public void downloadedVoicePlaysAndDownloadedVideoShows() throws Exception {
        loginApp(ALI);
        String sara = "Bearer " + token(SARA);
        sendFile(sara, keys.PrivateChat, server.userId(ALI), keys.TYPE_audio, "w.mp3");
        sendFile(sara, keys.PrivateChat, server.userId(ALI), keys.TYPE_audio, "v.mp3");
        sendFile(sara, keys.PrivateChat, server.userId(ALI), keys.TYPE_video, "m.mp4");
        allFilesAccess();
        Chat_Main chat = openChat("Sara Ahmadi");

        File voice = download(chat, 1, "audio/");
        // The row shows the saved voice's file name without its .mp3 extension.
        assertEquals(voice.getName().replace(".mp3", ""), text(row(chat, 1).findViewById(R.id.txt_file_name)));
        // A shadow MediaPlayer can only prepare a data source with registered media info, here
        // 4000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chat, Uri.fromFile(voice)), new ShadowMediaPlayer.MediaInfo(4000, 0));
        row(chat, 1).findViewById(R.id.image_download).performClick();
        // Playback is watched through the single mediaPlayer field of the adapter's play_mp3.
        waitFor(() -> chat.Chat_Adapter.play_mp3.mediaPlayer != null && chat.Chat_Adapter.play_mp3.mediaPlayer.isPlaying());

        // The first player is kept so its state can be checked after the second voice starts.
        MediaPlayer first = chat.Chat_Adapter.play_mp3.mediaPlayer;
        shadowOf(first).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);   // throws as a device's does
        // Brings row 2 on screen before its views are used.
        chat.recycler.scrollToPosition(2);
        File other = download(chat, 2, "audio/");   // another voice stops the first, plays, and frees the first's player
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chat, Uri.fromFile(other)), new ShadowMediaPlayer.MediaInfo(4000, 0));
        row(chat, 2).findViewById(R.id.image_download).performClick();
        // The field must now point to a different player, and that player must be playing.
        waitFor(() -> chat.Chat_Adapter.play_mp3.mediaPlayer != first && chat.Chat_Adapter.play_mp3.mediaPlayer.isPlaying());
        // A shadow MediaPlayer reaches END after release(), so the first voice's player was freed.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        chat.recycler.scrollToPosition(0);
        // The video is row 0, and 70000 ms registers it as just over a minute long.
        Uri clip = Uri.fromFile(download(chat, 0, "video/"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chat, clip), new ShadowMediaPlayer.MediaInfo(70000, 0));
        row(chat, 0).findViewById(R.id.image_download).performClick();
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video.isShowing() && video.findViewById(R.id.simpleVideoView) != null);
        video.findViewById(R.id.seek_left).performClick();   // before the video is prepared
        video.findViewById(R.id.seek_right).performClick();
        VideoView view = video.findViewById(R.id.simpleVideoView);
        // Calls the prepared listener that the dialog set on its VideoView, passing a player
        // created from the registered clip.
        shadowOf(view).getOnPreparedListener().onPrepared(MediaPlayer.create(chat, clip));
        video.dismiss();   // the time stops updating with the dialog gone
        // After dismissal, a seek to 65 s followed by two seconds of main-looper time must leave
        // the timer at 0:00, so nothing kept writing the elapsed time.
        view.seekTo(65000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("0:00", text(video.findViewById(R.id.text_timer)));
    }

    /**
     * Row 1 is the text "copy me" and row 0 is notes.txt.
     */
    @Test
    public void menuCopiesSharesAndSelects() throws Exception {
        loginApp(ALI);
        String sara = "Bearer " + token(SARA);
        sendText(sara, keys.PrivateChat, null, server.userId(ALI), "copy me");
        sendFile(sara, keys.PrivateChat, server.userId(ALI), keys.TYPE_file, "notes.txt");
        allFilesAccess();
        Chat_Main chat = openChat("Sara Ahmadi");

        menu(chat, 1, R.id.l_copy).performClick();
        ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // A toast confirms the copy.
        assertEquals(chat.getString(R.string.cop), ShadowToast.getTextOfLatestToast());

        menu(chat, 0, R.id.l_share).performClick();   // not downloaded yet
        assertEquals(chat.getString(R.string.NO_DOWNLOAD), ShadowToast.getTextOfLatestToast());
        File file = download(chat, 0, "file/");
        menu(chat, 0, R.id.l_share).performClick();
        // The chooser wraps the ACTION_SEND intent, whose EXTRA_STREAM is the downloaded file's
        // content URI.
        Intent chooser = shadowOf(chat).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://ir.ZalleTec.chat.fileProvider/ZalleTec/file/" + file.getName(),
                send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // Select mode shows the radio bar and a radio on other rows too, not only on the row the
        // menu came from.
        menu(chat, 1, R.id.l_select).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.Layout_radio).getVisibility());
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.radio).getVisibility());
        row(chat, 1).findViewById(R.id.ll_click_radio).performClick();
        // Clicking row 1's radio area leaves exactly that message's id in the static
        // Index_Main.items_radio.
        assertEquals(List.of(chat.items.get(1).getId()), Index_Main.items_radio);
        sendText(sara, keys.PrivateChat, null, server.userId(ALI), "new");   // the rows move down and are bound again
        waitFor(() -> chat.items.size() == 3);
        // The selected message is now row 2, so the check must follow its id rather than its old
        // position.
        assertFalse(((RadioButton) row(chat, 0).findViewById(R.id.radio)).isChecked());
        assertTrue(((RadioButton) row(chat, 2).findViewById(R.id.radio)).isChecked());
    }

    /**
     * The second message is posted straight through the API with a file link whose name has no
     * extension, so it is row 0 and notes.txt is row 1.
     */
    @Test
    public void fileNamedWithoutADotShowsAndOneNoAppOpensIsToasted() throws Exception {
        loginApp(ALI);
        String sara = "Bearer " + token(SARA);
        sendFile(sara, keys.PrivateChat, server.userId(ALI), keys.TYPE_file, "notes.txt");
        api().SendMessage(sara, new M_Send_Massage(keys.PrivateChat, null, server.userId(ALI), keys.link_file + "README", keys.TYPE_file)).execute();
        allFilesAccess();
        Chat_Main chat = openChat("Sara Ahmadi");
        assertEquals("README", text(row(chat, 0).findViewById(R.id.txt_file_name)));

        download(chat, 1, "file/");
        // With checkActivities(true), startActivity throws when no activity resolves the intent,
        // which drives the app's no-app toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);   // no app here opens it
        row(chat, 1).findViewById(R.id.image_download).performClick();
        assertEquals(chat.getString(R.string.no_app_open), ShadowToast.getTextOfLatestToast());
    }

    /**
     * "oops" is posted to group 100 with the logged-in token kept in Prefs. SARA then joins the
     * hub and collects the ids of deleteMessage events.
     */
    @Test
    public void deleteRemovesTheMessageOnBothSides() throws Exception {
        loginApp(ALI);   // admin of Team
        sendText(Prefs.getString("Prefs_token", ""), keys.GroupChat, null, 100, "oops");
        String t = token(SARA);
        HubConnection sara = hub(t);
        // Hub handlers may run off the test thread, so a thread-safe list collects the ids.
        List<Integer> deleted = new CopyOnWriteArrayList<>();
        sara.on("deleteMessage", deleted::add, Integer.class);
        sara.send("enterChat", 100, keys.GroupChat);   // Sara has the group open
        Chat_Main chat = openChat("Team");

        menu(chat, 0, R.id.l_delet).performClick();
        sendText("Bearer " + t, keys.GroupChat, null, 100, "still here");   // arrives before yes
        // "still here" is now row 0 and "oops" row 1, while the open dialog still belongs to
        // "oops".
        waitFor(() -> chat.items.size() == 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // Waits for both the local removal and the hub event sent to SARA.
        waitFor(() -> chat.items.size() == 1 && deleted.size() == 1);
        assertEquals("still here", chat.items.get(0).getMessage());
        assertEquals(1, (int) deleted.get(0));   // where "oops" stands in Sara's list
        // The adapter's count must drop with the items list.
        assertEquals(1, chat.recycler.getAdapter().getItemCount());
        // Reads the group back from the server as SARA to show the message is gone there too.
        List<M_GetChats> left = api().GetChats("Bearer " + t, 100, keys.GroupChat, 1, 20, null).execute().body().getData().getItems();
        assertEquals("still here", left.get(0).getMessage());
        assertEquals(1, left.size());
        // Closes SARA's hub connection so it does not outlive the test.
        sara.stop().blockingAwait();
    }

    /**
     * SARA is a member of Team without admin rights, and ALI's message is row 0.
     */
    @Test
    public void groupNonAdminDeleteIsRefusedByTheServer() throws Exception {
        loginApp(SARA);
        sendText("Bearer " + token(ALI), keys.GroupChat, null, 100, "keep me");
        Chat_Main chat = openChat("Team");
        assertEquals(View.GONE, menu(chat, 0, R.id.l_delet).getVisibility());   // a member sees no delete

        // menu() leaves its dialog open, so it is dismissed before the menu is opened again.
        ShadowDialog.getLatestDialog().dismiss();
        keys.isAdmin_chat = true;   // a stale admin flag: the server still refuses
        menu(chat, 0, R.id.l_delet).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // The refusal arrives as a toast with the server's text, and the message stays in the
        // list.
        waitFor(() -> "You can not delete this message".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("keep me", chat.items.get(0).getMessage());
    }

    @Test
    public void replySendsParentIdAndShowsTheQuote() throws Exception {
        loginApp(ALI);
        sendFile("Bearer " + token(SARA), keys.PrivateChat, server.userId(ALI), keys.TYPE_file, "route-plan.pdf");
        Chat_Main chat = openChat("Sara Ahmadi");
        int parent = chat.items.get(0).getId();
        String m = chat.items.get(0).getMessage(), name = m.substring(m.lastIndexOf('/') + 1);   // the server's name, <id>-….pdf
        // The row shows the server's file name without .pdf.
        assertEquals(name.replace(".pdf", ""), text(row(chat, 0).findViewById(R.id.txt_file_name)));

        menu(chat, 0, R.id.l_reply).performClick();
        // The reply bar names the sender and the full file name of the quoted message.
        View bar = replyBar(chat);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Sara Ahmadi", text(bar.findViewById(R.id.reply_name)));
        assertEquals(name, text(bar.findViewById(R.id.reply_title)));
        ((EditText) chat.findViewById(R.id.edt)).setText("yes");
        chat.findViewById(R.id.btn_send).performClick();

        waitFor(() -> chat.items.size() == 2);
        assertEquals(parent, (int) chat.items.get(0).getParent().getId());   // as the server stored it
        // Sending hides the reply bar.
        assertEquals(View.GONE, bar.getVisibility());
        // The sent reply is the new row 0 and carries the quote.
        View quote = row(chat, 0).findViewById(R.id.Layout_reply);
        assertEquals(View.VISIBLE, quote.getVisibility());
        assertEquals("Sara Ahmadi", text(quote.findViewById(R.id.reply_name)));
        assertEquals(name, text(quote.findViewById(R.id.reply_title)));

        menu(chat, 1, R.id.l_reply).performClick();   // a reply closed again sends no parent
        // Closing the bar before sending drops the pending parent.
        bar.findViewById(R.id.reply_close).performClick();
        ((EditText) chat.findViewById(R.id.edt)).setText("no");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(() -> chat.items.size() == 3);
        assertEquals(null, chat.items.get(0).getParent());
    }

    /**
     * Choosing forward finishes the chat, and the text then appears in the input of whichever chat
     * is opened next from the list.
     */
    @Test
    public void forwardPutsTheTextIntoTheChatChosenNext() throws Exception {
        loginApp(ALI);
        sendText("Bearer " + token(SARA), keys.PrivateChat, null, server.userId(ALI), "pass it on");
        Chat_Main chat = openChat("Sara Ahmadi");

        menu(chat, 0, R.id.l_forward).performClick();
        assertTrue(chat.isFinishing());
        index.restart().resume();   // back on the chat list
        // The list title switches to R.string.how_send_user while a forward is pending.
        assertEquals(chat.getString(R.string.how_send_user), index.get().title.getText().toString());
        // This is the class's own tapChat override, which also pauses and stops the list activity.
        Chat_Main team = tapChat("Team");
        assertEquals("pass it on", text(team.findViewById(R.id.edt)));
    }

    @Test
    public void otherUserEnteringShowsTwoTicksAndPresence() throws Exception {
        // The id returned by loginApp is what SARA later passes to enterChat for the private chat
        // with ALI.
        int ali = loginApp(ALI);
        sendText(Prefs.getString("Prefs_token", ""), keys.PrivateChat, null, server.userId(SARA), "seen?");
        HubConnection sara = hub(token(SARA));
        Chat_Main chat = openChat("Sara Ahmadi");
        // Before SARA opens the chat, ALI's message shows one tick.
        assertEquals(R.drawable.one_tick, tick(chat));

        // SARA going online turns the header into "online".
        sara.send("updateOnlineState", true);
        waitFor(() -> text(chat.findViewById(R.id.title_date)).equals("online"));
        // SARA opening the chat marks the message seen, so it shows two ticks.
        sara.send("enterChat", ali, keys.PrivateChat);
        waitFor(() -> tick(chat) == R.drawable.two_tick);
        // Stopping SARA's connection turns the header into a last-seen time.
        sara.stop().blockingAwait();
        waitFor(() -> text(chat.findViewById(R.id.title_date)).startsWith("last seen "));
    }

    @Test
    public void headerShowsGroupMembersAndItsDownloadedPictures() throws Exception {
        loginApp(ALI);
        sendFile("Bearer " + token(SARA), keys.GroupChat, 100, keys.TYPE_image, "p.png");
        allFilesAccess();
        Chat_Main chat = openChat("Team");
        // The header of group 100 shows the member count and how many members are online.
        waitFor(() -> text(chat.findViewById(R.id.title_date)).equals("3 members, 1 online"));
        download(chat, 0, "picture/");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ZalleTec/picture/.nomedia").createNewFile());   // not a chat's

        // Tapping the toolbar opens the chat-info dialog.
        chat.findViewById(R.id.tollbars).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        RecyclerView members = info.findViewById(R.id.recycler);
        // The member list fills in later, so the test waits for all three members.
        waitFor(() -> members.getAdapter().getItemCount() == 3);
        assertEquals("Team", text(info.findViewById(R.id.title_name)));
        TabLayout tabs = info.findViewById(R.id.Tab_layoutt);
        tabs.selectTab(tabs.getTabAt(1));   // shared media
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_pager).getVisibility());
        ViewPager pager = info.findViewById(R.id.view_pager);
        // Pager pages are built on demand, so the test waits for one to exist.
        waitFor(() -> pager.getChildCount() > 0);
        RecyclerView pics = pager.getChildAt(0).findViewById(R.id.recycler);
        // Only the downloaded picture is listed, and the .nomedia file in the same folder is not.
        assertEquals(1, pics.getAdapter().getItemCount());
    }

    @Test
    public void fileTabOfChatInfoSkipsStrayFilesAndToastsWhenNoAppOpensAFile() throws Exception {
        loginApp(ALI);
        sendFile("Bearer " + token(SARA), keys.GroupChat, 100, keys.TYPE_file, "notes.txt");
        allFilesAccess();
        Chat_Main chat = openChat("Team");
        download(chat, 0, "file/");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ZalleTec/file/readme").createNewFile());   // not a chat's

        // Kind 2 of mediaTab is the list of files.
        RecyclerView files = mediaTab(chat, 2);
        // The readme file created beside the download is not listed.
        assertEquals(1, files.getAdapter().getItemCount());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);   // no app here opens text/plain
        // Tapping the listed file tries to open it, and with no matching app this shows the no-app
        // toast.
        files.getChildAt(0).findViewById(R.id.image).performClick();
        assertEquals(chat.getString(R.string.no_app_open), ShadowToast.getTextOfLatestToast());
    }

    /** As on a device, the chat list goes to the background while the chat is open. */
    @Override
    protected Chat_Main tapChat(String title) throws Exception {
        Chat_Main chat = super.tapChat(title);
        // The list activity is paused and then stopped, in that order, after the chat opens.
        index.pause().stop();
        return chat;
    }

    /** Long-presses the message and returns that action of the menu it opens. */
    private static View menu(Chat_Main chat, int pos, int action) {
        // Long-pressing a row's card opens the message menu as a dialog.
        row(chat, pos).findViewById(R.id.card).performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        // The action view is returned even when hidden, so callers can check its visibility.
        return menu.findViewById(action);
    }

    /**
     * Returns the drawable resource that row 0's tick image was created from, for comparison with
     * one_tick and two_tick.
     */
    private static int tick(Chat_Main chat) {
        return shadowOf(((ImageView) row(chat, 0).findViewById(R.id.img_tick)).getDrawable()).getCreatedFromResId();
    }
}
