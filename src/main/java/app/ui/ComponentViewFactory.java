/*
 * Turns JSON component descriptions into Android view trees for a control screen. rebuildChildren
 * clears a container, keeps any existing WifiCameraView aside, and calls createView for each
 * top-level component. createView picks a view class by componentName, or by type as a fallback,
 * and for container components calls addChildViews, which builds each child through createView
 * again and then positions the children according to the container's class. Cross-call state lives
 * in instance fields: the camera view in rootView, the first fullscreen web or voice view in
 * fullscreenView, whether a camera component was seen in recordViewDeclared, and a stack of button
 * sizes in listener. The camera and fullscreen views are stored rather than returned, so only a
 * full rebuildChildren pass attaches them to the screen.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.account.WebViewCallbacks;
import app.device.DrawableIds;
import app.device.DeviceHelper;
import core.HttpClient;
import app.mall.ActionClickListener;
import app.rocker.RockerView3;
import app.util.CarSoundPlayer;
import ui.rockerbar.RockerBarModel;

/**
 * One class covering several unrelated roles, chosen by constructor and recorded in kind. Each
 * method casts the shared Object fields to the types its constructor stored. Calling a method
 * meant for another kind fails with ClassCastException or NullPointerException.
 * The library code that the minified build merged here (Gson, CameraX, media3) runs from the library itself.
 */
public final class ComponentViewFactory {

    /**
     * Set to 0 by the Context/JSONObject constructor and to 2 by the six-string constructor; the
     * view-building methods assume kind 0.
     */
    public final int kind;
    /**
     * An android Context under kind 0, cast back on every view creation; under kind 2 it holds the
     * type string instead.
     */
    public final Object context;
    /**
     * Under kind 0, the page JSONObject; its "uuid" field is read for web and voice views, and it
     * is passed whole to those views' constructors.
     */
    public final Object data;
    /**
     * Holds at most one WifiCameraView across createView calls. WiFiRecordView creation stores the
     * camera view here instead of returning it, and rebuildChildren inserts whatever is left here
     * at the end of a rebuild.
     */
    public Object rootView;
    /**
     * Passed unchanged to EmbeddedWebView and WebPlayerView constructors; the kind 2 constructor
     * fills it from its boolean argument.
     */
    public boolean audioEnabled;
    /**
     * The first fullscreen web or voice view created during a rebuild. Later fullscreen views are
     * not stored because each creation site checks for null first, and rebuildChildren attaches
     * only this one view on top.
     */
    public Object fullscreenView;
    /**
     * Under kind 0 this is a stack of button sizes: addChildViews pushes 38 or 36 before creating
     * each CenterLayout child and pops afterwards, and a nested ColoredLinearLayout reads the top
     * as its button size.
     */
    public Object listener;
    /**
     * Set true when any WiFiRecordView component is processed in a rebuild. rebuildChildren
     * releases a preserved camera view when this is still false after all children were created,
     * so a layout that drops the camera component also drops its resources.
     */
    private boolean recordViewDeclared;

    /**
     * View-building constructor: starts with an empty size stack so ColoredLinearLayout children
     * outside a CenterLayout fall back to 36.
     */
    public ComponentViewFactory(Context context, JSONObject childList) {
        this.kind = 0;
        this.listener = new ArrayDeque<Integer>();
        this.context = context;
        this.data = childList;
    }

    /**
     * Stores its six values into the shared Object fields; isPortrait lands in audioEnabled and
     * the remaining strings in context, data, rootView, fullscreenView and listener.
     */
    public ComponentViewFactory(String type, String screenWidth, String screenHeight, boolean isPortrait, String scale, String panelView) {
        this.kind = 2;
        this.context = type;
        this.data = screenWidth;
        this.rootView = screenHeight;
        this.audioEnabled = isPortrait;
        this.fullscreenView = scale;
        this.listener = panelView;
    }

