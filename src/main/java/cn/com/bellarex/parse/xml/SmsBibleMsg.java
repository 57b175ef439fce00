/*
 * Holds one message's id, text, category and page, plus a favourite flag the caller sets after
 * reading. The Parcel constructor and writeToParcel must keep the same field order (msgId,
 * content, tabId, position, status), because a parcel carries no field names and any mismatch
 * would shift every later value.
 */
package cn.com.bellarex.parse.xml;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One SMS bible message, read by {@link BibleXmlParser#parseMsgs} from a {@code <msg>} element. It
 * is sent to the UI in a parcelable array list extra.
 */
public class SmsBibleMsg implements Parcelable {

    private final String msgId;
    private final String content;
    private final int tabId;
    private final int position;
    /** 1 when the message is in the local favourites (smsbible_message), else 0. */
    private int status;

    /**
     * Package-private, so only code in this package, such as the parser, builds messages; status
     * stays 0 until setStatus marks a favourite.
     */
    SmsBibleMsg(String msgId, String content, int tabId, int position) {
        this.msgId = msgId;
        this.content = content;
        this.tabId = tabId;
        this.position = position;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; status is restored too, so a
     * favourite mark survives the trip to the UI.
     */
    private SmsBibleMsg(Parcel in) {
        msgId = in.readString();
        content = in.readString();
        tabId = in.readInt();
        position = in.readInt();
        status = in.readInt();
    }

    public String getContent() {
        return content;
    }

    /** The message code; stored in the code column of smsbible_message. */
    public String getMsgId() {
        return msgId;
    }

    public int getTabId() {
        return tabId;
    }

    /** The page index the message was fetched with. */
    public int getPosition() {
        return position;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(content);
        dest.writeInt(tabId);
        dest.writeInt(position);
        dest.writeInt(status);
    }

    /**
     * Android finds this static field by name to rebuild messages, including those in the
     * ArrayList extra the UI reads.
     */
    public static final Parcelable.Creator<SmsBibleMsg> CREATOR = new Parcelable.Creator<SmsBibleMsg>() {
        @Override
        public SmsBibleMsg createFromParcel(Parcel in) {
            return new SmsBibleMsg(in);
        }

        @Override
        public SmsBibleMsg[] newArray(int size) {
            return new SmsBibleMsg[size];
        }
    };
}
