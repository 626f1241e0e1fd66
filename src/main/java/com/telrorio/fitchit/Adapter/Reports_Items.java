/*
 * Holds the data for one report row. Callers fill it through the setters, and Reports_Adapter
 * reads it when binding.
 */
package com.telrorio.fitchit.Adapter;

import android.graphics.Bitmap;

public class Reports_Items {

    /**
     * The adapter compares rFileType against "img" and "pdf". rCreatedon has to match yyyy-MM-dd
     * kk:mm:ss for getDate to format it.
     */
    String rSrid,rName,rNote,rFilepath,rFileType,rCreatedon;
    Bitmap bitmap;

    public String getrSrid() {
        return rSrid;
    }

    public void setrSrid(String rSrid) {
        this.rSrid = rSrid;
    }

    public String getrName() {
        return rName;
    }

    public void setrName(String rName) {
        this.rName = rName;
    }

    public String getrNote() {
        return rNote;
    }

    public void setrNote(String rNote) {
        this.rNote = rNote;
    }

    public String getrFilepath() {
        return rFilepath;
    }

    public void setrFilepath(String rFilepath) {
        this.rFilepath = rFilepath;
    }

    public String getrFileType() {
        return rFileType;
    }

    public void setrFileType(String rFileType) {
        this.rFileType = rFileType;
    }



    public String getrCreatedon() {
        return rCreatedon;
    }

    public void setrCreatedon(String rCreatedon) {
        this.rCreatedon = rCreatedon;
    }


    /**
     * Shown as the row thumbnail only when the file type is "img".
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
