package com.raldevan.app.ui;

import static app.mall.SignedInServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import app.account.SessionStore;
import com.raldevan.app.R;
import app.api.ApiClient;
import app.device.DeviceHelper;
import app.mall.AvatarUtils;
import app.mall.MallApi;
import app.mall.MultiTaskRunnable;
import app.mall.SignedInServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Profile info after a new sign-in, the avatar crop, and the avatar and header background a new sign-in restores. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileInfoActivityTest {

    @Test
    public void afterSigningInAgainTheScreenShowsTheSignatureAndBirthdayTheServerHolds() throws Exception {
        try (SignedInServer s = new SignedInServer("13800000081")) {
            MallApi.postForData(s.token, "13800000081", 9000, new JSONObject().put("signature", "Hi all").put("birthday", "1999-05-06"));
            // Signed out and in again with a code, as the login screen does; the Me page then drops the stored profile.
            SessionStore store = SessionStore.getInstance(RuntimeEnvironment.getApplication());
            store.clearSession();
            ApiClient.submitAction("13800000081", "CN", "login");
            store.clearPassword(ApiClient.codeLogin("13800000081", s.server.lastCode("13800000081"), "CN", "login").json);
            AudioLoginActivity.restoreSession(store);
            store.saveProfile(null);

            ProfileInfoActivity info = Robolectric.buildActivity(ProfileInfoActivity.class).setup().get();
            await(() -> "Hi all".contentEquals(info.signatureView.getText()));
            assertEquals("1999-05-06", info.birthdayView.getText().toString());
        }
    }

    @Test
    public void theUploadedAvatarAndHeaderBackgroundComeBackAfterTheProfileSync() throws Exception {
        try (SignedInServer s = new SignedInServer("13800000082")) {
            Context app = RuntimeEnvironment.getApplication();
            SessionStore store = SessionStore.getInstance(app);
            store.saveUserJson(new JSONObject().put("phone", "13800000082").put("token", s.token));
            byte[] jpeg = jpeg();
            String data = "data:image/jpeg;base64," + Base64.encodeToString(jpeg, Base64.NO_WRAP);
            JSONObject profile = MallApi.updateUserProfile(s.token, "", 9000,
                    new JSONObject().put("avatarUrl", data).put("headerBgUrl", data)).json;
            // The profile sync posts the app's own avatar address to the audio profile.
            new MultiTaskRunnable(store, 0, profile).run();
            try (InputStream in = new URL(AvatarUtils.openIdAvatarUrl(1L, profile.getString("openid"))).openStream()) {
                assertArrayEquals(jpeg, in.readAllBytes());
            }
            assertTrue(DeviceHelper.syncHeaderBg(app, MallApi.getProfile(s.token).json));
            assertArrayEquals(jpeg, Files.readAllBytes(DeviceHelper.getHeaderBgFile(app).toPath()));
        }
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void theCropSavesTheAvatar() throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
        try (FileOutputStream out = new FileOutputStream(source)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileAvatarCropActivity.class).putExtra("source_path", source.getPath());
        ProfileAvatarCropActivity crop = Robolectric.buildActivity(ProfileAvatarCropActivity.class, intent).setup().visible().get();
        await(() -> crop.cropView.bitmap != null);
        crop.findViewById(R.id.profile_avatar_crop_cancel_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertTrue(new File(shadowOf(crop).getResultIntent().getStringExtra("result_path")).length() > 0);
    }
}
