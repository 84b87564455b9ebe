/*
 * Immutable pair of a language code and its display label.
 */
package app.background;

public final class LanguageOption {
  public final String code;
  public final String label;

  public LanguageOption(String c,String l){
    code=c;
    label=l;
  }
}
