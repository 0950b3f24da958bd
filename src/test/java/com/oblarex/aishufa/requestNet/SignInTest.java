package com.oblarex.aishufa.requestNet;

import static com.oblarex.aishufa.testing.StandInServer.SERVICE_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.oblarex.aishufa.pojo.LoginInfoBean;
import com.oblarex.aishufa.pojo.SendSmsCodeBean;
import com.oblarex.aishufa.request.ReqUserLogin;
import com.oblarex.aishufa.request.ReqUserRegister;
import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.testing.StandInServer;
import com.oblarex.aishufa.testing.StandInServer.Answer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in and registration as LoginActivity and RegisterActivity chain them.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Test
    public void registeredPhoneSignsInToBothServices() {
        StandInServer.User u = StandInServer.signedInUser();
        Answer<LoginInfoBean> session = new Answer<>();
        MainVM.INSTANCE.login(u.phone, u.password, session);
        assertEquals("200", session.await().code);

        Answer<ReqUserLogin.Data> ai = new Answer<>();
        // The numeric user_id is prefixed with an empty string to pass it as text, and the Answer
        // serves as the request's BaseResponse.
        new ReqUserLogin(new ReqUserLogin.Params(u.phone, SERVICE_PASSWORD, "" + session.value.user_id), ai, null).request();
        assertEquals("success", ai.await().return_code);
        // The writing-service user is the same one that signedInUser registered for this phone.
        assertEquals(u.aiUser.user_id, ai.value.user_info.user_id);
    }

    @Test
    public void wrongPasswordFailsWithTheServersMessage() {
        StandInServer.User u = StandInServer.signedInUser();
        Answer<LoginInfoBean> session = new Answer<>();
        MainVM.INSTANCE.login(u.phone, "not-" + u.password, session);
        // await returns null when only failed was called, and error then holds the message the
        // server sent.
        assertNull(session.await());
        assertEquals("手机号或密码错误", session.error.getMessage());
    }

    @Test
    public void registerNeedsTheCodeThatWasSent() {
        String phone = StandInServer.newPhone();
        Answer<SendSmsCodeBean> sent = new Answer<>();
        MainVM.INSTANCE.sendRegCode(phone, sent);
        sent.await();
        String code = StandInServer.codeSentTo(phone);

        Map<String, String> map = new HashMap<>();
        map.put("type", "1");
        map.put("mobile", phone);
        // This code always differs from the sent one: the sent code is parsed, increased by one,
        // wrapped at a million and padded to six digits, so 000123 becomes 000124 and 999999
        // becomes 000000.
        map.put("code", String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        map.put("pwd", "secret1");
        map.put("sign", "");
        Answer<Map<String, String>> wrong = new Answer<>();
        MainVM.INSTANCE.register(map, wrong);
        assertNull(wrong.await());
        assertEquals("验证码错误", wrong.error.getMessage());

        // The same form is sent again with only the code replaced, so the second attempt differs
        // from the first in that field alone.
        map.put("code", code);
        Answer<Map<String, String>> right = new Answer<>();
        MainVM.INSTANCE.register(map, right);
        assertNotNull(right.await().get("user_id"));
    }

    @Test
    public void unknownWritingUserIsRegisteredOn1003ThenSignedIn() {
        String phone = StandInServer.newPhone();
        // The phone gets a passport account only, so the writing service does not know this user
        // yet.
        StandInServer.registerPassport(phone, "secret1");
        Answer<LoginInfoBean> session = new Answer<>();
        MainVM.INSTANCE.login(phone, "secret1", session);
        String userId = "" + session.await().user_id;

        Answer<ReqUserLogin.Data> first = new Answer<>();
        new ReqUserLogin(new ReqUserLogin.Params(phone, SERVICE_PASSWORD, userId), first, null).request();
        // 1003 is the writing service's answer for a user it has not registered, and the
        // register-then-login steps below recover from it.
        assertEquals("1003", first.await().return_code);
        Answer<BaseData> register = new Answer<>();
        new ReqUserRegister(new ReqUserRegister.Params("示例用户", phone, "132456", SERVICE_PASSWORD, userId), register, null).request();
        assertEquals("success", register.await().return_code);
        Answer<ReqUserLogin.Data> again = new Answer<>();
        new ReqUserLogin(new ReqUserLogin.Params(phone, SERVICE_PASSWORD, userId), again, null).request();
        assertEquals("success", again.await().return_code);
        assertEquals(phone, again.value.user_info.user_phone);
        // The reply to this request was delivered on the main thread.
        assertTrue(again.onMainThread);
    }
}
