/*
 * Describes one kind of measurement: its display name, unit, type key, table name, a Class value
 * and an icon resource id. The static get fills all six fields in one call. Measurements_Adapter
 * reads the name, unit, icon and type.
 */
package com.telrorio.fitchit.Adapter;

public class Measurements_Items
{
    String mName,mUnit,mType,mTableName;
    /**
     * A raw Class is stored here. Nothing in the adapters shown reads it.
     */
    Class mClass;
    /**
     * A drawable resource id, passed to ImageView.setImageResource when a row is bound.
     */
    int mIcon;

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmUnit() {
        return mUnit;
    }

    public void setmUnit(String mUnit) {
        this.mUnit = mUnit;
    }

    public Class getmClass() {
        return mClass;
    }

    public void setmClass(Class mClass) {
        this.mClass = mClass;
    }

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public String getmTableName() {
        return mTableName;
    }

    public void setmTableName(String mTableName) {
        this.mTableName = mTableName;
    }

    public int getmIcon() {
        return mIcon;
    }

    public void setmIcon(int mIcon) {
        this.mIcon = mIcon;
    }

    /**
     * The argument order is name, unit, type, tablename, class, icon. Callers must follow this
     * order, because four arguments share the String type and a swap would still compile.
     */
    public static Measurements_Items get(String name, String unit,String type,String tablename,Class cl,int icon)
    {
        Measurements_Items items  = new Measurements_Items();
        items.setmName(name);
        items.setmUnit(unit);
        items.setmType(type);
        items.setmIcon(icon);
        items.setmTableName(tablename);
        items.setmClass(cl);
        return items;
    }


}
