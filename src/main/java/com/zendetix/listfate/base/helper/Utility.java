/*
 * Holds stateless static helpers used across the screens: text checks, toasts, network and version
 * lookups, decimal arithmetic through BigDecimal, date text, mapping JSON arrays to objects by
 * reflection, avatar and background bitmaps on external storage, soft keyboard control, email and
 * mobile checks, the icon lookups for constellation and lamp codes, and the profile spinner
 * adapters. The only data kept is the constant constellation icon table.
 */
package com.zendetix.listfate.base.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zendetix.listfate.base.activity.ImagePagerActivity;
import com.zendetix.listfate.base.entity.HttpResultInterface;
import com.zendetix.listfate.light.activity.LightActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.z45ef.ga2c28cgff.R;

/**
 * The app's static helpers.
 */
public class Utility {

	/** null, "" or only white space. */
	public static boolean isBlank(String str) {
		// trim drops every character up to the space, so "\t \n" also counts as blank.
		return str == null || str.trim().length() == 0;
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when there is no network at all, which counts as not
		// connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static double doubleSum(double d1, double d2) {
		// Going through Double.toString keeps the short decimal form, so 0.1 plus 0.2 gives 0.3
		// rather than 0.30000000000000004.
		return new BigDecimal(Double.toString(d1)).add(new BigDecimal(Double.toString(d2)))
				.doubleValue();
	}

	public static double doubleMultiply(double d1, double d2) {
		return new BigDecimal(Double.toString(d1)).multiply(
				new BigDecimal(Double.toString(d2))).doubleValue();
	}

