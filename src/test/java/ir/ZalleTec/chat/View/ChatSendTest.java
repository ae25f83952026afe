/*
 * Tests the sending side of a chat and how messages reach it. The cases are: history pages online
 * and from SQLite, live messages when the SignalR hub stops and reconnects, hidden input in a
 * channel, emoji input, and sending an image, a file, a voice and a location. Helpers sit on
 * AppTest: open logs in and opens a chat, sendAsSara posts a private text to ALI through the API,
 * texts lists messages in chat.items order, arrived waits for row 0 to be of a given type, and
 * attach clicks through the attach dialog to the picker the app starts.
 */
package ir.ZalleTec.chat.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.github.dhaval2404.imagepicker.ImagePickerActivity;
import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import ir.ZalleTec.chat.AppTest;
import ir.ZalleTec.chat.Model.M_GetChats;
import ir.ZalleTec.chat.Model.M_Send_Massage;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.Data_Base;
import ir.ZalleTec.chat.Util.keys;
import ir.ZalleTec.chat.View.Chat.Chat_Main;
import ir.ZalleTec.chat.View.Index.Index_Main;

// Opening a chat from the chat list and sending text, emoji, image, file, voice and location.
public class ChatSendTest extends AppTest {

    /** Logs in as me, then opens the chat named name from the chat list. */
    Chat_Main open(String me, String name) throws Exception {
        loginApp(me);
        return openChat(name);
    }

    void sendAsSara(String sara, String text) throws Exception {
        // The caller passes SARA's token with the "Bearer " prefix, and the message always goes to
        // ALI as text.
        api().SendMessage(sara, new M_Send_Massage(keys.PrivateChat, null, server.userId(ALI), text, keys.TYPE_text)).execute();
    }

    static List<String> texts(Chat_Main chat) {
        // Keeps the order of chat.items, so the newest message comes first.
        List<String> l = new ArrayList<>();
        for (M_GetChats m : chat.items) l.add(m.getMessage());
        return l;
    }

    /** Waits for the newest message of the chat to be of that type and returns it. */
    static M_GetChats arrived(Chat_Main chat, int type) {
        // New messages are inserted at index 0, which is why the newest is checked there.
        waitFor(() -> !chat.items.isEmpty() && chat.items.get(0).getType() == type);
        return chat.items.get(0);
    }

    /** Taps attach, then that item of D_attach; returns the picker the app started for a result. */
    static ShadowActivity.IntentForResult attach(Chat_Main chat, int item) {
        chat.findViewById(R.id.btn_attach).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        // The picker may start after the click returns, so the test waits for it.
        waitFor(() -> shadowOf(chat).peekNextStartedActivityForResult() != null);
        // getNext also takes the intent off the queue, unlike peek.
        return shadowOf(chat).getNextStartedActivityForResult();
    }

    static void tapInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /**
     * With 55 messages, the first page holds 50, from m55 down to m6. Scrolling to row 49 loads
     * the remaining 5, so m1 ends up at index 54.
     */
    @Test
    public void openChatShowsNewestPageFirstAndOlderPageOnScroll() throws Exception {
        String sara = "Bearer " + token(SARA);
        for (int i = 1; i <= 55; i++) sendAsSara(sara, "m" + i);
        Chat_Main chat = open(ALI, "Sara Ahmadi");
        assertEquals(50, chat.items.size());
        assertEquals("m55", chat.items.get(0).getMessage());
        chat.recycler.scrollToPosition(49);
        waitFor(() -> chat.items.size() == 55);
        assertEquals("m1", chat.items.get(54).getMessage());

        // offline, the end is reached twice before SQLite answers: the older page still comes, once
        waitFor(() -> Data_Base.get_number_data(chat, "chat_2_1") == 55);
        chat.finish();
        server.stop();
        // Reopens from the list row, and next() returns the Chat_Main that the list started.
        chatRow("Sara Ahmadi").performClick();
        Chat_Main offline = (Chat_Main) next(index.get());
        waitFor(() -> offline.items.size() == 50 && offline.recycler.getChildCount() > 0);
        // Scrolls far past the end, then up and back down, so the end is reached twice in quick
        // succession.
        offline.recycler.scrollBy(0, 100000);
        offline.recycler.scrollBy(0, -10);
        offline.recycler.scrollBy(0, 10);
        waitFor(() -> offline.items.size() == 55);
        assertEquals("m1", offline.items.get(54).getMessage());
    }

    @Test
    public void openChatWhileServerDownShowsMessagesSavedInSqlite() throws Exception {
        String sara = "Bearer " + token(SARA);
        sendAsSara(sara, "old");
        sendAsSara(sara, "new");
        Chat_Main first = open(ALI, "Sara Ahmadi");
        // Waits until both messages are cached before the server goes down.
        waitFor(() -> Data_Base.get_number_data(first, "chat_2_1") == 2);
        first.finish();
        server.stop();
        chatRow("Sara Ahmadi").performClick();
        Chat_Main chat = (Chat_Main) next(index.get());
        waitFor(() -> chat.items.size() == 2);
        // The cached messages come back newest first.
        assertEquals(List.of("new", "old"), texts(chat));
    }

