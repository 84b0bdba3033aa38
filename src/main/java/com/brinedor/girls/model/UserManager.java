/*
 * Keeps the signed-in user as a lazily built singleton. The user is read from a file named
 * currentUser when the manager is constructed, replaced by the server's reply after a login or
 * registration, and written back by saveUser. Several device ids are made by hashing the IMEI, the
 * Wi-Fi MAC and, for two schemes, digits taken from Build field lengths; each scheme caches its id
 * in shared preferences under its own key, and loginAndRegisterIfNeed tries them in a fixed order.
 * The other methods post form requests through the shared network client and turn each JSON reply
 * into models passed to a callback, with null or false for failures. A nested LevelManager holds
 * one pending level alert and turns it into on-screen messages.
 */
package com.brinedor.girls.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.brinedor.girls.GirlsApplication;
import com.brinedor.girls.Utils.BitmapUtils;
import com.brinedor.girls.Utils.DeviceUuidFactory;
import com.brinedor.girls.Utils.GirlsNetClient;
import com.brinedor.girls.Utils.JSONUtils;
import com.brinedor.girls.Utils.ReadFileUtils;
import com.brinedor.girls.Utils.TBitmapUtility;
import com.brinedor.girls.common.SharedPreferencesUitl;
import com.brinedor.girls.model.AsyncHttpRequestCallBack.BooleanCallBack;
import com.brinedor.girls.model.AsyncHttpRequestCallBack.RequestObjectCallback;
import com.brinedor.girls.model.AsyncHttpRequestCallBack.RequestObjectCallbackWithArg;
import com.brinedor.girls.model.AsyncHttpRequestCallBack.StringCallback;
import com.brinedor.girls.view.TapMessageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.xiaomi.mipush.sdk.MiPushClient;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserManager {

    /**
     * The one shared instance. getInstance creates it on first use, and destory clears it so that
     * the next call builds a new manager and reads the saved user again.
     */
    private static UserManager instance = null;

    /**
     * Identity labels fetched by requestUserIdentities. This stays null until a fetch returns a
     * non-empty array; after that, requests that carry a callback are answered from this cache.
     */
    private String[] userIdentities = null;
    /**
     * The signed-in user. It is loaded from the saved file and replaced on each successful login
     * or registration. It can also be an empty placeholder, made by getCurAuthUser while a
     * background login is still running.
     */
    private AuthUserModel currentUser;

    /**
     * Constructing the manager tries to restore the saved user right away, so any instance
     * returned by getInstance has already attempted the file read.
     */
    private UserManager() {
        initUser();
    }

    /**
     * The outer null check avoids taking the lock on every call. The inner check, inside the lock,
     * stops two threads that both saw null from each building a manager.
     */
    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public String[] getUserIdentities() {
        return userIdentities;
    }

    /**
     * Clears this singleton and the level manager's singleton together. Objects that still hold a
     * reference to the old instance keep using it.
     */
    public static void destory() {
        if (instance != null) {
            instance = null;
        }
        UserManager.LevelManager.instance().destory();
    }

    private static final String TAG = "UserManager";

    /**
     * Reads the JSON written by saveUser and parses it into an AuthUserModel. An empty or missing
     * file leaves currentUser unchanged. Any exception from reading or parsing is logged and
     * swallowed, so a corrupt file behaves like no file.
     */
    private void initUser() {
        try {
            String gsonString = ReadFileUtils.getStringFromFile("currentUser");
            Log.v(TAG, "UserManager  currentUser gsonString loaded:" + !TextUtils.isEmpty(gsonString));
            if (!TextUtils.isEmpty(gsonString)) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass gives Gson the target type. A null parse result
                // is ignored, so it never overwrites a user already held.
                AuthUserModel model = gson.fromJson(gsonString, new TypeToken<AuthUserModel>() {
                }.getType());
                if (model != null) {
                    this.currentUser = model;
                    Log.v(TAG, "UserManager currentUser sex:" + this.currentUser.userSexStr());
                }
            }
        } catch (Exception e) {
            Log.v(TAG, "UserManager initUser error:" + e.getMessage());
        }
    }

    /**
     * Serializes the current user under the same file name that initUser reads. It does nothing
     * when there is no user. Write failures are ignored, so the user in memory can be newer than
     * the saved copy.
     */
    public void saveUser() {
        if (currentUser != null) {
            try {
                Gson gson = new Gson();
                ReadFileUtils.saveStringData(gson.toJson(currentUser), "currentUser");
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Binds push delivery to the current user's id, both as alias and as user account. Each
     * binding is made only when none of that kind exists yet, so an id set earlier for another
     * user stays in place.
     */
    public void registUserXMPushInfo() {
        Context context = GirlsApplication.getInstance().getContext();
        // Goes through getCurAuthUser, so with no saved user this call creates a placeholder and
        // starts a login. The placeholder has no id, so both bindings are skipped.
        UserModel userModel = UserManager.getInstance().getCurAuthUser();
        if (userModel != null && !TextUtils.isEmpty(userModel.userID)) {
            String userId = userModel.userID;
            if (MiPushClient.getAllAlias(context).isEmpty()) {
                MiPushClient.setAlias(context, userId, null);
            }

            if (MiPushClient.getAllUserAccount(context).isEmpty()) {
                MiPushClient.setUserAccount(context, userId, null);
            }
        }
    }

    /**
     * Removes the three topic subscriptions. This is skipped when there is no user id or when the
     * push client has no registration id yet.
     */
    public void unsubscribeUserXMPushInfo() {
        Context context = GirlsApplication.getInstance().getContext();
        UserModel userModel = UserManager.getInstance().getCurAuthUser();
        if (userModel != null && !TextUtils.isEmpty(userModel.userID)) {
            if (!TextUtils.isEmpty(MiPushClient.getRegId(context))) {
                MiPushClient.unsubscribe(context, "male", null);
                MiPushClient.unsubscribe(context, "female", null);
                MiPushClient.unsubscribe(context, "all", null);
            }
        }
    }

    /**
     * Push is allowed only when pushStats equals 1; any other value, or no user at all, gives
     * false. The field is read directly, so this never triggers the lazy load in getCurAuthUser.
     */
    public boolean isAllowPushMessage() {
        if (currentUser != null) {
            return currentUser.pushStats == 1;
        } else {
            return false;
        }
    }

    /**
     * Returns the UUID from DeviceUuidFactory as a string, or the fixed test id when isTest is
     * set. A new factory is built on each call.
     */
    public String getUUID() {
        Context context = GirlsApplication.getInstance().getContext();
        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(context);
        UUID deviceUuid = deviceUuidFactory.getDeviceUuid();
        return isTest ? devid : deviceUuid.toString();
    }

    /**
     * Fixed id that all four device-id methods return when isTest is true, with no hashing and no
     * caching.
     */
    static String devid = "test_000608";
    private static boolean isTest = false;


    /**
     * Oldest device-id scheme: the MD5 of the IMEI followed by the Wi-Fi MAC, written as 32
     * uppercase hex digits and cached under the unicode key. Once cached, the stored value is
     * returned without querying telephony or Wi-Fi again.
     */
    public static String getUCode() {
        String m_szUniqueID;
        if (isTest) {
            m_szUniqueID = devid;

        } else {
            m_szUniqueID = new String();

            // The empty default makes a missing key look the same as a stored empty string, so
            // both cases lead to computing the id.
            String tmp = SharedPreferencesUitl.getUserDefaultString("unicode", new String());
            if (TextUtils.isEmpty(tmp)) {
                Context context = GirlsApplication.getInstance().getContext();
                TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // getDeviceId may return null. String concatenation then puts the text null into
                // the hashed input instead of failing.
                String szImei = TelephonyMgr.getDeviceId();
                String m_szWLANMAC = "";
                try {
                    WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    // A failure to read the MAC is caught, so the id is still formed, from the
                    // IMEI and the empty initial MAC value.
                    m_szWLANMAC = wm.getConnectionInfo().getMacAddress();

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                String m_szLongID = szImei + m_szWLANMAC;
                MessageDigest m = null;
                try {
                    m = MessageDigest.getInstance("MD5");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                // The char count is passed as the byte length. For the digits, hex letters and
                // colons in an IMEI and a MAC, the two counts are equal.
                m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
                byte p_md5Data[] = m.digest();
                for (int i = 0; i < p_md5Data.length; i++) {
                    // Masking with 0xFF turns a signed byte into 0 to 255. Values up to 0xF get a
                    // leading 0 so that each byte gives exactly two hex digits: byte 0x0A becomes
                    // 0a, not a. Sixteen bytes give 32 digits.
                    int b = (0xFF & p_md5Data[i]);
                    if (b <= 0xF)
                        m_szUniqueID += "0";
                    m_szUniqueID += Integer.toHexString(b);
                }
                // The uppercase form, for example 0A rather than 0a, is both returned and stored,
                // so cached and freshly computed values match.
                m_szUniqueID = m_szUniqueID.toUpperCase();
                SharedPreferencesUitl.setUserDefaultString("unicode", m_szUniqueID);
            } else {
                m_szUniqueID = tmp;
                return m_szUniqueID;
            }

        }
        return m_szUniqueID;
    }

    /**
     * Shortcut that prefers the cached value. This id is used for registration, for the login
     * started for a fresh placeholder, and for the activity ping.
     */
    public static String getNNewDeviceId() {
        return getNNewDeviceId(true);
    }

    /**
     * Newest scheme: the MD5 of the IMEI, the MAC and a digit string built from Build fields,
     * stored under nnew_unicode. With isReadCached false the cache is skipped, and the id is
     * recomputed and overwritten; loginAndRegisterIfNeed does this when it already holds an auth
     * token.
     */
    public static String getNNewDeviceId(boolean isReadCached) {
        String m_szUniqueID;
        if (isTest) {
            m_szUniqueID = devid;

        } else {
            m_szUniqueID = new String();

            if (isReadCached) {
                String tmp = SharedPreferencesUitl.getUserDefaultString("nnew_unicode", new String());
                if (tmp != null && !tmp.isEmpty()) {
                    m_szUniqueID = tmp;

                    return m_szUniqueID;
                }
            }

            Context context = GirlsApplication.getInstance().getContext();
            TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String szImei = TelephonyMgr.getDeviceId();
            String m_szWLANMAC = "";
            try {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                m_szWLANMAC = wm.getConnectionInfo().getMacAddress();

            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // Builds a 15-character string: the prefix 35, then the last decimal digit of each
            // Build field's length, with a literal 0 in the two places where the middle scheme
            // uses DISPLAY and ID. A BOARD of length 12 contributes 2. Because DISPLAY and ID are
            // not read, changes to them leave this id the same.
            String m_szDevIDShort = "35" +
                    (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                    (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                    "0" + (Build.HOST.length() % 10) +
                    "0" + (Build.MANUFACTURER.length() % 10) +
                    (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                    (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                    (Build.USER.length() % 10);
            // The parts are joined in this order with no separator. Any change to the order, the
            // prefix or a field produces a different hash, and so an id the server does not know.
            String m_szLongID = szImei + m_szWLANMAC + m_szDevIDShort;
            MessageDigest m = null;
            try {
                m = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
            byte p_md5Data[] = m.digest();
            for (int i = 0; i < p_md5Data.length; i++) {
                int b = (0xFF & p_md5Data[i]);
                if (b <= 0xF)
                    m_szUniqueID += "0";
                m_szUniqueID += Integer.toHexString(b);
            }
            m_szUniqueID = m_szUniqueID.toUpperCase();
            // Overwrites any cached value, so a recomputation with isReadCached false becomes the
            // value returned by later cached calls.
            SharedPreferencesUitl.setUserDefaultString("nnew_unicode", m_szUniqueID);

        }
        return m_szUniqueID;
    }

    public static String getNewDeviceId() {
        return getNewDeviceId(true);
    }

    /**
     * Middle scheme, stored under new_unicode. The steps are the same as in getNNewDeviceId,
     * except that the build digits include DISPLAY and ID, so this id changes when either of them
     * changes.
     */
    public static String getNewDeviceId(boolean isReadCached) {
        String m_szUniqueID;
        if (isTest) {
            m_szUniqueID = devid;

        } else {
            m_szUniqueID = new String();

            if (isReadCached) {
                String tmp = SharedPreferencesUitl.getUserDefaultString("new_unicode", new String());
                if (tmp != null && !tmp.isEmpty()) {
                    m_szUniqueID = tmp;

                    return m_szUniqueID;
                }
            }

            Context context = GirlsApplication.getInstance().getContext();
            TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String szImei = TelephonyMgr.getDeviceId();
            String m_szWLANMAC = "";
            try {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                m_szWLANMAC = wm.getConnectionInfo().getMacAddress();

            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // All thirteen Build fields contribute one digit after the 35 prefix. For example, an
            // ID of length 8 adds the digit 8 right after the HOST digit, which again gives 15
            // characters.
            String m_szDevIDShort = "35" +
                    (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                    (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                    (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
                    (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                    (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                    (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                    (Build.USER.length() % 10);
            String m_szLongID = szImei + m_szWLANMAC + m_szDevIDShort;
            MessageDigest m = null;
            try {
                m = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
            byte p_md5Data[] = m.digest();
            for (int i = 0; i < p_md5Data.length; i++) {
                int b = (0xFF & p_md5Data[i]);
                if (b <= 0xF)
                    m_szUniqueID += "0";
                m_szUniqueID += Integer.toHexString(b);
            }
            m_szUniqueID = m_szUniqueID.toUpperCase();
            // Cached under its own key, separate from the other two schemes, so each scheme's id
            // can later be read back on its own.
            SharedPreferencesUitl.setUserDefaultString("new_unicode", m_szUniqueID);

        }
        return m_szUniqueID;
    }

    /**
     * Lazy accessor. It retries the file load, and if there is still no user it installs an empty
     * AuthUserModel and starts a login with the cached newest device id. Callers get the empty
     * model at once; the real user replaces it only if that login succeeds, so fields read right
     * afterwards may be unset.
     */
    public AuthUserModel getCurAuthUser() {
        if (currentUser == null) {
            initUser();
        }

        if (currentUser == null) {
            currentUser = new AuthUserModel();
            login(null, getNNewDeviceId());
        }
        return currentUser;
    }

    /**
     * Posts the device id, the gender value and an optional group list. On a 200 reply with a data
     * object, the returned user becomes current, is saved, is bound for push and has its auth
     * token stored. The callback gets true only on that path.
     */
    public void registerUser(final USER_SEX gender, List<Integer> groupIDs, final BooleanCallBack callback) {
        String requestURL = String.format("%s/logins/reg", "http://api.service.example/");

        RequestParams params = new RequestParams();
        params.put("deviceid", getNNewDeviceId());
        params.put("gender", gender.getValue());
        if (groupIDs != null && !groupIDs.isEmpty()) {
            // Group ids are joined with commas: [3, 7] becomes 3,7. A null or empty list leaves
            // the parameter out.
            String ids = StringUtils.join(groupIDs, ",");
            params.put("groupids", ids);
        }

        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == 200 && response != null) {
                    try {
                        JSONObject jsonData = JSONUtils.getJSONObject(response, "data", null);
                        if (jsonData != null) {
                            currentUser = AuthUserModel.initWithDict_2(jsonData);
                            saveUser();
                            registUserXMPushInfo();
                            // The token is stored even when empty, so a registration without auth
                            // clears an earlier token. loginAndRegisterIfNeed treats an empty
                            // value as having no token.
                            SharedPreferencesUitl.setUserDefaultString("auth", currentUser.auth != null ? currentUser.auth : "");
                            if (callback != null) {
                                callback.requestCompleted(true);
                            }
                        } else if (callback != null) {
                            callback.requestCompleted(false);
                        }
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.requestCompleted(false);
                        }
                    }
                } else if (callback != null) {
                    callback.requestCompleted(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (callback != null) {
                    callback.requestCompleted(false);
                }
            }
        });
    }

    /**
     * Success depends on the code field in the JSON body, not on the HTTP status. A body without
     * code falls back to 404 and reports false. The callback is called without a null check, so
     * callers must pass one.
     */
    public void requestFollowUser(String userID, final BooleanCallBack callback) {
        String requestURL = String.format("%s/users/follow", "http://api.service.example/");
        RequestParams requestParams = new RequestParams();
        requestParams.put("starUids", userID);

        GirlsNetClient.getClient().post(requestURL, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    int code = JSONUtils.getInt(response, "code", 404);
                    callback.requestCompleted(code == 200);
                } else {
                    callback.requestCompleted(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.requestCompleted(false);
            }
        });
    }

    /**
     * Same contract as requestFollowUser, against the unfollow endpoint: true only when the body's
     * code is 200, and the callback must not be null.
     */
    public void requestunFollowUser(String userID, final BooleanCallBack callback) {
        String requestURL = String.format("%s/users/unfollow", "http://api.service.example/");
        RequestParams requestParams = new RequestParams();
        requestParams.put("starUids", userID);

        GirlsNetClient.getClient().post(requestURL, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    int code = JSONUtils.getInt(response, "code", 404);
                    callback.requestCompleted(code == 200);
                } else {
                    callback.requestCompleted(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.requestCompleted(false);
            }
        });
    }

    /**
     * rankModel 0 selects the popularity list; any other value selects the new-user list. The
     * callback gets null both on failure and when the data array is missing or empty, never an
     * empty list.
     */
    public void getRankUserList(int rankModel, final RequestObjectCallback<List<UserModel>> callback) {

        String url;
        if (rankModel == 0) {
            url = "popularityUser";
        } else {
            url = "newUser";
        }
        // The chosen name is joined into the format pattern before the base is filled in, so the
        // path ends in publics/popularityUser or publics/newUser.
        String requestURL = String.format("%s/publics/"+url, "http://api.service.example/");
        GirlsNetClient.getClient().post(requestURL, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONArray jsonUsers = JSONUtils.getJSONArray(response, "data", null);
                List<UserModel> users = null;
                int size = jsonUsers != null ? jsonUsers.length() : 0;
                if (jsonUsers != null && size > 0) {
                    users = new ArrayList<UserModel>();
                    for (int i = 0; i < size; i++) {
                        // Items are parsed in array order and added without a null check, so list
                        // positions match the server's array.
                        JSONObject dict = JSONUtils.getJsonArrayItem(jsonUsers, i);
                        UserModel userModel = UserModel.initWithDict(dict);
                        users.add(userModel);
                    }
                }
                if (callback != null) {
                    callback.requestCompleted(users);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (callback != null) {
                    callback.requestCompleted(null);
                }
            }
        });
    }

    /**
     * type 1 lists the users this uid follows; any other value lists its followers. Without a uid,
     * that parameter is left out. skip, limit and mixid page the list, and the callback receives
     * the skip and mixid to send for the next page.
     */
    public void requestFollowUserList(String uid, int type, final int skip, final int limit, long mixId, final UserListCallback callback) {
        String url;
        if (type == 1) {
            url = "%s/users/stars";
        } else {
            url = "%s/users/fans";
        }

        String requestURL = String.format(url, "http://api.service.example/");

        RequestParams requestParams = new RequestParams();
        requestParams.put("skip", skip);
        requestParams.put("limit", limit);
        requestParams.put("mixid", mixId);
        if (uid != null) {
            requestParams.put("uid", uid);
        }

        GirlsNetClient.getClient().post(requestURL, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // nextSkip grows by limit whenever the data array is present, even if it held
                // fewer rows: skip 20 with limit 20 gives 40. With no array, nextSkip stays at
                // skip and mixId at 0, so the next request asks for the same page again.
                int nextSkip = skip;
                long mixId = 0;
                List<UserModel> users = new ArrayList<UserModel>();
                JSONArray jsonData = JSONUtils.getJSONArray(response, "data", null);
                if (jsonData != null) {
                    for (int i = 0; i < jsonData.length(); i++) {
                        JSONObject dict = JSONUtils.getJsonArrayItem(jsonData, i);
                        // Each row nests the user as userinfo then data. Rows without that inner
                        // object are dropped, so the list can be shorter than the array.
                        JSONObject jsonUser = JSONUtils.getJSONObject(dict, "userinfo", null);
                        JSONObject userdict = JSONUtils.getJSONObject(jsonUser, "data", null);
                        if (userdict != null) {
                            UserModel userModel = UserModel.initWithDict(userdict);
                            // The follow state comes from the row's isStar flag, not from the user
                            // object.
                            userModel.isFollowed = JSONUtils.getBoolean(dict, "isStar", false);
                            users.add(userModel);
                        }
                    }

                    JSONObject metaDict = JSONUtils.getJSONObject(response, "meta", null);
                    if (metaDict != null) {
                        // The mixid in the meta block is the cursor for the next request; a
                        // missing meta block resets it to 0.
                        mixId = JSONUtils.getLong(metaDict, "mixid", 0);
                    } else {
                        mixId = 0;
                    }

                    nextSkip += limit;
                }

                if (callback != null) {
                    // Success is reported as true even when no rows were parsed. Only onFailure
                    // sends false, with zero cursors and a null list.
                    callback.reponse(true, nextSkip, mixId, users);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (callback != null) {
                    callback.reponse(false, 0, 0, null);
                }
            }
        });
    }


    /**
     * Fetches the carousel list. Null parser results are skipped, and a missing or empty array
     * gives null rather than an empty list.
     */
    public void requestCarousel(final RequestObjectCallback<List<CarouselModel>> callback) {
        String requestURL = String.format("%s/publics/carousel", "http://api.service.example/");
        GirlsNetClient.getClient().post(requestURL, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONArray jsonData = JSONUtils.getJSONArray(response, "data", null);
                List<CarouselModel> models = null;
                if (jsonData != null) {
                    int size = jsonData.length();
                    if (size > 0) {
                        models = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            JSONObject dict = JSONUtils.getJsonArrayItem(jsonData, i);
                            CarouselModel carouselModel = CarouselModel.initWithDict(dict);
                            if (carouselModel != null) {
                                models.add(carouselModel);
                            }
                        }
                    }
                }

                if (callback != null) {
                    callback.requestCompleted(models);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (callback != null) {
                    callback.requestCompleted(null);
                }
            }
        });
    }


    /**
     * Fetches recommended talent groups, one TalentGroupUsersModel per array item with no null
     * filtering. Missing, empty or failed replies give the callback null.
     */
    public void requestTalentUsers(final RequestObjectCallback<List<TalentGroupUsersModel>> callback) {
        String requestURL = String.format("%s/darens/recommendLists", "http://api.service.example/");

        GirlsNetClient.getClient().post(requestURL, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONArray jsonData = JSONUtils.getJSONArray(response, "data", null);
                List<TalentGroupUsersModel> models = null;
                if (jsonData != null) {
                    int size = jsonData.length();
                    if (size > 0) {
                        models = new ArrayList<TalentGroupUsersModel>();
                        for (int i = 0; i < size; i++) {
                            JSONObject dict = JSONUtils.getJsonArrayItem(jsonData, i);
                            TalentGroupUsersModel groupModel = TalentGroupUsersModel.createWithDict(dict);
                            models.add(groupModel);
                        }
                    }
                }

                if (callback != null) {
                    callback.requestCompleted(models);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (callback != null) {
                    callback.requestCompleted(null);
                }
            }
        });
    }


    /**
     * Activity ping carrying the newest device id. The plain handler does nothing with the reply.
     * login sends it on every 200 reply before reading the body.
     */
    public void statisticsActiveIndex() {
        String requestURL = String.format("%s/logins/lastActive", "http://api.service.example/");
        RequestParams requestParams = new RequestParams();
        requestParams.put("deviceid", UserManager.getNNewDeviceId());
        GirlsNetClient.getClient().post(requestURL, requestParams, new JsonHttpResponseHandler());
    }

    /**
     * Signs in with the given device id. A 200 reply with a data object replaces the current user,
     * saves it, binds it for push and stores the auth token, then reports true. A missing data
     * object, a non-200 reply, an exception or a network failure reports false.
     */
    public void login(final BooleanCallBack callback, String deviceid) {
        String requestURL = String.format("%s/logins/login", "http://api.service.example/");

        RequestParams params = new RequestParams();
        params.put("deviceid", deviceid);

        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == 200 && response != null) {
                    // The ping goes out before the body is checked, so it is sent even when the
                    // reply holds no data.
                    statisticsActiveIndex();
                    try {


                        JSONObject jsonData = JSONUtils.getJSONObject(response, "data", null);
                        if (jsonData != null) {
                            // The callback may be null, as when getCurAuthUser starts a background
                            // login; the user is still replaced and saved.
                            currentUser = AuthUserModel.initWithDict_2(jsonData);
                            saveUser();
                            registUserXMPushInfo();
                            Log.v(TAG, "UserManager login sucess name:" + currentUser.userName);
                            Log.v(TAG, "UserManager login sucess sex:" + currentUser.userSexStr());
                            Log.v(TAG, "UserManager login sucess uuid:" + currentUser.deviceAdID);
                            Log.v(TAG, "UserManager login sucess auth:" + !TextUtils.isEmpty(currentUser.auth));

                            SharedPreferencesUitl.setUserDefaultString("auth", currentUser.auth != null ? currentUser.auth : "");
                            if (callback != null) {
                                callback.requestCompleted(true);
                            }
                        } else if (callback != null) {
                            callback.requestCompleted(false);
                        }

                    } catch (Exception e) {
                        Log.v(TAG, "UserManager login excepion");
                        if (callback != null) {
                            callback.requestCompleted(false);
                        }
                    }
                } else if (callback != null) {
                    callback.requestCompleted(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (callback != null) {
                    callback.requestCompleted(false);
                }
            }
        });
    }


    /**
     * With a cached identity list and a callback, answers true without a network call. A cached
     * list with a null callback falls through to the request branch and fetches again. A failed or
     * empty fetch keeps any earlier cache.
     */
    public void requestUserIdentities(final BooleanCallBack callback) {
        String requestURL = String.format("%s/publics/identities", "http://api.service.example/");
        if (userIdentities != null && userIdentities.length > 0 && callback != null) {
            callback.requestCompleted(true);
        } else {
            GirlsNetClient.getClient().post(requestURL, null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    String[] tmpUserIdentities = JSONUtils.getStringArray(response, "data", null);
                    if (tmpUserIdentities != null && tmpUserIdentities.length > 0) {
                        try {
                            userIdentities = tmpUserIdentities;
                        } catch (Exception e) {

                        }
                    }

                    // Reports on the cache as it stands after the update, not on the reply alone.
                    if (userIdentities != null && userIdentities.length > 0 && callback != null) {
                        callback.requestCompleted(true);
                    } else if (callback != null) {
                        callback.requestCompleted(false);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (callback != null) {
                        callback.requestCompleted(false);
                    }
                }
            });
        }
    }

    /**
     * Asks whether the server knows this device id. The answer is true only when a 200 reply's
     * data object has ifReg set; every other path, including a missing flag, reports false.
     */
    public void isRegisteredOnServer(final BooleanCallBack callback, String deviceid) {
        String requestURL = String.format("%s/logins/ifReg", "http://api.service.example/");
        RequestParams params = new RequestParams();
        params.put("deviceid", deviceid);
        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == 200 && response != null) {
                    try {
                        JSONObject jsonData = JSONUtils.getJSONObject(response, "data", null);
                        if (jsonData != null) {
                            boolean ifReg = JSONUtils.getBoolean(jsonData, "ifReg", false);
                            if (callback != null) {
                                callback.requestCompleted(ifReg);
                            }
                        } else {
                            if (callback != null) {
                                callback.requestCompleted(false);
                            }
                        }

                    } catch (Exception e) {
                        if (callback != null) {
                            callback.requestCompleted(false);
                        }
                    }
                } else if (callback != null) {
                    callback.requestCompleted(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (callback != null) {
                    callback.requestCompleted(false);
                }
            }
        });
    }

    /**
     * With a stored auth token, logs in with a freshly computed newest id and, if that fails, logs
     * in once more with an id recomputed again. Without a token, checks each scheme in turn
     * (newest, middle, oldest, then UUID) and logs in with the first one the server knows. Some
     * paths call the callback without a null check, so it must not be null.
     */
    public void loginAndRegisterIfNeed(final BooleanCallBack callback) {
        String str = SharedPreferencesUitl.getUserDefaultString("auth", "");
        if (!TextUtils.isEmpty(str)) {
            login(new BooleanCallBack() {
                @Override
                public void requestCompleted(boolean isSucess) {
                    if (!isSucess) {
                        // The retry recomputes the id and overwrites its cache, and the caller's
                        // callback gets this second login's result directly.
                        login(callback, getNNewDeviceId(false));
                    } else {
                        callback.requestCompleted(true);
                    }
                }
            }, getNNewDeviceId(false));
        } else {
            // Try each known device id in turn until one is registered on the server
            isRegisteredOnServer(new BooleanCallBack() {
                @Override
                public void requestCompleted(boolean isSucess) {
                    if (isSucess) {
                        // The newest scheme is known, so the login uses its cached value and the
                        // later schemes are not queried.
                        login(callback, getNNewDeviceId());
                    } else {
                        isRegisteredOnServer(new BooleanCallBack() {
                            @Override
                            public void requestCompleted(boolean isSucess) {
                                if (isSucess) {
                                    login(callback, getNewDeviceId());
                                } else {
                                    isRegisteredOnServer(new BooleanCallBack() {
                                        @Override
                                        public void requestCompleted(boolean isSucess) {
                                            if (isSucess) {
                                                login(callback, getUCode());
                                            } else {
                                                isRegisteredOnServer(new BooleanCallBack() {
                                                    @Override
                                                    public void requestCompleted(boolean isSucess) {
                                                        BooleanCallBack booleanCallBack = new BooleanCallBack() {
                                                            @Override
                                                            public void requestCompleted(boolean isSucess) {
                                                                if (callback != null) {
                                                                    callback.requestCompleted(true);
                                                                }
                                                            }
                                                        };
                                                        if (isSucess) {
                                                            // Last fallback, the UUID from DeviceUuidFactory. If
                                                            // even that is unknown, the callback gets false
                                                            // without any login attempt, and no registration is
                                                            // made here.
                                                            login(callback, getUUID());
                                                        } else {
                                                            callback.requestCompleted(false);
                                                        }
                                                    }
                                                }, getUUID());
                                            }
                                        }
                                    }, getUCode());
                                }
                            }
                        }, getNewDeviceId());
                    }
                }
            }, getNNewDeviceId());
        }
    }


    /**
     * Downsamples the bitmap, encodes it and uploads it as the pic part; a null bitmap sends the
     * request with no picture. The callback gets the pic URL from the data object, or null on a
     * non-200 status, a missing data object or a failure.
     */
    public void updateUserHead(Bitmap userHeadr, final StringCallback callback) {
        String requestURL = String.format("%s/users/updateIcon", "http://api.service.example/");
        RequestParams params = new RequestParams();
        if (userHeadr != null) {
            byte[] imageBytes = TBitmapUtility.getBytes(BitmapUtils.decodeSampledBitmapFromFile(userHeadr));
            params.put("pic", new ByteArrayInputStream(imageBytes), "pic");
        }
        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == 200 && response != null) {
                    try {
                        // getJSONObject throws when data is missing, and the catch turns that into
                        // a null result. A data object without pic also gives null.
                        String headUrl = JSONUtils.getString(response.getJSONObject("data"), "pic", null);
                        if (callback != null) {
                            callback.requestCompleted(headUrl);
                        }

                    } catch (Exception e) {
                        if (callback != null) {
                            callback.requestCompleted(null);
                        }
                    }
                } else if (callback != null) {
                    callback.requestCompleted(null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.v(TAG, "UserManager onFailure : statusCode: " + statusCode);
                if (callback != null) {
                    callback.requestCompleted(null);
                }
            }
        });
    }


    /**
     * Sends the profile fields and an optional new head image. The reply's top-level code decides
     * success and defaults to 200 when absent, so a reply without a code counts as success. A pic
     * URL in the reply is written into the passed model, which is what the callback receives.
     */
    public void updateUserInfo(final UserModel userModel, final RequestObjectCallbackWithArg<UserModel, String> callback) {
        String requestURL = String.format("%s/users/update", "http://api.service.example/");
        RequestParams params = new RequestParams();
        // userModel must not be null, because its fields are read before any request is built.
        if (userModel.userHeadBitmap != null) {
            byte[] imageBytes = TBitmapUtility.getBytes(BitmapUtils.decodeSampledBitmapFromFile(userModel.userHeadBitmap));
            params.put("pic", new ByteArrayInputStream(imageBytes), "pic");
        }
        params.put("uname", userModel.userName);
        params.put("birthday", userModel.birthday);
        params.put("zodiac", userModel.zodiac);
        params.put("identity", userModel.identity);
        params.put("desc", userModel.desc);

        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                int code = JSONUtils.getInt(response, "code", 200);
                String pic = JSONUtils.getString(response, "pic", null);
                if (!TextUtils.isEmpty(pic)) {
                    // The passed model is changed even when code is not 200, so the caller's
                    // object can hold the new URL while the callback reports null.
                    userModel.userHead = pic;
                }
                if (callback != null) {
                    if (code == 200) {
                        callback.requestCompleted(userModel, null);

                    } else {
                        callback.requestCompleted(null, null);
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (callback != null) {
                    callback.requestCompleted(null, null);
                }
            }
        });
    }

    /**
     * Changes only the user name. Success follows the HTTP status alone and the body is never
     * read, so an error carried in the body still reports true. currentUser is not updated here.
     */
    public void updateUserName(String userName, final BooleanCallBack callback) {
        String requestURL = String.format("%s/users/updateUname", "http://api.service.example/");
        RequestParams params = new RequestParams();
        params.put("uname", userName);

        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == 200) {
                    if (callback != null) {
                        callback.requestCompleted(true);
                    }
                } else {
                    if (callback != null) {
                        callback.requestCompleted(false);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.v(TAG, "UserManager onFailure : statusCode: " + statusCode);
                if (callback != null) {
                    callback.requestCompleted(false);
                }
            }
        });
    }


    /**
     * Same pattern as updateUserName, for gender: HTTP 200 means true, the body is not read, and
     * currentUser is left unchanged.
     */
    public void updateUserGender(USER_SEX gender, final BooleanCallBack callback) {
        String requestURL = String.format("%s/users/updateGende", "http://api.service.example/");
        RequestParams params = new RequestParams();
        params.put("gender", gender.getValue());

        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == 200) {
                    if (callback != null) {
                        callback.requestCompleted(true);
                    }
                } else {
                    if (callback != null) {
                        callback.requestCompleted(false);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.v(TAG, "UserManager onFailure : statusCode: " + statusCode);
                if (callback != null) {
                    callback.requestCompleted(false);
                }
            }
        });
    }


    /**
     * Loads one user's profile. The user comes from data.userinfo, and the relation flags isStar,
     * isFans and isMe come from data itself. The early return stops the null report below from
     * following a successful one.
     */
    public void requestUserProfile(String uid, final RequestObjectCallback<UserModel> callback) {
        String requestURL = String.format("%s/profiles/info", "http://api.service.example/");
        RequestParams requestParams = new RequestParams();
        requestParams.put("uid", uid);

        GirlsNetClient.getClient().post(requestURL, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    JSONObject jsonData = JSONUtils.getJSONObject(response, "data", null);
                    if (jsonData != null) {
                        JSONObject userDict = JSONUtils.getJSONObject(jsonData, "userinfo", null);
                        if (userDict != null) {
                            UserModel userModel = UserModel.initWithDict(userDict);
                            userModel.isFollowed = JSONUtils.getBoolean(jsonData, "isStar", false);
                            userModel.isFollowedMe = JSONUtils.getBoolean(jsonData, "isFans", false);
                            userModel.isMe = JSONUtils.getBoolean(jsonData, "isMe", false);
                            if (callback != null) {
                                callback.requestCompleted(userModel);

                                return;
                            }
                        }
                    }
                }

                if (callback != null) {
                    callback.requestCompleted(null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (callback != null) {
                    callback.requestCompleted(null);
                }
            }
        });
    }


    /**
     * Holds at most one pending level alert. providerModel stores it, and consumeAlert shows it
     * and clears it, so each alert is shown once. A newer model given before consumption replaces
     * the older one.
     */
    public static class LevelManager {
        private static UserManager.LevelManager instance;
        private LevelAlertModel levelAlertModel;

        /**
         * Created on the first call without any locking, unlike the outer manager.
         */
        static public UserManager.LevelManager instance() {
            if (instance == null) {
                instance = new UserManager.LevelManager();
            }
            return instance;
        }

        public void providerModel(LevelAlertModel model) {
            this.levelAlertModel = model;
        }

        /**
         * Returns null when nothing is pending; otherwise returns the list of messages shown,
         * which can be empty.
         */
        public List<String> consumeAlert() {
            if (this.levelAlertModel != null) {
                List<String> msgQueue = new ArrayList<String>();
                // A score gain above 0 adds a message with the gained amount and the alert's text.
                if (this.levelAlertModel.newScore > 0) {
                    String msg = String.format(Locale.getDefault(), "+%d萌点 %s", this.levelAlertModel.newScore, this.levelAlertModel.message);
                    msgQueue.add(msg);
                }

                // A new level above 0 gives a level-up message; otherwise the gap to the next
                // level is checked. For example, nextLevelScore 120 and currentLevelScore 105 give
                // 15, which lies in 1 to 20 and adds a message naming 15 and the next level. A gap
                // of 0 or 21 adds nothing.
                if (this.levelAlertModel.newLevel > 0) {
                    String msg = String.format(Locale.getDefault(), "恭喜你升级到 %d %s", this.levelAlertModel.newLevel, this.levelAlertModel.message);
                    msgQueue.add(msg);

                } else {
                    int offScore = this.levelAlertModel.nextLevelScore - this.levelAlertModel.currentLevelScore;
                    if (offScore > 0 && offScore <= 20) {
                        String msg = String.format(Locale.getDefault(), "还有 %d 萌点就升级到 %d 级哦", offScore, this.levelAlertModel.nextLevel);
                        msgQueue.add(msg);
                    }
                }


                // Messages are shown in list order, with the score message first when both kinds
                // exist.
                for (String msg : msgQueue) {
                    TapMessageView.showTapMessage(msg);
                }

                // Clearing the model makes the next call return null until a new alert is
                // provided.
                this.levelAlertModel = null;
                return msgQueue;
            }
            return null;
        }

        /**
         * Only drops the shared reference. UserManager.destory calls this, so a later instance()
         * call builds a fresh manager with no pending alert.
         */
        public void destory() {
            instance = null;
        }
    }

    /**
     * Receives one page of a following or follower list: a success flag, the skip and mixid to
     * send next, and the parsed users. On failure the cursors are 0 and the list is null.
     */
    public interface UserListCallback {
        void reponse(boolean isSucess, int nextSkip, long mixid, List<UserModel> models);
    }
}
