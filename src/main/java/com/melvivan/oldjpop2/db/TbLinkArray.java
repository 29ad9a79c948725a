/*
 * A list of TbLink entries that can be sent through a Parcel, and searched, reordered and
 * renumbered in place. The parcel form is the entry count followed by each TbLink's own encoding,
 * and readFromParcel reads it back in that order. getLinkFromId scans linearly and works in any
 * order, while getLinkBinSearch relies on sortByAppLinkId having run first. sort orders by score,
 * setAdTop moves ad entries to the front and shuffle randomizes the order. renumber writes 1-based
 * positions into m_nNo, so it belongs after whichever reordering the caller applies.
 */
package com.melvivan.oldjpop2.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvivan.oldjpop2.data.Const;
import com.melvivan.oldjpop2.data.Global;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class TbLinkArray extends ArrayList<TbLink> implements Parcelable {

    //Parcelable 을 구현하려면 Parcelable.Creator 를 구현해야 한다.
    public static final Parcelable.Creator<TbLinkArray> CREATOR = new Parcelable.Creator<TbLinkArray>() {
        public TbLinkArray createFromParcel(Parcel source) {
            return new TbLinkArray(source);
        }

        public TbLinkArray[] newArray(int size) {
            return new TbLinkArray[size];
        }
    };

    public TbLinkArray() {
    }

    public TbLinkArray(Parcel source) {
        readFromParcel(source);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The count goes first because readFromParcel needs it to know how many TbLink records follow.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.size());
        for (int i = 0; i < this.size(); i++) {
            TbLink node = get(i);
            node.writeToParcel(dest, flags);
        }
    }

    /**
     * Appends to the current contents rather than replacing them; when called from the Parcel
     * constructor the list starts empty.
     */
    public void readFromParcel(Parcel source) {
        int size = source.readInt();
        for (int i = 0; i < size; i++) {
            this.add(new TbLink(source));
        }
    }

    /**
     * Needs the list sorted ascending by m_nAppLinkId, as sortByAppLinkId leaves it. Ranges over 2
     * split at the midpoint, and 1 or 2 elements are compared directly. Example: for size 5 the
     * first call is (0,4), which checks index 2.
     */
    private int binSearch(int startNum, int endNum, int searchId) {
        int half = (startNum + endNum) / 2;
        int range = (endNum - startNum) + 1;
        if (range > 2) {
            if (!isValidIndex(half)) return -1;
            int thisId = get(half).m_nAppLinkId;
            if (thisId == searchId) return half;
            else if (searchId < thisId) return binSearch(startNum, half - 1, searchId);
            else return binSearch(half + 1, endNum, searchId);
        }
        if (range == 2) {
            if (!isValidIndex(startNum)) return -1;
            if (get(startNum).m_nAppLinkId == searchId) return startNum;
            if (!isValidIndex(endNum)) return -1;
            if (get(endNum).m_nAppLinkId == searchId) return endNum;
        } else {
            if (!isValidIndex(startNum)) return -1;
            if (get(startNum).m_nAppLinkId == searchId) return startNum;
        }
        return -1;
    }

    boolean isValidIndex(int idx) {
        return (idx >= 0 && idx < size()) ? true : false;
    }

    /**
     * Linear scan that returns the first match, so it works in any order and with duplicate ids.
     */
    public int getIndexFromId(int nAppLinkId) {
        for (int i = 0; i < this.size(); i++) {
            if (get(i).m_nAppLinkId == nAppLinkId) return i;
        }
        return -1;
    }

    /**
     * For an empty list binSearch gets (0,-1), which has range 0; index 0 then fails isValidIndex,
     * so this returns null.
     */
    public TbLink getLinkBinSearch(int searchId) {
        int idx = binSearch(0, this.size() - 1, searchId);
        if (idx < 0) return null;
        return get(idx);
    }

    public TbLink getLinkFromId(int nAppLinkId) {
        int idx = getIndexFromId(nAppLinkId);
        if (idx < 0) return null;
        return get(idx);
    }

    /**
     * Positions are 1-based: the first entry gets m_nNo 1.
     */
    public void renumber() {
        for (int i = 0; i < size(); i++) {
            TbLink node = get(i);
            node.m_nNo = i + 1;
        }
    }

    /**
     * Moves entries whose m_nPlayType is PLAYTYPE_AD or PLAYTYPE_DYN_AD to the front, and other
     * entries keep their relative order. The ads are put back in the order they were collected,
     * last first, so [A1, x, A2] becomes [A2, A1, x].
     */
    public void setAdTop() {
        TbLinkArray adArray = new TbLinkArray();
        // Walking backward keeps the indexes not yet visited valid after each remove(i).
        for (int i = size() - 1; i >= 0; i--) {
            TbLink node = get(i);
            if (node.m_nPlayType == Const.PLAYTYPE_AD || node.m_nPlayType == Const.PLAYTYPE_DYN_AD) {
                remove(i);
                adArray.add(node);
            }
        }
        if (adArray.size() > 0) {
            for (int i = adArray.size() - 1; i >= 0; i--) {
                this.add(0, adArray.get(i));
            }
        }
    }

    /**
     * Draws entries one at a time without replacement into a temporary list, then appends them
     * back, so each entry appears exactly once. The generator is seeded from
     * Global.getCurrentTime(), and lists of 0 or 1 entries are returned unchanged.
     */
    public void shuffle() {
        TbLinkArray list = new TbLinkArray();
        if (size() < 2) return;
        Random random = new Random();
        random.setSeed(Global.getCurrentTime());
        while (size() > 0) {
            int nIndex = 0;
            if (size() != 1) nIndex = random.nextInt(size());
            list.add(get(nIndex));
            remove(nIndex);
        }
        for (int i = 0; i < list.size(); i++) add(list.get(i));
        list.clear();
    }

    /**
     * Highest m_nScore comes first; equal scores fall back to ascending m_nAppLinkId, so ties
     * always land in the same order.
     */
    public void sort() {
        Comparator<TbLink> comparator = new ScoreComparator();
        Collections.sort(this, comparator);
    }

    public class ScoreComparator implements Comparator<TbLink> {
        @Override
        public int compare(TbLink nodeA, TbLink nodeB) {
            int nResult;
            // Negating the result turns ascending into descending score.
            nResult = compareInt(nodeA.m_nScore, nodeB.m_nScore) * -1;  //by score
            if (nResult == 0) nResult = compareInt(nodeA.m_nAppLinkId, nodeB.m_nAppLinkId);
            return nResult;
        }

        /**
         * Returns -1, 0 or 1 by comparing rather than subtracting, so values far apart cannot
         * overflow the result.
         */
        public int compareInt(int a, int b) {
            return (a > b) ? 1 : ((a == b) ? 0 : -1);
        }
    }

    /**
     * Must run before getLinkBinSearch, which assumes ascending m_nAppLinkId.
     */
    public void sortByAppLinkId() {
        Comparator<TbLink> comparator = new AppLinkIdComparator();
        Collections.sort(this, comparator);
    }

    public class AppLinkIdComparator implements Comparator<TbLink> {
        @Override
        public int compare(TbLink nodeA, TbLink nodeB) {
            int nResult;
            nResult = compareInt(nodeA.m_nAppLinkId, nodeB.m_nAppLinkId);
            return nResult;
        }

        public int compareInt(int a, int b) {
            return (a > b) ? 1 : ((a == b) ? 0 : -1);
        }
    }

}
