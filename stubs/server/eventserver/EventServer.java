/*
 * Stand-in for the event platform's server, for tests and the start runner: a small HTTP server
 * on loopback that answers the app's calls from event-server-data.json (read afresh at each
 * start) and the request, keeping changes in memory:
 *   POST auth/email {email}                     one-time password for a known email, else 404
 *   POST auth/token {username, password}        token for the right password of an active account,
 *                                               else 400 invalid_grant (invalid, locked or expired)
 *   GET  me, attendees, usercontext             the signed-in user, all users, their bookmarks/waitlist
 *   PUT/DELETE usercontext/bookmarks/{itemId}   bookmark or unbookmark
 *   GET  meetings?userId=                       the user's meetings, the invitee first among the members
 *   POST meetings {Meeting}                     a new request; 409 when either person's slot is taken
 *   POST meetings/{id}/decline                  the signed-in user declines
 *   GET  items/{id}                             a session with its files
 * Calls after sign-in need "Authorization: Bearer <token>", else 401.
 */
package eventserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Serves every request through one synchronized handler, so calls run one at a time against the
 * parsed JSON held in mData, which they read and change in place. Sign-in takes two calls in
 * order: auth/email stores a random one-time password under the account's email, and auth/token
 * removes it on success and maps a new random token to the account's userId in mTokens. Later
 * calls find their user by looking that token up. A meeting request goes through isTaken, which
 * reuses meetingsOf, to test for overlap before it is appended to the meetings array. Lookups
 * match values ignoring case.
 */
public class EventServer {

    private final HttpServer mServer;
    private final JsonObject mData;
    private final Map<String, String> mPasswords = new HashMap<>();
    private final Map<String, String> mTokens = new HashMap<>();
    private int mNextMeetingId = 1;

