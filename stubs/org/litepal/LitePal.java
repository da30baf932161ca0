// Stand-in for LitePal's org.litepal.LitePal (library not served by any registry), over Android's own SQLite.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.LitePalSupport;
import org.litepal.tablemanager.callback.DatabaseListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One table per entity class (named after the class), created on first use: an "id" INTEGER PRIMARY KEY
 * plus one column per non-static field of a plain type (numbers, boolean, char, String). An entity field
 * named "id" (int, Integer, long or Long) mirrors the row id.
 */
public class LitePal {
    private static final String DB_NAME = "litepal.db";
    private static final int DB_VERSION = 1;

    private static DatabaseListener listener;
    private static SQLiteOpenHelper helper;
    private static final Set<String> tables = new HashSet<>();

    /** Opens (lazily) the database in context's app; a later call starts over with the new context. */
    public static synchronized void initialize(Context context) {
        if (helper != null) helper.close();
        tables.clear();
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                if (listener != null) listener.onCreate();
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (listener != null) listener.onUpgrade(oldVersion, newVersion);
            }
        };
    }

    public static void registerDatabaseListener(DatabaseListener databaseListener) {
        listener = databaseListener;
    }

    /** conditions: an SQL WHERE clause with ? placeholders, then one argument per placeholder. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    /** The row with this id, or null. */
    public static <T> T find(Class<T> modelClass, long id) {
        List<T> rows = query(modelClass, "id = ?", new String[]{String.valueOf(id)}, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Deletes the row with this id; returns the number of rows deleted. */
    public static int delete(Class<?> modelClass, long id) {
        return db(modelClass).delete(table(modelClass), "id = ?", new String[]{String.valueOf(id)});
    }

    /** conditions as in where(); none, null or [null] deletes every row. Returns the number deleted. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        if (conditions == null || conditions.length == 0 || conditions[0] == null)
            return db(modelClass).delete(table(modelClass), null, null);
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return db(modelClass).delete(table(modelClass), conditions[0], args);
    }

    static <T> List<T> query(Class<T> modelClass, String where, String[] args, String orderBy) {
        List<T> rows = new ArrayList<>();
        try (Cursor c = db(modelClass).query(table(modelClass), null, where, args, null, null, orderBy)) {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (c.moveToNext()) {
                T row = constructor.newInstance();
                long id = c.getLong(c.getColumnIndexOrThrow("id"));
                for (Field f : columns(modelClass)) {
                    int i = c.getColumnIndexOrThrow(f.getName());
                    if (!c.isNull(i)) f.set(row, read(c, i, f.getType()));
                }
                if (row instanceof LitePalSupport) ((LitePalSupport) row).assignBaseObjId(id);
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + modelClass.getName(), e);
        }
        return rows;
    }

    // The members below are LitePalSupport's access to the tables.

    /** The database, with modelClass's table created if it is not there yet. */
    public static synchronized SQLiteDatabase db(Class<?> modelClass) {
        if (helper == null) throw new IllegalStateException("LitePal.initialize(Context) was not called");
        SQLiteDatabase db = helper.getWritableDatabase();
        if (tables.add(table(modelClass))) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(modelClass)
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(modelClass)) sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    public static String table(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    /** The mapped fields (all but "id"), accessible, from modelClass up to LitePalSupport. */
    public static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> k = modelClass; k != null && k != LitePalSupport.class && k != Object.class; k = k.getSuperclass())
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || f.getName().equalsIgnoreCase("id") || sqlType(f.getType()) == null) continue;
                f.setAccessible(true);
                fields.add(f);
            }
        return fields;
    }

    /** Puts a field's value into values (booleans as 0/1, chars as text). */
    public static void put(ContentValues values, Field f, Object value) {
        String name = f.getName();
        if (value == null) values.putNull(name);
        else if (value instanceof Boolean) values.put(name, (Boolean) value ? 1 : 0);
        else if (value instanceof Character || value instanceof String) values.put(name, value.toString());
        else if (value instanceof Float || value instanceof Double) values.put(name, ((Number) value).doubleValue());
        else values.put(name, ((Number) value).longValue());
    }

    private static Object read(Cursor c, int i, Class<?> type) {
        if (type == String.class) return c.getString(i);
        if (type == boolean.class || type == Boolean.class) return c.getInt(i) != 0;
        if (type == char.class || type == Character.class) return c.getString(i).charAt(0);
        if (type == int.class || type == Integer.class) return c.getInt(i);
        if (type == long.class || type == Long.class) return c.getLong(i);
        if (type == short.class || type == Short.class) return c.getShort(i);
        if (type == byte.class || type == Byte.class) return (byte) c.getInt(i);
        if (type == float.class || type == Float.class) return c.getFloat(i);
        return c.getDouble(i);
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class || type == char.class || type == Character.class) return "TEXT";
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) return "REAL";
        if (type == boolean.class || type == Boolean.class || type == int.class || type == Integer.class
                || type == long.class || type == Long.class || type == short.class || type == Short.class
                || type == byte.class || type == Byte.class) return "INTEGER";
        return null;
    }
}
