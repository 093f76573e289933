/*
 * Robolectric tests of the stored session. updateUserInfo persists the user, so a fresh
 * BaseApplication built by nextStart restores its uid and token. updateUserInfo(null) clears both
 * the live user and the one a restart would restore.
 */
package com.custom.baselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.custom.baselib.model.BaseUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** BaseApplication's session: stored by updateUserInfo, restored by the next start, cleared by null. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BaseApplicationTest {

    private static BaseApplication nextStart() {
        BaseApplication app = new BaseApplication();
        // Attached to the running app's base context, so the new instance reads the storage the
        // first one wrote.
        app.attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
        app.onCreate();
        return app;
    }

    private static BaseUserInfo user() {
        BaseUserInfo user = new BaseUserInfo();
        user.setUid("u1");
        user.setToken("tk1");
        return user;
    }

    @Test
    public void storedUserIsRestoredOnNextStart() {
        ((BaseApplication) RuntimeEnvironment.getApplication()).updateUserInfo(user());
        BaseApplication restarted = nextStart();
        assertEquals("u1", restarted.getUserInfo().getUid());
        assertEquals("tk1", restarted.getToken());
    }

    @Test
    public void clearedUserIsNotRestored() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        app.updateUserInfo(user());
        // null clears the stored user, not only the in-memory field.
        app.updateUserInfo(null);
        assertNull(app.getUserInfo());
        assertNull(nextStart().getUserInfo());
    }
}
