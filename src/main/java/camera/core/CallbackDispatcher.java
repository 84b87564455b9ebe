/*
 * Acts as a ValueReceiver whose behaviour is picked by an integer kind fixed at construction, with
 * payload holding whatever that kind needs. Kind 0 relays each value to a listener stored in
 * payload. Kind 1 passes a RequestResult to a LedgerRunnable. Every other kind drains the
 * listeners registered in RequestRegistry under the string key held in payload.
 */
package camera.core;

import kotlin.jvm.internal.Intrinsics;

import callback.ValueReceiver;

import collection.KeyedMap;

import java.util.ArrayList;

import app.ledger.LedgerRunnable;

import request.RequestRegistry;
import request.RequestResult;

public final class CallbackDispatcher implements ValueReceiver {
    // 0: forward to the set listener, 1: hand the result over, else: notify the pending listeners for a key
    public final int kind;
    public Object payload;

    public CallbackDispatcher() {
        // The payload starts out null here, so a listener must be assigned before accept is
        // called, or the checkNotNull call throws.
        this.kind = 0;
    }

    @Override
    public final void accept(Object obj) {
        int index;
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNull((ValueReceiver) this.payload, "Listener is not set.");
                ((ValueReceiver) this.payload).accept(obj);
                return;
            case 1:
                RequestResult given = (RequestResult) obj;
                // A null result is replaced by a RequestResult built with -3, so handleResult
                // never receives null.
                RequestResult resolved = given == null ? new RequestResult(-3) : given;
                ((LedgerRunnable) this.payload).handleResult(resolved);
                return;
            default:
                RequestResult result = (RequestResult) obj;
                ArrayList<ValueReceiver> listeners;
                // Lookup and removal happen together under the registry lock, so each listener
                // list is taken by at most one dispatcher; a key with no list ends the call.
                synchronized (RequestRegistry.lock) {
                    KeyedMap pending = RequestRegistry.pendingListeners;
                    listeners = (ArrayList) pending.getOrDefault((String) this.payload, (Object) null);
                    if (listeners == null) {
                        return;
                    }
                    pending.remove((String) this.payload);
                }
                // The listeners run after the lock is released, so their callbacks do not hold
                // RequestRegistry.lock.
                for (index = 0; index < listeners.size(); index++) {
                    ((ValueReceiver) listeners.get(index)).accept(result);
                }
                return;
        }
    }

    public CallbackDispatcher(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }
}
