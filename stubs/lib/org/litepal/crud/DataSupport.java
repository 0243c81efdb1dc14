/*
 * Stand-in for LitePal 1.x org.litepal.crud.DataSupport (the library is not served here).
 * Rows really live in SQLite: database "litepal.db" opened on LitePalApplication.getContext()
 * (the app's Application, App.getInstance()). One table per model class (its simple name), an
 * "id" integer primary key, and one column per non-static, non-transient field of type int, long,
 * short, byte, boolean, float, double or String (column name = field name; @Column gives UNIQUE
 * and DEFAULT). A model field named "id" maps to the primary key. Values are bound as parameters.
 * Only the members the app calls are here.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalApplication;
import org.litepal.annotation.Column;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This stub keeps real SQLite rows, but it differs from LitePal in several ways. The database name
 * is fixed, and it creates each table lazily on the first call that touches its class rather than
 * from a mapping file. It never alters an existing table, and it maps only primitive, boxed and
 * String fields. A model must have a no-argument constructor, because query and updateAll build
 * instances reflectively.
 */
public class DataSupport {

    private static final String ID = "id";
    private static SQLiteDatabase database;
    private static final Set<Class<?>> createdTables = new HashSet<>();

    /** Row id of this object, 0 while it is not saved. */
    private long baseObjId;

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null);
    }

    /** conditions[0] is the where clause, the rest its arguments; no conditions deletes every row. */
    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = tableFor(modelClass);
        return db.delete(tableName(modelClass), whereClause(conditions), whereArgs(conditions));
    }

    public static synchronized int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        SQLiteDatabase db = tableFor(modelClass);
        return db.update(tableName(modelClass), values, whereClause(conditions), whereArgs(conditions));
    }

    public static synchronized <T extends DataSupport> void saveAll(Collection<T> collection) {
        SQLiteDatabase db = database();
        db.beginTransaction();
        try {
            for (T model : collection) {
                model.save();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Inserts a new row, or updates this object's row when it was saved or found before. */
    public synchronized boolean save() {
        SQLiteDatabase db = tableFor(getClass());
        try {
            ContentValues values = new ContentValues();
            for (Field field : columnFields(getClass())) {
                putValue(values, field.getName(), field.get(this));
            }
            // An update that breaks a UNIQUE column throws a constraint exception out of this
            // method. LitePal's save catches any failure and returns false instead.
            if (baseObjId > 0) {
                return db.update(tableName(getClass()), values, ID + " = ?", new String[]{String.valueOf(baseObjId)}) > 0;
            }
            long id = db.insert(tableName(getClass()), null, values);
            if (id == -1) {
                return false;
            }
            baseObjId = id;
            Field idField = idField(getClass());
            if (idField != null) {
                setValue(idField, this, id);
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Saves this object only when no row matches the conditions; true when it was saved. */
    public synchronized boolean saveIfNotExist(String... conditions) {
        if (!query(getClass(), conditions, "1").isEmpty()) {
            return false;
        }
        return save();
    }

    /**
     * Writes the fields whose value differs from a new instance's into every row matching the
     * conditions, as LitePal does. Returns the number of rows changed.
     */
    public synchronized int updateAll(String... conditions) {
        SQLiteDatabase db = tableFor(getClass());
        try {
            Object defaults = getClass().newInstance();
            ContentValues values = new ContentValues();
            for (Field field : columnFields(getClass())) {
                Object value = field.get(this);
                Object defaultValue = field.get(defaults);
                if (value == null ? defaultValue != null : !value.equals(defaultValue)) {
                    putValue(values, field.getName(), value);
                }
            }
            if (values.size() == 0) {
                return 0;
            }
            return db.update(tableName(getClass()), values, whereClause(conditions), whereArgs(conditions));
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static synchronized <T> List<T> query(Class<T> modelClass, String[] conditions, String limit) {
        SQLiteDatabase db = tableFor(modelClass);
        List<T> result = new ArrayList<>();
        Cursor cursor = db.query(tableName(modelClass), null, whereClause(conditions), whereArgs(conditions),
                null, null, ID, limit);
        try {
            List<Field> fields = columnFields(modelClass);
            Field idField = idField(modelClass);
            while (cursor.moveToNext()) {
                T model = modelClass.newInstance();
                long id = cursor.getLong(cursor.getColumnIndex(ID));
                ((DataSupport) model).baseObjId = id;
                if (idField != null) {
                    setValue(idField, model, id);
                }
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index != -1) {
                        readValue(cursor, index, field, model);
                    }
                }
                result.add(model);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * The name is always "litepal.db" here. LitePal takes the database name and version from its
     * configuration file instead.
     */
    private static SQLiteDatabase database() {
        if (database == null || !database.isOpen()) {
            database = LitePalApplication.getContext().openOrCreateDatabase("litepal.db", 0, null);
        }
        return database;
    }

    /** Opens the database and creates the model's table the first time the class is used. */
    private static SQLiteDatabase tableFor(Class<?> modelClass) {
        SQLiteDatabase db = database();
        // CREATE TABLE IF NOT EXISTS leaves an existing table as it is, so a field added to a
        // model later gets no column and is silently skipped on read. LitePal upgrades the schema
        // when its configured version rises.
        if (!createdTables.contains(modelClass)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                    .append(tableName(modelClass)).append("\" (").append(ID)
                    .append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columnFields(modelClass)) {
                sql.append(", \"").append(field.getName()).append("\" ").append(sqlType(field.getType()));
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    if (column.unique()) {
                        sql.append(" UNIQUE");
                    }
                    if (!column.defaultValue().isEmpty()) {
                        sql.append(" DEFAULT ").append(DatabaseUtils.sqlEscapeString(column.defaultValue()));
                    }
                }
            }
            sql.append(")");
            db.execSQL(sql.toString());
            createdTables.add(modelClass);
        }
        return db;
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    private static String whereClause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] whereArgs(String[] conditions) {
        if (conditions == null || conditions.length < 2) {
            return null;
        }
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }

    private static List<Field> columnFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || ID.equalsIgnoreCase(field.getName()) || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> modelClass) {
        for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (ID.equalsIgnoreCase(field.getName()) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * A field of any other type, such as Date, returns null here and so gets no column, where
     * LitePal would store it.
     */
    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        return null;
    }

    private static void putValue(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value ? 1 : 0);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            values.put(key, ((Number) value).intValue());
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Float) {
            values.put(key, (Float) value);
        } else if (value instanceof Double) {
            values.put(key, (Double) value);
        } else {
            values.put(key, value.toString());
        }
    }

    private static void setValue(Field field, Object model, long id) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class) {
            field.set(model, (int) id);
        } else if (type == long.class || type == Long.class) {
            field.set(model, id);
        } else if (type == String.class) {
            field.set(model, String.valueOf(id));
        }
    }

    private static void readValue(Cursor cursor, int index, Field field, Object model) throws IllegalAccessException {
        Class<?> type = field.getType();
        boolean isNull = cursor.isNull(index);
        if (type == String.class) {
            field.set(model, isNull ? null : cursor.getString(index));
        } else if (isNull && !type.isPrimitive()) {
            field.set(model, null);
        } else if (type == int.class || type == Integer.class) {
            field.set(model, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(model, cursor.getLong(index));
        } else if (type == short.class || type == Short.class) {
            field.set(model, cursor.getShort(index));
        } else if (type == byte.class || type == Byte.class) {
            field.set(model, (byte) cursor.getInt(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(model, cursor.getInt(index) != 0);
        } else if (type == float.class || type == Float.class) {
            field.set(model, cursor.getFloat(index));
        } else if (type == double.class || type == Double.class) {
            field.set(model, cursor.getDouble(index));
        }
    }
}
