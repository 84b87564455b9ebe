package app.mall;

import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.function.Predicate;

import app.background.MusicItem;

public final class FeedbackFilter implements Predicate {
    public final int kind;
    public final Object target;

    public FeedbackFilter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean test(Object obj) {
        // Kind 0 expects a WeakReference to a WebView and matches cleared references or the target
        // view itself.
        switch (kind) {
            case 0:
                WebView webView = (WebView) ((WeakReference) obj).get();
                return webView == null || webView == ((WebView) this.target);
            default:
                // Any other kind expects MusicItems and matches a local (not online) item with the
                // target's url. The target must be a MusicItem.
                MusicItem musicItem = (MusicItem) obj;
                return !musicItem.online && musicItem.url.equals(((MusicItem) this.target).url);
        }
    }

}
