/*
 * Tests the account screens that open from MeActivity: changing the password, editing the profile,
 * and setting the avatar and background pictures. setUp resets static state, signs a fresh account
 * in through the app and builds the MeActivity whose rows open() clicks. Each change is checked on
 * both sides: in the preferences through prefs(), and on the server through direct login calls,
 * whose data object carries the stored profile. The nested Pictures provider answers media queries
 * with a fixed list of file paths, which gives the album screen its items.
 */
package com.zendetix.listfate.account;

import static com.zendetix.listfate.TestUtil.login;
import static com.zendetix.listfate.account.AccountRegisterLoginTest.join;
import static com.zendetix.listfate.account.AccountRegisterLoginTest.prefs;
import static com.zendetix.listfate.account.AccountRegisterLoginTest.select;
import static com.zendetix.listfate.account.AccountRegisterLoginTest.type;
import static com.zendetix.listfate.account.AccountRegisterLoginTest.waitFinishing;
import static com.zendetix.listfate.account.AccountRegisterLoginTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.ChangeDataActivity;
import com.zendetix.listfate.base.activity.ChangePasswordActivity;
import com.zendetix.listfate.base.activity.MainTabActivity;
import com.zendetix.listfate.base.activity.MeActivity;
import com.zendetix.listfate.base.helper.Constants;
import com.zendetix.listfate.base.helper.SharedHelper;
import com.zendetix.listfate.base.service.DBMgr;
import com.zendetix.listfate.base.service.DataMgr;
import com.zendetix.listfate.photo.AlbumActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.z45ef.ga2c28cgff.R;

/** Change password, change profile (with avatar and background). */
@RunWith(RobolectricTestRunner.class)
public class AccountChangeTest {

	/**
	 * The application's SharedHelper, read after each action to see what the app stored.
	 */
	private SharedHelper sh;
	/**
	 * The account that setUp signed in; the direct login checks use it with the password
	 * "secret1".
	 */
	private String username;
	/**
	 * The screen whose rows ll_changepassword and ll_changedata open the screens under test.
	 */
	private MeActivity me;

	@Before
	public void setUp() {
		// Reset runs before getInstance below, so sh is the fresh instance and not the one left by
		// the previous test.
		TestUtil.reset();
		TestServer.get();
		sh = SharedHelper.getInstance(RuntimeEnvironment.getApplication());
		// signIn returns only after a token is stored, so MeActivity is built while the account is
		// logged in.
		username = TestUtil.signIn(Robolectric.buildActivity(MainTabActivity.class).setup().get());
		me = Robolectric.buildActivity(MeActivity.class).setup().get();
	}

	@Test
	public void changePasswordStoresTheNewOne() throws Exception {
		ChangePasswordActivity cp = open(ChangePasswordActivity.class, R.id.ll_changepassword);
		passwords(cp, "secret1", "newpw9", "newpw9");
		waitFinishing(cp);
		assertTrue(ShadowToast.showedToast("密码修改成功，请牢记您的新密码"));
		assertEquals("newpw9", sh.getString("password"));
		// A result of "0" for the new password and "1" for the old one shows the server changed
		// the password, not only the local copy.
		assertEquals("0", login(username, "newpw9").getString("result"));
		assertEquals("1", login(username, "secret1").getString("result"));
	}

	@Test
	public void changePasswordChecksAndWrongOldPassword() {
		ChangePasswordActivity cp = open(ChangePasswordActivity.class, R.id.ll_changepassword);
		// An empty new password is refused before any request is made, so the latest toast can be
		// read at once without waiting.
		passwords(cp, "secret1", "", "newpw9");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		passwords(cp, "secret1", "newpw9", "newpw8");
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		// A wrong old password is only detected by the server, so waitToast idles the looper until
		// the reply arrives.
		passwords(cp, "wrong", "newpw9", "newpw9");
		waitToast("原密码错误");
		assertFalse(cp.isFinishing());
		// The stored password is still empty, because the refused change wrote nothing.
		assertEquals("", sh.getString("password"));
	}

