// Stands in for the maker's SQLite bean store (com.fz library).
package com.fz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fz.afinal.annotation.sqlite.Id;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Beans in SQLite: one table per class (its name with '_' for '.'), a column per field of a simple
 * type (String, int, long, boolean). The key is the @Id field, else a field named id
 * or _id; a numeric key is autoincrement. save of a bean whose key is set replaces that row.
 * The where strings are the callers' own SQL.
 */
public class FinalDb {
	private static final Map<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();
	private final SQLiteOpenHelper helper;

	private FinalDb(Context context) {
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "afinal.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static FinalDb create(Context context, boolean isDebug) {
		return new FinalDb(context);
	}

	public boolean save(Object entity) {
		return insert(entity) != -1;
	}

	/** Saves and writes the new row id into a numeric key. */
	public boolean saveBindId(Object entity) {
		long rowId = insert(entity);
		Table t = table(entity.getClass());
		if (rowId == -1) {
			return false;
		}
		if (t.auto) {
			Class<?> k = t.id.getType();
			set(t.id, entity, k == long.class || k == Long.class ? (Object) rowId : (Object) (int) rowId);
		}
		return true;
	}

	public void update(Object entity) {
		Table t = table(entity.getClass());
		ContentValues cv = values(t, entity);
		cv.remove(t.idColumn);
		db(t).update(t.name, cv, t.idColumn + "=?", new String[] { key(t, entity) });
	}

	public void delete(Object entity) {
		Table t = table(entity.getClass());
		db(t).delete(t.name, t.idColumn + "=?", new String[] { key(t, entity) });
	}

	public void deleteAll(Class<?> clazz) {
		Table t = table(clazz);
		db(t).delete(t.name, null, null);
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		Table t = table(clazz);
		db(t).delete(t.name, strWhere, null);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		Table t = table(clazz);
		List<T> list = new ArrayList<T>();
		Cursor c = db(t).query(t.name, null, strWhere, null, null, null, null);
		try {
			while (c.moveToNext()) {
				T e = clazz.getDeclaredConstructor().newInstance();
				for (Map.Entry<String, Field> col : t.columns.entrySet()) {
					int i = c.getColumnIndex(col.getKey());
					if (i >= 0 && !c.isNull(i)) {
						set(col.getValue(), e, read(c, i, col.getValue().getType()));
					}
				}
				list.add(e);
			}
		} catch (ReflectiveOperationException ex) {
			throw new RuntimeException("cannot build " + clazz, ex);
		} finally {
			c.close();
		}
		return list;
	}

	private long insert(Object entity) {
		Table t = table(entity.getClass());
		ContentValues cv = values(t, entity);
		if (t.auto && cv.get(t.idColumn) != null && ((Number) cv.get(t.idColumn)).longValue() == 0) {
			cv.remove(t.idColumn);
		}
		return db(t).insertWithOnConflict(t.name, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private SQLiteDatabase db(Table t) {
		SQLiteDatabase db = helper.getWritableDatabase();
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + t.name + " (");
		String sep = "";
		for (Map.Entry<String, Field> col : t.columns.entrySet()) {
			Class<?> k = col.getValue().getType();
			String type = k == String.class ? "TEXT" : "INTEGER";
			sql.append(sep).append(col.getKey()).append(' ').append(type);
			if (col.getValue() == t.id) {
				sql.append(t.auto ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
			sep = ", ";
		}
		db.execSQL(sql.append(')').toString());
		return db;
	}

	private static ContentValues values(Table t, Object entity) {
		ContentValues cv = new ContentValues();
		for (Map.Entry<String, Field> col : t.columns.entrySet()) {
			Object v;
			try {
				v = col.getValue().get(entity);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			String k = col.getKey();
			if (v == null) {
				cv.putNull(k);
			} else if (v instanceof String) {
				cv.put(k, (String) v);
			} else if (v instanceof Boolean) {
				cv.put(k, (Boolean) v ? 1 : 0);
			} else {
				cv.put(k, ((Number) v).longValue());
			}
		}
		return cv;
	}

	private static Object read(Cursor c, int i, Class<?> k) {
		if (k == String.class) {
			return c.getString(i);
		} else if (k == int.class || k == Integer.class) {
			return c.getInt(i);
		} else if (k == long.class || k == Long.class) {
			return c.getLong(i);
		}
		return c.getInt(i) != 0;
	}

	private static void set(Field f, Object entity, Object v) {
		try {
			f.set(entity, v);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static String key(Table t, Object entity) {
		try {
			return String.valueOf(t.id.get(entity));
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static synchronized Table table(Class<?> clazz) {
		Table t = TABLES.get(clazz);
		if (t == null) {
			t = new Table(clazz);
			TABLES.put(clazz, t);
		}
		return t;
	}

	private static boolean simple(Class<?> k) {
		return k.isPrimitive() || k == String.class || k == Integer.class || k == Long.class || k == Boolean.class;
	}

	private static final class Table {
		final String name;
		final Map<String, Field> columns = new LinkedHashMap<String, Field>();
		Field id;
		String idColumn;
		boolean auto;

		Table(Class<?> clazz) {
			name = clazz.getName().replace('.', '_').replace('$', '_');
			Field named = null;
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					int m = f.getModifiers();
					if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || !simple(f.getType())) {
						continue;
					}
					f.setAccessible(true);
					String col = f.getName();
					Id a = f.getAnnotation(Id.class);
					if (a != null) {
						id = f;
						col = a.column().length() > 0 ? a.column() : col;
					} else if (named == null && (col.equals("id") || col.equals("_id"))) {
						named = f;
					}
					if (!columns.containsKey(col)) {
						columns.put(col, f);
					}
				}
			}
			if (id == null) {
				id = named;
			}
			if (id != null) {
				for (Map.Entry<String, Field> col : columns.entrySet()) {
					if (col.getValue() == id) {
						idColumn = col.getKey();
					}
				}
				Class<?> k = id.getType();
				auto = k == int.class || k == Integer.class || k == long.class || k == Long.class;
			}
		}
	}
}
