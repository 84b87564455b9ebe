package app.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.api.ApiClient;
import app.net.UrlConnections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MallApiTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty(UrlConnections.SERVER_PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty(UrlConnections.SERVER_PROPERTY);
        server.stop();
    }

    /** Registers a user by the code the server printed, as the login screen does. */
    private String register(String phone) {
        assertTrue(ApiClient.submitAction(phone, "CN", "register").success);
        app.account.ApiResult login = ApiClient.codeLogin(phone, server.lastCode(phone), "CN", "register");
        assertTrue(login.success);
        return login.message;
    }

    @Test
    public void aRegisteredUsersFeedbackIsKeptAndListed() throws Exception {
        String token = register("13800000001");
        assertTrue(MallApi.isMd5Hex(token));
        ApiResult profile = MallApi.getProfile(token);
        assertTrue(profile.success);
        assertEquals("13800000001", profile.json.optString("phone"));

        JSONObject body = new JSONObject().put("content", "屏幕不亮").put("imageUrls", new JSONArray());
        assertTrue(MallApi.isCodeZero(MallApi.postWithTimeout(60000, "/mall/mini/feedback/submit", token, body, true)));
        JSONObject list = MallApi.requestWithSession(15000, "/mall/mini/feedback/my-list", token, new JSONObject(), true);
        assertEquals("屏幕不亮", list.getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("content"));
    }

    @Test
    public void aWrongCodeAndAnExpiredSessionAreRefused() {
        ApiClient.submitAction("13800000002", "CN", "login");
        app.account.ApiResult wrong = ApiClient.codeLogin("13800000002", "abcdef", "CN", "login");
        assertFalse(wrong.success);
        assertEquals("验证码错误或已过期", wrong.payload);

        String unknown = "0123456789abcdef0123456789abcdef";
        ApiResult result = MallApi.getProfile(unknown);
        assertFalse(result.success);
        assertTrue(MallApi.isLoginExpiredMessage(result.message));
        // The key the server called expired is not handed out again.
        assertTrue(SessionTokenCache.isInvalidToken(unknown));
    }

    @Test
    public void repliesThatAreNotUsableBecomeFailures() throws Exception {
        // An endpoint the server lacks answers Spring's "No message available".
        JSONObject missing = MallApi.postApi("/mall/mini/not-deployed", null, new JSONObject());
        assertFalse(MallApi.isCodeZero(missing));
        assertTrue(MallApi.isNoMessageError(missing));
        assertEquals("HTTP 502", MallApi.parseReply(502, "<html>bad gateway</html>").getString("message"));
        assertEquals(-1, MallApi.parseReply(200, "not json").getInt("code"));
        assertNull(MallApi.parseReply(200, ""));
        // code may come as a string; msg stands in for a missing message.
        assertTrue(MallApi.isCodeZero(new JSONObject("{\"code\":\"0\"}")));
        assertEquals("余额不足", MallApi.extractErrorMessage("失败", new JSONObject("{\"code\":1,\"msg\":\"余额不足\"}")));
        assertEquals("失败", MallApi.extractErrorMessage("失败", null));

        server.stop();
        assertNull(MallApi.postApi("/mall/mini/profile/get", null, new JSONObject()));
        ApiResult down = MallApi.callApi(null, "/mall/mini/profile/get", "加载失败", new JSONObject());
        assertFalse(down.success);
        assertEquals("加载失败", down.message);
        server = StubServer.start(0);
    }

    @Test
    public void webAddressesCarryTheSessionAndRoute() {
        String web = MallApi.buildWebUrl("abc", "13800000001");
        assertEquals(server.baseUrl() + "/h5/?SessionKey=abc&phone=13800000001#/", web);
        assertEquals(server.baseUrl() + "/h5/?SessionKey=abc&phone=13800000001#/pages/my/my", MallApi.resolveUrl(web, "#/pages/my/my"));
        assertEquals(server.baseUrl() + "/upload/a.png", MallApi.toAbsoluteUrl("/upload/a.png"));
        assertEquals("file:///sdcard/a.mp4", MallApi.toAbsoluteUrl("file:///sdcard/a.mp4"));
        assertEquals("", MallApi.buildShareText("", "nick", "caption"));
        assertEquals("@nick 好看 " + server.baseUrl() + "/pages/video/detail?id=7",
                MallApi.buildShareText(MallApi.buildVideoShareUrl(7), "nick", "好看"));
    }
}
