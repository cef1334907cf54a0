package com.zalbetro.jminfolib.archive;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zalbetro.jminfolib.beans.BeanJMInfoList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Process-wide store of the ad lists by section and of the decoded ad images by file name.
 */
public class JMInfoADArchive {
    /**
     * This is the key of the slide section, the one that sort_prio_slide shuffles.
     */
    private static final String SLIDE_SECTION = "3";

    private static JMInfoADArchive instance;

    private final HashMap<String, ArrayList<BeanJMInfoList>> sections = new HashMap<>();
    private final HashMap<String, Drawable> images = new HashMap<>();
    private boolean isDataReady = false;

    /**
     * The context is not used. The instance is made once, under the class lock.
     */
    public static synchronized JMInfoADArchive getInstance(Context context) {
        if (instance == null) {
            instance = new JMInfoADArchive();
        }
        return instance;
    }

    /**
     * A missing section is made empty and kept, since callers add to the list they get.
     */
    public synchronized ArrayList<BeanJMInfoList> getADInfo_section(String section) {
        ArrayList<BeanJMInfoList> list = sections.get(section);
        if (list == null) {
            list = new ArrayList<>();
            sections.put(section, list);
        }
        return list;
    }

    public synchronized void putADInfo_section(String section, ArrayList<BeanJMInfoList> list) {
        // This replaces the stored list. A list returned earlier for the same section is then
        // detached.
        sections.put(section, list);
    }

    /**
     * The number of ads in all sections.
     */
    public synchronized int getADInfoSize() {
        int size = 0;
        for (ArrayList<BeanJMInfoList> list : sections.values()) {
            size += list.size();
        }
        return size;
    }

    /**
     * Empties every section's list and keeps the sections.
     */
    public synchronized void clearADListArchive() {
        // Lists handed out by getADInfo_section are the same objects, so the callers' lists are
        // emptied as well.
        for (ArrayList<BeanJMInfoList> list : sections.values()) {
            list.clear();
        }
    }

    public synchronized void clearHashMap() {
        // Lists handed out earlier keep their items but are no longer in the archive.
        sections.clear();
    }

    public synchronized Drawable getADImage(String fileName) {
        return images.get(fileName);
    }

    public synchronized void putADImage(String fileName, Drawable image) {
        images.put(fileName, image);
    }

    public synchronized boolean getIsDataReady() {
        return isDataReady;
    }

    public synchronized void setIsDataReady(boolean isDataReady) {
        this.isDataReady = isDataReady;
    }

    /**
     * Most recent first, by the day each ad was added.
     */
    public synchronized void sort() {
        for (ArrayList<BeanJMInfoList> list : sections.values()) {
            Collections.sort(list, new Comparator<BeanJMInfoList>() {
                @Override
                public int compare(BeanJMInfoList a, BeanJMInfoList b) {
                    // The values are compared as text, b before a. Newest first holds only while
                    // all values have the same length, since "9" sorts before "10".
                    return String.valueOf(b.getInfomaddday()).compareTo(String.valueOf(a.getInfomaddday()));
                }
            });
        }
    }

    /**
     * By priority index, ascending or descending.
     */
    public synchronized void sort_prio(final boolean ascending) {
        for (ArrayList<BeanJMInfoList> list : sections.values()) {
            Collections.sort(list, new Comparator<BeanJMInfoList>() {
                @Override
                public int compare(BeanJMInfoList a, BeanJMInfoList b) {
                    // Integer.compare gives -1, 0 or 1, so negating it cannot overflow.
                    int order = Integer.compare(a.getInfo_prioindex(), b.getInfo_prioindex());
                    return ascending ? order : -order;
                }
            });
        }
    }

    /**
     * By priority, with the slide section shuffled instead when slideRandom is set.
     */
    public synchronized void sort_prio_slide(boolean ascending, boolean slideRandom) {
        // Collections.sort is stable. The shuffle then replaces only the slide section's order.
        sort_prio(ascending);
        if (slideRandom && sections.containsKey(SLIDE_SECTION)) {
            Collections.shuffle(sections.get(SLIDE_SECTION));
        }
    }

    public synchronized void destroyJMInfoADArchive() {
        sections.clear();
        images.clear();
        isDataReady = false;
        // After this, getInstance builds a new archive. Old references still point to this emptied
        // one.
        synchronized (JMInfoADArchive.class) {
            instance = null;
        }
    }
}
