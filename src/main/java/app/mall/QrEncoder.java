/*
 * Acts both as a small result holder and as an EGL window surface wrapper. The static factories
 * set reversed as the success flag and place a hash and item, a request error, or a sync error
 * into data, cache and extra. For EGL use, data must hold an EglCore and extra an EGLSurface.
 * createWindowSurface fills extra, and makeCurrent then binds that surface with the core's
 * context.
 */
package app.mall;

import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.Spatializer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

import app.network.MultiTypeDelegate;
import app.runner.StringUtils;
import app.encode.EglCore;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * What data, cache, extra and reversed mean depends on the constructor used. Each method casts
 * them to its own types, so calling a method on an instance built for another role throws
 * ClassCastException. The zxing, Glide and media3 code that the minified build merged here runs
 * from the library itself.
 */
public final class QrEncoder {
    public boolean reversed;
    public Object data;
    public Object cache;
    public Object extra;

    public QrEncoder(boolean success, ArrayList items, String message, String detail) {
        this.reversed = success;
        this.cache = items;
        this.data = message;
        this.extra = detail;
    }

    public QrEncoder(String hash, String type, JSONObject obj, boolean isUpdate) {
        this.reversed = isUpdate;
        this.data = hash;
        this.cache = obj;
        this.extra = type;
    }

    public static QrEncoder success(String hash, JSONObject item) {
        return new QrEncoder(hash, null, item, true);
    }

    public static QrEncoder requestFailure(String errorMsg) {
        // A null or empty message falls back to the fixed text, and the message goes into data.
        return new QrEncoder(false, null, (errorMsg == null || errorMsg.isEmpty()) ? "请求失败" : errorMsg, null);
    }

    public static QrEncoder syncFailure(String reason) {
        // Only null falls back here; an empty reason is kept, and the reason is stored in extra.
        return new QrEncoder(null, reason == null ? "同步失败" : reason, null, false);
    }

    public void createWindowSurface(Object surface) {
        // Precondition: extra must still be EGL_NO_SURFACE, so a second call on the same instance
        // throws instead of replacing the first surface.
        if (((EGLSurface) this.extra) != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        EglCore eglCore = (EglCore) this.data;
        // Forces a NullPointerException here when data is null, before any EGL call.
        eglCore.getClass();
        if ((surface instanceof Surface) || (surface instanceof SurfaceTexture)) {
            // The attribute list holds only the EGL_NONE terminator, so the surface is created
            // with default attributes.
            EGLSurface result = EGL14.eglCreateWindowSurface((EGLDisplay) eglCore.display, (EGLConfig) eglCore.config, surface, new int[]{12344}, 0);
            EglCore.checkEglError("eglCreateWindowSurface");
            if (result == null) throw new RuntimeException("surface was null");
            this.extra = result;
        } else {
            throw new RuntimeException("invalid surface: " + surface);
        }
    }

    public QrEncoder() {
    }

    public void makeCurrent() {
        EglCore eglCore = (EglCore) this.data;
        EGLSurface surfaceToUse = (EGLSurface) this.extra;
        
        if (((EGLDisplay) eglCore.display) == EGL14.EGL_NO_DISPLAY) {
            Log.d("EglCore", "NOTE: makeCurrent w/o display");
        }
        // The same surface serves for drawing and reading. A missing display is only logged, and a
        // failed bind throws.
        if (!EGL14.eglMakeCurrent((EGLDisplay) eglCore.display, surfaceToUse, surfaceToUse, (EGLContext) eglCore.context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

}
