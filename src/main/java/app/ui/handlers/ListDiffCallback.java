package app.ui.handlers;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Items match by id, and contents compare every shown field. id and name must be non-null because
 * equals is called on them. avatarUrl and signature may be null.
 */
public final class ListDiffCallback {
    public final ArrayList oldItems;
    public final ArrayList newItems;

    public boolean areItemsTheSame(int oldPos, int newPos) {
        return ((RelationItem) this.oldItems.get(oldPos)).id.equals(((RelationItem) this.newItems.get(newPos)).id);
    }

    public ListDiffCallback(ArrayList oldItems, ArrayList newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    public boolean areContentsTheSame(int oldPos, int newPos) {
        RelationItem oldRelationItem = (RelationItem) this.oldItems.get(oldPos);
        RelationItem newRelationItem = (RelationItem) this.newItems.get(newPos);
        return oldRelationItem.following == newRelationItem.following && oldRelationItem.followed == newRelationItem.followed && oldRelationItem.name.equals(newRelationItem.name) && TextUtils.equals(oldRelationItem.avatarUrl, newRelationItem.avatarUrl) && TextUtils.equals(oldRelationItem.signature, newRelationItem.signature) && oldRelationItem.mutual == newRelationItem.mutual;
    }
}
