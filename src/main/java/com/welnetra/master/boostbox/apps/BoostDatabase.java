/*
 * Stores app groupings in an SQLite file through one lazily created shared instance. The apps
 * table maps each package to a category number. The shortcut table keeps one row per category with
 * its name and a comma-joined list of apps. Read methods swallow errors and return an empty or
 * default value. Every write method except setShortcutApps hands errors to Asserts.rethrow and,
 * once its statements have run, fires a numbered event carrying a pooled parameter map.
 */
package com.welnetra.master.boostbox.apps;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnetra.base.Asserts;
import com.welnetra.base.app.App;
import com.welnetra.base.app.StateListener;
import com.welnetra.base.d.model.ObjectEventSource;
import com.welnetra.base.collection.PooledIntMap;

import java.util.ArrayList;
import java.util.List;

public class BoostDatabase {

	/**
	 * Cleared by the lifecycle listener after its helper is closed, so the next getInstance call
	 * builds a new BoostDatabase with a new helper.
	 */
	static BoostDatabase instance;
	public static BoostDatabase getInstance() {
		if(instance == null) {
			instance = new BoostDatabase();
		}
		return instance;
	}

	private static final StateListener lifecycleListener = new StateListener() {
		@Override
		public void onStateChanged(int state) {
			switch(state) {
			// 状态 6 时关闭数据库并释放实例
			case 6:
				if(instance != null) {
					instance.dbHelper.close();
					instance = null;
				}
			}
		}
	};
	static {
		// Runs once when the class is initialized, so the listener is registered before any
		// instance exists and stays registered across instance resets.
		App.stateRegistry.getObservable().register(lifecycleListener);
	}


	/**
	 * <database name="boostbox.db">
	 *   <table name="apps">
	 *     <column type="TEXT" name="package"/>
	 *     <column type="INTEGER" name="category"/>
	 *   </table>
	 *   <table name="shortcut">
	 *     <column type="INTEGER" name="category"/>
	 *     <column type="TEXT" name="name"/>
	 *     <column type="TEXT" name="apps"/>
	 *   </table>
	 * </database>
	 */

	DatabaseHelper dbHelper;

	private BoostDatabase() {
		// initial database file
		dbHelper = new DatabaseHelper(this);
	}

	public boolean hasApp(String pack) {
		boolean result = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cur = null;
		try {
			cur = db.rawQuery("select count(*) from apps where package=?", new String[]{ pack });
			if(cur.moveToNext()) {
				int count = cur.getInt(0);
				result = count > 0;
			}
		} catch(Exception ex) {
		} finally {
			if(cur != null) cur.close();
		}
		return result;
	}

	public List<AppInfo> getAppsInCategory(int category) {
		// 0x7FFFFFFF is Integer.MAX_VALUE, which the limited query treats as no limit.
		return getAppsInCategoryLimited(category, 0x7FFFFFFF);
	}

