package com.telrorio.fitchit.Classs;

import android.database.DatabaseUtils;

/**
 * Builds SELECT statements for rawQuery(sql, null). The value is quoted and escaped, since the
 * callers pass no selection arguments.
 */
public class DatabaseUntils {

    public static String selectQuery(String table, String column, String value, String limit) {
        return "SELECT * FROM " + table + " WHERE " + column + " = "
                + DatabaseUtils.sqlEscapeString(value) + " LIMIT " + limit;
    }
}
