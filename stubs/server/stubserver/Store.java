/*
 * Part of the stand-in for the app's own server (see StubServer), which can't be had here: the
 * server's state, kept in memory and started from the data file, and the work of each endpoint.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Users, channels, app meta, content, inbox, likes, bookmarks, comments, uploads, tokens... and what each call does to them. */
public class Store {
    private final JsonObject data;
    private final String clientPair;
    private final String jwtSecret;
    private final int tokenLifetime;

    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> channels = new ArrayList<>();
    private final JsonObject appMeta;
    private final List<JsonObject> categories = new ArrayList<>();
    private final List<JsonObject> microApps = new ArrayList<>();
    /** cat_id -> its content items, in list order */
    private final Map<String, List<JsonObject>> content = new LinkedHashMap<>();
    private final Map<String, JsonObject> itemsByCid = new HashMap<>();
    private final Map<String, String> categoryOfCid = new HashMap<>();
    private final List<JsonObject> inbox = new ArrayList<>();
    private final Map<String, Set<String>> likes = new HashMap<>();
    private final List<JsonObject> bookmarks = new ArrayList<>();
    private final Map<String, List<JsonObject>> comments = new HashMap<>();
    private final Map<String, Long> views = new HashMap<>();
    private final List<JsonObject> recommendations = new ArrayList<>();
    /** channel id -> the links shared to its feed */
    private final Map<String, List<JsonObject>> feeds = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> uploads = new HashMap<>();
    private final Map<String, String> uploadOwner = new HashMap<>();
    private final List<JsonObject> downloads = new ArrayList<>();
    private final List<JsonObject> hits = new ArrayList<>();
    private final Map<String, Set<String>> favIcons = new HashMap<>();
    private final List<JsonObject> appRatings = new ArrayList<>();
    private final List<JsonObject> appFeedback = new ArrayList<>();
    private final Map<String, String> pushTokens = new HashMap<>();
    private final List<JsonObject> notificationReplies = new ArrayList<>();
    private final List<JsonObject> bugReports = new ArrayList<>();
    private final List<JsonObject> screenshots = new ArrayList<>();
    private final List<JsonObject> passwordResets = new ArrayList<>();
    private final List<JsonObject> approvals = new ArrayList<>();
    /** access token -> {uid, expires (ms)}; refresh token -> uid; device id -> uid */
    private final Map<String, Object[]> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, String> deviceUsers = new HashMap<>();
    /** uid -> the channel id the user last signed in to */
    private final Map<String, String> signedInChannel = new HashMap<>();
    private int nextId = 100000;

    public Store(Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject client = data.getAsJsonObject("client");
        clientPair = s(client, "id") + ":" + s(client, "secret");
        jwtSecret = s(data, "jwt_secret");
        tokenLifetime = data.has("token_lifetime") ? data.get("token_lifetime").getAsInt() : 3600;
        objects(data.get("users"), users);
        objects(data.get("channels"), channels);
        appMeta = data.has("app_meta") ? data.getAsJsonObject("app_meta") : new JsonObject();
        objects(data.get("categories"), categories);
        objects(data.get("micro_apps"), microApps);
        JsonObject c = data.has("content") ? data.getAsJsonObject("content") : new JsonObject();
        for (String catId : c.keySet()) {
            List<JsonObject> list = new ArrayList<>();
            objects(c.get(catId), list);
            for (JsonObject item : list) {
                addItem(catId, item);
            }
        }
        objects(data.get("inbox"), inbox);
        objects(data.get("approvals"), approvals);
    }

    // ------------------------------------------------------------------ sign-in and tokens

    synchronized boolean isClient(String idColonSecret) {
        return clientPair.equals(idColonSecret);
    }

    synchronized String uidForAccessToken(String token) {
        Object[] t = accessTokens.get(token);
        if (t == null || (Long) t[1] < System.currentTimeMillis()) {
            return null;
        }
        return (String) t[0];
    }

    /**
     * getuserauth.aspx: with a password it signs in (to the channel named, when the user belongs to
     * it); with only an e-mail it tells how the user signs in, or lists the user's channels when
     * there are several and the request names none of them.
     */
    synchronized JsonObject userAuth(JsonObject body, String base) {
        String email = first(body, "username", "user_email", "email_id", "email");
        JsonObject user = userByEmail(email);
        // a channel named in the request must be the user's; a name no channel has leaves the user's own
        JsonObject named = channelByName(s(body, "channel_name"));
        if (body.has("password")) {
            if (user == null || !s(user, "password").equals(s(body, "password"))) {
                return resp("6");
            }
            if (!active(user)) {
                return resp("7");
            }
            if (channelsOf(user).isEmpty()) {
                // in no channel yet: the server offers its default one to sign in with
                JsonObject r = resp("4");
                r.addProperty("default_channel", s(user, "default_channel"));
                return r;
            }
            if (named != null && !channelsOf(user).contains(named)) {
                return resp("5");
            }
            return tokenReply(user, s(body, "device_id"), named);
        }
        if (user == null) {
            return resp("10");
        }
        if (!active(user)) {
            return resp("7");
        }
        List<JsonObject> mine = channelsOf(user);
        if (named != null && !mine.contains(named)) {
            return resp("5");
        }
        if (named == null && mine.size() > 1) {
            JsonObject r = new JsonObject();
            JsonArray list = new JsonArray();
            for (JsonObject channel : mine) {
                list.add(howToSignIn(channel, base));
            }
            r.add("channel_list", list);
            return r;
        }
        JsonObject channel = named != null ? named : mine.isEmpty() ? channelByName(s(user, "default_channel")) : mine.get(0);
        if (channel == null) {
            return resp("5");
        }
        return howToSignIn(channel, base);
    }

    /** How a channel signs its users in; an identity provider's pages given as paths are served here (see ssoPage). */
    private static JsonObject howToSignIn(JsonObject channel, String base) {
        JsonObject r = new JsonObject();
        r.addProperty("auth_type", s(channel, "auth_type"));
        r.addProperty("channel_name", s(channel, "channel_name"));
        r.addProperty("app_name", s(channel, "app_name"));
        copy(channel, r, "app_logo", "app_splash", "login_url", "callback_url");
        for (String k : new String[]{"login_url", "callback_url"}) {
            if (s(r, k).startsWith("/")) {
                r.addProperty(k, base + s(r, k));
            }
        }
        return r;
    }

