package com.zendetix.listfate.base.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendetix.listfate.base.activity.BaseApplication;
import com.zendetix.listfate.base.entity.CesuanResultInfo;
import com.zendetix.listfate.base.entity.LanMuInfo;
import com.zendetix.listfate.base.helper.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.z45ef.ga2c28cgff.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's local data manager:
 * <ul>
 * <li>provinces and their cities, read once from res/raw/area.txt (one line per province,
 * "省名:市1,市2,...");</li>
 * <li>the 蓝钻 results BlueCeSuanActivity saved with app.finalDB.save, looked up by product_sn.</li>
 * </ul>
 */
public class DBMgr {

	private static DBMgr instance;

	private Context context;
	/** Province name → its cities, in file order. */
	private Map<String, List<String>> areas;

	private DBMgr(Context context) {
		this.context = context.getApplicationContext();
	}

	public static DBMgr getInstance(Context context) {
		if (instance == null) {
			instance = new DBMgr(context);
		}
		return instance;
	}

	/** Every province name, in file order. */
	public List<String> getAllProInfoStrs() {
		return new ArrayList<String>(getAreas().keySet());
	}

	/** The cities of the named province; empty for an unknown name. */
	public List<String> getCityInfo(String proName) {
		List<String> citys = getAreas().get(proName);
		if (citys == null) {
			return new ArrayList<String>();
		}
		return new ArrayList<String>(citys);
	}

	private synchronized Map<String, List<String>> getAreas() {
		if (areas == null) {
			Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
			InputStream in = context.getResources().openRawResource(R.raw.area);
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					int i = line.indexOf(':');
					if (i <= 0) {
						continue;
					}
					List<String> citys = new ArrayList<String>();
					for (String city : line.substring(i + 1).split(",")) {
						if (city.trim().length() != 0) {
							citys.add(city.trim());
						}
					}
					map.put(line.substring(0, i).trim(), citys);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			areas = map;
		}
		return areas;
	}

	/**
	 * The last saved 蓝钻 result of the product, or null when none was saved. FinalDb keeps only the
	 * simple fields, so the sections (content) are rebuilt from the saved raw JSON in sqlContent,
	 * the way BlueCeSuanActivity builds them from the reply.
	 */
	public CesuanResultInfo getCesuanResult(String product_sn) {
		FinalDb finalDB = ((BaseApplication) context).finalDB;
		SQLiteDatabase db = finalDB.getDb();
		String table = FinalDb.tableName(CesuanResultInfo.class);
		// The table only exists once a result has been saved.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { table });
		boolean exists = c.moveToFirst();
		c.close();
		if (!exists) {
			return null;
		}
		CesuanResultInfo info = null;
		c = db.rawQuery("SELECT * FROM \"" + table + "\" WHERE product_sn = ? ORDER BY rowid DESC LIMIT 1",
				new String[] { product_sn });
		try {
			if (c.moveToFirst()) {
				info = new CesuanResultInfo();
				for (Class<?> cl = CesuanResultInfo.class; cl != null && cl != Object.class; cl = cl.getSuperclass()) {
					for (Field f : cl.getDeclaredFields()) {
						int index = c.getColumnIndex(f.getName());
						if (index < 0 || c.isNull(index) || Modifier.isStatic(f.getModifiers())) {
							continue;
						}
						f.setAccessible(true);
						Class<?> t = f.getType();
						if (t == String.class) {
							f.set(info, c.getString(index));
						} else if (t == int.class || t == Integer.class) {
							f.set(info, c.getInt(index));
						} else if (t == long.class || t == Long.class) {
							f.set(info, c.getLong(index));
						}
					}
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		if (info != null && !Utility.isBlank(info.getSqlContent())) {
			try {
				JSONArray ja = new JSONArray(info.getSqlContent());
				List<LanMuInfo> content = new ArrayList<LanMuInfo>();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject j = ja.getJSONObject(i);
					LanMuInfo lanMuInfo = new LanMuInfo();
					lanMuInfo.setId(j.optString("id"));
					lanMuInfo.setShow(j.optString("show"));
					lanMuInfo.setTitle(j.optString("title"));
					lanMuInfo.setContent(Utility.formartString(j.optString("content")));
					content.add(lanMuInfo);
				}
				info.setContent(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return info;
	}
}
