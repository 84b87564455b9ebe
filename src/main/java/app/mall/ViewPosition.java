/*
 * Mutable holder of an int pair plus a fixed kind. The pair is read as left and top, or as width
 * and height, depending on how it was built and used.
 */
package app.mall;

import android.view.View;

import android.graphics.Point;
import core.HttpClient;
import androidx.recyclerview.widget.RecyclerView;

public final class ViewPosition {
    public int left;
    public int top;
    public final int kind;
    // Kind 3 is a video size: its pair is read as width and height.
    public int width;
    public int height;

    public ViewPosition(int kind) {
        this.kind = kind;
    }

    /**
     * Writes both pairs with the same values, so width equals left and height equals top; kind is
     * the last argument.
     */
    public ViewPosition(int i, int i2, int i3) {
        this.kind = i3;
        this.left = i;
        this.top = i2;
        this.width = i;
        this.height = i2;
    }

    /**
     * Copies only the item view's left and top edges, which are relative to its parent.
     */
    public void captureBounds(RecyclerView.ViewHolder holder) {
        View itemView = holder.itemView;
        this.left = itemView.getLeft();
        this.top = itemView.getTop();
        itemView.getRight();
        itemView.getBottom();
    }

    public Point toPoint() {
        return new Point(this.left, this.top);
    }

    @Override
    public String toString() {
        // Only kind 5 gets a custom form: "<", then left and a space, after which the builder goes
        // to HttpClient.appendToString with top and '>'.
        switch(this.kind) {
            case 5:
                StringBuilder sb = new StringBuilder("<");
                sb.append(this.left);
                sb.append(' ');
                return HttpClient.appendToString(sb, this.top, '>');
            default:
                return super.toString();
        }
    }
}
