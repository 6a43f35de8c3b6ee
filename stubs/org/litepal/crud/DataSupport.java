/*
 * Working replacement of LitePal's DataSupport: entities extend it and are kept in the table of
 * their class name (see Connector). Conditions are a where clause followed by its arguments.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Entities extend this class and are stored in the table named by their simple class name, in the
 * columns that Connector.columns lists. Unlike LitePal, save writes only the entity's own simple
 * fields and none of its associations.
 */
public class DataSupport {

    private transient long baseObjId;

    public synchronized boolean save() {
        try {
            SQLiteDatabase db = Connector.getDatabase();
            ContentValues values = values(false);
            String table = getClass().getSimpleName();
            if (baseObjId > 0) {
                db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)});
            } else {
                baseObjId = db.insertOrThrow(table, null, values);
                setIdField(baseObjId);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Saves only when no row matches the conditions. */
    public boolean saveIfNotExist(String... conditions) {
        Cursor c = Connector.getDatabase().query(getClass().getSimpleName(), null,
                conditions[0], args(conditions), null, null, null);
        boolean exists = c.getCount() > 0;
        c.close();
        return !exists && save();
    }

    /** Writes the fields that hold other than their type's default into every matching row. */
    public int updateAll(String... conditions) {
        // As in LitePal, fields at their type's default value are skipped. This stub has no
        // setToDefault, so a field cannot be set back to zero or false this way.
        ContentValues values = values(true);
        if (values.size() == 0) {
            return 0;
        }
        return Connector.getDatabase().update(getClass().getSimpleName(), values,
                conditions.length > 0 ? conditions[0] : null, args(conditions));
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return Connector.getDatabase().delete(modelClass.getSimpleName(),
                conditions.length > 0 ? conditions[0] : null, args(conditions));
    }

    private static String[] args(String[] conditions) {
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }

    private ContentValues values(boolean skipDefaults) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : Connector.columns(getClass())) {
                Object v = f.get(this);
                if (v == null || skipDefaults && isDefault(v)) {
                    continue;
                }
                if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else if (v instanceof Float || v instanceof Double) {
                    values.put(f.getName(), ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    values.put(f.getName(), ((Number) v).longValue());
                } else {
                    values.put(f.getName(), v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static boolean isDefault(Object v) {
        return v instanceof Boolean && !(Boolean) v
                || v instanceof Number && ((Number) v).doubleValue() == 0
                || v instanceof Character && (Character) v == 0;
    }

    private void setIdField(long id) {
        for (Class<?> c = getClass(); c != DataSupport.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField("id");
                f.setAccessible(true);
                if (f.getType() == int.class || f.getType() == Integer.class) {
                    f.set(this, (int) id);
                } else if (f.getType() == long.class || f.getType() == Long.class) {
                    f.set(this, id);
                }
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return;
            }
        }
    }
}