	public List<AppInfo> getAppsInCategoryLimited(int category, int limit) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<AppInfo> result = new ArrayList<AppInfo>();
		Cursor cur = null;
		try {
			// A zero, negative or maximal limit adds no LIMIT clause, while limit 5 appends "LIMIT
			// 5". Only an int is concatenated. There is no ORDER BY, so rows come in whatever
			// order SQLite returns them.
			String sql = limit <= 0 || limit == 0x7FFFFFFF ? "select package from apps where category=?" : "select package from apps where category=? LIMIT " + limit;
			cur = db.rawQuery(sql, new String[]{ String.valueOf(category) });
			while(cur.moveToNext()) {
				String pack = cur.getString(0);
				// Only the package name is set here; the label and icon come later from
				// AppInfo.loadDetails.
				result.add(new AppInfo(pack));
			}
		} catch(Exception ex) {
		} finally {
			if(cur != null) cur.close();
		}
		return result;
	}


	/**
	 * Belongs to the instance, so after a lifecycle reset the new instance starts with a new
	 * source and listeners on the old one hear nothing more.
	 */
	private ObjectEventSource events = new ObjectEventSource();

	public ObjectEventSource getEvents() {
		return events;
	}

	public void removeApp(int category, String pack) {
		boolean done = true;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// The category is concatenated as an int and the package is bound as a parameter. A
			// delete that matches no row still leaves done true, so the event fires anyway,
			// because execSQL reports no affected-row count.
			String sql = "delete from apps where package=? and category=" + category;
			db.execSQL(sql, new Object[]{ pack });
		} catch(Exception ex) {
			Asserts.rethrow(ex);
			done = false;
		}
		if(done) {
			// 参数 1: 分类, 2: 包名
			PooledIntMap map = PooledIntMap.obtain()
					.put(1, category)
					.put(2, pack);
			// 事件 4: 删除应用
			events.fire(4, map);
			// Recycled as soon as fire returns, so listeners should copy any values they need
			// during the callback.
			map.recycle();
		}
	}

	public void addApp(int category, String pack) {
		boolean done = true;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// There is no uniqueness check, so adding the same package twice makes two rows, and
			// getCategoryOfApp then returns whichever of them SQLite yields first.
			String sql = "insert into apps values(?," + category + ")";
			db.execSQL(sql, new Object[]{ pack });
		} catch(Exception ex) {
			Asserts.rethrow(ex);
			done = false;
		}
		if(done) {
			PooledIntMap map = PooledIntMap.obtain()
					.put(1, category)
					.put(2, pack);
			// 事件 3: 添加应用
			events.fire(3, map);
			map.recycle();
		}
	}

	public int countAppsInCategory(int category) {
		int result = 0;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cur = null;
		try {
			cur = db.rawQuery("select count(*) from apps where category=?", new String[]{ String.valueOf(category) });
			if(cur.moveToNext()) result = cur.getInt(0);
		} catch(Exception ex) {
		} finally {
			if(cur != null) cur.close();
		}
		return result;
	}

	public List<Shortcut> getShortcuts() {
		return getShortcuts(new ShortcutFactory());
	}
	/**
	 * A custom factory lets callers get Shortcut subclasses. Only category and name are read here;
	 * the apps column is not.
	 */
	public List<Shortcut> getShortcuts(ShortcutFactory factory) {
		Cursor cur = null;
		List<Shortcut> result = new ArrayList<Shortcut>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			cur = db.rawQuery("select category,name from shortcut", null);
			while(cur.moveToNext()) {
				result.add(factory.create(cur.getInt(0), cur.getString(1)));
			}
		} catch(Exception ex) {
		} finally {
			if(cur != null) cur.close();
		}
		return result;
	}

	public int countShortcuts() {
		Cursor cur = null;
		int result = 0;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			cur = db.rawQuery("select count(*) from shortcut", null);
			if(cur.moveToNext()) {
				result = cur.getInt(0);
			}
		} catch(Exception ex) {
		} finally {
			if(cur != null) cur.close();
		}
		return result;
	}

	public boolean hasShortcutNamed(String name) {
		int count = 0;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cur = null;
		try {
			cur = db.rawQuery("select count(category) from shortcut where name=?", new String[]{ name });
			if(cur.moveToNext()) {
				count = cur.getInt(0);
			}
		} catch(Exception ex) {
		} finally {
			if(cur != null) cur.close();
		}
		return count > 0;
	}

	public boolean hasShortcut(int category) {
		// Works because getShortcutName returns an empty string, not null, when the category has
		// no row.
		return getShortcutName(category).length() > 0;
	}

	public int getCategoryOfApp(String pack) {
		int result = -1;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cur = null;
		try {
			cur = db.rawQuery("select category from apps where package=?", new String[]{ pack });
			if(cur.moveToNext()) result = cur.getInt(0);
		} catch(Exception ex) {
		} finally {
			if(cur != null) cur.close();
		}
		return result;
	}

	public int getNextCategory() {
		Cursor cur = null;
		int max = 0;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			// Gaps are not reused: with categories 1 and 3 this returns 4. If the query fails, max
			// stays 0 and the result is 1.
			cur = db.rawQuery("select max(category) from shortcut", null);
			if(cur.moveToNext()) max = cur.getInt(0);
		} catch(Exception ex) {
			// ignored
		} finally {
			if(cur != null) cur.close();
		}
		return max + 1;
	}

	public void addShortcut(int category, String name) {
		boolean done = true;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// The apps column starts as an empty string until setShortcutApps fills it. Nothing
			// prevents a second row with the same category; getShortcutName then reads whichever
			// row comes first.
			String sql = "insert into shortcut values(" + category + ",?,'')";
			db.execSQL(sql, new Object[]{ name });
		} catch(Exception ex) {
			Asserts.rethrow(ex);
			done = false;
		}
		if(done) {
			// 参数 1: 分类, 3: 名称
			PooledIntMap map = PooledIntMap.obtain()
					.put(1, category)
					.put(3, name);
			// 事件 2: 添加分类
			events.fire(2, map);
			map.recycle();
		}
	}

	public void removeCategory(int category) {
		boolean done = true;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// The shortcut row is removed first, then every apps row of the category. Event 1
			// fires only if both statements ran.
			String sql = "delete from shortcut where category=" + category;
			db.execSQL(sql);
			sql = "delete from apps where category=" + category;
			db.execSQL(sql);
		} catch(Exception ex) {
			Asserts.rethrow(ex);
			done = false;
		}
		if(done) {
			PooledIntMap map = PooledIntMap.obtain()
					.put(1, category);
			// 事件 1: 删除分类
			events.fire(1, map);
			map.recycle();
		}
	}

	public String getShortcutName(int category) {
		String result = "";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cur = null;
		try {
			cur = db.rawQuery("select name from shortcut where category=?", new String[]{ String.valueOf(category) });
			if(cur != null) {
				if(cur.moveToNext()) {
					result = cur.getString(0);
				}
			}
		} catch (Exception ex) {
		} finally {
			if(cur != null) cur.close();
		}
		return result;
	}

	public void renameShortcut(int category, String name) {
		boolean done = true;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// Renaming a category that has no row changes nothing, yet event 5 still fires.
			String sql = "update shortcut set name=? where category=" + category;
			db.execSQL(sql, new Object[]{ name });
		} catch(Exception ex) {
			Asserts.rethrow(ex);
			done = false;
		}
		if(done) {
			PooledIntMap map = PooledIntMap.obtain()
					.put(1, category)
					.put(3, name);
			// 事件 5: 重命名快捷方式
			events.fire(5, map);
			map.recycle();
		}
	}

	public void setShortcutApps(int category, List<String> packs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			String text = "";
			// Each package gets a trailing comma, so [a, b] is stored as "a,b," and an empty list
			// as "". No event is fired for this change.
			for(String pack : packs) { text += pack + ","; }
			String sql = "update shortcut set apps=? where category=" + category;
			db.execSQL(sql, new Object[]{ text });
		} catch(Exception ex) {
			Asserts.rethrow(ex);
		}
	}

	// 获取某个分类下保存的应用包名
	public List<String> getShortcutApps(int category) {
		List<String> result = new ArrayList<String>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cur = null;
		try {
			cur = db.rawQuery("select apps from shortcut where category=?", new String[]{ String.valueOf(category) });
			if(cur != null) {
				if(cur.moveToNext()) {
					String apps = cur.getString(0);
					// Empty pieces are dropped, so the trailing comma of "a,b," and an empty
					// column both add nothing.
					for(String s : apps.split(",")) {
						if(s.length() > 0) result.add(s);
					}
				}
			}
		} catch (Exception ex) {
		} finally {
			if(cur != null) cur.close();
		}
		return result;
	}

}
