package unnamed;

/**
 * Holds a header, body and code, each set once in the constructor.
 */
public final class ScheduledItem {
    public final ResponseHeader header;
    public final ResponseBody body;
    public final int code;

    public ScheduledItem(ResponseHeader header, ResponseBody body, int code) {
        this.header = header;
        this.body = body;
        this.code = code;
    }
}
