package com.raldevan.app.ui;

import static app.mall.SignedInServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.mall.SignedInServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceActivityTest {

    @Test
    public void aMessageSentComesBackOnTheNextPoll() throws Exception {
        try (SignedInServer s = new SignedInServer("13900000017")) {
            CustomerServiceActivity watcher = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
            await(() -> watcher.sessionId > 0);
            CustomerServiceActivity sender = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
            await(() -> sender.sessionId > 0);

            sender.inputField.setText("你好，我的订单还没发货");
            sender.sendButton.performClick();
            await(() -> sender.messages.size() == 1 && !sender.sendInProgress.get());
            assertEquals("", sender.inputField.getText().toString());

            // The other screen's poll, 2.5 s later, brings the message in.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
            await(() -> watcher.messages.size() == 1);
            assertEquals("你好，我的订单还没发货", watcher.messages.get(0).content);
            assertTrue(watcher.messages.get(0).isMe);
        }
    }

    @Test
    public void anAgentsReplySitsBesideItsAvatarInABubbleAsWideAsItsText() throws Exception {
        try (SignedInServer s = new SignedInServer("13900000018")) {
            CustomerServiceActivity chat = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
            await(() -> chat.sessionId > 0);
            s.server.addCsReply("13900000018", "Hi");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
            await(() -> chat.messages.size() == 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

            View row = chat.messageList.getChildAt(0);
            View avatar = row.findViewById(2131296681);
            View bubble = row.findViewById(2131296684);
            int[] a = new int[2];
            int[] b = new int[2];
            avatar.getLocationInWindow(a);
            bubble.getLocationInWindow(b);
            assertTrue(b[0] >= a[0] + avatar.getWidth() && b[1] < a[1] + avatar.getHeight());
            assertTrue(bubble.getWidth() < row.getWidth() / 2);
        }
    }
}
