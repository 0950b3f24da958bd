package com.oblarex.aishufa.requestNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.oblarex.aishufa.pojo.UserDataBean;
import com.oblarex.aishufa.testing.StandInServer;
import com.oblarex.aishufa.testing.StandInServer.Answer;
import com.oblarex.aishufa.utils.Events;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The envelope check every MainVM call goes through (its error branch: SignInTest's wrong password).
 */
@RunWith(RobolectricTestRunner.class)
public class RxStreamHelperTest {

    /**
     * Counts the UserLogout events delivered to it while it is registered on the default bus.
     */
    public static class Logouts {
        int count;

        @Subscribe
        public void on(Events.UserLogout event) {
            count++;
        }
    }

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Test
    public void liveSessionGivesDataAndEndedOnePostsLogout() {
        StandInServer.User u = StandInServer.signedInUser();
        Answer<UserDataBean> live = new Answer<>();
        MainVM.INSTANCE.requestUserInfo(u.authToken, u.userId, live);
        assertEquals(u.phone, live.await().user.mobile);

        Logouts logouts = new Logouts();
        // Registered only around the ended-session call, so nothing posted during the live call is
        // counted.
        EventBus.getDefault().register(logouts);
        Answer<UserDataBean> ended = new Answer<>();
        MainVM.INSTANCE.requestUserInfo("ended-" + u.authToken, u.userId, ended);
        assertNull(ended.await());
        // Unregistered before the message and count checks, so it stops receiving events from
        // later calls.
        EventBus.getDefault().unregister(logouts);
        assertEquals("登录已失效，请重新登录", ended.error.getMessage());
        assertEquals(1, logouts.count);
    }
}
