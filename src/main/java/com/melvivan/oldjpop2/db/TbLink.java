/*
 * Holds one song's data and the list flags beside it, and passes it between Android components as
 * a Parcelable or copies it in place with set. A field added here must also go into both parcel
 * methods, at the same position in each, and into set.
 */
package com.melvivan.oldjpop2.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song row of tb_link2, with the runtime flags the lists keep beside it (favorite, selection,
 * display number). Strings are never null.
 */
public class TbLink implements Parcelable {

    public int m_nAppLinkId = 0;
    public int m_nGroupId = 0;
    public int m_nLinkId = 0;
    public String m_strIcon = "";
    public String m_strTitle = "";
    public String m_strLowerTitle = "";
    public int m_nMediaType = 0;
    public int m_nPlayType = 0;
    public int m_nSortType = 0;
    public String m_strLink = "";
    public String m_strTime = "";
    public int m_nScore = 0;
    public int m_nMin = 0;
    public int m_nMax = 0;
    public int m_nCheckMode = 0;
    public String m_strGroupName = "";
    /**
     * m_bFav, m_bSelected and m_nNo travel through the parcel and set like the song data.
     */
    public boolean m_bFav = false;
    public boolean m_bSelected = false;
    public int m_nNo = 0;

    public TbLink() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    public TbLink(Parcel source) {
        m_nAppLinkId = source.readInt();
        m_nGroupId = source.readInt();
        m_nLinkId = source.readInt();
        m_strIcon = source.readString();
        m_strTitle = source.readString();
        m_strLowerTitle = source.readString();
        m_nMediaType = source.readInt();
        m_nPlayType = source.readInt();
        m_nSortType = source.readInt();
        m_strLink = source.readString();
        m_strTime = source.readString();
        m_nScore = source.readInt();
        m_nMin = source.readInt();
        m_nMax = source.readInt();
        m_nCheckMode = source.readInt();
        m_strGroupName = source.readString();
        // Booleans are written as ints, 1 or 0, so any non-zero int reads back as true.
        m_bFav = source.readInt() != 0;
        m_bSelected = source.readInt() != 0;
        m_nNo = source.readInt();
    }

    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    /**
     * The order here must match the Parcel constructor exactly, since Parcel reads by position.
     * Swapping two ints would silently exchange their values.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(m_nAppLinkId);
        dest.writeInt(m_nGroupId);
        dest.writeInt(m_nLinkId);
        dest.writeString(m_strIcon);
        dest.writeString(m_strTitle);
        dest.writeString(m_strLowerTitle);
        dest.writeInt(m_nMediaType);
        dest.writeInt(m_nPlayType);
        dest.writeInt(m_nSortType);
        dest.writeString(m_strLink);
        dest.writeString(m_strTime);
        dest.writeInt(m_nScore);
        dest.writeInt(m_nMin);
        dest.writeInt(m_nMax);
        dest.writeInt(m_nCheckMode);
        dest.writeString(m_strGroupName);
        dest.writeInt(m_bFav ? 1 : 0);
        dest.writeInt(m_bSelected ? 1 : 0);
        dest.writeInt(m_nNo);
    }

    /**
     * Copies every field from node. The strings are shared references.
     */
    public void set(TbLink node) {
        m_nAppLinkId = node.m_nAppLinkId;
        m_nGroupId = node.m_nGroupId;
        m_nLinkId = node.m_nLinkId;
        m_strIcon = node.m_strIcon;
        m_strTitle = node.m_strTitle;
        m_strLowerTitle = node.m_strLowerTitle;
        m_nMediaType = node.m_nMediaType;
        m_nPlayType = node.m_nPlayType;
        m_nSortType = node.m_nSortType;
        m_strLink = node.m_strLink;
        m_strTime = node.m_strTime;
        m_nScore = node.m_nScore;
        m_nMin = node.m_nMin;
        m_nMax = node.m_nMax;
        m_nCheckMode = node.m_nCheckMode;
        m_strGroupName = node.m_strGroupName;
        m_bFav = node.m_bFav;
        m_bSelected = node.m_bSelected;
        m_nNo = node.m_nNo;
    }
}
