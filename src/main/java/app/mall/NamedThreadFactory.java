/*
 * Creates daemon threads whose name is picked by the kind given at construction: kinds 0 to 3 each
 * get their own fixed name, and every other value shares one name. Being daemons, these threads
 * never keep the JVM running on their own, and the names tell each pool's threads apart in thread
 * dumps.
 */
package app.mall;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {

    private final int kind;

    public NamedThreadFactory(int kind) { this.kind = kind; }

    @Override
    public final Thread newThread(Runnable r) {
        switch (kind) {
            case 0: {
                Thread t = new Thread(r, "mall-session-renew");
                t.setDaemon(true);
                return t;
            }
            case 1: {
                Thread t = new Thread(r, "raldevan-video-engage");
                t.setDaemon(true);
                return t;
            }
            case 2: {
                Thread t = new Thread(r, "mall-work-delete");
                t.setDaemon(true);
                return t;
            }
            case 3: {
                Thread t = new Thread(r, "raldevan-push-perm-guide");
                t.setDaemon(true);
                return t;
            }
            default: {
                Thread t = new Thread(r, "raldevan-push-report");
                t.setDaemon(true);
                return t;
            }
        }
    }
}
