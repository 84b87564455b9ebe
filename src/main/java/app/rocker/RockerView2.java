/*
 * Draws a single-axis lever made of a round translucent backdrop, a rounded track with a thumb,
 * and two direction arrows, with the whole view rotated 90 degrees counterclockwise. onTouchEvent
 * moves the thumb along the track's own vertical axis within ±travel and fades the arrows in with
 * the offset. It turns that offset into a state (4 one way, 5 the other, 1 centred) and a value in
 * 5% steps. sendCommand drops repeats of the last state and value and passes the rest through
 * RockerBarModel, which may suppress them or pick a command to send over BleManager. Unless
 * suppressed, it then schedules a delayed stop. Release and reset return the thumb to centre and
 * send state 1 with value 0.
 */
package app.rocker;

import app.device.DrawableIds;
import app.ui.AnimatorUpdater;
import app.ui.PlayerState;
import app.util.CarSoundPlayer;
import ble.BleManager;
import ui.rockerbar.RockerBarModel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.util.InlineHelpers;

import org.json.JSONObject;

public final class RockerView2 extends RockerBaseView {
    
    public final View thumb;
    public final ImageView topArrow;
    public final ImageView bottomArrow;
    
    /**
     * Maximum thumb translation each way, 42dp truncated to whole pixels (126px at density 3);
     * offsets are divided by it to give a ratio in [-1, 1].
     */
    public final float travel;
    /**
     * When true, onTouchEvent returns false without consuming touches.
     */
    public boolean disabled = false;
    /**
     * Y of the ACTION_DOWN in this view's own rotated coordinate space; every drag is measured
     * from it.
     */
    public float touchStartY;

    /**
     * Transparent background of this view, whose corner radius onSizeChanged keeps at half the
     * shorter side.
     */
    public final GradientDrawable trackBackground;
    
