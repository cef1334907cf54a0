/*
 * Holds one record of ad-list data as plain mutable fields, with a getter and setter for each.
 * Four constructors fill longer and longer leading runs of the fields, in the order the fields are
 * declared. Any field a constructor does not take keeps the Java default, 0 for ints and null for
 * Strings, until its setter is called. No method checks or converts a value, so every getter
 * returns exactly what was last stored.
 */
package com.zalbetro.jminfolib.beans;

/**
 * Instances can be changed after construction through any setter, so every holder of the same
 * reference sees each change.
 */
public class BeanJMInfoList {
    /**
     * Fields are declared in the same order as the constructor parameters, which makes it easier
     * to match arguments to fields when reading a call.
     */
    private int info_mindex;
    private String info_mclick_url;
    private String info_mimage_url;
    private int info_pad_type;
    private int info_mpsubindex;
    /**
     * Unlike the other fields, this one has no underscore after info, and its accessors are named
     * getInfomaddday and setInfomaddday to match it.
     */
    private String infomaddday;
    private String info_mtext;
    private int info_pindex;
    private String info_mtitle;
    private String info_show;
    private int info_adindex;
    private int info_padnum;
    private int info_prioindex;
    private int info_randomnum;
    private int info_adtype;
    private String info_mpackage;
    /**
     * Only the 19-argument constructor or the setters fill info_cindex, info_divide and
     * info_xbutton; every shorter constructor leaves them at 0, 0 and null.
     */
    private int info_cindex;
    private int info_divide;
    private String info_xbutton;

    public int getInfo_cindex() {
        return info_cindex;
    }

    public void setInfo_cindex(int info_cindex) {
        this.info_cindex = info_cindex;
    }

    public int getInfo_divide() {
        return info_divide;
    }

    public void setInfo_divide(int info_divide) {
        this.info_divide = info_divide;
    }

    public String getInfo_xbutton() {
        return info_xbutton;
    }

    public void setInfo_xbutton(String info_xbutton) {
        this.info_xbutton = info_xbutton;
    }

    public int getInfo_prioindex() {
        return info_prioindex;
    }

    public void setInfo_prioindex(int info_prioindex) {
        this.info_prioindex = info_prioindex;
    }

    public String getInfo_mpackage() {
        return info_mpackage;
    }

    public void setInfo_mpackage(String info_mpackage) {
        this.info_mpackage = info_mpackage;
    }

    /**
     * Full constructor that sets all 19 fields. Many parameters next to each other share a type
     * (int or String), so two swapped arguments still compile and are stored without any error.
     */
    public BeanJMInfoList(int info_mindex, String info_mclick_url, String info_mimage_url, int info_pad_type, int info_mpsubindex, String infomaddday, String info_mtext, int info_pindex, String info_mtitle, String info_show, int info_adindex, int info_padnum, int info_prioindex, int info_randomnum, int info_adtype, String info_mpackage, int info_cindex, int info_divide, String info_xbutton) {
        this.info_mindex = info_mindex;
        this.info_mclick_url = info_mclick_url;
        this.info_mimage_url = info_mimage_url;
        this.info_pad_type = info_pad_type;
        this.info_mpsubindex = info_mpsubindex;
        this.infomaddday = infomaddday;
        this.info_mtext = info_mtext;
        this.info_pindex = info_pindex;
        this.info_mtitle = info_mtitle;
        this.info_show = info_show;
        this.info_adindex = info_adindex;
        this.info_padnum = info_padnum;
        this.info_prioindex = info_prioindex;
        this.info_randomnum = info_randomnum;
        this.info_adtype = info_adtype;
        this.info_mpackage = info_mpackage;
        this.info_cindex = info_cindex;
        this.info_divide = info_divide;
        this.info_xbutton = info_xbutton;
    }

    /**
     * Sets the first 16 fields, up to info_mpackage. For example, an object built here returns 0
     * from getInfo_cindex and getInfo_divide and null from getInfo_xbutton.
     */
    public BeanJMInfoList(int info_mindex, String info_mclick_url, String info_mimage_url, int info_pad_type, int info_mpsubindex, String infomaddday, String info_mtext, int info_pindex, String info_mtitle, String info_show, int info_adindex, int info_padnum, int info_prioindex, int info_randomnum, int info_adtype, String info_mpackage) {
        this.info_mindex = info_mindex;
        this.info_mclick_url = info_mclick_url;
        this.info_mimage_url = info_mimage_url;
        this.info_pad_type = info_pad_type;
        this.info_mpsubindex = info_mpsubindex;
        this.infomaddday = infomaddday;
        this.info_mtext = info_mtext;
        this.info_pindex = info_pindex;
        this.info_mtitle = info_mtitle;
        this.info_show = info_show;
        this.info_adindex = info_adindex;
        this.info_padnum = info_padnum;
        this.info_prioindex = info_prioindex;
        this.info_randomnum = info_randomnum;
        this.info_adtype = info_adtype;
        this.info_mpackage = info_mpackage;
    }

