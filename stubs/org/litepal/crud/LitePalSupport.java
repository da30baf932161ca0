// Stand-in for LitePal's org.litepal.crud.LitePalSupport (library not served by any registry).
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

import java.lang.reflect.Field;

/**
 * Base of an entity stored in its own table by LitePal. A field named "id" of type int, Integer, long or
 * Long is optional; when present it holds the row id after save() or a query.
 */
public class LitePalSupport {
    private transient long baseObjId;

    /** Inserts this entity (or, once saved, writes every field to its row); false when that failed. */
    public boolean save() {
        ContentValues values = values(false);
        if (baseObjId > 0) return LitePal.db(getClass()).update(LitePal.table(getClass()), values, "id = ?",
                new String[]{String.valueOf(baseObjId)}) > 0;
        long id = LitePal.db(getClass()).insert(LitePal.table(getClass()), null, values);
        if (id == -1) return false;
        assignBaseObjId(id);
        return true;
    }

    /** Writes the fields that differ from their default (0, false, null) to row id; returns rows changed. */
    public int update(long id) {
        ContentValues values = values(true);
        if (values.size() == 0) return 0;
        return LitePal.db(getClass()).update(LitePal.table(getClass()), values, "id = ?", new String[]{String.valueOf(id)});
    }

    /** Deletes this entity's row; returns the number of rows deleted. */
    public int delete() {
        if (baseObjId <= 0) return 0;
        int n = LitePal.delete(getClass(), baseObjId);
        baseObjId = 0;
        return n;
    }

    /** The row id, 0 until saved or read. */
    public long getBaseObjId() {
        return baseObjId;
    }

    /** Sets the row id here and in the entity's "id" field, if it has one. */
    public void assignBaseObjId(long id) {
        baseObjId = id;
        for (Class<?> k = getClass(); k != LitePalSupport.class; k = k.getSuperclass())
            try {
                Field f = k.getDeclaredField("id");
                f.setAccessible(true);
                Class<?> t = f.getType();
                f.set(this, t == int.class || t == Integer.class ? (Object) (int) id : (Object) id);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
    }

    private ContentValues values(boolean onlyChanged) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : LitePal.columns(getClass())) {
                Object v = f.get(this);
                if (onlyChanged && (v == null || Boolean.FALSE.equals(v) || v instanceof Character && (Character) v == 0
                        || v instanceof Number && ((Number) v).doubleValue() == 0)) continue;
                LitePal.put(values, f, v);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }
}