    @Test
    public void sendTextReachesServerAndBothOpenChats() throws Exception {
        String sara = token(SARA);
        sendAsSara("Bearer " + sara, "hi");
        // SARA's own hub connection receives the getNewMessage push for ALI's text.
        HubConnection other = hub(sara);
        List<M_GetChats> got = new CopyOnWriteArrayList<>();
        other.on("getNewMessage", got::add, M_GetChats.class);
        Chat_Main chat = open(ALI, "Sara Ahmadi");
        TextView edt = chat.findViewById(R.id.edt);
        edt.setText("salam");
        // Typed text makes the send button visible.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.btn_send).getVisibility());
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(() -> chat.items.size() == 2 && !got.isEmpty());
        assertEquals("salam", chat.items.get(0).getMessage());
        assertTrue(chat.items.get(0).isMeSender());
        assertEquals("salam", got.get(0).getMessage());
        // The input is cleared after sending.
        assertEquals("", edt.getText().toString());
        other.stop().blockingAwait();
    }

    @Test
    public void messageSentWhileHubDownAppearsInOrderAfterReconnect() throws Exception {
        String sara = "Bearer " + token(SARA);
        sendAsSara(sara, "before");
        Chat_Main chat = open(ALI, "Sara Ahmadi");
        // Stops the app's shared static hub connection, so the two messages below are not pushed
        // live.
        Index_Main.hubConnection.stop().blockingAwait();
        sendAsSara(sara, "down 1");
        sendAsSara(sara, "down 2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));   // Index_Main's reconnect check
        waitFor(() -> chat.items.size() == 3);
        // Both missed messages appear above "before", newest first.
        assertEquals(List.of("down 2", "down 1", "before"), texts(chat));
    }

    @Test
    public void chatOpenedBeforeTheHubConnectsGetsLiveMessages() throws Exception {
        loginApp(ALI);
        String sara = "Bearer " + token(SARA);
        chatList();
        Index_Main.hubConnection.stop().blockingAwait();   // not connected yet when the chat opens
        Chat_Main chat = tapChat("Team");
        // The hub is started again only after the chat has opened.
        Index_Main.hubConnection.start().blockingAwait();
        sendText(sara, keys.GroupChat, null, 100, "live");
        Thread.sleep(500);   // pushed before the chat has heard that the hub is connected
        // The chat still receives the message once it learns that the hub is connected.
        waitFor(() -> chat.items.size() == 1);
    }

    @Test
    public void emptyChatGetsLiveMessagesAfterTheHubReconnects() throws Exception {
        loginApp(ALI);
        Chat_Main chat = openChat("Team");
        Index_Main.hubConnection.stop().blockingAwait();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));   // Index_Main's reconnect check
        // Waits for the reconnect check to bring the shared connection back.
        waitFor(() -> Index_Main.hubConnection.getConnectionState() == HubConnectionState.CONNECTED);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();   // the chat hears that the new connection is up
        sendText("Bearer " + token(SARA), keys.GroupChat, null, 100, "live");
        waitFor(() -> chat.items.size() == 1);
    }

    @Test
    public void channelInputHiddenForNonAdmin() throws Exception {
        Chat_Main chat = open(ALI, "News");
        // ALI is not an admin of News, and Layout_f is GONE.
        assertEquals(View.GONE, chat.findViewById(R.id.Layout_f).getVisibility());
    }

    @Test
    public void emojiButtonOpensPopupAndTappedEmojiLandsInInput() throws Exception {
        Chat_Main chat = open(ALI, "Team");
        // The keybord button opens the emoji popup, whose content is a GridView.
        chat.findViewById(R.id.keybord).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView grid = (GridView) popup.getContentView();
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Clicking grid item 0 puts that same item into edt.
        assertEquals(grid.getAdapter().getItem(0), text(chat.findViewById(R.id.edt)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // real JPEG decoding for setImageURI
    public void sendImageFromGalleryUploadsWithProgress() throws Exception {
        allFilesAccess();
        Chat_Main chat = open(ALI, "Team");
        ShadowActivity.IntentForResult pick = attach(chat, R.id.btn_galary);
        assertEquals(keys.galary, pick.requestCode);
        assertEquals(ImagePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // what the picker returns: a JPEG in the cache dir
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // A fixed seed gives the same noise on every run, and noise keeps the JPEG from
        // compressing small.
        Random r = new Random(1);
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) img.setRGB(x, y, r.nextInt());
        File jpeg = new File(chat.getCacheDir(), "IMG_1.jpg");
        ImageIO.write(img, "jpg", jpeg);
        // Returns the picker's result to the chat as a file URI to the JPEG.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        List<String> percents = new ArrayList<>();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.percent)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) {
                // Records each value the percent view shows during the upload.
                percents.add(s.toString());
            }
        });
        // Confirms the upload in the dialog.
        tapInDialog(R.id.btn_yes);
        M_GetChats m = arrived(chat, keys.TYPE_image);
        // The server stores the image under /images/ with a .jpg name.
        assertTrue(m.getMessage().startsWith(server.base() + "/images/") && m.getMessage().endsWith(".jpg"));
        // More than two updates, including 100, show that progress was reported during the upload.
        assertTrue(percents.size() > 2 && percents.contains("100"));
        assertEquals(chat.getString(R.string.ok_upload), ShadowToast.getTextOfLatestToast());
        // A copy is kept under picture/ with the server's file name.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ZalleTec/picture" + m.getMessage().substring(m.getMessage().lastIndexOf("/"))).exists());
    }

    @Test
    public void sendFileUploadsPickedDocumentButRefusesOver50Mb() throws Exception {
        allFilesAccess();
        Chat_Main chat = open(ALI, "Team");
        ShadowActivity.IntentForResult pick = attach(chat, R.id.btn_file);
        assertEquals(keys.file, pick.requestCode);
        File big = new File(chat.getCacheDir(), "big.zip");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // 51L << 20 is 51 × 1,048,576 = 53,477,376 bytes, just over 50 MiB, which gets the
            // no_size toast.
            f.setLength(51L << 20);
        }
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        assertEquals(chat.getString(R.string.no_size), ShadowToast.getTextOfLatestToast());

        pick = attach(chat, R.id.btn_file);
        File doc = new File(chat.getCacheDir(), "docs/report.pdf");
        doc.getParentFile().mkdirs();
        Files.write(doc.toPath(), new byte[20000]);
        // The document arrives as a FileProvider content URI, and the confirm dialog shows its
        // name, report.pdf.
        Uri picked = FileProvider.getUriForFile(chat, "ir.ZalleTec.chat.fileProvider", doc);
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("report.pdf", text(ShadowDialog.getLatestDialog().findViewById(R.id.description)));
        tapInDialog(R.id.btn_yes);
        assertTrue(arrived(chat, keys.TYPE_file).getMessage().endsWith(".pdf"));
    }

    @Test
    public void holdVoiceButtonRecordsAndSendsVoice() throws Exception {
        Chat_Main chat = open(ALI, "Team");
        View voice = chat.findViewById(R.id.btn_voice), recording = chat.findViewById(R.id.ll_voice);
        // ACTION_DOWN at time 0, held for one second of looper time, counts as a long press and
        // starts recording.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // held: long press
        assertEquals(View.VISIBLE, recording.getVisibility());
        // ACTION_UP at 1000 ms ends the hold.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(() -> recording.getVisibility() == View.INVISIBLE);   // D_send_record_voice is up
        // the microphone's recording, where record_voice has MediaRecorder write it
        File rec = new File(Environment.getExternalStorageDirectory(), "ZalleTec/record_voice/Recording.mp3");
        rec.getParentFile().mkdirs();
        // Writes 8000 bytes at the recording path so there is a file to upload.
        Files.write(rec.toPath(), new byte[8000]);
        tapInDialog(R.id.btn_yes);
        assertTrue(arrived(chat, keys.TYPE_audio).getMessage().endsWith(".mp3"));
    }

    @Test
    public void sendLocationFromDeviceFixAndOpenItInMaps() throws Exception {
        Chat_Main chat = open(ALI, "Team");
        LocationManager lm = (LocationManager) chat.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled in the shadow LocationManager so the location dialog can get a fix.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        chat.findViewById(R.id.btn_attach).performClick();
        tapInDialog(R.id.btn_location);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm) != null);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.7);
        fix.setLongitude(51.4);
        // Delivers the fix 35.7, 51.4 to the app's listeners.
        shadowOf(lm).simulateLocation(fix);
        waitFor(() -> true);
        tapInDialog(R.id.btnConfirm);
        // The message stores the coordinates as lat|lon, and the pipe is escaped because split
        // takes a regex.
        String[] latLon = arrived(chat, keys.TYPE_location).getMessage().split("\\|");
        assertEquals(35.7, Double.parseDouble(latLon[0]), 1e-4);
        assertEquals(51.4, Double.parseDouble(latLon[1]), 1e-4);

        // Tapping the location message opens a dialog, and its confirm starts ACTION_VIEW on a
        // geo: URI.
        row(chat, 0).findViewById(R.id.card).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tapInDialog(R.id.btnConfirm);
        Intent map = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString().startsWith("geo:35.7"));
    }
}
