// Stand-in for the ZalleTec chat backend: REST under /api/, the SignalR hub /chathub (JSON protocol over
// WebSockets), media downloads under /images/<name> and the update APK under /App/<name>, all on one port,
// with its state in memory and uploaded files in a temporary folder. Login codes go through SmsGateway.
//
// Host side:
//   ChatServer s = ChatServer.start(int port /* 0 = a free port */, Path seedOrNull);
//   s.base()              "http://127.0.0.1:<port>"; point the app at it with keys.baseUrl = s.base() + "/api/",
//                         keys.url_hub = s.base() + "/chathub", keys.link_update_app = s.base() + "/App/"
//   s.lastCode(mobile)    the last login code "sent" to that mobile; s.sms.outbox holds every SMS as {mobile, text}
//   s.userId(mobile)      the id of that user, or null
//   s.firebaseToken(mobile) the push token that user's app last sent with UpdateFirebaseToken, or null
//   s.stop()
// Media and APK URLs it hands out start with "http://" + the Host header of the request (so base() in tests).
// Command: mvn -B test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubserver.ChatServer -Dexec.args="8080 [seed file]"
//
// Seed file (UTF-8; one entry a line; blank lines and lines starting with # are skipped):
//   user    <mobile> <full name>                                       users get the ids 1, 2, ... in order of appearance
//   group   <id> <name> ; <member mobiles, comma-separated> ; <admin mobiles>
//   channel <id> <name> ; <member mobiles> ; <admin mobiles>             only admins post in a channel
//   version <appversionCode> <apk file> <true|false = isForce> <updateDescription>
//                                                                        the apk file (relative to the seed's folder) is served at /App/<its name>
// A mobile that appears only in a group or channel line becomes a user named by its number; so does one that logs in.
// Without a seed: no users until they log in, no groups or channels, version 16 (the app's own: no update).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.javalin.Javalin;
import io.javalin.http.Context;
import io.javalin.http.UploadedFile;
import io.javalin.websocket.WsConnectContext;
import io.javalin.websocket.WsContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * The API and hub handlers, though not the file downloads, are synchronized on this one object, so
 * users, tokens, groups, msgs and conns change under one lock, and invoke, enterChat, setOnline
 * and store run inside them. A request finds its user by the Bearer token confirmLogin issued; a
 * hub socket finds it by the connectionToken from negotiate, which onConnect takes out of pending
 * once. Chat keys are "type:id", and a private chat's id is the peer's, so a private message's key
 * depends on who looks. store counts unread for recipients outside the chat, then pushes
 * getNewMessage and homeChange.
 */
public class ChatServer {

    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    static final DateTimeFormatter SEEN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final String RS = "\u001e";
    // chat-list preview of each message type (1 text and 8 answered call show their own text)
    static final String[] PREVIEW = {"", "", "Image", "Voice", "Video", "File", "Location", "Missed call", "Call"};

    public final SmsGateway sms = new SmsGateway();
    final Gson gson = new Gson();
    final Random random = new SecureRandom();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();   // by chat key "2:<id>" or "3:<id>"
    final List<Msg> msgs = new ArrayList<>();                  // oldest first
    final Map<String, Conn> pending = new HashMap<>();         // negotiated, by connectionToken
    final Map<String, Conn> conns = new LinkedHashMap<>();     // open hub connections, by WebSocket session id
    final List<Call> calls = new ArrayList<>();
    final Version version = new Version();
    int nextUser = 1, nextMsg = 1;
    Path seedDir, files;
    Javalin app;
    ScheduledExecutorService pinger;

    static class User {
        int id;
        String mobile, fullName, description = "", avatar = "", lastSeen = "", code, firebaseToken;
        boolean online;
        final Map<String, Integer> unread = new HashMap<>();   // by chat key, as this user sees it
    }

    static class Group {
        int id, type;
        String name;
        final List<Integer> members = new ArrayList<>();
        final Set<Integer> admins = new HashSet<>();
    }

