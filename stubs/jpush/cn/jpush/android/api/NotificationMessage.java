/*
 * Stand-in for JPush (not served by any registry): the notification a push delivers, holding
 * only the member the app reads.
 */
package cn.jpush.android.api;

public class NotificationMessage {
    /** The push's extra fields as a JSON object text, e.g. {"deepLink":"raldevan://..."}. */
    public String notificationExtras;

    public NotificationMessage(String notificationExtras) {
        this.notificationExtras = notificationExtras;
    }
}
