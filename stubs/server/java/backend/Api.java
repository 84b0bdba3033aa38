/*
 * Stand-in for the app's web API: the router. The request path (host ignored) picks a small handler that reads
 * what was sent, changes the Store and answers a JSON object; the HTTP status is always 200, and "code" tells
 * success (200) from refusal.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import static backend.Store.arr;
import static backend.Store.bool;
import static backend.Store.lng;
import static backend.Store.num;
import static backend.Store.str;

final class Api {

    static final class Part {
        String name, filename, type;
        byte[] data;
    }

    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final List<Part> files = new ArrayList<>();
        String auth;

        String s(String k) {
            String x = p.get(k);
            return x == null ? "" : x.trim();
        }

        int i(String k, int d) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return d;
            }
        }

        long l(String k, long d) {
            try {
                return Long.parseLong(s(k));
            } catch (NumberFormatException e) {
                return d;
            }
        }

        Part file(String name) {
            for (Part f : files) {
                if (f.name.equals(name)) {
                    return f;
                }
            }
            return null;
        }
    }

    private final Store s;

    Api(Store s) {
        this.s = s;
    }

    JsonObject handle(String path, Req r) {
        synchronized (s) {
            String v = s.viewer(r.auth);
            switch (path) {
                case "logins/login": return login(r, false);
                case "logins/reg": return login(r, true);
                case "logins/ifReg": return obj("ifReg", s.registered.contains(r.s("deviceid")));
                case "logins/lastActive": return lastActive(r);
                case "users/follow": return follow(r, v, true);
                case "users/unfollow": return follow(r, v, false);
                case "users/stars": return followList(r, v, true);
                case "users/fans": return followList(r, v, false);
                case "users/updateIcon": return updateIcon(r, v);
                case "users/update": return updateUser(r, v);
                case "users/updateUname": return updateUname(r, v);
                case "users/updateGende": return updateGender(r, v);
                case "publics/popularityUser": return rank(true);
                case "publics/newUser": return rank(false);
                case "publics/carousel": return carousel(v);
                case "publics/identities": return ok(s.seed.get("identities"));
                case "publics/emoji": return emoji();
                case "publics/matchVersion": return matchVersion(r);
                case "publics/report": return report(r, v);
                case "publics/articleOffLine": return offline(r, v);
                case "publics/userBlackList": return blacklist(r, v);
                case "publics/postsFilter": return toggle(r, v, "isAdvise");
                case "publics/postsIsSelected": return toggle(r, v, "isSelected");
                case "publics/postsIsTop": return toggle(r, v, "isTop");
                case "publics/postsIsRecommend": return toggle(r, v, "isRecommend");
                case "publics/setUserLatestShare": return share(r, v);
                case "publics/vote": return vote(r, v);
                case "publics/pushToken": return pushToken(r, v);
                case "darens/recommendLists": return talents();
                case "profiles/info": return profile(r, v);
                case "profiles/posts": return profilePosts(r, v);
                case "profiles/favs": return profileFavs(r, v);
                case "profiles/commentPosts": return commentPosts(r, v);
                case "profiles/groups": return profileGroups(r, v);
                case "posts/add": return addPost(r, v);
                case "v1/posts/addRepost": return repost(r, v);
                case "posts/del": return deletePost(r, v);
                case "posts/info": return postInfo(r, v);
                case "posts/essencePosts": return essence(r, v);
                case "posts/lists": return groupList(r, v, r.i("groupid", 0), r.i("filterType", 0));
                case "posts/topicLists": return groupList(r, v, r.i("groupid", 0), r.i("filterType", 0));
                case "articles/lists": return groupList(r, v, r.i("channelId", 0), r.i("option", 0));
                case "posts/newestPosts": return newest(r, v);
                case "posts/normalUserLists": return reviewQueue(r, v);
                case "posts/moderator": return moderatorNotes(r);
                case "posts/postSwitchGroup": return switchGroup(r, v);
                case "likes/add": return like(r, v);
                case "likes/del": return unrelate(s.likes, r, v);
                case "likes/unlike": return dislike(r, v);
                case "favs/add": return fav(r, v);
                case "favs/del": return unrelate(s.favs, r, v);
                case "comments/add": return addComment(r, v);
                case "comments/del": return deleteComment(r, v);
                case "comments/lists": return commentList(r, v);
                case "diggs/add": return digg(r, v);
                case "topics/info": return r.s("topic").isEmpty() ? fail(400, "缺少话题") : ok(s.topic(r.s("topic")));
                case "topics/posts": return topicPosts(r, v);
                case "articles/channels": return channels();
                case "groups/selectedTopic": return selectedTopics();
                case "groups/recommendLists": return groupViews(new ArrayList<>(s.groups.values()), v);
                case "groups/recommendTopic": return recommendGroups(v);
                case "groups/topics": return groupPage(r, v);
                case "groups/info": return groupInfo(r, v);
                case "groups/tags": return groupTags();
                case "groups/tagGroups": return tagGroups(r, v);
                case "groupMembers/add": return join(r, v, true);
                case "groupMembers/del": return join(r, v, false);
                case "checkins/add": return checkin(r, v);
                case "baikes/groups": return picGroups();
                case "baikes/lists": return picList(r, v);
                case "baikes/info": return picInfo(r, v);
                case "baikes/downloadImg": return picDownload(r);
                case "materials/getTagsByCategory": return stickerTags();
                case "materials/getMaterialsByTag": return stickers(r);
                case "messages/lists": return messageList(r, v);
                case "messages/unreadCount": return obj("count", s.unread(v));
                case "messages/clearUnread": return clearUnread(v);
                case "notices/lists": return noticeList(r, v);
                case "notices/close": return closeNotice(r, v);
                default: return fail(404, "no such request: " + path);
            }
        }
    }

    // ---------------------------------------------------------------- envelope and paging

    static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("message", "ok");
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    static JsonObject fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    static JsonObject obj(String k, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof Boolean) {
            o.addProperty(k, (Boolean) value);
        } else if (value instanceof Number) {
            o.addProperty(k, (Number) value);
        } else {
            o.addProperty(k, String.valueOf(value));
        }
        return ok(o);
    }

    static JsonObject meta(JsonObject res) {
        if (!res.has("meta")) {
            res.add("meta", new JsonObject());
        }
        return res.getAsJsonObject("meta");
    }

    /** The app reads levelAlert at the top level (likes, comments, check-ins, shares) or in meta (posts/add). */
    static JsonObject alert(JsonObject res, JsonObject levelAlert) {
        res.add("levelAlert", levelAlert);
        meta(res).add("levelAlert", levelAlert);
        return res;
    }

    /** mixid pins a paged list to what existed when its first page was asked for (0 = first page). */
    private long mixid(Req r) {
        long m = r.l("mixid", 0);
        return m > 0 ? m : s.seq;
    }

    private static <T> List<T> slice(List<T> l, Req r, int def) {
        int skip = Math.max(0, r.i("skip", 0)), limit = r.i("limit", def);
        limit = limit <= 0 ? def : limit;
        return skip >= l.size() ? new ArrayList<T>() : new ArrayList<>(l.subList(skip, Math.min(l.size(), skip + limit)));
    }

    private List<JsonObject> upTo(List<JsonObject> recs, long mix) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : recs) {
            if (lng(o, "seq") <= mix) {
                l.add(o);
            }
        }
        return l;
    }

    private static JsonObject page(JsonArray items, long mix) {
        JsonObject res = ok(items);
        meta(res).addProperty("mixid", mix);
        return res;
    }

    private JsonObject postPage(List<JsonObject> recs, Req r, String v) {
        long mix = mixid(r);
        JsonArray a = new JsonArray();
        for (JsonObject p : slice(upTo(recs, mix), r, 20)) {
            a.add(s.feed(p, v));
        }
        return page(a, mix);
    }

    /** filterType / option: 0 all (top first), 1 top, 2 recommended, 3 hot, 4 this week's hot. */
    private List<JsonObject> filtered(List<JsonObject> l, int type) {
        List<JsonObject> out = new ArrayList<>();
        long week = Store.now() - 7 * 86400;
        for (JsonObject p : l) {
            if ((type != 1 || bool(p, "isTop")) && (type != 2 || bool(p, "isRecommend")) && (type != 4 || lng(p, "createdAt") > week)) {
                out.add(p);
            }
        }
        Collections.sort(out, type == 3 || type == 4 ? s.byHot() : type == 0 ? Store.TOP_FIRST : Store.NEWEST);
        return out;
    }

    private JsonObject post(Req r) {
        return s.posts.get(r.s("bigid"));
    }

    // ---------------------------------------------------------------- logins and users

    private JsonObject login(Req r, boolean register) {
        String d = r.s("deviceid");
        if (d.isEmpty()) {
            return fail(400, "缺少 deviceid");
        }
        JsonObject u = s.deviceUser(d);
        String uid = str(u, "uid");
        u.addProperty("lastActive", Store.now());
        if (register) {
            s.registered.add(d);
            int g = r.i("gender", 3);
            u.addProperty("gender", g >= 1 && g <= 3 ? g : 3);
            for (String gid : r.s("groupids").split(",")) {
                if (s.groups.containsKey(parse(gid))) {
                    s.members.add(uid, String.valueOf(parse(gid)));
                }
            }
        }
        return ok(s.authUser(uid));
    }

    private static int parse(String x) {
        try {
            return Integer.parseInt(x.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private JsonObject lastActive(Req r) {
        String uid = s.devices.get(r.s("deviceid"));
        if (uid == null) {
            return fail(404, "设备未注册");
        }
        s.users.get(uid).addProperty("lastActive", Store.now());
        return ok(null);
    }

    private JsonObject follow(Req r, String v, boolean on) {
        int n = 0;
        for (String uid : r.s("starUids").split(",")) {
            uid = uid.trim();
            if (!s.users.containsKey(uid) || uid.equals(v)) {
                continue;
            }
            n++;
            if (on && s.stars.add(v, uid)) {
                s.message(uid, v, "addfans", "关注了你", "", "");
            } else if (!on) {
                s.stars.remove(v, uid);
            }
        }
        return n == 0 ? fail(400, "用户不存在") : obj("isStar", on);
    }

    private JsonObject followList(Req r, String v, boolean following) {
        String uid = r.s("uid").isEmpty() ? v : r.s("uid");
        List<String> l = following ? s.stars.of(uid) : s.stars.to(uid);
        JsonArray a = new JsonArray();
        for (String x : slice(l, r, 20)) {
            JsonObject o = new JsonObject();
            o.add("userinfo", s.ref(x));
            o.addProperty("isStar", s.stars.has(v, x));
            a.add(o);
        }
        return page(a, mixid(r));
    }

    private Part image(Req r) {
        Part f = r.file("pic");
        return f != null ? f : r.files.isEmpty() ? null : r.files.get(0);
    }

    private JsonObject updateIcon(Req r, String v) {
        Part f = image(r);
        if (f == null || f.data.length == 0) {
            return fail(400, "缺少图片");
        }
        String url = s.upload(f.data);
        s.users.get(v).addProperty("icon", url);
        return obj("pic", url);
    }

    private JsonObject updateUser(Req r, String v) {
        JsonObject u = s.users.get(v);
        if (!r.s("uname").isEmpty()) {
            u.addProperty("uname", r.s("uname"));
        }
        for (String k : new String[]{"birthday", "zodiac", "identity", "desc"}) {
            if (r.p.containsKey(k)) {
                u.addProperty(k, r.s(k));
            }
        }
        Part f = image(r);
        String pic = f == null || f.data.length == 0 ? null : s.upload(f.data);
        if (pic != null) {
            u.addProperty("icon", pic);
        }
        JsonObject res = ok(s.user(v));
        if (pic != null) {
            res.addProperty("pic", pic);
        }
        return res;
    }

    private JsonObject updateUname(Req r, String v) {
        if (r.s("uname").isEmpty()) {
            return fail(400, "昵称不能为空");
        }
        s.users.get(v).addProperty("uname", r.s("uname"));
        return ok(s.user(v));
    }

    private JsonObject updateGender(Req r, String v) {
        int g = r.i("gender", 0);
        if (g < 1 || g > 3) {
            return fail(400, "性别无效");
        }
        s.users.get(v).addProperty("gender", g);
        return ok(s.user(v));
    }

    /** The app sends its ids at start, often before its login answered: then its deviceid says whose they are. */
    private JsonObject pushToken(Req r, String v) {
        String d = r.s("deviceid");
        JsonObject u = s.tokens.containsKey(r.auth) || d.isEmpty() ? s.users.get(v) : s.deviceUser(d);
        for (String k : new String[]{"regid", "token"}) {
            if (!r.s(k).isEmpty()) {
                u.addProperty(k, r.s(k));
            }
        }
        return ok(null);
    }

    private JsonObject rank(final boolean popular) {
        List<String> l = new ArrayList<>();
        for (String uid : s.users.keySet()) {
            if (!s.blacklist.contains(uid)) {
                l.add(uid);
            }
        }
        Collections.sort(l, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                JsonObject ua = s.users.get(a), ub = s.users.get(b);
                int c = popular ? s.stars.count(b) - s.stars.count(a) : Long.compare(lng(ub, "createdAt"), lng(ua, "createdAt"));
                return c != 0 ? c : num(ub, "score") - num(ua, "score");
            }
        });
        JsonArray a = new JsonArray();
        for (String uid : l.subList(0, Math.min(20, l.size()))) {
            a.add(s.user(uid));
        }
        return ok(a);
    }

    private JsonObject profile(Req r, String v) {
        String uid = r.s("uid").isEmpty() ? v : r.s("uid");
        if (!s.users.containsKey(uid)) {
            return fail(404, "用户不存在");
        }
        JsonObject o = new JsonObject();
        o.add("userinfo", s.user(uid));
        o.addProperty("isStar", s.stars.has(v, uid));
        o.addProperty("isFans", s.stars.has(uid, v));
        o.addProperty("isMe", uid.equals(v));
        return ok(o);
    }

    private JsonObject talents() {
        JsonArray a = new JsonArray();
        for (JsonObject g : s.groups.values()) {
            List<String> top = s.topPosters(num(g, "groupid"));
            if (top.isEmpty()) {
                continue;
            }
            JsonArray users = new JsonArray();
            for (String uid : top.subList(0, Math.min(6, top.size()))) {
                users.add(s.user(uid));
            }
            JsonObject o = new JsonObject();
            o.addProperty("title", str(g, "title") + "达人");
            o.addProperty("groupid", num(g, "groupid"));
            o.add("userLists", users);
            a.add(o);
        }
        return ok(a);
    }

    // ---------------------------------------------------------------- publics

    private JsonObject carousel(String v) {
        JsonArray a = new JsonArray();
        for (JsonElement e : arr(s.seed, "carousel")) {
            JsonObject c = e.getAsJsonObject();
            int type = num(c, "type");
            JsonObject p = s.posts.get(str(c, "bigid"));
            boolean live = type == 1 ? p != null && s.visible(p, v)
                    : type == 2 ? s.groups.containsKey(parse(str(c, "topicid"))) : s.users.containsKey(str(c, "uid"));
            if (!live) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", num(c, "id"));
            o.addProperty("type", type);
            for (String k : new String[]{"bigid", "topicid", "uid", "desc"}) {
                o.addProperty(k, str(c, k));
            }
            o.addProperty("url", Store.img("carousel", str(c, "id"), 750, 300, "jpg"));
            a.add(o);
        }
        return ok(a);
    }

    private JsonObject emoji() {
        JsonArray a = new JsonArray();
        for (JsonElement e : arr(s.seed, "emoticons")) {
            JsonObject o = new JsonObject(), m = e.getAsJsonObject();
            o.addProperty("eid", num(m, "eid"));
            o.addProperty("ename", str(m, "ename"));
            o.addProperty("static", Store.CDN + "emoji/" + num(m, "eid") + "_96x96.png");
            o.addProperty("gif", Store.CDN + "emoji/" + num(m, "eid") + "_96x96.gif");
            a.add(o);
        }
        return ok(a);
    }

    /** isUpdate: the record's version is later than the version the app sent; without one, the record's flag. */
    private JsonObject matchVersion(Req r) {
        JsonObject u = s.seed.getAsJsonObject("update"), o = new JsonObject(), down = new JsonObject();
        o.addProperty("isUpdate", r.s("version").isEmpty() ? bool(u, "isUpdate") : later(str(u, "version"), r.s("version")));
        down.addProperty("down_url", Store.CDN + "apk/" + str(u, "apk"));
        down.addProperty("desc", str(u, "desc"));
        down.addProperty("version", str(u, "version"));
        o.add("downInfo", down);
        return ok(o);
    }

    /** "2.1.0" is later than "2.0.9" and "2.1"; a part that is not a number counts as 0. */
    private static boolean later(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Math.max(parse(x[i]), 0) : 0, i < y.length ? Math.max(parse(y[i]), 0) : 0);
            if (c != 0) {
                return c > 0;
            }
        }
        return false;
    }

    private JsonObject report(Req r, String v) {
        if (!s.posts.containsKey(r.s("bigid")) && !s.pics.containsKey(r.s("bigid"))) {
            return fail(404, "内容不存在");
        }
        s.reports.add(v, r.s("bigid"));
        return ok(null);
    }

    private JsonObject offline(Req r, String v) {
        JsonObject p = post(r);
        if (p == null) {
            return fail(404, "帖子不存在");
        }
        if (!s.canModerate(v, num(p, "groupid"))) {
            return fail(403, "没有权限");
        }
        p.addProperty("offline", true);
        return ok(null);
    }

    private JsonObject blacklist(Req r, String v) {
        String uid = r.s("uid");
        boolean moderator = bool(s.users.get(v), "isSuperUser");
        for (int gid : s.groups.keySet()) {
            moderator |= s.canModerate(v, gid);
        }
        if (!s.users.containsKey(uid) || uid.equals(v) || bool(s.users.get(uid), "isSuperUser")) {
            return fail(400, "不能拉黑该用户");
        }
        if (!moderator) {
            return fail(403, "没有权限");
        }
        s.blacklist.add(uid);
        return ok(null);
    }

    private JsonObject toggle(Req r, String v, String flag) {
        JsonObject p = post(r);
        if (p == null) {
            return fail(404, "帖子不存在");
        }
        if (!s.canModerate(v, num(p, "groupid"))) {
            return fail(403, "没有权限");
        }
        p.addProperty(flag, !bool(p, flag));
        return obj(flag, bool(p, flag));
    }

    private JsonObject share(Req r, String v) {
        JsonObject p = post(r);
        if (p == null && !s.pics.containsKey(r.s("bigid"))) {
            return fail(404, "内容不存在");
        }
        if (p != null) {
            p.addProperty("shares", num(p, "shares") + 1);
        }
        return alert(ok(null), s.award(v, 2, "分享"));
    }

    private JsonObject vote(Req r, String v) {
        JsonObject p = post(r);
        int index = r.i("index", -1);
        if (p == null || num(p, "typeid") != 5 || index < 0 || index >= arr(p, "options").size()) {
            return fail(404, "投票不存在");
        }
        if (!s.votes.containsKey(str(p, "bigid"))) {
            s.votes.put(str(p, "bigid"), new HashMap<String, Integer>());
        }
        Map<String, Integer> vs = s.votes.get(str(p, "bigid"));
        if (vs.containsKey(v)) {
            return fail(400, "你已经投过票了");
        }
        vs.put(v, index);
        return ok(s.voteInfo(p, v));
    }

    // ---------------------------------------------------------------- profiles

    private JsonObject profilePosts(Req r, String v) {
        String uid = r.s("uid").isEmpty() ? v : r.s("uid");
        return postPage(s.postsBy(uid, uid.equals(v)), r, v);
    }

    private JsonObject profileFavs(Req r, String v) {
        String uid = r.s("uid").isEmpty() ? v : r.s("uid");
        boolean pictures = r.i("filterType", 0) == 7;
        List<JsonObject> recs = new ArrayList<>();
        for (String id : s.favs.of(uid)) {
            JsonObject o = pictures ? s.pics.get(id) : s.posts.get(id);
            if (o != null && (pictures || !bool(o, "offline"))) {
                recs.add(o);
            }
        }
        if (!pictures) {
            JsonArray a = new JsonArray();
            for (JsonObject p : slice(recs, r, 20)) {
                a.add(s.feed(p, v));
            }
            return page(a, mixid(r));
        }
        long mix = mixid(r);
        JsonArray a = new JsonArray();
        for (JsonObject p : slice(upTo(recs, mix), r, 20)) {
            a.add(s.pic(p, v, false));
        }
        return page(a, mix);
    }

    private JsonObject commentPosts(Req r, String v) {
        String uid = r.s("uid").isEmpty() ? v : r.s("uid");
        List<JsonObject> cs = new ArrayList<>();
        for (JsonObject c : s.comments.values()) {
            if (uid.equals(str(c, "uid"))) {
                cs.add(c);
            }
        }
        Collections.sort(cs, Store.NEWEST);
        Set<JsonObject> ps = new LinkedHashSet<>();
        for (JsonObject c : cs) {
            JsonObject p = s.posts.get(str(c, "bigid"));
            if (p != null && s.visible(p, v)) {
                ps.add(p);
            }
        }
        JsonArray a = new JsonArray();
        for (JsonObject p : slice(new ArrayList<>(ps), r, 20)) {
            a.add(s.feed(p, v));
        }
        return page(a, mixid(r));
    }

    private JsonObject profileGroups(Req r, String v) {
        String uid = r.s("uid").isEmpty() ? v : r.s("uid");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject g : s.groups.values()) {
            if (s.memberType(num(g, "groupid"), uid) > 0 || (r.i("needDefault", 0) == 1 && bool(g, "isDefault"))) {
                l.add(g);
            }
        }
        return groupViews(slice(l, r, 300), v);
    }

    // ---------------------------------------------------------------- posts

    private JsonObject newPost(String v, int gid, String title, String body, String tags) {
        JsonObject p = new JsonObject();
        p.addProperty("bigid", String.valueOf(s.nextPost++));
        p.addProperty("seq", ++s.seq);
        p.addProperty("groupid", gid);
        p.addProperty("uid", v);
        p.addProperty("title", title);
        p.addProperty("body", body);
        p.addProperty("tags", tags);
        p.addProperty("createdAt", Store.now());
        p.addProperty("lastCmtAt", Store.now());
        p.add("pics", new JsonArray());
        s.posts.put(str(p, "bigid"), p);
        return p;
    }

    private JsonObject addPost(Req r, String v) {
        int gid = r.i("groupid", -1);
        if (s.blacklist.contains(v)) {
            return fail(403, "你已被禁言，暂时不能发帖");
        }
        if (!s.groups.containsKey(gid)) {
            return fail(404, "小组不存在");
        }
        if (r.s("body").isEmpty() && r.files.isEmpty()) {
            return fail(400, "内容不能为空");
        }
        JsonObject p = newPost(v, gid, r.s("title"), r.s("body"), r.s("tags"));
        for (Part f : r.files) {
            if (f.data.length > 0) {
                p.getAsJsonArray("pics").add(s.upload(f.data));
            }
        }
        String[] options = r.s("options").isEmpty() ? new String[0] : r.s("options").split("\\|\\|");
        if (r.i("typeid", 0) == 5 && options.length >= 2) {
            JsonArray a = new JsonArray();
            for (String o : options) {
                a.add(o.trim());
            }
            p.addProperty("typeid", 5);
            p.add("options", a);
        }
        p.addProperty("isNotepad", "true".equals(r.s("isNotepad")));
        String video = r.s("videoInfo");
        if (video.startsWith("videoJson:")) {
            try {
                p.add("videoInfo", JsonParser.parseString(video.substring("videoJson:".length())).getAsJsonObject());
                p.addProperty("videoKey", r.s("videoKey"));
            } catch (RuntimeException ignored) {
                // not JSON: the post goes out without video
            }
        }
        JsonObject res = ok(s.thread(p, v));
        res.addProperty("message", "发布成功");
        return alert(res, s.award(v, 5, "发帖"));
    }

    private JsonObject repost(Req r, String v) {
        JsonObject orig = post(r);
        int gid = r.i("gid", -1);
        if (orig == null || !s.groups.containsKey(gid)) {
            return fail(404, "帖子或小组不存在");
        }
        JsonObject p = newPost(v, gid, str(orig, "title"), str(orig, "body"), str(orig, "tags"));
        p.add("pics", arr(orig, "pics").deepCopy());
        p.addProperty("repostOf", str(orig, "bigid"));
        return ok(s.thread(p, v));
    }

    private JsonObject deletePost(Req r, String v) {
        JsonObject p = post(r);
        if (p == null && s.pics.containsKey(r.s("bigid"))) {
            if (!bool(s.users.get(v), "isSuperUser")) {
                return fail(403, "没有权限");
            }
            s.pics.remove(r.s("bigid"));
            return ok(null);
        }
        if (p == null) {
            return fail(404, "帖子不存在");
        }
        if (!v.equals(str(p, "uid")) && !s.canModerate(v, num(p, "groupid"))) {
            return fail(403, "没有权限");
        }
        s.posts.remove(str(p, "bigid"));
        for (JsonObject c : s.commentsOf(str(p, "bigid"))) {
            s.comments.remove(str(c, "cid"));
        }
        return ok(null);
    }

    private JsonObject postInfo(Req r, String v) {
        JsonObject p = post(r);
        if (p == null) {
            return fail(404, "帖子不存在");
        }
        if (bool(p, "offline") && !v.equals(str(p, "uid")) && !s.canModerate(v, num(p, "groupid"))) {
            return fail(404, "帖子已下线");
        }
        p.addProperty("views", num(p, "views") + 1);
        return ok(s.detail(p, v, r.i("needGroup", 0) == 1));
    }

    private JsonObject essence(Req r, String v) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : s.visiblePosts(v)) {
            if (bool(p, "isSelected") && !bool(p, "isAdvise")) {
                l.add(p);
            }
        }
        Collections.sort(l, Store.NEWEST);
        return postPage(l, r, v);
    }

    private JsonObject groupList(Req r, String v, int gid, int type) {
        return postPage(filtered(s.groupPosts(gid, v), type), r, v);
    }

    private JsonObject newest(Req r, String v) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : s.visiblePosts(v)) {
            if (!bool(p, "isAdvise")) {
                l.add(p);
            }
        }
        Collections.sort(l, Store.NEWEST);
        return postPage(l, r, v);
    }

    /** Review queue: posts of ordinary users not yet put on the home page. */
    private JsonObject reviewQueue(Req r, String v) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : s.visiblePosts(v)) {
            if (!bool(s.users.get(str(p, "uid")), "isSuperUser") && !bool(p, "isSelected")) {
                l.add(p);
            }
        }
        Collections.sort(l, Store.NEWEST);
        return postPage(l, r, v);
    }

    private JsonObject topicPosts(Req r, String v) {
        List<JsonObject> l = s.topicPosts(r.s("topic"), v);
        Collections.sort(l, r.i("filterType", 0) == 3 ? s.byHot() : Store.NEWEST);
        return postPage(l, r, v);
    }

    private JsonObject moderatorNotes(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject n : s.moderatorNotes(r.i("groupid", 0), r.s("uid"))) {
            a.add(n);
        }
        return ok(a);
    }

    private JsonObject switchGroup(Req r, String v) {
        JsonObject p = post(r);
        int gid = r.i("groupid", -1);
        if (p == null || !s.groups.containsKey(gid)) {
            return fail(404, "帖子或小组不存在");
        }
        if (!s.canModerate(v, num(p, "groupid"))) {
            return fail(403, "没有权限");
        }
        p.addProperty("groupid", gid);
        return ok(null);
    }

    // ---------------------------------------------------------------- likes, favourites, comments

    private boolean exists(String bigid) {
        return s.posts.containsKey(bigid) || s.pics.containsKey(bigid);
    }

    private JsonObject like(Req r, String v) {
        String id = r.s("bigid");
        if (!exists(id)) {
            return fail(404, "内容不存在");
        }
        if (s.unlikes.has(v, id)) {
            return fail(400, "你已踩过");
        }
        if (!s.likes.add(v, id)) {
            return ok(null);
        }
        s.message(str(s.posts.get(id), "uid"), v, "like", "赞了你的帖子", "", id);
        return alert(ok(null), s.award(v, 1, "点赞"));
    }

    private JsonObject dislike(Req r, String v) {
        String id = r.s("bigid");
        if (!exists(id)) {
            return fail(404, "内容不存在");
        }
        if (s.likes.has(v, id)) {
            return fail(400, "你已顶过");
        }
        s.unlikes.add(v, id);
        return ok(null);
    }

    private JsonObject fav(Req r, String v) {
        if (!exists(r.s("bigid"))) {
            return fail(404, "内容不存在");
        }
        s.favs.add(v, r.s("bigid"));
        return ok(null);
    }

    private JsonObject unrelate(Store.Rel rel, Req r, String v) {
        rel.remove(v, r.s("bigid"));
        return ok(null);
    }

    private JsonObject addComment(Req r, String v) {
        JsonObject p = post(r);
        if (p == null || bool(p, "offline")) {
            return fail(404, "帖子不存在");
        }
        if (s.blacklist.contains(v)) {
            return fail(403, "你已被禁言，暂时不能评论");
        }
        Part f = image(r);
        if (r.s("body").isEmpty() && r.s("emojigif").isEmpty() && (f == null || f.data.length == 0)) {
            return fail(400, "评论内容不能为空");
        }
        String bigid = str(p, "bigid");
        JsonObject c = new JsonObject(), re = s.comments.get(r.s("recid"));
        c.addProperty("cid", String.valueOf(s.nextCid++));
        c.addProperty("seq", ++s.seq);
        c.addProperty("bigid", bigid);
        c.addProperty("uid", v);
        c.addProperty("body", r.s("body"));
        if (re != null && bigid.equals(str(re, "bigid"))) {
            c.addProperty("recid", str(re, "cid"));
        } else {
            re = null;
        }
        if (!r.s("emojigif").isEmpty()) {
            c.addProperty("emojigif", r.s("emojigif"));
        }
        if (f != null && f.data.length > 0) {
            c.addProperty("pic", s.upload(f.data));
            try {
                BufferedImage im = ImageIO.read(new ByteArrayInputStream(f.data));
                if (im != null) {
                    c.addProperty("picWidth", im.getWidth());
                    c.addProperty("picHeight", im.getHeight());
                }
            } catch (Exception ignored) {
                // not a readable image: size stays 0
            }
        }
        p.addProperty("floors", num(p, "floors") + 1);
        c.addProperty("floor", num(p, "floors"));
        c.addProperty("createdAt", Store.now());
        p.addProperty("lastCmtAt", Store.now());
        s.comments.put(str(c, "cid"), c);
        String text = r.s("body").isEmpty() ? "[图片]" : r.s("body");
        if (re != null) {
            s.message(str(re, "uid"), v, "reply", "回复了你的评论：" + text, str(c, "cid"), bigid);
        }
        if (re == null || !str(re, "uid").equals(str(p, "uid"))) {
            s.message(str(p, "uid"), v, "comment", "评论了你的帖子：" + text, str(c, "cid"), bigid);
        }
        JsonObject res = ok(s.comment(c, v));
        res.addProperty("message", "评论成功");
        return alert(res, s.award(v, 2, "评论"));
    }

    private JsonObject deleteComment(Req r, String v) {
        JsonObject c = s.comments.get(r.s("cid"));
        if (c == null) {
            return fail(404, "评论不存在");
        }
        JsonObject p = s.posts.get(str(c, "bigid"));
        if (!v.equals(str(c, "uid")) && !v.equals(str(p, "uid")) && !s.canModerate(v, num(p, "groupid"))) {
            return fail(403, "没有权限");
        }
        s.comments.remove(str(c, "cid"));
        return ok(null);
    }

    /** filterType: 0 oldest first, 1 newest first, 2 the poster's own comments, 3 most dug. */
    private JsonObject commentList(Req r, String v) {
        JsonObject p = post(r);
        if (p == null) {
            return fail(404, "帖子不存在");
        }
        int type = r.i("filterType", 0);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : s.commentsOf(str(p, "bigid"))) {
            if (type != 2 || str(c, "uid").equals(str(p, "uid"))) {
                l.add(c);
            }
        }
        if (type == 1) {
            Collections.reverse(l);
        } else if (type == 3) {
            Collections.sort(l, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    int c = s.diggs.count(str(b, "cid")) - s.diggs.count(str(a, "cid"));
                    return c != 0 ? c : Store.OLDEST.compare(a, b);
                }
            });
        }
        long mix = mixid(r);
        JsonArray a = new JsonArray();
        for (JsonObject c : slice(upTo(l, mix), r, 20)) {
            a.add(s.comment(c, v));
        }
        return page(a, mix);
    }

    private JsonObject digg(Req r, String v) {
        if (!s.comments.containsKey(r.s("cid"))) {
            return fail(404, "评论不存在");
        }
        s.diggs.add(v, r.s("cid"));
        return ok(null);
    }

    // ---------------------------------------------------------------- groups, channels, topics

    private JsonObject channels() {
        JsonArray a = new JsonArray();
        for (JsonObject g : s.groups.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("channelId", num(g, "groupid"));
            o.addProperty("title", str(g, "title"));
            a.add(o);
        }
        return ok(a);
    }

    private JsonObject selectedTopics() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : s.topics.values()) {
            l.add(s.topic(str(t, "topic")));
        }
        Collections.sort(l, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return count(b) - count(a);
            }

            private int count(JsonObject t) {
                return num(t.getAsJsonObject("counter").getAsJsonObject("data"), "topic_posts");
            }
        });
        JsonArray a = new JsonArray();
        for (JsonObject t : l) {
            a.add(t);
        }
        return ok(a);
    }

    private JsonObject groupViews(List<JsonObject> groups, String v) {
        JsonArray a = new JsonArray();
        for (JsonObject g : groups) {
            a.add(s.group(g, v, true));
        }
        return ok(a);
    }

    private JsonObject recommendGroups(String v) {
        List<JsonObject> l = new ArrayList<>(s.groups.values());
        Collections.sort(l, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return s.groupMembers(num(b, "groupid")).size() - s.groupMembers(num(a, "groupid")).size();
            }
        });
        return groupViews(l.subList(0, Math.min(10, l.size())), v);
    }

    private JsonObject groupPage(Req r, String v) {
        JsonObject res = groupViews(slice(new ArrayList<>(s.groups.values()), r, 20), v);
        meta(res).addProperty("mixid", mixid(r));
        return res;
    }

    private JsonObject groupInfo(Req r, String v) {
        JsonObject g = s.groups.get(r.i("groupid", -1));
        return g == null ? fail(404, "小组不存在") : ok(s.group(g, v, true));
    }

    private JsonObject groupTags() {
        JsonArray a = new JsonArray();
        for (JsonElement t : arr(s.seed, "groupTags")) {
            a.add(Store.groupTag(t.getAsJsonObject(), "grouptag"));
        }
        return ok(a);
    }

    private JsonObject tagGroups(Req r, String v) {
        Set<JsonObject> l = new LinkedHashSet<>();
        for (String id : r.s("tagids").split(",")) {
            for (JsonElement t : arr(s.seed, "groupTags")) {
                if (num(t.getAsJsonObject(), "tagid") == parse(id)) {
                    for (JsonElement gid : arr(t.getAsJsonObject(), "groupids")) {
                        if (s.groups.containsKey(gid.getAsInt())) {
                            l.add(s.groups.get(gid.getAsInt()));
                        }
                    }
                }
            }
        }
        return groupViews(new ArrayList<>(l), v);
    }

    private JsonObject join(Req r, String v, boolean in) {
        int gid = r.i("groupid", -1);
        if (!s.groups.containsKey(gid)) {
            return fail(404, "小组不存在");
        }
        if (in) {
            s.members.add(v, String.valueOf(gid));
        } else {
            s.members.remove(v, String.valueOf(gid));
        }
        return ok(s.group(s.groups.get(gid), v, false));
    }

    private JsonObject checkin(Req r, String v) {
        int gid = r.i("groupid", -1);
        if (!s.groups.containsKey(gid)) {
            return fail(404, "小组不存在");
        }
        if (s.memberType(gid, v) == 0) {
            return fail(403, "加入小组后才能签到");
        }
        String key = v + ":" + gid;
        long[] c = s.checkins.get(key);
        long today = Store.today();
        if (c != null && c[0] == today) {
            JsonObject res = ok(null);
            res.addProperty("message", "今天已经签到过了");
            res.add("checkInfo", s.checkInfo(gid, v));
            return res;
        }
        long days = c != null && c[0] == today - 1 ? c[1] + 1 : 1;
        s.checkins.put(key, new long[]{today, days});
        JsonObject res = ok(null);
        res.add("checkInfo", s.checkInfo(gid, v));
        return alert(res, s.award(v, Store.checkinPoints(days), "签到"));
    }

    // ---------------------------------------------------------------- pictures

    private JsonObject picGroups() {
        JsonArray a = new JsonArray();
        for (JsonObject g : s.picGroups.values()) {
            a.add(s.picGroup(g));
        }
        return ok(a);
    }

    private JsonObject picList(Req r, String v) {
        int gid = r.i("groupid", 0), tag = r.i("tagid", 0);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : s.pics.values()) {
            boolean tagged = tag == 0;
            for (JsonElement t : arr(p, "tagids")) {
                tagged |= t.getAsInt() == tag;
            }
            if (num(p, "groupid") == gid && tagged && !s.reports.has(v, str(p, "bigid"))) {
                l.add(p);
            }
        }
        Collections.sort(l, Store.NEWEST);
        long mix = mixid(r);
        JsonArray a = new JsonArray();
        for (JsonObject p : slice(upTo(l, mix), r, 50)) {
            a.add(s.pic(p, v, false));
        }
        return page(a, mix);
    }

    private JsonObject picInfo(Req r, String v) {
        JsonObject p = s.pics.get(r.s("bigid"));
        if (p == null) {
            return fail(404, "图片不存在");
        }
        p.addProperty("views", num(p, "views") + 1);
        return ok(s.pic(p, v, true));
    }

    private JsonObject picDownload(Req r) {
        JsonObject p = s.pics.get(r.s("bigid"));
        if (p == null) {
            return fail(404, "图片不存在");
        }
        p.addProperty("downloads", num(p, "downloads") + 1);
        return obj("downloads", num(p, "downloads"));
    }

    // ---------------------------------------------------------------- notepad stickers

    private JsonObject stickerTags() {
        JsonArray a = new JsonArray();
        for (JsonElement e : arr(s.seed, "stickerTags")) {
            JsonObject t = e.getAsJsonObject(), o = new JsonObject();
            o.addProperty("id", num(t, "tagID"));
            o.addProperty("name", str(t, "tagName"));
            a.add(o);
        }
        return ok(a);
    }

    private JsonObject stickers(Req r) {
        JsonArray a = new JsonArray();
        for (JsonElement e : arr(s.seed, "stickerTags")) {
            JsonObject t = e.getAsJsonObject();
            if (num(t, "tagID") != r.i("tag", -1)) {
                continue;
            }
            for (int i = 1; i <= num(t, "stickers"); i++) {
                int rid = num(t, "tagID") * 100 + i;
                JsonObject o = new JsonObject();
                o.addProperty("id", rid);
                o.addProperty("iconUrl", Store.img("sticker", rid + "-icon", 96, 96, "png"));
                o.addProperty("picUrl", Store.img("sticker", String.valueOf(rid), 300, 300, "png"));
                a.add(o);
            }
        }
        return ok(a);
    }

    // ---------------------------------------------------------------- messages and notices

    private JsonObject messageList(Req r, String v) {
        long mix = mixid(r);
        JsonArray a = new JsonArray();
        for (JsonObject m : slice(upTo(s.messagesOf(v), mix), r, 50)) {
            a.add(s.messageView(m, v));
        }
        return page(a, mix);
    }

    private JsonObject clearUnread(String v) {
        for (JsonObject m : s.messagesOf(v)) {
            m.addProperty("isRead", true);
        }
        return obj("count", 0);
    }

    private JsonObject noticeList(Req r, String v) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(s.seed, "notices")) {
            l.add(s.notice(e.getAsJsonObject(), v));
        }
        Collections.sort(l, Store.NEWEST);
        JsonArray a = new JsonArray();
        for (JsonObject n : slice(l, r, 20)) {
            a.add(n);
        }
        return ok(a);
    }

    private JsonObject closeNotice(Req r, String v) {
        for (JsonElement e : arr(s.seed, "notices")) {
            if (num(e.getAsJsonObject(), "id") == r.i("id", -1)) {
                s.closedNotices.add(v, String.valueOf(r.i("id", -1)));
                return ok(null);
            }
        }
        return fail(404, "公告不存在");
    }
}
