/*
 * An immutable value holding the five string attributes of one image entry; all are set once in
 * the package-private constructor, so only this package creates slots.
 */
package cn.com.bellarex.parse.xml;

/**
 * One background image entry of the home screen, read by {@link XmlConfigReader#parseResolutions}
 * from an {@code <image>} element of the chosen {@code <resolution>}.
 */
public class ResolutionSlot {

    private final String resolutionId;
    private final String content;
    /**
     * Dates and priority are kept as raw strings: nothing here checks their format or whether they
     * are null, and parsing and comparing them is left to the caller.
     */
    private final String start;
    private final String end;
    private final String period;

    ResolutionSlot(String resolutionId, String content, String start, String end, String period) {
        this.resolutionId = resolutionId;
        this.content = content;
        this.start = start;
        this.end = end;
        this.period = period;
    }

    /** The id of the resolution this slot belongs to; the client sends it back as its version. */
    public String getResolutionId() {
        return resolutionId;
    }

    /** The image URL. */
    public String getContent() {
        return content;
    }

    /** Start of the validity range, "yyyy-MM-dd HH:mm:ss". */
    public String getStart() {
        return start;
    }

    /** End of the validity range, "yyyy-MM-dd HH:mm:ss". */
    public String getEnd() {
        return end;
    }

    /** Priority as an integer string; among the slots active now the highest one is shown. */
    public String getPeriod() {
        return period;
    }
}
