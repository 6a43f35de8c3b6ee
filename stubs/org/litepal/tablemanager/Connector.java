/*
 * Working replacement of LitePal's Connector: opens the database that assets/litepal.xml names
 * and creates one table per listed class, a column per field and an autoincrement "id".
 */
package org.litepal.tablemanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens the database named in assets/litepal.xml and, on create or upgrade, makes one table for
 * each mapped class, with an autoincrement id and one column for each simple field. The config
 * tags are matched by regular expressions, not read by an XML parser.
 */
public class Connector {

    private static SQLiteOpenHelper helper;
    private static List<String> classes;

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            final Context context = LitePalApplication.getContext();
            String xml = readConfig(context);
            String name = value(xml, "dbname", "litepal");
            int version = Integer.parseInt(value(xml, "version", "1"));
            classes = new ArrayList<String>();
            Matcher m = Pattern.compile("<mapping\\s+class=\"([^\"]+)\"").matcher(xml);
            while (m.find()) {
                classes.add(m.group(1));
            }
            helper = new SQLiteOpenHelper(context, name + ".db", null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    createTables(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // Unlike LitePal, which also drops removed columns and unmapped tables on
                    // upgrade, this only creates missing tables and adds missing columns.
                    createTables(db);
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /** The columns of an entity: its instance fields but id, in declaration order. */
    public static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || f.getName().equalsIgnoreCase("id") || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    /**
     * Only strings, chars, numbers and booleans get a SQL type. Fields of other types, such as
     * Date, which LitePal stores, get no column here.
     */
    static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) {
            return "text";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == boolean.class || t == Boolean.class
                || t == byte.class || t == Byte.class) {
            return "integer";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "real";
        }
        return null;
    }

    private static void createTables(SQLiteDatabase db) {
        for (String className : classes) {
            Class<?> type;
            try {
                type = Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("litepal.xml names a missing class " + className, e);
            }
            String table = type.getSimpleName();
            StringBuilder sql = new StringBuilder("create table if not exists " + table
                    + " (id integer primary key autoincrement");
            for (Field f : columns(type)) {
                sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
            }
            db.execSQL(sql.append(')').toString());
            Set<String> have = new HashSet<String>();
            Cursor c = db.rawQuery("pragma table_info(" + table + ")", null);
            while (c.moveToNext()) {
                have.add(c.getString(c.getColumnIndex("name")).toLowerCase());
            }
            c.close();
            for (Field f : columns(type)) {
                if (!have.contains(f.getName().toLowerCase())) {
                    db.execSQL("alter table " + table + " add column " + f.getName() + " "
                            + sqlType(f.getType()));
                }
            }
        }
    }

    private static String readConfig(Context context) {
        try {
            InputStream in = context.getAssets().open("litepal.xml");
            Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String xml = s.hasNext() ? s.next() : "";
            in.close();
            return xml;
        } catch (Exception e) {
            throw new IllegalStateException("assets/litepal.xml is missing", e);
        }
    }

    private static String value(String xml, String tag, String def) {
        Matcher m = Pattern.compile("<" + tag + "\\s+value=\"([^\"]*)\"").matcher(xml);
        return m.find() ? m.group(1) : def;
    }
}