	public static double doubleDivide(double d1, double d2) {
		// The result keeps 10 decimals, rounded half-up: 1 divided by 3 gives 0.3333333333. A zero
		// divisor throws ArithmeticException.
		return new BigDecimal(Double.toString(d1)).divide(new BigDecimal(Double.toString(d2)),
				10, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/** The amount text rounded half-up to scale decimals; a blank amount counts as 0. */
	public static double doubleRound(String value, int scale) {
		if (isBlank(value)) {
			value = "0";
		}
		// Text that is not a number throws NumberFormatException. Example: "2.345" at scale 2
		// gives 2.35, because the BigDecimal built from the text is exact.
		return new BigDecimal(value.trim()).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/** Result text from the server, without its <br /> tags. */
	public static String formartString(String str) {
		// Only these two spellings are removed; "<br>" stays.
		return str.replace("<br />", "").replace("<br/>", "");
	}

	/** Now, in pattern (blank: "yyyy-MM-dd HH:mm"). */
	public static String getStringDate(String pattern) {
		if (isBlank(pattern)) {
			pattern = "yyyy-MM-dd HH:mm";
		}
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** The time given in milliseconds (as text), in pattern. */
	public static String getStringTypeDate(String milliseconds, String pattern) {
		// Non-numeric text makes parseLong throw NumberFormatException.
		return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(milliseconds)));
	}

	/**
	 * Each object of the JSON array text becomes a cls (a HttpResultInterface with a no-arg
	 * constructor) whose String fields are set from the keys of the same names.
	 */
	public static ArrayList<HttpResultInterface> String2List(String json, Class<?> cls) {
		ArrayList<HttpResultInterface> list = new ArrayList<HttpResultInterface>();
		try {
			// If parsing or building fails, the error is only printed and the caller gets the
			// items built so far, possibly none.
			JSONArray ja = new JSONArray(json);
			for (int i = 0; i < ja.length(); i++) {
				// Elements that are not JSON objects are skipped.
				JSONObject jo = ja.optJSONObject(i);
				if (jo == null) {
					continue;
				}
				// cls needs an accessible no-arg constructor; otherwise the exception is caught as
				// above. A cls that is not a HttpResultInterface fails at the cast below, and that
				// exception is not caught.
				Object item = cls.newInstance();
				// Only fields declared on cls itself are set; inherited fields, non-String fields
				// and fields whose key is missing keep their defaults.
				for (Field f : cls.getDeclaredFields()) {
					if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers())
							&& jo.has(f.getName())) {
						// Needed so private fields can be written.
						f.setAccessible(true);
						f.set(item, jo.optString(f.getName()));
					}
				}
				list.add((HttpResultInterface) item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return list;
	}

	/** type 0: the saved avatar, otherwise the saved background of the user; null when absent. */
	public static Bitmap getUserBitmap(Context context, int type, String userId) {
		StringBuffer path = new StringBuffer(Environment.getExternalStorageDirectory()
				.getAbsolutePath());
		if (type == 0) {
			path.append("/listfate/touxiang/user_");
		} else {
			path.append("/listfate/bg/user_");
		}
		// Example: type 0 and userId "42" read <external storage>/listfate/touxiang/user_42.jpg.
		path.append(userId).append(".jpg");
		if (!new File(path.toString()).exists()) {
			return null;
		}
		// A file that exists but cannot be decoded also gives null.
		return BitmapFactory.decodeFile(path.toString());
	}

	/** Writes the bitmap as a JPEG file at path. */
	public static void saveImg(String path, Bitmap bitmap) {
		File file = new File(path);
		// Missing parent folders are created first; the result of mkdirs is not checked, and a
		// failure shows up as an IOException when the stream opens.
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// The quality is 100. The finally block closes the stream even if compress throws.
				// An IOException is only printed, so the caller is not told the file was not
				// written.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Base64 of the bitmap's JPEG bytes, for upload. */
	public static String bitmapToString(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		// With Base64.DEFAULT the text breaks lines every 76 characters.
		return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
	}

	public static boolean isInstanceSD() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Opens the full-screen image browser at position. */
	public static void imageBrower(Context context, int position, ArrayList<String> urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putStringArrayListExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	/** The "like" animation: the image grows and shrinks back. */
	public static void animation(ImageView view) {
		// Scales from 1.0 to 1.5 about the view's centre; one REVERSE repeat of 200 ms brings it
		// back, for 400 ms in all.
		ScaleAnimation anim = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(200);
		anim.setRepeatCount(1);
		anim.setRepeatMode(Animation.REVERSE);
		view.startAnimation(anim);
	}

	public static void closeSoftInputMethod(Context context) {
		// A non-Activity context has no window, so the call does nothing.
		if (!(context instanceof Activity)) {
			return;
		}
		// peekDecorView is null before the window's decor exists; then nothing is hidden.
		View view = ((Activity) context).getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showSoftInputMethod(Context context, EditText et) {
		// The field takes focus first so the keyboard has a focused view to serve.
		et.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
	}

	public static boolean isEmail(String str) {
		return str != null
				&& Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", str.trim());
	}

	public static boolean isMobileNo(String str) {
		// Eleven digits: a 1, then 3 to 9, then nine more. "13812345678" passes and "12812345678"
		// fails.
		return str != null && Pattern.matches("^1[3-9]\\d{9}$", str.trim());
	}

	/** Constellation icons in code order ("21".."32"). */
	private static final int[] STAR_ICONS = { R.drawable.icon_sx_21, R.drawable.icon_sx_22,
			R.drawable.icon_sx_23, R.drawable.icon_sx_24, R.drawable.icon_sx_25,
			R.drawable.icon_sx_26, R.drawable.icon_sx_27, R.drawable.icon_sx_28,
			R.drawable.icon_sx_29, R.drawable.icon_sx_30, R.drawable.icon_sx_31,
			R.drawable.icon_sx_32 };

	/** The icon of a constellation code "21".."32" (Constants.getStarCode); 0 for another code. */
	public static int getStarResourceId(Context context, String starCode) {
		try {
			// Example: "25" gives 4, so icon_sx_25. Text that is not a number, or one outside
			// 21..32, gives 0.
			int i = Integer.parseInt(starCode) - 21;
			if (i >= 0 && i < STAR_ICONS.length) {
				return STAR_ICONS[i];
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * The two images of a lamp, from LightActivity.imgs and imgs2. Light ids "18" down to "8" are
	 * entries 0-10 and "22" down to "19" entries 11-14 (as MyqifudengAdapter maps them); any other
	 * id gives entry 0.
	 */
	public static int[] getLightResourceId(Context context, String lightId) {
		// Index 0, the "18" lamp, is also the fallback for ids that are not numbers or are outside
		// 8..22.
		int index = 0;
		try {
			int id = Integer.parseInt(lightId);
			if (id >= 8 && id <= 18) {
				// Example: "8" gives 18 - 8 = 10.
				index = 18 - id;
			} else if (id >= 19 && id <= 22) {
				// Example: "22" gives 11 and "19" gives 11 + 3 = 14, the same order as the light
				// ids in the lamp tab.
				index = 11 + (22 - id);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return new int[] { LightActivity.imgs[index], LightActivity.imgs2[index] };
	}

	public static ArrayAdapter<String> getSpinnerTimeAdapter(Context context) {
		return getSpinnerAdapter(context, R.array.times);
	}

	public static ArrayAdapter<String> getSpinnerLeapmonthAdapter(Context context) {
		return getSpinnerAdapter(context, R.array.leapmonth);
	}

	public static ArrayAdapter<String> getSpinnerStarAdapter(Context context) {
		return getSpinnerAdapter(context, R.array.stars);
	}

	public static ArrayAdapter<String> getSpinnerSXAdapter(Context context) {
		return getSpinnerAdapter(context, R.array.zodiac);
	}

	public static ArrayAdapter<String> getSpinnerBloodAdapter(Context context) {
		return getSpinnerAdapter(context, R.array.boold);
	}

	public static ArrayAdapter<String> getSpinnerFaceAdapter(Context context) {
		return getSpinnerAdapter(context, R.array.face);
	}

	public static ArrayAdapter<String> getSpinnerBodyAdapter(Context context) {
		return getSpinnerAdapter(context, R.array.body);
	}

	public static ArrayAdapter<String> getSpinnerHandAdapter(Context context) {
		return getSpinnerAdapter(context, R.array.hand);
	}

	public static ArrayAdapter<String> getSpinnerFootAdapter(Context context) {
		return getSpinnerAdapter(context, R.array.foot);
	}

	public static ArrayAdapter<String> getSpinnerJobAdapter(Context context) {
		return getSpinnerAdapter(context, R.array.jobs);
	}

	/**
	 * Every spinner adapter shows the string array of arrayId with the layout_spinner_item layout.
	 */
	private static ArrayAdapter<String> getSpinnerAdapter(Context context, int arrayId) {
		return new ArrayAdapter<String>(context, R.layout.layout_spinner_item, context
				.getResources().getStringArray(arrayId));
	}
}
