package com.raldevan.app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.mall.MallApi;

import cn.jpush.android.api.NotificationMessage;

import com.raldevan.app.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RaldevanJPushMessageReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final RaldevanJPushMessageReceiver receiver = new RaldevanJPushMessageReceiver();

    private Intent open(String extras) {
        receiver.onNotifyMessageOpened(app, new NotificationMessage(extras));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return started;
    }

    @Test
    public void anOpenedNotificationGoesToItsDeepLink() {
        assertEquals("raldevan://video/7", open("{\"deepLink\":\" raldevan://video/7 \"}").getDataString());
        // Extras that are not JSON still yield the link, cut at the first delimiter.
        assertEquals("raldevan://mall/order?id=3", open("type=order, raldevan://mall/order?id=3, x").getDataString());
    }

    @Test
    public void anOpenedNotificationWithoutLinkGoesToTheMessageCenter() {
        Intent started = open("{\"title\":\"hi\"}");
        assertNull(started.getData());
        assertTrue(started.getBooleanExtra("raldevan_deep_link_messages", false));
    }

    @Test
    public void anArrivingNotificationMarksMessagesUnread() {
        receiver.onNotifyMessageArrived(app, new NotificationMessage("{}"));
        assertEquals(MallApi.ACTION_UNREAD_DIRTY, shadowOf(app).getBroadcastIntents().get(0).getAction());
    }
}
