// Stand-in for LitePal's table mapping (not served here): entity class <-> SQLite table, columns from fields.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class TableMapper {

    static final String ID = "id";

    private static final Map<Class<?>, TableMapper> MAPPERS = new HashMap<>();

    final Class<?> type;
    final String table;
    /** Stored fields, without the id field. */
    final List<Field> fields;
    /** The entity's own field named id (int/long), filled with the row id; may be null. */
    final Field idField;
    private int checkedGeneration = -1;

    private TableMapper(Class<?> type) {
        this.type = type;
        this.table = type.getSimpleName();
        List<Field> list = new ArrayList<>();
        Field id = null;
        Set<String> seen = new HashSet<>();
        for (Class<?> c = type; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || Modifier.isFinal(mod) || f.isSynthetic()) {
                    continue;
                }
                String key = f.getName().toLowerCase(Locale.ROOT);
                // Only a field named id, in any letter case, becomes the row id here. LitePal also
                // treats a field named _id as the id column, but such a field would be stored here
                // as an ordinary column.
                if (ID.equals(key)) {
                    Class<?> t = f.getType();
                    if (id == null && (t == int.class || t == long.class || t == Integer.class || t == Long.class)) {
                        f.setAccessible(true);
                        id = f;
                    }
                    continue;
                }
                if (sqlType(f.getType()) == null || !seen.add(key)) {
                    continue;
                }
                f.setAccessible(true);
                list.add(f);
            }
        }
        this.fields = Collections.unmodifiableList(list);
        this.idField = id;
    }

    static TableMapper of(Class<?> type) {
        synchronized (MAPPERS) {
            TableMapper m = MAPPERS.get(type);
            if (m == null) {
                m = new TableMapper(type);
                MAPPERS.put(type, m);
            }
            return m;
        }
    }

    /** The open database, with this class's table created. */
    SQLiteDatabase db() {
        SQLiteDatabase db = LitePal.getDatabase();
        // per table: a thread making one table must not hold up another thread's open transaction
        synchronized (this) {
            int generation = LitePal.getGeneration();
            if (checkedGeneration != generation) {
                ensureTable(db);
                checkedGeneration = generation;
            }
        }
        return db;
    }

    private void ensureTable(SQLiteDatabase db) {
        // CREATE TABLE IF NOT EXISTS leaves an existing table untouched. A field added to the
        // class later therefore gets no column: read skips it, and inserts that carry it fail.
        // LitePal instead alters its tables when the version in litepal.xml rises.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(table))
                .append(" (").append(q(ID)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields) {
            sql.append(", ").append(columnDef(f));
        }
        sql.append(")");
        db.execSQL(sql.toString());
        for (Field f : fields) {
            Column column = f.getAnnotation(Column.class);
            // LitePal puts the unique constraint into the column definition. Here a separate
            // unique index is made instead, and when the stored rows already repeat a value the
            // index is silently skipped, so the column stays non-unique.
            if (column != null && column.unique()) {
                try {
                    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + q(table + "_" + f.getName() + "_unique")
                            + " ON " + q(table) + " (" + q(f.getName()) + ")");
                } catch (Exception ignored) {
                    // rows stored before the column became unique already repeat a value
                }
            }
        }
    }

    private String columnDef(Field f) {
        StringBuilder def = new StringBuilder(q(f.getName())).append(' ').append(sqlType(f.getType()));
        Column column = f.getAnnotation(Column.class);
        if (column != null && column.defaultValue().length() > 0) {
            def.append(" DEFAULT '").append(column.defaultValue().replace("'", "''")).append('\'');
        }
        return def.toString();
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return null;
    }

    static String q(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** Column values of the object; nulls are left out when inserting so column defaults apply. */
    ContentValues values(Object obj, boolean forInsert) {
        ContentValues cv = new ContentValues();
        for (Field f : fields) {
            Object v;
            try {
                v = f.get(obj);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            String col = q(f.getName());
            if (v == null) {
                if (!forInsert) {
                    cv.putNull(col);
                }
            } else if (v instanceof String) {
                cv.put(col, (String) v);
            } else if (v instanceof Character) {
                cv.put(col, String.valueOf(v));
            } else if (v instanceof Boolean) {
                cv.put(col, ((Boolean) v) ? 1 : 0);
            } else if (v instanceof Date) {
                cv.put(col, ((Date) v).getTime());
            } else if (v instanceof Float || v instanceof Double) {
                cv.put(col, ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                cv.put(col, ((Number) v).longValue());
            }
        }
        return cv;
    }

    /** Stores the row id in the base object and in the entity's own id field. */
    void assignId(DataSupport obj, long id) {
        obj.baseObjId = id;
        if (idField != null) {
            try {
                Class<?> t = idField.getType();
                if (t == int.class || t == Integer.class) {
                    idField.set(obj, (int) id);
                } else {
                    idField.set(obj, id);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    <T> T newInstance() {
        try {
            Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            return (T) ctor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(type.getName() + " needs a constructor without arguments", e);
        }
    }

    /** Builds one object from the cursor's current row. */
    <T> T read(Cursor c) {
        T obj = newInstance();
        for (Field f : fields) {
            int i = c.getColumnIndex(f.getName());
            if (i < 0) {
                continue;
            }
            try {
                f.set(obj, readValue(c, i, f.getType()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        int idIndex = c.getColumnIndex(ID);
        if (idIndex >= 0) {
            assignId((DataSupport) obj, c.getLong(idIndex));
        }
        return obj;
    }

    private static Object readValue(Cursor c, int i, Class<?> t) {
        boolean isNull = c.isNull(i);
        if (t == String.class) {
            return isNull ? null : c.getString(i);
        }
        if (t.isPrimitive()) {
            if (t == int.class) return isNull ? 0 : c.getInt(i);
            if (t == long.class) return isNull ? 0L : c.getLong(i);
            if (t == short.class) return isNull ? (short) 0 : c.getShort(i);
            if (t == byte.class) return isNull ? (byte) 0 : (byte) c.getInt(i);
            if (t == boolean.class) return !isNull && c.getInt(i) != 0;
            if (t == float.class) return isNull ? 0f : c.getFloat(i);
            if (t == double.class) return isNull ? 0d : c.getDouble(i);
            if (t == char.class) {
                String s = isNull ? null : c.getString(i);
                return s == null || s.isEmpty() ? '\0' : s.charAt(0);
            }
        }
        if (isNull) {
            return null;
        }
        if (t == Integer.class) return c.getInt(i);
        if (t == Long.class) return c.getLong(i);
        if (t == Short.class) return c.getShort(i);
        if (t == Byte.class) return (byte) c.getInt(i);
        if (t == Boolean.class) return c.getInt(i) != 0;
        if (t == Float.class) return c.getFloat(i);
        if (t == Double.class) return c.getDouble(i);
        if (t == Date.class) return new Date(c.getLong(i));
        if (t == Character.class) {
            String s = c.getString(i);
            return s.isEmpty() ? null : s.charAt(0);
        }
        return null;
    }

    /** Rows matching conditions ({"where clause", args...}; empty for all rows). */
    <T> List<T> query(String[] conditions, String orderBy, String limit) {
        SQLiteDatabase db = db();
        String where = where(conditions);
        // With no order given, rows come back in ascending id order here. LitePal adds no ORDER BY
        // unless an order was asked for, leaving the order to SQLite.
        Cursor c = db.query(q(table), null, where, args(conditions), null, null,
                orderBy == null ? q(ID) + " ASC" : orderBy, limit);
        List<T> list = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                list.add(this.<T>read(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    List<Long> ids(String[] conditions) {
        SQLiteDatabase db = db();
        Cursor c = db.query(q(table), new String[]{q(ID)}, where(conditions), args(conditions),
                null, null, q(ID) + " ASC");
        List<Long> list = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                list.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return list;
    }

    int count(String[] conditions) {
        SQLiteDatabase db = db();
        String where = where(conditions);
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + q(table) + (where == null ? "" : " WHERE " + where),
                args(conditions));
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    int delete(String[] conditions) {
        return db().delete(q(table), where(conditions), args(conditions));
    }

    boolean exists(long id) {
        Cursor c = db().rawQuery("SELECT 1 FROM " + q(table) + " WHERE " + q(ID) + " = ?",
                new String[]{String.valueOf(id)});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    long insert(DataSupport obj) {
        long id = db().insertOrThrow(q(table), null, values(obj, true));
        assignId(obj, id);
        return id;
    }

    void update(DataSupport obj, long id) {
        ContentValues cv = values(obj, false);
        if (cv.size() > 0) {
            db().update(q(table), cv, q(ID) + " = ?", new String[]{String.valueOf(id)});
        }
        assignId(obj, id);
    }

    static String where(String[] conditions) {
        if (conditions == null || conditions.length == 0 || conditions[0] == null || conditions[0].trim().isEmpty()) {
            return null;
        }
        return conditions[0];
    }

    static String[] args(String[] conditions) {
        if (where(conditions) == null || conditions.length < 2) {
            return null;
        }
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }
}
