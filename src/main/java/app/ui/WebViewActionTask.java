/*
 * Runs one of six JavaScript snippets in a WebView, chosen by the id given at construction, so
 * callers can post page updates as Runnables. Only id 1 reads a value back, handing the result to
 * UserIdCallback; the others pass a null callback. Snippets that call page functions check them
 * with typeof first, so pages without those functions are left alone.
 */
package app.ui;

import app.ui.handlers.UserIdCallback;

import android.webkit.WebView;

/** Runnable for WebView JavaScript injection callbacks. */
public final class WebViewActionTask implements Runnable {
    public final int id;
    public final WebView webView;

    public WebViewActionTask(WebView webView, int id) {
        this.id = id;
        this.webView = webView;
    }

    @Override
    public final void run() {
        switch (id) {
            case 0: // inject pending projectNo into the page
                // Takes the pending project number from a window global, else from localStorage,
                // writes it back, and applies it through whichever page hook exists. It acts only
                // when the sessionStorage flag audio_shell_product_dat is '1'. It wraps
                // ensureProjectNoAfterLogin once so the wrapper resolves true, and hides the
                // prompt modal. It runs at 0, 80, 400 and 1200 ms so hooks defined later are still
                // patched.
                webView.evaluateJavascript(
                        "(function(){"
                        + "var applyPn=function(){"
                        + "var pn=window.__raldevanPendingEmbeddedProjectNo||'';"
                        + "try{var s=localStorage.getItem('current_project_no')||'';if(!pn&&s)pn=s;}catch(e){}"
                        + "if(!pn)return;"
                        + "try{localStorage.setItem('current_project_no',pn);}catch(e){}"
                        + "if(typeof applyCurrentProjectNo==='function')applyCurrentProjectNo(pn);"
                        + "else if(typeof window.__raldevanEmbeddedProjectNo==='function')window.__raldevanEmbeddedProjectNo({projectNo:pn});"
                        + "if(typeof refreshProjectNoDependentViews==='function')refreshProjectNoDependentViews();"
                        + "};"
                        + "var patch=function(){"
                        + "try{if(sessionStorage.getItem('audio_shell_product_dat')!=='1')return;}catch(e){return;}"
                        + "applyPn();"
                        + "if(typeof window.ensureProjectNoAfterLogin==='function'&&!window.__raldevanPatchedProjectNo){"
                        + "window.__raldevanPatchedProjectNo=true;"
                        + "var orig=window.ensureProjectNoAfterLogin;"
                        + "window.ensureProjectNoAfterLogin=function(o){"
                        + "try{if(sessionStorage.getItem('audio_shell_product_dat')==='1'){applyPn();return Promise.resolve(true);}}catch(e){}"
                        + "return orig(o);"
                        + "};"
                        + "}"
                        + "var m=document.getElementById('project-no-prompt-modal');"
                        + "if(m){m.classList.add('hidden');m.setAttribute('aria-hidden','true');}"
                        + "};"
                        + "patch();"
                        + "setTimeout(patch,80);"
                        + "setTimeout(patch,400);"
                        + "setTimeout(patch,1200);"
                        + "})();",
                        null);
                break;
            case 1: // read the stored user openid from localStorage
                // The script returns the stored id, or an empty string if the key is missing or
                // storage throws. evaluateJavascript passes that value to the callback
                // JSON-encoded.
                webView.evaluateJavascript("(function(){try{return localStorage.getItem('user_openid')||'';}catch(e){return ''}})()",
                        new UserIdCallback(webView, 1));
                break;
            case 2: // pause page audio playback and the WebView
                // Each step has its own try, so a failing script call still lets webView.onPause()
                // run.
                try {
                    webView.evaluateJavascript(
                            "(function(){try{if(typeof pauseAllAudiblePlayback==='function'){pauseAllAudiblePlayback('app-background');}}catch(e){}})();",
                            null);
                } catch (Exception e) {
                    e.getMessage();
                }
                try {
                    webView.onPause();
                } catch (Exception ignored) {
                }
                break;
            case 3: // broadcast profile-updated event
                // Calls the page hook when defined, then dispatches a DOM CustomEvent so any page
                // listener is notified too.
                try {
                    webView.evaluateJavascript(
                            "(function(){try{if(typeof window.__raldevanProfileUpdated==='function'){window.__raldevanProfileUpdated();}}catch(e){}"
                                    + "try{window.dispatchEvent(new CustomEvent('raldevan-profile-updated'));}catch(e){}})();",
                            null);
                } catch (Exception e) {
                    e.getMessage();
                }
                break;
            case 4: // emit audio logout event
                // Same pattern as the profile event: the optional page hook first, then the audio
                // logout CustomEvent.
                webView.evaluateJavascript(
                        "(function(){if(typeof window.__raldevanAudioLogoutDone==='function'){window.__raldevanAudioLogoutDone();}"
                        + "try{window.dispatchEvent(new CustomEvent('raldevan-audio-logout-done'));}catch(e){}})();",
                        null);
                break;
            // Any id above 4 lands here and emits the mall logout hook and event.
            default: // emit mall logout event
                try {
                    webView.evaluateJavascript(
                            "(function(){if(typeof window.__raldevanMallLogoutDone==='function'){window.__raldevanMallLogoutDone();}"
                            + "try{window.dispatchEvent(new CustomEvent('raldevan-mall-logout-done'));}catch(e){}})();",
                            null);
                } catch (Exception ignored) {
                }
                break;
        }
    }
}