    /**
     * Because generics are erased, the cast to T is unchecked at runtime, so any Throwable,
     * checked or not, is thrown as-is without a throws clause at the call site. The
     * RuntimeException return type lets callers write throw rethrow(e) so the compiler sees the
     * branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Rejects NaN, positive infinity and negative infinity with IllegalArgumentException; every
     * finite value, including zero and negative numbers, passes.
     */
    public static void validateDouble(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            throw new IllegalArgumentException(value + " is not a valid double value as per JSON specification. To override this"
                    + " behavior, use GsonBuilder.serializeSpecialFloatingPointValues() method.");
        }
    }

    /**
     * Creates every child through createView, then places the children by the container's class:
     * CenterLayout gets an equal-width row, CameraWidget the footer arrangement,
     * ColoredLinearLayout a column of fixed-size buttons, PlainLinearLayout and PlainLinearLayout2
     * the header halves, and any other container the header/center/footer frame. Children that
     * createView returns as null are skipped in every branch.
     */
    public void addChildViews(ViewGroup containerView, JSONArray children) {
        // A null or empty array leaves the container untouched; callers pass optJSONArray results,
        // which are null when "children" is missing.
        if (children == null || children.length() == 0) return;

        int count = children.length();

        // Parallel arrays indexed by the child's position in the JSON array, so later passes can
        // relate a created view back to its id and marginRight setting.
        String[] ids = new String[count];
        View[] childViews = new View[count];
        float[] marginRightValues = new float[count]; // 存储每个view的marginRight值
        boolean[] hasMarginRight = new boolean[count]; // 标记是否有marginRight
        boolean[] childValid = new boolean[count];

        // 收集 ids 和 marginRight
        for (int i = 0; i < count; i++) {
            // Non-object entries, such as strings or JSON null, are marked invalid and get no id;
            // both later passes skip them.
            JSONObject child = children.optJSONObject(i);
            if (child == null) {
                childValid[i] = false;
                continue;
            }
            childValid[i] = true;
            // Ids are trimmed, and a missing id becomes an empty string, which matches none of the
            // leftBar, rightBar, header, center or footer checks.
            ids[i] = child.optString("id", "").trim();
            try {
                JSONObject props = child.optJSONObject("props");
                JSONObject style = null;
                if (props != null) {
                    style = props.optJSONObject("style");
                }
                // marginRight may be a JSON number or a numeric string, for example 8 or "8" both
                // give 8f. A non-numeric string throws in parseFloat before hasMarginRight is set,
                // and the catch leaves that child without a marginRight.
                if (style != null && style.has("marginRight")) {
                    Object marginRightObj = style.opt("marginRight");
                    if (marginRightObj instanceof Number) {
                        hasMarginRight[i] = true;
                        marginRightValues[i] = ((Number) marginRightObj).floatValue();
                    } else if (marginRightObj instanceof String) {
                        // 尝试处理字符串数字的情况
                        String marginRightStr = ((String) marginRightObj).trim();
                        if (!marginRightStr.isEmpty()) {
                            marginRightValues[i] = Float.parseFloat(marginRightStr);
                            hasMarginRight[i] = true;
                        }
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }

        // Stays null unless the footer's absolute-layout path finds a speed view; it then carries
        // that view's LayoutParams to the final addView.
        FrameLayout.LayoutParams speedLp = null;

        // CenterLayout 特殊处理：按有效子组件预先计算各 bar 的对齐方式
        boolean isRockerBarLayout = (containerView instanceof CenterLayout);
        // Filled only for CenterLayout containers and used only to choose the 38 or 36 size pushed
        // before each child is created.
        HashMap<Integer, Integer> rockerBarGravityMap = null;

        // First pass, based on which JSON entries are objects, because the views do not exist yet.
        // Its gravity choices decide each child's button size; the second pass after creation
        // repeats the same rules using the created views.
        if (isRockerBarLayout) {
            int leftBarIndex = -1;
            int rightBarIndex = -1;
            for (int i = 0; i < count; i++) {
                String id = (ids[i] != null) ? ids[i].trim() : "";
                if ("leftBar".equalsIgnoreCase(id)) {
                    leftBarIndex = i;
                } else if ("rightBar".equalsIgnoreCase(id)) {
                    rightBarIndex = i;
                }
            }

            List<Integer> rockerIndices = new ArrayList<>();
            HashMap<Integer, Integer> gravityMap = new HashMap<>();

            boolean hasLeft = (leftBarIndex >= 0 && childValid[leftBarIndex]);
            boolean hasRight = (rightBarIndex >= 0 && childValid[rightBarIndex]);

            // With both bars: leftBar goes first at TOP|START, all other valid children in JSON
            // order get CENTER_HORIZONTAL|TOP, and rightBar goes last at TOP|END. For ids
            // [leftBar, a, rightBar] this gives START, CENTER, END.
            if (hasLeft && hasRight) {
                rockerIndices.add(leftBarIndex);
                gravityMap.put(leftBarIndex, Gravity.TOP | Gravity.START);
                for (int i = 0; i < count; i++) {
                    if (i != leftBarIndex && i != rightBarIndex && childValid[i]) {
                        rockerIndices.add(i);
                        gravityMap.put(i, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                    }
                }
                rockerIndices.add(rightBarIndex);
                gravityMap.put(rightBarIndex, Gravity.TOP | Gravity.END);
            } else if (hasRight) {
                // Right View Logic...
                for (int i = 0; i < count; i++) {
                    // Only rightBar present: every other valid child gets TOP|START and rightBar
                    // is appended last with TOP|END.
                    if (i != rightBarIndex && childValid[i]) {
                        rockerIndices.add(i);
                        gravityMap.put(i, Gravity.TOP | Gravity.START);
                    }
                }
                rockerIndices.add(rightBarIndex);
                gravityMap.put(rightBarIndex, Gravity.TOP | Gravity.END);
            } else if (hasLeft) {
                // Left View Logic...
                rockerIndices.add(leftBarIndex);
                // Only leftBar present: leftBar first with TOP|START, every other valid child
                // after it with TOP|END.
                gravityMap.put(leftBarIndex, Gravity.TOP | Gravity.START);
                for (int i = 0; i < count; i++) {
                    if (i != leftBarIndex && childValid[i]) {
                        rockerIndices.add(i);
                        gravityMap.put(i, Gravity.TOP | Gravity.END);
                    }
                }
            } else {
                // Single View Logic...
                int singleIndex = -1;
                // Neither bar id present: the first valid child is moved to the end with TOP|END
                // and all others keep TOP|START. For three valid children 0,1,2 the order becomes
                // 1, 2, 0.
                for (int i = 0; i < count; i++) {
                    if (childValid[i]) {
                        singleIndex = i;
                        break;
                    }
                }
                for (int i = 0; i < count; i++) {
                    if (i != singleIndex && childValid[i]) {
                        rockerIndices.add(i);
                        gravityMap.put(i, Gravity.TOP | Gravity.START);
                    }
                }
                if (singleIndex >= 0) {
                    rockerIndices.add(singleIndex);
                    gravityMap.put(singleIndex, Gravity.TOP | Gravity.END);
                }
            }

            // No valid children means no map, so the creation loop below takes the plain branch
            // and pushes no size.
            if (rockerIndices.isEmpty()) {
                rockerBarGravityMap = null;
            } else {
                rockerBarGravityMap = gravityMap;
            }
        }

        // 预创建所有子View
        ArrayDeque<Integer> buttonSizeStack = (ArrayDeque<Integer>) listener;
        // Each created view is stored by JSON index; createView may return null, which later
        // passes treat as absent.
        for (int i = 0; i < count; i++) {
            JSONObject child = children.optJSONObject(i);
            if (child == null) continue;

            if (isRockerBarLayout && rockerBarGravityMap != null) {
                // 左右两侧的 bar 使用 38dp 按钮，其余使用 36dp
                Integer gravity = rockerBarGravityMap.get(i);
                // START and END positions count as edges and get 38; only CENTER_HORIZONTAL
                // children get 36. So without both bars present, every child is an edge child and
                // gets 38.
                boolean atEdge = gravity != null
                        && (gravity == (Gravity.TOP | Gravity.START) || gravity == (Gravity.TOP | Gravity.END));

                // The push must happen before createView so a nested ColoredLinearLayout sees this
                // size through peek, and the finally pop keeps the stack balanced even when
                // creation throws, so sibling and parent sizes are not disturbed.
                buttonSizeStack.push(atEdge ? 38 : 36);
                try {
                    childViews[i] = createView(child);
                } finally {
                    buttonSizeStack.pop();
                }
            } else {
                childViews[i] = createView(child);
            }
        }

        // Under kind 0 this is the Context given to the constructor; used for dp conversions and
        // new layouts below.
        Context ctx = (Context) context;

        // RockerBarLayout层 布局逻辑
        if (isRockerBarLayout) {
            // Second pass of the same ordering rules, now keyed on created views, so a child whose
            // createView returned null (for example a disabled Gyroscope) is neither placed nor
            // given a gravity.
            int leftBarIndex = -1, rightBarIndex = -1;
            for (int i = 0; i < count; i++) {
                String id = (ids[i] != null) ? ids[i].trim() : "";
                if ("leftBar".equalsIgnoreCase(id)) {
                    leftBarIndex = i;
                } else if ("rightBar".equalsIgnoreCase(id)) {
                    rightBarIndex = i;
                }
            }

            List<Integer> rockerIndices = new ArrayList<>();
            HashMap<Integer, Integer> gravityMap = new HashMap<>();

            // A bar id whose view came back null is treated as absent, which can move the layout
            // into the one-bar or no-bar case even when the JSON had both bars.
            boolean hasLeft = (leftBarIndex >= 0 && childViews[leftBarIndex] != null);
            boolean hasRight = (rightBarIndex >= 0 && childViews[rightBarIndex] != null);

            if (hasLeft && hasRight) {
                rockerIndices.add(leftBarIndex);
                gravityMap.put(leftBarIndex, Gravity.TOP | Gravity.START);
                for (int i = 0; i < count; i++) {
                    if (i != leftBarIndex && i != rightBarIndex && childViews[i] != null) {
                        rockerIndices.add(i);
                        gravityMap.put(i, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                    }
                }
                rockerIndices.add(rightBarIndex);
                gravityMap.put(rightBarIndex, Gravity.TOP | Gravity.END);
            } else if (hasRight) {
                for (int i = 0; i < count; i++) {
                    if (i != rightBarIndex && childViews[i] != null) {
                        rockerIndices.add(i);
                        gravityMap.put(i, Gravity.TOP | Gravity.START);
                    }
                }
                rockerIndices.add(rightBarIndex);
                gravityMap.put(rightBarIndex, Gravity.TOP | Gravity.END);
            } else if (hasLeft) {
                rockerIndices.add(leftBarIndex);
                gravityMap.put(leftBarIndex, Gravity.TOP | Gravity.START);
                for (int i = 0; i < count; i++) {
                    if (i != leftBarIndex && childViews[i] != null) {
                        rockerIndices.add(i);
                        gravityMap.put(i, Gravity.TOP | Gravity.END);
                    }
                }
            } else {
                int singleIndex = -1;
                for (int i = 0; i < count; i++) {
                    if (childViews[i] != null) {
                        singleIndex = i;
                        break;
                    }
                }
                for (int i = 0; i < count; i++) {
                    if (i != singleIndex && childViews[i] != null) {
                        rockerIndices.add(i);
                        gravityMap.put(i, Gravity.TOP | Gravity.START);
                    }
                }
                if (singleIndex >= 0) {
                    rockerIndices.add(singleIndex);
                    gravityMap.put(singleIndex, Gravity.TOP | Gravity.END);
                }
            }

            // Nothing was created, so the container stays empty.
            if (rockerIndices.isEmpty()) return;

            // Children are added in the computed order, not JSON order; in the no-bar case the
            // first created child ends up rightmost.
            for (int orderIndex = 0; orderIndex < rockerIndices.size(); orderIndex++) {
                int originalIndex = rockerIndices.get(orderIndex);
                View childView = childViews[originalIndex];
                if (childView == null) continue;

                // Only ColoredLinearLayout children take the computed gravity, which aligns their
                // button column inside the equal-width cell; other view types ignore it.
                if (childView instanceof ColoredLinearLayout) {
                    ((ColoredLinearLayout) childView).setGravity(gravityMap.get(originalIndex) != null ? gravityMap.get(originalIndex) : Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                }

                // Width 0 with weight 1 splits the row evenly, for example three children in a
                // 900px row get 300px each before margins.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                try {
                    // Logic for margin...
                    String id = (count > originalIndex && ids[originalIndex] != null) ? ids[originalIndex].trim() : "";
                    // leftBar gets a 10dp left margin and rightBar a 10dp right margin, insetting
                    // the row's outer edges; any exception while reading resources leaves the
                    // margins at zero.
                    if ("leftBar".equalsIgnoreCase(id)) {
                        int l = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, ctx.getResources().getDisplayMetrics());
                        lp.leftMargin = l;
                    } else if ("rightBar".equalsIgnoreCase(id)) {
                        int r = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, ctx.getResources().getDisplayMetrics());
                        lp.rightMargin = r;
                    }
                } catch (Exception ignored) {
                }
                // Added with the row params computed above; the container's own orientation is set
                // where it was created.
                containerView.addView(childView, lp);
            }

        } else if (containerView instanceof CameraWidget) {
            // ==========================================
            // footer 区域: HIGO / 速度组件 / 摇杆
            // ==========================================

            CameraWidget footer = (CameraWidget) containerView;

            // 1. Footer 容器内容垂直居中
            footer.setGravity(Gravity.CENTER_VERTICAL);

            // 2. 检查是否有 MusicLinkageView，如果有，需要允许子视图溢出
            // 这样 MusicLinkageView 的显示框和拖拽手柄可以超出父视图边界，不会被裁剪
            boolean hasMusicLinkageView = false;
            // MusicLinkageView draws its panel and drag handle outside its bounds, so clipping is
            // turned off for the footer only when such a child exists.
            for (int i = 0; i < count; i++) {
                if (childViews[i] instanceof MusicLinkageView) {
                    hasMusicLinkageView = true;
                    break;
                }
            }
            if (hasMusicLinkageView) {
                footer.setClipChildren(false);
                footer.setClipToPadding(false);
            }

            // Set to the last AnimatedBadgeView child; its presence switches the footer to the
            // RockerLayout path.
            View carRemoteControlView = null; // (HiGo)
            View speedViewFallback = null; // 兜底 SpeedGaugeView

            // 分发 footer 的子组件
            for (int i = 0; i < count; i++) {
                // Later matches overwrite earlier ones, so with several speed views the last one
                // in JSON order is the one used.
                View child = childViews[i];
                if (child == null) continue;

                if (child instanceof AnimatedBadgeView) {
                    carRemoteControlView = child;
                } else if (child instanceof SpeedGaugeView || child instanceof SpeedToggleView) {
                    speedViewFallback = child;
                }
            }

            // ---------------------------------------------------------
            // 摇杆分配逻辑 (RockerView3 First/Last 策略)
            // ---------------------------------------------------------
            // View[0] = Left, View[1] = Right
            View[] rockerTargets = new View[]{null, null};

            // Picks which RockerView3 is the left and which the right rocker, first by id wording,
            // then by position.
            if (count > 0) {
                List<View> rockerList = new ArrayList<>();
                List<String> rockerIds = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    View childView = childViews[i];
                    if (childView != null && childView instanceof RockerView3) {
                        rockerList.add(childView);
                        String currentId = (i < count && ids[i] != null) ? ids[i].trim().toLowerCase() : "";
                        rockerIds.add(currentId);
                    }
                }

                // rockerList and rockerIds are index-aligned, holding the RockerView3 children in
                // JSON order and their lowercased ids.
                if (!rockerList.isEmpty()) {
                    int leftIndex = -1;
                    int rightIndex = -1;

                    // 1. Semantic Matching - Start
                    for (int i = 0; i < rockerList.size(); i++) {
                        // The first id matching each side wins; for ids ["rockerbarright",
                        // "rockerbarleft"] left becomes 1 and right becomes 0.
                        String id = rockerIds.get(i);
                        if (leftIndex < 0 && isLeftRocker(id)) {
                            leftIndex = i;
                        }
                        if (rightIndex < 0 && isRightRocker(id)) {
                            rightIndex = i;
                        }
                    }

                    // 2. Semantic Matching - End (First/Last)
                    if (leftIndex < 0) leftIndex = 0;
                    // Unmatched sides fall back to the first and last rocker, so two rockers with
                    // empty ids become left 0 and right 1.
                    if (rightIndex < 0) rightIndex = rockerList.size() - 1;

                    // 3. Safety Adjustment
                    if (rockerList.size() == 1) {
                        // A single rocker is always treated as the left one and the right slot
                        // stays empty.
                        rockerTargets[0] = rockerList.get(0);
                        rockerTargets[1] = null;
                    } else {
                        // Both sides landing on the same rocker resets to first and last; with ids
                        // ["x", "left"] both resolve to 1, and the reset gives left 0, right 1.
                        if (leftIndex == rightIndex) {
                            leftIndex = 0;
                            rightIndex = rockerList.size() - 1;
                        }
                        rockerTargets[0] = rockerList.get(leftIndex);
                        rockerTargets[1] = rockerList.get(rightIndex);
                    }
                }
            }

            // With no rockers both targets stay null, which the RockerLayout setters receive
            // as-is.
            View leftRocker = rockerTargets[0];
            View rightRocker = rockerTargets[1];

            // --- 渲染分支 ---

            // 模式 A: 普通线性布局
            boolean hasComplexLayout = (carRemoteControlView != null || speedViewFallback != null);

            // Without a HIGO badge or speed view the footer is a plain row: a weight-1 empty
            // spacer goes between each pair of consecutive children, so n children get n-1 spacers
            // sharing the free width equally.
            if (!hasComplexLayout) {
                // 简单流式布局
                int rockerSizePx = (int) HttpClient.applyDimension(ctx, 166f, 1);
                // Becomes true after the first child is added, so no spacer precedes the leftmost
                // child or follows the rightmost.
                boolean addedPrev = false;

                for (int i = 0; i < count; i++) {
                    View childView = childViews[i];
                    if (childView == null) continue;
                    if (addedPrev) {
                        View spacer = new View(ctx);
                        footer.addView(spacer, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                    }
                    LinearLayout.LayoutParams lp;
                    // Rockers get a square of 166 converted through the same helper and unit used
                    // for every size in this method; other children wrap their content.
                    if (childView instanceof RockerView3) {
                        lp = new LinearLayout.LayoutParams(rockerSizePx, rockerSizePx);
                    } else {
                        // 其他组件默认 WRAP_CONTENT
                        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    if (lp.gravity == Gravity.NO_GRAVITY) {
                        lp.gravity = Gravity.CENTER_VERTICAL;
                    }
                    // Children go straight into the footer in JSON order, each following a spacer
                    // except the first.
                    footer.addView(childView, lp);
                    addedPrev = true;
                }
                return;
            }

            // 模式 B: RockerLayout 复杂绝对定位
            RockerLayout rockerLayout = new RockerLayout(ctx);
            // RockerLayout positions its children itself, so it fills the whole footer and
            // receives role assignments below.
            LinearLayout.LayoutParams rockerLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            rockerLayout.setLayoutParams(rockerLp);

            // This loop's lasting effect is recording the speed view and its wrap-content,
            // vertically centered params into speedViewFallback and speedLp; the last speed view
            // in JSON order wins.
            for (int i = 0; i < count; i++) {
                View childView = childViews[i];
                if (childView == null) continue;

                FrameLayout.LayoutParams lp;
                int rockerSizePx;
                if (childView instanceof RockerView3) {
                    rockerSizePx = (int) HttpClient.applyDimension(ctx, 166f, 1);
                    lp = new FrameLayout.LayoutParams(rockerSizePx, rockerSizePx);
                    lp.gravity = Gravity.CENTER_VERTICAL;
                } else {
                    lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER_VERTICAL;
                }


                if (childView instanceof SpeedGaugeView || childView instanceof SpeedToggleView) {
                    speedViewFallback = childView;
                    speedLp = lp;
                }
            }

            // 1. 先添加速度组件以外的子视图
            for (int i = 0; i < count; i++) {
                // Speed views are skipped here so they can be added last, after the rockers and
                // the badge, which puts the speed view above them in drawing order.
                View childView = childViews[i];
                if (childView == null) continue;
                if (childView instanceof SpeedGaugeView || childView instanceof SpeedToggleView) {
                    continue;
                }

                FrameLayout.LayoutParams lp;

                // Same rocker sizing as the simple row: 166 converted for RockerView3,
                // wrap-content otherwise, each vertically centered.
                int rockerSizePx = (int) HttpClient.applyDimension(ctx, 166f, 1);

                if (childView instanceof RockerView3) {
                    lp = new FrameLayout.LayoutParams(rockerSizePx, rockerSizePx);
                    lp.gravity = Gravity.CENTER_VERTICAL;
                } else {
                    lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER_VERTICAL;
                }
                rockerLayout.addView(childView, lp);
            }
            // 2. 添加速度组件到 RockerLayout
            if (speedViewFallback != null) {

                // The recorded params are reused; the wrap-content fallback applies only if no
                // params were recorded.
                rockerLayout.addView(speedViewFallback, speedLp != null ? speedLp : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // The role setters tell RockerLayout which already-added child plays each part; any of
            // them may be null.
            rockerLayout.setLeftRocker(leftRocker);
            rockerLayout.setRightRocker(rightRocker);
            rockerLayout.setHigo(carRemoteControlView);
            rockerLayout.setSpeed(speedViewFallback);

            // Clears the footer before adding the RockerLayout as its only child, filling it in
            // both directions.
            footer.removeAllViews();
            footer.addView(rockerLayout, new LinearLayout.LayoutParams(-1, -1));

        } else if (containerView instanceof ColoredLinearLayout) {
            // The button size comes from the top of the stack pushed by a CenterLayout parent, for
            // example 38 for an edge bar; with an empty stack it is 36. The 1-unit gap separates
            // stacked buttons.
            int buttonSize = (int) HttpClient.applyDimension(ctx, buttonSizeStack.isEmpty() ? 36 : buttonSizeStack.peek(), 1);
            int marginVertical = (int) HttpClient.applyDimension(ctx, 1f, 1);

            // 有 MusicLinkageView 时关闭裁剪，避免拖拽手柄被裁掉
            for (int i = 0; i < count; i++) {
                // Clipping is disabled on this column only when a MusicLinkageView is among its
                // children, so its drag handle can extend beyond the column.
                if (childViews[i] instanceof MusicLinkageView) {
                    containerView.setClipChildren(false);
                    containerView.setClipToPadding(false);
                    break;
                }
            }

            // Each child is sized by type and stacked in JSON order.
            for (int i = 0; i < count; i++) {
                View v = childViews[i];
                if (v == null) continue;

                int itemHeight;
                int itemWidth;

                // 根据 View 类型动态计算大小
                if (v instanceof MusicView) {
                    // MusicView: 展开时高度为两个按钮加 1dp 间距
                    boolean opened = ((MusicView) v).autoEnabled;
                    // An opened music view stands two buttons tall plus the gap; at 36 units and
                    // density 2 that is 72 + 72 + 2 = 146px, closed it is 72px.
                    itemWidth = buttonSize;
                    itemHeight = opened ? (buttonSize * 2 + marginVertical) : buttonSize;
                } else if (v instanceof MusicLinkageView) {
                    boolean opened = ((MusicLinkageView) v).autoEnabled;
                    itemWidth = buttonSize;
                    itemHeight = opened ? (buttonSize * 2 + marginVertical) : buttonSize;
                } else if (v instanceof FloatingDeviceButton) {
                    // FloatingDeviceButton: 固定 DP 尺寸 40dp x 40dp
                    int buttonSizeDp = (int) HttpClient.applyDimension(ctx, 40f, 1);
                    // FloatingDeviceButton keeps 40 units regardless of the stacked button size.
                    itemWidth = buttonSizeDp;
                    itemHeight = buttonSizeDp;
                } else {
                    // 其他 View: 使用标准大小
                    itemWidth = buttonSize;
                    itemHeight = buttonSize;
                }

                // Size is fixed here; the children cannot grow beyond it inside the column.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, itemHeight);
                // The gap is applied by JSON index, so the child at index 0 never gets it, while a
                // later child gets it even when all earlier entries were null.
                if (i > 0) {
                    lp.topMargin = marginVertical;
                }
                containerView.addView(childViews[i], lp);
            }
        } else if (containerView instanceof PlainLinearLayout ||
                containerView instanceof PlainLinearLayout2) {
            // ==========================================
            // 逻辑: headerLeft/headerRight 子组件布局处理
            // ==========================================

            int defaultMarginPx = (int) HttpClient.applyDimension(ctx, 15f, 1);
            // Fixed sizes for headerRight children: 32 by 28 for most, 36 by 9 for the battery;
            // the 15-unit value is the default spacing between them.
            int bluetoothButtonWidthPx = (int) HttpClient.applyDimension(ctx, 32f, 1);
            int bluetoothButtonHeightPx = (int) HttpClient.applyDimension(ctx, 28f, 1);
            int batteryWidthPx = (int) HttpClient.applyDimension(ctx, 36f, 1);
            int batteryHeightPx = (int) HttpClient.applyDimension(ctx, 9f, 1);

            // headerLeft and headerRight share this loop; the container class decides the sizing
            // rules.
            for (int i = 0; i < count; i++) {
                View childView = childViews[i];
                if (childView == null) continue;

                LinearLayout.LayoutParams lp;

                // headerRight container: fixed sizes by view type, with right margins for spacing.
                if (containerView instanceof PlainLinearLayout2) {
                    // headerRight 容器：按组件类型使用固定尺寸
                    if (childView instanceof BatteryView) {
                        // The battery gets a thin 36 by 9 slot.
                        lp = new LinearLayout.LayoutParams(batteryWidthPx, batteryHeightPx);
                    } else if (childView instanceof FloatingDeviceButton) {
                        int floatingButtonSizePx = (int) HttpClient.applyDimension(ctx, 40f, 1);
                        lp = new LinearLayout.LayoutParams(floatingButtonSizePx, floatingButtonSizePx);
                    } else {
                        // 其他组件使用 32dp x 28dp
                        lp = new LinearLayout.LayoutParams(
                                bluetoothButtonWidthPx,
                                bluetoothButtonHeightPx
                        );
                    }
                    // 计算 marginRight
                    if (hasMarginRight[i]) {
                        // 优先使用从 JSON 读取的值，单位 dp
                        int marginRightPx = (int) HttpClient.applyDimension(ctx, marginRightValues[i], 1);
                        // A marginRight from JSON is converted and clamped to at least 0, so a
                        // negative value such as -5 gives no margin.
                        lp.rightMargin = Math.max(0, marginRightPx);
                    } else if (i < count - 1) {
                        // Without a JSON value, every child except the last JSON index gets the
                        // 15-unit default; three such children give 15, 15 and 0.
                        lp.rightMargin = defaultMarginPx;
                    }
                } else {
                    // headerLeft 容器：宽度 WRAP_CONTENT，高度填满
                    lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );
                }
                // headerLeft children wrap their width and fill the height; their JSON marginRight
                // values are not used.
                containerView.addView(childViews[i], lp);
            }
        } else {
            // A header container uses the split layout only when it contains both headerLeft and
            // headerRight; otherwise it falls through to the generic frame handling below.
            if (containerView instanceof EmptyFrameLayout) {
                // ==========================================
                // Header
                // ==========================================
                View headerLeftView = null;
                View headerRightView = null;

                // Matching is by trimmed, case-insensitive id; a later duplicate id replaces the
                // earlier view.
                for (int i = 0; i < count; i++) {
                    String id = (ids[i] != null) ? ids[i].trim() : "";
                    if ("headerLeft".equalsIgnoreCase(id)) {
                        headerLeftView = childViews[i];
                    } else if ("headerRight".equalsIgnoreCase(id)) {
                        headerRightView = childViews[i];
                    }
                }

                // Header 子组件不完整时走下面的默认添加逻辑
                if (headerLeftView != null && headerRightView != null) {
                    // ==========================================
                    // 有 headerLeft 和 headerRight：按新布局处理
                    // ==========================================
                    int headerHeight = (int) HttpClient.applyDimension(ctx, 32f, 1);

                    // 测量 headerRight 的宽度
                    int headerRightWidth = 0;

                    // headerRight's width is estimated before layout: for each child, its explicit
                    // LayoutParams width, else its measured width, else the header height when
                    // both are zero, plus its left and right margins. At density 1 a battery (36
                    // plus a 15 margin) and a 32-wide button give 83.
                    if (headerRightView instanceof ViewGroup) {
                        ViewGroup headerRightGroup = (ViewGroup) headerRightView;
                        int childCount = headerRightGroup.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View child = headerRightGroup.getChildAt(i);
                            if (child != null) {
                                ViewGroup.LayoutParams lp = child.getLayoutParams();
                                int childWidth = 0;
                                // Freshly created views have not been measured yet, so an explicit
                                // positive width is the reliable source here.
                                if (lp != null && lp.width > 0) {
                                    childWidth = lp.width;
                                } else {
                                    childWidth = child.getMeasuredWidth();
                                }
                                int marginLeft = 0, marginRight = 0;
                                if (lp instanceof ViewGroup.MarginLayoutParams) {
                                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                                    marginLeft = mlp.leftMargin;
                                    marginRight = mlp.rightMargin;
                                }
                                // A child with no usable width counts as a square of the header's
                                // height, 32 units.
                                headerRightWidth += (childWidth > 0 ? childWidth : headerHeight) + marginLeft + marginRight;
                            }
                        }
                    }

                    // An empty or non-group headerRight still reserves one header height of width.
                    if (headerRightWidth <= 0) {
                        headerRightWidth = headerHeight;
                    }
                    // 34 extra units are added on top of the children's widths, so the 83px
                    // example becomes 117px at density 1.
                    int rightMargin = (int) HttpClient.applyDimension(ctx, 34f, 1);
                    headerRightWidth += rightMargin;

                    // 创建水平布局容器
                    LinearLayout horizontalLayout = new LinearLayout(ctx);
                    // Left takes all remaining width through weight 1; right gets the fixed
                    // estimated width.
                    horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

                    // 添加 headerLeft（占满剩余空间）
                    horizontalLayout.addView(headerLeftView, new LinearLayout.LayoutParams(
                            0,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            1.0f
                    ));

                    // 添加 headerRight（固定宽度）
                    horizontalLayout.addView(headerRightView, new LinearLayout.LayoutParams(
                            headerRightWidth,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    ));

                    // 添加其他子组件
                    for (int i = 0; i < count; i++) {
                        // Other header children are layered full-size in the frame beneath the
                        // row, since the row is added after them.
                        if (childViews[i] != null && childViews[i] != headerLeftView && childViews[i] != headerRightView) {
                            containerView.addView(childViews[i], new FrameLayout.LayoutParams(-1, -1));
                        }
                    }

                    // 将水平布局添加到容器
                    containerView.addView(horizontalLayout, new FrameLayout.LayoutParams(-1, -1));
                    // The split layout is complete, so the generic header/center/footer handling
                    // is skipped.
                    return;
                }
            }

            // ==========================================
            // 默认: header / center / footer 布局处理
            // ==========================================
            View headerView = null;
            // Each region is matched either by its id or by the container class createView uses
            // for it; a later match overwrites an earlier one.
            View centerView = null;
            View footerView = null;

            for (int i = 0; i < count; i++) {
                String id = (ids[i] != null) ? ids[i].trim() : "";
                View v = childViews[i];
                if (v == null) continue;

                // The checks are exclusive, so a view whose id is "header" stays a header even if
                // its class would also match center or footer.
                if ("header".equalsIgnoreCase(id) || v instanceof EmptyFrameLayout) {
                    headerView = v;
                } else if ("center".equalsIgnoreCase(id) || v instanceof CenterLayout) {
                    centerView = v;
                } else if ("footer".equalsIgnoreCase(id) || v instanceof CameraWidget) {
                    footerView = v;
                }
            }

            // The stacked column is used only when all three regions exist; otherwise every child
            // is layered in the frame.
            boolean needsCustomLayout = (headerView != null && centerView != null && footerView != null);

            Arrays.toString(ids);

            // 36 units serve as the header height in both the column and the fallback frame.
            int headerHeight = (int) HttpClient.applyDimension(ctx, 36f, 1);

            // Column layout: a fixed-height header with a 10-unit top margin, then center and
            // footer splitting the remaining height 0.52 to 0.48, all with 20-unit side margins
            // and a 10-unit footer bottom margin. For 500px of remaining height, center gets 260px
            // and footer 240px.
            if (needsCustomLayout) {
                LinearLayout mainVerticalLayout = new LinearLayout(ctx);
                mainVerticalLayout.setOrientation(LinearLayout.VERTICAL);
                mainVerticalLayout.setPadding(0, 0, 0, 0);
                // The footer lets its rockers draw past its edges; they are clipped here otherwise.
                mainVerticalLayout.setClipChildren(false);

                // Header
                int margin = (int) HttpClient.applyDimension(ctx, 20f, 1);
                // Header top margin; the footer's bottom margin below uses the same amount.
                int topMargin = (int) HttpClient.applyDimension(ctx, 10f, 1);

                // The header fills the width minus the 20-unit start and end margins.
                LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(-1, headerHeight);
                headerParams.topMargin = topMargin;
                headerParams.setMarginStart(margin);
                headerParams.setMarginEnd(margin);
                mainVerticalLayout.addView(headerView, headerParams);

                // Content
                LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-1, 0, 0.52f);
                // Weight with zero height means the center's height comes only from its share of
                // the space left after the header.
                contentParams.setMarginStart(margin);
                contentParams.setMarginEnd(margin);
                mainVerticalLayout.addView(centerView, contentParams);

                // The footer takes the 0.48 share; together with the center's 0.52 these weights
                // sum to 1.
                LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(-1, 0, 0.48f);
                bottomParams.setMarginStart(margin);
                bottomParams.setMarginEnd(margin);
                bottomParams.bottomMargin = (int) HttpClient.applyDimension(ctx, 10f, 1);
                mainVerticalLayout.addView(footerView, bottomParams);

                // Children outside the three regions are layered full-size in the frame first, so
                // the column added next draws above them.
                for (int i = 0; i < count; i++) {
                    if (childViews[i] != null && childViews[i] != headerView && childViews[i] != centerView && childViews[i] != footerView) {
                        containerView.addView(childViews[i], new FrameLayout.LayoutParams(-1, -1));
                    }
                }
                // The column goes last and fills the container.
                containerView.addView(mainVerticalLayout, new FrameLayout.LayoutParams(-1, -1));
            } else {
                // Fallback frame: each created child is layered in JSON order.
                for (int i = 0; i < count; i++) {
                    View v = childViews[i];
                    if (v == null) continue;

                    FrameLayout.LayoutParams lp;
                    // A header-class view gets full width and the 36-unit height; every other
                    // child fills the container.
                    if (v instanceof EmptyFrameLayout) {
                        lp = new FrameLayout.LayoutParams(-1, headerHeight);
                    } else {
                        lp = new FrameLayout.LayoutParams(-1, -1);
                    }
                    containerView.addView(childViews[i], lp);
                }
            }
        }
    }

    /**
     * Rebuilds a container from a JSON array while keeping the single camera view alive. It
     * detaches any existing WifiCameraView, clears the container, creates the new children,
     * decides whether the camera view stays, then re-inserts it and finally places the fullscreen
     * view on top.
     */
    public void rebuildChildren(ViewGroup containerView, JSONArray children) {
        // 保留独立的 WifiCameraView（不受 removeAllViews 影响）
        WifiCameraView preservedRecordView = null;
        // The search is depth-first, so the camera view is found even when it was inserted inside
        // a background view.
        WifiCameraView existingRecordView = findRecordView(containerView);
        if (existingRecordView != null) {
            try {
                // Flagged before detaching; the flag itself is read by WifiCameraView, not here.
                existingRecordView.pendingRelease = true;
                // A view that still has a parent cannot be added to another one, so it is detached
                // before it can be reused.
                ViewGroup parent = (ViewGroup) existingRecordView.getParent();
                if (parent != null) {
                    parent.removeView(existingRecordView);
                }
                // Preserved only when detaching succeeded; on failure its resources are released
                // and it is not reused.
                preservedRecordView = existingRecordView;
            } catch (Exception ignored) {
                try {
                    existingRecordView.releaseResources();
                } catch (Exception ignored2) {
                }
            }
        }
        // Clears everything else; the detached camera view is no longer a child, so this does not
        // affect it.
        containerView.removeAllViews();
        // 恢复到 rootView，交给 createView 里的逻辑决定是否复用
        rootView = preservedRecordView;
        // Fullscreen and declaration state start fresh for every rebuild, so a fullscreen view
        // from the previous layout is not carried over.
        fullscreenView = null;
        recordViewDeclared = false;

        // An empty layout needs no camera, so any preserved one is released and cleared.
        if (children.length() == 0) {
            if (rootView != null) {
                ((WifiCameraView) rootView).releaseResources();
            }
            rootView = null;
            return;
        }

        children.length();

        // If several backgrounds are created, the last one receives the camera and fullscreen
        // views.
        BackgroundImageView backgroundView = null;
        // Top-level components are added directly to the container in JSON order; createView
        // returns null for fullscreen and camera components, which are handled after the loop.
        for (int i = 0; i < children.length(); i++) {
            JSONObject child = children.optJSONObject(i);
            if (child == null) continue;

            View v = createView(child);
            if (v != null) {
                // Backgrounds are added and remembered as the parent for the camera and fullscreen
                // views.
                if (v instanceof BackgroundImageView) {
                    containerView.addView(v);
                    backgroundView = (BackgroundImageView) v;
                } else if (v instanceof WifiCameraView) {
                    // Only the first camera view is kept, and only when none is stored already; it
                    // is not added here but placed after the loop.
                    if (rootView == null) {
                        rootView = (WifiCameraView) v;
                    }
                } else {
                    containerView.addView(v);
                }
            }
        }
        // A preserved camera view is released when the new layout contains no WiFiRecordView
        // component at all.
        if (!recordViewDeclared && rootView != null) {
            ((WifiCameraView) rootView).releaseResources();
            rootView = null;
        }


        // The camera view is made non-clickable and non-focusable so touches reach the controls
        // layered above it.
        if (rootView != null) {
            try {
                ((WifiCameraView) rootView).setClickable(false);
                ((WifiCameraView) rootView).setFocusable(false);
                ((WifiCameraView) rootView).setFocusableInTouchMode(false);
            } catch (Exception ignored) {
            }

            // Inside a background, the camera goes at the index that view reports, presumably
            // between its images and its overlays.
            if (backgroundView != null) {
                int index = backgroundView.getWifiInsertIndex();
                backgroundView.addView((WifiCameraView) rootView, index, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
            } else {
                // Without a background, index 0 puts the camera at the bottom of the container's
                // drawing order, below every control.
                containerView.addView((WifiCameraView) rootView, 0, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
            }
        }

        // FullscreenView 处理
        if ((FrameLayout) fullscreenView != null) {
            // The fullscreen view shares the camera's parent, either the background or the
            // container itself.
            ViewGroup fullscreenParent = (backgroundView != null) ? backgroundView : containerView;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            // Added last, brought to front and raised to elevation 32, so it draws above siblings
            // with lower elevation, including the camera and the controls.
            fullscreenParent.addView((FrameLayout) fullscreenView, lp);
            ((FrameLayout) fullscreenView).bringToFront();
            ((FrameLayout) fullscreenView).setElevation(32f);
        }
    }

    /**
     * Returns the given view itself if it is a WifiCameraView, otherwise the first match in a
     * depth-first, pre-order walk of its descendants, or null when none exists.
     */
    public static WifiCameraView findRecordView(View view) {
        if (view instanceof WifiCameraView) {
            return (WifiCameraView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The child count is read on each loop pass; the search does not change the tree.
            for (int i = 0; i < group.getChildCount(); i++) {
                WifiCameraView result = findRecordView(group.getChildAt(i));
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Explicit tokens win first, so "rocker_left_right" counts as left. After that, any id
     * containing "right" is rejected, and the rest count as left when they contain "left";
     * "leftright" is therefore not a left rocker.
     */
    public static boolean isLeftRocker(String idLower) {
        if (idLower == null || idLower.isEmpty()) {
            return false;
        }
        // These three tokens all contain "left", so they only matter for ids that also contain
        // "right".
        if (idLower.contains("rockerbarleft")
                || idLower.contains("rocker_bar_left")
                || idLower.contains("rockerleft")) {
            return true;
        }
        if (idLower.contains("right")) {
            return false;
        }
        return idLower.contains("left");
    }

    /**
     * Mirror of isLeftRocker with one difference: an id containing both words, such as
     * "leftright", counts as right, because only "left" without "right" is rejected.
     */
    public static boolean isRightRocker(String idLower) {
        if (idLower == null || idLower.isEmpty()) {
            return false;
        }
        if (idLower.contains("rockerbarright")
                || idLower.contains("rocker_bar_right")
                || idLower.contains("rockerright")) {
            return true;
        }
        // For example "left_stick" returns false here and "right_stick" reaches the final check
        // and returns true.
        if (idLower.contains("left") && !idLower.contains("right")) {
            return false;
        }
        return idLower.contains("right");
    }

    /**
     * Writes a footer slot name into the JSON props of one RockerBar child, identified by its
     * position in rockerIndices rather than in the children array. It changes the caller's JSON in
     * place, which is how the slot reaches the RockerBar branch of createView.
     */
    public static void setFooterSlot(JSONArray children, ArrayList<Integer> rockerIndices, int selectedRockerIndex, String slot) {
        // A pick of -1, meaning no rocker was chosen for that slot, or any other out-of-range
        // position is a no-op.
        if (selectedRockerIndex < 0 || selectedRockerIndex >= rockerIndices.size()) {
            return;
        }
        // Maps the rocker position to the child's index in the full array; with rockerIndices [1,
        // 3], position 1 refers to child 3.
        int childIndex = rockerIndices.get(selectedRockerIndex);
        JSONObject selectedChild = children.optJSONObject(childIndex);
        if (selectedChild == null) {
            return;
        }
        try {
            JSONObject props = selectedChild.optJSONObject("props");
            // A child without props gets a new props object so the slot has somewhere to live.
            if (props == null) {
                props = new JSONObject();
                selectedChild.put("props", props);
            }
            props.put("_footerPhysicalSlot", slot);
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds an AudioSceneView for the page, with nested children laid out inside it. When
     * fullscreen, which is the default, it returns null so the parent adds nothing, and
     * rebuildChildren later attaches the view stored in fullscreenView.
     */
    public AudioSceneView createVoiceView(JSONObject child, JSONObject props, boolean isVoiceModule) {
        JSONObject page = (JSONObject) data;
        String uuid = page != null ? page.optString("uuid", "").trim() : "";
        Context ctx = (Context) context;
        // The Context doubles as the callback target only when it implements WebViewCallbacks;
        // otherwise null is passed.
        WebViewCallbacks parentView = ctx instanceof WebViewCallbacks ? (WebViewCallbacks) ctx : null;
        AudioSceneView voiceView = new AudioSceneView((Context) context, page, uuid, parentView, isVoiceModule);
        // Children are laid out by whichever addChildViews branch matches AudioSceneView's class.
        addChildViews(voiceView, child.optJSONArray("children"));

        // 未配置 fullscreen 时默认全屏
        boolean isFullscreen = true;
        // Only an explicit false makes the view inline; a missing key keeps it fullscreen.
        if (props != null && props.has("fullscreen")) {
            isFullscreen = props.optBoolean("fullscreen", true);
        }
        if (isFullscreen) {
            // Only the first fullscreen view of a rebuild is stored; a later one is built but
            // neither stored nor returned, so it never appears.
            if ((FrameLayout) fullscreenView == null) {
                fullscreenView = voiceView;
            }
            return null;
        }
        return voiceView;
    }

    /**
     * Builds one view from a component object. Known componentNames are checked first; any other
     * name falls through to the switch on "type" at the end. It returns null for components that
     * are disabled by their props or model state, and for components placed elsewhere: fullscreen
     * web or voice views and the camera view.
     */
    public View createView(JSONObject child) {
        // A missing type defaults to "View", so an unknown componentName without a type becomes a
        // FrameLayout container.
        String type = child.optString("type", "View");
        String componentName = child.optString("componentName", "");
        String id = child.optString("id", "");
        JSONObject props = child.optJSONObject("props");

        // PageBackground is a full-size container whose image or drawable sits behind the page's
        // other components.
        if ("PageBackground".equals(componentName)) {
            Context ctx = (Context) context;
            BackgroundImageView backgroundView = new BackgroundImageView(ctx);
            // firstLoad is set before updateBackground below reads the view's state.
            backgroundView.firstLoad = true;

            FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            backgroundView.setLayoutParams(rootLayoutParams);

            // An absent, empty or blank backgroundSource uses the bundled setting_bg drawable
            // instead of remote images.
            String backgroundUrl = null;
            if (props != null) {
                backgroundUrl = props.optString("backgroundSource", null);
            }

            // Loading the drawable is wrapped so a resource failure leaves the background unset
            // rather than aborting the build.
            if (backgroundUrl == null || backgroundUrl.trim().isEmpty()) {
                try {
                    backgroundView.setBackgroundResource(DrawableIds.setting_bg);
                } catch (Exception ignored) {
                }
            } else {
                // The trimmed URL is stored before the images are created and updateBackground
                // runs.
                backgroundView.sourceUrl = backgroundUrl.trim();

                ImageView img1 = new ImageView(backgroundView.getContext());
                img1.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                img1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                img1.setBackgroundColor(0x00000000);
                backgroundView.frontImage = img1;

                ImageView img2 = new ImageView(backgroundView.getContext());
                img2.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                img2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                img2.setBackgroundColor(0x00000000);
                backgroundView.backImage = img2;

                // Two full-size center-cropped images are stacked, with the back one hidden,
                // before updateBackground assigns content.
                backgroundView.addView(backgroundView.frontImage);
                backgroundView.addView(backgroundView.backImage);
                backgroundView.backImage.setVisibility(View.INVISIBLE);

                // The listener receives this background view and mode 1; its behavior is defined
                // in StateListener.
                backgroundView.attachListener = new StateListener(backgroundView, 1);

                // The background is refreshed once with the model's current combined state and
                // vertical model before it is returned.
                int activeText = RockerBarModel.combinedState();
                RockerBarModel groupEnabled = RockerBarModel.verticalModel;
                backgroundView.updateBackground(activeText, groupEnabled);
            }

            // Page children are laid out in the background through addChildViews, usually in its
            // header/center/footer frame branch.
            JSONArray backgroundChildren = child.optJSONArray("children");
            addChildViews(backgroundView, backgroundChildren);

            return backgroundView;
        } else if ("SafeAreaView".equals(componentName)) {
            // SafeAreaView is a transparent, full-size NavigationView that holds the rest of the
            // page.
            Context ctx = (Context) context;


            // Its children are laid out by whichever branch of addChildViews matches
            // NavigationView's class.
            NavigationView layout = new NavigationView(ctx);
            FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            layout.setLayoutParams(rootLayoutParams);
            layout.setBackgroundColor(0x00000000);

            // 其他 View 都要添加到 SafeAreaView 上
            JSONArray layoutChildren = child.optJSONArray("children");
            // A missing children array leaves the container empty.
            addChildViews(layout, layoutChildren);
            return layout;

        } else if ("BackHome".equals(componentName)) {
            // BackHome is a 100 by 25 dp transparent backdrop with a centered 80 by 20 dp image.
            Context ctx = (Context) context;
            NavigationView layout = new NavigationView(ctx);

            // TypedValue.applyDimension multiplies dp by the display density; the int cast
            // truncates, for example 100dp at density 2.625 gives 262px.
            int backdropWidth = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    100,
                    layout.getContext().getResources().getDisplayMetrics()
            );
            int backdropHeight = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    25,
                    layout.getContext().getResources().getDisplayMetrics()
            );
            // The start margin is explicitly zero so the button sits flush with its parent's start
            // edge.
            FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(backdropWidth, backdropHeight);
            rootLayoutParams.setMarginStart(0);
            layout.setLayoutParams(rootLayoutParams);
            // 设置Layout透明
            layout.setBackgroundColor(0x00000000);

            // 创建 ImageView 用于显示背景图
            ImageView backImage = new ImageView(layout.getContext());
            // A missing drawable leaves the image empty rather than failing the build.
            try {
                backImage.setImageResource(DrawableIds.c_backhome);
            } catch (Exception ignored) {
            }
            // CENTER_INSIDE with adjusted bounds scales the image down to fit the 80 by 20 box
            // without cropping.
            backImage.setAdjustViewBounds(true);
            backImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // 图片本身不处理点击
            backImage.setClickable(false);
            backImage.setFocusable(false);

            // 设置背景图尺寸和位置（相对于 backdrop）
            int imageWidth = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    80,  // 图片宽度
                    layout.getContext().getResources().getDisplayMetrics()
            );
            int imageHeight = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    20,  // 图片高度
                    layout.getContext().getResources().getDisplayMetrics()
            );
            FrameLayout.LayoutParams backImageLayoutParams = new FrameLayout.LayoutParams(imageWidth, imageHeight);
            backImageLayoutParams.gravity = Gravity.CENTER;
            backImage.setLayoutParams(backImageLayoutParams);

            layout.addView(backImage);

            // The backdrop is the main touch target, making the whole 100 by 25 area respond, not
            // just the image.
            layout.setClickable(true);
            layout.setFocusable(true);
            // Both listeners wrap the same layout with different codes, 0 for the backdrop and 1
            // for the image.
            layout.setOnClickListener(new ClickListener2(layout, 0));

            backImage.setOnClickListener(new ClickListener2(layout, 1));

            return layout;

        } else if ("ConnectState".equals(componentName)) {
            // Connection state view built from the component's props.
            Context ctx = (Context) context;
            return new BluetoothStatusView(ctx, props);
        } else if ("Battery".equals(componentName)) {
            // Battery view; headerRight gives it the 36 by 9 slot.
            Context ctx = (Context) context;
            return new BatteryView(ctx);
        } else if ("LineImage".equals(componentName)) {
            // LineImage is a 60 by 25 dp transparent backdrop filled by a line image.
            Context ctx = (Context) context;
            NavigationView layout = new NavigationView(ctx);

            // Same result as converting 60dp: density 2.75 gives 165px after truncation.
            int backdropWidth = (int) (layout.getContext().getResources().getDisplayMetrics().density * 60);
            int backdropHeight = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    25,
                    layout.getContext().getResources().getDisplayMetrics()
            );
            FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(backdropWidth, backdropHeight);
            layout.setLayoutParams(rootLayoutParams);
            // 设置Layout透明
            layout.setBackgroundColor(0x00000000);

            // 创建 ImageView 用于显示背景图
            ImageView backImage = new ImageView(layout.getContext());
            try {
                backImage.setImageResource(DrawableIds.c_h_line);
            } catch (Exception ignored) {
            }
            backImage.setAdjustViewBounds(true);
            backImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // 设置背景图尺寸（填满 backdrop）
            int imageWidth = (ViewGroup.LayoutParams.MATCH_PARENT);
            int imageHeight = (ViewGroup.LayoutParams.MATCH_PARENT);
            // The image fills the backdrop and CENTER_INSIDE keeps its aspect ratio within it.
            FrameLayout.LayoutParams backImageLayoutParams = new FrameLayout.LayoutParams(imageWidth, imageHeight);
            backImage.setLayoutParams(backImageLayoutParams);

            layout.addView(backImage);

            return layout;
        } else if ("SettingButton".equals(componentName)) {
            // 1. 使用 NavigationView 作为容器
            Context ctx = (Context) context;
            // SettingButton is a 32 by 28 dp rounded rectangle with a centered icon.
            NavigationView settingView = new NavigationView(ctx);

            // 2. 定义尺寸（长方形比例 32:28）
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, settingView.getContext().getResources().getDisplayMetrics());
            // The 2dp top margin nudges the button down within its parent.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, settingView.getContext().getResources().getDisplayMetrics());
            int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, settingView.getContext().getResources().getDisplayMetrics()); // 顶部偏移

            // These params are replaced if the parent adds the view with its own, as the
            // headerRight branch does.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            lp.topMargin = topMargin;
            settingView.setLayoutParams(lp);

            // 3. 设置背景 (0x29FFFFFF)
            float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, settingView.getContext().getResources().getDisplayMetrics());
            // A shape drawable gives the translucent fill and 2dp corner radius.
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(0x29FFFFFF); // 约 16% 不透明度的白色底
            shape.setCornerRadius(radius);
            settingView.setBackground(shape);

            // 4. 添加图标
            ImageView imgIcon = new ImageView(settingView.getContext());
            // A missing icon leaves the button as a plain translucent rectangle.
            try {
                imgIcon.setImageResource(DrawableIds.setting);
            } catch (Exception ignored) {
            }
            imgIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // 设置内边距让图标不贴着边
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, settingView.getContext().getResources().getDisplayMetrics());
            // 6dp on each side keeps the icon off the edges of the 32 by 28 box.
            imgIcon.setPadding(padding, padding, padding, padding);

            FrameLayout.LayoutParams iconLp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
            );
            imgIcon.setLayoutParams(iconLp);
            settingView.addView(imgIcon);

            // 5. 处理点击事件
            settingView.setClickable(true);
            // The listener receives code 0 and the container view.
            settingView.setOnClickListener(new SettingClickListener(0, settingView));

            return settingView;
        } else if ("WiFiRecordBtn".equals(componentName)) {
            // WiFi record button built only from the Context.
            Context ctx = (Context) context;
            return new WifiFloatingButton(ctx);
        } else if ("Music".equals(componentName)) {
            // Music view built from props; a ColoredLinearLayout parent doubles its height when
            // autoEnabled is set.
            Context ctx = (Context) context;
            return new MusicView(ctx, props);

        } else if ("LocalMusic".equals(componentName)) {
            // MusicLinkageView; its presence turns off clipping in footer and column parents.
            Context ctx = (Context) context;
            return new MusicLinkageView(ctx, props);

        } else if ("SingleMusic".equals(componentName)) {
            // Single music toggle built from props.
            Context ctx = (Context) context;
            return new MusicToggleView(ctx, props);

        } else if ("Light".equals(componentName)) {
            // Light: a 36dp popup container holding the light icon.
            Context ctx = (Context) context;

            // 使用 ActionIconPopup 作为外层容器
            ActionIconPopup layout = new ActionIconPopup(ctx);
            // The "lights" array is stored as the popup's items; without props items stay as the
            // class initialises them.
            if (props != null) {
                layout.items = props.optJSONArray("lights");
            }

            // 禁用所有裁剪，保持初始渲染
            layout.setClipChildren(false);
            // Clipping is off so the popup's icons can extend beyond the 36dp box.
            layout.setClipToPadding(false);

            // 36dp matches the default button size of ColoredLinearLayout parents, which resize it
            // anyway.
            int buttonSize = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    36,
                    layout.getContext().getResources().getDisplayMetrics()
            );

            FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
            layout.setLayoutParams(rootLayoutParams);

            ImageView icon = new ImageView(layout.getContext());
            try {
                icon.setImageResource(DrawableIds.c_light);
            } catch (Exception ignored) {
            }
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            icon.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

            layout.addView(icon);

            // The icon carries the click, with action code 6 and the popup as target.
            icon.setOnClickListener(new ActionClickListener(6, layout));

            // showIcons runs after the icon is added, so the popup starts from its full initial
            // state.
            layout.showIcons();

            return layout;

        } else if ("CarMute".equals(componentName)) {
            // CarMute: a 40dp toggle whose icon reflects the sound engine's state.
            Context ctx = (Context) context;

            // opened starts true and stays true unless the engine is found and reports it is
            // suspended.
            MuteToggleView layout = new MuteToggleView(ctx);
            layout.opened = true;  // 默认开启

            // 禁用所有裁剪，保持初始渲染
            layout.setClipChildren(false);
            layout.setClipToPadding(false);

            // 40dp base size; a ColoredLinearLayout parent resizes it to its button size.
            int buttonSize = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    40,  // 基础尺寸 40
                    layout.getContext().getResources().getDisplayMetrics()
            );

            FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
            layout.setLayoutParams(rootLayoutParams);

            // 创建图标（根据状态切换 off/on 图标）
            layout.icon = new ImageView(layout.getContext());
            // The icon is created here and stored on the view, since updateIcon and the click
            // listener below both use it.
            layout.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER
            );
            layout.icon.setLayoutParams(iconLayoutParams);
            layout.addView(layout.icon);

            // 初始化图标状态
            try {
                // A null engine, or any exception while reading it, leaves opened at true.
                CarSoundPlayer engine = CarSoundPlayer.fromContext(layout.getContext());
                if (engine != null) {
                    // 根据当前状态更新 opened 字段
                    boolean suspended;
                    // suspended is read while holding the engine's lock so the value is consistent
                    // with other threads that update it under the same lock.
                    synchronized (engine) {
                        suspended = engine.suspended;
                    }
                    // Unmuted means the engine is not suspended.
                    layout.opened = !suspended;
                }
            } catch (Exception ignored) {
            }

            // 更新图标
            layout.updateIcon();

            // 绑定点击事件
            layout.icon.setOnClickListener(new ActionClickListener(1, layout));

            // By this point updateIcon has drawn the final state and the icon carries action code
            // 1.
            return layout;

        } else if ("SteplessSpeed".equals(componentName)) {
            // Without stepless support the component is not created and the parent skips it.
            if (RockerBarModel.steplessSupported) {

                Context ctx = (Context) context;

                // 使用 SpeedIndicatorView 作为外层容器
                SpeedIndicatorView layout = new SpeedIndicatorView(ctx);
                // opened is reset below from the cached override, so this initial value does not
                // decide the final state.
                layout.opened = true;

                // 禁用所有裁剪，保持初始渲染
                layout.setClipChildren(false);
                layout.setClipToPadding(false);

                int buttonSize = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        40,
                        layout.getContext().getResources().getDisplayMetrics()
                );

                FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
                layout.setLayoutParams(rootLayoutParams);

                layout.speedIcon = new ImageView(layout.getContext());
                layout.speedIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER
                );
                layout.speedIcon.setLayoutParams(iconLayoutParams);
                layout.addView(layout.speedIcon);

                // A cached override from the model wins; without one the toggle starts on.
                Boolean cachedState = RockerBarModel.steplessOverride;
                if (cachedState != null) {
                    layout.opened = cachedState;
                } else {
                    layout.opened = true;
                }

                // updateIcon, sendSpeed and the model update all run after opened is final, so the
                // icon, the sent speed and the model agree.
                layout.updateIcon();
                layout.sendSpeed();
                // Publishes the starting state to the model so other components read the same
                // value.
                RockerBarModel.setSteplessSpeedEnabled(layout.opened);

                // Click action code 11 on the icon, with the toggle view as target.
                layout.speedIcon.setOnClickListener(new ActionClickListener(11, layout));

                return layout;

            } else {
                return null;
            }

        } else if ("BluetoothProgrammable".equals(componentName)) {
            // BluetoothProgrammable: a 40dp square with an icon, clipping off.
            Context ctx = (Context) context;

            // 使用NavigationView作为容器
            NavigationView layout = new NavigationView(ctx);

            // 禁用所有裁剪，保持初始渲染
            layout.setClipChildren(false);
            layout.setClipToPadding(false);

            // The square uses the same converted value for width and height.
            int backdropWidth = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    40,  // 基础尺寸
                    layout.getContext().getResources().getDisplayMetrics()
            );

            FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(backdropWidth, backdropWidth);
            layout.setLayoutParams(rootLayoutParams);

            // 创建图标
            ImageView icon = new ImageView(layout.getContext());
            try {
                icon.setImageResource(DrawableIds.bluetooth_programmable);
            } catch (Exception ignored) {
            }
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER
            );
            icon.setLayoutParams(iconLayoutParams);
            layout.addView(icon);

            layout.setClickable(true);
            layout.setFocusable(true);
            // Both listeners target the same layout, code 0 for the container and 1 for the icon.
            layout.setOnClickListener(new ViewClickAction(layout, 0));
            icon.setOnClickListener(new ViewClickAction(layout, 1));

            return layout;

        } else if ("Trajectory".equals(componentName)) {
            Context ctx = (Context) context;

            // 使用NavigationView作为容器
            NavigationView layout = new NavigationView(ctx);

            // Trajectory is a 20dp square icon button.
            int backdropWidth = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    20,  // 20DP width/height
                    layout.getContext().getResources().getDisplayMetrics()
            );

            FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(backdropWidth, backdropWidth);
            layout.setLayoutParams(rootLayoutParams);

            // Create icon
            ImageView icon = new ImageView(layout.getContext());
            try {
                icon.setImageResource(DrawableIds.trajectory);
            } catch (Exception ignored) {
            }
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER
            );
            icon.setLayoutParams(iconLayoutParams);
            layout.addView(icon);

            layout.setClickable(true);
            layout.setFocusable(true);
            // Code 0 for the container click, 1 for the icon click.
            layout.setOnClickListener(new ClickHandler(layout, 0));
            icon.setOnClickListener(new ClickHandler(layout, 1));

            return layout;

        } else if ("Gyroscope2".equals(componentName)) {
            // Gyroscope2: 两个导航模式都未开启时不创建
            boolean channel1Enabled = props != null && props.has("navigationModeEnabled1") && props.optBoolean("navigationModeEnabled1", false);
            // Created only when at least one navigation mode is explicitly true; missing props or
            // both modes false return null.
            boolean channel2Enabled = props != null && props.has("navigationModeEnabled2") && props.optBoolean("navigationModeEnabled2", false);
            // A null result here is skipped by addChildViews, which can shift a CenterLayout's bar
            // arrangement.
            if (!channel1Enabled && !channel2Enabled) {
                return null;
            }

            Context ctx = (Context) context;
            // Built from the same props that enabled it.
            return new SteeringWheelView(ctx, props);

        } else if ("Gyroscope".equals(componentName)) {
            // Gyroscope: 两个导航模式都未开启时不创建
            boolean channel1Enabled = props != null && props.has("navigationModeEnabled1") && props.optBoolean("navigationModeEnabled1", false);
            // Same enabling rule as Gyroscope2: at least one navigation mode must be true.
            boolean channel2Enabled = props != null && props.has("navigationModeEnabled2") && props.optBoolean("navigationModeEnabled2", false);
            if (!channel1Enabled && !channel2Enabled) {
                return null;
            }

            Context ctx = (Context) context;
            // Gyro control view built from props.
            return new GyroControlView(ctx, props);

        } else if ("RockerBar".equals(componentName)) {
            // RockerBar: when the id says left or right, the rocker gets a copy of its props with
            // that slot written in.
            Context ctx = (Context) context;
            try {
                // An absent id gives an empty string, which matches neither side.
                String rawId = child.optString("id", "");
                String idLower = (rawId != null ? rawId : "").trim().toLowerCase();
                String physicalSlot = "";
                // "left" is checked first, so an id containing both words, such as "left_right",
                // is assigned the left slot.
                if (idLower.contains("left")) {
                    physicalSlot = "left";
                } else if (idLower.contains("right")) {
                    physicalSlot = "right";
                }
                if (!physicalSlot.isEmpty()) {
                    JSONObject localAugProps;
                    // The props are copied through their string form, so the slot is added to the
                    // copy and the caller's JSON stays unchanged.
                    if (props != null) {
                        String str = props.toString();
                        localAugProps = new JSONObject(str);
                    } else {
                        localAugProps = new JSONObject();
                    }
                    // This id-based slot replaces any slot the footer wrote into the original
                    // props; the footer's pick only applies to rockers whose id names no side.
                    localAugProps.put("_footerPhysicalSlot", physicalSlot);
                    return new RockerView3(ctx, localAugProps);
                }
            } catch (Exception ignored) {
            }

            // Reached when the id names no side or the copy failed; the original props, possibly
            // carrying the footer's slot, are passed as-is.
            return new RockerView3(ctx, props);
        } else if ("Speed".equals(componentName)) {
            Context ctx = (Context) context;
            return new SpeedGaugeView(ctx, props);
        } else if ("SpeedGear".equals(componentName)) {
            // Speed gear exists only with stepless support; otherwise nothing is created.
            if (RockerBarModel.steplessSupported) {
                Context ctx = (Context) context;
                return new SpeedToggleView(ctx);
            }
            return null;
        } else if ("SpeedDisplay".equals(componentName)) {
            // Returns null only when the model reports stepless speed disabled for the current
            // config; an exception during the check still creates the view.
            try {
                JSONObject speedConfig = RockerBarModel.speedConfig;
                int mode = SpeedBarView.DEFAULT_VALUE;
                if (!RockerBarModel.isSteplessSpeedEnabled(speedConfig)) {
                    return null;
                }
            } catch (Exception ignored) {
            }
            Context ctx = (Context) context;
            // Speed bar built only from the Context.
            return new SpeedBarView(ctx);
        } else if ("Energy".equals(componentName)) {
            Context ctx = (Context) context;
            return new EnergyBarView(ctx);
        } else if ("HIGO".equals(componentName)) {
            Context ctx = (Context) context;
            // HIGO badge; its presence moves a footer onto the RockerLayout path.
            return new AnimatedBadgeView(ctx, props);
        } else if ("RoadFeeling".equalsIgnoreCase(componentName != null ? componentName.trim() : "")) {
            // Matched case-insensitively after trimming, unlike the other component names.
            Context ctx = (Context) context;
            return new FloatingDeviceButton(ctx, props);
        } else if ("ControlButton".equals(componentName)) {
            // Control panel built from props.
            Context ctx = (Context) context;
            return new ControlPanelView(ctx, props);
        } else if ("Program".equals(componentName)) {
            Context ctx = (Context) context;
            return new ProgrammingButton(ctx, props);
        } else if ("RockerBarCmdSwitch".equals(componentName)) {
            // Command switch built only from the Context.
            Context ctx = (Context) context;
            return new ToggleSwitchView(ctx);

        } else if ("View".equals(componentName)) {
            // 去掉首尾空白后按 id（不区分大小写）匹配: header / headerLeft / headerRight / center / footer
            String trimmedId = (id != null ? id : "").trim();
            // Component "View" is dispatched by its trimmed, case-insensitive id to one of the
            // page regions; any other id becomes a ColoredLinearLayout button column.
            if ("header".equalsIgnoreCase(trimmedId)) {
                Context ctx = (Context) context;
                EmptyFrameLayout layout = new EmptyFrameLayout(ctx);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                layout.setLayoutParams(lp);
                // Transparent by default; a backgroundColor that Color.parseColor rejects, such as
                // "blue-ish", leaves it transparent.
                layout.setBackgroundColor(Color.TRANSPARENT);

                if (props != null) {
                    // An absent or empty color string keeps the transparent background.
                    String bg = props.optString("backgroundColor", "");
                    if (!bg.isEmpty()) {
                        try {
                            layout.setBackgroundColor(Color.parseColor(bg));
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                }

                JSONArray headerChildren = child.optJSONArray("children");
                if (headerChildren != null) {
                    headerChildren.length();
                }
                // Children go through the EmptyFrameLayout branch of addChildViews, which splits
                // headerLeft and headerRight into a row when both exist.
                addChildViews(layout, headerChildren);

                return layout;
            }

            // headerLeft
            if ("headerLeft".equalsIgnoreCase(trimmedId)) {
                Context ctx = (Context) context;
                // headerLeft is a horizontal PlainLinearLayout, so its children are wrapped in
                // width and fill the height.
                PlainLinearLayout layout = new PlainLinearLayout(ctx);
                layout.setOrientation(LinearLayout.HORIZONTAL);

                layout.setGravity(8388627); // START | CENTER_VERTICAL


                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                layout.setLayoutParams(lp);

                // 10dp start padding, applied relative to layout direction.
                int startPadding = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        10,  // paddingStart: 10DP
                        layout.getResources().getDisplayMetrics()
                );
                layout.setPaddingRelative(startPadding, 0, 0, 0);

                // 设置背景色（属性 id: backgroundColor，没有可用透明）
                layout.setBackgroundColor(Color.TRANSPARENT);
                if (props != null) {
                    String bg = props.optString("backgroundColor", "");
                    if (!bg.isEmpty()) {
                        try {
                            layout.setBackgroundColor(Color.parseColor(bg));
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                }

                // 递归创建子组件并添加
                JSONArray leftChildren = child.optJSONArray("children");
                addChildViews(layout, leftChildren);

                return layout;
            }

            // headerRight
            if ("headerRight".equalsIgnoreCase(trimmedId)) {
                Context ctx = (Context) context;
                // headerRight uses PlainLinearLayout2, so its children get fixed sizes and right
                // margins.
                PlainLinearLayout2 layout = new PlainLinearLayout2(ctx);
                layout.setOrientation(LinearLayout.HORIZONTAL);

                layout.setGravity(8388629); // END(8388613) | CENTER_VERTICAL(16)
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                layout.setLayoutParams(lp);

                // 设置 padding-end: 10DP
                int endPadding = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        10,  // paddingEnd: 10DP
                        layout.getResources().getDisplayMetrics()
                );
                // 10dp end padding, applied relative to layout direction.
                layout.setPaddingRelative(0, 0, endPadding, 0);

                // 设置背景色（属性 id: backgroundColor，没有可用透明）
                layout.setBackgroundColor(Color.TRANSPARENT);
                if (props != null) {
                    String bg = props.optString("backgroundColor", "");
                    if (!bg.isEmpty()) {
                        try {
                            layout.setBackgroundColor(Color.parseColor(bg));
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                }

                // 递归创建子组件并添加
                JSONArray rightChildren = child.optJSONArray("children");
                addChildViews(layout, rightChildren);

                return layout;
            }

            // center
            if ("center".equalsIgnoreCase(trimmedId)) {
                Context ctx = (Context) context;
                // center uses CenterLayout, so its children go through the equal-width bar row in
                // addChildViews.
                CenterLayout layout = new CenterLayout(ctx);
                // Horizontal orientation is what lets the weight-1, zero-width params split the
                // row.
                layout.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                layout.setLayoutParams(lp);

                // 设置背景色
                layout.setBackgroundColor(Color.TRANSPARENT);
                if (props != null) {
                    String bg = props.optString("backgroundColor", "");
                    if (!bg.isEmpty()) {
                        try {
                            layout.setBackgroundColor(Color.parseColor(bg));
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                }

                // 递归创建子组件并添加
                JSONArray centerChildren = child.optJSONArray("children");
                if (centerChildren != null) {
                    centerChildren.length();
                }
                // Children are laid out with the leftBar/rightBar ordering and button-size stack.
                addChildViews(layout, centerChildren);

                return layout;
            }

            // footer: 先为 RockerBar 子组件标记物理槽位 (left/right/center)
            if ("footer".equalsIgnoreCase(trimmedId)) {
                // footer: before creating its children, each RockerBar child is given a left,
                // right or center slot in its JSON props.
                Context ctx = (Context) context;
                // CameraWidget is the class that addChildViews recognises as a footer.
                CameraWidget container = new CameraWidget(ctx, props);
                container.setOrientation(LinearLayout.HORIZONTAL);
                // Clipping is off so rockers and music panels can draw outside the footer's
                // bounds.
                container.setClipToPadding(false);
                container.setClipChildren(false);

                container.setBackgroundColor(Color.TRANSPARENT);
                if (props != null) {
                    String bg = props.optString("backgroundColor", "");
                    if (!bg.isEmpty()) {
                        try {
                            container.setBackgroundColor(Color.parseColor(bg));
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                }

                // May be null; addChildViews below returns early in that case.
                JSONArray footerChildren = child.optJSONArray("children");

                // Slots are assigned only when the footer has children.
                if (footerChildren != null && footerChildren.length() != 0) {
                    int total = footerChildren.length();

                    // rockerIndices and rockerIdsLocal are index-aligned: JSON index and
                    // lowercased id of each RockerBar child, in order.
                    ArrayList<Integer> rockerIndices = new ArrayList<>();
                    ArrayList<String> rockerIdsLocal = new ArrayList<>();
                    // Non-object entries and components other than RockerBar are ignored for slot
                    // assignment.
                    for (int i0 = 0; i0 < total; i0++) {
                        JSONObject c2 = footerChildren.optJSONObject(i0);
                        if (c2 == null) continue;
                        String cname = c2.optString("componentName", "");
                        if (!"RockerBar".equals(cname)) continue;
                        rockerIndices.add(i0);
                        String rid = c2.optString("id", "").trim().toLowerCase();
                        rockerIdsLocal.add(rid);
                    }

                    // With ids ["rockerbarleft", "rockercenter", "rockerbarright"] the picks
                    // become left 0, center 1, right 2, and each child's props receive the
                    // matching slot name.
                    if (!rockerIndices.isEmpty()) {
                        int leftPick = -1;
                        int rightPick = -1;
                        int centerPick = -1;
                        // The first id matching each role wins; one id can match center and a side
                        // at once.
                        for (int s = 0; s < rockerIdsLocal.size(); s++) {
                            String id2 = rockerIdsLocal.get(s);
                            // Any id containing "center" qualifies, which already covers the three
                            // longer tokens.
                            if (centerPick < 0) {
                                if (id2.contains("rockerbarcenter")
                                        || id2.contains("rocker_bar_center")
                                        || id2.contains("rockercenter")
                                        || id2.contains("center")) {
                                    centerPick = s;
                                }
                            }
                            // Side matching reuses the same rules as the non-footer rocker
                            // assignment.
                            if (leftPick < 0 && isLeftRocker(id2)) {
                                leftPick = s;
                            }
                            if (rightPick < 0 && isRightRocker(id2)) {
                                rightPick = s;
                            }
                        }

                        // Every rocker except the center pick goes into others unless its props
                        // name is "RockerCenter"; such a rocker becomes center only when none was
                        // chosen yet, and is otherwise left out of the side fallbacks.
                        ArrayList<Integer> others = new ArrayList<>();
                        for (int s = 0; s < rockerIndices.size(); s++) {
                            // The chosen center never serves as a side fallback.
                            if (s == centerPick) continue;
                            JSONObject orig = footerChildren.optJSONObject(rockerIndices.get(s));
                            JSONObject p = orig != null ? orig.optJSONObject("props") : null;
                            String name2 = p != null ? p.optString("name", "") : "";
                            // The props name is a second way to mark the center rocker, compared
                            // case-insensitively.
                            if ("RockerCenter".equalsIgnoreCase(name2)) {
                                if (centerPick < 0) {
                                    centerPick = s;
                                }
                            } else {
                                others.add(s);
                            }
                        }

                        // Without an id-based left, the first non-center rocker becomes left.
                        if (leftPick < 0 && !others.isEmpty()) {
                            leftPick = others.get(0);
                        }
                        // A right fallback needs at least two non-center rockers; with only one,
                        // right stays unpicked.
                        if (rightPick < 0 && others.size() >= 2) {
                            rightPick = (Integer) app.util.InlineHelpers.fromEnd(1, others);
                        }
                        // When both sides land on the same rocker and two or more candidates
                        // exist, the sides are reassigned from the ends of the candidate list.
                        if (others.size() >= 2 && leftPick == rightPick) {
                            leftPick = others.get(0);
                            rightPick = (Integer) app.util.InlineHelpers.fromEnd(1, others);
                        }

                        // Unpicked roles stay -1, which setFooterSlot ignores; the slots are
                        // written before the children are created so each RockerBar sees its slot.
                        setFooterSlot(footerChildren, rockerIndices, leftPick, "left");
                        setFooterSlot(footerChildren, rockerIndices, rightPick, "right");
                        setFooterSlot(footerChildren, rockerIndices, centerPick, "center");
                    }
                }

                if (footerChildren != null) {
                    footerChildren.length();
                }
                // Children are then created and laid out through the CameraWidget branch of
                // addChildViews.
                addChildViews(container, footerChildren);

                return container;
            }

            // 默认的 View 组件（不是 header / center / footer）
            Context ctx = (Context) context;
            // Any other id gives a ColoredLinearLayout; its children are sized from the
            // button-size stack.
            ColoredLinearLayout layout = new ColoredLinearLayout(ctx, props);
            JSONArray children = child.optJSONArray("children");
            // These children are stacked vertically with the 1-unit gap.
            addChildViews(layout, children);
            return layout;

        } else if ("AudioWebView".equals(componentName)) {
            // AudioWebView: an embedded web view addressed by product number, fullscreen by
            // default.
            String uuid = "";

            JSONObject page = (JSONObject) data;
            if (page != null) {
                uuid = page.optString("uuid", "").trim();
            }

            Context ctx0 = (Context) context;
            // The product number comes from props first; only when that is empty is it resolved
            // from the Context, page and uuid.
            String webUrl = DeviceHelper.getProductNo(props);
            if (webUrl.isEmpty()) {
                webUrl = DeviceHelper.resolveProductNo(ctx0, page, uuid);
            }

            WebViewCallbacks parentView = null;
            // The callbacks are passed only when the Context implements WebViewCallbacks.
            if (context instanceof WebViewCallbacks) {
                parentView = (WebViewCallbacks) context;
            }

            // Receives the whole page JSON and audioEnabled along with the resolved address.
            EmbeddedWebView embeddedWebView = new EmbeddedWebView(
                    (Context) context,
                    props,
                    webUrl,
                    (JSONObject) data,
                    uuid,
                    parentView,
                    audioEnabled
            );

            JSONArray children = child.optJSONArray("children");
            addChildViews(embeddedWebView, children);

            // Only an explicit false makes the view inline and returned to the parent.
            boolean isFullscreen = true;
            if (props != null && props.has("fullscreen")) {
                isFullscreen = props.optBoolean("fullscreen", true);
            }

            // Inline views are returned for the parent to place like any other child.
            if (!isFullscreen) {
                return embeddedWebView;
            } else {
                // The first fullscreen view is stored for rebuildChildren; a second one is neither
                // stored nor returned.
                if ((FrameLayout) fullscreenView == null) {
                    fullscreenView = embeddedWebView;
                }
                return null;
            }

        } else if ("WiFiRecordView".equals(componentName)) {
            // Set even when the component turns out disabled, so rebuildChildren does not release
            // a camera view just because this one is off.
            recordViewDeclared = true;
            // Enabled unless wifiViewEnablePattern says otherwise; a missing key keeps it enabled.
            boolean isEnabled = true;
            Object featureVal = null;
            if (props != null) {
                // opt returns JSONObject.NULL for an explicit JSON null, which matches none of the
                // type checks below and so leaves the view enabled.
                if (props.has("wifiViewEnablePattern")) {
                    featureVal = props.opt("wifiViewEnablePattern");
                    if (featureVal != null) {
                        // A Boolean is used as-is.
                        if (featureVal instanceof Boolean) {
                            isEnabled = (Boolean) featureVal;
                        } else if (featureVal instanceof Number) {
                            // Numbers are truncated to int first, so 0.5 becomes 0 and disables,
                            // while 2 enables.
                            isEnabled = ((Number) featureVal).intValue() != 0;
                        } else if (featureVal instanceof String) {
                            // Strings are trimmed before comparison.
                            String s = ((String) featureVal).trim();
                            // "true" in any case, or "1", enables.
                            if ("true".equalsIgnoreCase(s) || "1".equals(s)) {
                                isEnabled = true;
                            } else if (!s.isEmpty() && !"false".equalsIgnoreCase(s)) {
                                isEnabled = true;
                            } else {
                                isEnabled = false;
                            }
                        }
                    } else {
                        // Reached only if opt returned Java null for a key that has() reported
                        // present.
                        isEnabled = false;
                    }
                }
            }

            if (featureVal != null) {
                featureVal.toString();
            }
            if (props != null) {
                props.toString();
            }

            // A disabled camera component removes any camera view kept so far.
            if (!isEnabled) {
                if (props != null) {
                    props.toString();
                }
                // 如果被禁用，但之前有实例，需要释放资源
                if (rootView != null) {
                    ((WifiCameraView) rootView).releaseResources();
                    // Cleared after release so rebuildChildren does not attach a released view.
                    rootView = null;
                }
                return null;
            }

            // 如果已经存在实例，不再重复创建
            if (rootView != null) {
                // An existing camera view, such as the one preserved by rebuildChildren, is reused
                // as-is; this component's props and children are not applied to it.
                return null;
            }

            // Only the first enabled camera component in a rebuild reaches this point, since
            // rootView is null here.
            Context ctx = (Context) context;
            // Nested children become children of this view itself. A nested camera record
            // component is released, since only one camera view is kept.
            WifiCameraView recordView = new WifiCameraView(ctx, props);

            // 处理子组件
            JSONArray children = child.optJSONArray("children");
            // Nested components are created through createView and added into the camera view
            // itself.
            if (children != null && children.length() > 0) {
                for (int i = 0; i < children.length(); i++) {
                    JSONObject childItem = children.optJSONObject(i);
                    if (childItem != null) {
                        // A nested WiFiRecordView stores its own view in rootView and returns
                        // null.
                        View childView = createView(childItem);
                        // rootView was null on entry, so a value here comes from a nested camera
                        // component and is released immediately.
                        if (rootView != null) {
                            ((WifiCameraView) rootView).releaseResources();
                            rootView = null;
                        }
                        if (childView != null) {
                            // A nested camera view returned directly is stretched to fill; other
                            // children keep the params they set themselves.
                            if (childView instanceof WifiCameraView) {
                                ViewGroup.LayoutParams childLayoutParams = new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT
                                );
                                recordView.addView(childView, childLayoutParams);
                            } else {
                                recordView.addView(childView);
                            }
                        }
                    }
                }
            }

            // 由 rebuildChildren 统一添加到容器
            rootView = recordView;
            // The camera view is handed over through rootView rather than returned, so
            // rebuildChildren can insert it below the controls.
            return null;

        } else if ("AudioDeviceWebView".equals(componentName)) {
            // AudioDeviceWebView follows the same steps as AudioWebView but builds a
            // WebPlayerView.
            String uuid = "";
            JSONObject page = (JSONObject) data;
            if (page != null) {
                uuid = page.optString("uuid", "").trim();
            }

            Context ctx1 = (Context) context;
            // Product number from props first, resolved from the Context, page and uuid only when
            // empty.
            String webUrl = DeviceHelper.getProductNo(props);
            if (webUrl.isEmpty()) {
                webUrl = DeviceHelper.resolveProductNo(ctx1, page, uuid);
            }

            WebViewCallbacks parentView = null;
            if (context instanceof WebViewCallbacks) {
                parentView = (WebViewCallbacks) context;
            }

            // Gets the same arguments as the AudioWebView's view, including audioEnabled.
            WebPlayerView webPlayerView = new WebPlayerView(
                    (Context) context,
                    props,
                    webUrl,
                    (JSONObject) data,
                    uuid,
                    parentView,
                    audioEnabled
            );

            JSONArray children = child.optJSONArray("children");
            addChildViews(webPlayerView, children);

            // Fullscreen unless props explicitly set false.
            boolean isFullscreen = true;
            if (props != null && props.has("fullscreen")) {
                isFullscreen = props.optBoolean("fullscreen", true);
            }

            // Inline player views are returned to the parent.
            if (!isFullscreen) {
                return webPlayerView;
            } else {
                // Same first-wins rule for the fullscreen slot.
                if ((FrameLayout) fullscreenView == null) {
                    fullscreenView = webPlayerView;
                }
                return null;
            }

        } else if ("VoiceModule".equals(componentName)) {
            // VoiceModule: 语音模块，未配置 fullscreen 时默认全屏
            return createVoiceView(child, props, true);
        } else if ("SmartSensorSpeaker".equals(componentName)) {
            // SmartSensorSpeaker: 智能传感扬声器，默认全屏
            return createVoiceView(child, props, false);
        }

        // Fallback for component names not handled above, keyed on "type", which defaults to
        // "View" when missing.
        switch (type) {
            case "View":
            // Generic containers add their children directly rather than through addChildViews, so
            // none of the region, bar or footer layout rules apply inside them.
            case "Container": {
                // View / Container通用处理：支持递归渲染子组件
                Context ctx = (Context) context;
                // Full width, height wrapping its content.
                FrameLayout container = new FrameLayout(ctx);
                // These params are replaced if the parent adds the view with its own.
                container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // 处理子组件
                JSONArray children = child.optJSONArray("children");
                // Null children and components that return null are skipped.
                if (children != null && children.length() > 0) {
                    for (int i = 0; i < children.length(); i++) {
                        JSONObject childItem = children.optJSONObject(i);
                        if (childItem != null) {
                            // A nested WiFiRecordView returns null here and is placed later by
                            // rebuildChildren, not inside this container.
                            View childView = createView(childItem);
                            if (childView != null) {
                                // A camera view returned directly fills the container; other
                                // children keep their own params.
                                if (childView instanceof WifiCameraView) {
                                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT
                                    );
                                    container.addView(childView, lp);
                                } else {
                                    container.addView(childView);
                                }
                            }
                        }
                    }
                }
                return container;
            }
            case "Text": {
                Context ctx = (Context) context;
                // Plain white 14sp label whose text comes from props, empty when absent.
                TextView tv = new TextView(ctx);
                tv.setTextColor(Color.WHITE);
                // SP units follow the user's font scale setting.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                String text = props != null ? props.optString("text", "") : "";
                tv.setText(text);
                tv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return tv;
            }
            case "Button": {
                Context ctx = (Context) context;
                // Button whose text comes from props, defaulting to "Button"; all-caps is turned
                // off so the text shows as written.
                Button btn = new Button(ctx);
                btn.setAllCaps(false);
                // The "Button" default applies both when props are missing and when the text key
                // is absent.
                String text = props != null ? props.optString("text", "Button") : "Button";
                btn.setText(text);
                btn.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return btn;
            }
            default: {
                Context ctx = (Context) context;
                // Unknown types produce a visible yellow placeholder naming the type rather than
                // returning null, so unsupported components show up on screen.
                TextView placeholder = new TextView(ctx);
                placeholder.setTextColor(Color.YELLOW);
                placeholder.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                // The type is read again with "Unknown" as the default, although a missing type
                // would already have been treated as "View" above.
                placeholder.setText("Unsupported component: " + child.optString("type", "Unknown"));
                placeholder.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return placeholder;
            }
        }
    }
}
