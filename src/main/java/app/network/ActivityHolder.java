package app.network;

/**
 * Small callbacks merged into one class, created with (kind, target); the target is read under
 * the names activity, owner, target, value and view.
 */
public final class ActivityHolder {
    public final int kind;
    public final Object target;
    public final Object activity;
    public final Object owner;
    public final Object value;
    public final Object view;

    public ActivityHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.activity = target;
        this.owner = target;
        this.value = target;
        this.view = target;
    }
}
