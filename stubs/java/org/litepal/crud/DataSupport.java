// Stand-in for LitePal's DataSupport (not served here): base class of stored entities, backed by Android SQLite.
package org.litepal.crud;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One table per entity class, named after the class; one column per non-static, non-transient field
 * of a supported type (String, char, whole numbers, boolean, float, double, Date), named after the field.
 * A field named id (int/long) is the row id: it is filled when the object is saved or read.
 * Conditions are {"col = ? and col2 = ?", arg1, arg2}; the arguments are bound as SQL parameters.
 */
public abstract class DataSupport {

    private static final String TAG = "LitePal";

    /** Row id of this object once saved or read; 0 before. Transient so Gson leaves it alone. */
    transient long baseObjId;

    protected DataSupport() {
    }

    /** Inserts this object, or updates its row when it was saved or read before. False on failure. */
    public synchronized boolean save() {
        try {
            saveThrows();
            return true;
        } catch (Exception e) {
            Log.w(TAG, "save failed for " + getClass().getSimpleName(), e);
            return false;
        }
    }

    public synchronized void saveThrows() {
        TableMapper m = TableMapper.of(getClass());
        if (baseObjId > 0 && m.exists(baseObjId)) {
            m.update(this, baseObjId);
        } else {
            m.insert(this);
        }
    }

    /**
     * Updates every row matching the conditions with this object's values (this object then carries
     * the last such row's id); saves it as a new row when none matches. No conditions: save().
     */
    public synchronized boolean saveOrUpdate(String... conditions) {
        if (TableMapper.where(conditions) == null) {
            return save();
        }
        try {
            TableMapper m = TableMapper.of(getClass());
            SQLiteDatabase db = m.db();
            db.beginTransaction();
            try {
                List<Long> ids = m.ids(conditions);
                if (ids.isEmpty()) {
                    if (baseObjId > 0 && m.exists(baseObjId)) {
                        m.update(this, baseObjId);
                    } else {
                        m.insert(this);
                    }
                } else {
                    for (long id : ids) {
                        m.update(this, id);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return true;
        } catch (Exception e) {
            Log.w(TAG, "saveOrUpdate failed for " + getClass().getSimpleName(), e);
            return false;
        }
    }

    /** Forgets this object's row, so that the next save inserts it anew. */
    public synchronized void clearSavedState() {
        TableMapper.of(getClass()).assignId(this, 0);
    }

    /** Deletes this object's row; returns the number of rows deleted. */
    public synchronized int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        TableMapper m = TableMapper.of(getClass());
        int n = m.delete(new String[]{TableMapper.q(TableMapper.ID) + " = ?", String.valueOf(baseObjId)});
        m.assignId(this, 0);
        return n;
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    /** Every row, or the rows with the given ids, in id order. */
    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        TableMapper m = TableMapper.of(modelClass);
        if (ids == null || ids.length == 0) {
            return m.query(null, null, null);
        }
        StringBuilder in = new StringBuilder(TableMapper.q(TableMapper.ID)).append(" IN (");
        String[] conditions = new String[ids.length + 1];
        for (int i = 0; i < ids.length; i++) {
            in.append(i == 0 ? "?" : ",?");
            conditions[i + 1] = String.valueOf(ids[i]);
        }
        conditions[0] = in.append(')').toString();
        return m.query(conditions, null, null);
    }

    public static <T> T findFirst(Class<T> modelClass) {
        List<T> list = TableMapper.of(modelClass).query(null, TableMapper.q(TableMapper.ID) + " ASC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static int count(Class<?> modelClass) {
        return TableMapper.of(modelClass).count(null);
    }

    /** Deletes the rows matching the conditions (all rows without conditions); returns how many. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return TableMapper.of(modelClass).delete(conditions);
    }

    /** Saves every object in one transaction; false (and nothing stored) when one fails. */
    public static synchronized <T extends DataSupport> boolean saveAll(Collection<T> collection) {
        if (collection == null || collection.isEmpty()) {
            return true;
        }
        List<T> list = new ArrayList<>(collection);
        SQLiteDatabase db = TableMapper.of(list.get(0).getClass()).db();
        long[] before = new long[list.size()];
        db.beginTransaction();
        try {
            for (int i = 0; i < list.size(); i++) {
                before[i] = list.get(i).baseObjId;
                list.get(i).saveThrows();
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.w(TAG, "saveAll failed", e);
            for (int i = 0; i < list.size(); i++) {
                T obj = list.get(i);
                TableMapper.of(obj.getClass()).assignId(obj, before[i]);
            }
            return false;
        } finally {
            db.endTransaction();
        }
    }
}