    // JSON shape of M_GetChats; the transient fields are the server's own
    static class Msg {
        Integer id, sourceId;
        String sourceName;
        Integer destinationId;
        String destinationName, message, description;
        Integer type;
        Boolean isMeSender, isRead = false;
        String dateTime;
        Msg parent;
        String fileSize;
        transient int chatType;
        transient Integer parentId;
        transient LocalDateTime at;
    }

    static class Row {   // JSON shape of M_GetLast_Chats
        Integer id, type;
        String time = "", name, lastMessage = "", avatar;
        Integer unreadMessageNo;
        String date = "";
        Boolean isAdmin;
        String description;
        transient int order;
    }

    static class Version {   // JSON shape of M_Version
        Integer id = 1, appversionCode = 16;
        String appUrl;
        Boolean isForce = false;
        String updateDescription = "";
        transient String apk = "ZalleTec.apk";
    }

    static class Call {
        int caller, callee, type;
        long answeredAt;
    }

    static class Conn {
        WsContext ws;
        User user;
        String connectionId, chat;   // chat: key of the chat entered with enterChat, as this user sees it
        final StringBuilder buffer = new StringBuilder();
        boolean ready;
    }

    static class Denied extends RuntimeException {
    }

    // ------------------------------------------------------------------ host side

    public static ChatServer start(int port, Path seedOrNull) throws IOException {
        ChatServer s = new ChatServer();
        s.files = Files.createTempDirectory("zalletec-stub");
        if (seedOrNull != null) s.seed(seedOrNull);
        s.app = Javalin.create(c -> {
            c.startup.showJavalinBanner = false;
            c.routes.exception(Denied.class, (e, ctx) -> ctx.status(401).contentType("application/json")
                    .result(s.gson.toJson(envelope(false, "Unauthorized", null))));
            c.routes.post("/api/Identity/Login", s::login);
            c.routes.post("/api/Identity/ConfirmLogin", s::confirmLogin);
            c.routes.delete("/api/Chats/DeleteMessage", s::deleteMessage);
            c.routes.get("/api/Chats/GetChats", s::getChats);
            c.routes.get("/api/Chats/GetLastChats", s::getLastChats);
            c.routes.get("/api/Chats/IsInCall", s::isInCall);
            c.routes.post("/api/Chats/SendMessage", s::sendMessage);
            c.routes.post("/api/Chats/SendFile", s::sendFile);
            c.routes.get("/api/Contacts/GetContacts", s::getContacts);
            c.routes.get("/api/Contacts/GetMembers", s::getMembers);
            c.routes.get("/api/Contacts/GetUserInfo", s::getUserInfo);
            c.routes.post("/api/Contacts/UpdateFirebaseToken", s::updateFirebaseToken);
            c.routes.put("/api/Contacts/UpdateUserInfo", s::updateUserInfo);
            c.routes.get("/api/Settings/GetLastVersion", s::getLastVersion);
            c.routes.get("/images/{name}", ctx -> serve(ctx, s.files.resolve(ctx.pathParam("name"))));
            c.routes.get("/App/{name}", ctx -> serve(ctx, s.seedDir != null
                    && ctx.pathParam("name").equals(Path.of(s.version.apk).getFileName().toString()) ? s.seedDir.resolve(s.version.apk) : null));
            c.routes.post("/chathub/negotiate", s::negotiate);
            c.routes.ws("/chathub", ws -> {
                ws.onConnect(s::onConnect);
                ws.onMessage(ctx -> s.onData(ctx, ctx.message()));
                ws.onBinaryMessage(ctx -> s.onData(ctx, StandardCharsets.UTF_8.decode(ctx.data()).toString()));
                ws.onClose(s::onClose);
            });
        }).start("127.0.0.1", port);
        s.pinger = Executors.newSingleThreadScheduledExecutor();
        s.pinger.scheduleAtFixedRate(s::ping, 15, 15, TimeUnit.SECONDS);   // the client gives up after 30 s of silence
        return s;
    }

    public String base() {
        return "http://127.0.0.1:" + app.port();
    }

    public String lastCode(String mobile) {
        return sms.lastCode(mobile);
    }

