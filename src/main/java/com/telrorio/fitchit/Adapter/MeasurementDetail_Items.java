/*
 * Holds one stored reading of a measurement: the reading, unit, date and time strings, plus the
 * table it lives in, its type and its sr_id. MeasurementsDetails_Adapter uses the table name and
 * sr_id to delete the row, and the type to pick the editor and the dashboard entry to update.
 */
package com.telrorio.fitchit.Adapter;

public class MeasurementDetail_Items
{
    /**
     * Every field is a String, including the sr_id row key, which is passed straight into SQL
     * selection arguments.
     */
    String mReading,mUnit,mDate,mTime,mTablename,mType,mSrid;

    public String getmSrid() {
        return mSrid;
    }

    public void setmSrid(String mSrid) {
        this.mSrid = mSrid;
    }

    public String getmReading() {
        return mReading;
    }

    public void setmReading(String mReading) {
        this.mReading = mReading;
    }

    public String getmUnit() {
        return mUnit;
    }

    public void setmUnit(String mUnit) {
        this.mUnit = mUnit;
    }

    public String getmDate() {
        return mDate;
    }

    public void setmDate(String mDate) {
        this.mDate = mDate;
    }

    public String getmTime() {
        return mTime;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }

    public String getmTablename() {
        return mTablename;
    }

    public void setmTablename(String mTablename) {
        this.mTablename = mTablename;
    }

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }
}
