/*
 * Hosts an LWMainView as the only child of a React Native view group and forwards photo, record,
 * Wi-Fi state and click requests to it. Construction starts a per-frame Choreographer loop and
 * stores this view in OSModule's static slot, so JavaScript calls on OSModule reach the latest
 * view. Layout is driven natively: each requestLayout schedules a measure and layout of the view
 * at its current bounds, and every frame sizes each child to this view's measured size.
 */
package com.garraro.higo.lwcx_other.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Choreographer;
import android.view.View;

import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.views.view.ReactViewGroup;
import com.ixrovik.activity.LWMainView;
import com.garraro.higo.testCode.OSModule;

public class LWTransmBgView extends ReactViewGroup {

    LWMainView button;

    public LWTransmBgView(Context context) {
        super(context);
        init(context);
    }

    public LWTransmBgView(Context context, AttributeSet attrs) {
        super(context);
        init(context);
    }

    public LWTransmBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context);
        init(context);
    }

    /**
     * The frame loop starts before the child exists, so its first frames find no children. Each
     * construction overwrites the view held by OSModule, so the newest view receives photo and
     * record calls.
     */
    private void init(Context context) {
        Log.i("jinfan", "init1");
        init();
        Log.i("jinfan", "init2");
        button = new LWMainView(getContext());
        addView(button);
        new OSModule().setLWTransmBgViewInstance(this);
    }

    /**
     * Posting to the UI thread lets callers on other threads, such as React methods, trigger the
     * child's button click.
     */
    public void photo() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                button.clickPhotoBtn();
            }
        });
    }

    public void record() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                button.clickVideoBtn();
            }
        });
    }

    /**
     * Unlike photo and record, this and the click methods call the child directly on the caller's
     * thread.
     */
    public boolean getWIfiState() {
       return button.getWifiState();
    }

    public void click1() {
        button.click1();
    }

    public void click2() {
        button.click2();
    }

    /**
     * The posted pass runs after the layout request is queued, so the new measure and layout
     * happen even when no normal layout pass follows.
     */
    @Override
    public void requestLayout() {
        super.requestLayout();
        post(measureAndLayout);
    }

    /**
     * EXACTLY specs built from the current width and height keep the size and position already
     * assigned to this view.
     */
    private final Runnable measureAndLayout = new Runnable() {

        @Override
        public void run() {
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));

            layout(getLeft(), getTop(), getRight(), getBottom());
        }

    };

    private Choreographer.FrameCallback frameCallback;

    /**
     * The callback posts itself again at the end of each frame, so it runs once per frame until
     * removed. It also dispatches a global layout event, so tree observers see every pass.
     */
    private void init() {
        frameCallback = new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.measure(
                            MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY)
                    );
                    child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
                }
                getViewTreeObserver().dispatchOnGlobalLayout();
                Choreographer.getInstance().postFrameCallback(this);
            }
        };
        Choreographer.getInstance().postFrameCallback(frameCallback);
    }

    /**
     * Removing before posting keeps a reattached view from having the callback queued twice.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Choreographer.getInstance().removeFrameCallback(frameCallback);
        Choreographer.getInstance().postFrameCallback(frameCallback);
    }

    /**
     * Detaching stops the per-frame loop; the next attach restarts it.
     */
    @Override
    protected void onDetachedFromWindow() {
        Choreographer.getInstance().removeFrameCallback(frameCallback);
        super.onDetachedFromWindow();
    }

}