	@Test
	public void changeProfileStoresAndSendsEveryField() throws Exception {
		ChangeDataActivity cd = open(ChangeDataActivity.class, R.id.ll_changedata);
		// Filled from the stored profile (registered as tester, male, solar, 1990-05-12, 午时).
		assertEquals(username, ((TextView) cd.findViewById(R.id.tv_username)).getText().toString());
		assertEquals("tester", ((EditText) cd.findViewById(R.id.act_changeData_nicheng)).getText().toString());
		assertTrue(((RadioButton) cd.findViewById(R.id.rb_male)).isChecked());
		assertEquals("1990", spinner(cd, R.id.edit_year).getSelectedItem());
		assertEquals("05", spinner(cd, R.id.edit_month).getSelectedItem());
		assertEquals("12", spinner(cd, R.id.edit_day).getSelectedItem());
		// register() sent bir_time "06", which shows up here as position 6 of the time spinner.
		assertEquals(6, spinner(cd, R.id.sp).getSelectedItemPosition());

		type(cd, R.id.act_changeData_nicheng, "");
		cd.findViewById(R.id.bt_submit).performClick();
		// The empty nickname is caught locally, and the activity stays open.
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

		type(cd, R.id.act_changeData_nicheng, "新昵称");
		type(cd, R.id.act_changeData_realName, "张三");
		type(cd, R.id.act_changeData_qianM, "天天向上");
		((RadioButton) cd.findViewById(R.id.rb_female)).setChecked(true);
		((RadioButton) cd.findViewById(R.id.rb_yinli)).setChecked(true);
		// Year spinner positions are indexes into Constants.getYearDate(), so the stored
		// userInfo_bir_year is this index and not the year 1988 itself.
		int year = Constants.getYearDate().indexOf("1988");
		select(cd, R.id.edit_year, year);
		select(cd, R.id.edit_month, 1);
		// With year 1988 and month position 1, the day list has 29 entries; the test checks this
		// before picking position 28, the last entry.
		assertEquals(29, spinner(cd, R.id.edit_day).getCount());
		select(cd, R.id.edit_day, 28);
		// Leap-month position 1 is stored as userInfo_leapmonth "1" and sent to the server as
		// is_leapmonth 1.
		select(cd, R.id.sp_leapmonth, 1);
		select(cd, R.id.sp, 3);
		// The province position is looked up by name in the database's province list, so the
		// assertion below can compare against it.
		int province = DBMgr.getInstance(cd).getAllProInfoStrs().indexOf("河北省");
		select(cd, R.id.sp_province, province);
		select(cd, R.id.sp_city, 1);
		// Position 1 of the city list under 河北省 is 唐山市.
		assertEquals("唐山市", spinner(cd, R.id.sp_city).getSelectedItem());
		select(cd, R.id.sp_job, 2);
		cd.findViewById(R.id.bt_submit).performClick();
		waitFinishing(cd);

		assertTrue(ShadowToast.showedToast("资料修改成功"));
		// Female is stored as sex "2", the lunar choice as calendar "0", and the leap month as
		// "1".
		assertEquals("新昵称/张三/天天向上/2/0/1", prefs("userInfo_nicheng", "userInfo_realName", "userInfo_qianming",
				"userInfo_sex", "userInfo_bir_calendar", "userInfo_leapmonth"));
		// The preferences keep spinner positions: the year index, month 1, day 28, time 3, the
		// province index, city 1 and job 2.
		assertEquals(year + "/1/28/3/" + province + "/1/2", prefs("userInfo_bir_year", "userInfo_bir_month",
				"userInfo_bir_day", "userInfo_bir_time", "userInfo_province", "userInfo_city", "userInfo_job"));

		// A one-element array lets the anonymous Callable hand its last reply out to the assertion
		// that follows.
		final JSONObject[] data = new JSONObject[1];
		// The server may store the profile after the screen has finished, so login is polled until
		// the new signature appears in the data.
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				data[0] = login(username, "secret1").getJSONObject("data");
				return "天天向上".equals(data[0].getString("description"));
			}
		});
		// The server gets values rather than positions: month 1 becomes "02", day 28 becomes "29",
		// time 3 becomes "03", and the province, city and job (position 2, 公务员) are sent as names.
		assertEquals("新昵称/张三/2/0/1/1988/02/29/03/河北省/唐山市/公务员", join(data[0], "nick_name", "real_name", "sex",
				"calendar", "is_leapmonth", "bir_year", "bir_month", "bir_day", "bir_time", "province", "city", "job"));
	}

	@Test
	public void savedProfileIsRestoredAfterTheNextLogin() {
		ChangeDataActivity cd = open(ChangeDataActivity.class, R.id.ll_changedata);
		((RadioButton) cd.findViewById(R.id.rb_yinli)).setChecked(true);
		select(cd, R.id.sp_job, 2);
		cd.findViewById(R.id.bt_submit).performClick();
		waitFinishing(cd);
		final SharedHelper sh = SharedHelper.getInstance(cd);
		// Clearing the job locally means its reappearance proves that the next login's reply has
		// refilled the profile from the server.
		sh.setString("userInfo_job", "");
		DataMgr.getInstance(me).login(username, "secret1", new Handler());
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sh.getString("userInfo_job").length() > 0;
			}
		});
		// The screen reopened after that login shows the profile the server returned.
		cd = open(ChangeDataActivity.class, R.id.ll_changedata);
		assertTrue(((RadioButton) cd.findViewById(R.id.rb_yinli)).isChecked());
		// The profile was saved without choosing a leap month, so the restored spinner sits at
		// position 0.
		assertEquals("a lunar date that is not leap", 0, spinner(cd, R.id.sp_leapmonth).getSelectedItemPosition());
		assertEquals(2, spinner(cd, R.id.sp_job).getSelectedItemPosition());
	}

	@Test
	public void avatarFromAlbumAndBackgroundFromCamera() throws Exception {
		ChangeDataActivity cd = open(ChangeDataActivity.class, R.id.ll_changedata);
		// Read before the uploads start, because the saved file names below are built from this
		// id.
		String userId = sh.getString("userId");
		// Two pictures in the album, the first one's file name without an extension.
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		// Set before the provider is registered, because query() reads this static field each time
		// it is called.
		Pictures.paths = new String[] { picture(new File(dir, "album1")).getAbsolutePath(),
				picture(new File(dir, "album2.png")).getAbsolutePath() };
		// Registers Pictures under the media store's authority, so the album screen's image
		// queries get these two rows.
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);

		// With storage removed, choosing the album only shows the toast; mounted storage is
		// restored before the real choice is made.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		choose(cd, R.id.act_changeDate_HeaderBTN, 0);
		assertEquals("您未安装sd卡或sd已损坏！", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// Avatar: "从手机相册选择", both pictures picked in the album.
		choose(cd, R.id.act_changeDate_HeaderBTN, 0);
		// Chooser item 0 starts the album screen; getNextStartedActivity takes that intent out of
		// the queue.
		Intent albumIntent = shadowOf(cd).getNextStartedActivity();
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, albumIntent).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.gridview);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		// Two tapped items show as 完成(2) on the button.
		assertEquals("完成(2)", ((Button) album.findViewById(R.id.bt)).getText().toString());
		album.findViewById(R.id.bt).performClick();
		assertTrue(album.isFinishing());
		// The test hands RESULT_OK for the album intent back to cd itself; that result is what
		// starts cd's processing of the picked pictures.
		shadowOf(cd).receiveResult(albumIntent, Activity.RESULT_OK, null);
		waitImage(cd, R.id.act_changeData_HeaderIV);
		// The avatar counts as done only once the image view holds a bitmap and the server's login
		// data names an avatar.
		waitUploaded("avatar");
		// A local copy is kept under external storage at listfate/touxiang/user_<userId>.jpg.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "listfate/touxiang/user_" + userId + ".jpg").exists());

		// Background: "拍  照"; the camera writes the photo where the app asked.
		choose(cd, R.id.act_changeData_bgBTN, 1);
		Intent camera = shadowOf(cd).getNextStartedActivity();
		// Chooser item 1 starts an image-capture intent.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes a picture to the EXTRA_OUTPUT path, doing the camera's part, before
		// returning the result.
		picture(new File(output.getPath()));
		shadowOf(cd).receiveResult(camera, Activity.RESULT_OK, null);
		waitImage(cd, R.id.act_changeData_bgIV);
		waitUploaded("bg_img");
		assertTrue(new File(Environment.getExternalStorageDirectory(), "listfate/bg/user_" + userId + ".jpg").exists());
	}

	/** Stands for the device's picture store: the pictures at paths. */
	public static class Pictures extends ContentProvider {
		/**
		 * Static, because Robolectric creates the provider instance itself; the test fills this
		 * field beforehand.
		 */
		static String[] paths;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores the uri, projection, selection and order, and returns one DATA row for each
			// path in paths.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : paths) {
				c.addRow(new Object[] { path });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(Class<T> cls, int row) {
		me.findViewById(row).performClick();
		return (T) Robolectric.buildActivity(cls, shadowOf(me).getNextStartedActivity()).setup().get();
	}

	/**
	 * Fills all three fields and submits without waiting; callers wait themselves when the check
	 * needs the server.
	 */
	private static void passwords(Activity cp, String old, String pw, String pw2) {
		type(cp, R.id.act_changePassWord_old, old);
		type(cp, R.id.act_changePassWord_new, pw);
		type(cp, R.id.act_changePassWord_new2, pw2);
		cp.findViewById(R.id.act_changePassWord_submit).performClick();
	}

	private static Spinner spinner(Activity a, int id) {
		return (Spinner) a.findViewById(id);
	}

	/** Clicks the button, then the item of the chooser dialog it shows. */
	private static void choose(Activity cd, int button, int item) {
		cd.findViewById(button).performClick();
		// The latest dialog is the chooser shown by the click, and pick taps its list item.
		TestUtil.pick(ShadowDialog.getLatestDialog(), item);
	}

	private static File picture(File file) throws Exception {
		file.getParentFile().mkdirs();
		// A 40×30 RGB image is written as PNG whatever the file name, including the name with no
		// extension.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	private static void waitImage(final Activity a, final int id) {
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ImageView iv = (ImageView) a.findViewById(id);
				// The image counts as shown only when the view holds a BitmapDrawable that has a
				// bitmap.
				return iv.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) iv.getDrawable()).getBitmap() != null;
			}
		});
	}

	/** Waits until the stand-in serves the uploaded image of that kind (its login reply names it). */
	private void waitUploaded(final String key) {
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// A non-empty value under this key in the login data means the server has stored
				// the upload.
				return login(username, "secret1").getJSONObject("data").getString(key).length() > 0;
			}
		});
	}
}
