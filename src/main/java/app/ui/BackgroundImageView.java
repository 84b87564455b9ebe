/*
 * Shows a control background as two stacked ImageViews and switches between them when the chosen
 * image changes. updateBackground picks a source from sourceUrl, the matching entry of
 * RockerBarModel.speedConfig's controlBackgroundImages, the scene code and the model's speed.
 * loadImage then loads that source into one slot, either as a URL or as a drawable name, with a
 * listener built from the load's number. currentSource, currentIndex, firstLoad and
 * transitionCount are state shared by these calls and the listeners. Attaching and detaching
 * register or unregister attachListener in RockerBarModel.stateListeners, and detaching also
 * clears pending Glide loads on both slots.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.device.DeviceHelper;
import app.device.DrawableIds;
import com.bumptech.glide.request.RequestListener;
import app.image.CornerTransform;
import app.ui.handlers.ImageLoader;
import ui.rockerbar.RockerBarModel;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import com.bumptech.glide.Glide;

public final class BackgroundImageView extends FrameLayout {
    /**
     * The two image slots: currentIndex 0 means frontImage is the shown slot, and 1 means
     * backImage is.
     */
    public ImageView frontImage, backImage;
    public int currentIndex = 0;
    /**
     * While true, the next changed source loads straight into frontImage with no swap, and the
     * flag is then set false.
     */
    public boolean firstLoad;
    public String currentSource;
    public String sourceUrl;
    public JSONObject sourceConfig;
    public StateListener attachListener;
    /**
     * Raised by one on each source change; the new value goes to the listener for that load.
     */
    public int transitionCount = 0;

    public BackgroundImageView(Context base) {
        super(base);
    }

    /**
     * Counts the image views whose parent is this view, giving 0, 1 or 2, and never returns more
     * than getChildCount().
     */
    public final int getWifiInsertIndex() {
        int i = 0;
        if (frontImage != null && frontImage.getParent() == this)
            i = 0 + 1;
        if (backImage != null && backImage.getParent() == this)
            i += 1;
        return Math.min(i, getChildCount());
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        StateListener l = this.attachListener;
        if (l != null) {
            // addIfAbsent keeps a single registration if the view is attached more than once.
            RockerBarModel.stateListeners.addIfAbsent(l);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        StateListener l = this.attachListener;
        // The field is cleared first, so a later attach does not register this listener again.
        this.attachListener = null;
        if (l != null) {
            RockerBarModel.stateListeners.remove(l);
        }
        // Both clears go through the application context, and any exception is swallowed so
        // super.onDetachedFromWindow still runs.
        Context app = this.getContext().getApplicationContext();
        if (this.frontImage != null) try {
            Glide.with(app).clear(this.frontImage);
        } catch (Exception ignored) {
        }
        if (this.backImage != null) try {
            Glide.with(app).clear(this.backImage);
        } catch (Exception ignored) {
        }
        super.onDetachedFromWindow();
    }

    /**
     * Returns the trimmed value, or fb when the key is missing or the value is blank; for example
     * " a.png " gives "a.png" and "  " gives fb.
     */
    public static String optStringOrDefault(String key, String fb, JSONObject obj) {
        String val = obj.optString(key, null);
        String trimmed = null;
        if (val != null) trimmed = val.trim();
        if (trimmed != null && !trimmed.isEmpty()) return trimmed;
        return fb;
    }

    public static void startAnimatable(ImageView view) {
        if (view == null) return;
        Drawable d = view.getDrawable();
        if (d instanceof Animatable) ((Animatable) d).start();
    }

    public static void stopAnimatable(ImageView view) {
        if (view == null) return;
        Drawable d = view.getDrawable();
        if (d instanceof Animatable) ((Animatable) d).stop();
    }

    /**
     * Expects a non-null name and returns 0 for a blank one. It maps an alias (for example
     * "trackBG" to "c_bg_track"), then looks for a public static DrawableIds field of that name,
     * then a drawable resource. If both miss, it repeats the two lookups with the unmapped trimmed
     * name, and returns 0 when nothing matches.
     */
    public final int resolveDrawableId(String name) {
        if (name.trim().isEmpty()) return 0;
        String n = name.trim();
        // map background aliases to drawable names
        n = switch (n) {
            case "endlessBG" -> "c_bg_endless";
            case "trackBG" -> "c_bg_track";
            case "extremeBG" -> "c_bg_extreme";
            case "timeTunnelBG" -> "c_bg_time_tunnel";
            case "desertBG" -> "c_bg_desert";
            default -> n;
        };
        String pkg = getContext().getPackageName();
        int id = 0;
        try {
            Field f = DrawableIds.class.getField(n);
            id = f.getInt(null);
        } catch (Throwable ignored) {
        }
        // getIdentifier returns 0 when no drawable has that name.
        if (id == 0) id = getResources().getIdentifier(n, "drawable", pkg);
        if (id != 0) return id;
        try {
            Field f = DrawableIds.class.getField(name.trim());
            id = f.getInt(null);
        } catch (Throwable ignored) {
        }
        if (id != 0) return id;
        return getResources().getIdentifier(name.trim(), "drawable", pkg);
    }

    /**
     * Lowercases the source only to check its scheme. A source with no http, https, file or
     * content scheme is treated as a drawable name. An unknown name loads setting_bg and clears
     * currentSource, so the same source is tried again on the next update instead of counting as
     * already shown. Any exception, including a null source, falls back to setting_bg in the same
     * way.
     */
    public final void loadImage(String source, ImageView target, RequestListener opts) {
        try {
            String s = source.toLowerCase();
            if (!s.startsWith("http://") && !s.startsWith("https://") && !s.startsWith("file://") && !s.startsWith("content://")) {
                int id = this.resolveDrawableId(source);
                if (id != 0) Glide.with(this.getContext()).load(id).listener(opts).into(target);
                else {
                    this.currentSource = null;
                    Glide.with(this.getContext()).load(DrawableIds.setting_bg).listener(opts).into(target);
                }
            } else {
                // URL loads wrap the caller's listener in ImageRequestListener; URLs that
                // ImageLoader supports go through it with CornerTransform(5), and the rest go to
                // Glide.
                ImageRequestListener l = new ImageRequestListener(opts);
                if (ImageLoader.isSupportedUrl(source))
                    ImageLoader.loadInto(this.getContext(), target, source, new CornerTransform(5), l);
                else
                    Glide.with(this.getContext()).load(source).listener(l).into(target);
            }
        } catch (Exception e) {
            try {
                this.currentSource = null;
                Glide.with(this.getContext()).load(DrawableIds.setting_bg).listener(opts).into(target);
            } catch (Exception ignored) {
            }
        }
    }

    public final void updateBackground(int sceneCode, RockerBarModel m) {
        // Does nothing until both slots exist.
        if (frontImage == null || backImage == null) return;
        // Looks up the config only while none is cached: the first entry whose trimmed "source"
        // equals sourceUrl, with sourceUrl itself not trimmed. The match is kept for later calls.
        if (sourceConfig == null && sourceUrl != null && !sourceUrl.trim().isEmpty()) {
            JSONObject speedConfig = RockerBarModel.speedConfig;
            if (speedConfig != null) {
                JSONArray arr = speedConfig.optJSONArray("controlBackgroundImages");
                if (arr != null) for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.optJSONObject(i);
                    if (obj == null) continue;
                    String src = obj.optString("source", null);
                    if (src != null && src.trim().equals(sourceUrl)) {
                        sourceConfig = obj;
                        break;
                    }
                }
            }
        }
        // Scene codes 2, 6 and 7 count as forward, 3, 8 and 9 as reverse, and any other code as
        // not running.
        boolean isForward = sceneCode == 2 || sceneCode == 6 || sceneCode == 7;
        boolean isReverse = sceneCode == 3 || sceneCode == 8 || sceneCode == 9;
        boolean running = isForward || isReverse;
        // A null model counts as low speed; for example speedPercent 50 is high and 49 is low.
        boolean highSpeed = m != null && m.speedPercent >= 50;
        String source = sourceUrl != null ? sourceUrl : "";
        if (sourceConfig != null) {
            // The config entry's own non-blank "source" replaces sourceUrl as the base image.
            String defaultSrc = sourceConfig.optString("source", source);
            if (defaultSrc != null && !defaultSrc.trim().isEmpty()) source = defaultSrc.trim();
        }
        if (sourceConfig != null) {
            // Each direction has a fallback chain: high falls back to low and low falls back to
            // the base. At 60% forward with only source_low_speed_forward set, high equals low, so
            // the low image is used.
            if (isForward) {
                String low = optStringOrDefault("source_low_speed_forward", source, sourceConfig);
                String high = optStringOrDefault("source_high_speed_forward", low, sourceConfig);
                source = highSpeed ? high : low;
            } else if (isReverse) {
                String low = optStringOrDefault("source_low_speed_reverse", source, sourceConfig);
                String high = optStringOrDefault("source_high_speed_reverse", low, sourceConfig);
                source = highSpeed ? high : low;
            }
        }
        if (source == null || source.trim().isEmpty()) return;
        String target = source.trim();
        // When the source is unchanged, only animation changes: the shown slot starts while
        // running, and both slots stop otherwise.
        if (target.equals(currentSource)) {
            ImageView current = currentIndex == 0 ? frontImage : backImage;
            if (running) startAnimatable(current);
            else {
                stopAnimatable(frontImage);
                stopAnimatable(backImage);
            }
            return;
        }
        // Set before the load starts, so repeated calls with the same source during loading return
        // early.
        currentSource = target;
        if (this.frontImage == null || this.backImage == null) return;
        if (!running && !firstLoad) {
            stopAnimatable(frontImage);
            stopAnimatable(backImage);
        }
        transitionCount += 1;
        int count = transitionCount;
        if (firstLoad) {
            firstLoad = false;
            currentIndex = 0;
            frontImage.setVisibility(View.VISIBLE);
            backImage.setVisibility(View.INVISIBLE);
            this.loadImage(target, this.frontImage, new DrawableVisibilityListener(this, count, running));
        } else {
            // 1 - currentIndex flips 0 and 1, so the new image loads into the hidden slot while
            // prev stays shown; the listener receives both views and the new index.
            int next = 1 - currentIndex;
            ImageView t = next == 0 ? this.frontImage : this.backImage;
            ImageView prev = currentIndex == 0 ? this.frontImage : this.backImage;
            this.loadImage(target, t, new ViewSwapListener(this, count, prev, t, next, running));
        }
    }
}
