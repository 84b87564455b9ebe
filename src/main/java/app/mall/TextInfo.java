package app.mall;

/**
 * The three-argument constructor stores both strings as given, nulls included. The four-argument
 * one never stores null.
 */
public final class TextInfo {
    public final boolean flag;
    public final String text;
    public final String hint;

	public TextInfo(final String text, final String hint, final boolean flag) {
		this.flag = flag;
		this.text = text;
		this.hint = hint;
	}
	
	// Null-safe variant that trims both strings; the last parameter only selects this overload.
	public TextInfo(final String text, final String hint, final boolean flag, final boolean trim) {
		this.flag = flag;
		this.text = (text == null) ? "" : text.trim();
		this.hint = (hint == null) ? "" : hint.trim();
	}
}
