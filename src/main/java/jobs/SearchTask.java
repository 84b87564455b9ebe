package jobs;

import app.account.SessionStore;

import search.SearchPresenter;

/**
 * Kind 16: a refresh of the add-device page, started after the previous scan stopped: the scan
 * starts again on the main thread and the page takes clicks again.
 */
public final class SearchTask implements Runnable {
    public final int kind;
    public final Object target;

    public SearchTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind != 16) return;
        SearchPresenter presenter = (SearchPresenter) target;
        presenter.handler.post(() -> {
            presenter.loading.setValue(Boolean.FALSE);
            presenter.scanner.startScan(new SessionStore(16, presenter));
        });
    }
}
