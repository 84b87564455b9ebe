package app.mall;

import android.content.Context;

import org.json.JSONObject;

/** The one-line summary of a notification in the message center. */
public final class MessageFormatter {
    private MessageFormatter() {
    }

    /** The notification's text, or its title when it has no text. */
    public static String summarize(Context context, JSONObject item) {
        String text = MallApi.buildNotificationText(context, item);
        return text.isEmpty() ? MallApi.getNotificationText(context, item) : text;
    }
}
