/*
 * Stores a string-keyed map field as a JSON object in a TEXT column for xUtils. Gson serializes
 * the map when saving and parses the column back into a LinkedTreeMap when loading, which keeps
 * keys in the order they appear in the JSON.
 */
package com.dorravik.cherry.db;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import org.xutils.db.converter.ColumnConverter;
import org.xutils.db.sqlite.ColumnDbType;

public class MapStringColumnConverter implements ColumnConverter<Map<String, String>> {
    @Override
    public LinkedTreeMap<String, String> getFieldValue(Cursor cursor, int index) {
        // A NULL column yields null rather than an empty map.
        if (cursor.isNull(index)) {
            return null;
        }
        String json = cursor.getString(index);
        Gson gson = new Gson();
        // The read type has Object values, so a JSON number in the column is returned as Gson's
        // default Double rather than as a string.
        Type type = new TypeToken<LinkedTreeMap<String, Object>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public Object fieldValue2DbValue(Map<String, String> fieldValue) {
        Gson gson = new Gson();
        Type type = new TypeToken<LinkedTreeMap<String, String>>() {
        }.getType();
        // For example, a map holding key en with value News is written as the text {"en":"News"}.
        return gson.toJson(fieldValue, type);
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.TEXT;
    }
}
