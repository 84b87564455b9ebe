package app.account;

import app.mall.AppExecutors;
import app.mall.AvatarUtils;
import app.mall.MaintenanceTask;
import app.mall.MallApi;
import app.mall.MultiTaskRunnable;

import compat.ContentInfoProvider;
import compat.InsetsHolder;

import collect.SequenceCollection;
import collect.SequenceList;
import collect.SequenceSource;

import accessibility.DraftSource;
import accessibility.DraftSourceV26;
import accessibility.TokenResult;
import accessibility.ViewCommand;

import loader.AdapterFactory;
import loader.AdapterProvider;
import loader.ByteBufferDataSource;
import loader.CancelToken;
import loader.DelegatingAdapter;
import loader.DraftStatusUpdate;
import loader.EncodeListener;
import loader.ResourceAdapter;
import loader.UriFetcherFactory;

import app.ui.GyroscopeMode;
import app.ui.GyroListener;
import app.ui.SteeringWheelView;
import app.ui.GyroControlView;

import app.ui.handlers.MiniProgramHomeFragment;

import app.util.ConfigStore;
import app.util.ToastHelper;

import pipeline.DefaultPipeline;
import pipeline.Pipeline;
import pipeline.PipelineFactory;
import pipeline.PipelineItem;
import pipeline.PipelineListener;

import layout.BoundsCallback;
import layout.ItemLayoutParams;
import layout.LayoutHost;

import media.AudioFormat2;
import media.AudioFormatBuilder;
import media.ColorConfig;
import media.FrameEstimator;
import media.MimeTypeUtil;

import audio.BufferEncoder;
import audio.InputBuffer;

import parser.BitReader;
import parser.ByteConstants;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContentInfo;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.webbridge.JsBridge;
import app.api.ApiClient;
import concurrent.PendingFuture;
import app.network.MultiTypeDelegate;
import ble.DeviceInfo;
import device.DeviceListener;
import ble.StatusListener;
import effect.FrameHandler;
import effect.PipelineDirector;
import encode.DataCallback;
import encode.EncodeOptions;
import function.Mapper;
import futures.AudioEncoderUtils;
import futures.FutureCallback;
import futures.PageScrollListener;
import host.ActionBarHost;
import mapping.ResultMapper;
import menu.PopupAnchor;
import menu.PopupCallback;
import output.RecordingOptions;
import output.RecordingOutput;
import app.bridge.CallbackBridge;
import pool.BufferPool;
import prefs.HttpClient;
import request.PendingRequest;
import scan.CaptureFrameResult;
import scan.ScanCallback;
import scan.ScanSession;
import selection.SelectionState;
import app.runner.StringUtils;
import app.remote.DeviceCompat;
import viewmodel.DeviceModel;

import com.raldevan.app.ui.QRCodeScannerActivity;
import com.umeng.analytics.pro.A_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 按 {@code kind} 持有不同的委托对象；{@code kind == 0} 时 {@code target} 为保存登录会话的 SharedPreferences。
 */
public class SessionStore implements ContentInfoProvider, AdapterProvider, DataCallback, UriFetcherFactory, GyroListener, PageScrollListener, DeviceListener, ScanCallback, StatusListener, PipelineFactory, BoundsCallback, FutureCallback, ViewCommand, ResultMapper, PopupCallback {

    public static volatile SessionStore instance;
    public final int kind;
    public Object target;

    public SessionStore(int kind) {
        this.kind = kind;
        switch (kind) {
            case 5:
                this.target = new EncodeListener(7);
                return;
            case 23:
                this.target = new SelectionState(2);
                return;
            case 25:
                return;
            default:
                if (Build.VERSION.SDK_INT >= 26) {
                    this.target = new DraftSourceV26(this);
                    return;
                } else {
                    this.target = new DraftSource(this);
                    return;
                }
        }
    }

