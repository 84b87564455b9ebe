package popup;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A list popup over an anchor view: the entries of its PopupAnchor, an optional title, and a
 * callback for the picked entry.
 */
public abstract class PopupWindow2 implements PopupView, ViewTreeObserver.OnGlobalLayoutListener {
    public final Context context;
    public View anchorView;
    public PopupAnchor anchor;
    public PopupListener dismissListener;
    public PopupCallback callback;
    public boolean focusable;
    public boolean titleVisible;
    public int gravity = Gravity.START;
    public int horizontalOffset;
    public int verticalOffset;
    public Rect touchBounds;
    public final int selected;
    public PopupWindow window;
    public ViewTreeObserver viewTreeObserver;
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this;

    protected PopupWindow2(Context context, View anchorView, int selected) {
        this.context = context;
        this.anchorView = anchorView;
        this.selected = selected;
    }

    public void setAnchor(PopupAnchor anchor) { this.anchor = anchor; }
    public void setDismissListener(PopupListener listener) { this.dismissListener = listener; }
    public void setAnchorView(View view) { this.anchorView = view; }
    public void setCallback(PopupCallback callback) { this.callback = callback; }
    public void setFocusable(boolean focusable) { this.focusable = focusable; }
    public void setGravity(int gravity) { this.gravity = gravity; }
    public void setTitleVisible(boolean visible) { this.titleVisible = visible; }
    public void setHorizontalOffset(int offset) { this.horizontalOffset = offset; }
    public void setVerticalOffset(int offset) { this.verticalOffset = offset; }

    /** Width of the popup in pixels for this variant. */
    protected abstract int popupWidth();

    public void show() {
        if (isShowing() || anchorView == null) return;
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                anchor != null ? anchor.items : new java.util.ArrayList<CharSequence>()));
        if (titleVisible && anchor != null && !anchor.items.isEmpty()) {
            TextView title = new TextView(context);
            title.setText(anchor.items.get(Math.max(0, Math.min(selected, anchor.items.size() - 1))));
            list.addHeaderView(title, null, false);
        }
        list.setOnItemClickListener(new PickListener(this));
        window = new PopupWindow(list, popupWidth(), -2, focusable);
        window.setOutsideTouchable(true);
        final PopupListener listener = dismissListener;
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (viewTreeObserver != null && viewTreeObserver.isAlive()) viewTreeObserver.removeOnGlobalLayoutListener(layoutListener);
                if (listener != null) listener.onDismiss();
            }
        });
        viewTreeObserver = anchorView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
        window.showAsDropDown(anchorView, horizontalOffset, verticalOffset, gravity);
    }

    public void dismiss() {
        if (window != null) window.dismiss();
        if (viewTreeObserver != null && viewTreeObserver.isAlive()) viewTreeObserver.removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    /** A hidden anchor closes the popup. */
    @Override
    public void onGlobalLayout() {
        if (isShowing() && (anchorView == null || !anchorView.isShown())) dismiss();
    }

    static final class PickListener implements android.widget.AdapterView.OnItemClickListener {
        final PopupWindow2 popup;

        PickListener(PopupWindow2 popup) {
            this.popup = popup;
        }

        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            int index = position - (popup.titleVisible ? 1 : 0);
            if (popup.callback != null && index >= 0) popup.callback.onItemPicked(index);
            popup.dismiss();
        }
    }
}