    /**
     * Last state and value passed on by sendCommand; they start at 1 and 0, so an initial centred
     * call sends nothing.
     */
    public int state = 1;
    public int value = 0;
    /**
     * Passed to RockerBarModel.setHorizontalState on every change; it is null when the options
     * lack "name".
     */
    public String rockerName;
    /**
     * Registered with PlayerState in the constructor and on every attach, and removed on detach.
     */
    public final RockerSlot listener = new RockerSlot(this, 1);
    
    
    public RockerView2(Context context, JSONObject options) {
        super(context, options);
        
        // 从options中获取禁用和名称
        if (options != null) {
            disabled = options.optBoolean("disabled", false);
            rockerName = options.optString("name", null);
        }
        
        // 设置裁切 - 允许子 View 超出边界
        setClipToPadding(false);
        setClipChildren(false);
        
        // 拉动行程 (上下各 42dp，取整到像素)
        travel = (int) dipToPx(42);
        
        trackBackground = new GradientDrawable();
        trackBackground.setColor(0x00000000);
        setBackground(trackBackground);
        setClipToOutline(false);
        setOutlineProvider(null);
        
        // 封闭背景 - 作为组件外背景，圆角为边长一半
        View trackWrapper = new View(getContext());
        // Alpha 0x19 gives a white fill of about 10%; at 130dp square with a 65dp radius, the
        // backdrop draws as a circle behind the track.
        GradientDrawable wrapperBg = InlineHelpers.filledDrawable(0x19FFFFFF);
        
        // 边长 130dp
        float wrapperSize = dipToPx(130);
        wrapperBg.setCornerRadius(wrapperSize / 2f);
        
        trackWrapper.setBackground(wrapperBg);
        FrameLayout.LayoutParams wrapperLp = new FrameLayout.LayoutParams((int) wrapperSize, (int) wrapperSize, Gravity.CENTER);
        addView(trackWrapper, wrapperLp);
        
        // 轨道定义
        int allowTrackWidth = (int) dipToPx(36);
        int allowTrackHeight = (int) dipToPx(130);
        // The track is 36 x 130dp. The thumb container reuses these same layout params, so the
        // thumb's resting centre is the track's centre.
        FrameLayout.LayoutParams trackLp = new FrameLayout.LayoutParams(allowTrackWidth, allowTrackHeight, Gravity.CENTER);
        
        // 允许组件背景 - 圆角矩形
        View allowBack = new View(getContext());
        // Alpha 0x5C gives the track about 36% white.
        GradientDrawable trackBg = InlineHelpers.filledDrawable(0x5CFFFFFF);

        // 添加圆角 (18dp)
        float trackCornerRadius = dipToPx(18);
        trackBg.setCornerRadius(trackCornerRadius);

        allowBack.setBackground(trackBg);
        addView(allowBack, trackLp);
        
        // 添加方向向上箭头（拉杆上方，基础alpha=0）
        topArrow = new ImageView(getContext());
        topArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        topArrow.setImageResource(DrawableIds.rocker_arrow_up);
        topArrow.setVisibility(VISIBLE);
        // Arrows stay VISIBLE and start fully transparent, so only updateArrows, through alpha,
        // makes them appear.
        topArrow.setAlpha(0f);
        topArrow.setClipToOutline(false);
        // 适当放大，贴顶部
        int topArrowW = (int) dipToPx(148);
        int topArrowH = (int) dipToPx(72);
        FrameLayout.LayoutParams topArrowLp = new FrameLayout.LayoutParams(topArrowW, topArrowH, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        topArrowLp.topMargin = 0;
        addView(topArrow, topArrowLp);
        
        // 添加方向向下箭头（拉杆下方，基础alpha=0）
        bottomArrow = new ImageView(getContext());
        bottomArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        bottomArrow.setImageResource(DrawableIds.rocker_arrow_down);
        bottomArrow.setVisibility(VISIBLE);
        bottomArrow.setAlpha(0f);
        bottomArrow.setClipToOutline(false);
        // 适当放大，贴底部
        int botArrowW = (int) dipToPx(148);
        int botArrowH = (int) dipToPx(72);
        FrameLayout.LayoutParams bottomArrowLp = new FrameLayout.LayoutParams(botArrowW, botArrowH, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        bottomArrowLp.bottomMargin = 0;
        addView(bottomArrow, bottomArrowLp);
        
        // 创建一个可以允许超出边界的 FrameLayout 来包含 thumb（与轨道共用布局参数）
        FrameLayout thumbContainer = new FrameLayout(getContext());
        // Clipping is off so the moving, enlarged thumb is not cut at the container's edges.
        thumbContainer.setClipToPadding(false);
        thumbContainer.setClipChildren(false);
        addView(thumbContainer, trackLp);
        
        // 添加顶部三角形 - 在拉杆上方边缘
        ImageView topTriangle = new ImageView(getContext());
        topTriangle.setScaleType(ImageView.ScaleType.FIT_CENTER);
        topTriangle.setImageResource(DrawableIds.c_top_arrow);
        FrameLayout.LayoutParams topTriangleLp = new FrameLayout.LayoutParams((int) dipToPx(19), (int) dipToPx(11), Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        topTriangleLp.topMargin = (int) dipToPx(16);
        thumbContainer.addView(topTriangle, topTriangleLp);
        
        // 添加底部三角形 - 在拉杆下方边缘
        ImageView bottomTriangle = new ImageView(getContext());
        bottomTriangle.setScaleType(ImageView.ScaleType.FIT_CENTER);
        bottomTriangle.setImageResource(DrawableIds.c_bottom_arrow);
        FrameLayout.LayoutParams bottomTriangleLp = new FrameLayout.LayoutParams((int) dipToPx(19), (int) dipToPx(11), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        bottomTriangleLp.bottomMargin = (int) dipToPx(16);
        thumbContainer.addView(bottomTriangle, bottomTriangleLp);
        
        // 拉杆视图 - 圆角方形
        thumb = new View(getContext());
        GradientDrawable thumbBg = InlineHelpers.filledDrawable(0x66FFFFFF);

        // 添加圆角 (17.5dp)
        float thumbCornerRadius = dipToPx(17.5f);
        // A radius of half the 35dp side makes the thumb a circle.
        thumbBg.setCornerRadius(thumbCornerRadius);

        thumb.setBackground(thumbBg);

        // 拉杆尺寸 35dp
        int thumbSize = (int) dipToPx(35);
        FrameLayout.LayoutParams thumbLp = new FrameLayout.LayoutParams(thumbSize, thumbSize, Gravity.CENTER);
        thumbContainer.addView(thumb, thumbLp);
        
        // 逆时针旋转90度
        setRotation(-90);
        
        // 注册状态监听
        PlayerState.getInstance().addAction(listener);
    }

    private float dipToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }
    
    /**
     * 更新拉杆高亮状态
     */
    private void setThumbHighlight(boolean active) {
        // The thumb uses 0xCC (80% white) while touched and 0x66 (40%) otherwise, the same colour
        // it was created with.
        if (thumb != null && thumb.getBackground() instanceof GradientDrawable) {
            GradientDrawable gd = (GradientDrawable) thumb.getBackground();
            int color = active ? 0xCCFFFFFF : 0x66FFFFFF;
            gd.setColor(color);
        }
    }

    /**
     * 复位到中间位置
     */
    public final void reset() {
        // The thumb animates back over 150ms, but the centred command is sent at once; sendCommand
        // skips it if state 1 with value 0 was already the last one passed on.
        if (thumb == null) return;
        
        // 清除所有偏移
        thumb.animate().translationY(0).setDuration(150).start();
        thumb.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
        
        // 取消高亮
        setThumbHighlight(false);
        
        // 恢复箭头为0状态
        updateArrows(0f);
        
        // 发送默认命令
        sendCommand(1, 0);
    }
    
    public final void updateArrows(float offsetRatio) {
        if (topArrow == null || bottomArrow == null) return;
        // Arrows fade in over the first tenth of travel and stay opaque beyond it: a ratio of
        // -0.05 gives the top arrow alpha 0.5, and -0.3 gives 1. A ratio of exactly 0 takes this
        // branch and hides both arrows.
        if (offsetRatio <= 0f) {
            // 向上：显示 top，隐藏 bottom
            float a = (offsetRatio >= -0.1f) ? (-offsetRatio) / 0.1f : 1.0f;
            topArrow.setAlpha(a);
            bottomArrow.setAlpha(0f);
        } else {
            // 向下：显示 bottom，隐藏 top
            float a = (offsetRatio <= 0.1f) ? (offsetRatio) / 0.1f : 1.0f;
            bottomArrow.setAlpha(a);
            topArrow.setAlpha(0f);
        }
    }
    
    /**
     * 状态或数值变化时派发命令
     */
    public final void sendCommand(int newState, int newValue) {
        // Move events that quantize to the same state and value return here, so each 5% step is
        // handled only once.
        if (newState == state && newValue == value) {
            return;
        }
        // State and value are stored before the suppression check, so a change made while
        // suppressed is remembered and the same values are not passed on later either.
        state = newState;
        value = newValue;
        // 水平模式：上=4，下=5，中=1
        int effectiveState = RockerBarModel.setHorizontalState(newState, newValue, rockerName);
        // When suppressed, nothing is sent and no delayed stop is scheduled, because this return
        // comes before the last line.
        if (RockerBarModel.suppressed) {
            // 仅更新状态，不派发
            return;
        }
        JSONObject cfg = RockerBarModel.speedConfig;
        // Sound and command follow only when a config is loaded and RockerBarModel reports the
        // effective state as changed; setLastCommand then decides whether the picked frame is
        // actually sent.
        if (cfg != null && RockerBarModel.onStateChanged(effectiveState)) {
            // 播放对应音效
            CarSoundPlayer player = CarSoundPlayer.fromContext(getContext());
            if (player != null) {
                player.onSpeedChanged(getContext(), effectiveState);
            }
            String outCmd = RockerBarModel.pickCombinedCommand(effectiveState, cfg);
            if (outCmd != null) {
                BleManager ble = BleManager.getInstance(getContext());
                if (ble != null && RockerBarModel.setLastCommand(outCmd)) {
                    ble.sendHexFrame(outCmd);
                }
            }
        }
        // 延时停止无指令
        RockerBarModel.scheduleDelayedStop(getContext());
    }
    
    public void setOnRockerStateChangeListener(ui.rockerbar.RockerStateListener listener) {}
    
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        PlayerState.getInstance().addAction(listener);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the listener from PlayerState's action list; the cast requires that list to be
        // an ArrayList.
        PlayerState holder = PlayerState.getInstance();
        ((java.util.ArrayList) holder.actions).remove(listener);
        ((java.util.ArrayList) holder.actions).size();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (trackBackground != null) {
            // For example, a 300 x 200px view gets a 100px radius, which rounds its short ends
            // into semicircles.
            float rectRadius = Math.min(w, h) / 2f;  // 调整为最小边的一半
            trackBackground.setCornerRadius(rectRadius);
        }
        
        setClipToOutline(false);
        setOutlineProvider(null);
    }
    
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // A disabled view returns false, leaving the touch unconsumed.
        if (disabled || thumb == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getY();
                // 放大效果
                setThumbHighlight(true);
                thumb.animate().scaleX(1.3f).scaleY(1.3f).setDuration(120).start();
                return true;
                
            case MotionEvent.ACTION_MOVE: {
                // The offset is measured from the down point, so every drag starts from centre,
                // and it is then clamped: with travel at 126px, a drag of -200px stops at -126, a
                // ratio of -1.
                float deltaY = ev.getY() - touchStartY;
                float newOffset = 0f + deltaY;
                // 限制拉动范围 [-travel, travel]
                newOffset = Math.max(-travel, Math.min(travel, newOffset));
                thumb.setTranslationY(newOffset);

                float offsetRatio = newOffset / travel;
                // 更新箭头透明度渐变
                updateArrows(offsetRatio);
                
                // 根据偏移量计算state/value并上报（阈值0.1，步长5%）
                int newState;
                int newValue;
                // Worked example: a ratio of -0.397 rounds to 40%, which is already a multiple of
                // 5, giving state 4 and value 40. A ratio of -0.13 gives 13%, and 13/5 = 2.6
                // rounds to 3, giving value 15. Below the 0.1 threshold the state is 1 with value
                // 0, so the smallest nonzero value is 10.
                if (offsetRatio <= -0.1f) {
                    newState = 4; // 上
                    float percent = Math.round(Math.abs(offsetRatio) * 100f);
                    int stepPct = Math.round(percent / 5f) * 5;
                    newValue = stepPct; // 正值
                } else if (offsetRatio >= 0.1f) {
                    newState = 5; // 下
                    float percent = Math.round(Math.abs(offsetRatio) * 100f);
                    int stepPct = Math.round(percent / 5f) * 5;
                    newValue = -stepPct; // 负值
                } else {
                    newState = 1; // 中
                    newValue = 0;
                }
                sendCommand(newState, newValue);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (thumb != null) {
                    float current = thumb.getTranslationY();
                    // Animates the translation back to 0 over 200ms; the centred command below is
                    // sent without waiting for the animation to finish.
                    ValueAnimator animator = ValueAnimator.ofFloat(current, 0f);
                    animator.setDuration(200);
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.addUpdateListener(new AnimatorUpdater(3, this));
                    animator.start();
                    thumb.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
                }
                // 取消高亮
                setThumbHighlight(false);
                // 复位箭头到0
                updateArrows(0f);
                sendCommand(1, 0);
                return true;
            }
        }
        // Any other action falls through to the default handling.
        return super.onTouchEvent(ev);
    }

}