    public SessionStore(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public SessionStore(File file) {
        this.kind = 15;
        ConfigStore configStore = new ConfigStore((byte) 0, 16);
        configStore.sizeLimit = 0L;
        configStore.durationLimit = 0L;
        this.target = configStore;
        configStore.file = file;
    }

    public SessionStore(ContentInfo contentInfo) {
        this.kind = 1;
        Objects.requireNonNull(contentInfo);
        this.target = (ContentInfo) contentInfo;
    }

    public SessionStore(Context context) {
        this.kind = 0;
        this.target = context.getApplicationContext().getSharedPreferences("audio_ai_auth", 0);
    }

    public SessionStore(View view) {
        this.kind = 2;
        if (Build.VERSION.SDK_INT >= 30) {
            InsetsHolder insetsHolder = new InsetsHolder(5, view);
            insetsHolder.view = view;
            this.target = insetsHolder;
        } else {
            this.target = new MultiTypeDelegate(5, view);
        }
    }

    public SessionStore(UUID uuid, int type, byte[] data) {
        this.kind = 4;
        this.target = uuid;
    }

    public SessionStore(ArrayList arrayList) {
        this.kind = 18;
        SequenceCollection sequenceCollection = new SequenceSource(4);
        sequenceCollection.addAll(arrayList);
        this.target = sequenceCollection;
    }

    public SessionStore(PipelineItem[] items) {
        this.kind = 18;
        SequenceSource sequenceSource = new SequenceSource(4);
        sequenceSource.addArray(items);
        this.target = sequenceSource;
    }

    public static SessionStore getInstance(Context applicationContext) {
        if (instance == null) {
            synchronized (SessionStore.class) {
                if (instance == null) {
                    instance = new SessionStore(applicationContext);
                }
            }
        }
        return instance;
    }

    public static String normalizePhone(String raw) {
        if (raw == null) {
            return "";
        }
        String cleaned = raw.trim();
        if (cleaned.isEmpty()) {
            return "";
        }
        if (cleaned.toLowerCase(Locale.ROOT).startsWith("phone:")) {
            cleaned = cleaned.substring(6).trim();
        }
        String digits = cleaned.replaceAll("\\D+", "");
        if (digits.length() == 13 && digits.startsWith("86")) {
            digits = digits.substring(2);
        }
        if (digits.length() == 11 && digits.charAt(0) == '1') {
            return digits;
        }
        return "";
    }

    public static String normalizeEmail(String raw) {
        if (raw == null) {
            return "";
        }
        String trimmed = raw.trim().toLowerCase(Locale.ROOT);
        if (trimmed.isEmpty()) {
            return "";
        }
        if (!trimmed.contains("@")
                || trimmed.indexOf('@') != trimmed.lastIndexOf('@')) {
            return "";
        }
        int idx = trimmed.indexOf('@');
        if (idx <= 0 || idx >= trimmed.length() - 1) {
            return "";
        }
        return trimmed;
    }

    public static String[] parseEmailEntry(String openid) {
        if (openid == null) {
            return null;
        }
        String value = openid.trim();
        if (value.isEmpty() || !value.regionMatches(true, 0, "email:", 0, 6)) {
            return null;
        }
        String body = value.substring(6);
        int colon = body.indexOf(':');
        if (colon <= 0 || colon >= body.length() - 1) {
            return null;
        }
        String countryCode = body.substring(0, colon).trim();
        String email = normalizeEmail(body.substring(colon + 1));
        if (countryCode.isEmpty() || email.isEmpty()) {
            return null;
        }
        return new String[]{countryCode, email};
    }

    @Override
    public boolean advancePage(View view) {
        int nextPage = ((ViewPager2) view).getCurrentItem() + 1;
        ViewPager2 viewPager2 = (ViewPager2) ((CallbackBridge) this.target).host;
        if (viewPager2.r) {
            viewPager2.c(nextPage, true);
        }
        return true;
    }

    public void applyExpanded(boolean expanded, GyroscopeMode mode) {
        SteeringWheelView steeringWheelView = (SteeringWheelView) this.target;
        steeringWheelView.setWheelVisible(expanded);
        GyroListener gyroscopeListener = steeringWheelView.gyroscopeListener;
        if (gyroscopeListener != null) {
            ((SessionStore) gyroscopeListener).applyExpanded(expanded, mode);
        }
    }

    public void applyIndexState(int index, boolean positive) {
        SelectionState selectionState = (SelectionState) this.target;
        if (positive) {
            selectionState.select(index);
            return;
        }
        selectionState.getClass();
    }

    @Override
    public Pipeline buildPipeline(Context context, ColorConfig config, FrameEstimator estimator, PipelineListener listener, FrameHandler handler, List filters, long deadline, boolean flag) {
        PipelineDirector director = (PipelineDirector) this.target;
        return new DefaultPipeline(deadline, listener, config, estimator, context, director, handler, filters, flag);
    }

    public RecordingOutput buildFileConfig() {
        ConfigStore builder = (ConfigStore) this.target;
        String missing = "";
        if ((Long) builder.sizeLimit == null) {
            missing = "".concat(" fileSizeLimit");
        }
        if ((Long) builder.durationLimit == null) {
            missing = missing.concat(" durationLimitMillis");
        }
        if ((File) builder.file == null) {
            missing = StringUtils.appendField(missing, " file");
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(missing));
        }
        return new RecordingOutput(new RecordingOptions((Long) builder.sizeLimit, (Long) builder.durationLimit, (File) builder.file));
    }

    public void clearPassword(JSONObject userJson) {
        String jsonString = "{}";
        if (userJson != null) {
            jsonString = userJson.toString();
        }
        ((SharedPreferences) this.target).edit().putString("user_json", jsonString).putBoolean("has_password", false).remove("pwd_account").remove("pwd_password").commit();
    }

    @Override
    public DraftStatusUpdate createAdapter(CancelToken token) {
        switch (this.kind) {
            case 5: {
                EncodeListener listener = (EncodeListener) this.target;
                return new DelegatingAdapter(1, listener);
            }
            case 6: {
                AdapterFactory bundle = AdapterFactory.instance;
                Resources resources = (Resources) this.target;
                return new ResourceAdapter(resources, bundle);
            }
            default:
                return new ByteBufferDataSource(this);
        }
    }

    @Override
    public com.bumptech.glide.load.data.e_2 createDataFetcher(Uri clipboard) {
        return new com.bumptech.glide.load.data.m_2(1, clipboard, (ContentResolver) this.target);
    }

