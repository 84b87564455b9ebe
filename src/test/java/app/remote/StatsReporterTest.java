package app.remote;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.net.UrlConnections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StatsReporterTest {

    @After
    public void clearSetting() {
        System.clearProperty(UrlConnections.SERVER_PROPERTY);
    }

    @Test
    public void aRecordIsDeliveredOnlyWhenTheProgramServerTakesIt() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty(UrlConnections.SERVER_PROPERTY, server.baseUrl());
        JSONObject record = new JSONObject().put("appUUID", "p1").put("appOpenType", 0).put("openUUID", "42");
        assertTrue(StatsReporter.postJson("/statistics/appOpenAndClose", record));
        server.stop();
        assertFalse(StatsReporter.postJson("/statistics/appOpenAndClose", record));
    }
}
