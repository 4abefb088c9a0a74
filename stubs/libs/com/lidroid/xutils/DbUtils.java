/*
 * Replacement of the xUtils 2 library (com.lidroid.xutils), written for this app: only what the app uses.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps entities in SQLite: one table per class, named by its simple name, with a column for each
 * declared non-static field of type int, long, boolean, float, double or String. The int field
 * "id" is the INTEGER PRIMARY KEY AUTOINCREMENT. A table is created on its first use. Values are
 * always passed as parameters.
 */
public class DbUtils {

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private static final String ID = "id";

	private final SQLiteOpenHelper helper;
	private final Set<Class<?>> createdTables = new HashSet<Class<?>>();

	private DbUtils(Context context, String dbName, int dbVersion, final DbUpgradeListener listener) {
		helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// With no listener an upgrade leaves every table as it is in this stub, while
				// xUtils drops all tables in that case.
				if (listener != null) {
					listener.onUpgrade(DbUtils.this, oldVersion, newVersion);
				}
			}
		};
	}

	public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
		// Each call builds a new instance with its own helper, whereas xUtils hands back one
		// shared instance per database name.
		return new DbUtils(context, dbName, dbVersion, listener);
	}

	/** Inserts the entity and sets the generated id on it. */
	public void save(Object entity) throws DbException {
		try {
			Class<?> type = entity.getClass();
			ContentValues values = new ContentValues();
			Field idField = null;
			for (Field f : columns(type)) {
				Object v = f.get(entity);
				if (f.getName().equals(ID)) {
					idField = f;
				} else if (v == null) {
					values.putNull(f.getName());
				} else if (v instanceof Integer) {
					values.put(f.getName(), (Integer) v);
				} else if (v instanceof Long) {
					values.put(f.getName(), (Long) v);
				} else if (v instanceof Boolean) {
					values.put(f.getName(), (Boolean) v ? 1 : 0);
				} else if (v instanceof Float) {
					values.put(f.getName(), (Float) v);
				} else if (v instanceof Double) {
					values.put(f.getName(), (Double) v);
				} else {
					values.put(f.getName(), (String) v);
				}
			}
			long id = db(type).insertOrThrow(table(type), null, values);
			// The generated id is written back to the entity here; in xUtils plain save leaves it
			// unset and only saveBindingId sets it.
			if (idField != null) {
				idField.setInt(entity, (int) id);
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return query(entityType, null, null, null);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		return query((Class<T>) selector.getEntityType(), selector.getWhere(), selector.getWhereArgs(),
				selector.getOrderBy());
	}

	/** The entity with this id, or null. */
	public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		List<T> list = query(entityType, ID + " = ?", new String[] { String.valueOf(idValue) }, null);
		return list.isEmpty() ? null : list.get(0);
	}

	public void deleteById(Class<?> entityType, Object idValue) throws DbException {
		try {
			db(entityType).delete(table(entityType), ID + " = ?", new String[] { String.valueOf(idValue) });
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		try {
			db(entityType).delete(table(entityType), null, null);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	private <T> List<T> query(Class<T> type, String where, String[] args, String orderBy) throws DbException {
		Cursor c = null;
		try {
			c = db(type).query(table(type), null, where, args, null, null, orderBy);
			List<Field> columns = columns(type);
			Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			List<T> list = new ArrayList<T>();
			while (c.moveToNext()) {
				T entity = constructor.newInstance();
				for (Field f : columns) {
					int i = c.getColumnIndex(f.getName());
					if (i < 0 || c.isNull(i)) {
						continue;
					}
					Class<?> t = f.getType();
					if (t == int.class) {
						f.setInt(entity, c.getInt(i));
					} else if (t == long.class) {
						f.setLong(entity, c.getLong(i));
					} else if (t == boolean.class) {
						f.setBoolean(entity, c.getInt(i) != 0);
					} else if (t == float.class) {
						f.setFloat(entity, c.getFloat(i));
					} else if (t == double.class) {
						f.setDouble(entity, c.getDouble(i));
					} else {
						f.set(entity, c.getString(i));
					}
				}
				list.add(entity);
			}
			return list;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** The database, with the entity's table created if this is its first use. */
	private synchronized SQLiteDatabase db(Class<?> type) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (!createdTables.contains(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table(type) + "\" (");
			List<Field> columns = columns(type);
			for (int i = 0; i < columns.size(); i++) {
				Field f = columns.get(i);
				sql.append(i == 0 ? "\"" : ", \"").append(f.getName()).append("\" ")
						.append(f.getName().equals(ID) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(f.getType()));
			}
			db.execSQL(sql.append(")").toString());
			createdTables.add(type);
		}
		return db;
	}

	private static String table(Class<?> type) {
		// The bare simple name is used, where xUtils, without a Table annotation, takes the full
		// class name with dots turned into underscores.
		return type.getSimpleName();
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> columns = new ArrayList<Field>();
		for (Field f : type.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && sqlType(f.getType()) != null) {
				f.setAccessible(true);
				columns.add(f);
			}
		}
		return columns;
	}

	private static String sqlType(Class<?> t) {
		if (t == int.class || t == long.class || t == boolean.class) {
			return "INTEGER";
		}
		if (t == float.class || t == double.class) {
			return "REAL";
		}
		return t == String.class ? "TEXT" : null;
	}
}