    @Override
    public PendingFuture apply(Object input) {
        return AudioEncoderUtils.immediateFuture(((Mapper) this.target).apply(input));
    }

    public String getAccessToken() {
        JSONObject userJson = this.getUserJson();
        if (userJson == null) {
            return null;
        } else {
            String value = userJson.optString("token", "");
            String result = value;
            if (value.isEmpty()) {
                result = userJson.optString("access_token", "");
            }

            value = result;
            if (result.isEmpty()) {
                value = userJson.optString("accessToken", "");
            }

            result = value;
            if (value.isEmpty()) {
                result = userJson.optString("auth_token", "");
            }

            value = result;
            if (result.isEmpty()) {
                value = userJson.optString("raldevan_token", "");
            }

            result = value;
            if (value.isEmpty()) {
                result = userJson.optString("satoken", "");
            }

            value = result;
            if (result.isEmpty()) {
                value = userJson.optString("saToken", "");
            }

            result = value;
            if (value.isEmpty()) {
                result = null;
            }

            return result;
        }
    }

    public long getAvatarVersion() {
        return ((SharedPreferences) this.target).getLong("mall_profile_avatar_version", 0L);
    }

    @Override
    public ClipData getClip2() {
        return ((ContentInfo) this.target).getClip();
    }

    @Override
    public int getFlags() {
        return ((ContentInfo) this.target).getFlags();
    }

    @Override
    public View getChildView(int index) {
        return ((LayoutHost) this.target).getChildAt(index);
    }

    @Override
    public ContentInfo getContentInfo() {
        return (ContentInfo) this.target;
    }

    public String getCountryCode() {
        String value;
        try {
            JSONObject mall = this.getProfile();
            if (mall != null) {
                String code = mall.optString("countryCode", "").trim();
                value = code;
                if (!code.isEmpty()) {
                    return value.toUpperCase(Locale.ROOT);
                }
            }

            JSONObject userJson = this.getUserJson();
            if (userJson != null) {
                value = userJson.optString("countryCode", "").trim();
                if (!value.isEmpty()) {
                    return value.toUpperCase(Locale.ROOT);
                }
            }

            value = this.getWechatOpenId();
            String[] entry = parseEmailEntry(value);
            String result;
            if (entry == null) {
                result = "CN";
            } else {
                result = entry[0];
                if (result.isEmpty()) {
                    return "CN";
                }

                result = entry[0].toUpperCase(Locale.ROOT);
            }

            return result;
        } catch (Exception exception) {
            return "CN";
        }
    }

    public String getEmail() {
        try {
            JSONObject mall = this.getProfile();
            if (mall != null) {
                String normalized = normalizeEmail(mall.optString("email", ""));
                String result = normalized;
                if (!normalized.isEmpty()) {
                    return result;
                }
            }

            JSONObject userJson = this.getUserJson();
            if (userJson != null) {
                String normalized = normalizeEmail(userJson.optString("email", ""));
                String result = normalized;
                if (!normalized.isEmpty()) {
                    return result;
                }
            }

            String wechatOpenId = this.getWechatOpenId();
            String[] entry = parseEmailEntry(wechatOpenId);
            if (entry != null) {
                return entry[1];
            } else {
                String pwdAccount = this.getPwdAccount();
                String candidate = normalizeEmail(pwdAccount);
                if (!candidate.isEmpty()) {
                    return candidate;
                }

                return "";
            }
        } catch (Exception exception) {
            return "";
        }
    }

    public String getSelectedCountryCode() {
        if (this.hasUserJson() && this.hasAccessToken()) {
            return this.getCountryCode();
        }

        String code;
        String selectedCountryCode = ((SharedPreferences) this.target).getString("selected_country_code", "").trim();
        if (!selectedCountryCode.isEmpty()) {
            code = selectedCountryCode.toUpperCase(Locale.ROOT);
        } else {
            code = this.getCountryCode();
        }

        return code;
    }

    public String getLocalAvatarPath() {
        SharedPreferences prefs = ((SharedPreferences) this.target);
        String path = prefs.getString("local_avatar_abs_path", null);

        if (path == null || path.isEmpty()) {
            return null;
        }

        File file = new File(path);
        if (!AvatarUtils.isCachedAvatarFile(file)) {
            prefs.edit().remove("local_avatar_abs_path").apply();
            return null;
        }

        return path;
    }

    public long getLocalEditTime() {
        return ((SharedPreferences) this.target).getLong("mall_profile_local_edit_at", 0L);
    }

    public String getMaterialOpenId() {
        String raw = ((SharedPreferences) this.target).getString("material_library_openid", "");
        return raw == null ? "" : raw.trim();
    }

