package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import app.core.ParseResult;
import app.net.UrlConnections;
import app.scene.SceneEntry;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** How the audio device page merges a scene report into its slots (DispatchTask mode 0). */
@RunWith(RobolectricTestRunner.class)
public class AudioSceneViewTest {
    private AudioSceneView view;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        view = new AudioSceneView(context, new JSONObject(), "program-1", null, false);
        view.deviceId = "C0:FF:EE:00:00:07";
    }

    private static JSONObject report() throws Exception {
        return new JSONObject("{\"sensorCount\":2,\"scenes\":{\"2\":{\"sceneName\":\"Door\",\"accCode\":\"1a2b3c\","
                + "\"audio\":{\"materialId\":\"m1\",\"title\":\"Bell\",\"durationMs\":1200}}}}");
    }

    @Test
    public void fullerReportGrowsTheSlotsAndIsKept() throws Exception {
        new DispatchTask(view, view.moduleCode, report(), false, 0).run();
        assertEquals(2, view.slotCount);
        SceneEntry accessory = view.sceneMap.get(2);
        assertEquals("Door", accessory.name);
        assertEquals("1A2B3C", accessory.accCode);
        assertEquals("m1", accessory.binding.id);
        view.loadScenes();
        assertEquals("m1", view.sceneMap.get(2).binding.id);
        assertEquals("1A2B3C", view.sceneMap.get(2).accCode);
    }

    @Test
    public void titleIsTheProgramNameInTheAppLanguage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        com.bumptech.glide.d_2.A(context, "en");
        AudioSceneView page = new AudioSceneView(context, new JSONObject(
                "{\"name\":\"语音模块\",\"names\":{\"zh\":\"语音模块\",\"en\":\"Voice module\"}}"), "program-1", null, true);
        ArrayList<View> found = new ArrayList<>();
        page.findViewsWithText(found, "Voice module", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void reportForAnEarlierDeviceIsDropped() throws Exception {
        new DispatchTask(view, view.moduleCode + 1, report(), false, 0).run();
        assertEquals(1, view.slotCount);
        assertNull(view.sceneMap.get(2));
    }

    @Test
    public void scenesSavedForADeviceComeBackAndMaterialsAreListed() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty(UrlConnections.SERVER_PROPERTY, server.baseUrl());
        try {
            new DispatchTask(view, view.moduleCode, report(), false, 0).run();
            assertTrue(view.saveDeviceConfig(view.buildDeviceConfig()));
            String openid = view.buildDeviceConfig().optString("openid");
            ParseResult kept = AudioSceneView.resolveDeviceConfig(view.deviceId, "RD-Speaker-07", openid, null);
            assertTrue(kept.ok);
            JSONObject scene = ((JSONObject) kept.data).getJSONObject("scenes").getJSONObject("2");
            assertEquals("m1", scene.getJSONObject("audio").getString("materialId"));
            ArrayList<JSONObject> materials = AudioSceneView.parseDeviceList(AudioSceneView.fetchMp3Page(1, "", null));
            assertEquals(2, materials.size());
            assertTrue(AudioSceneView.findAudioUrl(materials.get(0)).startsWith("/upload/"));
        } finally {
            System.clearProperty(UrlConnections.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void removingAnEarlierSceneKeepsTheOpenSceneSelected() throws Exception {
        new DispatchTask(view, view.moduleCode, new JSONObject("{\"sensorCount\":3,\"scenes\":{"
                + "\"2\":{\"sceneName\":\"Door\",\"accCode\":\"1a2b3c\"},\"3\":{\"sceneName\":\"Window\",\"accCode\":\"4d5e6f\"}}}"),
                false, 0).run();
        view.selectedKey = 3;
        view.active = true;
        view.removeSlot(2, "Door");
        assertEquals(Integer.valueOf(2), view.selectedKey);
        assertEquals("Window", view.sceneMap.get(2).name);
    }
}
