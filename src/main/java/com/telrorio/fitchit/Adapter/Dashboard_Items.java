/*
 * Holds the five strings for one dashboard row: name, unit, date, reading and type.
 * Dashboard_Adapter shows the first four and uses the type to pick the screen opened on tap.
 */
package com.telrorio.fitchit.Adapter;

public class Dashboard_Items
{
    /**
     * All fields are package-private and stay null until their setters are called.
     */
    String dName,dUnit,dDate,dReading,dType;

    public String getdName() {
        return dName;
    }

    public void setdName(String dName) {
        this.dName = dName;
    }

    public String getdUnit() {
        return dUnit;
    }

    public void setdUnit(String dUnit) {
        this.dUnit = dUnit;
    }

    public String getdDate() {
        return dDate;
    }

    public void setdDate(String dDate) {
        this.dDate = dDate;
    }

    public String getdReading() {
        return dReading;
    }

    public void setdReading(String dReading) {
        this.dReading = dReading;
    }

    public String getdType() {
        return dType;
    }

    public void setdType(String dType) {
        this.dType = dType;
    }
}
