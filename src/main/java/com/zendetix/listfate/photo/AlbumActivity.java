/*
 * Loads every picture path from the media store, newest first, into paths, and shows them in a
 * grid whose cells read selected to show or hide their mark. A tap toggles a path in selected and
 * refreshes both the grid and the count on the button. The limit counts paths already in Bimp.drr,
 * so each visit can only top up what earlier visits left.
 */
package com.zendetix.listfate.photo;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.zendetix.listfate.base.activity.BaseApplication;
import com.zendetix.listfate.base.adapter.MyBaseAdapter;
import com.zendetix.listfate.base.helper.Utility;

import java.util.ArrayList;
import java.util.List;

import net.z45ef.ga2c28cgff.R;

/**
 * The album picker (ReleaseActivity and ChangeDataActivity start it for result 1): the device's
 * pictures in a grid; "完成" appends the picked paths to Bimp.drr, which holds at most 9, and
 * returns RESULT_OK.
 */
public class AlbumActivity extends Activity {

	/**
	 * File paths from the DATA column in DATE_ADDED descending order; grid positions index
	 * straight into this list.
	 */
	private List<String> paths = new ArrayList<String>();
	/**
	 * Picked paths in tap order; the adapter reads it for each cell's mark and the button hands it
	 * to Bimp.drr.
	 */
	private List<String> selected = new ArrayList<String>();
	private BaseAdapter adapter;
	private Button bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor just leaves the grid empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}

		GridView gv = (GridView) findViewById(R.id.gridview);
		bt = (Button) findViewById(R.id.bt);
		adapter = new MyBaseAdapter(this, paths) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_image_grid,
							parent, false);
				}
				String path = paths.get(position);
				ImageView iv = (ImageView) convertView.findViewById(R.id.image);
				((BaseApplication) getApplication()).imageLoader.displayImage(
						"file://" + path, iv);
				convertView.findViewById(R.id.isselected).setVisibility(
						selected.contains(path) ? View.VISIBLE : View.GONE);
				return convertView;
			}
		};
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String path = paths.get(position);
				// Unpicking is checked first, so it works even at the limit.
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (Bimp.drr.size() + selected.size() >= 9) {
					Utility.showToast(AlbumActivity.this, "最多选择9张图片");
					return;
				} else {
					selected.add(path);
				}
				bt.setText("完成(" + selected.size() + ")");
				adapter.notifyDataSetChanged();
			}
		});
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bimp.drr.addAll(selected);
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