    public String getPhone() {
        try {
            String userJsonStr = ((SharedPreferences) this.target).getString("user_json", null);

            if (userJsonStr != null && !userJsonStr.isEmpty()) {
                JSONObject user = new JSONObject(userJsonStr);

                String[] userKeys = {"contactTel", "phone", "mobile", "userName"};
                for (String key : userKeys) {
                    String status = normalizePhone(user.optString(key, ""));
                    if (!status.isEmpty()) {
                        return status;
                    }
                }
            }

            String pwdAccount = this.getPwdAccount();
            String pwdPhone = normalizePhone(pwdAccount);
            if (!pwdPhone.isEmpty()) {
                return pwdPhone;
            }

            JSONObject mall = this.getProfile();
            if (mall != null) {

                String[] mallKeys = {"loginPhone", "mobile", "phone", "contactTel"};
                for (String key : mallKeys) {
                    String status = normalizePhone(mall.optString(key, ""));
                    if (!status.isEmpty()) {
                        return status;
                    }
                }
            }

            return "";
        } catch (Exception exception) {
            return "";
        }
    }

    public JSONObject getProfile() {
        try {
            String str = ((SharedPreferences) this.target).getString("mall_profile_json", null);
            if (str != null && !str.isEmpty()) {
                return new JSONObject(str);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public JSONObject getUserJson() {
        try {
            String str = ((SharedPreferences) this.target).getString("user_json", null);
            if (str != null && !str.isEmpty()) {
                return new JSONObject(str);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public String getPwdAccount() {
        return ((SharedPreferences) this.target).getString("pwd_account", "");
    }

    public String getRefreshToken() {
        JSONObject userJson = this.getUserJson();
        if (userJson == null) {
            return null;
        } else {
            String value = userJson.optString("refreshToken", "");
            String result = value;
            if (value.isEmpty()) {
                result = userJson.optString("refresh_token", "");
            }

            value = result;
            if (result.isEmpty()) {
                value = null;
            }

            return value;
        }
    }

    public String getSessionKey() {
        String value = ((SharedPreferences) this.target).getString("mall_session_key", null);
        return value != null && !value.isEmpty() ? value : null;
    }

    @Override
    public int getSource() {
        return ((ContentInfo) this.target).getSource();
    }

    @Override
    public int getScrollOffset() {
        LayoutHost layoutManager = (LayoutHost) this.target;
        return layoutManager.totalExtent - layoutManager.getPadding();
    }

    @Override
    public int getScrollRange() {
        return ((LayoutHost) this.target).getRange();
    }

    public String getWechatOpenId() {
        JSONObject userJson = this.getUserJson();
        if (userJson == null) {
            return null;
        } else {
            String[] keys = new String[]{"openid", "openId", "open_id", "wxOpenid", "wx_openid"};

            for (int i = 0; i < 5; i++) {
                String value = userJson.optString(keys[i], "");
                if (!value.isEmpty()) {
                    return value;
                }
            }

            return null;
        }
    }

    public boolean handleAction(int mode, int detail, Bundle data) {
        return false;
    }

    public boolean hasAccessToken() {
        String token = this.getAccessToken();
        return token != null && !token.isEmpty();
    }

    public boolean hasPassword() {
        SharedPreferences prefs = (SharedPreferences) this.target;
        return prefs.getBoolean("has_password", false) && !prefs.getString("pwd_account", "").isEmpty() && !prefs.getString("pwd_password", "").isEmpty();
    }

    public boolean hasUserJson() {
        String value = ((SharedPreferences) this.target).getString("user_json", null);
        return value != null && !value.isEmpty();
    }

    /** Signed in means stored user data together with an access token. */
    public boolean isLoggedIn() {
        return this.hasUserJson() && this.hasAccessToken();
    }

    public String getToken() {
        return this.getAccessToken();
    }

    public String getAuthToken() {
        return this.getAccessToken();
    }

    public String getAccountId() {
        return this.getAccessToken();
    }

    public String getAccountToken() {
        return this.getAccessToken();
    }

    public String getAudioToken() {
        return this.getAccessToken();
    }

    public String getAudioSessionKey() {
        return this.getAccessToken();
    }

    public String getUsername() {
        return ((SharedPreferences) this.target).getString("login_username", "");
    }

    public void setUsername(String username) {
        ((SharedPreferences) this.target).edit().putString("login_username", username).apply();
    }

    /** The account the user signed in with: the password account, else the bound phone or e-mail. */
    public String getLoginAccount() {
        String account = this.getPwdAccount();
        if (account.isEmpty()) {
            account = this.getPhone();
        }
        return account.isEmpty() ? this.getEmail() : account;
    }

    public String getBoundPhone() {
        return this.getPhone();
    }

    public String getBoundEmail() {
        return this.getEmail();
    }

    public JSONObject getUserInfo() {
        return this.getUserJson();
    }

    public void saveUserInfo(JSONObject userInfo) {
        this.saveUserJson(userInfo);
    }

    public JSONObject getProfileJson() {
        return this.getProfile();
    }

    /** The access token stands in wherever no mall session key is stored yet. */
    public String getSessionToken() {
        return this.getAccessToken();
    }

    public String getSavedToken() {
        return this.getAccessToken();
    }

    public String getResultToken() {
        return this.getAccessToken();
    }

    public String getBackupSessionKey() {
        return this.getAccessToken();
    }

    public String getFallbackKey() {
        return this.getAccessToken();
    }

    public String getFallbackToken() {
        return this.getAccessToken();
    }

    public String getGuestToken() {
        return this.getAccessToken();
    }

    public String getSessionFallback() {
        return this.getAccessToken();
    }

    public String getOpenId() {
        return this.getWechatOpenId();
    }

    public String getLoginId() {
        return this.getWechatOpenId();
    }

    public String getNickname() {
        JSONObject userJson = this.getUserJson();
        return userJson == null ? "" : userJson.optString("nickname", userJson.optString("nickName", ""));
    }

    /** The account's numeric id from the profile, else from the user data; "" when unknown. */
    public String getUserId() {
        JSONObject profile = this.getProfile();
        long id = profile == null ? 0L : profile.optLong("userId", profile.optLong("id", 0L));
        JSONObject userJson = this.getUserJson();
        if (id <= 0L && userJson != null) {
            id = userJson.optLong("userId", userJson.optLong("id", 0L));
        }
        return id > 0L ? String.valueOf(id) : "";
    }

    public String getUserJsonString() {
        return ((SharedPreferences) this.target).getString("user_json", null);
    }

    /** A mall session is valid once its key is an MD5 hex string. */
    public boolean isSessionValid() {
        return MallApi.isMd5Hex(this.getSessionKey());
    }

    public void setSessionKey(String sessionKey) {
        this.saveSessionKey(sessionKey);
    }

    public void setMaterialOpenid(String openId) {
        this.saveMaterialOpenId(openId);
    }

    /** Drops every stored session value: user data, tokens, password and profile. */
    public void clearSession() {
        ((SharedPreferences) this.target).edit().clear().commit();
    }

    public void saveLocalAvatarPath(String path) {
        SharedPreferences prefs = ((SharedPreferences) this.target);
        if (path != null && !path.isEmpty()) {
            File file = new File(path);
            if (!AvatarUtils.isCachedAvatarFile(file)) {
                prefs.edit().remove("local_avatar_abs_path").apply();
                return;
            }
            HttpClient.putString(prefs, "local_avatar_abs_path", path);
            return;
        }
        prefs.edit().remove("local_avatar_abs_path").apply();
    }

    @Override
    public void dispatchMenu(PopupAnchor menuAnchor, boolean hasOffset) {
        ((ActionBarHost) this.target).openPopup(menuAnchor);
    }

    @Override
    public void onDevice(DeviceInfo device) {
        DeviceModel deviceHostDeviceModel = (DeviceModel) this.target;
        List deviceList = (List) deviceHostDeviceModel.deviceList.getValue();
        if (deviceList != null) {
            for (int i = 0; i < deviceList.size(); i++) {
                if (((DeviceInfo) deviceList.get(i)).id.equals(device.id)) {
                    DeviceInfo existing = (DeviceInfo) deviceList.get(i);
                    if (existing.name.equals(device.name)
                            && existing.state == device.state) {
                        return;
                    }
                    deviceList.set(i, device);
                    deviceHostDeviceModel.deviceList.setValue(new ArrayList(deviceList));
                    return;
                }
            }
            deviceList.add(device);
            deviceHostDeviceModel.deviceList.setValue(new ArrayList(deviceList));
        }
    }

    @Override
    public void onFailure(int code) {
        MiniProgramHomeFragment miniProgramHomeFragment = (MiniProgramHomeFragment) this.target;
        if (code == 1) {
            ToastHelper.showToast(miniProgramHomeFragment.requireContext(), 2131888004);
        } else if (code == 2) {
            MiniProgramHomeFragment.showSettingsDialog(miniProgramHomeFragment);
        }
    }

    @Override
    public void onItemsChanged(List list) {
    }

    @Override
    public void onScanResult(CaptureFrameResult captureFrameResult) {
        QRCodeScannerActivity qRCodeScannerActivity = (QRCodeScannerActivity) this.target;
        if (!qRCodeScannerActivity.scanInProgress) {
            qRCodeScannerActivity.scanInProgress = true;
            qRCodeScannerActivity.handleResult(captureFrameResult.barcode.text);
        }
    }

    @Override
    public boolean onMenuOpened(PopupAnchor menuAnchor) {
        Window.Callback callback = ((ActionBarHost) this.target).window.getCallback();
        if (callback != null) {
            callback.onMenuOpened(108, menuAnchor);
        }
        return true;
    }

    @Override
    public void onStop() {
        ((DeviceModel) this.target).active.setValue(Boolean.FALSE);
    }

    @Override
    public void onStart() {
        ((DeviceModel) this.target).active.setValue(Boolean.TRUE);
    }

    public List parseCaptions(PendingRequest pendingRequest) {
        byte[] data = (byte[]) pendingRequest.payload;
        BitReader bitReader = new BitReader(data);
        List sectionDecoder = (SequenceList) this.target;

        while(bitReader.bytesLeft() > 0) {
            int type = bitReader.readUnsignedByte();
            int length = bitReader.readUnsignedByte();
            int nextPosition = bitReader.position + length;

            if (type == 134) {
                sectionDecoder = new ArrayList();

                int captionServiceCount = bitReader.readUnsignedByte() & 31;

                for(int i = 0; i < captionServiceCount; ++i) {
                    String language = bitReader.readString(3, StandardCharsets.UTF_8);
                    int captionServiceNumber = bitReader.readUnsignedByte();
                    boolean isDigitalService = (captionServiceNumber & 128) != 0;
                    int accessibilityChannel;
                    String mimeType;
                    if (isDigitalService) {
                        accessibilityChannel = captionServiceNumber & 63;
                        mimeType = "application/cea-708";
                    } else {
                        accessibilityChannel = 1;
                        mimeType = "application/cea-608";
                    }

                    byte flags = (byte)bitReader.readUnsignedByte();
                    bitReader.skipBytes(1);

                    List<byte[]> initializationData = null;
                    if (isDigitalService) {
                        boolean wideAspectRatio = (flags & 64) != 0;
                        byte[] emptyBytes = ByteConstants.EMPTY;
                        initializationData = Collections.singletonList(wideAspectRatio ? new byte[]{1} : new byte[]{0});
                    }

                    AudioFormatBuilder formatBuilder = new AudioFormatBuilder();
                    formatBuilder.sampleMimeType = MimeTypeUtil.normalizeMimeType(mimeType);
                    formatBuilder.id = language;
                    formatBuilder.accessibilityChannel = accessibilityChannel;
                    formatBuilder.initializationData = initializationData;

                    sectionDecoder.add(new AudioFormat2(formatBuilder));
                }
            }

            bitReader.setPosition(nextPosition);
        }

        return sectionDecoder;
    }

    public void propagateFlag(boolean z) {
        GyroListener gyroListener = ((SteeringWheelView) this.target).gyroscopeListener;
        if (gyroListener != null) {
            ((SessionStore) gyroListener).propagateFlag(z);
        }
    }

    public void propagateOffset(float f, float f2) {
        GyroListener gyroListener = ((SteeringWheelView) this.target).gyroscopeListener;
        if (gyroListener != null) {
            ((SessionStore) gyroListener).propagateOffset(f, f2);
        }
    }

    public void postRefreshMessage() {
        ScanSession scanSession = (ScanSession) this.target;
        synchronized (scanSession.lock) {
            ScanSession scanSession2 = (ScanSession) this.target;
            if (scanSession2.running) {
                ((Handler) scanSession2.handler).obtainMessage(2131298159).sendToTarget();
            }
        }
    }

    public void savePassword(String account, String password, JSONObject userJson) {
        JSONObject userObject;
        if (userJson == null) {
            userObject = new JSONObject();
        } else {
            userObject = userJson;
        }

        String accountStr = account;
        if (account == null) {
            accountStr = "";
        }

        String passwordStr = password;
        if (password == null) {
            passwordStr = "";
        }

        ((SharedPreferences) this.target).edit()
                .putString("user_json", userObject.toString())
                .putBoolean("has_password", true)
                .putString("pwd_account", accountStr)
                .putString("pwd_password", passwordStr)
                .commit();
    }

    public void removeChildAt(int index) {
        RecyclerView recyclerView = (RecyclerView) this.target;
        View offsetChild = recyclerView.getChildAt(index);
        if (offsetChild != null) {
            recyclerView.r(offsetChild);
            offsetChild.clearAnimation();
        }

        recyclerView.removeViewAt(index);
    }

    public void mergeUserInfo(JSONObject mallProfile) {
        if (mallProfile == null) {
            return;
        }

        try {
            JSONObject userJson = this.getUserJson();
            if (userJson == null) {
                return;
            }

            String nickname = AvatarUtils.getNickname(mallProfile);
            if (nickname != null && !nickname.isEmpty()) {
                userJson.put("userName", nickname);
                userJson.put("nickName", nickname);
                userJson.put("nickname", nickname);
            }

            if (mallProfile.has("gender") && !mallProfile.isNull("gender")) {
                userJson.put("gender", mallProfile.optInt("gender"));
            }

            String birthday = mallProfile.optString("birthday", "").trim();
            if (!birthday.isEmpty()) {
                userJson.put("birthday", birthday);
                userJson.put("birthDate", birthday);
            }

            long timestamp = MallApi.resolveTimestamp(mallProfile, this.getAvatarVersion());
            String user = AvatarUtils.sessionKeyOf(this);
            String resolved = AvatarUtils.resolveAvatarUrl(mallProfile, user, timestamp);
            if (resolved != null && !resolved.isEmpty() && !AvatarUtils.isDefaultAvatarUrl(resolved)) {
                String lower = resolved.toLowerCase();
                if (!lower.contains("headerbg") && !lower.contains("header_bg")) {
                    userJson.put("avatarUrl", resolved);
                    userJson.put("headImg", resolved);
                    userJson.put("avatar", resolved);
                }
            }

            String raldevanNo = mallProfile.optString("raldevanNo", "").trim();
            if (raldevanNo.isEmpty()) {
                raldevanNo = mallProfile.optString("raldevan_no", "").trim();
            }

            if (!raldevanNo.isEmpty()) {
                userJson.put("raldevanNo", raldevanNo);
                userJson.put("raldevan_no", raldevanNo);
            }

            if (mallProfile.has("hasPassword") && !mallProfile.isNull("hasPassword")) {
                userJson.put("hasPassword", mallProfile.optBoolean("hasPassword"));
            }

            SharedPreferences prefs = (SharedPreferences) this.target;
            prefs.edit().putString("user_json", userJson.toString()).commit();
        } catch (Exception ignored) {
            return;
        }
    }

    public void saveLoginCredentials(String openId, String accessToken) {
        if ((openId != null && !openId.isEmpty())
                || (accessToken != null && !accessToken.isEmpty())) {
            try {
                JSONObject userJson = this.getUserJson();
                JSONObject json = userJson != null ? userJson : new JSONObject();
                if (openId != null && !openId.isEmpty()) {
                    json.put("openid", openId);
                }

                if (accessToken != null && !accessToken.isEmpty()) {
                    String preserveToken = this.getAccessToken();
                    if (preserveToken == null || preserveToken.isEmpty()) {
                        json.put("token", accessToken);
                    }
                }

                ((SharedPreferences) this.target).edit().putString("user_json", json.toString()).apply();
            } catch (Exception ignored) {
            }
        }
    }

    public void saveMaterialOpenId(String openId) {
        if (openId == null) {
            return;
        }
        String value = openId.trim();
        if (!value.isEmpty() && !"null".equalsIgnoreCase(value) && !"undefined".equalsIgnoreCase(value)) {
            if (value.length() >= 2 && value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') {
                value = A_2.j(1, 1, value);
            }

            value = value.trim();
            if (!value.isEmpty()) {
                HttpClient.putString((SharedPreferences) this.target, "material_library_openid", value);
            }
        }
    }

    public void saveProfile(JSONObject mallProfileJson) {
        SharedPreferences prefs = (SharedPreferences) this.target;

        if (mallProfileJson == null) {
            String value = prefs.getString("mall_profile_json", null);
            if (value == null) {
                return;
            }
            prefs.edit()
                    .remove("mall_profile_json")
                    .remove("mall_profile_avatar_version")
                    .remove("mall_profile_local_edit_at")
                    .apply();
            AppExecutors.mainHandler.post(new MaintenanceTask(0));
            JsBridge.dispatchRefreshToAll();
        } else {
            JSONObject current = this.getProfile();
            JSONObject next = MallApi.mergeCachedResponse(current, mallProfileJson, this.getLocalEditTime());
            if (MallApi.isSameUserProfile(current, next)) {
                return;
            }

            long currentAvatarVersion = this.getAvatarVersion();

            long avatarVersion;
            if (MallApi.isSameProfile(current, next)) {
                avatarVersion = currentAvatarVersion;
            } else {
                avatarVersion = System.currentTimeMillis();
            }

            prefs.edit()
                    .putString("mall_profile_json", next.toString())
                    .putLong("mall_profile_avatar_version", avatarVersion)
                    .commit();
            this.mergeUserInfo(next);
            AppExecutors.mainHandler.post(new MaintenanceTask(0));
            JsBridge.dispatchRefreshToAll();

            JSONObject nvc = next;
            MultiTaskRunnable task = new MultiTaskRunnable(this, 0, nvc);
            AppExecutors.backgroundExecutor.execute(task);
        }
    }

    public void saveSelectedCountry(String countryCode, boolean markUserPicked) {
        String normalized;
        if (countryCode != null) {
            normalized = countryCode.trim().toUpperCase(Locale.ROOT);
        } else {
            normalized = "";
        }
        String code = normalized.isEmpty() ? "CN" : normalized;

        SharedPreferences.Editor editor = ((SharedPreferences) this.target).edit().putString("selected_country_code", code);
        if (markUserPicked) {
            editor.putBoolean("country_user_picked", true);
        }

        editor.apply();
    }

    public void clearCountry() {
        ((SharedPreferences) this.target).edit().remove("selected_country_code").apply();
    }

    public void saveSessionKey(String sessionKey) {
        SharedPreferences prefs = (SharedPreferences) this.target;
        if (sessionKey != null && !sessionKey.isEmpty()) {
            prefs.edit().putString("mall_session_key", sessionKey).commit();
        } else {
            prefs.edit().remove("mall_session_key").commit();
        }
    }

    public void saveUserJson(JSONObject input) {
        SharedPreferences prefs = (SharedPreferences) this.target;
        if (input == null) {
            return;
        }

        try {
            JSONObject oldJson = this.getUserJson();
            JSONObject json = new JSONObject();

            JSONArray names = input.names();
            if (names != null) {
                for (int i = 0; i < names.length(); i++) {
                    String key = names.getString(i);
                    json.put(key, input.get(key));
                }
            }

            if (oldJson != null) {
                String[] keys = {
                        "token", "access_token", "accessToken",
                        "auth_token", "raldevan_token", "satoken", "saToken",
                        "refreshToken", "refresh_token"
                };
                for (String key : keys) {
                    if ((!json.has(key) || json.optString(key, "").isEmpty())
                            && oldJson.has(key)) {
                        json.put(key, oldJson.opt(key));
                    }
                }
            }

            String birthday = prefs.getString("birthday_calendar_yyyy_mm_dd", null);
            if (birthday != null && !birthday.isEmpty()) {
                try {
                    json.put("birthday", birthday);
                    json.put("birthDate", birthday);
                } catch (Exception ignored) {
                }
            }

            JSONObject profile = this.getProfile();
            if (profile != null) {
                String nickname = AvatarUtils.getNickname(profile);
                if (nickname != null && !nickname.isEmpty()) {
                    json.put("userName", nickname);
                    json.put("nickName", nickname);
                    json.put("nickname", nickname);
                }

                if (profile.has("gender") && !profile.isNull("gender")) {
                    json.put("gender", profile.optInt("gender"));
                }

                String avatar = profile.optString("birthday", "").trim();
                if (!avatar.isEmpty()) {
                    json.put("birthday", avatar);
                    json.put("birthDate", avatar);
                }

                long timestamp = MallApi.resolveTimestamp(profile, this.getAvatarVersion());
                String user = AvatarUtils.sessionKeyOf(this);
                String resolved = AvatarUtils.resolveAvatarUrl(profile, user, timestamp);
                if (resolved != null && !resolved.isEmpty() && !AvatarUtils.isDefaultAvatarUrl(resolved)) {
                    String lower = resolved.toLowerCase();
                    if (!lower.contains("headerbg") && !lower.contains("header_bg")) {
                        json.put("avatarUrl", resolved);
                        json.put("headImg", resolved);
                        json.put("avatar", resolved);
                    }
                }
            }

            prefs.edit().putString("user_json", json.toString()).apply();
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean writeStream(Object object, File file, EncodeOptions encodeOptions) {
        InputStream stream = (InputStream) object;
        BufferPool bufferPool = (BufferPool) this.target;
        byte[] buf = (byte[]) bufferPool.acquire(65536, byte[].class);
        boolean success = false;
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            int read;
            while ((read = stream.read(buf)) != -1) {
                os.write(buf, 0, read);
            }
            os.close();
            success = true;
        } catch (IOException e) {
            if (Log.isLoggable("StreamEncoder", Log.DEBUG)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e);
            }
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
            bufferPool.release(buf);
        }
        return success;
    }

    public void rotateIndicator(int absoluteAdapterPosition, int state) {
        SteeringWheelView steeringWheelView = (SteeringWheelView) this.target;
        GyroControlView gyroControlView = steeringWheelView.sensorView;
        if (gyroControlView == null || !gyroControlView.active || gyroControlView.getMode() != GyroscopeMode.MODE2) {
            View view = steeringWheelView.wheelView;
            if (view != null) {
                float targetRotation = 0.0f;
                if (state == 4) {
                    targetRotation = -28.0f;
                } else if (state == 5) {
                    targetRotation = 28.0f;
                }
                view.animate().cancel();
                steeringWheelView.wheelView.animate().rotation(targetRotation).setDuration(120L).start();
            }
        }

        GyroListener gyroListener = steeringWheelView.gyroscopeListener;
        if (gyroListener != null) {
            ((SessionStore) gyroListener).rotateIndicator(absoluteAdapterPosition, state);
        }

    }

    @Override
    public void onBufferError(Throwable t) {
        ((BufferEncoder) this.target).reportError(0, "Unable to acquire InputBuffer.", t);
    }

    @Override
    public void onState(int i) {
        MiniProgramHomeFragment miniProgramHomeFragment = (MiniProgramHomeFragment) this.target;
        if (i != 12 && i != 11 && !miniProgramHomeFragment.settingsDialogShown) {
            MiniProgramHomeFragment.showSettingsDialog(miniProgramHomeFragment);
        } else if (i == 12) {
            miniProgramHomeFragment.settingsDialogShown = false;
        }
    }

    @Override
    public void onSuccess(Object object) {
        InputBuffer inputBuffer = (InputBuffer) object;
        BufferEncoder encoder = (BufferEncoder) this.target;
        encoder.timeProvider.getClass();
        long timeUs = DeviceCompat.nowMicros();
        if (inputBuffer.submittedOrCanceled.get()) {
            throw new IllegalStateException("The buffer is submitted or canceled.");
        }
        ApiClient.checkArgument(timeUs >= 0L);
        inputBuffer.timestampUs = timeUs;
        if (inputBuffer.submittedOrCanceled.get()) {
            throw new IllegalStateException("The buffer is submitted or canceled.");
        }
        inputBuffer.queued = true;
        inputBuffer.submit();
        AudioEncoderUtils.addCallback(AudioEncoderUtils.nonCancellable(inputBuffer.future), new MultiTypeDelegate(27, this), encoder.executor);
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 1:
                return "ContentInfoCompat{" + ((ContentInfo) this.target) + "}";
            default:
                return super.toString();
        }
    }

    @Override
    public int getLeftOffset(View view) {
        ItemLayoutParams layoutParams = (ItemLayoutParams) view.getLayoutParams();
        LayoutHost layoutHost = (LayoutHost) this.target;
        layoutHost.getClass();
        return LayoutHost.getDecoratedLeft(view) - layoutParams.leftMargin;
    }

    @Override
    public int getRightOffset(View view) {
        ItemLayoutParams layoutParams = (ItemLayoutParams) view.getLayoutParams();
        LayoutHost layoutHost = (LayoutHost) this.target;
        layoutHost.getClass();
        return LayoutHost.getDecoratedRight(view) + layoutParams.rightMargin;
    }

    public TokenResult lookupDefault(int n) {
        return null;
    }

    public TokenResult lookupFallback(int n) {
        return null;
    }
}
