/*
 * An immutable category record holding id, display name and message count, all set once by the
 * package-private constructor, so only code in this package can create one.
 */
package cn.com.bellarex.parse.xml;

/**
 * One SMS bible category, read by {@link BibleXmlParser#parseTabs} from a {@code <tab>} element and
 * stored in the smsbible_tab table (tab_id, name, msgcount).
 */
public class SmsBibleTab {

    private final int id;
    private final String name;
    private final int msgCount;

    SmsBibleTab(int id, String name, int msgCount) {
        this.id = id;
        this.name = name;
        this.msgCount = msgCount;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The number of messages the category holds on the server. */
    public int getMsgCount() {
        return msgCount;
    }
}
