package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebChromeClient;

import androidx.activity.result.ActivityResult;

import com.raldevan.app.R;
import com.raldevan.app.ui.AudioWebActivity;
import com.raldevan.app.ui.ExternalFilePickBridgeActivity;
import com.raldevan.app.ui.WebViewAudioPickActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebFileChooserTest {
    private static final Uri A = Uri.parse("content://media/external/audio/media/1");
    private static final Uri B = Uri.parse("content://media/external/audio/media/2");

    @Test
    public void aPickerAnswerGivesEveryClipItemOrTheSingleUriOrNothing() {
        Intent several = new Intent();
        ClipData clip = ClipData.newRawUri("picked", A);
        clip.addItem(new ClipData.Item(B));
        several.setClipData(clip);
        assertArrayEquals(new Uri[]{A, B}, WebFileChooser.pickedUris(new ActivityResult(Activity.RESULT_OK, several)));

        assertArrayEquals(new Uri[]{A}, WebFileChooser.pickedUris(new ActivityResult(Activity.RESULT_OK, new Intent().setData(A))));
        assertNull(WebFileChooser.pickedUris(new ActivityResult(Activity.RESULT_CANCELED, new Intent().setData(A))));
        assertNull(WebFileChooser.pickedUris(new ActivityResult(Activity.RESULT_OK, new Intent())));
    }

    @Test
    public void onlyAudioWithoutVideoOpensTheAudioList() {
        assertTrue(WebFileChooser.isAudioOnly(params(".mp3", "audio/*")));
        assertFalse(WebFileChooser.isAudioOnly(params("audio/*", ".mp4")));
        assertFalse(WebFileChooser.isAudioOnly(params()));
        assertEquals("m4a", WebFileChooser.guessExtension("audio/mp4", "song"));
        assertEquals("MP3", WebFileChooser.guessExtension("audio/mpeg", "Song.MP3"));
    }

    @Test
    public void anAudioOnlyPageOpensTheAudioListAndGetsThePickedFile() {
        AudioWebActivity host = Robolectric.buildActivity(AudioWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AudioWebActivity.class).putExtra("guest_entry", true)).setup().get();
        Uri[][] answer = new Uri[1][];

        assertTrue(host.jsBridge.showFileChooser(value -> answer[0] = (Uri[]) value, params("audio/*")));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewAudioPickActivity.class.getName(), started.getComponent().getClassName());

        shadowOf(host).receiveResult(started, Activity.RESULT_OK, new Intent().setData(A));
        assertArrayEquals(new Uri[]{A}, answer[0]);
        assertEquals(A, WebFileChooser.pendingUri);
    }

    @Test
    public void theFilesBehindTheAudioListAnswerItWithThePickedFile() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        WebViewAudioPickActivity list = Robolectric.buildActivity(WebViewAudioPickActivity.class).setup().get();
        list.findViewById(R.id.audio_pick_settings_button).performClick();
        ExternalFilePickBridgeActivity bridge = Robolectric.buildActivity(ExternalFilePickBridgeActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(bridge).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        NotificationManager notifications = bridge.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).size());

        shadowOf(bridge).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(A));
        assertTrue(list.isFinishing());
        assertEquals(A, shadowOf(list).getResultIntent().getData());
        assertEquals(0, shadowOf(notifications).size());
    }

    private static WebChromeClient.FileChooserParams params(String... accept) {
        return new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return accept; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
    }
}
