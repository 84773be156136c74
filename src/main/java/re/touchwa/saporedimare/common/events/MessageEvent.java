package re.touchwa.saporedimare.common.events;

/**
 * Posted on the EventBus; the TWRMainActivity on screen shows it. Type 0 is an information, 1 an
 * error.
 */
public class MessageEvent {
    public final int type;
    public final String message;
    public final String title;

    public MessageEvent(int type, String message) {
        this(type, message, "");
    }

    public MessageEvent(int type, String message, String title) {
        this.type = type;
        this.message = message;
        this.title = title;
    }
}
