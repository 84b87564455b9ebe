/*
 * On a successful load, stores the bridge in InitState and builds its AppPrefs. Then, under the
 * owner's write lock, sets loadState to 1 and moves initCallbacks into a local list, which is
 * posted to the main handler after unlocking. A failure is passed to the owner's onLoadFailed.
 */
package app.emoji;

import java.util.ArrayList;
import java.util.concurrent.locks.ReadWriteLock;

import app.bridge.CallbackBridge;
import app.exec.AppHelper;
import app.remote.ProgramApi;
import app.prefs.AppPrefs;

public final class FontLoadCallback extends AppHelper {
    public final InitState state;

    public FontLoadCallback(InitState initState) {
        this.state = initState;
    }

    @Override
    public final void onCallback(CallbackBridge callbackBridge) {
        InitState initState = this.state;
        initState.metadata = callbackBridge;
        initState.requestHandler = new AppPrefs(initState.metadata, new ProgramApi(12), initState.owner.processorConfig);
        Program program = initState.owner;
        // Throws NullPointerException here if the owner is null, before any lock is taken.
        program.getClass();
        ArrayList arrayList = new ArrayList();
        ((ReadWriteLock) program.lock).writeLock().lock();
        try {
            program.loadState = 1;
            arrayList.addAll(program.initCallbacks);
            program.initCallbacks.clear();
        } finally {
            ((ReadWriteLock) program.lock).writeLock().unlock();
        }
        program.mainHandler.post(new TaskRunnable(arrayList, program.loadState, null));
    }

    @Override
    public final void onFailure(Throwable error) {
        this.state.owner.onLoadFailed(error);
    }
}