    public synchronized Integer userId(String mobile) {
        User u = byMobile(mobile);
        return u == null ? null : u.id;
    }

    public synchronized String firebaseToken(String mobile) {
        return byMobile(mobile).firebaseToken;
    }

    public void stop() {
        pinger.shutdownNow();
        app.stop();
        try (var walk = Files.walk(files)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        ChatServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Path.of(args[1]) : null);
        System.out.println("ZalleTec stub chat server at " + s.base() + "  (api " + s.base() + "/api/, hub " + s.base() + "/chathub)");
        Thread.currentThread().join();
    }

    void seed(Path seed) throws IOException {
        seedDir = seed.toAbsolutePath().getParent();
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] w = line.split("\\s+", 2);
            if (w[0].equals("user")) {
                String[] p = w[1].split("\\s+", 2);
                user(p[0]).fullName = p.length > 1 ? p[1] : p[0];
            } else if (w[0].equals("group") || w[0].equals("channel")) {
                String[] p = w[1].split(";");
                String[] h = p[0].trim().split("\\s+", 2);
                Group g = new Group();
                g.id = Integer.parseInt(h[0]);
                g.type = w[0].equals("group") ? 2 : 3;
                g.name = h.length > 1 ? h[1] : h[0];
                for (int i = 1; i < Math.min(p.length, 3); i++)
                    for (String m : p[i].split(","))
                        if (!m.isBlank()) {
                            User u = user(m.trim());
                            if (!g.members.contains(u.id)) g.members.add(u.id);
                            if (i == 2) g.admins.add(u.id);
                        }
                groups.put(g.type + ":" + g.id, g);
            } else if (w[0].equals("version")) {
                String[] p = w[1].split("\\s+", 4);
                version.appversionCode = Integer.parseInt(p[0]);
                version.apk = p[1];
                version.isForce = Boolean.parseBoolean(p[2]);
                version.updateDescription = p.length > 3 ? p[3] : "";
            }
        }
    }

    // ------------------------------------------------------------------ REST

    synchronized void login(Context ctx) {
        String mobile = ctx.queryParam("mobile");
        if (mobile == null || mobile.isBlank()) {
            fail(ctx, "The mobile number is required");
            return;
        }
        User u = user(mobile.trim());
        u.code = String.format("%05d", random.nextInt(100000));
        sms.send(u.mobile, "ZalleTec\n" + u.code);
        ok(ctx, null);
    }

    synchronized void confirmLogin(Context ctx) {
        User u = byMobile(ctx.queryParam("Mobile"));
        if (u == null || u.code == null || !u.code.equals(ctx.queryParam("Code"))) {
            fail(ctx, "The code is not correct");
            return;
        }
        u.code = null;
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        ok(ctx, Map.of("token", token, "userId", u.id));
    }

    synchronized void getChats(Context ctx) {
        User me = me(ctx);
        Integer id = queryInt(ctx, "Id"), type = queryInt(ctx, "Type"), after = queryInt(ctx, "AfterChatId");
        String key = type + ":" + id;
        if (type == null || type != 1 && !member(key, me)) {
            fail(ctx, "You are not a member of this chat");
            return;
        }
        List<Msg> all = msgs.stream().filter(m -> inChat(m, me.id, key)).collect(Collectors.toList());
        List<Msg> page;
        if (after != null) {
            page = all.stream().filter(m -> m.id > after).collect(Collectors.toList());   // oldest first
        } else {
            int number = Optional.ofNullable(queryInt(ctx, "PageNumber")).orElse(1), size = Optional.ofNullable(queryInt(ctx, "PageSize")).orElse(50);
            List<Msg> newest = new ArrayList<>(all);
            Collections.reverse(newest);
            page = newest.subList(Math.min(newest.size(), (number - 1) * size), Math.min(newest.size(), number * size));
        }
        ok(ctx, Map.of("items", page.stream().map(m -> view(m, me.id)).collect(Collectors.toList()),
                "paging", Map.of("totalItems", all.size())));
    }

    synchronized void getLastChats(Context ctx) {
        User me = me(ctx);
        Map<String, Row> rows = new LinkedHashMap<>();
        for (Group g : groups.values())
            if (g.members.contains(me.id)) {
                Row r = row(rows, me, g.type + ":" + g.id, g.name, "", "");
                r.isAdmin = g.admins.contains(me.id);
            }
        for (Msg m : msgs) {
            if (m.chatType == 1 && m.sourceId != me.id && m.destinationId != me.id) continue;
            String key = key(m, me.id);
            if (m.chatType != 1 && !rows.containsKey(key)) continue;
            User peer = m.chatType == 1 ? users.get(Integer.parseInt(key.substring(2))) : null;
            Row r = peer == null ? rows.get(key) : row(rows, me, key, peer.fullName, peer.avatar, peer.description);
            r.lastMessage = m.type == 1 || m.type == 8 ? m.message : PREVIEW[m.type];
            r.time = m.at.format(TIME);
            r.date = m.at.format(DAY);
            r.order = m.id;
        }
        List<Row> list = new ArrayList<>(rows.values());
        list.sort(Comparator.comparingInt((Row r) -> r.order).reversed());
        ok(ctx, list);
    }

    Row row(Map<String, Row> rows, User me, String key, String name, String avatar, String description) {
        return rows.computeIfAbsent(key, k -> {
            Row r = new Row();
            r.type = Integer.parseInt(k.substring(0, 1));
            r.id = Integer.parseInt(k.substring(2));
            r.name = name;
            r.avatar = avatar;
            r.description = description;
            r.isAdmin = true;
            r.unreadMessageNo = me.unread.getOrDefault(k, 0);
            return r;
        });
    }

    synchronized void sendMessage(Context ctx) {
        User me = me(ctx);
        JsonObject b = JsonParser.parseString(ctx.body()).getAsJsonObject();
        Msg m = newMsg(ctx, me, integer(b.get("type")), integer(b.get("destinationId")), integer(b.get("parentId")),
                Optional.ofNullable(integer(b.get("fileType"))).orElse(1));
        if (m == null) return;
        m.message = b.has("message") ? b.get("message").getAsString() : "";
        store(m);
        ok(ctx, null);
    }

    synchronized void sendFile(Context ctx) throws IOException {
        User me = me(ctx);
        List<UploadedFile> parts = ctx.uploadedFiles();
        if (parts.isEmpty()) {
            fail(ctx, "No file was sent");
            return;
        }
        Msg m = newMsg(ctx, me, formInt(ctx, "Type"), formInt(ctx, "DestinationId"), formInt(ctx, "ParentId"), formInt(ctx, "FileType"));
        if (m == null) return;
        UploadedFile f = parts.get(0);
        String name = m.id + "-" + m.chatType + "-" + me.id + "-" + m.destinationId + (f.extension().isEmpty() ? ".bin" : f.extension());
        try (InputStream in = f.content()) {
            Files.copy(in, files.resolve(name));
        }
        m.message = "http://" + ctx.host() + "/images/" + name;
        m.description = Optional.ofNullable(ctx.formParam("Description")).orElse("");
        long size = f.size();
        m.fileSize = size < 1024 * 1024 ? Math.max(1, Math.round(size / 1024.0)) + " KB" : String.format(Locale.US, "%.1f MB", size / 1048576.0);
        store(m);
        ok(ctx, null);
    }

    synchronized void deleteMessage(Context ctx) {
        User me = me(ctx);
        Integer id = queryInt(ctx, "Id"), position = queryInt(ctx, "Position");
        Msg m = msgs.stream().filter(x -> x.id.equals(id)).findFirst().orElse(null);
        if (m == null) {
            fail(ctx, "The message does not exist");
            return;
        }
        if (m.sourceId != me.id && (m.chatType == 1 || !groups.get(m.chatType + ":" + m.destinationId).admins.contains(me.id))) {
            fail(ctx, "You can not delete this message");
            return;
        }
        msgs.remove(m);
        for (int p : participants(m)) {
            User u = users.get(p);
            String key = key(m, p);
            if (!m.isRead && p != m.sourceId && u.unread.getOrDefault(key, 0) > 0) u.unread.merge(key, -1, Integer::sum);
            for (Conn c : conns(u))
                if (p != me.id && (c.chat == null || c.chat.equals(key))) push(c, "deleteMessage", position);
            for (Conn c : conns(u)) push(c, "homeChange", true);
        }
        ok(ctx, null);
    }

    synchronized void getContacts(Context ctx) {
        User me = me(ctx);
        ok(ctx, users.values().stream().filter(u -> u != me).map(u -> contact(u, false)).collect(Collectors.toList()));
    }

    synchronized void getMembers(Context ctx) {
        me(ctx);
        Integer groupId = queryInt(ctx, "GroupId");
        Group g = groups.get(groupId != null ? "2:" + groupId : "3:" + queryInt(ctx, "ChanelId"));
        if (g == null) {
            fail(ctx, "The chat does not exist");
            return;
        }
        boolean onlineOnly = "true".equalsIgnoreCase(ctx.queryParam("IsOnline"));
        ok(ctx, g.members.stream().map(users::get).filter(u -> !onlineOnly || u.online)
                .map(u -> contact(u, g.admins.contains(u.id))).collect(Collectors.toList()));
    }

    synchronized void getUserInfo(Context ctx) {
        User me = me(ctx);
        Integer id = queryInt(ctx, "UserId");
        User u = id == null ? me : users.get(id);
        if (u == null) {
            fail(ctx, "The user does not exist");
            return;
        }
        ok(ctx, Map.of("mobile", u.mobile, "fullName", u.fullName, "description", u.description, "avatar", u.avatar));
    }

    synchronized void updateUserInfo(Context ctx) throws IOException {
        User me = me(ctx);
        String description = ctx.formParam("Description");
        if (description != null) me.description = description;
        List<UploadedFile> parts = ctx.uploadedFiles();
        if (!parts.isEmpty()) {
            String name = "avatar-" + me.id + "-" + System.currentTimeMillis() + (parts.get(0).extension().isEmpty() ? ".jpg" : parts.get(0).extension());
            try (InputStream in = parts.get(0).content()) {
                Files.copy(in, files.resolve(name), StandardCopyOption.REPLACE_EXISTING);
            }
            me.avatar = "http://" + ctx.host() + "/images/" + name;
        }
        ok(ctx, null);
    }

    synchronized void updateFirebaseToken(Context ctx) {
        me(ctx).firebaseToken = ctx.queryParam("Token");
        ok(ctx, null);
    }

    synchronized void isInCall(Context ctx) {
        User me = me(ctx);
        Call call = calls.stream().filter(x -> x.callee == me.id && x.answeredAt == 0).findFirst().orElse(null);
        if (call == null) {
            fail(ctx, "There is no call");
            return;
        }
        User caller = users.get(call.caller);
        ok(ctx, Map.of("type", call.type == 1 ? 4 : 5, "title", caller.fullName, "avatar", caller.avatar, "destinationId", caller.id));
    }

    synchronized void getLastVersion(Context ctx) {
        me(ctx);
        version.appUrl = "http://" + ctx.host() + "/App/" + Path.of(version.apk).getFileName();
        ok(ctx, version);
    }

    static void serve(Context ctx, Path p) throws IOException {
        if (p == null || !Files.isRegularFile(p)) {
            ctx.status(404);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(p.getFileName().toString());
        byte[] bytes = Files.readAllBytes(p);
        ctx.header("Content-Length", String.valueOf(bytes.length)).contentType(type == null ? "application/octet-stream" : type).result(bytes);
    }

    // ------------------------------------------------------------------ SignalR hub

    synchronized void negotiate(Context ctx) {
        Conn c = new Conn();
        c.user = me(ctx);
        c.connectionId = UUID.randomUUID().toString();
        String token = UUID.randomUUID().toString();
        pending.put(token, c);
        // Lists WebSockets as the only transport, where an ASP.NET Core SignalR server by default
        // also offers Server-Sent Events and long polling, so a client limited to those cannot
        // connect.
        ctx.contentType("application/json").result("{\"negotiateVersion\":1,\"connectionId\":\"" + c.connectionId + "\",\"connectionToken\":\"" + token
                + "\",\"availableTransports\":[{\"transport\":\"WebSockets\",\"transferFormats\":[\"Text\",\"Binary\"]}]}");
    }

    synchronized void onConnect(WsConnectContext ctx) {
        Conn c = pending.remove(String.valueOf(ctx.queryParam("id")));
        if (c == null) {
            ctx.closeSession(1008, "Unauthorized");
            return;
        }
        c.ws = ctx;
        conns.put(ctx.sessionId(), c);
    }

    synchronized void onData(WsContext ctx, String data) {
        Conn c = conns.get(ctx.sessionId());
        if (c == null) return;
        c.buffer.append(data);
        for (int i; (i = c.buffer.indexOf(RS)) >= 0; ) {
            String record = c.buffer.substring(0, i);
            c.buffer.delete(0, i + 1);
            JsonObject o = JsonParser.parseString(record).getAsJsonObject();
            // Any first record counts as the handshake and gets the empty success reply; an
            // ASP.NET Core SignalR server checks the protocol and version and answers an
            // unsupported one with an error.
            if (!c.ready) {   // handshake {"protocol":"json","version":1}
                c.ready = true;
                send(c, "{}");
                push(c, "getConnectionStatus", "connected");
            } else if (o.get("type").getAsInt() == 1) {
                invoke(c, o.get("target").getAsString(), o.getAsJsonArray("arguments"));
                // The completion carries no result, and when invoke throws none is sent, whereas a
                // SignalR hub returns the method's result or an error in the completion.
                if (o.has("invocationId"))
                    send(c, "{\"type\":3,\"invocationId\":" + o.get("invocationId") + "}");
            }
        }
    }

    synchronized void onClose(WsContext ctx) {
        Conn c = conns.remove(ctx.sessionId());
        if (c != null && conns(c.user).isEmpty()) setOnline(c.user, false);
    }

    /**
     * Only sends keep-alive pings and keeps no client timeout of its own, unlike ASP.NET Core
     * SignalR, which by default drops a client silent for 30 seconds.
     */
    synchronized void ping() {
        for (Conn c : conns.values())
            if (c.ready) send(c, "{\"type\":6}");
    }

    void invoke(Conn c, String target, JsonArray args) {
        User me = c.user;
        // A missing or non-numeric argument becomes null and the call is skipped or done with it,
        // rather than failing the invocation as a SignalR hub's argument binding would.
        Integer a0 = args.size() > 0 ? integer(args.get(0)) : null, a1 = args.size() > 1 ? integer(args.get(1)) : null;
        // Targets match case-sensitively and an unknown one is ignored, while ASP.NET Core SignalR
        // matches hub methods ignoring case and reports an unknown one as an error.
        switch (target) {
            case "updateConnection":
                c.connectionId = args.get(0).getAsString();
                break;
            case "updateOnlineState":
                setOnline(me, args.get(0).getAsBoolean());
                break;
            case "enterChat":
                if (a0 != null && a1 != null) enterChat(c, a0, a1);
                break;
            case "exitChat":
                c.chat = null;
                break;
            case "getMembers":
                if (a0 != null && a1 != null) push(c, "getMembers", membersText(a1 + ":" + a0));
                break;
            case "call": {
                User callee = users.get(a0);
                if (callee == null) break;
                Call call = new Call();
                call.caller = me.id;
                call.callee = callee.id;
                call.type = a1 == null ? 1 : a1;
                calls.add(call);
                for (Conn x : conns(callee)) push(x, "incoming", me.id, me.fullName, call.type, me.avatar);
                break;
            }
            case "callAccept": {
                Call call = calls.stream().filter(x -> x.caller == a0 && x.callee == me.id).findFirst().orElse(null);
                if (call == null) break;
                call.answeredAt = System.currentTimeMillis();
                for (Conn x : conns(users.get(call.caller))) push(x, "callAccept", me.id);
                break;
            }
            case "callDisconnect": {
                Call call = calls.stream().filter(x -> x.caller == me.id && x.callee == a0 || x.caller == a0 && x.callee == me.id).findFirst().orElse(null);
                if (call == null) break;
                calls.remove(call);
                for (Conn x : conns(users.get(call.caller == me.id ? call.callee : call.caller))) push(x, "callDisconnect", me.id);
                Msg m = newMsg(null, users.get(call.caller), 1, call.callee, null, call.answeredAt == 0 ? 7 : 8);
                long s = (System.currentTimeMillis() - call.answeredAt) / 1000;
                m.message = call.answeredAt == 0 ? (call.type == 1 ? "Voice call" : "Video call") : String.format("%02d:%02d", s / 60, s % 60);
                store(m);
                break;
            }
            default:
        }
    }

    void enterChat(Conn c, int destination, int type) {
        User me = c.user;
        String key = type + ":" + destination;
        c.chat = key;
        me.unread.remove(key);
        for (Msg m : msgs)
            if (inChat(m, me.id, key) && m.sourceId != me.id) m.isRead = true;
        for (Conn x : conns.values())   // the others who have this chat open see their messages read
            if (x.user != me && x.chat != null && x.chat.equals(type == 1 ? "1:" + me.id : key)
                    && (type != 1 || x.user.id == destination)) push(x, "enterChat", "read");
        if (type == 1) push(c, "isOnline", status(users.get(destination)), destination);
        else push(c, "getMembers", membersText(key));
    }

    void setOnline(User u, boolean online) {
        u.online = online;
        if (!online) u.lastSeen = LocalDateTime.now().format(SEEN);
        for (Conn c : conns.values())
            if (("1:" + u.id).equals(c.chat)) push(c, "isOnline", status(u), u.id);
    }

    String membersText(String key) {
        Group g = groups.get(key);
        if (g == null) return key.startsWith("1:") ? status(users.get(Integer.parseInt(key.substring(2)))) : "";
        return g.members.size() + " members, " + g.members.stream().filter(id -> users.get(id).online).count() + " online";
    }

    static String status(User u) {
        return u == null ? "" : u.online ? "online" : u.lastSeen.isEmpty() ? "" : "last seen " + u.lastSeen;
    }

    // ------------------------------------------------------------------ messages

    /** A new message from me into a chat, or null (and a failure answer when there is a request) if I may not post there. */
    Msg newMsg(Context ctx, User me, Integer chatType, Integer destination, Integer parentId, Integer type) {
        User peer = chatType != null && chatType == 1 ? users.get(destination) : null;
        Group g = groups.get(chatType + ":" + destination);
        String error = chatType == null || type == null || type < 1 || type > 8 ? "The message is not valid"
                : chatType == 1 ? (peer == null ? "The user does not exist" : null)
                : g == null || !g.members.contains(me.id) ? "You are not a member of this chat"
                : chatType == 3 && !g.admins.contains(me.id) ? "Only admins can post in this channel" : null;
        if (error != null) {
            if (ctx != null) fail(ctx, error);
            return null;
        }
        Msg m = new Msg();
        m.id = nextMsg++;
        m.chatType = chatType;
        m.sourceId = me.id;
        m.sourceName = me.fullName;
        m.destinationId = destination;
        m.destinationName = peer != null ? peer.fullName : g.name;
        m.type = type;
        m.description = "";
        m.at = LocalDateTime.now();
        m.dateTime = m.at.format(DATE_TIME);
        String key = key(m, me.id);
        m.parentId = msgs.stream().anyMatch(x -> x.id.equals(parentId) && inChat(x, me.id, key)) ? parentId : null;
        return m;
    }

    void store(Msg m) {
        msgs.add(m);
        List<Integer> people = participants(m);
        for (int p : people) {
            if (p == m.sourceId) continue;
            String key = key(m, p);
            if (conns(users.get(p)).stream().anyMatch(c -> key.equals(c.chat))) m.isRead = true;
            else users.get(p).unread.merge(key, 1, Integer::sum);
        }
        for (int p : people)
            for (Conn c : conns(users.get(p))) {   // not to a connection that has another chat open
                if (c.chat == null || c.chat.equals(key(m, p))) push(c, "getNewMessage", view(m, p));
                push(c, "homeChange", true);
            }
    }

    /** The message as user u receives it, with the message it replies to. */
    Msg view(Msg m, int u) {
        Msg v = gson.fromJson(gson.toJson(m), Msg.class);   // a copy without the server's own fields
        v.isMeSender = m.sourceId == u;
        if (m.parentId != null) msgs.stream().filter(x -> x.id.equals(m.parentId)).findFirst().ifPresent(x -> {
            v.parent = view(x, u);
            v.parent.parent = null;
        });
        return v;
    }

    /** Chat key "<type>:<id>" of the message as user u sees it (the id of a private chat is the peer's). */
    static String key(Msg m, int u) {
        return m.chatType + ":" + (m.chatType == 1 && m.destinationId == u ? m.sourceId : m.destinationId);
    }

    static boolean inChat(Msg m, int u, String key) {
        return (m.chatType != 1 || m.sourceId == u || m.destinationId == u) && key(m, u).equals(key);
    }

    List<Integer> participants(Msg m) {
        return m.chatType == 1 ? List.of(m.sourceId, m.destinationId) : groups.get(m.chatType + ":" + m.destinationId).members;
    }

    boolean member(String key, User u) {
        Group g = groups.get(key);
        return g != null && g.members.contains(u.id);
    }

    // ------------------------------------------------------------------ helpers

    User user(String mobile) {
        User u = byMobile(mobile);
        if (u == null) {
            u = new User();
            u.id = nextUser++;
            u.mobile = mobile;
            u.fullName = mobile;
            users.put(u.id, u);
        }
        return u;
    }

    User byMobile(String mobile) {
        return users.values().stream().filter(u -> u.mobile.equals(mobile)).findFirst().orElse(null);
    }

    User me(Context ctx) {
        String auth = ctx.header("Authorization");
        User u = auth == null ? null : tokens.get(auth.replace("Bearer ", "").trim());
        if (u == null) throw new Denied();
        return u;
    }

    List<Conn> conns(User u) {
        return conns.values().stream().filter(c -> c.user == u && c.ready).collect(Collectors.toList());
    }

    Map<String, Object> contact(User u, boolean admin) {
        return Map.of("userId", u.id, "name", u.fullName, "avatar", u.avatar, "lastOnline", status(u), "isAdmin", admin, "description", u.description);
    }

    void push(Conn c, String target, Object... args) {
        JsonObject o = new JsonObject();
        o.addProperty("type", 1);
        o.addProperty("target", target);
        o.add("arguments", gson.toJsonTree(args));
        send(c, o.toString());
    }

    static void send(Conn c, String record) {
        try {
            c.ws.send(record + RS);
        } catch (Exception ignored) {
        }
    }

    static Integer integer(JsonElement e) {
        return e == null || !e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber() ? null : e.getAsInt();
    }

    static Integer queryInt(Context ctx, String name) {
        String v = ctx.queryParam(name);
        return v == null || v.isBlank() ? null : Integer.valueOf(v.trim());
    }

    static Integer formInt(Context ctx, String name) {   // Retrofit sends an Integer part as JSON: 5
        String v = ctx.formParam(name);
        return v == null || v.isBlank() || v.trim().equals("null") ? null : Integer.valueOf(v.replace("\"", "").trim());
    }

    static Map<String, Object> envelope(boolean success, String message, Object data) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("isSuccess", success);
        e.put("message", message);
        e.put("data", data);
        return e;
    }

    void ok(Context ctx, Object data) {
        ctx.contentType("application/json").result(gson.toJson(envelope(true, "Done", data)));
    }

    void fail(Context ctx, String message) {
        ctx.contentType("application/json").result(gson.toJson(envelope(false, message, null)));
    }
}
