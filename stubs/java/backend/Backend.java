/*
 * Part of the stand-in for the app's backend HTTP API (the real backend can't be had here; see
 * ApiServer). This class holds the whole state in memory while the server runs and answers every
 * path that com.ixlefen.meeting.api.ApiClient sends, in the shapes ApiClient.parseResult reads.
 * Nothing is canned: every reply is computed from what was sent and what is stored.
 *
 * Result codes (result_code; 0 = success):
 *   -1 bad or missing parameter, unknown user / item     -2 email already registered
 *   -3 not allowed (not the owner, already done)          -4 not enough points
 *   -5 not enough cash                                    -6 email not verified / wrong code
 *   -7 store purchase can't be verified                   -8 profile needed (user/registerEmail)
 *   -999 wrong password (LoginActivity)
 *   100 email already verified (the refund fragments)    1 app is up to date (setting/getUpdateInfo)
 *   -404 unknown path                                     -500 server error
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Backend {
    static final int E_INVALID = -1, E_DUPLICATE = -2, E_DENIED = -3, E_POINTS = -4, E_CASH = -5,
            E_VERIFY = -6, E_RECEIPT = -7, E_PROFILE = -8, E_PASSWORD = -999, ALREADY_VERIFIED = 100, UP_TO_DATE = 1,
            E_NOT_FOUND = -404, E_SERVER = -500;
    static final int START_POINTS = 100;
    /** Longest call granted when no participant pays by the minute (chat_max_time, seconds). */
    static final int MAX_CALL_SECONDS = 3600;

    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: form fields, uploaded files and (lower-cased) headers. */
    static final class Req {
        final Map<String, String> params;
        final List<StoredFile> files;
        final Map<String, String> headers;

        Req(Map<String, String> params, List<StoredFile> files, Map<String, String> headers) {
            this.params = params;
            this.files = files;
            this.headers = headers;
        }

        String param(String key) {
            String value = params.get(key);
            return value == null ? "" : value.trim();
        }

        int intParam(String key, int def) {
            try {
                return Integer.parseInt(param(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        int need(String key) {
            try {
                return Integer.parseInt(param(key));
            } catch (NumberFormatException e) {
                throw new ApiError(E_INVALID, "Parameter " + key + " must be a number");
            }
        }

        double doubleParam(String key, double def) {
            try {
                return Double.parseDouble(param(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** "Y"/"N" flags as ApiClient sends them; def when absent. */
        boolean yn(String key, boolean def) {
            String value = param(key);
            return value.isEmpty() ? def : value.equalsIgnoreCase("Y");
        }
    }

    static final class StoredFile {
        final String name, contentType;
        final byte[] data;

        StoredFile(String name, String contentType, byte[] data) {
            this.name = name;
            this.contentType = contentType;
            this.data = data;
        }
    }

    interface Endpoint {
        Object call(Req r) throws JSONException;
    }

    // ---------------------------------------------------------------- state

    static final class User {
        int uid, sex, birth = 2000, point, cash, status, busy, profileEventAttended, given;
        String email, passwordHash, nickname = "", profileImage = "", motto = "", country = "",
                pType = "", partner = "", deviceId = "", pushToken = "", lastCheckin = "";
        double latitude, longitude;
        boolean online, alarmNote = true, alarmVideo = true, sound = true, vibration = true, waiting, noProfile;
        final Set<String> verifiedEmails = new HashSet<>();
        final List<History> history = new ArrayList<>();
    }

    static final class History {
        int id, kind, value, total; // kind 0 = points, 1 = cash
        String title, desc, date;
    }

    static final class Room {
        int id, fromUid, toUid, favSex = -1;
        boolean random;
        String state; // requested, accepted, waiting, matched, started, ended, canceled
        long startedAt;
        final Set<Integer> settled = new HashSet<>();
    }

    static final class Moment {
        int id, uid, category, visits, status, commentSeq;
        String title, desc, imageUrls, date;
        final Set<Integer> likes = new HashSet<>(), reports = new HashSet<>();
    }

    static final class Comment {
        int id, momentId, uid, parent, depth, order;
        String text, date;
    }

    static final class Talk {
        int id, uid;
        String title, desc, imageUrls, date;
    }

    static final class Post { // announcements, notes, support tickets, reports, refunds, notices
        int id, uid, toUid, value;
        String kind, title = "", desc = "", imageUrl = "", linkUrl = "", date;
        final Map<String, String> extra = new LinkedHashMap<>();
    }

    final Map<String, Integer> settings = new LinkedHashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> byEmail = new HashMap<>();
    private final Map<String, String> pushTokens = new HashMap<>(); // device_id -> token
    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private final Map<Integer, Moment> moments = new LinkedHashMap<>();
    private final Map<Integer, Comment> comments = new LinkedHashMap<>();
    private final Map<Integer, Talk> talks = new LinkedHashMap<>();
    private final List<Post> posts = new ArrayList<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final List<String> emoticons = new ArrayList<>();
    private final Map<String, String> emailCodes = new HashMap<>(); // uid|email -> code
    private final Map<String, String> lastCodeByEmail = new HashMap<>();
    int latestVersionCode = 0, minimumVersionCode = 0, refusedVersionCode = 0;
    String updateMessage = "A new version of the app is available.";
    // Each server numbers its users from its own start second, so servers started one after another
    // on this machine don't hand out the same chat accounts (the chat server outlives them).
    private int nextId = 1, nextUid = 1 + 1000 * (int) (System.currentTimeMillis() / 1000 % 1000000);
    private final SecureRandom random = new SecureRandom();
    private final String baseUrl;
    private final XmppAccounts xmpp;
    private final Map<String, Set<String>> roomMembers = new HashMap<>(), roomLeft = new HashMap<>();
    final Map<String, Endpoint> routes = new LinkedHashMap<>();

    Backend(String baseUrl, XmppAccounts xmpp) {
        this.baseUrl = baseUrl;
        this.xmpp = xmpp;
        String[] keys = {"point_note", "point_video_per_minute", "cash_video", "point_checkin", "point_talk",
            "point_moment", "point_profile_event", "free_time", "reject_time", "report_blind", "facebook_like",
            "facebook_share", "reward_bank_cash", "reward_paypal_cash", "random_sex"};
        int[] values = {10, 20, 10, 10, 5, 5, 50, 10, 30, 3, 0, 0, 0, 0, 1};
        for (int k = 0; k < keys.length; k++) settings.put(keys[k], values[k]);
        for (int k = 1; k <= 8; k++) {
            emoticons.add(store("emoticon-" + k + ".png", "image/png", emoticonPng(k)));
        }

        route("user/registerEmail", this::registerEmail);
        route("user/register", this::register);
        route("user/login", this::login);
        route("user/logout", this::logout);
        route("user/leaveUser", this::leaveUser);
        route("user/getProfile", r -> meJson(user(r)));
        route("user/updateProfile", this::updateProfile);
        route("user/updateProfileImage", this::updateProfileImage);
        route("user/updateLocation", this::updateLocation);
        route("user/registerGCMToken", this::registerToken);
        route("user/checkin", this::checkin);
        route("user/setVideoNotify", r -> { user(r).alarmVideo = r.yn("alarm_video", true); return null; });
        route("user/setNotifySound", r -> { user(r).sound = r.yn("notify_sound", true); return null; });
        route("user/setNotifyVibration", r -> { user(r).vibration = r.yn("notify_vibration", true); return null; });
        route("user/setLineBusy", r -> { user(r).busy = r.intParam("busy", 0) != 0 ? 1 : 0; return null; });
        route("user/getUserStatusList", this::userStatusList);
        route("club/getUserList", this::clubUserList);
        route("neighbour/getWaitingList", this::waitingList);
        route("history/getChargeInfo", this::chargeInfo);
        route("history/getHistoryList", this::historyList);
        route("message/noteSend", this::noteSend);
        route("message/getEmoticonList", this::emoticonList);
        route("talk/getList", this::talkList);
        route("talk/create", this::talkCreate);
        route("talk/delete", this::talkDelete);
        route("moment/getList", this::momentList);
        route("moment/getItem", this::momentItem);
        route("moment/create", r -> momentSave(r, null));
        route("moment/update", r -> momentSave(r, ownMoment(r)));
        route("moment/delete", this::momentDelete);
        route("moment/like", r -> momentLike(r, true));
        route("moment/likeCancel", r -> momentLike(r, false));
        route("moment/report", this::momentReport);
        route("moment/getCommentList", this::commentList);
        route("moment/postComment", this::commentPost);
        route("moment/deleteComment", this::commentDelete);
        route("moment/sendGift", this::momentGift);
        route("announce/getPopupList", r -> announceList(r, "popup"));
        route("announce/getAnnounceList", r -> announceList(r, "announce"));
        route("announce/getQnaList", r -> announceList(r, "qna"));
        route("notice/getNotices", this::notices);
        route("support/create", r -> support(r, "support"));
        route("support/report", r -> support(r, "report"));
        route("setting/getUpdateInfo", this::updateInfo);
        route("video/requestVideoChat", this::videoRequest);
        route("video/acceptVideoChat", this::videoAccept);
        route("video/cancelVideoChat", this::videoCancel);
        route("video/startVideoChat", r -> callStart(r, false));
        route("video/endVideoChat", r -> callEnd(r, false));
        route("video/sendGift", r -> callGift(r, false));
        route("random/searchRoom", this::randomSearch);
        route("random/startVideoChat", r -> callStart(r, true));
        route("random/leaveRoom", r -> callEnd(r, true));
        route("random/sendGift", r -> callGift(r, true));
        route("upload/images", this::upload);
        route("Iap/purchaseItem", this::purchase);
        route("Iap_one/purchaseItem", this::purchase);
        route("Iap_one/purchaseItemV5", this::purchase);
        route("refund/verifyEmail", this::verifyEmail);
        route("refund/verifyEmailCode", this::verifyEmailCode);
        route("refund/paypal", r -> refund(r, "paypal"));
        route("refund/gift", r -> refund(r, "gift"));
        route("refund/bank", r -> refund(r, "bank"));
    }

    private void route(String path, Endpoint e) {
        routes.put(path, e);
    }

    /** Answers one API call with the whole reply object. */
    synchronized JSONObject dispatch(String path, Req r) {
        JSONObject reply = new JSONObject();
        try {
            Endpoint e = routes.get(path);
            if (e == null) throw new ApiError(E_NOT_FOUND, "Unknown API path: " + path);
            Object data = e.call(r);
            reply.put("result_code", 0);
            reply.put("result_msg", "success");
            reply.put("result_data", data == null ? JSONObject.NULL : data);
        } catch (ApiError err) {
            put(reply, "result_code", err.code);
            put(reply, "result_msg", err.getMessage());
            put(reply, "result_data", JSONObject.NULL);
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
            put(reply, "result_code", E_SERVER);
            put(reply, "result_msg", "Server error: " + ex);
            put(reply, "result_data", JSONObject.NULL);
        }
        return reply;
    }

    synchronized StoredFile file(String name) {
        return files.get(name);
    }

    synchronized String lastEmailCode(String email) {
        return lastCodeByEmail.get(email.trim().toLowerCase(Locale.ROOT));
    }

    synchronized void setBalance(int uid, int point, int cash) {
        User u = users.get(uid);
        if (u == null) throw new IllegalArgumentException("no user " + uid);
        if (point != u.point) addPoint(u, point - u.point, "Balance set", "set by the operator");
        if (cash != u.cash) addCash(u, cash - u.cash, "Balance set", "set by the operator");
    }

    synchronized int addPost(String kind, String title, String desc, String imageUrl, String linkUrl) {
        Post p = post(kind, 0);
        p.title = title;
        p.desc = desc;
        p.imageUrl = imageUrl;
        p.linkUrl = linkUrl;
        return p.id;
    }

    // ---------------------------------------------------------------- helpers

    private static ApiError err(int code, String msg) {
        return new ApiError(code, msg);
    }

    private static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int k = 0; k < kv.length; k += 2) put(o, (String) kv[k], kv[k + 1]);
        return o;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static <T> List<T> page(List<T> all, Req r) {
        int offset = Math.max(0, r.intParam("offset", 0));
        int limit = r.intParam("limit", 20);
        if (limit <= 0) limit = 20;
        if (offset >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(offset, Math.min(all.size(), offset + limit)));
    }

    private int setting(String key) {
        Integer v = settings.get(key);
        return v == null ? 0 : v;
    }

    private User user(int uid) {
        User u = users.get(uid);
        if (u == null) throw err(E_INVALID, "Unknown user " + uid);
        return u;
    }

    /** The acting user, from the uid parameter. */
    private User user(Req r) {
        return user(r.need("uid"));
    }

    private static String email(Req r, String key) {
        String e = r.param(key).toLowerCase(Locale.ROOT);
        if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw err(E_INVALID, "A valid email address is needed");
        return e;
    }

    /**
     * LoginActivity sends Base64(plain), URL-encoded once more before loopj's own form encoding.
     * After the form decoding here that is a URL-encoded Base64 string. Anything that is not
     * Base64 is taken as it is, so register and login always treat a password the same way.
     */
    static String plainPassword(String sent) {
        String s = sent;
        try {
            if (s.contains("%")) s = URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // keep it as sent
        }
        try {
            return new String(Base64.getDecoder().decode(s.replace(' ', '+')), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String hash(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String password(Req r) {
        String plain = plainPassword(r.param("password"));
        if (plain.isEmpty()) throw err(E_INVALID, "A password is needed");
        return plain;
    }

    private void history(User u, int kind, int delta, String title, String desc) {
        History h = new History();
        h.id = nextId++;
        h.kind = kind;
        h.value = delta;
        h.total = kind == 0 ? u.point : u.cash;
        h.title = title;
        h.desc = desc;
        h.date = now();
        u.history.add(h);
    }

    private void addPoint(User u, int delta, String title, String desc) {
        u.point += delta;
        history(u, 0, delta, title, desc);
    }

    private void addCash(User u, int delta, String title, String desc) {
        u.cash += delta;
        history(u, 1, delta, title, desc);
    }

    private void pay(User u, int cost, String title, String desc) {
        if (cost <= 0) return;
        if (u.point < cost) {
            throw err(E_POINTS, "Not enough points: " + cost + " needed, " + u.point + " left");
        }
        addPoint(u, -cost, title, desc);
    }

    private static JSONObject balance(User u) {
        return obj("point", u.point, "cash", u.cash);
    }

    private Post post(String kind, int uid) {
        Post p = new Post();
        p.id = nextId++;
        p.kind = kind;
        p.uid = uid;
        p.date = now();
        posts.add(p);
        return p;
    }

    private String store(String name, String contentType, byte[] data) {
        String safe = name.replaceAll("[^A-Za-z0-9._-]", "_");
        String key = (nextId++) + "-" + (safe.isEmpty() ? "file" : safe);
        files.put(key, new StoredFile(key, contentType, data));
        return baseUrl + "files/" + key;
    }

    // ---------------------------------------------------------------- JSON of users

    /** The user fields User.updateFromJson reads (all required except user_point). */
    private static JSONObject userJson(User u) {
        return obj("uid", u.uid, "user_nickname", u.nickname, "user_profile_image", u.profileImage,
                "user_birth", u.birth, "user_sex", u.sex, "user_motto", u.motto, "user_flag", u.country,
                "user_country", u.country, "user_point", u.point, "user_latitude", u.latitude,
                "user_longitude", u.longitude, "user_busy", u.busy, "user_online", u.online ? "Y" : "N");
    }

    /** The current user as CurrentUser.updateFromJson reads it, with the costs in app_setting. */
    private JSONObject meJson(User u) {
        JSONObject o = userJson(u);
        put(o, "user_cash", u.cash);
        put(o, "user_status", u.status);
        put(o, "user_email", u.email);
        put(o, "user_sound", u.sound ? "Y" : "N");
        put(o, "user_vibration", u.vibration ? "Y" : "N");
        put(o, "user_alarm_video", u.alarmVideo ? "Y" : "N");
        put(o, "user_alarm_note", u.alarmNote ? "Y" : "N");
        put(o, "user_waiting", u.waiting ? "Y" : "N");
        put(o, "profile_event_attended", u.profileEventAttended);
        put(o, "p_type", u.pType);
        put(o, "bing_translate", obj("client_id", "", "client_secret", ""));
        put(o, "app_setting", new JSONObject(settings));
        return o;
    }

    private JSONArray usersJson(List<User> list) {
        JSONArray a = new JSONArray();
        for (User u : list) a.put(userJson(u));
        return a;
    }

    // ---------------------------------------------------------------- accounts

    private User createUser(String email, String plainPassword) {
        User u = new User();
        u.uid = nextUid++;
        u.email = email;
        u.passwordHash = hash(plainPassword);
        u.nickname = email.substring(0, email.indexOf('@'));
        users.put(u.uid, u);
        byEmail.put(email, u);
        addPoint(u, START_POINTS, "Welcome points", "points given to every new account");
        System.out.println("[backend] account " + u.uid + " created for " + email);
        xmpp.ensure(u.uid);
        return u;
    }

    private void session(User u, Req r, String tokenKey) {
        u.online = true;
        if (!r.param("device_id").isEmpty()) u.deviceId = r.param("device_id");
        if (!r.param(tokenKey).isEmpty()) u.pushToken = r.param(tokenKey);
        else if (pushTokens.containsKey(u.deviceId)) u.pushToken = pushTokens.get(u.deviceId);
        if (!r.param("path").isEmpty()) u.pType = r.param("path");
        if (!r.param("partner").isEmpty()) u.partner = r.param("partner");
        xmpp.ensure(u.uid);
    }

    /** Existing email and the same password: that account; another password: -2. */
    private User existing(String email, String plain) {
        User u = byEmail.get(email);
        if (u != null && !u.passwordHash.equals(hash(plain))) {
            throw err(E_DUPLICATE, "This email is already registered");
        }
        return u;
    }

    private Object registerEmail(Req r) {
        String email = email(r, "email");
        String plain = password(r);
        User u = existing(email, plain);
        if (u == null) {
            u = createUser(email, plain);
            u.noProfile = true;
        }
        if (u.noProfile) throw err(E_PROFILE, "Fill in your profile to finish signing up");
        session(u, r, "gcm_token");
        return meJson(u);
    }

    /** Creates the account with its profile, or completes the profile of one made by registerEmail. */
    private Object register(Req r) {
        String email = email(r, "email");
        String plain = password(r);
        if (r.param("nickname").isEmpty()) throw err(E_INVALID, "A nickname is needed");
        User u = existing(email, plain);
        if (u == null) u = createUser(email, plain);
        u.noProfile = false;
        u.nickname = r.param("nickname");
        u.motto = r.param("motto");
        u.profileImage = r.param("profile_image");
        u.sex = r.intParam("sex", u.sex) == 1 ? 1 : 0;
        u.birth = r.intParam("birth", u.birth);
        u.alarmNote = r.yn("alarm_note", u.alarmNote);
        u.alarmVideo = r.yn("alarm_video", u.alarmVideo);
        session(u, r, "gcm_token");
        return meJson(u);
    }

    private Object login(Req r) {
        String email = r.param("email").toLowerCase(Locale.ROOT);
        User u = byEmail.get(email);
        if (u == null) throw err(E_INVALID, "No account with this email");
        if (!u.passwordHash.equals(hash(plainPassword(r.param("password"))))) {
            throw err(E_PASSWORD, "Wrong password");
        }
        session(u, r, "device_token");
        return meJson(u);
    }

    private Object logout(Req r) {
        User u = user(r);
        u.online = false;
        u.busy = 0;
        u.alarmVideo = r.yn("alarm_video", u.alarmVideo);
        return null;
    }

    /** Signs the user out on this device (the About screen's sign-out): offline, and no pushes to the device. */
    private Object leaveUser(Req r) {
        User u = user(r);
        u.online = false;
        if (r.param("device_id").equals(u.deviceId)) u.pushToken = "";
        System.out.println("[backend] account " + u.uid + " (" + u.email + ") signed out");
        return null;
    }

    private Object updateProfile(Req r) {
        User u = user(r);
        if (!r.param("email").isEmpty() && !r.param("email").equalsIgnoreCase(u.email)) {
            String email = email(r, "email");
            if (byEmail.containsKey(email)) throw err(E_DUPLICATE, "This email is already registered");
            byEmail.remove(u.email);
            u.email = email;
            byEmail.put(email, u);
        }
        if (r.params.containsKey("nickname")) {
            if (r.param("nickname").isEmpty()) throw err(E_INVALID, "A nickname is needed");
            u.nickname = r.param("nickname");
        }
        if (r.params.containsKey("profile_image")) u.profileImage = r.param("profile_image");
        if (r.params.containsKey("motto")) u.motto = r.param("motto");
        if (r.params.containsKey("country_code")) u.country = r.param("country_code").toLowerCase(Locale.ROOT);
        u.sex = r.intParam("sex", u.sex) == 1 ? 1 : 0;
        u.birth = r.intParam("birth", u.birth);
        u.alarmNote = r.yn("alarm_note", u.alarmNote);
        u.alarmVideo = r.yn("alarm_video", u.alarmVideo);
        u.sound = r.yn("sound", u.sound);
        u.vibration = r.yn("vibration", u.vibration);
        u.waiting = r.yn("waiting", u.waiting);
        return meJson(u);
    }

    /** The first profile picture earns point_profile_event once (profile_event_attended). */
    private Object updateProfileImage(Req r) {
        User u = user(r);
        u.profileImage = r.param("profile_image");
        if (!u.profileImage.isEmpty() && u.profileEventAttended == 0) {
            u.profileEventAttended = 1;
            addPoint(u, setting("point_profile_event"), "Profile picture event", "first profile picture");
        }
        return meJson(u);
    }

    private Object updateLocation(Req r) {
        User u = user(r);
        u.latitude = r.doubleParam("latitude", u.latitude);
        u.longitude = r.doubleParam("longitude", u.longitude);
        return null;
    }

    private Object registerToken(Req r) {
        String device = r.param("device_id");
        String token = r.param("gcm_token");
        if (device.isEmpty() || token.isEmpty()) throw err(E_INVALID, "device_id and gcm_token are needed");
        pushTokens.put(device, token);
        for (User u : users.values()) {
            if (device.equals(u.deviceId)) u.pushToken = token;
        }
        return null;
    }

    private Object checkin(Req r) {
        User u = user(r);
        if (today().equals(u.lastCheckin)) throw err(E_DENIED, "Already checked in today");
        u.lastCheckin = today();
        addPoint(u, setting("point_checkin"), "Check-in", today());
        return balance(u);
    }

    private Object userStatusList(Req r) {
        user(r);
        JSONArray a = new JSONArray();
        for (String id : r.param("peer_uids").split("[,#\\s]+")) {
            User u;
            try {
                u = users.get(Integer.parseInt(id));
            } catch (NumberFormatException e) {
                continue;
            }
            if (u == null) continue;
            a.put(obj("id", u.uid, "online", u.online ? "Y" : "N", "busy", u.busy,
                    "alarm_video", u.alarmVideo ? "Y" : "N", "point", u.point));
        }
        return a;
    }

    // ---------------------------------------------------------------- user lists

    private List<User> others(User me, Predicate<User> keep) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u != me && keep.test(u)) list.add(u);
        }
        Collections.reverse(list); // newest accounts first
        return list;
    }

    /** sex -1 = all; area -1 = world, any other = domestic (same country); sort 1 = most points given. */
    private Object clubUserList(Req r) {
        final User me = user(r);
        final int sex = r.intParam("sex", -1), area = r.intParam("area", -1);
        List<User> list = others(me, u -> (sex < 0 || u.sex == sex) && (area == -1 || u.country.equals(me.country)));
        if (r.intParam("sort", 0) == 1) list.sort((a, b) -> Integer.compare(b.given, a.given));
        return usersJson(page(list, r));
    }

    /** Users whose profile says waiting, by sex (-1 = all) and country code ("" = all). */
    private Object waitingList(Req r) {
        User me = user(r);
        final int sex = r.intParam("sex", -1);
        final String country = r.param("country_code").toLowerCase(Locale.ROOT);
        return usersJson(page(others(me, u -> u.waiting && (sex < 0 || u.sex == sex)
                && (country.isEmpty() || u.country.equals(country))), r));
    }

    // ---------------------------------------------------------------- points and cash

    private Object chargeInfo(Req r) {
        User u = user(r);
        JSONObject o = balance(u);
        put(o, "fb_like", 0);
        return o;
    }

    /** type 0 = point entries, 1 = cash entries, anything else = both; newest first. */
    private Object historyList(Req r) {
        User u = user(r);
        int type = r.intParam("type", -1);
        List<History> list = new ArrayList<>();
        for (History h : u.history) {
            if (type != 0 && type != 1 || h.kind == type) list.add(0, h);
        }
        JSONArray a = new JSONArray();
        for (History h : page(list, r)) {
            a.put(obj("id", h.id, "title", h.title, "desc", h.desc, "value", h.value, "value_total", h.total,
                    "date", h.date));
        }
        return a;
    }

    private Object noteSend(Req r) {
        User u = user(r);
        User to = user(r.need("to_uid"));
        if (r.param("message").isEmpty()) throw err(E_INVALID, "The note is empty");
        pay(u, setting("point_note"), "Note", "note to " + to.nickname);
        Post p = post("note", u.uid);
        p.toUid = to.uid;
        p.value = r.intParam("type", 0);
        p.desc = r.param("message");
        return balance(u);
    }

    private Object purchase(Req r) {
        user(r);
        throw err(E_RECEIPT, "This server can't verify a store receipt, so no points were added");
    }

    private Object verifyEmail(Req r) {
        User u = user(r);
        String email = email(r, "email");
        if (u.verifiedEmails.contains(email)) throw err(ALREADY_VERIFIED, "This email is already verified");
        String code = String.format("%06d", random.nextInt(1000000));
        emailCodes.put(u.uid + "|" + email, code);
        lastCodeByEmail.put(email, code);
        System.out.println("[backend] email verification code for " + email + " (uid " + u.uid + "): " + code);
        return null;
    }

    private Object verifyEmailCode(Req r) {
        User u = user(r);
        String email = email(r, "email");
        String code = emailCodes.get(u.uid + "|" + email);
        if (code == null) throw err(E_VERIFY, "No code was sent to this email; ask for one first");
        if (!code.equals(r.param("code"))) throw err(E_VERIFY, "Wrong verification code");
        emailCodes.remove(u.uid + "|" + email);
        u.verifiedEmails.add(email);
        return null;
    }

    /** paypal and gift need an email verified by this user; bank needs holder, bank and account. */
    private Object refund(Req r, String kind) {
        User u = user(r);
        int cash = r.need("cash");
        Map<String, String> details = new LinkedHashMap<>();
        if (kind.equals("bank")) {
            for (String k : new String[] {"bank_holder", "phone_number", "citizen_id", "address", "bank", "account_number"}) {
                details.put(k, r.param(k));
            }
            if (r.param("bank_holder").isEmpty() || r.param("bank").isEmpty() || r.param("account_number").isEmpty()) {
                throw err(E_INVALID, "Holder, bank and account number are needed");
            }
        } else {
            String email = email(r, kind.equals("paypal") ? "paypal" : "email");
            if (!u.verifiedEmails.contains(email)) throw err(E_VERIFY, "Verify this email first");
            details.put("email", email);
        }
        if (cash <= 0) throw err(E_INVALID, "The amount must be positive");
        if (u.cash < cash) throw err(E_CASH, "Not enough cash: " + cash + " asked, " + u.cash + " held");
        addCash(u, -cash, "Refund (" + kind + ")", details.toString());
        Post p = post("refund_" + kind, u.uid);
        p.value = cash;
        p.extra.putAll(details);
        return balance(u);
    }

    // ---------------------------------------------------------------- talks

    private JSONObject talkJson(Talk t) {
        JSONObject o = userJson(users.get(t.uid));
        put(o, "id", t.id);
        put(o, "title", t.title);
        put(o, "desc", t.desc);
        put(o, "image_urls", t.imageUrls);
        put(o, "create_date", t.date);
        return o;
    }

    /** sort 1 = male authors, 2 = female authors, 4 = my own, anything else = all; newest first. */
    private Object talkList(Req r) {
        User me = user(r);
        int sort = r.intParam("sort", 0);
        List<Talk> list = new ArrayList<>();
        for (Talk t : talks.values()) {
            User author = users.get(t.uid);
            if (sort == 1 && author.sex != 0 || sort == 2 && author.sex != 1 || sort == 4 && author != me) continue;
            list.add(0, t);
        }
        JSONArray out = new JSONArray();
        for (Talk t : page(list, r)) out.put(talkJson(t));
        return out;
    }

    private Object talkCreate(Req r) {
        User u = user(r);
        if (r.param("title").isEmpty() && r.param("desc").isEmpty()) throw err(E_INVALID, "The talk is empty");
        pay(u, setting("point_talk"), "Talk", r.param("title"));
        Talk t = new Talk();
        t.id = nextId++;
        t.uid = u.uid;
        t.title = r.param("title");
        t.desc = r.param("desc");
        t.imageUrls = r.param("image_urls");
        t.date = now();
        talks.put(t.id, t);
        JSONObject o = balance(u);
        put(o, "id", t.id);
        return o;
    }

    private Object talkDelete(Req r) {
        User u = user(r);
        Talk t = talks.get(r.need("talk_id"));
        if (t == null) throw err(E_INVALID, "No such talk");
        if (t.uid != u.uid) throw err(E_DENIED, "Only the author can delete this talk");
        talks.remove(t.id);
        return null;
    }

    // ---------------------------------------------------------------- moments

    private int commentCount(Moment m) {
        int n = 0;
        for (Comment c : comments.values()) if (c.momentId == m.id) n++;
        return n;
    }

    private JSONObject momentJson(Moment m) {
        JSONObject o = userJson(users.get(m.uid));
        put(o, "id", m.id);
        put(o, "category", m.category);
        put(o, "title", m.title);
        put(o, "desc", m.desc);
        put(o, "image_urls", m.imageUrls);
        put(o, "visit_count", m.visits);
        put(o, "comment_count", commentCount(m));
        put(o, "like_count", m.likes.size());
        put(o, "report_count", m.reports.size());
        put(o, "status", m.status);
        put(o, "create_date", m.date);
        return o;
    }

    private Moment moment(Req r) {
        Moment m = moments.get(r.need("moment_id"));
        if (m == null) throw err(E_INVALID, "No such moment");
        return m;
    }

    private Moment ownMoment(Req r) {
        Moment m = moment(r);
        if (m.uid != user(r).uid) throw err(E_DENIED, "Only the author can change this moment");
        return m;
    }

    /**
     * sort = category (-1 = all); area 0 = all, any other = authors of my country; friend 0 = all,
     * any other = only authors in friend_uids. Moments blinded by reports (status 1) show only to
     * their author. Newest first.
     */
    private Object momentList(Req r) {
        User me = user(r);
        int category = r.intParam("sort", -1), area = r.intParam("area", 0), friend = r.intParam("friend", 0);
        Set<Integer> friends = new HashSet<>();
        for (String id : r.param("friend_uids").split("[,#\\s]+")) {
            try {
                friends.add(Integer.parseInt(id));
            } catch (NumberFormatException ignored) {
                // empty list or stray separator
            }
        }
        List<Moment> list = new ArrayList<>();
        for (Moment m : moments.values()) {
            User author = users.get(m.uid);
            if (m.status != 0 && author != me || category >= 0 && m.category != category
                    || area > 0 && !author.country.equals(me.country) || friend > 0 && !friends.contains(author.uid)) {
                continue;
            }
            list.add(0, m);
        }
        JSONArray out = new JSONArray();
        for (Moment m : page(list, r)) out.put(momentJson(m));
        return out;
    }

    private Object momentItem(Req r) {
        User me = user(r);
        Moment m = moment(r);
        m.visits++;
        JSONObject o = momentJson(m);
        put(o, "is_like", m.likes.contains(me.uid) ? 1 : 0);
        return o;
    }

    private Object momentSave(Req r, Moment m) {
        User u = user(r);
        if (r.param("title").isEmpty() && r.param("desc").isEmpty() && r.param("image_urls").isEmpty()) {
            throw err(E_INVALID, "The moment is empty");
        }
        if (m == null) {
            pay(u, setting("point_moment"), "Moment", r.param("title"));
            m = new Moment();
            m.id = nextId++;
            m.uid = u.uid;
            m.date = now();
            moments.put(m.id, m);
        }
        m.category = r.intParam("category", 0);
        m.title = r.param("title");
        m.desc = r.param("desc");
        m.imageUrls = r.param("image_urls");
        JSONObject o = balance(u);
        put(o, "id", m.id);
        return o;
    }

    private Object momentDelete(Req r) {
        Moment m = ownMoment(r);
        moments.remove(m.id);
        comments.values().removeIf(c -> c.momentId == m.id);
        return null;
    }

    private Object momentLike(Req r, boolean like) {
        User u = user(r);
        Moment m = moment(r);
        if (like ? !m.likes.add(u.uid) : !m.likes.remove(u.uid)) {
            throw err(E_DENIED, like ? "Already liked" : "Not liked");
        }
        return obj("like_count", m.likes.size());
    }

    /** A moment reported by report_blind users is blinded (status 1). */
    private Object momentReport(Req r) {
        User u = user(r);
        Moment m = moment(r);
        if (m.uid == u.uid) throw err(E_DENIED, "You can't report your own moment");
        if (!m.reports.add(u.uid)) throw err(E_DENIED, "Already reported");
        Post p = post("moment_report", u.uid);
        p.value = m.id;
        p.title = r.param("title");
        p.desc = r.param("desc");
        if (m.reports.size() >= Math.max(1, setting("report_blind"))) m.status = 1;
        return obj("report_count", m.reports.size());
    }

    private void thread(List<Comment> out, Map<Integer, List<Comment>> children, int parent) {
        List<Comment> kids = children.get(parent);
        if (kids == null) return;
        for (Comment c : kids) {
            out.add(c);
            thread(out, children, c.id);
        }
    }

    /** Comments in thread order: each comment followed by its replies. */
    private Object commentList(Req r) {
        user(r);
        Moment m = moment(r);
        Map<Integer, List<Comment>> children = new HashMap<>();
        for (Comment c : comments.values()) {
            if (c.momentId != m.id) continue;
            int parent = comments.containsKey(c.parent) ? c.parent : 0;
            children.computeIfAbsent(parent, k -> new ArrayList<>()).add(c);
        }
        List<Comment> ordered = new ArrayList<>();
        thread(ordered, children, 0);
        JSONArray out = new JSONArray();
        for (Comment c : page(ordered, r)) {
            JSONObject o = userJson(users.get(c.uid));
            put(o, "id", c.id);
            put(o, "comment", c.text);
            put(o, "date", c.date);
            put(o, "order", c.order);
            put(o, "depth", c.depth);
            out.put(o);
        }
        return out;
    }

    private Object commentPost(Req r) {
        User u = user(r);
        Moment m = moment(r);
        if (r.param("comment").isEmpty()) throw err(E_INVALID, "The comment is empty");
        Comment parent = comments.get(r.intParam("parent", 0));
        if (parent != null && parent.momentId != m.id) throw err(E_INVALID, "The parent comment is on another moment");
        Comment c = new Comment();
        c.id = nextId++;
        c.momentId = m.id;
        c.uid = u.uid;
        c.parent = parent == null ? 0 : parent.id;
        c.depth = parent == null ? 0 : parent.depth + 1;
        c.order = ++m.commentSeq;
        c.text = r.param("comment");
        c.date = now();
        comments.put(c.id, c);
        return obj("id", c.id, "order", c.order, "depth", c.depth);
    }

    /** The comment's author or the moment's author may delete; replies go with it. */
    private Object commentDelete(Req r) {
        User u = user(r);
        Comment c = comments.get(r.need("cid"));
        if (c == null) throw err(E_INVALID, "No such comment");
        Moment m = moments.get(c.momentId);
        if (c.uid != u.uid && (m == null || m.uid != u.uid)) throw err(E_DENIED, "Not your comment");
        Set<Integer> gone = new HashSet<>(Collections.singleton(c.id));
        boolean more = true;
        while (more) {
            more = false;
            for (Comment x : comments.values()) {
                if (!gone.contains(x.id) && gone.contains(x.parent)) more = gone.add(x.id);
            }
        }
        comments.keySet().removeAll(gone);
        return null;
    }

    /** point moves from the sender's points to the moment author's cash. */
    private Object momentGift(Req r) {
        User u = user(r);
        Moment m = moment(r);
        User author = users.get(m.uid);
        int point = r.need("point");
        if (point <= 0) throw err(E_INVALID, "The gift must be positive");
        if (author == u) throw err(E_DENIED, "You can't send a gift to your own moment");
        pay(u, point, "Moment gift", "to " + author.nickname);
        u.given += point;
        addCash(author, point, "Moment gift", "from " + u.nickname);
        return balance(u);
    }

    // ---------------------------------------------------------------- announcements, support, settings

    private Object announceList(Req r, String kind) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts) if (p.kind.equals(kind)) list.add(0, p);
        JSONArray out = new JSONArray();
        for (Post p : page(list, r)) {
            out.put(obj("id", p.id, "title", p.title, "desc", p.desc, "image_url", p.imageUrl, "date", p.date));
        }
        return out;
    }

    /** Reply shape of com.selnedor.ui.NoticeDialogFragment: {auto: [...], manual: [...]}. */
    private Object notices(Req r) {
        JSONArray auto = new JSONArray(), manual = new JSONArray();
        for (Post p : posts) {
            if (!p.kind.equals("notice_auto") && !p.kind.equals("notice_manual")) continue;
            (p.kind.equals("notice_auto") ? auto : manual).put(
                    obj("id", p.id, "image_url", p.imageUrl, "text", p.desc, "link_url", p.linkUrl));
        }
        return obj("auto", auto, "manual", manual);
    }

    synchronized List<Map<String, String>> posts(String kind) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Post p : posts) {
            if (!p.kind.equals(kind)) continue;
            Map<String, String> m = new LinkedHashMap<>();
            m.put("uid", String.valueOf(p.uid));
            m.put("to_uid", String.valueOf(p.toUid));
            m.put("title", p.title);
            m.put("desc", p.desc);
            m.put("image_url", p.imageUrl);
            m.putAll(p.extra);
            list.add(m);
        }
        return list;
    }

    synchronized String pushToken(int uid) {
        User u = users.get(uid);
        return u == null ? null : u.pushToken;
    }

    private Object support(Req r, String kind) {
        User u = user(r);
        User reported = kind.equals("report") ? user(r.need("report_uid")) : null;
        if (r.param("desc").isEmpty() && r.param("image_url").isEmpty() && r.param("title").isEmpty()) {
            throw err(E_INVALID, "Nothing to send");
        }
        Post p = post(kind, u.uid);
        p.toUid = reported == null ? 0 : reported.uid;
        p.title = r.param("title");
        p.desc = r.param("desc");
        p.imageUrl = r.param("image_url");
        if (reported == null) p.extra.put("category", r.param("category"));
        return obj("id", p.id);
    }

    private Object emoticonList(Req r) {
        user(r);
        JSONArray out = new JSONArray();
        for (String url : emoticons) out.put(obj("emoticon", url));
        return out;
    }

    /** An app older than the latest version gets the update reply; an up-to-date one gets code 1. */
    private Object updateInfo(Req r) {
        int version;
        try {
            version = Integer.parseInt(r.headers.getOrDefault("app-version-code", "0").trim());
        } catch (NumberFormatException e) {
            version = 0;
        }
        if (version >= latestVersionCode) throw err(UP_TO_DATE, "The app is up to date");
        String pkg = r.headers.getOrDefault("app-package", "ad.jleaveon.v01");
        int force = version < refusedVersionCode ? 2 : version < minimumVersionCode ? 1 : 0;
        return obj("force_update", force, "package", pkg, "update_msg", updateMessage);
    }

    private Object upload(Req r) {
        int category = r.intParam("category", 0);
        JSONArray urls = new JSONArray();
        for (StoredFile f : r.files) urls.put(store("c" + category + "-" + f.name, f.contentType, f.data));
        return obj("file_urls", urls);
    }

    // ---------------------------------------------------------------- video calls and random match

    /** Users of sex 0 pay point_video_per_minute; users of sex 1 earn cash_video from a paying peer. */
    private static boolean payer(User u) {
        return u.sex == 0;
    }

    private Room room(Req r, boolean random) {
        Room rm = rooms.get(r.need("room_id"));
        if (rm == null || rm.random != random) throw err(E_INVALID, "No such room");
        int uid = r.need("uid");
        if (rm.fromUid != uid && rm.toUid != uid) throw err(E_DENIED, "You are not in this room");
        return rm;
    }

    private User peer(Room rm, User u) {
        int other = rm.fromUid == u.uid ? rm.toUid : rm.fromUid;
        return users.get(other);
    }

    private int rate() {
        return Math.max(1, setting("point_video_per_minute"));
    }

    private void needCallPoints(User u) {
        if (payer(u) && u.point < rate()) {
            throw err(E_POINTS, "Not enough points for a video chat: " + rate() + " per minute, " + u.point + " left");
        }
    }

    /** Seconds the paying side(s) can afford, in whole minutes; MAX_CALL_SECONDS when nobody pays. */
    private int chatMaxTime(Room rm) {
        int max = MAX_CALL_SECONDS;
        for (int uid : new int[] {rm.fromUid, rm.toUid}) {
            User u = users.get(uid);
            if (u != null && payer(u)) max = Math.min(max, u.point / rate() * 60);
        }
        return max;
    }

    private JSONObject videoRoomJson(Room rm) {
        return obj("room_id", rm.id, "room_base", baseUrl + "room", "room_name", "meet-" + rm.id,
                "chat_max_time", chatMaxTime(rm), "is_ai", 0);
    }

    private Room newRoom(boolean random, int from, int to, String state) {
        Room rm = new Room();
        rm.id = nextId++;
        rm.random = random;
        rm.fromUid = from;
        rm.toUid = to;
        rm.state = state;
        rooms.put(rm.id, rm);
        return rm;
    }

    private Object videoRequest(Req r) {
        User u = user(r);
        User from = user(r.intParam("from_uid", u.uid));
        User to = user(r.need("to_uid"));
        if (from == to) throw err(E_INVALID, "You can't call yourself");
        needCallPoints(from);
        return videoRoomJson(newRoom(false, from.uid, to.uid, "requested"));
    }

    private Object videoAccept(Req r) {
        User u = user(r);
        Room rm = room(r, false);
        if (rm.toUid != u.uid) throw err(E_DENIED, "Only the callee can accept");
        if (!rm.state.equals("requested")) throw err(E_INVALID, "The call is no longer waiting (" + rm.state + ")");
        needCallPoints(u);
        rm.state = "accepted";
        return videoRoomJson(rm);
    }

    private Object videoCancel(Req r) {
        user(r);
        Room rm = room(r, false);
        if (rm.state.equals("requested") || rm.state.equals("accepted")) rm.state = "canceled";
        return null;
    }

    private Object callStart(Req r, boolean random) {
        user(r);
        Room rm = room(r, random);
        if (!rm.state.equals("accepted") && !rm.state.equals("matched") && !rm.state.equals("started")) {
            throw err(E_INVALID, "The call can't start (" + rm.state + ")");
        }
        if (!rm.state.equals("started")) {
            rm.state = "started";
            rm.startedAt = System.currentTimeMillis();
        }
        return obj("room_id", rm.id, "chat_max_time", chatMaxTime(rm));
    }

    /**
     * Charges (or pays) the calling user once for the duration sent: nothing up to free_time
     * seconds, then per started minute, and frees both sides' lines (the callee's was set busy when
     * it rang). A waiting random room is just closed.
     */
    private Object callEnd(Req r, boolean random) {
        User u = user(r);
        Room rm = room(r, random);
        if (rm.state.equals("waiting")) {
            rm.state = "canceled";
            return balance(u);
        }
        int seconds = r.intParam("duration_in_second", 0);
        User peer = peer(rm, u);
        if (rm.settled.add(u.uid) && seconds > setting("free_time") && peer != null) {
            int minutes = (seconds + 59) / 60;
            if (payer(u)) {
                int cost = Math.min(u.point, minutes * rate());
                if (cost > 0) addPoint(u, -cost, "Video chat", minutes + " min with " + peer.nickname);
            } else if (payer(peer)) {
                addCash(u, minutes * setting("cash_video"), "Video chat", minutes + " min with " + peer.nickname);
            }
        }
        if (!rm.state.equals("canceled")) rm.state = "ended";
        u.busy = 0;
        if (peer != null) peer.busy = 0;
        return balance(u);
    }

    /** A gift of box minutes: box * point_video_per_minute points become box * cash_video cash of the peer. */
    private Object callGift(Req r, boolean random) {
        User u = user(r);
        User from = user(r.intParam("from_uid", u.uid));
        User to = user(r.need("to_uid"));
        Room rm = room(r, random);
        if (peer(rm, from) != to) throw err(E_DENIED, "The receiver is not in this room");
        int box = r.intParam("box", 1);
        if (box <= 0) throw err(E_INVALID, "box must be positive");
        int cost = box * rate(), gain = box * setting("cash_video");
        pay(from, cost, "Video gift", "to " + to.nickname);
        from.given += cost;
        addCash(to, gain, "Video gift", "from " + from.nickname);
        JSONObject o = balance(from);
        put(o, "gift_point", cost);
        put(o, "gift_cash", gain);
        return o;
    }

    /**
     * Joins the oldest waiting room whose creator suits fav_sex (-1 = anyone) and wants this
     * user's sex; otherwise opens a room and waits. The creator is the "from" side.
     */
    private Object randomSearch(Req r) {
        User u = user(r);
        int fav = r.intParam("fav_sex", -1);
        needCallPoints(u);
        Room found = null;
        for (Room rm : rooms.values()) {
            if (!rm.random || !rm.state.equals("waiting")) continue;
            if (rm.fromUid == u.uid) {
                rm.state = "canceled"; // an earlier search of this user
                continue;
            }
            User creator = users.get(rm.fromUid);
            if (found == null && (fav < 0 || creator.sex == fav) && (rm.favSex < 0 || rm.favSex == u.sex)) {
                found = rm;
            }
        }
        if (found != null) {
            found.toUid = u.uid;
            found.state = "matched";
        } else {
            found = newRoom(true, u.uid, 0, "waiting");
            found.favSex = fav;
        }
        return obj("id", found.id, "room_base", baseUrl + "room", "room_name", "random-" + found.id,
                "create_uid", found.fromUid, "join_uid", found.toUid, "create_user", userJson(users.get(found.fromUid)));
    }

    // ---------------------------------------------------------------- call rooms

    /**
     * The room server the call screens join (AppRTC-like, at room_base = <server>/room): POST
     * join/<room>?client=<id>, leave/<room>?client=<id> or state/<room> answers the clients in the
     * room and those who left it: {"members": [...], "left": [...]}. Null for an unknown action.
     */
    synchronized JSONObject callRoom(String action, String room, String client) {
        Set<String> in = roomMembers.computeIfAbsent(room, k -> new LinkedHashSet<>());
        Set<String> left = roomLeft.computeIfAbsent(room, k -> new LinkedHashSet<>());
        if (action.equals("join") && !client.isEmpty()) {
            left.remove(client);
            in.add(client);
        } else if (action.equals("leave")) {
            if (in.remove(client)) left.add(client);
        } else if (!action.equals("state")) {
            return null;
        }
        return obj("members", new JSONArray(in), "left", new JSONArray(left));
    }

    // ---------------------------------------------------------------- emoticon images

    /** A 48x48 PNG smiley in one of eight colours, drawn pixel by pixel. */
    static byte[] emoticonPng(int k) {
        int size = 48;
        int[] colours = {0xFFD54F, 0xFF8A65, 0x81C784, 0x64B5F6, 0xBA68C8, 0xF06292, 0x4DD0E1, 0xA1887F};
        int face = colours[(k - 1) % colours.length];
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                double dx = x - 23.5, dy = y - 23.5, d = Math.sqrt(dx * dx + dy * dy);
                boolean eye = Math.hypot(x - 16.5, y - 18.5) < 3 || Math.hypot(x - 30.5, y - 18.5) < 3;
                boolean mouth = d > 11 && d < 14 && y > 27;
                int argb = d >= 22 ? 0 : (eye || mouth) ? 0xFF333333 : 0xFF000000 | face;
                raw.write(argb >> 16 & 0xFF);
                raw.write(argb >> 8 & 0xFF);
                raw.write(argb & 0xFF);
                raw.write(argb >>> 24);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(0x89);
        png.write('P');
        png.write('N');
        png.write('G');
        png.write(0x0D);
        png.write(0x0A);
        png.write(0x1A);
        png.write(0x0A);
        byte[] ihdr = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 6, 0, 0, 0};
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16 & 0xFF);
        out.write(v >>> 8 & 0xFF);
        out.write(v & 0xFF);
    }
}
