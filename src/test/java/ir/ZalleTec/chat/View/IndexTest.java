/*
 * Exercises the chat list screen: its rows, search, offline cache, token refusal, drawer header,
 * update dialog, push token, live hub connection and incoming shares. rows and texts flatten a
 * RecyclerView into one string that can be compared, and ContactsProfileTest reuses them.
 * launchWithUpdate replaces the shared server with one seeded with an APK and a version entry. It
 * repoints the keys URLs before login, so that the app reaches the new server. The share tests
 * launch with ACTION_SEND intents and follow the tapped row into Chat_Main.
 */
package ir.ZalleTec.chat.View;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import ir.ZalleTec.chat.AppTest;
import ir.ZalleTec.chat.Model.M_Contacts;
import ir.ZalleTec.chat.Model.M_Send_Massage;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.keys;
import ir.ZalleTec.chat.View.Chat.Chat_Main;
import ir.ZalleTec.chat.View.Index.Index_Main;
import stubserver.ChatServer;

public class IndexTest extends AppTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The shown rows, one a line, each as its visible texts (but the time) followed by "|". */
    static String rows(RecyclerView r) {
        // Only the attached children are read, so the result shows what is laid out, not the whole
        // adapter.
        StringBuilder s = new StringBuilder();
        // A newline goes before every row but the first; texts then appends that row's texts.
        for (int i = 0; i < r.getChildCount(); i++) texts(r.getChildAt(i), s.append(i == 0 ? "" : "\n"));
        return s.toString();
    }

    private static void texts(View v, StringBuilder s) {
        // A depth-first walk keeps the layout order. Hidden views and the date view are skipped so
        // that the string does not depend on the clock, and an empty text still adds its "|", as
        // in "Team||".
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), s);
        else if (v instanceof TextView && v.getVisibility() == View.VISIBLE && v.getId() != R.id.date)
            s.append(((TextView) v).getText()).append('|');
    }

    @Test
    public void chatListShowsLastChatsSearchesAndFallsBackToCacheWhenServerIsDown() throws Exception {
        loginApp(ALI);
        // A message sent to user 1 before launch makes the first row show that text and a count of
        // 1.
        api().SendMessage("Bearer " + token(SARA), new M_Send_Massage(keys.PrivateChat, null, 1, "hello ali", keys.TYPE_text)).execute();
        Index_Main index = launch(Index_Main.class);
        RecyclerView recycler = index.findViewById(R.id.recycler);
        // Three rows: the private chat with its last message and count, then two rows whose second
        // text is empty.
        String list = "Sara Ahmadi|hello ali|1|\nTeam||\nNews||";
        waitFor(() -> rows(recycler).equals(list));
        index.btn_search.performClick();
        ((EditText) index.findViewById(R.id.search)).setText("Tea");
        // Typing narrows the shown rows to the one that matches.
        waitFor(() -> rows(recycler).equals("Team||"));

        server.stop();
        // A fresh instance with the server down must rebuild the same three rows from the cache
        // the first instance wrote.
        Index_Main offline = launch(Index_Main.class);
        RecyclerView cached = offline.findViewById(R.id.recycler);
        waitFor(() -> rows(cached).equals(list));
    }

    @Test
    public void offlineWithNoCacheTableShowsNoChats() throws Exception {
        loginApp(ALI);
        Prefs.putString("isdata", "ok");   // the flag kept, its table never made: reading the cache throws
        server.stop();
        Index_Main offline = launch(Index_Main.class);
        waitFor(() -> offline.findViewById(R.id.not_find_pro).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) offline.findViewById(R.id.recycler)).getChildCount());
    }

    @Test
    public void unknownTokenIsRefusedWithItsStatusToasted() {
        // The server does not know this token, so the app toasts the HTTP status line and shows no
        // rows.
        Prefs.putString("Prefs_token", "Bearer not-a-token");
        Index_Main index = launch(Index_Main.class);
        waitFor(() -> "401 Unauthorized".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) index.findViewById(R.id.recycler)).getChildCount());
    }

    @Test
    public void ownProfileIsStoredAndShownInTheDrawerHeader() throws Exception {
        loginApp(ALI);
        Index_Main index = launch(Index_Main.class);
        TextView name = index.findViewById(R.id.name_hader), phone = index.findViewById(R.id.phone_heder);
        waitFor(() -> name.getText().toString().equals("Ali Rezaei"));
        assertEquals(ALI, phone.getText().toString());
        // Besides filling the header, the fetched name and mobile are kept under the
        // keys.Prefs_my_ entries.
        assertEquals("Ali Rezaei", Prefs.getString(keys.Prefs_my_fullName, ""));
        assertEquals(ALI, Prefs.getString(keys.Prefs_my_mobile, ""));
    }

    /** Restarts the server with version 17 of the app (app.apk beside the seed) and logs in: the chat list to open. */
    private ActivityController<Index_Main> launchWithUpdate(boolean force, byte[] apk) throws Exception {
        // Each call gets its own folder, which the TemporaryFolder rule removes after the test.
        File dir = tmp.newFolder();
        Files.write(dir.toPath().resolve("app.apk"), apk);
        // The seed names the APK file written beside it, together with the force flag and the
        // description text that the dialog has to show.
        Path seed = Files.writeString(dir.toPath().resolve("seed.txt"), "user " + ALI + " Ali Rezaei\nversion 17 app.apk " + force + " Faster calls\n");
        // The shared server is stopped before its field is replaced, and the base, hub and update
        // URLs are all pointed at the new instance before login.
        server.stop();
        server = ChatServer.start(0, seed);
        keys.baseUrl = server.base() + "/api/";
        keys.url_hub = server.base() + "/chathub";
        keys.link_update_app = server.base() + "/App/";
        loginApp(ALI);
        // The activity is only built, not set up, so each caller chooses when its lifecycle
        // starts.
        return Robolectric.buildActivity(Index_Main.class);
    }

    @Test
    public void updateDownloadsTheApkAndInstallsItOrIsDeclined() throws Exception {
        byte[] apk = "PK apk bytes".getBytes();
        // With force false, declining the update must keep the app open.
        Index_Main index = launchWithUpdate(false, apk).setup().get();
        waitFor(() -> index.D_update_app.dialog.getAlertDialog().isShowing());
        assertEquals("Faster calls", index.D_update_app.description.getText().toString());
        // Access is granted before the download, which writes under external storage.
        allFilesAccess();
        index.D_update_app.btn_yes.performClick();
        Intent[] install = new Intent[1];
        // The one-element array lets the lambda keep the intent it found; the test polls because
        // the download runs asynchronously.
        waitFor(() -> (install[0] = shadowOf(index).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(install[0].getAction()));
        // The install intent points at the APK through the app's file provider, not through a file
        // URI.
        assertEquals("content://ir.ZalleTec.chat.fileProvider/ZalleTec/app.apk", install[0].getData().toString());
        // The file on external storage holds exactly the bytes the server served.
        assertArrayEquals(apk, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "ZalleTec/app.apk").toPath()));

        // Declining an optional update only hides the dialog.
        index.D_update_app.btn_no.performClick();
        assertFalse(index.D_update_app.dialog.getAlertDialog().isShowing());
        assertFalse(index.isFinishing());
    }

    @Test
    public void forcedUpdateDeclinedClosesTheApp() throws Exception {
        // A one-byte APK is enough, because a declined forced update is never downloaded.
        Index_Main index = launchWithUpdate(true, new byte[1]).setup().get();
        waitFor(() -> index.D_update_app.dialog.getAlertDialog().isShowing());
        index.D_update_app.btn_no.performClick();
        assertTrue(index.isFinishing());
    }

    @Test
    public void updateAnswerForAClosedChatListGoesToTheNewOneOnly() throws Exception {
        ActivityController<Index_Main> closed = launchWithUpdate(false, new byte[1]);
        // setup sends the version request, and the server's answer arrives only after this
        // instance is destroyed, so a late callback aimed at it is exercised.
        synchronized (server) {   // the server answers the version once this chat list is closed
            closed.setup().pause().stop().destroy();
        }
        Index_Main index = launch(Index_Main.class);
        waitFor(() -> index.D_update_app.dialog.getAlertDialog().isShowing());
        // The wait and the idle let any late answer for the closed instance arrive and run its
        // posted work before the check.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(closed.get().D_update_app.dialog.getAlertDialog().isShowing());
    }

    @Test
    public void pushTokenReachesTheServer() throws Exception {
        loginApp(ALI);
        launch(Index_Main.class);
        // This is the same push token the app reads, so the server must end up holding it for the
        // logged-in user.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        waitFor(() -> token.equals(server.firebaseToken(ALI)));
    }

    /** Ali's status line in the contacts of the user with that authorization. */
    private static String aliAsSeenBy(String auth) {
        try {
            // Searches the viewer's contacts for user id 1 and returns null when that user is
            // absent.
            for (M_Contacts c : api().GetContacts(auth).execute().body().getData())
                if (c.getUserId() == 1) return c.getLastOnline();
            return null;
        } catch (IOException e) {
            // The exception is rethrown unchecked so that the method can be called inside waitFor
            // lambdas.
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void liveConnectionSetsOnlineAndReconnectsAfterADrop() throws Exception {
        loginApp(ALI);
        String sara = "Bearer " + token(SARA);
        launch(Index_Main.class);
        // The launch opens the hub connection, and another user's contacts must then show the user
        // as online.
        waitFor(() -> "online".equals(aliAsSeenBy(sara)));
        // Stopping the static connection from outside the app stands for a dropped link.
        Index_Main.hubConnection.stop().blockingAwait();
        waitFor(() -> aliAsSeenBy(sara).startsWith("last seen"));
        // Advances the main looper's clock by 3 s, so the app's reconnect timer fires without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));   // the app's 3 s watchdog
        waitFor(() -> "online".equals(aliAsSeenBy(sara)));
    }

    @Test
    public void sharedTextGoesToTheInputOfTheChosenChat() throws Exception {
        loginApp(ALI);
        Intent share = new Intent(RuntimeEnvironment.getApplication(), Index_Main.class).setAction(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this");
        Index_Main index = launch(Index_Main.class, share);
        // In share mode the title asks the user to pick a recipient.
        assertEquals(index.getString(R.string.how_send_user), index.title.getText().toString());
        RecyclerView recycler = index.findViewById(R.id.recycler);
        // No message has been sent here, so the list starts with the group row.
        waitFor(() -> rows(recycler).startsWith("Team||"));
        recycler.getChildAt(0).performClick();
        Chat_Main chat = (Chat_Main) next(index);
        assertEquals("look at this", ((TextView) chat.findViewById(R.id.edt)).getText().toString());
        // Tapping that row sets destination 100, the group's id, and the shared text is placed in
        // the chat input.
        assertEquals(100, (int) keys.destinationId);
    }

    @Test
    public void sharedFileIsCopiedIntoTheCacheDirAndOfferedInD_send_file() throws Exception {
        loginApp(ALI);
        Uri doc = Uri.parse("content://docs.example/7");
        // The content URI needs both a stream for its bytes and a provider for its name query,
        // because the app reads the two separately.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(doc, () -> new ByteArrayInputStream("minutes".getBytes()));
        ShadowContentResolver.registerProviderInternal("docs.example", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
                c.addRow(new Object[]{"Download/minutes.pdf"});   // a provider that names the file with its folder
                return c;
            }
            public String getType(Uri u) { return "application/pdf"; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        Intent share = new Intent(RuntimeEnvironment.getApplication(), Index_Main.class).setAction(Intent.ACTION_SEND)
                .setType("application/pdf").putExtra(Intent.EXTRA_STREAM, doc);
        Index_Main index = launch(Index_Main.class, share);
        RecyclerView recycler = index.findViewById(R.id.recycler);
        waitFor(() -> rows(recycler).startsWith("Team||"));
        recycler.getChildAt(0).performClick();
        Chat_Main chat = (Chat_Main) next(index);
        // The dialog shows only the last path segment of the provider's name.
        assertEquals("minutes.pdf", text(ShadowDialog.getLatestDialog().findViewById(R.id.description)));
        // The copy lands in the cache directory under the bare file name, with the stream's
        // content.
        assertEquals("minutes", new String(Files.readAllBytes(new File(chat.getCacheDir(), "minutes.pdf").toPath())));
    }
}
