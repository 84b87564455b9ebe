package app.ui.handlers;

/**
 * Deferred steps of another user's home, picked by kind: 0 measures the works grid once it is laid
 * out, 1 retries the follow or edit action after login, 2 opens the drafts after login.
 */
public final class UserHomeAction implements Runnable {
    public final UserHomeFragment fragment;
    public final int kind;

    public UserHomeAction(UserHomeFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        UserHomeFragment fragment = this.fragment;
        switch (kind) {
            case 0: {
                if (!fragment.isAdded() || fragment.videoGrid == null) return;
                int width = fragment.videoGrid.getWidth();
                // Three columns with two gaps between them; nothing is sized before layout.
                if (width <= 0) return;
                fragment.gridItemWidth = Math.max(1, (width - 2 * fragment.gridSpacing) / 3);
                WorkListAdapter adapter = fragment.videoAdapter;
                fragment.updateGridHeight(adapter != null ? adapter.copyItems().size() : 0);
                return;
            }
            case 1:
                fragment.onPrimaryAction();
                return;
            default:
                fragment.reset();
                return;
        }
    }
}
