/*
 * A single-method contract for handing an AppHelper to a receiver.
 */
package app.emoji;

import app.exec.AppHelper;

public interface ResultListener {
    void deliverResult(AppHelper appHelper);
}