    /** The channels a user belongs to: "channel_ids" when given, else the one "channel_id". */
    private List<JsonObject> channelsOf(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        JsonElement ids = user.get("channel_ids");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                if (channel(id.getAsString()) != null) {
                    list.add(channel(id.getAsString()));
                }
            }
        } else if (channel(s(user, "channel_id")) != null) {
            list.add(channel(s(user, "channel_id")));
        }
        return list;
    }

    /** LoginViaOAuth.aspx: {token: HS256 JWT with user_email}; signs the user in when the token's signature holds. */
    synchronized JsonObject loginViaOAuth(JsonObject body) {
        JsonObject claims = verifyJwt(s(body, "token"));
        if (claims == null) {
            return resp("6");
        }
        JsonObject user = userByEmail(s(claims, "user_email"));
        if (user == null) {
            return resp("10");
        }
        if (!active(user)) {
            return resp("7");
        }
        return tokenReply(user, s(body, "device_id"), channel(s(claims, "channel_id")));
    }

    /** forgotpassword.aspx: records a reset for a known e-mail. */
    synchronized JsonObject forgotPassword(JsonObject body) {
        JsonObject user = userByEmail(first(body, "email", "user_email", "email_id", "username"));
        if (user == null) {
            return resp("9");
        }
        JsonObject reset = new JsonObject();
        reset.addProperty("uid", s(user, "uid"));
        reset.addProperty("date", now());
        passwordResets.add(reset);
        return success();
    }

    /** refreshtoken.aspx: trades a refresh token for new tokens. */
    synchronized JsonObject refreshToken(JsonObject body) {
        String uid = refreshTokens.remove(first(body, "refresh_token", "token"));
        JsonObject user = uid == null ? null : user(uid);
        if (user == null) {
            return resp("3");
        }
        JsonObject r = new JsonObject();
        issueTokens(user, s(body, "device_id"), r);
        return r;
    }

    /** migrateuser.aspx: {uid, channel_id, device_id}: a known user gets tokens (a reply with "resp" is a refusal to the app). */
    synchronized JsonObject migrateUser(JsonObject body) {
        JsonObject user = user(s(body, "uid"));
        if (user == null || !active(user)) {
            return resp("3");
        }
        JsonObject r = new JsonObject();
        issueTokens(user, s(body, "device_id"), r);
        return r;
    }

    // ------------------------------------------------------------------ user account

    /** UserAccount.aspx with the client's credentials: getUserUid, createAccount, login. */
    synchronized JsonObject userAccountAsClient(JsonObject body) {
        String type = s(body, "type");
        JsonObject d = data(body);
        switch (type) {
            case "":
            case "getUserUid":
                return userUid(d);
            case "createAccount": {
                String email = first(d, "email_id", "user_email");
                if (email.isEmpty()) {
                    return resp("9");
                }
                if (userByEmail(email) != null) {
                    return resp("8");
                }
                JsonObject channel = channelByName(s(d, "channel"));
                if (channel == null) {
                    return resp("5");
                }
                JsonObject user = new JsonObject();
                user.addProperty("uid", String.valueOf(nextId++));
                user.addProperty("user_email", email);
                user.addProperty("user_name", s(d, "name"));
                user.addProperty("channel_id", s(channel, "channel_id"));
                user.addProperty("password", UUID.randomUUID().toString().substring(0, 8));
                user.addProperty("active", true);
                users.add(user);
                JsonObject r = success();
                r.addProperty("uid", s(user, "uid"));
                return r;
            }
            case "login": {
                JsonObject user = userByEmail(first(d, "email_id", "user_email"));
                if (user == null || !s(user, "password").equals(s(d, "password"))) {
                    return resp("6");
                }
                if (!active(user)) {
                    return resp("7");
                }
                // signs in to the channel named: one of the user's, or the default one offered to a user in none (who joins it)
                JsonObject named = channelByName(s(d, "channel"));
                if (named != null && channelsOf(user).isEmpty() && s(named, "channel_name").equals(s(user, "default_channel"))) {
                    user.addProperty("channel_id", s(named, "channel_id"));
                }
                if (!s(d, "channel").isEmpty() && (named == null || !channelsOf(user).contains(named))) {
                    return resp("5");
                }
                JsonObject r = tokenReply(user, s(d, "device_id"), named);
                r.addProperty("uid", s(user, "uid"));
                r.addProperty("channel_id", s(r.getAsJsonObject("user"), "channel_id"));
                r.addProperty("channel_name", s(channel(s(r, "channel_id")), "channel_name"));
                return r;
            }
            default:
                return resp("0");
        }
    }

    /** UserAccount.aspx for a signed-in user. */
    synchronized JsonObject userAccount(String uid, JsonObject body) {
        JsonObject user = user(uid);
        JsonObject d = data(body);
        switch (s(body, "type")) {
            case "getUserUid":
                return userUid(d);
            case "getMyInfo": {
                JsonObject r = new JsonObject();
                r.add("user_info", userPublic(user));
                return r;
            }
            case "updateMyInfo":
                for (String k : new String[]{"user_name", "user_desig", "user_about", "user_curr_country", "user_curr_city"}) {
                    if (d.has(k)) {
                        user.addProperty(k, s(d, k));
                    }
                }
                return success();
            case "changePassword":
                if (!s(user, "password").equals(s(d, "old_pass"))) {
                    return resp("9");
                }
                if (s(d, "new_pass").isEmpty()) {
                    return resp("0");
                }
                user.addProperty("password", s(d, "new_pass"));
                return success();
            case "emailNotification":
                user.add("email_notification", d.has("email_notification") ? d.get("email_notification") : d);
                return success();
            case "getWebDiscover": {
                JsonArray list = new JsonArray();
                for (JsonObject app : microApps) {
                    if (app.has("discover") && app.get("discover").getAsBoolean()) {
                        list.add(app.deepCopy());
                    }
                }
                JsonObject r = new JsonObject();
                r.add("web_discover", list);
                return r;
            }
            case "createAccount":
            case "login":
                return userAccountAsClient(body);
            default:
                return resp("0");
        }
    }

    private JsonObject userUid(JsonObject d) {
        String uid = deviceUsers.get(first(d, "did", "device_id"));
        JsonObject user = uid == null ? userByEmail(first(d, "user_email", "email_id")) : user(uid);
        if (user == null) {
            return resp("3");
        }
        JsonObject r = new JsonObject();
        r.addProperty("uid", s(user, "uid"));
        r.addProperty("channel_id", s(user, "channel_id"));
        return r;
    }

    // ------------------------------------------------------------------ app meta and content

    /**
     * GetAppMeta.aspx: the app's settings, its categories (with their latest content date) and micro-apps (with this user's favourites).
     * A user whose account is locked (an "account_lock" object in the data) gets the lock instead: resp 3, sub_code AL and the lock's texts.
     */
    synchronized JsonObject appMeta(String uid) {
        JsonObject lock = user(uid) != null && user(uid).has("account_lock") ? user(uid).getAsJsonObject("account_lock") : null;
        if (lock != null) {
            JsonObject locked = resp("3");
            locked.addProperty("sub_code", "AL");
            copy(lock, locked, "lock_msg", "info_url", "img_url", "action_button_text");
            return locked;
        }
        JsonObject r = new JsonObject();
        r.add("app_meta", appMeta.deepCopy());
        JsonObject kb = new JsonObject();
        kb.addProperty("cat_list_type", s(appMeta, "cat_list_type"));
        JsonArray cats = new JsonArray();
        for (JsonObject cat : categories) {
            JsonObject c = cat.deepCopy();
            String latest = s(c, "last_add_content_date");
            for (JsonObject item : content.getOrDefault(s(cat, "cat_id"), List.of())) {
                if (s(item, "modify_date").compareTo(latest) > 0) {
                    latest = s(item, "modify_date");
                }
            }
            c.addProperty("last_add_content_date", latest);
            c.addProperty("content_count", content.getOrDefault(s(cat, "cat_id"), List.of()).size());
            cats.add(c);
        }
        kb.add("category", cats);
        JsonArray apps = new JsonArray();
        Set<String> favs = favIcons.getOrDefault(uid, Set.of());
        for (JsonObject app : microApps) {
            JsonObject a = app.deepCopy();
            a.addProperty("my_fav", favs.contains(s(app, "ab_id")) ? 1 : 0);
            apps.add(a);
        }
        kb.add("action_button", apps);
        r.add("knowledge_base", kb);
        r.add("user", userPublic(user(uid)));
        // the CouchDB that the micro-apps' data is pulled from, when the data file names one
        JsonObject couch = data.has("couch_db") ? data.getAsJsonObject("couch_db") : null;
        if (couch != null && !s(couch, "url").isEmpty()) {
            r.add("couch_db_details", couch.deepCopy());
        }
        return r;
    }

    /** GetCategoryContent.aspx: shortContentJson (a page of a category, with search) or longContentJson (one item). */
    synchronized JsonObject categoryContent(String uid, JsonObject body) {
        JsonObject d = data(body);
        if (s(body, "type").equals("longContentJson")) {
            JsonObject item = itemsByCid.get(s(d, "cid"));
            return item == null ? resp("4") : view(item, uid);
        }
        String catId = s(d, "cat_id");
        if (!content.containsKey(catId) && category(catId) == null) {
            return resp("4");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : content.getOrDefault(catId, List.of())) {
            if (matches(item, s(d, "search_text"))) {
                found.add(item);
            }
        }
        int start = intOf(s(d, "start_index"), 0);
        int size = intOf(s(d, "expected_size"), 10);
        JsonArray page = new JsonArray();
        for (int i = start; i < found.size() && i < start + size; i++) {
            page.add(view(found.get(i), uid));
        }
        if (page.size() == 0 && start > 0) {
            return resp("4"); // past the last page: no more content, which ends the list's paging
        }
        JsonObject r = new JsonObject();
        r.addProperty("total_result_count", String.valueOf(found.size()));
        r.add("module_content", page);
        return r;
    }

    /** ContentInbox.aspx: the user's inbox (newest first, before inbox_id), or its unread items as "module" for getModule. */
    synchronized JsonObject contentInbox(String uid, JsonObject body) {
        JsonObject d = data(body);
        if (s(body, "type").equals("getModule")) {
            JsonArray modules = new JsonArray();
            for (JsonObject entry : inboxOf(uid)) {
                if (!entry.has("is_read") || !entry.get("is_read").getAsBoolean()) {
                    modules.add(inboxView(entry, uid));
                }
            }
            JsonObject r = new JsonObject();
            r.add("module", modules);
            return r;
        }
        long before = intOf(s(d, "inbox_id"), 0);
        int count = intOf(s(d, "inbox_count"), 15);
        JsonArray list = new JsonArray();
        for (JsonObject entry : inboxOf(uid)) {
            if (list.size() >= count) {
                break;
            }
            if (before > 0 && intOf(s(entry, "Inbox_id"), 0) >= before) {
                continue;
            }
            JsonObject item = itemsByCid.get(s(entry, "cid"));
            if (item != null && matches(item, s(d, "search_text"))) {
                list.add(inboxView(entry, uid));
            }
        }
        JsonObject r = new JsonObject();
        r.add("moduleInbox", list);
        return r;
    }

    /** contentaction.aspx: getMyBookmark, deleteInboxContent, or (no type) the item of a cid (a pushed item, or the up-next item the caller names). */
    synchronized JsonObject contentAction(String uid, JsonObject body) {
        JsonObject d = data(body);
        switch (s(body, "type")) {
            case "getMyBookmark":
                return bookmarksOf(uid, d);
            case "deleteInboxContent": {
                String id = s(d, "inbox_id");
                boolean removed = inbox.removeIf(e -> s(e, "uid").equals(uid) && (s(e, "Inbox_id").equals(id) || s(e, "cid").equals(id)));
                return removed ? success() : resp("4");
            }
            default: {
                String cid = first(d, "cid");
                String catId = categoryOfCid.get(cid);
                if (catId == null) {
                    return resp("4");
                }
                JsonObject r = new JsonObject();
                r.add("content_json", view(itemsByCid.get(cid), uid));
                return r;
            }
        }
    }

    /** Community.aspx: likes, bookmarks, comments, the user list, recommendations and links shared to the channel's feed. */
    synchronized JsonObject community(String uid, JsonObject body) {
        JsonObject d = data(body);
        String cid = s(d, "cid");
        switch (s(body, "type")) {
            case "setLike": {
                if (!itemsByCid.containsKey(cid)) {
                    return resp("4");
                }
                Set<String> who = likes.computeIfAbsent(cid, k -> new LinkedHashSet<>());
                if ("1".equals(s(d, "like_status"))) {
                    who.add(uid);
                } else {
                    who.remove(uid);
                }
                JsonObject r = success();
                r.addProperty("like_count", String.valueOf(who.size()));
                return r;
            }
            case "setBookmark": {
                if (!itemsByCid.containsKey(cid)) {
                    return resp("4");
                }
                boolean on = "1".equals(s(d, "bookmark_status"));
                bookmarks.removeIf(b -> s(b, "uid").equals(uid) && s(b, "cid").equals(cid));
                if (on) {
                    JsonObject b = new JsonObject();
                    b.addProperty("bookmark_id", String.valueOf(nextId++));
                    b.addProperty("uid", uid);
                    b.addProperty("cid", cid);
                    bookmarks.add(b);
                }
                return success();
            }
            case "getAllUserBookmarks":
            case "getMyBookmark":
                return bookmarksOf(uid, d);
            case "getLikes": {
                JsonArray list = new JsonArray();
                for (String who : likes.getOrDefault(cid, Set.of())) {
                    JsonObject u = user(who);
                    JsonObject like = new JsonObject();
                    like.addProperty("like_id", cid + "_" + who);
                    like.addProperty("uid", who);
                    like.addProperty("user_name", u == null ? "" : s(u, "user_name"));
                    like.addProperty("user_profile_url", u == null ? "" : s(u, "user_profile_image"));
                    list.add(like);
                }
                JsonObject r = new JsonObject();
                r.add("likes_list", list);
                return r;
            }
            case "addComment": {
                if (!itemsByCid.containsKey(cid) || s(d, "user_comment").isEmpty()) {
                    return resp("2");
                }
                JsonObject u = user(uid);
                JsonObject c = new JsonObject();
                c.addProperty("comment_id", String.valueOf(nextId++));
                c.addProperty("user_id", uid);
                c.addProperty("comment_by_user", s(u, "user_name"));
                c.addProperty("user_profile_url", s(u, "user_profile_image"));
                c.addProperty("user_comment", s(d, "user_comment"));
                c.addProperty("comment_date", now());
                List<JsonObject> list = comments.computeIfAbsent(cid, k -> new ArrayList<>());
                list.add(c);
                JsonObject r = success();
                r.addProperty("comment_id", s(c, "comment_id"));
                r.addProperty("comment_count", String.valueOf(list.size()));
                return r;
            }
            case "getComments": {
                JsonArray list = new JsonArray();
                for (JsonObject c : comments.getOrDefault(cid, List.of())) {
                    JsonObject e = c.deepCopy();
                    // the comments dialog reads an entry's author as user_name and uid, as in likes_list
                    e.addProperty("user_name", s(c, "comment_by_user"));
                    e.addProperty("uid", s(c, "user_id"));
                    list.add(e);
                }
                JsonObject r = new JsonObject();
                r.add("comments_list", list);
                return r;
            }
            case "getUserList":
            case "getUserListNew": {
                String search = s(d, "search_text").toLowerCase(Locale.ROOT);
                String letter = s(d, "start_with_alphabet").toLowerCase(Locale.ROOT);
                String channelId = s(user(uid), "channel_id");
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject u : users) {
                    String name = s(u, "user_name").toLowerCase(Locale.ROOT);
                    if (!s(u, "uid").equals(uid) && s(u, "channel_id").equals(channelId) && active(u)
                            && name.contains(search) && name.startsWith(letter)) {
                        found.add(u);
                    }
                }
                int start = intOf(s(d, "start_index"), 0);
                int size = intOf(s(d, "expected_size"), 30);
                JsonArray list = new JsonArray();
                for (int i = start; i < found.size() && i < start + size; i++) {
                    JsonObject u = found.get(i);
                    JsonObject e = new JsonObject();
                    e.addProperty("uid", s(u, "uid"));
                    e.addProperty("jabber_id", s(u, "uid") + "@" + s(u, "channel_id"));
                    e.addProperty("user_name", s(u, "user_name"));
                    e.addProperty("user_profile_url", s(u, "user_profile_image"));
                    // the recommend screen's list reads a person as fuid, name and designation
                    e.addProperty("fuid", s(u, "uid"));
                    e.addProperty("name", s(u, "user_name"));
                    e.addProperty("designation", s(u, "user_desig"));
                    list.add(e);
                }
                if (list.size() == 0) {
                    return resp("4");
                }
                JsonObject r = new JsonObject();
                r.add("user_list", list);
                return r;
            }
            case "setRecommend":
            case "recommendContent": {
                if (!itemsByCid.containsKey(cid)) {
                    return resp("4");
                }
                List<String> to = uids(d.has("recomm_to_uid") ? d.get("recomm_to_uid") : d.has("fuid_list") ? d.get("fuid_list") : d.get("user_list"));
                int sent = 0;
                for (String target : to) {
                    if (user(target) == null) {
                        continue;
                    }
                    JsonObject rec = new JsonObject();
                    rec.addProperty("cid", cid);
                    rec.addProperty("recomm_uid", uid);
                    rec.addProperty("to_uid", target);
                    rec.addProperty("message", first(d, "share_message", "message"));
                    rec.addProperty("date", now());
                    recommendations.add(rec);
                    deliver(target, cid, uid);
                    sent++;
                }
                if (sent == 0) {
                    return resp("2");
                }
                return success();
            }
            case "share2Feed": {
                // a link goes once into the feed of the channel the user signed in to; again, it is resp 2
                String url = s(d, "source_url");
                List<JsonObject> feed = feeds.computeIfAbsent(signedInChannel.getOrDefault(uid, s(user(uid), "channel_id")), k -> new ArrayList<>());
                if (url.isEmpty()) {
                    return resp("0");
                }
                if (feed.stream().anyMatch(f -> s(f, "source_url").equals(url))) {
                    return resp("2");
                }
                JsonObject item = new JsonObject();
                item.addProperty("feed_id", String.valueOf(nextId++));
                item.addProperty("uid", uid);
                copy(d, item, "source_url", "title", "admin_message", "share_from");
                item.addProperty("date", now());
                feed.add(item);
                JsonObject r = new JsonObject();
                r.add("feed_json", item.deepCopy());
                return r;
            }
            default:
                return resp("0");
        }
    }

    // ------------------------------------------------------------------ records the app reports

    /** ContentAccessed.aspx / VideoAccessed.aspx: an item was opened, watched, answered...; counts a view. */
    synchronized JsonObject accessed(String uid, String endpoint, JsonObject body) {
        JsonObject d = data(body);
        JsonObject hit = new JsonObject();
        hit.addProperty("uid", uid);
        hit.addProperty("endpoint", endpoint);
        hit.addProperty("type", s(body, "type"));
        hit.add("data", d.deepCopy());
        hit.addProperty("date", now());
        hits.add(hit);
        String cid = s(d, "cid");
        if (itemsByCid.containsKey(cid)) {
            views.merge(cid, 1L, Long::sum);
        }
        for (JsonObject entry : inbox) {
            if (s(entry, "uid").equals(uid) && s(entry, "cid").equals(cid)) {
                entry.addProperty("is_read", true);
            }
        }
        if (s(body, "type").equals("quizWatched") && itemsByCid.containsKey(cid)) {
            return quizResult(itemsByCid.get(cid), d);
        }
        return success();
    }

    /**
     * A sent quiz scored: options_selected holds, per question in the quiz's order, the chosen
     * option numbers (from 1) as "o"; a question counts as right when the chosen options are
     * exactly its correct_option texts. Questions without correct options are not scored.
     */
    private JsonObject quizResult(JsonObject item, JsonObject d) {
        JsonObject quiz = item.has("quiz_data") && item.get("quiz_data").isJsonObject() ? item.getAsJsonObject("quiz_data") : new JsonObject();
        JsonArray questions = StubServer.array(quiz.get("question"));
        JsonArray answers = StubServer.array(d.get("options_selected"));
        int scored = 0;
        int right = 0;
        for (int i = 0; i < questions.size(); i++) {
            JsonObject question = questions.get(i).getAsJsonObject();
            JsonArray correct = StubServer.array(question.get("correct_option"));
            if (correct.size() == 0) {
                continue;
            }
            scored++;
            Set<String> wanted = new HashSet<>();
            for (JsonElement c : correct) {
                wanted.add(c.getAsString());
            }
            Set<String> chosen = new HashSet<>();
            JsonArray options = StubServer.array(question.get("option"));
            JsonElement answer = i < answers.size() && answers.get(i).isJsonObject() ? answers.get(i).getAsJsonObject().get("o") : null;
            for (JsonElement o : StubServer.array(answer)) {
                int k = intOf(o.getAsString(), 0) - 1;
                if (k >= 0 && k < options.size()) {
                    chosen.add(options.get(k).getAsString());
                }
            }
            if (chosen.equals(wanted)) {
                right++;
            }
        }
        JsonObject r = success();
        r.addProperty("result", "You scored " + right + " out of " + scored + ".");
        return r;
    }

    /** DeferredHits.aspx: hits saved while offline, each {type, data} (or {endpoint, body}), replayed now. */
    synchronized JsonObject deferredHits(String uid, JsonElement json) {
        JsonArray items = json == null ? new JsonArray()
                : json.isJsonArray() ? json.getAsJsonArray()
                : StubServer.array(json.getAsJsonObject().get("data"));
        int replayed = 0;
        for (JsonElement e : items) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject hit = e.getAsJsonObject();
            if (hit.has("body")) {
                JsonElement inner = hit.get("body").isJsonPrimitive()
                        ? JsonParser.parseString(hit.get("body").getAsString()) : hit.get("body");
                accessed(uid, s(hit, "endpoint").toLowerCase(Locale.ROOT), inner.getAsJsonObject());
            } else {
                accessed(uid, "deferredhits.aspx", hit);
            }
            replayed++;
        }
        JsonObject r = success();
        r.addProperty("replayed", replayed);
        return r;
    }

    /** ContentDownload.aspx: saveToDb, downloadContentDelete and getMydownloadContent. */
    synchronized JsonObject contentDownload(String uid, JsonObject body) {
        JsonObject d = data(body);
        String cid = s(d, "cid");
        switch (s(body, "type")) {
            case "saveToDb": {
                if (!itemsByCid.containsKey(cid)) {
                    return resp("4");
                }
                downloads.removeIf(r -> s(r, "uid").equals(uid) && s(r, "cid").equals(cid));
                JsonObject rec = new JsonObject();
                rec.addProperty("uid", uid);
                rec.addProperty("cid", cid);
                rec.addProperty("unit", s(d, "unit"));
                rec.addProperty("device_id", s(d, "device_id"));
                rec.addProperty("content_downloaddate", d.has("download_date") ? s(d, "download_date") : now());
                downloads.add(rec);
                return success();
            }
            case "downloadContentDelete":
                return downloads.removeIf(r -> s(r, "uid").equals(uid) && s(r, "cid").equals(cid)) ? success() : resp("4");
            case "getMydownloadContent": {
                JsonArray list = new JsonArray();
                for (JsonObject rec : downloads) {
                    JsonObject item = itemsByCid.get(s(rec, "cid"));
                    if (s(rec, "uid").equals(uid) && item != null) {
                        JsonObject e = new JsonObject();
                        e.addProperty("content_downloaddate", s(rec, "content_downloaddate"));
                        e.add("content_json", view(item, uid));
                        list.add(e);
                    }
                }
                JsonObject r = new JsonObject();
                r.add("mydownlaodContent", list);
                return r;
            }
            default:
                return resp("0");
        }
    }

    /** GetStreamUrl.aspx: GetStream {cid} -> the item's stream address. */
    synchronized JsonObject streamUrl(String uid, JsonObject body, String base) {
        JsonObject item = itemsByCid.get(s(data(body), "cid"));
        if (item == null) {
            return resp("4");
        }
        String url = s(item, "stream_url");
        if (url.isEmpty() && item.has("video_url") && item.get("video_url").isJsonObject()) {
            url = s(item.getAsJsonObject("video_url"), "high_url");
        }
        if (url.isEmpty()) {
            return resp("4");
        }
        JsonObject r = new JsonObject();
        // a path in the data file is on this server
        r.addProperty("http_stream_url", url.startsWith("/") ? base + url : url);
        return r;
    }

    synchronized JsonObject registerPushToken(String uid, JsonObject body) {
        JsonObject d = data(body);
        String token = first(d, "push_token", "registration_id", "token");
        if (token.isEmpty()) {
            return resp("2");
        }
        pushTokens.put(uid + "/" + s(d, "device_id"), token);
        JsonObject r = success();
        r.addProperty("registration_id", token);
        return r;
    }

    synchronized JsonObject notificationSubmit(String uid, JsonObject body) {
        return record(notificationReplies, uid, body);
    }

    /** logbugfeedback.aspx: a JSON report, or a screenshot with its report (multipart). */
    synchronized JsonObject logFeedback(String uid, Object what) {
        return log(bugReports, uid, what);
    }

    /** logscreenshot.aspx: JSON, or the screenshot itself (multipart). */
    synchronized JsonObject logScreenshot(String uid, Object what) {
        return log(screenshots, uid, what);
    }

    private JsonObject log(List<JsonObject> list, String uid, Object what) {
        JsonObject rec = new JsonObject();
        if (what instanceof Multipart) {
            Multipart m = (Multipart) what;
            byte[] file = m.parts.get("file");
            rec.addProperty("bytes", file == null ? 0 : file.length);
            rec.addProperty("data", m.text("data"));
        } else {
            rec = (JsonObject) what;
        }
        return record(list, uid, rec);
    }

    /** AppCatalogue.aspx: a user's favourite micro-apps, ratings and feedback. */
    synchronized JsonObject appCatalogue(String uid, JsonObject body) {
        JsonObject d = data(body);
        switch (s(body, "type")) {
            case "setFavIcon": {
                Set<String> favs = favIcons.computeIfAbsent(uid, k -> new LinkedHashSet<>());
                for (JsonElement e : StubServer.array(d.get("add_icons"))) {
                    favs.add(e.isJsonObject() ? s(e.getAsJsonObject(), "id") : e.getAsString());
                }
                for (JsonElement e : StubServer.array(d.get("remove_icons"))) {
                    favs.remove(e.isJsonObject() ? s(e.getAsJsonObject(), "id") : e.getAsString());
                }
                return success();
            }
            case "ratePluginApp":
                return record(appRatings, uid, d);
            case "setAppFeedback": {
                // a feedback_id names the user's feedback to replace; none adds a new one
                String id = s(d, "feedback_id");
                appFeedback.removeIf(f -> !id.isEmpty() && id.equals(s(f, "feedback_id")) && uid.equals(s(f, "uid")));
                JsonObject r = record(appFeedback, uid, d);
                String newId = id.isEmpty() ? String.valueOf(nextId++) : id;
                appFeedback.get(appFeedback.size() - 1).addProperty("feedback_id", newId);
                r.addProperty("feedback_id", newId);
                return r;
            }
            case "getAppFeedback": {
                JsonArray list = new JsonArray();
                String iconId = s(d, "icon_id");
                int max = intOf(s(d, "max_result_count"), 10);
                for (int i = appFeedback.size() - 1; i >= 0 && list.size() < max; i--) {
                    JsonObject f = appFeedback.get(i);
                    if (iconId.isEmpty() || iconId.equals(s(f.getAsJsonObject("data"), "icon_id"))) {
                        list.add(f.deepCopy());
                    }
                }
                JsonObject r = new JsonObject();
                r.add("feedback", list);
                return r;
            }
            default:
                return resp("0");
        }
    }

    /** homescreen/pendingapprovals (form fields channel_id, user_email): the user's pending approvals. */
    synchronized JsonObject pendingApprovals(Map<String, String> form) {
        JsonArray list = new JsonArray();
        String email = form.getOrDefault("user_email", "");
        for (JsonObject a : approvals) {
            if (s(a, "user_email").equalsIgnoreCase(email) && !(a.has("done") && a.get("done").getAsBoolean())) {
                list.add(a.deepCopy());
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("pending_count", userByEmail(email) == null ? "-1" : String.valueOf(list.size()));
        r.add("approval_data", list);
        return r;
    }

    synchronized JsonObject pinningList() {
        return data.has("pinning") ? data.getAsJsonObject("pinning").deepCopy() : new JsonObject();
    }

    // ------------------------------------------------------------------ uploads

    /** MultipartUpload.aspx: one chunk {file, key, offset, type, ext}; it must start where the stored bytes end. Replies "1". */
    synchronized String uploadChunk(String uid, Multipart m) {
        String key = m.text("key");
        byte[] chunk = m.parts.get("file");
        if (key == null || key.isEmpty() || chunk == null) {
            return "0";
        }
        int offset = intOf(m.text("offset"), 0);
        ByteArrayOutputStream stored = uploads.get(key);
        if (stored != null && !uid.equals(uploadOwner.get(key))) {
            return "0";
        }
        if (stored == null) {
            stored = new ByteArrayOutputStream();
            uploads.put(key, stored);
            uploadOwner.put(key, uid);
        }
        if (offset > stored.size()) {
            return "0";
        }
        if (offset < stored.size()) {
            byte[] kept = java.util.Arrays.copyOf(stored.toByteArray(), offset);
            stored.reset();
            stored.write(kept, 0, kept.length);
        }
        stored.write(chunk, 0, chunk.length);
        return "1";
    }

    /** UserProfileImgUpload.aspx: stores the image and makes it the user's profile image. */
    synchronized JsonObject profileImage(String uid, Multipart m, String base) {
        byte[] file = m.parts.get("file");
        if (file == null || file.length == 0) {
            return resp("2");
        }
        String ext = m.text("ext") == null || m.text("ext").isEmpty() ? "png" : m.text("ext");
        String key = "profile_" + uid + "_" + (nextId++) + "." + ext;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(file, 0, file.length);
        uploads.put(key, out);
        uploadOwner.put(key, uid);
        String url = base + "/uploads/" + key;
        user(uid).addProperty("user_profile_image", url);
        JsonObject r = success();
        r.addProperty("profile_image_url", url);
        return r;
    }

    /** UGC.aspx: createContent / createGalleryContent from finished uploads; shares the new item with user_list. */
    synchronized JsonObject ugc(String uid, JsonObject body, String base) {
        JsonObject user = user(uid);
        JsonObject channel = channel(s(user, "channel_id"));
        String expiry = s(channel, "ugc_licence_expiry");
        if (!expiry.isEmpty() && expiry.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0) {
            return resp("9");
        }
        JsonObject d = data(body);
        List<String> keys = new ArrayList<>();
        JsonElement up = d.get("upload_id");
        if (up != null && up.isJsonArray()) {
            for (JsonElement e : up.getAsJsonArray()) {
                keys.add(e.isJsonObject() ? s(e.getAsJsonObject(), "id") : e.getAsString());
            }
        } else if (up != null) {
            keys.add(up.getAsString());
        }
        if (keys.isEmpty()) {
            return resp("2");
        }
        for (String key : keys) {
            if (!uploads.containsKey(key) || !uid.equals(uploadOwner.get(key))) {
                return resp("2");
            }
        }
        String cid = String.valueOf(nextId++);
        JsonObject item = new JsonObject();
        item.addProperty("cid", cid);
        String kind = s(d, "content_type");
        item.addProperty("type", s(body, "type").equals("createGalleryContent") ? "ig" : kind);
        item.addProperty("title", d.has("title") ? s(d, "title") : s(d, "share_message"));
        item.addProperty("description", s(d, "share_message"));
        item.addProperty("author", s(user, "user_name"));
        item.addProperty("modify_date", now());
        item.addProperty("content_from", uid);
        String url = base + "/uploads/" + encode(keys.get(0));
        if (s(body, "type").equals("createGalleryContent")) {
            JsonObject cj = new JsonObject();
            JsonArray images = new JsonArray();
            for (String key : keys) {
                JsonObject img = new JsonObject();
                img.addProperty("image_url", base + "/uploads/" + encode(key));
                images.add(img);
            }
            cj.add("image_url", images);
            item.add("content_json", cj);
        } else if (kind.equalsIgnoreCase("v")) {
            JsonObject video = new JsonObject();
            video.addProperty("high_url", url);
            video.addProperty("high_size", String.valueOf(uploads.get(keys.get(0)).size()));
            item.add("video_url", video);
        } else if (kind.equalsIgnoreCase("pdf")) {
            JsonObject pdf = new JsonObject();
            pdf.addProperty("pdf_url", url);
            pdf.addProperty("pdf_size", String.valueOf(uploads.get(keys.get(0)).size()));
            item.add("pdf_url", pdf);
        } else {
            item.addProperty("file_url", url);
        }
        addItem(s(channel, "ugc_cat_id").isEmpty() ? "ugc" : s(channel, "ugc_cat_id"), item);
        for (String target : uids(d.get("user_list"))) {
            if (user(target) != null) {
                deliver(target, cid, uid);
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("cid", cid);
        return r;
    }

    synchronized byte[] uploadedFile(String key) {
        ByteArrayOutputStream b = uploads.get(key);
        return b == null ? null : b.toByteArray();
    }

    // ------------------------------------------------------------------ helpers

    private JsonObject tokenReply(JsonObject user, String deviceId) {
        JsonObject r = new JsonObject();
        issueTokens(user, deviceId, r);
        r.add("user", userPublic(user));
        r.add("app_meta", appMeta.deepCopy());
        return r;
    }

    /** A sign-in to one of the user's channels (null: the user's own): the reply names it and later calls are for it. */
    private JsonObject tokenReply(JsonObject user, String deviceId, JsonObject channel) {
        JsonObject r = tokenReply(user, deviceId);
        String channelId = channel != null ? s(channel, "channel_id") : s(user, "channel_id");
        signedInChannel.put(s(user, "uid"), channelId);
        r.getAsJsonObject("user").addProperty("channel_id", channelId);
        return r;
    }

    /**
     * GetAppMeta.aspx for the channel the user signed in to: its licence date passed, the answer is
     * resp 18 (licence expired) and no meta; when its data names an app version ("app_upgrade"),
     * the meta comes with resp 286 and the upgrade's type, version, link, message and deadline.
     */
    synchronized JsonObject withChannelNotices(String uid, JsonObject meta) {
        JsonObject user = user(uid);
        JsonObject channel = channel(signedInChannel.getOrDefault(uid, s(user, "channel_id")));
        String expiry = s(channel, "licence_expiry");
        if (!expiry.isEmpty() && expiry.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0) {
            return resp("18");
        }
        if (channel != null && channel.has("app_upgrade")) {
            meta.addProperty("resp", "286");
            JsonObject upgrade = channel.getAsJsonObject("app_upgrade");
            copy(upgrade, meta, "upgrade_type", "upgrade_version", "upgrade_link", "upgrade_message", "upgrade_deadline");
        }
        return meta;
    }

    /** The sign-in page of an EIdP channel's identity provider: e-mail and password, posted back to the same path. */
    synchronized String ssoPage(String channelId, String error) {
        JsonObject channel = channel(channelId);
        return "<html><head><title>Sign in</title></head><body><h3>" + s(channel, "app_name") + "</h3>"
                + (error.isEmpty() ? "" : "<p>" + error + "</p>")
                + "<form method=\"post\"><input name=\"email\" type=\"email\"><input name=\"password\" type=\"password\">"
                + "<button type=\"submit\">Sign in</button></form></body></html>";
    }

    /**
     * The identity provider's check of a posted sign-in: a user of that channel with the right
     * password is sent to the channel's callback URL with a token (HS256 JWT with user_email,
     * signed with the server's secret) that LoginViaOAuth.aspx accepts; otherwise null.
     */
    synchronized String ssoSignIn(String channelId, Map<String, String> form, String base) {
        JsonObject user = userByEmail(form.getOrDefault("email", ""));
        JsonObject channel = channel(channelId);
        if (user == null || channel == null || !channelsOf(user).contains(channel)
                || !s(user, "password").equals(form.getOrDefault("password", ""))) {
            return null;
        }
        JsonObject claims = new JsonObject();
        claims.addProperty("user_email", s(user, "user_email"));
        claims.addProperty("channel_id", channelId);
        claims.addProperty("iat", System.currentTimeMillis() / 1000);
        String callback = s(channel, "callback_url");
        return (callback.startsWith("/") ? base + callback : callback) + "?token=" + signJwt(claims);
    }

    private String signJwt(JsonObject claims) {
        try {
            Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
            String head = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                    + "." + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(jwtSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return head + "." + b64.encodeToString(mac.doFinal(head.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void issueTokens(JsonObject user, String deviceId, JsonObject into) {
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, new Object[]{s(user, "uid"), System.currentTimeMillis() + tokenLifetime * 1000L});
        refreshTokens.put(refresh, s(user, "uid"));
        if (!deviceId.isEmpty()) {
            deviceUsers.put(deviceId, s(user, "uid"));
        }
        into.addProperty("access_token", access);
        into.addProperty("refresh_token", refresh);
        into.addProperty("expires_in", tokenLifetime);
        into.addProperty("token_type", "bearer");
    }

    private JsonObject verifyJwt(String jwt) {
        String[] p = jwt.split("\\.");
        if (p.length != 3 || jwtSecret.isEmpty()) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(jwtSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] expected = mac.doFinal((p[0] + "." + p[1]).getBytes(StandardCharsets.UTF_8));
            if (!MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(p[2]))) {
                return null;
            }
            return JsonParser.parseString(new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    private void addItem(String catId, JsonObject item) {
        content.computeIfAbsent(catId, k -> new ArrayList<>()).add(item);
        itemsByCid.put(s(item, "cid"), item);
        categoryOfCid.put(s(item, "cid"), catId);
    }

    private void deliver(String toUid, String cid, String fromUid) {
        JsonObject entry = new JsonObject();
        entry.addProperty("Inbox_id", String.valueOf(nextId++));
        entry.addProperty("uid", toUid);
        entry.addProperty("cid", cid);
        entry.addProperty("from_uid", fromUid);
        entry.addProperty("pushDate", now());
        entry.addProperty("is_read", false);
        inbox.add(entry);
    }

    private List<JsonObject> inboxOf(String uid) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = inbox.size() - 1; i >= 0; i--) {
            if (s(inbox.get(i), "uid").equals(uid)) {
                list.add(inbox.get(i));
            }
        }
        return list;
    }

    private JsonObject inboxView(JsonObject entry, String uid) {
        JsonObject e = new JsonObject();
        e.addProperty("Inbox_id", s(entry, "Inbox_id"));
        e.addProperty("pushDate", s(entry, "pushDate"));
        e.addProperty("is_read", entry.has("is_read") && entry.get("is_read").getAsBoolean());
        // the app unwraps content_json only from an entry of module_type CONTENT
        e.addProperty("module_type", "CONTENT");
        JsonObject item = itemsByCid.get(s(entry, "cid"));
        JsonObject cj = item == null ? new JsonObject() : view(item, uid);
        cj.addProperty("Inbox_id", s(entry, "Inbox_id"));
        cj.addProperty("pushDate", s(entry, "pushDate"));
        cj.addProperty("is_read", e.get("is_read").getAsBoolean());
        JsonObject from = user(s(entry, "from_uid"));
        if (from != null) {
            cj.addProperty("recomm_uid", s(from, "uid"));
            cj.addProperty("recomm_user_name", s(from, "user_name"));
            cj.addProperty("recomm_user_profile_url", s(from, "user_profile_image"));
        }
        e.add("content_json", cj);
        return e;
    }

    private JsonObject bookmarksOf(String uid, JsonObject d) {
        String after = s(d, "bookmark_id");
        int count = intOf(s(d, "bookmark_count"), 10);
        List<JsonObject> mine = new ArrayList<>();
        for (int i = bookmarks.size() - 1; i >= 0; i--) {
            if (s(bookmarks.get(i), "uid").equals(uid)) {
                mine.add(bookmarks.get(i));
            }
        }
        int start = 0;
        for (int i = 0; i < mine.size(); i++) {
            if (s(mine.get(i), "bookmark_id").equals(after)) {
                start = i + 1;
            }
        }
        JsonArray list = new JsonArray();
        for (int i = start; i < mine.size() && list.size() < (count <= 0 ? 10 : count); i++) {
            JsonObject item = itemsByCid.get(s(mine.get(i), "cid"));
            if (item != null) {
                JsonObject e = new JsonObject();
                e.addProperty("bookmark_id", s(mine.get(i), "bookmark_id"));
                e.add("content_json", view(item, uid));
                list.add(e);
            }
        }
        JsonObject r = new JsonObject();
        r.add("user_bookmark", list);
        return r;
    }

    /** An item as this user sees it: with its current like, comment and view counts and the user's own like and bookmark. */
    private JsonObject view(JsonObject item, String uid) {
        JsonObject v = item.deepCopy();
        String cid = s(item, "cid");
        Set<String> who = likes.getOrDefault(cid, Set.of());
        v.addProperty("like_count", who.size());
        v.addProperty("fav", who.contains(uid));
        boolean marked = false;
        for (JsonObject b : bookmarks) {
            if (s(b, "uid").equals(uid) && s(b, "cid").equals(cid)) {
                marked = true;
            }
        }
        v.addProperty("bookMarked", marked);
        v.addProperty("comment_count", comments.getOrDefault(cid, List.of()).size());
        long base = intOf(s(item, "view"), 0);
        v.addProperty("view", String.valueOf(base + views.getOrDefault(cid, 0L)));
        if (!item.has("category")) {
            // the content screens show an item's "category" as its category's name
            v.addProperty("category", s(category(categoryOfCid.get(cid)), "cat_name"));
        }
        return v;
    }

    private JsonObject record(List<JsonObject> list, String uid, JsonObject what) {
        JsonObject rec = new JsonObject();
        rec.addProperty("uid", uid);
        rec.addProperty("date", now());
        rec.add("data", what.has("data") && what.get("data").isJsonObject() ? what.get("data").deepCopy() : what.deepCopy());
        list.add(rec);
        return success();
    }

    private static boolean matches(JsonObject item, String search) {
        if (search == null || search.isEmpty()) {
            return true;
        }
        String q = search.toLowerCase(Locale.ROOT);
        return s(item, "title").toLowerCase(Locale.ROOT).contains(q)
                || s(item, "description").toLowerCase(Locale.ROOT).contains(q);
    }

    private static List<String> uids(JsonElement e) {
        List<String> list = new ArrayList<>();
        if (e == null || e.isJsonNull()) {
            return list;
        }
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                list.add(x.isJsonObject() ? s(x.getAsJsonObject(), "uid") : x.getAsString());
            }
        } else {
            for (String x : e.getAsString().split(",")) {
                if (!x.trim().isEmpty()) {
                    list.add(x.trim());
                }
            }
        }
        return list;
    }

    private JsonObject user(String uid) {
        for (JsonObject u : users) {
            if (s(u, "uid").equals(uid)) {
                return u;
            }
        }
        return null;
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject u : users) {
            if (!email.isEmpty() && s(u, "user_email").equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private JsonObject channel(String id) {
        for (JsonObject c : channels) {
            if (s(c, "channel_id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    private JsonObject channelByName(String name) {
        for (JsonObject c : channels) {
            if (s(c, "channel_name").equals(name)) {
                return c;
            }
        }
        return null;
    }

    private JsonObject category(String id) {
        for (JsonObject c : categories) {
            if (s(c, "cat_id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    private static boolean active(JsonObject user) {
        return !user.has("active") || user.get("active").getAsBoolean();
    }

    private static JsonObject userPublic(JsonObject user) {
        JsonObject u = new JsonObject();
        if (user == null) {
            return u;
        }
        for (String k : new String[]{"uid", "user_name", "user_email", "user_group", "user_desig", "user_profile_image",
                "user_curr_country", "user_curr_city", "user_about", "channel_id", "readonly"}) {
            u.addProperty(k, s(user, k));
        }
        return u;
    }

    static JsonObject resp(String code) {
        JsonObject r = new JsonObject();
        r.addProperty("resp", code);
        return r;
    }

    private static JsonObject success() {
        JsonObject r = new JsonObject();
        r.addProperty("success", "1");
        return r;
    }

    /** The "data" object of a {type, data} body (data may also come as a JSON string); a body without "data" holds the fields itself. */
    private static JsonObject data(JsonObject body) {
        JsonElement d = body.get("data");
        if (d == null) {
            return body;
        }
        if (d.isJsonObject()) {
            return d.getAsJsonObject();
        }
        if (d != null && d.isJsonPrimitive()) {
            try {
                JsonElement p = JsonParser.parseString(d.getAsString());
                if (p.isJsonObject()) {
                    return p.getAsJsonObject();
                }
            } catch (RuntimeException e) {
                // not JSON: no fields
            }
        }
        return new JsonObject();
    }

    static String s(JsonObject o, String key) {
        if (o == null) {
            return "";
        }
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String first(JsonObject o, String... keys) {
        for (String k : keys) {
            if (!s(o, k).isEmpty()) {
                return s(o, k);
            }
        }
        return "";
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            if (from.has(k)) {
                to.add(k, from.get(k).deepCopy());
            }
        }
    }

    private static void objects(JsonElement e, List<JsonObject> into) {
        for (JsonElement x : StubServer.array(e)) {
            into.add(x.getAsJsonObject());
        }
    }

    private static int intOf(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static String encode(String key) {
        return java.net.URLEncoder.encode(key, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