    private EventServer() throws IOException {
        mData = JsonParser.parseReader(new InputStreamReader(
                EventServer.class.getResourceAsStream("/event-server-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
    }

    /** Starts a server on a free loopback port. */
    public static EventServer start() throws IOException {
        EventServer server = new EventServer();
        server.mServer.start();
        return server;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** The data as the server holds it now. */
    public JsonObject getData() {
        return mData;
    }

    public void stop() {
        mServer.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getQuery();
        JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String userId = auth == null ? null : mTokens.get(auth.replace("Bearer ", ""));
        int status = 200;
        JsonElement answer;
        if (path.equals("auth/email")) {
            JsonObject account = find(mData.getAsJsonArray("accounts"), "email", body.getAsJsonObject().get("email").getAsString());
            if (account == null) {
                status = 404;
                answer = error("not_found", "No account for this email");
            } else {
                String password = UUID.randomUUID().toString();
                mPasswords.put(account.get("email").getAsString(), password);
                answer = object("password", password);
            }
        } else if (path.equals("auth/token")) {
            JsonObject request = body.getAsJsonObject();
            String email = request.get("username").getAsString();
            JsonObject account = find(mData.getAsJsonArray("accounts"), "email", email);
            String accountStatus = account == null ? "" : account.get("status").getAsString();
            status = 400;
            if (account == null || !request.get("password").getAsString().equals(mPasswords.get(account.get("email").getAsString()))) {
                answer = error("invalid_grant", "The user name or password is invalid");
            } else if (accountStatus.equals("locked")) {
                answer = error("invalid_grant", "The account is locked");
            } else if (accountStatus.equals("expired")) {
                answer = error("invalid_grant", "The password has expired");
            } else {
                status = 200;
                mPasswords.remove(account.get("email").getAsString());
                String token = UUID.randomUUID().toString();
                mTokens.put(token, account.get("userId").getAsString());
                answer = object("access_token", token);
                answer.getAsJsonObject().addProperty("token_type", "bearer");
            }
        } else if (userId == null) {
            status = 401;
            answer = error("unauthorized", "Sign in first");
        } else if (path.equals("me")) {
            answer = find(mData.getAsJsonArray("users"), "id", userId);
        } else if (path.equals("attendees")) {
            answer = mData.getAsJsonArray("users");
        } else if (path.equals("usercontext")) {
            answer = userContext(userId);
        } else if (path.startsWith("usercontext/bookmarks/")) {
            JsonArray bookmarks = userContext(userId).getAsJsonArray("bookmarks");
            JsonElement itemId = new JsonPrimitive(path.substring(path.lastIndexOf('/') + 1));
            bookmarks.remove(itemId);
            if (method.equals("PUT")) {
                bookmarks.add(itemId);
            }
            answer = new JsonObject();
        } else if (path.equals("meetings") && method.equals("GET")) {
            answer = meetingsOf(Integer.parseInt(query.substring(query.indexOf('=') + 1)));
        } else if (path.equals("meetings")) {
            JsonObject request = body.getAsJsonObject();
            int requester = request.get("meetingRequesterID").getAsInt();
            int requestee = request.get("meetingRequesteeID").getAsInt();
            OffsetDateTime start = OffsetDateTime.parse(request.get("time").getAsString());
            OffsetDateTime end = OffsetDateTime.parse(request.get("endTime").getAsString());
            if (isTaken(requester, start, end) || isTaken(requestee, start, end)) {
                status = 409;
                answer = error("time_slot_taken", "This time slot is taken");
            } else {
                request.addProperty("meetingID", "r" + mNextMeetingId++);
                JsonObject meeting = new JsonObject();
                meeting.add("meetingID", request.get("meetingID"));
                meeting.addProperty("title", request.get("reason").getAsString());
                meeting.add("description", request.get("reason"));
                meeting.add("location", request.get("location"));
                meeting.addProperty("requesterID", requester);
                JsonObject time = new JsonObject();
                time.add("startTime", request.get("time"));
                time.add("endTime", request.get("endTime"));
                meeting.add("time", time);
                JsonArray members = new JsonArray();
                members.add(member(requester, 1));
                members.add(member(requestee, 0));
                meeting.add("members", members);
                mData.getAsJsonArray("meetings").add(meeting);
                answer = request;
            }
        } else if (path.startsWith("meetings/") && path.endsWith("/decline")) {
            JsonObject meeting = find(mData.getAsJsonArray("meetings"), "meetingID", path.split("/")[1]);
            JsonObject member = meeting == null ? null
                    : find(meeting.getAsJsonArray("members"), "memberID", userId);
            if (member == null) {
                status = 404;
                answer = error("not_found", "No such meeting of this user");
            } else {
                member.addProperty("inviteStatusID", 2);
                answer = new JsonObject();
            }
        } else if (path.startsWith("items/")) {
            answer = find(mData.getAsJsonArray("items"), "id", path.substring("items/".length()));
            if (answer == null) {
                status = 404;
                answer = error("not_found", "No such item");
            }
        } else {
            status = 404;
            answer = error("not_found", "No such call");
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject userContext(String userId) {
        JsonObject contexts = mData.getAsJsonObject("userContexts");
        if (!contexts.has(userId)) {
            JsonObject context = new JsonObject();
            context.add("bookmarks", new JsonArray());
            context.add("waitlist", new JsonArray());
            contexts.add(userId, context);
        }
        return contexts.getAsJsonObject(userId);
    }

    /** The user's meetings, each with its requester moved behind the invitee among its members. */
    private JsonArray meetingsOf(int userId) {
        JsonArray result = new JsonArray();
        for (JsonElement element : mData.getAsJsonArray("meetings")) {
            JsonObject meeting = element.getAsJsonObject().deepCopy();
            JsonArray members = meeting.getAsJsonArray("members");
            if (find(members, "memberID", String.valueOf(userId)) != null) {
                JsonObject requester = find(members, "memberID", meeting.get("requesterID").getAsString());
                members.remove(requester);
                members.add(requester);
                result.add(meeting);
            }
        }
        return result;
    }

    /** Whether the user has a meeting that is not declined overlapping start to end. */
    private boolean isTaken(int userId, OffsetDateTime start, OffsetDateTime end) {
        for (JsonElement element : meetingsOf(userId)) {
            JsonObject meeting = element.getAsJsonObject();
            JsonObject time = meeting.getAsJsonObject("time");
            boolean declined = find(meeting.getAsJsonArray("members"), "memberID", String.valueOf(userId))
                    .get("inviteStatusID").getAsInt() == 2;
            if (!declined && OffsetDateTime.parse(time.get("startTime").getAsString()).isBefore(end)
                    && OffsetDateTime.parse(time.get("endTime").getAsString()).isAfter(start)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            if (object.has(key) && object.get(key).getAsString().equalsIgnoreCase(value)) {
                return object;
            }
        }
        return null;
    }

    private static JsonObject member(int memberId, int inviteStatusId) {
        JsonObject member = new JsonObject();
        member.addProperty("memberID", memberId);
        member.addProperty("inviteStatusID", inviteStatusId);
        return member;
    }

    private static JsonObject object(String key, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(key, value);
        return object;
    }

    private static JsonObject error(String error, String description) {
        JsonObject object = object("error", error);
        object.addProperty("error_description", description);
        return object;
    }
}
