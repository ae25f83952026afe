package ir.ZalleTec.chat;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.JsonParser;
import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionBuilder;
import com.microsoft.signalr.HubConnectionState;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import io.reactivex.rxjava3.core.Single;
import ir.ZalleTec.chat.Model.M_Send_Massage;
import ir.ZalleTec.chat.Util.keys;
import ir.ZalleTec.chat.Util.Retrofit.APIClient;
import ir.ZalleTec.chat.Util.Retrofit.APIInterface;
import ir.ZalleTec.chat.View.Chat.Chat_Main;
import ir.ZalleTec.chat.View.Index.Index_Main;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import stubserver.ChatServer;

// The host side shared by the tests: the stub server on a free port of this machine with the keys pointed at it,
// the device's permissions granted, and a way to wait for network callbacks on the main looper.
@RunWith(ServerRunner.class)
public abstract class AppTest {

    /**
     * These are the mobile numbers the tests log in with, and server.userId maps them to ids.
     */
    public static final String ALI = "09120000001", SARA = "09120000002", REZA = "09120000003";
    protected ChatServer server;
    protected ActivityController<Index_Main> index;

    @Before
    public void startServer() throws Exception {
        // A phone's VM is Dalvik, so Retrofit answers on the main looper there: make it choose that here too.
        String vm = System.getProperty("java.vm.name");
        // Initializing Platform while the name reads Dalvik makes Retrofit pick its Android
        // platform. A class initializes only once, so this must come before any other Retrofit
        // use.
        System.setProperty("java.vm.name", "Dalvik");
        Class.forName("retrofit2.Platform", true, AppTest.class.getClassLoader());
        // The real name is restored, so nothing else sees Dalvik.
        System.setProperty("java.vm.name", vm);
        // Port 0 lets the system choose a free port.
        server = ChatServer.start(0, Paths.get(AppTest.class.getResource("/seed.txt").toURI()));
        // The keys are set only after start, because base() carries the chosen port.
        keys.baseUrl = server.base() + "/api/";
        keys.url_hub = server.base() + "/chathub";
        keys.link_update_app = server.base() + "/App/";
        keys.link_audio = keys.link_file = server.base() + "/images/";
        // These are granted in advance, so permission checks pass without a dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void stopServer() {
        // The hub is stopped before the server, so the close reaches a live server. Setting it to
        // null makes the next test's chatList connect afresh.
        if (Index_Main.hubConnection != null) {
            Index_Main.hubConnection.stop().blockingAwait();
            Index_Main.hubConnection = null;
        }
        // These statics outlive the test, so each test starts from the same values.
        Chat_Main.Messages = "";
        Chat_Main.active = false;
        keys.save_uri = null;
        keys.save_uri_shareing = null;
        keys.parentId = null;
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());   // its roots hold this test's storage dir
        server.stop();
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    protected static void waitFor(BooleanSupplier condition) {
        // The condition is checked after every idle for up to 20000 ms.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // idle() runs the tasks posted to the main looper, such as Retrofit callbacks and
            // runOnUiThread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            try {
                // The sleep lets the network and hub threads move between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A token of that user, got through the server's login and confirm calls (no "Bearer " prefix). */
    protected String token(String mobile) throws Exception {
        // Login makes the server issue a code, and lastCode reads that code back for the confirm
        // call.
        post("Identity/Login?mobile=" + mobile);
        return JsonParser.parseString(post("Identity/ConfirmLogin?Mobile=" + mobile + "&Code=" + server.lastCode(mobile)))
                .getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
    }

    /** Logs the app in as that user, storing what Verfication stores. */
    protected int loginApp(String mobile) throws Exception {
        // The app's stored token carries the "Bearer " prefix, unlike the one returned by token().
        Prefs.putString("Prefs_token", "Bearer " + token(mobile));
        Prefs.putInt("Prefs_userId_me", server.userId(mobile));
        return server.userId(mobile);
    }

    /** The app's own REST interface, for the other user's side. */
    protected static APIInterface api() {
        return APIClient.getClient().create(APIInterface.class);
    }

    /** A second user's hub connection (a plain SignalR client), connected. */
    protected HubConnection hub(String token) {
        // A plain client takes the token without the prefix; blockingAwait returns once connected
        // or throws.
        HubConnection c = HubConnectionBuilder.create(keys.url_hub).withAccessTokenProvider(Single.just(token)).build();
        c.start().blockingAwait();
        return c;
    }

    protected static <T extends Activity> T launch(Class<T> c, Intent intent) {
        // setup() runs create, start and resume, as a real launch would.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> c) {
        return launch(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    /** The next activity that a started, launched as the app would. */
    @SuppressWarnings("unchecked")
    protected static Activity next(Activity from) throws Exception {
        // This takes the intent off the queue, so each started activity is launched only once.
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null) fail("no activity started");
        // The class comes from the intent's component, and the same intent is delivered to it.
        return launch((Class<Activity>) Class.forName(i.getComponent().getClassName()), i);
    }

    /** A device with shared storage whose user granted the app all-files access. */
    protected static void allFilesAccess() {
        // Shared storage must exist for Environment.getExternalStorageDirectory() to be written.
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    /** Uploads a file of that message type as the token's user. */
    protected static void sendFile(String token, int chatType, int destination, int type, String name) throws Exception {
        // The content "data of <name>" makes each file non-empty and recognisable once downloaded.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", name,
                RequestBody.create(("data of " + name).getBytes(), MediaType.parse("application/octet-stream")));
        // A non-2xx answer has a null body, so the test fails with an exception rather than the
        // assert.
        assertTrue(api().SendFile(token, null, destination, chatType, type,
                RequestBody.create("", MediaType.parse("text/plain")), part).execute().body().isSuccess());
    }

    /** Sends a text as the token's user, a reply to parent when not null. */
    protected static void sendText(String token, int chatType, Integer parent, int destination, String text) throws Exception {
        assertTrue(api().SendMessage(token, new M_Send_Massage(chatType, parent, destination, text, keys.TYPE_text)).execute().body().isSuccess());
    }

    /** Index_Main started (its controller in index) with its hub connected. */
    protected Index_Main chatList() {
        // The controller is kept so that tests can drive the chat list's lifecycle later.
        index = Robolectric.buildActivity(Index_Main.class).setup();
        // The hub connects in the background, so a tap before CONNECTED could find no connection.
        waitFor(() -> Index_Main.hubConnection.getConnectionState() == HubConnectionState.CONNECTED);
        return index.get();
    }

    /** The chat list's row with that title, or null. */
    protected View chatRow(String title) {
        // Only rows that are currently laid out are searched, and the first match wins.
        ViewGroup list = index.get().findViewById(R.id.recycler);
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i).findViewById(R.id.member_name)).equals(title))
                return list.getChildAt(i);
        return null;
    }

    /** Index_Main started and its hub connected, then the chat's row tapped as a user would. */
    protected Chat_Main openChat(String title) throws Exception {
        chatList();
        return tapChat(title);
    }

    /** Taps the chat's row in the chat list and waits for the chat to load. */
    protected Chat_Main tapChat(String title) throws Exception {
        waitFor(() -> chatRow(title) != null);
        // The row is looked up again because the list may have rebound its views during waitFor.
        chatRow(title).performClick();
        Chat_Main chat = (Chat_Main) next(index.get());
        // The chat counts as loaded once its loading view is gone.
        waitFor(() -> chat.findViewById(R.id.loading).getVisibility() == View.GONE);
        return chat;
    }

    /** The chat's message row at that position. */
    protected static View row(Chat_Main chat, int pos) {
        // This waits until that position is bound. The position is also used as an index into
        // chat.items, with 0 the newest.
        waitFor(() -> chat.recycler.findViewHolderForAdapterPosition(pos) != null);
        return chat.recycler.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Taps the row's download button and waits for the file in ZalleTec/<folder>. */
    protected static File download(Chat_Main chat, int pos, String folder) {
        String m = chat.items.get(pos).getMessage();
        // The folder is joined to the name directly, so it must end in "/". "Images/" with
        // ".../x.jpg" gives ZalleTec/Images/x.jpg.
        File f = new File(Environment.getExternalStorageDirectory(), "ZalleTec/" + folder + m.substring(m.lastIndexOf('/') + 1));
        row(chat, pos).findViewById(R.id.image_download).performClick();
        // The download counts as done once the file has bytes and the progress dialog is closed.
        waitFor(() -> f.length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        return f;
    }

    /** The reply bar above the input (each row has a Layout_reply of its own). */
    protected static View replyBar(Chat_Main chat) {
        View input = chat.findViewById(R.id.Layout_f);
        ViewGroup top = (ViewGroup) input.getParent();
        // This relies on the reply bar being the view just before Layout_f in the same parent.
        return top.getChildAt(top.indexOfChild(input) - 1);
    }

    /** The text of that TextView. */
    protected static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private String post(String path) throws Exception {
        // This is a POST with no body, and the answer comes back as compact JSON text.
        HttpURLConnection c = (HttpURLConnection) new URL(keys.baseUrl + path).openConnection();
        c.setRequestMethod("POST");
        try (InputStreamReader r = new InputStreamReader(c.getInputStream())) {
            return JsonParser.parseReader(r).toString();
        }
    }
}
