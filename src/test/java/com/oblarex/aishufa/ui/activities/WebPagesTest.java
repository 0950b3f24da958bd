package com.oblarex.aishufa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oblarex.aishufa.R;
import com.oblarex.aishufa.requestNet.Api;
import com.oblarex.aishufa.testing.Screens;
import com.oblarex.aishufa.testing.StandInServer;
import com.oblarex.aishufa.v2.activity.InformationV2Activity;
import com.oblarex.aishufa.word.App;
import com.oblarex.aishufa.word.activities.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The web pages (WebInfoActivity) and the membership pay page with its JS bridge (WebPlayActivity),
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * Set in signIn before each test; used to reach the application shadow and its started
     * intents.
     */
    private App app;
    /**
     * The signed-in user; its authToken and userId are what the expected URLs and headers are
     * built from.
     */
    private StandInServer.User user;

    @Before
    public void signIn() {
        // The server comes up first, so it is already running when Screens.signIn runs.
        StandInServer.start();
        app = (App) RuntimeEnvironment.getApplication();
        user = Screens.signIn();
    }

    @Test
    public void alipayOrderFromThePayPageIsAnsweredUnpaid() throws IOException {
        // setup() takes the activity through create, start and resume, so its click listeners are
        // in place.
        InformationV2Activity centre = Robolectric.buildActivity(InformationV2Activity.class).setup().get();
        centre.findViewById(R.id.pay_vip).performClick();
        // getNextStartedActivity pops the intent the click started; building WebPlayActivity from
        // it gives the page the same extras the real launch would.
        WebPlayActivity pay = Robolectric.buildActivity(WebPlayActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowWebView web = shadowOf((WebView) pay.findViewById(R.id.web_view));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) pay.findViewById(R.id.web_view)).getSettings().getMixedContentMode());
        // The pay address is passed through Uri.encode so its own slashes, query and ampersands
        // stay inside the url parameter instead of splitting the outer query.
        assertEquals(Api.APP_DOMAIN + "loginfromapptoken?token=" + user.authToken + "&userId=" + user.userId + "&url=" + Uri.encode(Api.PAY_URL),
                web.getLastLoadedUrl());
        // The stand-in lets the session in and sends the browser on to the pay page.
        HttpURLConnection login = open(web.getLastLoadedUrl(), web.getLastAdditionalHttpHeaders());
        // A 302 can only be seen here because open turns off redirect following.
        assertEquals(302, login.getResponseCode());
        assertEquals(Api.PAY_URL, login.getHeaderField("Location"));

        // What the page's "buy" button hands the bridge.
        ((WebPlayActivity) web.getJavascriptInterface("JsBridgeApp")).startPay("{\"payType\":\"Alipay\",\"onResult\":\"paid\",\"onError\":\"unpaid\","
                + "\"payParams\":{\"orderInfo\":\"app_id=standin&method=alipay.trade.app.pay&biz_content=%7B%7D\"}}");
        // The bridge answers asynchronously, so the test waits until the WebView has evaluated
        // some script before reading it.
        StandInServer.idleUntil(() -> web.getLastEvaluatedJavascript() != null);
        String js = web.getLastEvaluatedJavascript();
        // The reply must call the function named by onError, with the result as a single-quoted
        // string argument.
        assertTrue(js, js.startsWith("javascript:unpaid('") && js.endsWith("')"));
        // Strips the "javascript:unpaid('" prefix and the two closing characters "')"; for
        // "javascript:unpaid('{…}')" what is left is the JSON object itself.
        JsonObject result = JsonParser.parseString(js.substring("javascript:unpaid('".length(), js.length() - 2)).getAsJsonObject();
        assertNotEquals("9000", result.get("resultStatus").getAsString());
    }

    @Test
    public void loginsPrivacyLinkLoadsThePrivacyPolicyWithTheHeaders() throws IOException {
        // The privacy link lives on the login screen, so that screen is built first.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The link that reads 隐私政策 (its id says 用户协议).
        TextView link = login.findViewById(R.id.tv_yonghuxieyi);
        assertTrue(link.getText().toString().contains("隐私政策"));
        link.performClick();
        WebInfoActivity page = Robolectric.buildActivity(WebInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.web_view));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) page.findViewById(R.id.web_view)).getSettings().getMixedContentMode());
        // The page is loaded at the bare constant, with no token in the query; the session travels
        // in headers instead.
        assertEquals(Api.REGISUSERPAGE, web.getLastLoadedUrl());
        Map<String, String> headers = web.getLastAdditionalHttpHeaders();
        // The Authorization value is the word App, a space and the user's token.
        assertEquals("App " + user.authToken, headers.get("Authorization"));
        assertEquals("shufaAndroid", headers.get("appid"));
        assertEquals("kaixin", headers.get("gchannel"));
        HttpURLConnection c = open(Api.REGISUSERPAGE, headers);
        assertEquals(200, c.getResponseCode());
        // The body is decoded as UTF-8 so the Chinese title compares correctly.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("隐私政策"));
    }

    @Test
    public void aPageOfAnotherSiteGetsNeitherTheSessionNorThePaymentBridge() {
        // A minimal order, the same shape the pay page's button sends.
        String order = "{\"payType\":\"Alipay\",\"onResult\":\"paid\",\"onError\":\"unpaid\",\"payParams\":{\"orderInfo\":\"app_id=standin\"}}";
        // An info page opened on another site's address.
        WebInfoActivity page = Robolectric.buildActivity(WebInfoActivity.class,
                new Intent(app, WebInfoActivity.class).putExtra("url", "https://example.com/")).setup().get();
        // A foreign host gets no Authorization header; Map.get returns null for the absent key.
        assertNull(shadowOf((WebView) page.findViewById(R.id.web_view)).getLastAdditionalHttpHeaders().get("Authorization"));
        page.startPay(order);
        // getPayonError stays null, meaning the info page never recorded an error callback for the
        // order.
        assertNull(page.getPayonError());
        // The pay page, once a link has taken it to another site.
        WebPlayActivity pay = Robolectric.buildActivity(WebPlayActivity.class, new Intent(app, WebPlayActivity.class).putExtra("url", Api.PAY_URL)).setup().get();
        WebView web = pay.findViewById(R.id.web_view);
        // Calls the client's onPageStarted by hand, as the WebView would when a link navigates
        // away from the pay page.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://example.com/", null);
        pay.startPay(order);
        // Once the page is on another host, the pay screen records no callback either.
        assertNull(pay.getPayonError());
    }

    /**
     * Builds an unopened connection; nothing is sent until the caller reads the response code or
     * body.
     */
    private static HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        // Each header is copied as a request property, so the replay carries exactly what the
        // WebView was given.
        headers.forEach(c::setRequestProperty);
        return c;
    }
}
