/*
 * Immutable record of a label, a description, a count and three flags, whose display text appends
 * the count when it is positive.
 */
package app.remote;

public final class CountedLabel {
    public final String label;
    public final String description;
    public final int count;
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final boolean thirdFlag;

    /**
     * The parameter order differs from the field order: count comes fifth, between secondFlag and
     * thirdFlag.
     */
    public CountedLabel(String label, String description, boolean firstFlag, boolean secondFlag, int count, boolean thirdFlag) {
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.thirdFlag = thirdFlag;
        this.label = label;
        this.count = count;
        this.description = description;
    }

    public final String getDisplayLabel() {
        String base = this.label;
        int count = this.count;
        // For "Inbox" with count 3 this gives "Inbox (3)"; a count of zero or less returns the
        // label unchanged.
        return count > 0 ? base + " (" + count + ")" : base;
    }
}
