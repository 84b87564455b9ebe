/*
 * Compares two lists of RelationItem for DiffUtil, so a RecyclerView adapter can apply only the
 * rows that changed.
 */
package app.ui.handlers;

import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;

/**
 * Items match by openid, and contents compare every shown field. id and name must be non-null because
 * equals is called on them. avatarUrl and signature may be null.
 */
public final class ListDiffCallback extends DiffUtil.Callback {
    /**
     * Both lists are kept by reference, so they must not change while DiffUtil computes the diff.
     */
    public final ArrayList oldItems;
    public final ArrayList newItems;

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldPos, int newPos) {
        // Every element must be a RelationItem; any other type throws ClassCastException.
        return ((RelationItem) this.oldItems.get(oldPos)).openId.equals(((RelationItem) this.newItems.get(newPos)).openId);
    }

    public ListDiffCallback(ArrayList oldItems, ArrayList newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public boolean areContentsTheSame(int oldPos, int newPos) {
        RelationItem oldRelationItem = (RelationItem) this.oldItems.get(oldPos);
        RelationItem newRelationItem = (RelationItem) this.newItems.get(newPos);
        // DiffUtil calls this only for pairs already matched by areItemsTheSame. TextUtils.equals
        // treats two nulls as equal, so a null avatarUrl on both sides counts as unchanged.
        return oldRelationItem.following == newRelationItem.following && oldRelationItem.followed == newRelationItem.followed && oldRelationItem.name.equals(newRelationItem.name) && TextUtils.equals(oldRelationItem.avatarUrl, newRelationItem.avatarUrl) && TextUtils.equals(oldRelationItem.desc, newRelationItem.desc) && oldRelationItem.mutual == newRelationItem.mutual;
    }
}
