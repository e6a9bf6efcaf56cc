/*
 * Converts an ArrayList<Long> field to and from a TEXT column for the xUtils database layer. Gson
 * writes the list as a JSON array when saving, and reads it back from the cursor when loading.
 */
package com.dorravik.cherry.db;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.xutils.db.converter.ColumnConverter;
import org.xutils.db.sqlite.ColumnDbType;

public class ListLongColumnConverter implements ColumnConverter<ArrayList<Long>> {
    @Override
    public Object fieldValue2DbValue(ArrayList<Long> fieldValue) {
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Long>>() {
        }.getType();
        // For example, the list [3, 7] is stored as the text [3,7] and parsed back into a
        // two-element list by getFieldValue.
        return gson.toJson(fieldValue, type);
    }

    @Override
    public ArrayList<Long> getFieldValue(Cursor cursor, int index) {
        // A SQL NULL column maps to a null list, not an empty one, so entity fields using this
        // converter can be null after loading.
        if (cursor.isNull(index)) {
            return null;
        }
        String json = cursor.getString(index);
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Long>>() {
        }.getType();
        return (ArrayList<Long>) gson.fromJson(json, type);
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.TEXT;
    }
}
