/*
 * Checks the post editor opened from the feed's write button. Pictures are added through the album
 * and the camera, one is viewed and deleted, and the post is published and then looked for in the
 * feed. The chosen pictures live in the static Bimp.bmp list, which both the editor's grid and
 * add() read. Each child screen's result is handed back by hand through the intent that started
 * it. A second test checks the minimum text length against what the server stored.
 */
package com.zendetix.listfate.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.FriendCircleActivity;
import com.zendetix.listfate.base.activity.ReleaseActivity;
import com.zendetix.listfate.base.entity.FriendCircleInfo;
import com.zendetix.listfate.base.helper.SharedHelper;
import com.zendetix.listfate.photo.AlbumActivity;
import com.zendetix.listfate.photo.Bimp;
import com.zendetix.listfate.photo.PhotoActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.z45ef.ga2c28cgff.R;

/** Writing a post from the feed's write button, with pictures from the album and the camera. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseTest {

	private FriendCircleActivity feed;
	private Intent opened;
	private ReleaseActivity release;
	private GridView grid;

	@Before
	public void setUp() {
		TestUtil.reset();
		TestServer.get();
		// External storage is marked mounted for the gallery and camera files the test writes.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Signs in on the feed, then builds the editor from the intent the write button started and
	 * keeps its picture grid.
	 */
	private void open() {
		feed = Robolectric.buildActivity(FriendCircleActivity.class).setup().get();
		TestUtil.signIn(feed);
		feed.findViewById(R.id.view_friend_write).performClick();
		opened = shadowOf(feed).getNextStartedActivity();
		release = Robolectric.buildActivity(ReleaseActivity.class, opened).setup().get();
		grid = (GridView) release.findViewById(R.id.act_release_gridview);
	}

	/** A small JPEG file, as a camera or the gallery would hold it. */
	private static File picture(File f) throws Exception {
		// Parent folders are created first so the file can be written there; the image is a 40 by
		// 30 RGB picture saved as JPEG.
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** Taps the grid's add cell and picks an entry of the dialog; returns the started intent. */
	private Intent add(int entry) {
		// The add cell sits right after the chosen pictures, at position Bimp.bmp.size(), so with
		// two chosen it is position 2; dialog entry 0 opens the album and entry 1 the camera.
		grid.performItemClick(null, Bimp.bmp.size(), Bimp.bmp.size());
		TestUtil.pick(ShadowDialog.getLatestDialog(), entry);
		return shadowOf(release).getNextStartedActivity();
	}

	@Test
	public void postWithAlbumAndCameraPicturesShowsInFeed() throws Exception {
		open();
		// two pictures in the phone's gallery, picked in the album
		for (String name : new String[] { "a.jpg", "b.jpg" }) {
			// Each image is registered with MediaStore and its DATA column gives the path where
			// the real JPEG is written, so the album finds both an entry and a file.
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
			v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			v.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
			Uri uri = release.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
			Cursor c = release.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			c.moveToFirst();
			picture(new File(c.getString(0)));
			c.close();
		}
		Intent albumIntent = add(0);
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, albumIntent).setup().get();
		GridView albumGrid = (GridView) album.findViewById(R.id.gridview);
		// Both gallery pictures are chosen and confirmed; the album's result arrives with no data,
		// and the grid then holds 2 pictures plus the add cell.
		albumGrid.performItemClick(null, 0, 0);
		albumGrid.performItemClick(null, 1, 1);
		album.findViewById(R.id.bt).performClick();
		shadowOf(release).receiveResult(albumIntent, shadowOf(album).getResultCode(), null);
		assertEquals(3, grid.getAdapter().getCount());

		// one from the camera, written where the screen asked
		Intent camera = add(1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The JPEG is written at the path of the EXTRA_OUTPUT Uri the editor supplied, and
		// RESULT_OK then adds it, making 3 pictures plus the add cell.
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(release).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(4, grid.getAdapter().getCount());

		// the first one viewed and removed
		grid.performItemClick(null, 0, 0);
		// Tapping picture 0 opens the viewer with ID 0; its delete button removes that picture,
		// leaving 2 pictures plus the add cell.
		Intent view = shadowOf(release).getNextStartedActivity();
		assertEquals(0, view.getIntExtra("ID", -1));
		PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, view).setup().get();
		photo.findViewById(R.id.delete).performClick();
		shadowOf(release).receiveResult(view, shadowOf(photo).getResultCode(), null);
		assertEquals(3, grid.getAdapter().getCount());

		// published: back in the feed, the new post comes first with its two pictures
		final String text = "新的帖子" + System.nanoTime();
		((EditText) release.findViewById(R.id.act_release_content)).setText(text);
		// The editor finishes after a successful publish, and the test waits for that before
		// checking the toast and handing the result code back to the feed.
		release.findViewById(R.id.act_release_submit).performClick();
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return release.isFinishing();
			}
		});
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		shadowOf(feed).receiveResult(opened, shadowOf(release).getResultCode(), null);
		final ListView lv = (ListView) feed.findViewById(R.id.act_friend_listView);
		// Polls until the feed's first row carries this post's unique text.
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lv.getCount() > 0 && text.equals(((FriendCircleInfo) lv.getItemAtPosition(0)).getContent());
			}
		});
		FriendCircleInfo first = (FriendCircleInfo) lv.getItemAtPosition(0);
		// Only the two remaining pictures were uploaded, so the post holds two URLs under the
		// server's upload image path.
		assertEquals(2, first.getUrls().size());
		assertTrue(first.getUrls().get(0).startsWith("http://api.service.example/upload/img/"));

		// the next post starts without the last one's pictures
		feed.findViewById(R.id.view_friend_write).performClick();
		// A new editor shows only the add cell, so the picture list was emptied after publishing.
		ReleaseActivity again = Robolectric.buildActivity(ReleaseActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
		assertEquals(1, ((GridView) again.findViewById(R.id.act_release_gridview)).getAdapter().getCount());
	}

	@Test
	public void textShorterThanFiveIsRefused() {
		open();
		EditText et = (EditText) release.findViewById(R.id.act_release_content);
		// Four characters are refused with the length toast and five are accepted, so the limit is
		// 5.
		et.setText("1234");
		release.findViewById(R.id.act_release_submit).performClick();
		assertEquals("请输入发布内容,且内容不小于5个字符", ShadowToast.getTextOfLatestToast());
		et.setText("12345");
		release.findViewById(R.id.act_release_submit).performClick();
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return release.isFinishing();
			}
		});
		// The signed-in user's own thread list on the server holds just this post, with text
		// 12345.
		JSONArray mine = TestUtil.call(null, "thread.php?act=list", "user_id", SharedHelper.getInstance(feed).getString("userId"))
				.optJSONObject("data").optJSONArray("list");
		assertEquals(1, mine.length());
		assertEquals("12345", mine.optJSONObject(0).optString("context"));
	}
}
