package miniprogram.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.net.UrlConnections;
import app.prefs.AppPrefs;
import app.remote.ProgramApi;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MiniProgramManagerTest {

    @Test
    public void aDownloadedProgramKeepsItsFilesAndPointsItsPagesAtThem() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty(UrlConnections.SERVER_PROPERTY, server.baseUrl());
        try {
            Context context = RuntimeEnvironment.getApplication();
            JSONArray catalog = ProgramApi.fetchProgramList();
            JSONObject program = null;
            for (int i = 0; i < catalog.length(); i++) {
                if ("standin-rc-car".equals(catalog.getJSONObject(i).getString("uuid"))) program = catalog.getJSONObject(i);
            }
            new MiniProgramManager(context).install(program, null, false);

            File dir = new File(context.getFilesDir(), "miniprogram/" + program.getString("uuid"));
            assertTrue(new File(dir, "music1.mp3").length() > 0);
            JSONObject stored = AppPrefs.from(context).getPrograms().get(0);
            String page = stored.getJSONObject("packages").getString("control_page");
            assertTrue(page.contains("file://" + new File(dir, "music1.mp3").getAbsolutePath()));
            assertFalse(page.contains(server.baseUrl()));
            assertEquals(1, new JSONObject(page).getJSONArray("componentsTree").length());
            assertEquals("file://" + new File(dir, "icon.png").getAbsolutePath(), stored.getString("icon"));
        } finally {
            System.clearProperty(UrlConnections.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void aProgramPublishedAgainIsUpdatedWhenTheCatalogLoads() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty(UrlConnections.SERVER_PROPERTY, server.baseUrl());
        try {
            Context context = RuntimeEnvironment.getApplication();
            MiniProgramManager manager = new MiniProgramManager(context);
            JSONArray catalog = ProgramApi.fetchProgramList();
            for (int i = 0; i < catalog.length(); i++) {
                if ("standin-rc-car".equals(catalog.getJSONObject(i).getString("uuid"))) manager.install(catalog.getJSONObject(i), null, false);
            }
            assertEquals("1", AppPrefs.from(context).getPrograms().get(0).getString("version_code"));

            server.publishVersion("standin-rc-car", "1.1", "2");
            manager.updateOutdated(ProgramApi.fetchProgramList());
            assertEquals("2", AppPrefs.from(context).getPrograms().get(0).getString("version_code"));
        } finally {
            System.clearProperty(UrlConnections.SERVER_PROPERTY);
            server.stop();
        }
    }
}
