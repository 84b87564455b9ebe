package com.raldevan.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceResponse;

import app.account.SessionStore;
import app.mall.MallApi;
import app.mall.SignedInServer;
import app.ui.handlers.MallWebResultCallback;
import app.util.VideoCacheHandler;
import app.webbridge.MallShootBridge;

import com.raldevan.app.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MallWebActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshSession() {
        SessionStore.instance = null;
    }

    private String firstLoad(Intent intent) {
        MallWebActivity activity = Robolectric.buildActivity(MallWebActivity.class, intent).create().get();
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    @Test
    public void anExplicitUrlWinsThenTheTokenThenTheGuestHome() {
        assertEquals("https://www.mall.example/h5/#/pages/goods/goods?id=7",
                firstLoad(MallWebActivity.createIntent(app, "https://www.mall.example/h5/#/pages/goods/goods?id=7", false)));
        assertEquals(MallApi.buildWebUrl("key-1", "13800138000"), firstLoad(new Intent(app, MallWebActivity.class)
                .putExtra("session_token", "key-1").putExtra("token_phone", "13800138000")));
        assertEquals(MallApi.buildHomeUrl(), firstLoad(new Intent(app, MallWebActivity.class).putExtra("mall_guest_entry", true)));
    }

    @Test
    public void aGuestKeepsTheRequestedPageWhenTheScreenResumes() {
        String page = "https://www.mall.example/h5/#/pages/goods/goods?id=7";
        MallWebActivity activity = Robolectric.buildActivity(MallWebActivity.class, MallWebActivity.createIntent(app, page, false)).setup().get();
        assertEquals(page, shadowOf(activity.webView).getLastLoadedUrl());
    }

    private MallWebActivity open() {
        MallWebActivity activity = Robolectric.buildActivity(MallWebActivity.class,
                new Intent(app, MallWebActivity.class).putExtra("mall_guest_entry", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static MallShootBridge bridgeOf(MallWebActivity activity) {
        return (MallShootBridge) shadowOf(activity.webView).getJavascriptInterface("RaldevanNative");
    }

    @Test
    public void aVideoWrittenInChunksIsServedThroughTheMediaProxy() throws Exception {
        MallShootBridge bridge = bridgeOf(open());
        String token = bridge.beginMallShootVideoWrite();
        bridge.appendMallShootVideoBase64(token, Base64.encodeToString("abc".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        bridge.appendMallShootVideoBase64(token, Base64.encodeToString("def".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        String playUrl = bridge.finishMallShootVideoWrite(token);

        assertTrue(playUrl.startsWith("https://media-proxy.example/mall-shoot-cache/"));
        WebResourceResponse response = VideoCacheHandler.handleRequest(Uri.parse(playUrl), null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = response.getData()) {
            byte[] buffer = new byte[64];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        assertEquals("abcdef", out.toString("UTF-8"));
        assertEquals("", bridge.finishMallShootVideoWrite(token));
    }

    @Test
    public void aClipUploadedFromThePageWithTheKeyItWasHandedIsStoredOnTheServer() throws Exception {
        try (SignedInServer s = new SignedInServer("13900000031")) {
            SessionStore.getInstance(app).saveUserJson(new JSONObject().put("phone", "13900000031").put("token", s.token)
                    .put("openid", "u1").put("nickname", "Mia").put("refreshToken", "refresh-1"));
            MallWebActivity activity = open();
            // Back on the page while signed in, the page is handed the stored login.
            SignedInServer.await(() -> String.valueOf(shadowOf(activity.webView).getLastEvaluatedJavascript()).contains("__raldevanMallAuthDone(d)"));
            String auth = shadowOf(activity.webView).getLastEvaluatedJavascript();
            JSONObject handed = new JSONObject(auth.substring(auth.indexOf("var d=") + 6, auth.indexOf(";if(")));
            assertEquals(s.token, handed.getString("sessionKey"));
            assertEquals("refresh-1", handed.getString("refreshToken"));
            MallShootBridge bridge = bridgeOf(activity);
            String write = bridge.beginMallShootVideoWrite();
            bridge.appendMallShootVideoBase64(write, Base64.encodeToString("clip-bytes".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            String path = bridge.resolveMallShootRawPath(bridge.finishMallShootVideoWrite(write));

            bridge.uploadMallVideo("", path, "video", handed.getString("sessionKey"));
            SignedInServer.await(() -> String.valueOf(shadowOf(activity.webView).getLastEvaluatedJavascript()).contains("__raldevanNativeUploadDone(b,e)"));
            String js = shadowOf(activity.webView).getLastEvaluatedJavascript();
            String body = new JSONObject("{\"b\":" + js.substring(js.indexOf("var b=") + 6, js.indexOf(";var e=")) + "}").getString("b");
            String url = new JSONObject(body).getJSONObject("data").getString("url");
            try (InputStream in = new URL(s.server.baseUrl() + url).openStream()) {
                assertEquals("clip-bytes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
    }

    @Test
    public void aLoginRequestKeepsTheRedirectForTheAuthCallback() {
        MallWebActivity activity = open();
        bridgeOf(activity).requestLogin("{\"redirect\":\"/pages/my/my\",\"message\":\"login first\"}");
        assertEquals("/pages/my/my", activity.lastUrl);
        assertEquals(AudioLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.dispatchAuthDone("sk-1", "tok-1", null, "13800138000", "/pages/my/my");
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(activity.webView).getLastEvaluatedJavascript();
        assertTrue(js.contains("window.__raldevanMallAuthDone(d)"));
        assertTrue(js.contains("\"sessionKey\":\"sk-1\""));
        assertTrue(js.contains("\"audioToken\":\"tok-1\""));
    }

    @Test
    public void theVideoFullScreenOutlivesTheTurnToLandscape() {
        ActivityController<MallWebActivity> controller = Robolectric.buildActivity(MallWebActivity.class,
                new Intent(app, MallWebActivity.class).putExtra("mall_guest_entry", true)).setup();
        MallWebActivity activity = controller.get();
        bridgeOf(activity).setMallVideoImmersive(true);
        shadowOf(Looper.getMainLooper()).idle();
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertSame(activity, controller.get());
        assertEquals(View.GONE, activity.findViewById(R.id.mall_web_bottom_bar).getVisibility());
    }

    @Test
    public void thePageGetsTheCameraOnceThePermissionIsGranted() {
        MallWebActivity activity = open();
        AudioWebActivityTest.FakeRequest camera = new AudioWebActivityTest.FakeRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        shadowOf(activity.webView).getWebChromeClient().onPermissionRequest(camera);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(camera.granted);
        assertEquals(camera, activity.pendingPermissionRequest);

        new MallWebResultCallback(activity, 2).onActivityResult(Map.of("android.permission.CAMERA", true));
        assertTrue(camera.granted);
    }

    @Test
    public void backAsksThePageFirstAndClosesToTheMallTabWithoutHistory() {
        MallWebActivity activity = open();
        bridgeOf(activity).navigateBack();
        assertTrue(shadowOf(activity.webView).getLastEvaluatedJavascript().contains("uni.navigateBack"));

        shadowOf(activity.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("1");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        shadowOf(activity.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("0");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(R.id.nav_mall, shadowOf(activity).getResultIntent().getIntExtra("mall_web_result_select_nav_id", 0));
    }
}
