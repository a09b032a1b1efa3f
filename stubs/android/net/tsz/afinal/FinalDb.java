package net.tsz.afinal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stands for afinal's FinalDb (the afinal library is not served by any registry): saves plain
 * objects in SQLite.
 * <ul>
 * <li>One table per class, named by tableName(Class): the full class name with every '.'
 * replaced by '_' (com.a.B is table com_a_B). It is created on the first save of that class.</li>
 * <li>A column per non-static, non-transient field of the class and its superclasses, named as
 * the field, for String (TEXT), int/long/short/byte/boolean and their boxes (INTEGER; a boolean
 * is 1/0) and float/double and their boxes (REAL). Fields of any other type (lists, objects) are
 * not stored.</li>
 * <li>Unless the class has a field named id, the table gets "id INTEGER PRIMARY KEY
 * AUTOINCREMENT". An int/long/Integer/Long id field is that key: saved while 0 or null it gets a
 * new value, which is written back to the object. An id field of another type is a plain column.</li>
 * </ul>
 * Reading back: getDb() gives the database, and rows are selected by the field names as columns.
 */
public class FinalDb {

	private final SQLiteDatabase db;
	private final Set<String> checkedTables = new HashSet<String>();

	private FinalDb(Context context, String dbName) {
		db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	}

	/** Opens (creating if needed) the database file dbName of the context. */
	public static FinalDb create(Context context, String dbName) {
		return new FinalDb(context, dbName);
	}

	/** The table that save(Object) uses for objects of clazz. */
	public static String tableName(Class<?> clazz) {
		return clazz.getName().replace('.', '_');
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	public synchronized void save(Object entity) {
		Class<?> clazz = entity.getClass();
		List<Field> fields = columns(clazz);
		Field idField = null;
		for (Field f : fields) {
			if ("id".equals(f.getName())) {
				idField = f;
			}
		}
		boolean autoId = idField == null || isIntegerId(idField);
		String table = tableName(clazz);
		if (checkedTables.add(table)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table)
					.append("\" (");
			if (autoId) {
				sql.append("\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
			}
			for (Field f : fields) {
				if (autoId && f == idField) {
					continue;
				}
				if (sql.charAt(sql.length() - 1) != '(') {
					sql.append(", ");
				}
				sql.append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
			}
			sql.append(')');
			db.execSQL(sql.toString());
		}

		List<Field> insert = new ArrayList<Field>();
		List<Object> values = new ArrayList<Object>();
		try {
			for (Field f : fields) {
				Object v = f.get(entity);
				if (autoId && f == idField && (v == null || ((Number) v).longValue() == 0)) {
					continue;
				}
				if (v instanceof Boolean) {
					v = ((Boolean) v) ? 1L : 0L;
				}
				insert.add(f);
				values.add(v);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		StringBuilder sql = new StringBuilder("INSERT INTO \"").append(table).append('"');
		if (insert.isEmpty()) {
			sql.append(" DEFAULT VALUES");
		} else {
			StringBuilder marks = new StringBuilder();
			sql.append(" (");
			for (int i = 0; i < insert.size(); i++) {
				if (i > 0) {
					sql.append(", ");
					marks.append(", ");
				}
				sql.append('"').append(insert.get(i).getName()).append('"');
				marks.append('?');
			}
			sql.append(") VALUES (").append(marks).append(')');
		}
		SQLiteStatement st = db.compileStatement(sql.toString());
		try {
			for (int i = 0; i < values.size(); i++) {
				Object v = values.get(i);
				if (v == null) {
					st.bindNull(i + 1);
				} else if (v instanceof String) {
					st.bindString(i + 1, (String) v);
				} else if (v instanceof Float || v instanceof Double) {
					st.bindDouble(i + 1, ((Number) v).doubleValue());
				} else {
					st.bindLong(i + 1, ((Number) v).longValue());
				}
			}
			long rowId = st.executeInsert();
			if (idField != null && autoId && rowId != -1) {
				Class<?> t = idField.getType();
				if (t == int.class || t == Integer.class) {
					idField.set(entity, Integer.valueOf((int) rowId));
				} else {
					idField.set(entity, Long.valueOf(rowId));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} finally {
			st.close();
		}
	}

	private static boolean isIntegerId(Field f) {
		Class<?> t = f.getType();
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
						|| sqlType(f.getType()) == null) {
					continue;
				}
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == short.class || t == Short.class || t == byte.class || t == Byte.class
				|| t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		return null;
	}
}
