package app.mall;

import android.view.View;

import app.bridge.ResponseHandler;

/** A comment's avatar (kind 0): the comment goes to the sheet's handler. */
public final class AvatarClickListener implements View.OnClickListener {
    public final ResponseHandler handler;
    public final int kind;
    public final FeedbackComment comment;

    public AvatarClickListener(ResponseHandler handler, int kind, FeedbackComment comment) {
        this.handler = handler;
        this.kind = kind;
        this.comment = comment;
    }

    @Override
    public void onClick(View view) {
        handler.handle(comment);
    }
}
