package app.webbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import app.account.SessionStore;

import com.raldevan.app.ui.AudioLoginActivity;
import com.raldevan.app.ui.AudioWebActivity;
import com.raldevan.app.ui.CustomerServiceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioWebActivity activity;
    private JsBridge bridge;

    @Before
    public void openTheAudioPage() {
        SessionStore.instance = null;
        activity = Robolectric.buildActivity(AudioWebActivity.class,
                new Intent(app, AudioWebActivity.class).putExtra("guest_entry", true)).setup().get();
        bridge = (JsBridge) shadowOf(activity.webView).getJavascriptInterface("AudioNative");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastScript() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void anEmptyPreviewIsRefusedThroughThePageCallback() {
        bridge.loadPreviewAudio("{\"requestId\":\"pv_1\",\"base64\":\"\",\"preferLastPick\":false}");
        String js = lastScript();
        assertTrue(js.contains("window.__raldevanPreviewAudioLoaded(d)"));
        assertTrue(js.contains("\"requestId\":\"pv_1\""));
        assertTrue(js.contains("\"ok\":false"));
    }

    @Test
    public void savingWithoutAddressOrDataReportsTheFailure() throws Exception {
        bridge.saveAudioToLocal("{\"requestId\":\"sv_1\",\"fileName\":\"a.mp3\"}");
        bridge.executor.submit(() -> { }).get();
        String js = lastScript();
        assertTrue(js.contains("window.__raldevanSaveAudioDone(d)"));
        assertTrue(js.contains("\"requestId\":\"sv_1\""));
        assertTrue(js.contains("\"ok\":false"));
    }

    @Test
    public void aLoadedPreviewPlaysFromTheAskedPositionAndStopsAtTheStart() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        bridge.loadPreviewAudio("{\"requestId\":\"pv_2\",\"preferLastPick\":false,\"base64\":\""
                + Base64.encodeToString(new byte[128], Base64.NO_WRAP) + "\"}");
        bridge.executor.submit(() -> { }).get();
        assertTrue(lastScript().contains("\"ok\":true"));
        bridge.controlPreviewAudio("{\"action\":\"play\",\"positionMs\":1500}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bridge.getPreviewAudioPositionMs() >= 1500);
        bridge.controlPreviewAudio("{\"action\":\"stop\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, bridge.getPreviewAudioPositionMs());
    }

    @Test
    public void aLoginRequestKeepsThePendingStepAndOpensLogin() {
        bridge.requestLogin("{\"pendingStep\":2,\"feature\":\"voice\"}");
        assertEquals(2, activity.pendingLoginCode);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aPayFormIsSubmittedFromTheGatewayWithThePendingFeatureAsHistory() {
        bridge.markFeaturePayPending(" https://audioai.example/mobile/#pay ");
        bridge.openPayFormHtml("<form action=\"/gateway.do\"></form>");
        ShadowWebView.LoadDataWithBaseURL load = shadowOf(activity.webView).getLastLoadDataWithBaseURL();
        assertEquals("https://openapi.alipay.com/", load.baseUrl);
        assertEquals("https://audioai.example/mobile/#pay", load.historyUrl);
        assertTrue(load.data.contains("f.submit()"));
    }

    @Test
    public void customerServiceGetsTheOrderNumberAsPrefill() {
        bridge.openCustomerService("{\"orderNo\":\"NO123\"}");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomerServiceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("prefill").contains("NO123"));
    }

    @Test
    public void barColoursComeAsBackgroundAndAccentWithShorthandHex() {
        bridge.setStatusBarColor("f80|#000000");
        assertEquals(Color.parseColor("#ff8800"), activity.backgroundColor);
        assertEquals(Color.BLACK, activity.textColor);
    }

    @Test
    public void aReadyPageIsShown() {
        activity.loadFailed = false;
        activity.pendingRetry = false;
        bridge.pageReady(" P1 ");
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
    }
}
