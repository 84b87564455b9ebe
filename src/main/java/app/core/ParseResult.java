package app.core;

/** A parsed server answer: the data object it carried and whether the call succeeded. */
public final class ParseResult {
    public final Object data;
    public final boolean ok;

    public ParseResult(Object data, boolean ok) {
        this.data = data;
        this.ok = ok;
    }
}
