/*
 * Converts between a post's text and its hashtags, stored as a final line of space-separated
 * #tags. joinTextWithTags writes that line under the body within 200 characters, parseTagText
 * splits it back off, and both pass tags through normalizeTags.
 */
package app.mall;

import app.runner.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TagTextUtils {
    private static final int MAX_TAG_COUNT = 5;
    private static final int MAX_TAG_LENGTH = 12;
    /**
     * Matches # or full-width ＃ followed by characters that are neither whitespace nor a hash;
     * group 1 is the tag text.
     */
    public static final Pattern TAG_PATTERN = Pattern.compile("[#＃]([^\\s#＃]+)");
    public static final Pattern TAG_LINE_PATTERN = Pattern.compile("^(?:[#＃][^\\s#＃]+)(?:\\s+[#＃][^\\s#＃]+)*$");

    public static String joinTextWithTags(String text, List<String> rawTags) {
        List<String> tags = normalizeTags(rawTags);
        StringBuilder tagLine = new StringBuilder();
        for (int i = 0; i < tags.size(); i++) {
            if (i > 0) tagLine.append(' ');
            tagLine.append('#').append(tags.get(i));
        }
        String tagText = tagLine.toString();
        String body = text == null ? "" : text.trim();
        if (tagText.isEmpty()) return body.length() > 200 ? body.substring(0, 200) : body;
        // The body gets what the tag line leaves of 200, minus one for the newline, e.g. tag line
        // "#a #b" (5 characters) leaves 194 characters for a non-empty body.
        int bodyLimit = 200 - tagText.length();
        bodyLimit -= body.isEmpty() ? 0 : 1;
        if (bodyLimit <= 0) return tagText.length() > 200 ? tagText.substring(0, 200) : tagText;
        if (body.length() > bodyLimit) body = body.substring(0, bodyLimit);
        return body.isEmpty() ? tagText : StringUtils.concat(body, "\n", tagText);
    }

    public static app.prefs.AppPrefs parseTagText(String rawContent) {
        String normalized = rawContent == null ? "" : rawContent.trim();
        if (normalized.isEmpty()) {
            return new app.prefs.AppPrefs("", 3, new ArrayList<String>());
        }
        List<String> lines = new ArrayList<String>();
        // A limit of -1 keeps empty lines, so blank lines inside the body survive the rejoin
        // below.
        for (String line : normalized.split("\\n", -1)) lines.add(line);
        List<String> tags = new ArrayList<String>();
        if (!lines.isEmpty()) {
            String lastLine = ((String) app.util.InlineHelpers.fromEnd(1, lines)).trim();
            String candidate = lastLine.trim();
            // Only a last line made entirely of hashtags counts as the tag line; "hello\n#a #b"
            // gives body "hello" and tags [a, b], while a last line "see #a" stays body text.
            if (!candidate.isEmpty() && TAG_LINE_PATTERN.matcher(candidate).matches()) {
                List<String> rawTags = new ArrayList<String>();
                Matcher matcher = TAG_PATTERN.matcher(lastLine);
                while (matcher.find()) rawTags.add(matcher.group(1));
                tags = normalizeTags(rawTags);
                lines.remove(lines.size() - 1);
            }
        }
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) body.append('\n');
            body.append(lines.get(i));
        }
        return new app.prefs.AppPrefs(body.toString().trim(), 3, tags);
    }

    public static ArrayList<String> normalizeTags(List<String> rawTags) {
        LinkedHashSet<String> dedupe = new LinkedHashSet<String>();
        ArrayList<String> tags = new ArrayList<String>();
        if (rawTags == null) return tags;
        for (String raw : rawTags) {
            if (raw == null) continue;
            String text = raw.trim();
            // Strips any run of leading # or ＃, then removes whitespace and hashes anywhere
            // inside, so " #foo bar" becomes "foobar".
            while (text.startsWith("#") || text.startsWith("＃")) {
                text = text.substring(1).trim();
            }
            text = text.replaceAll("[\\s#＃]+", "");
            if (text.isEmpty()) continue;
            if (text.length() > MAX_TAG_LENGTH) text = text.substring(0, MAX_TAG_LENGTH);
            // Duplicates are compared case-insensitively and the first spelling is kept, e.g.
            // [Foo, foo] gives [Foo]; truncation to 12 characters happens before this check.
            String key = text.toLowerCase(Locale.ROOT);
            if (!dedupe.add(key)) continue;
            tags.add(text);
            if (tags.size() >= MAX_TAG_COUNT) break;
        }
        return tags;
    }
}
