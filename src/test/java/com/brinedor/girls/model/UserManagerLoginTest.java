/*
 * Checks UserManager's login from a clean state. After the singleton is torn down, the first
 * getCurAuthUser answers at once with a user that has no ID, and the test waits until an auth
 * token appears. It then checks three things: the user's device ID equals getNNewDeviceId, the
 * token is stored under the "auth" preference, and a profile request with a null uid returns that
 * same user flagged isMe.
 */
package com.brinedor.girls.model;

import android.text.TextUtils;

import com.brinedor.girls.AppTestBase;
import com.brinedor.girls.common.SharedPreferencesUitl;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class UserManagerLoginTest extends AppTestBase {

    /** The first getCurAuthUser logs in with the device id; later requests carry the token. */
    @Test
    public void firstStartLogsInAndLaterRequestsCarryTheToken() throws Exception {
        // destory comes first so that a user logged in by an earlier test is not reused.
        UserManager.destory();
        final UserManager manager = UserManager.getInstance();
        final AuthUserModel first = manager.getCurAuthUser();
        // The ID is still empty here because the device-ID login finishes later.
        assertTrue(TextUtils.isEmpty(first.userID));

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !TextUtils.isEmpty(manager.getCurAuthUser().auth);
            }
        });
        final AuthUserModel user = manager.getCurAuthUser();
        assertFalse(TextUtils.isEmpty(user.userID));
        assertEquals(UserManager.getNNewDeviceId(), user.deviceAdID);
        // The token in memory must match the persisted one.
        assertEquals(user.auth, SharedPreferencesUitl.getUserDefaultString("auth", ""));

        // The profile without a uid is the caller's own: the backend knows the user from the auth header.
        final UserModel[] me = new UserModel[1];
        manager.requestUserProfile(null, new AsyncHttpRequestCallBack.RequestObjectCallback<UserModel>() {
            @Override
            public void requestCompleted(UserModel model) {
                me[0] = model;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return me[0] != null;
            }
        });
        assertEquals(user.userID, me[0].userID);
        assertTrue(me[0].isMe);
    }
}
