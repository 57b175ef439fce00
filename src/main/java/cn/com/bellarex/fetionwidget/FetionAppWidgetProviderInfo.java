/*
 * A Parcelable holder for one widget's metadata: its provider component, grid span, sort order,
 * minimum size, update period, resize mode, configure component, label and description resource.
 * The Parcel constructor must read the fields in exactly the order writeToParcel writes them, with
 * each nullable ComponentName preceded by a 1/0 presence flag.
 */
package cn.com.bellarex.fetionwidget;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;

public class FetionAppWidgetProviderInfo implements Parcelable
{
    public int minWidth;
    public int minHeight;
    public int updatePeriod;
    public int resizeMode;
    public int previewImage;
    public ComponentName configure;
    public String label;
    public int descriptionRes;
    public ComponentName provider;
    /**
     * A value of -1 marks sortOrder, spanX and spanY as not set; FetionWidgetInfos assigns real
     * values.
     */
    public int sortOrder = -1;
    public int spanX = -1;
    public int spanY = -1;

    public FetionAppWidgetProviderInfo()
    {
    }
    
    /**
     * If you change the read order here, change writeToParcel the same way, or every later field
     * picks up a shifted value.
     */
    public FetionAppWidgetProviderInfo(Parcel in)
    {
        // A nonzero flag means a ComponentName follows in the parcel; zero leaves provider null
        // and nothing more is read for it.
        if (in.readInt() != 0)
        {
            provider = new ComponentName(in);
        }
        spanX = in.readInt();
        spanY = in.readInt();
        sortOrder = in.readInt();

        minWidth = in.readInt();
        minHeight = in.readInt();
        updatePeriod = in.readInt();
        resizeMode = in.readInt();
        if (in.readInt() != 0)
        {
            configure = new ComponentName(in);
        }
        label = in.readString();
        descriptionRes = in.readInt();
    }

    /**
     * The layout is flag+provider, spanX, spanY, sortOrder, minWidth, minHeight, updatePeriod,
     * resizeMode, flag+configure, label, descriptionRes. previewImage is not written, so a copy
     * rebuilt from the parcel has previewImage 0.
     */
    public void writeToParcel(Parcel dout, int flags)
    {
        if (provider != null)
        {
            dout.writeInt(1);
            provider.writeToParcel(dout, flags);
        }
        else
        {
            dout.writeInt(0);
        }
        dout.writeInt(spanX);
        dout.writeInt(spanY);
        dout.writeInt(sortOrder);

        dout.writeInt(minWidth);
        dout.writeInt(minHeight);
        dout.writeInt(updatePeriod);
        dout.writeInt(resizeMode);
        if (configure != null)
        {
            dout.writeInt(1);
            configure.writeToParcel(dout, flags);
        }
        else
        {
            dout.writeInt(0);
        }
        dout.writeString(label);
        dout.writeInt(descriptionRes);
    }

    public static final Parcelable.Creator<FetionAppWidgetProviderInfo> CREATOR = new Parcelable.Creator<FetionAppWidgetProviderInfo>()
    {
        // createFromParcel and newArray are the Creator methods the platform calls, and they hand
        // off to these two helpers.
        public FetionAppWidgetProviderInfo parseParcel(Parcel in)
        {
            return new FetionAppWidgetProviderInfo(in);
        }

        public FetionAppWidgetProviderInfo createFromParcel(Parcel source)
        {
            return parseParcel(source);
        }

        public FetionAppWidgetProviderInfo[] createArray(int size)
        {
            return new FetionAppWidgetProviderInfo[size];
        }

        public FetionAppWidgetProviderInfo[] newArray(int size)
        {
            return createArray(size);
        }
    };

    public int describeContents()
    {
        return 0;
    }

    public String toString()
    {
        // Only the provider is included in the text.
        return "FetionWidgetProviderInfo : provider = " + provider + ")";
    }
}
