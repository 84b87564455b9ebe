/*
 * Defers one of two session updates until this Runnable is run, picked by the kind given at
 * construction. Kind 0 copies the session's current token and account id into the token cache and
 * ignores any failure. Every other kind hands the session to the dialog-side session sync.
 */
package app.mall;

import app.account.DialogUtil;
import app.account.SessionStore;

public final class DeferredTask implements Runnable {

    private final int kind;
    private final SessionStore target;

    public DeferredTask(SessionStore s, int kind) { this.kind = kind; this.target = s; }

    @Override public final void run() {
        SessionStore s = target;
        switch (kind) {
            case 0: {
                try {
                    SessionTokenCache.syncToken(s, s.getToken(), s.getAccountId());
                } catch (Exception e) {
                    // Best-effort; a failure is ignored.
                    e.getMessage();
                }
                return;
            }
            default: {
                DialogUtil.syncSession(s);
                return;
            }
        }
    }
}
