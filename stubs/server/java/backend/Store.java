/*
 * Stand-in for the app's web API: the in-memory state of the backend (loaded from /backend-seed.json)
 * and the JSON objects the app reads, computed from that state for a given viewer.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {
    static final String CDN = "http://cdn.example/";

    /** A many-to-many relation kept in insertion order per left key (uid → bigid, uid → starUid, ...). */
    static final class Rel {
        final Map<String, LinkedHashSet<String>> m = new LinkedHashMap<>();

        boolean add(String a, String b) {
            LinkedHashSet<String> s = m.get(a);
            if (s == null) {
                m.put(a, s = new LinkedHashSet<>());
            }
            return s.add(b);
        }

        boolean remove(String a, String b) {
            Set<String> s = m.get(a);
            return s != null && s.remove(b);
        }

        boolean has(String a, String b) {
            Set<String> s = m.get(a);
            return s != null && s.contains(b);
        }

        /** Right keys of a, newest first. */
        List<String> of(String a) {
            List<String> l = m.containsKey(a) ? new ArrayList<>(m.get(a)) : new ArrayList<String>();
            Collections.reverse(l);
            return l;
        }

        /** Left keys related to b. */
        List<String> to(String b) {
            List<String> l = new ArrayList<>();
            for (Map.Entry<String, LinkedHashSet<String>> e : m.entrySet()) {
                if (e.getValue().contains(b)) {
                    l.add(e.getKey());
                }
            }
            return l;
        }

        int count(String b) {
            return to(b).size();
        }
    }

    final JsonObject seed;
    final String defaultUid;
    final int levelStep;
    final long started = now();
    long seq;
    int nextUid = 20001, nextPost = 21000001, nextCid = 5000001, nextMsg = 1, nextUpload = 1;

    final Map<String, JsonObject> users = new LinkedHashMap<>(), posts = new LinkedHashMap<>(),
            comments = new LinkedHashMap<>(), pics = new LinkedHashMap<>();
    final Map<Integer, JsonObject> groups = new LinkedHashMap<>(), picGroups = new LinkedHashMap<>(),
            topics = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>(), devices = new HashMap<>();
    /** uid → bigid (likes, unlikes, favs, reports), uid → cid (diggs), follower → star, uid → groupid, uid → notice id. */
    final Rel likes = new Rel(), unlikes = new Rel(), favs = new Rel(), reports = new Rel(), diggs = new Rel(),
            stars = new Rel(), members = new Rel(), closedNotices = new Rel();
    final Map<String, Map<String, Integer>> votes = new HashMap<>();
    final Set<String> blacklist = new HashSet<>();
    /** Devices that went through logins/reg (seed users count as registered); a plain login does not register. */
    final Set<String> registered = new HashSet<>();
    /** "uid:groupid" → {epoch day of the last check-in, consecutive days}. */
    final Map<String, long[]> checkins = new HashMap<>();
    final List<JsonObject> messages = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();

    static final Comparator<JsonObject> NEWEST = new Comparator<JsonObject>() {
        @Override
        public int compare(JsonObject a, JsonObject b) {
            int c = Long.compare(lng(b, "createdAt"), lng(a, "createdAt"));
            return c != 0 ? c : Long.compare(lng(b, "seq"), lng(a, "seq"));
        }
    };
    static final Comparator<JsonObject> OLDEST = Collections.reverseOrder(NEWEST);

    Store() {
        InputStream in = Store.class.getResourceAsStream("/backend-seed.json");
        if (in == null) {
            throw new IllegalStateException("backend-seed.json is not on the class path");
        }
        seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        defaultUid = str(seed, "defaultUid");
        levelStep = Math.max(1, num(seed, "levelStep"));
        for (JsonElement e : arr(seed, "users")) {
            JsonObject u = created(e.getAsJsonObject());
            users.put(str(u, "uid"), u);
            if (!str(u, "deviceid").isEmpty()) {
                devices.put(str(u, "deviceid"), str(u, "uid"));
                registered.add(str(u, "deviceid"));
            }
        }
        for (JsonElement e : arr(seed, "follows")) {
            stars.add(e.getAsJsonArray().get(0).getAsString(), e.getAsJsonArray().get(1).getAsString());
        }
        for (JsonElement e : arr(seed, "groups")) {
            JsonObject g = created(e.getAsJsonObject());
            groups.put(num(g, "groupid"), g);
            for (JsonElement m : arr(g, "members")) {
                members.add(m.getAsString(), str(g, "groupid"));
            }
        }
        for (JsonElement e : arr(seed, "topics")) {
            topics.put(num(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : arr(seed, "posts")) {
            JsonObject p = created(e.getAsJsonObject());
            String id = str(p, "bigid");
            JsonArray urls = new JsonArray();
            for (int i = 1; i <= num(p, "pics"); i++) {
                urls.add(CDN + "img/post/" + id + "-" + i + "_640x640.jpg");
            }
            p.add("pics", urls);
            p.addProperty("lastCmtAt", lng(p, "createdAt"));
            for (JsonElement u : arr(p, "likes")) {
                likes.add(u.getAsString(), id);
            }
            for (JsonElement u : arr(p, "favs")) {
                favs.add(u.getAsString(), id);
            }
            if (p.has("votes")) {
                Map<String, Integer> v = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> ve : p.getAsJsonObject("votes").entrySet()) {
                    v.put(ve.getKey(), ve.getValue().getAsInt());
                }
                votes.put(id, v);
            }
            posts.put(id, p);
            nextPost = id.matches("\\d+") ? Math.max(nextPost, Integer.parseInt(id) + 1) : nextPost;
        }
        for (JsonElement e : arr(seed, "comments")) {
            JsonObject c = created(e.getAsJsonObject());
            JsonObject p = posts.get(str(c, "bigid"));
            p.addProperty("floors", num(p, "floors") + 1);
            p.addProperty("lastCmtAt", Math.max(lng(p, "lastCmtAt"), lng(c, "createdAt")));
            c.addProperty("floor", num(p, "floors"));
            for (JsonElement u : arr(c, "diggs")) {
                diggs.add(u.getAsString(), str(c, "cid"));
            }
            comments.put(str(c, "cid"), c);
            nextCid = Math.max(nextCid, Integer.parseInt(str(c, "cid")) + 1);
        }
        for (JsonElement e : arr(seed, "picGroups")) {
            picGroups.put(num(e.getAsJsonObject(), "groupid"), e.getAsJsonObject());
        }
        for (JsonElement e : arr(seed, "pics")) {
            JsonObject p = created(e.getAsJsonObject());
            pics.put(str(p, "bigid"), p);
        }
    }

    private JsonObject created(JsonObject o) {
        o.addProperty("seq", ++seq);
        o.addProperty("createdAt", started - 60L * lng(o, "ago"));
        return o;
    }

    // ---------------------------------------------------------------- small helpers

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static long today() {
        return LocalDate.now().toEpochDay();
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static long lng(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static boolean bool(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject wrap(JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String img(String kind, String id, int w, int h, String ext) {
        return CDN + "img/" + kind + "/" + id + "_" + w + "x" + h + "." + ext;
    }

    // ---------------------------------------------------------------- users, auth and levels

    String viewer(String token) {
        String uid = token == null ? null : tokens.get(token);
        return uid != null && users.containsKey(uid) ? uid : defaultUid;
    }

    String token(String uid) {
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (e.getValue().equals(uid)) {
                return e.getKey();
            }
        }
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, uid);
        return t;
    }

    /** The device's user, made new (with no nickname) the first time the device is seen. */
    JsonObject deviceUser(String deviceid) {
        if (devices.containsKey(deviceid)) {
            return users.get(devices.get(deviceid));
        }
        JsonObject u = new JsonObject();
        String uid = String.valueOf(nextUid++);
        u.addProperty("uid", uid);
        u.addProperty("uname", ""); // no nickname yet: the app asks for one before a first comment or post
        u.addProperty("gender", 3);
        u.addProperty("deviceid", deviceid);
        u.addProperty("seq", ++seq);
        u.addProperty("createdAt", now());
        users.put(uid, u);
        devices.put(deviceid, uid);
        return u;
    }

    JsonObject authUser(String uid) {
        JsonObject o = user(uid);
        o.addProperty("auth", token(uid));
        o.addProperty("deviceid", str(users.get(uid), "deviceid"));
        return o;
    }

    int level(int score) {
        return Math.min(arr(seed, "levels").size(), 1 + score / levelStep);
    }

    /** Adds points to a user and returns the LevelAlert the app shows as "+N萌点 message". */
    JsonObject award(String uid, int points, String message) {
        JsonObject u = users.get(uid);
        int before = num(u, "score"), after = before + points;
        u.addProperty("score", after);
        int lv = level(after);
        JsonObject a = new JsonObject();
        a.addProperty("getNewMission", points);
        a.addProperty("getNewLevel", lv > level(before) ? lv : 0);
        a.addProperty("currentLevelNumber", lv);
        a.addProperty("currentLevelMission", after);
        a.addProperty("nextLevelNumber", lv + 1);
        a.addProperty("nextLevelMission", lv * levelStep);
        a.addProperty("message", message);
        return a;
    }

    String icon(String uid) {
        String i = str(users.get(uid), "icon");
        return i.isEmpty() ? img("avatar", uid, 120, 120, "png") : i;
    }

    JsonObject user(String uid) {
        JsonObject u = users.get(uid), o = new JsonObject();
        if (u == null) {
            return o;
        }
        for (String k : new String[]{"uid", "uname", "desc", "birthday", "zodiac", "identity", "role"}) {
            o.addProperty(k, str(u, k));
        }
        o.addProperty("icon", icon(uid));
        o.addProperty("gender", String.valueOf(num(u, "gender") == 0 ? 3 : num(u, "gender")));
        o.addProperty("createdAt", lng(u, "createdAt"));
        o.addProperty("isSuperUser", bool(u, "isSuperUser"));
        o.addProperty("pushStats", u.has("pushStats") ? num(u, "pushStats") : 1);
        int score = num(u, "score"), lv = level(score);
        JsonObject levels = new JsonObject();
        levels.addProperty("number", lv);
        levels.addProperty("title", arr(seed, "levels").get(lv - 1).getAsString());
        levels.addProperty("currentMission", score);
        levels.addProperty("nextMission", lv * levelStep);
        o.add("levels", levels);
        JsonObject counter = new JsonObject();
        counter.addProperty("user_star", stars.of(uid).size());
        counter.addProperty("user_fans", stars.count(uid));
        counter.addProperty("user_posts", postsBy(uid, false).size());
        counter.addProperty("user_favs", favs.of(uid).size());
        o.add("counter", counter);
        JsonArray medals = new JsonArray();
        if (bool(u, "isSuperUser")) {
            medals.add(medal("管理员"));
        }
        for (JsonObject g : groups.values()) {
            if (uid.equals(str(g, "founder"))) {
                medals.add(medal(str(g, "title") + "萌主"));
            }
        }
        o.add("medals", medals);
        if (u.has("functionSet")) {
            o.add("functionSet", u.get("functionSet"));
        }
        return o;
    }

    private static JsonObject medal(String title) {
        JsonObject m = new JsonObject();
        m.addProperty("title", title);
        return m;
    }

    JsonObject ref(String uid) {
        return wrap(user(uid));
    }

    // ---------------------------------------------------------------- groups, topics, check-ins

    int memberType(int gid, String uid) {
        JsonObject g = groups.get(gid);
        if (g == null) {
            return 0;
        }
        if (uid.equals(str(g, "founder"))) {
            return 1;
        }
        for (JsonElement a : arr(g, "admins")) {
            if (uid.equals(a.getAsString())) {
                return 2;
            }
        }
        return members.has(uid, String.valueOf(gid)) ? 3 : 0;
    }

    /** Super users moderate everything; founders and admins their own group. */
    boolean canModerate(String uid, int gid) {
        int t = memberType(gid, uid);
        return bool(users.get(uid), "isSuperUser") || t == 1 || t == 2;
    }

    List<String> groupMembers(int gid) {
        List<String> l = new ArrayList<>();
        for (String uid : users.keySet()) {
            if (memberType(gid, uid) > 0) {
                l.add(uid);
            }
        }
        return l;
    }

    static int checkinPoints(long days) {
        return (int) Math.min(days, 5) + 2;
    }

    JsonObject checkInfo(int gid, String uid) {
        long[] c = checkins.get(uid + ":" + gid);
        long t = today();
        long days = c == null || c[0] < t - 1 ? 0 : c[1];
        boolean done = c != null && c[0] == t;
        JsonObject o = new JsonObject();
        o.addProperty("constantDays", days);
        o.addProperty("nextConstantMission", checkinPoints(days + 1));
        o.addProperty("isChecked", done);
        return o;
    }

    /** Posters of a group, most posts first. */
    List<String> topPosters(int gid) {
        final Map<String, Integer> n = new HashMap<>();
        for (JsonObject p : posts.values()) {
            if (num(p, "groupid") == gid && !bool(p, "offline") && !blacklist.contains(str(p, "uid"))) {
                Integer c = n.get(str(p, "uid"));
                n.put(str(p, "uid"), c == null ? 1 : c + 1);
            }
        }
        List<String> l = new ArrayList<>(n.keySet());
        Collections.sort(l, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return n.get(b) - n.get(a);
            }
        });
        return l;
    }

    JsonObject group(JsonObject g, String v, boolean full) {
        int gid = num(g, "groupid");
        JsonObject o = new JsonObject();
        o.addProperty("groupid", gid);
        o.addProperty("coverimg", img("group", String.valueOf(gid), 120, 120, "png"));
        o.addProperty("url", img("group", gid + "-big", 750, 400, "jpg"));
        for (String k : new String[]{"title", "desc", "description", "groupName"}) {
            o.addProperty(k, str(g, k));
        }
        o.addProperty("groupId", num(g, "groupId"));
        o.addProperty("memberType", memberType(gid, v));
        o.addProperty("isAnonymous", bool(g, "isAnonymous"));
        o.addProperty("isAutoMatchPic", bool(g, "isAutoMatchPic"));
        o.addProperty("addingMode", num(g, "addingMode"));
        o.addProperty("createdAt", lng(g, "createdAt"));
        List<JsonObject> gp = groupPosts(gid, v);
        long dayStart = LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        int dayCmts = 0;
        for (JsonObject c : comments.values()) {
            JsonObject p = posts.get(str(c, "bigid"));
            if (p != null && num(p, "groupid") == gid && lng(c, "createdAt") >= dayStart) {
                dayCmts++;
            }
        }
        JsonObject counter = new JsonObject();
        counter.addProperty("group_posts", gp.size());
        counter.addProperty("group_members", groupMembers(gid).size());
        counter.addProperty("group_daycmts", dayCmts);
        o.add("counter", wrap(counter));
        o.add("tags", arr(g, "tags"));
        o.add("types", arr(g, "types"));
        if (memberType(gid, v) > 0) {
            o.add("checkInfo", checkInfo(gid, v));
        }
        if (!full) {
            return o;
        }
        Collections.sort(gp, NEWEST);
        if (!gp.isEmpty()) {
            JsonObject last = new JsonObject();
            last.addProperty("title", str(gp.get(0), "title").isEmpty() ? digest(gp.get(0)) : str(gp.get(0), "title"));
            last.addProperty("createdAt", lng(gp.get(0), "createdAt"));
            o.add("lastpost", wrap(last));
        }
        o.add("userinfo", ref(str(g, "founder")));
        JsonArray hot = new JsonArray();
        for (String uid : topPosters(gid)) {
            if (hot.size() < 5) {
                hot.add(user(uid));
            }
        }
        o.add("hotUserList", hot);
        JsonArray ts = new JsonArray();
        for (JsonObject t : topics.values()) {
            if (num(t, "groupid") == gid) {
                ts.add(topic(str(t, "topic")));
            }
        }
        o.add("groupTopic", ts);
        List<JsonObject> notes = moderatorNotes(gid, "");
        if (!notes.isEmpty()) {
            o.add("lastmoderator", wrap(notes.get(0)));
        }
        return o;
    }

    List<JsonObject> moderatorNotes(int gid, String uid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(seed, "moderatorNotes")) {
            JsonObject n = e.getAsJsonObject();
            if (num(n, "groupid") == gid && (uid.isEmpty() || uid.equals(str(n, "uid")))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", num(n, "id"));
                o.addProperty("title", str(n, "title"));
                o.addProperty("createdAt", started - 60L * lng(n, "ago"));
                o.addProperty("groupid", gid);
                o.addProperty("bigImg", img("moderator", str(n, "id"), 640, 320, "jpg"));
                o.addProperty("body", str(n, "body"));
                o.add("userinfo", ref(str(n, "uid")));
                l.add(o);
            }
        }
        Collections.sort(l, NEWEST);
        return l;
    }

    JsonObject topicRecord(String title) {
        for (JsonObject t : topics.values()) {
            if (str(t, "topic").equals(title)) {
                return t;
            }
        }
        return null;
    }

    /** Topic view for any title; a title without a record still gets its posts counted. */
    JsonObject topic(String title) {
        JsonObject t = topicRecord(title), o = new JsonObject();
        int id = t == null ? 0 : num(t, "id");
        o.addProperty("id", id);
        o.addProperty("groupid", num(t, "groupid"));
        o.addProperty("topic", title);
        o.addProperty("topic_url", img("topic", String.valueOf(id), 640, 320, "jpg"));
        o.addProperty("desc", str(t, "desc"));
        JsonObject counter = new JsonObject();
        counter.addProperty("topic_posts", topicPosts(title, null).size());
        o.add("counter", wrap(counter));
        return o;
    }

    // ---------------------------------------------------------------- posts and comments

    boolean visible(JsonObject p, String v) {
        return !bool(p, "offline") && !blacklist.contains(str(p, "uid")) && !reports.has(v, str(p, "bigid"));
    }

    /** Posts the lists show; one with no group (the rules post) is reached only by its bigid. */
    List<JsonObject> visiblePosts(String v) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : posts.values()) {
            if (visible(p, v) && p.has("groupid")) {
                l.add(p);
            }
        }
        return l;
    }

    List<JsonObject> groupPosts(int gid, String v) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : visiblePosts(v)) {
            if (num(p, "groupid") == gid) {
                l.add(p);
            }
        }
        return l;
    }

    List<JsonObject> topicPosts(String title, String v) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : posts.values()) {
            boolean shown = v == null ? !bool(p, "offline") && !blacklist.contains(str(p, "uid")) : visible(p, v);
            if (shown && !bool(p, "isAdvise") && (title.equals(str(p, "tags")) || str(p, "body").contains("#" + title + "#")
                    || str(p, "body").startsWith(title))) {
                l.add(p);
            }
        }
        return l;
    }

    /** Posts of a user; the author also sees his own offline posts. */
    List<JsonObject> postsBy(String uid, boolean own) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : posts.values()) {
            if (uid.equals(str(p, "uid")) && (own || !bool(p, "offline"))) {
                l.add(p);
            }
        }
        Collections.sort(l, NEWEST);
        return l;
    }

    List<JsonObject> commentsOf(String bigid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : comments.values()) {
            if (bigid.equals(str(c, "bigid")) && !blacklist.contains(str(c, "uid"))) {
                l.add(c);
            }
        }
        Collections.sort(l, OLDEST);
        return l;
    }

    int hot(JsonObject p) {
        String id = str(p, "bigid");
        return 2 * likes.count(id) + 2 * favs.count(id) + 3 * commentsOf(id).size() + num(p, "views") / 10;
    }

    Comparator<JsonObject> byHot() {
        return new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = hot(b) - hot(a);
                return c != 0 ? c : NEWEST.compare(a, b);
            }
        };
    }

    static final Comparator<JsonObject> TOP_FIRST = new Comparator<JsonObject>() {
        @Override
        public int compare(JsonObject a, JsonObject b) {
            int c = Boolean.compare(bool(b, "isTop"), bool(a, "isTop"));
            return c != 0 ? c : NEWEST.compare(a, b);
        }
    };

    static String digest(JsonObject p) {
        String b = str(p, "body").replaceAll("\\s+", " ").trim();
        return b.length() > 60 ? b.substring(0, 60) + "…" : b;
    }

    private void base(JsonObject o, String id, String v, String title, String desc, JsonArray sharePics,
                      int commentCount, int views) {
        o.addProperty("bigid", id);
        JsonObject share = new JsonObject();
        share.addProperty("title", title);
        share.addProperty("desc", desc);
        share.addProperty("url", "http://www.sharesite.example/cn/" + id);
        share.add("pics", sharePics);
        o.add("shareInfo", share);
        o.addProperty("isLiked", likes.has(v, id));
        o.addProperty("isUnLiked", unlikes.has(v, id));
        o.addProperty("isFaved", favs.has(v, id));
        JsonObject counter = new JsonObject();
        counter.addProperty("content_likes", likes.count(id));
        counter.addProperty("content_unlikes", unlikes.count(id));
        counter.addProperty("content_comments", commentCount);
        counter.addProperty("content_favs", favs.count(id));
        counter.addProperty("content_views", views);
        o.add("counter", wrap(counter));
    }

    /** PostFeed as the lists return it. */
    JsonObject feed(JsonObject p, String v) {
        String id = str(p, "bigid"), uid = str(p, "uid");
        int gid = num(p, "groupid");
        JsonObject g = groups.get(gid), o = new JsonObject();
        JsonArray ps = arr(p, "pics");
        List<JsonObject> cs = commentsOf(id);
        String title = str(p, "title").isEmpty() ? digest(p) : str(p, "title");
        base(o, id, v, title, digest(p), ps, cs.size(), num(p, "views"));
        o.addProperty("weight", hot(p));
        o.add("userinfo", ref(uid));
        o.addProperty("isStar", stars.has(v, uid));
        o.addProperty("isFans", stars.has(uid, v));
        o.addProperty("isMe", uid.equals(v));
        o.addProperty("groupid", gid);
        o.addProperty("channelName", str(g, "title"));
        o.addProperty("isSubscribe", memberType(gid, v) > 0);
        o.addProperty("title", title);
        o.addProperty("url", "");
        o.addProperty("digest", digest(p));
        JsonObject orig = posts.get(str(p, "repostOf"));
        o.addProperty("from", orig != null ? "转自 " + str(groups.get(num(orig, "groupid")), "title") : str(g, "title"));
        o.addProperty("mode", ps.size() == 0 ? 10 : ps.size() == 1 ? 11 : 0);
        o.addProperty("contentDisplayMode", 0);
        o.addProperty("groupMemberType", memberType(gid, v));
        o.addProperty("isOwner", uid.equals(v));
        o.addProperty("isEditable", uid.equals(v));
        o.addProperty("isVideo", p.has("videoInfo"));
        o.addProperty("isMusic", false);
        o.addProperty("isHot", hot(p) >= 10);
        o.addProperty("isOrg", false);
        o.addProperty("isNew", lng(p, "createdAt") > now() - 86400);
        for (String k : new String[]{"isTop", "isSelected", "isRecommend", "isAdvise", "isNotepad"}) {
            o.addProperty(k, bool(p, k));
        }
        o.addProperty("createdAt", lng(p, "createdAt"));
        o.addProperty("publishDate", lng(p, "createdAt"));
        o.addProperty("lastCmtAt", lng(p, "lastCmtAt"));
        o.add("pics", ps);
        if (ps.size() > 0) {
            o.addProperty("bigImg", ps.get(0).getAsString());
        }
        o.addProperty("typeid", num(p, "typeid"));
        if (p.has("videoInfo")) {
            o.add("videoInfo", p.get("videoInfo"));
        }
        JsonArray last = new JsonArray();
        for (JsonObject c : cs.subList(Math.max(0, cs.size() - 3), cs.size())) {
            last.add(comment(c, v));
        }
        o.add("comments", wrap(last));
        if (g != null) {
            o.add("groupinfo", wrap(group(g, v, false)));
        }
        return o;
    }

    /** The v1 Thread shape answered by posts/add: a PostFeed plus gid, desc, lastcmtAt and attachment. */
    JsonObject thread(JsonObject p, String v) {
        JsonObject o = feed(p, v);
        o.addProperty("gid", num(p, "groupid"));
        o.addProperty("desc", str(p, "body"));
        o.addProperty("body", str(p, "body"));
        o.addProperty("lastcmtAt", lng(p, "lastCmtAt"));
        if (arr(p, "pics").size() > 0) {
            JsonObject info = new JsonObject(), att = new JsonObject();
            info.add("pics", arr(p, "pics"));
            att.addProperty("type", "photo");
            att.add("info", info);
            o.add("attachment", att);
        }
        return o;
    }

    JsonObject voteInfo(JsonObject p, String v) {
        Map<String, Integer> vs = votes.containsKey(str(p, "bigid")) ? votes.get(str(p, "bigid")) : new HashMap<String, Integer>();
        JsonArray opts = new JsonArray();
        JsonArray titles = arr(p, "options");
        for (int i = 0; i < titles.size(); i++) {
            int n = 0;
            for (int x : vs.values()) {
                n += x == i ? 1 : 0;
            }
            JsonObject op = new JsonObject();
            op.addProperty("index", i);
            op.addProperty("num", n);
            op.addProperty("title", titles.get(i).getAsString());
            opts.add(op);
        }
        JsonObject o = new JsonObject();
        o.add("options", opts);
        o.addProperty("totalVoteNum", vs.size());
        o.addProperty("myOption", vs.containsKey(v) ? vs.get(v) : -1);
        return o;
    }

    private static final Pattern HASHTAG = Pattern.compile("#([^#<>\\s]{1,20})#");

    /** Post body HTML for the detail WebView: text with topic links, pictures, vote results, links to author and group. */
    String html(JsonObject p, String v) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<style>body{margin:12px;font-size:16px;line-height:1.6;color:#333}img{max-width:100%;display:block;margin:8px 0}"
                + "a{color:#975e6b;text-decoration:none}li{margin:4px 0}</style>"
                + "<script>function addPhotoTapEvent(){var a=document.getElementsByTagName('img');"
                + "for(var i=0;i<a.length;i++){a[i].onclick=function(){window.location.href=this.src+'#WeCanReadPhotos';};}}</script>"
                + "</head><body>");
        String uid = str(p, "uid");
        b.append("<p><a href=\"user://").append(enc(uid)).append("\">@").append(esc(str(users.get(uid), "uname"))).append("</a>");
        JsonObject g = groups.get(num(p, "groupid"));
        if (g != null) {
            b.append(" · <a href=\"group://").append(num(g, "groupid")).append("\">").append(esc(str(g, "title"))).append("</a>");
        }
        b.append("</p>");
        if (!str(p, "title").isEmpty()) {
            b.append("<h3>").append(esc(str(p, "title"))).append("</h3>");
        }
        Matcher m = HASHTAG.matcher(esc(str(p, "body")));
        StringBuffer text = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(text, Matcher.quoteReplacement("<a href=\"topic://" + enc(m.group(1)) + "\">#" + m.group(1) + "#</a>"));
        }
        m.appendTail(text);
        b.append("<p>").append(text.toString().replace("\n", "<br>")).append("</p>");
        String tag = str(p, "tags");
        if (!tag.isEmpty() && !str(p, "body").contains("#" + tag + "#")) {
            b.append("<p><a href=\"topic://").append(enc(tag)).append("\">#").append(esc(tag)).append("#</a></p>");
        }
        for (JsonElement pic : arr(p, "pics")) {
            b.append("<img src=\"").append(esc(pic.getAsString())).append("\">");
        }
        if (num(p, "typeid") == 5) {
            JsonObject vi = voteInfo(p, v);
            b.append("<p>投票（").append(num(vi, "totalVoteNum")).append(" 人参与）</p><ol>");
            for (JsonElement e : arr(vi, "options")) {
                JsonObject op = e.getAsJsonObject();
                b.append("<li>").append(esc(str(op, "title"))).append(" — ").append(num(op, "num")).append(" 票")
                        .append(num(op, "index") == num(vi, "myOption") ? "（我的选择）" : "").append("</li>");
            }
            b.append("</ol>");
        }
        if (posts.containsKey(str(p, "repostOf"))) {
            b.append("<p><a href=\"post://").append(enc(str(p, "repostOf"))).append("\">查看原帖</a></p>");
        }
        return b.append("</body></html>").toString();
    }

    /** PostModel for posts/info. */
    JsonObject detail(JsonObject p, String v, boolean needGroup) {
        JsonObject o = feed(p, v);
        o.addProperty("body", html(p, v));
        o.add("imgList", arr(p, "pics"));
        o.addProperty("danMuAvailable", true);
        List<JsonObject> latest = groupPosts(num(p, "groupid"), v);
        Collections.sort(latest, NEWEST);
        JsonArray l = new JsonArray();
        for (JsonObject q : latest) {
            if (l.size() < 5 && q != p) {
                l.add(feed(q, v));
            }
        }
        o.add("latestPosts", wrap(l));
        JsonObject g = groups.get(num(p, "groupid"));
        if (needGroup && g != null) {
            o.add("groupinfo", wrap(group(g, v, true)));
        } else {
            o.remove("groupinfo");
        }
        if (!str(p, "tags").isEmpty()) {
            o.add("topicInfo", topic(str(p, "tags")));
        }
        if (num(p, "typeid") == 5) {
            o.add("voteInfo", voteInfo(p, v));
        }
        return o;
    }

    JsonObject comment(JsonObject c, String v) {
        String cid = str(c, "cid"), uid = str(c, "uid");
        JsonObject o = new JsonObject(), re = comments.get(str(c, "recid"));
        o.addProperty("cid", cid);
        o.addProperty("body", str(c, "body"));
        o.addProperty("bigid", str(c, "bigid"));
        o.addProperty("rebody", re == null ? "" : str(re, "body"));
        if (c.has("emojigif")) {
            o.addProperty("emojigif", str(c, "emojigif"));
        }
        if (c.has("pic")) {
            JsonObject pi = new JsonObject();
            pi.addProperty("url", str(c, "pic"));
            pi.addProperty("width", num(c, "picWidth"));
            pi.addProperty("height", num(c, "picHeight"));
            o.add("picInfo", pi);
        }
        o.addProperty("isDigged", diggs.has(v, cid));
        JsonObject counter = new JsonObject();
        counter.addProperty("comment_diggs", diggs.count(cid));
        o.add("counter", wrap(counter));
        o.addProperty("isHost", uid.equals(str(posts.get(str(c, "bigid")), "uid")));
        o.addProperty("isOwner", uid.equals(v));
        o.addProperty("floor", num(c, "floor"));
        o.add("userinfo", ref(uid));
        if (re != null) {
            o.add("reuserinfo", ref(str(re, "uid")));
        }
        o.addProperty("createdAt", lng(c, "createdAt"));
        return o;
    }

    // ---------------------------------------------------------------- pictures (baikes)

    List<JsonObject> picTags(JsonObject pic) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(picGroups.get(num(pic, "groupid")), "tags")) {
            for (JsonElement t : arr(pic, "tagids")) {
                if (num(e.getAsJsonObject(), "tagid") == t.getAsInt()) {
                    l.add(groupTag(e.getAsJsonObject(), "pictag"));
                }
            }
        }
        return l;
    }

    static JsonObject groupTag(JsonObject t, String kind) {
        JsonObject o = new JsonObject();
        o.addProperty("tagid", num(t, "tagid"));
        o.addProperty("tag", str(t, "tag"));
        o.addProperty("icon", img(kind, str(t, "tagid"), 96, 96, "png"));
        return o;
    }

    JsonArray picUrls(JsonObject pic) {
        JsonArray a = new JsonArray();
        for (int i = 1; i <= Math.max(1, num(pic, "count")); i++) {
            a.add(img("pic", str(pic, "bigid") + "-" + i, num(pic, "width"), num(pic, "height"), "jpg"));
        }
        return a;
    }

    JsonObject pic(JsonObject pic, String v, boolean detail) {
        JsonObject o = new JsonObject();
        String id = str(pic, "bigid");
        JsonArray urls = picUrls(pic);
        base(o, id, v, str(pic, "digest"), str(pic, "desc"), urls, 0, num(pic, "views"));
        o.addProperty("bigImg", img("pic", id + "-thumb", num(pic, "width") / 2, num(pic, "height") / 2, "jpg"));
        o.addProperty("digest", str(pic, "digest"));
        o.addProperty("groupid", num(pic, "groupid"));
        o.addProperty("bigImgWidth", num(pic, "width") / 2);
        o.addProperty("bigImgHeight", num(pic, "height") / 2);
        o.addProperty("detailImg", urls.get(0).getAsString());
        o.addProperty("desc", str(pic, "desc"));
        JsonArray tags = new JsonArray();
        for (JsonObject t : picTags(pic)) {
            tags.add(t);
        }
        o.add("tags", tags);
        o.addProperty("createdAt", lng(pic, "createdAt"));
        if (detail) {
            o.addProperty("body", "<p>" + esc(str(pic, "desc")) + "</p>");
            o.add("imgList", urls);
        }
        return o;
    }

    JsonObject picGroup(JsonObject g) {
        int gid = num(g, "groupid");
        JsonObject o = new JsonObject();
        o.addProperty("groupid", gid);
        o.addProperty("title", str(g, "title"));
        o.addProperty("desc", str(g, "desc"));
        o.addProperty("coverimg", img("picgroup", String.valueOf(gid), 640, 320, "jpg"));
        o.addProperty("smallimg", img("picgroup", gid + "-small", 120, 120, "png"));
        int total = 0, today = 0;
        long dayStart = LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        for (JsonObject p : pics.values()) {
            if (num(p, "groupid") == gid) {
                total++;
                today += lng(p, "createdAt") >= dayStart ? 1 : 0;
            }
        }
        JsonObject counter = new JsonObject();
        counter.addProperty("group_baikes", total);
        counter.addProperty("group_daycmts", today);
        o.add("counter", wrap(counter));
        JsonArray tags = new JsonArray();
        for (JsonElement t : arr(g, "tags")) {
            tags.add(groupTag(t.getAsJsonObject(), "pictag"));
        }
        o.add("tags", tags);
        return o;
    }

    // ---------------------------------------------------------------- messages, notices, uploads

    void message(String to, String from, String action, String body, String cid, String bigid) {
        if (to.isEmpty() || to.equals(from) || !users.containsKey(to)) {
            return;
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", nextMsg++);
        m.addProperty("seq", ++seq);
        m.addProperty("touid", to);
        m.addProperty("fromuid", from);
        m.addProperty("action", action);
        m.addProperty("body", body);
        m.addProperty("cid", cid);
        m.addProperty("bigid", bigid);
        m.addProperty("createdAt", now());
        m.addProperty("isRead", false);
        messages.add(m);
    }

    List<JsonObject> messagesOf(String uid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : messages) {
            if (uid.equals(str(m, "touid"))) {
                l.add(m);
            }
        }
        Collections.sort(l, NEWEST);
        return l;
    }

    int unread(String uid) {
        int n = 0;
        for (JsonObject m : messagesOf(uid)) {
            n += bool(m, "isRead") ? 0 : 1;
        }
        return n;
    }

    JsonObject messageView(JsonObject m, String v) {
        JsonObject o = new JsonObject();
        o.addProperty("id", num(m, "id"));
        o.addProperty("action", str(m, "action"));
        o.addProperty("body", str(m, "body"));
        o.addProperty("createdAt", lng(m, "createdAt"));
        o.addProperty("isRead", bool(m, "isRead"));
        o.add("userinfo", ref(str(m, "fromuid")));
        JsonObject c = comments.get(str(m, "cid")), p = posts.get(str(m, "bigid"));
        if (c != null) {
            JsonObject ci = comment(c, v);
            if ("comment".equals(str(m, "action")) && p != null) {
                ci.addProperty("rebody", digest(p));
            }
            o.add("commentinfo", wrap(ci));
        } else if (p != null) {
            o.add("postinfo", wrap(feed(p, v)));
        }
        return o;
    }

    JsonObject notice(JsonObject n, String v) {
        JsonObject o = new JsonObject();
        o.addProperty("id", num(n, "id"));
        for (String k : new String[]{"content", "title", "desc", "bigid"}) {
            o.addProperty(k, str(n, k));
        }
        o.addProperty("createdAt", started - 60L * lng(n, "ago"));
        o.add("userinfo", ref(str(n, "uid")));
        o.addProperty("isClosed", closedNotices.has(v, str(n, "id")));
        return o;
    }

    /** Keeps uploaded bytes and returns the URL they are served back under. */
    String upload(byte[] data) {
        String ext = data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' ? "png"
                : data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F' ? "gif" : "jpg";
        String name = (nextUpload++) + "." + ext;
        uploads.put(name, data);
        return CDN + "uploads/" + name;
    }
}
