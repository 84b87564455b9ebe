package app.ui.handlers;

import java.util.List;

/**
 * One chat message as the customer-service list shows it: the text, its time (shown under the
 * bubble), who sent it, and the type ("image" or "video") of each attachment.
 */
public final class ModalClickListener {
    public final long messageId;
    public final boolean isMe;
    public final String content;
    public final String subtitle;
    public final long sessionId;
    public final List<String> mediaTypes;

    public ModalClickListener(long messageId, boolean isMe, String content, String subtitle, long sessionId, List<String> mediaTypes) {
        this.messageId = messageId;
        this.isMe = isMe;
        this.content = content;
        this.subtitle = subtitle;
        this.sessionId = sessionId;
        this.mediaTypes = mediaTypes;
    }
}
