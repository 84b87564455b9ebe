/*
 * Shows a small Lottie badge once the shared energy level reaches 100. Its size comes from an
 * optional style JSON and is scaled to the screen. While attached, it registers its WebViewHolder
 * in EnergyBarView.listeners and removes it on detach. Energy values arrive through
 * onEnergyUpdate, and attaching also checks the current level. Showing sets shown, clears
 * pendingHide and plays frames 0 to 18. AnimationEndListener keeps replaying that segment until a
 * pending hide makes the badge invisible.
 */
package app.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONObject;

import app.mall.ActionClickListener;

import com.raldevan.app.R;
import com.airbnb.lottie.LottieAnimationView;

public final class AnimatedBadgeView extends FrameLayout {
    public final WebViewHolder holder;
    public final LottieAnimationView lottieView;
    public float badgeWidth;
    public float badgeHeight;
    public float marginBottom;

    /**
     * shown mirrors the state last set by setShown; onEnergyUpdate and onAttachedToWindow check it
     * so a badge already on screen is not restarted.
     */
    public boolean shown;
    /**
     * When pendingHide is true at the end of a play, AnimationEndListener hides the badge instead
     * of replaying; every show path resets it to false.
     */
    public boolean pendingHide;
    /**
     * Set by playAnimation and read by AnimationEndListener, together with shown, to decide
     * whether to replay.
     */
    public boolean animating;

    public AnimatedBadgeView(Context context, JSONObject configJson) {
        super(context);
        this.shown = false;
        this.pendingHide = false;
        this.animating = false;
        this.badgeWidth = 128.0f;
        this.badgeHeight = 26.0f;
        this.marginBottom = 14.0f;
        this.holder = new WebViewHolder(this);
        // Style values replace the defaults only when width or height is positive, or the margin
        // is non-negative; without a style the badge stays 128 by 26 with margin 14.
        if (configJson != null) {
            JSONObject style = configJson.optJSONObject("style");
            if (style != null) {
                double width = style.optDouble("width", this.badgeWidth);
                double height = style.optDouble("height", this.badgeHeight);
                double margin = style.optDouble("marginBottom", this.marginBottom);
                if (width > 0) {
                    this.badgeWidth = (float) width;
                }
                if (height > 0) {
                    this.badgeHeight = (float) height;
                }
                if (margin >= 0) {
                    this.marginBottom = (float) margin;
                }
            }
        }
        // Only width and height are scaled by 0.62, after any style override, so the defaults
        // become 79.36 by 16.12; marginBottom stays unscaled.
        this.badgeWidth *= 0.62f;
        this.badgeHeight *= 0.62f;
        
        setClipChildren(false);
        setClipToPadding(false);
        setClickable(true);
        setFocusable(true);

        // On a screen whose longer side is 2400 px, the default width gives round(2400 / 812 *
        // 79.36) = 235 px and the height gives 48 px.
        int width = dpToPx(badgeWidth);
        int height = dpToPx(badgeHeight);
        setLayoutParams(new LayoutParams(width, height));
        
        lottieView = new LottieAnimationView(getContext());
        lottieView.setAnimation(R.raw.energy_finish);
        lottieView.setRepeatCount(0);
        lottieView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        
        addView(lottieView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 播放结束时按状态隐藏或再次播放。
        AnimationEndListener animationListener = new AnimationEndListener(this);
        lottieView.addAnimatorListener(animationListener);
        // The badge starts invisible and unclickable until the energy threshold is reached.
        setShown(false);
        // Moves the badge down by 42 scaled units minus marginBottom, so a larger margin lifts it
        // higher.
        setTranslationY(-dpToPx(marginBottom) + dpToPx(42));
        setTranslationX(dpToPx(0));
        setOnClickListener(new ActionClickListener(5, this));

    }

    /**
     * Shows and starts the badge at 100 or more. Lower values, and calls made while it is already
     * shown, change nothing, so this path never hides the badge.
     */
    public static void onEnergyUpdate(AnimatedBadgeView badge, double energyDegree) {
        if (energyDegree >= 100) {
            if (!badge.shown) {
                badge.pendingHide = false;
                badge.setShown(true);
                badge.playAnimation();
            }
        }
    }

    public static void hideFromAnimation(AnimatedBadgeView badge) {
        badge.setShown(false);
    }

    /**
     * Hiding uses alpha 0 and disabled clicks rather than visibility, so the badge keeps its
     * layout space and measured size.
     */
    private void setShown(boolean enabled) {
        this.shown = enabled;
        setAlpha(enabled ? 1.0f : 0.0f);
        setEnabled(enabled);
        setClickable(enabled);
    }

    public void playAnimation() {
        if (lottieView == null) return;
        animating = true;
        // Limits playback to frames 0 to 18; with repeat count 0 each call plays once, and
        // AnimationEndListener starts it again.
        lottieView.setMinAndMaxFrame(0, 18);
        lottieView.playAnimation();
    }

    // 按屏幕长边相对 812 的比例缩放尺寸后换算为像素，至少 1。
    public int dpToPx(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float shortSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        float density = metrics.density == 0.0f ? 1.0f : metrics.density;
        float baseWidth = 812.0f;
        // Density cancels out: the result is the longer screen side in px times dp divided by 812,
        // and density is only guarded against 0.
        float logicalDp = shortSide / density / baseWidth * dp;
        // Rounding can give 0 for tiny inputs, so the result is clamped to at least 1 px.
        return Math.max(1, Math.round(logicalDp * density));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (holder != null) {
            // The same holder object is removed on detach, so each attach pairs with one removal.
            EnergyBarView.listeners.addIfAbsent(holder);
        }
        // Catches up on an energy level that reached 100 while the badge was detached and missed
        // updates.
        if (EnergyBarView.getCurrentEnergyValue() >= 100 && !shown) {
            pendingHide = false;
            setShown(true);
            playAnimation();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (holder != null) {
            EnergyBarView.listeners.remove(holder);
        }
        // Stops both the view animation and the Lottie animation once the badge is unregistered.
        animate().cancel();
        if (lottieView != null) {
            lottieView.cancelAnimation();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = dpToPx(badgeWidth);
        int desiredHeight = dpToPx(badgeHeight);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int widthOut = desiredWidth;
        // Under AT_MOST or EXACTLY the badge is capped at the offered size, so desired 235 with
        // 200 offered gives 200; UNSPECIFIED keeps the desired size.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            widthOut = Math.min(desiredWidth, widthSize);
        }
        int heightOut = desiredHeight;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            heightOut = Math.min(desiredHeight, heightSize);
        }
        // Passing EXACTLY makes the MATCH_PARENT Lottie child fill exactly the chosen size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthOut, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightOut, MeasureSpec.EXACTLY));
    }
}