    public int getInfo_adindex() {
        return info_adindex;
    }

    public void setInfo_adindex(int info_adindex) {
        this.info_adindex = info_adindex;
    }

    public int getInfo_padnum() {
        return info_padnum;
    }

    public void setInfo_padnum(int info_padnum) {
        this.info_padnum = info_padnum;
    }

    public int getInfo_randomnum() {
        return info_randomnum;
    }

    public void setInfo_randomnum(int info_randomnum) {
        this.info_randomnum = info_randomnum;
    }

    public int getInfo_adtype() {
        return info_adtype;
    }

    public void setInfo_adtype(int info_adtype) {
        this.info_adtype = info_adtype;
    }

    /**
     * info_show is a String and is returned unparsed; it is null whenever the object came from the
     * 9-argument constructor and no setter was called.
     */
    public String getInfo_show() {
        return info_show;
    }

    public void setInfo_show(String info_show) {
        this.info_show = info_show;
    }

    /**
     * Shortest constructor: it sets the first 9 fields, up to info_mtitle. info_show and
     * info_mpackage stay null, and info_adindex, info_padnum, info_prioindex, info_randomnum,
     * info_adtype, info_cindex and info_divide all stay 0.
     */
    public BeanJMInfoList(
            int info_mindex,
            String info_mclick_url,
            String info_mimage_url,
            int info_pad_type,
            int info_mpsubindex,
            String infomaddday,
            String info_mtext,
            int info_pindex,
            String info_mtitle) {
        this.info_mindex = info_mindex;
        this.info_mclick_url = info_mclick_url;
        this.info_mimage_url = info_mimage_url;
        this.info_pad_type = info_pad_type;
        this.info_mpsubindex = info_mpsubindex;
        this.infomaddday = infomaddday;
        this.info_mtext = info_mtext;
        this.info_pindex = info_pindex;
        this.info_mtitle = info_mtitle;
    }

    /**
     * Same as the 9-argument constructor, plus info_show. Every field after info_show keeps its
     * default.
     */
    public BeanJMInfoList(
            int info_mindex,
            String info_mclick_url,
            String info_mimage_url,
            int info_pad_type,
            int info_mpsubindex,
            String infomaddday,
            String info_mtext,
            int info_pindex,
            String info_mtitle,
            String info_show) {
        this.info_mindex = info_mindex;
        this.info_mclick_url = info_mclick_url;
        this.info_mimage_url = info_mimage_url;
        this.info_pad_type = info_pad_type;
        this.info_mpsubindex = info_mpsubindex;
        this.infomaddday = infomaddday;
        this.info_mtext = info_mtext;
        this.info_pindex = info_pindex;
        this.info_mtitle = info_mtitle;
        this.info_show = info_show;
    }

    public int getInfo_mindex() {
        return info_mindex;
    }

    public void setInfo_mindex(int info_mindex) {
        this.info_mindex = info_mindex;
    }

    public String getInfo_mclick_url() {
        return info_mclick_url;
    }

    public void setInfo_mclick_url(String info_mclick_url) {
        this.info_mclick_url = info_mclick_url;
    }

    public String getInfo_mimage_url() {
        return info_mimage_url;
    }

    public void setInfo_mimage_url(String info_mimage_url) {
        this.info_mimage_url = info_mimage_url;
    }

    public int getInfo_pad_type() {
        return info_pad_type;
    }

    public void setInfo_pad_type(int info_pad_type) {
        this.info_pad_type = info_pad_type;
    }

    public int getInfo_mpsubindex() {
        return info_mpsubindex;
    }

    public void setInfo_mpsubindex(int info_mpsubindex) {
        this.info_mpsubindex = info_mpsubindex;
    }

    public String getInfomaddday() {
        return infomaddday;
    }

    public void setInfomaddday(String infomaddday) {
        this.infomaddday = infomaddday;
    }

    public String getInfo_mtext() {
        return info_mtext;
    }

    public void setInfo_mtext(String info_mtext) {
        this.info_mtext = info_mtext;
    }

    public int getInfo_pindex() {
        return info_pindex;
    }

    public void setInfo_pindex(int info_pindex) {
        this.info_pindex = info_pindex;
    }

    public String getInfo_mtitle() {
        return info_mtitle;
    }

    public void setInfo_mtitle(String info_mtitle) {
        this.info_mtitle = info_mtitle;
    }
}
