/*
 * Lets the user write a post, attach pictures and submit it. The pictures are held in static Bimp
 * lists that AlbumActivity and PhotoActivity also use, and adapter.update() runs after each picker
 * returns a result. Tapping the grid cell one past the last picture offers album or camera, and
 * tapping a picture opens PhotoActivity for it. send checks the text, encodes every bitmap in
 * Bimp.bmp into a JSON array and posts both. On success handler clears the picture state and
 * closes the screen with RESULT_OK.
 */
package com.zendetix.listfate.base.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.zendetix.listfate.base.adapter.ImgGridViewAdapter;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;
import com.zendetix.listfate.base.view.MyCenterDialog;
import com.zendetix.listfate.photo.AlbumActivity;
import com.zendetix.listfate.photo.Bimp;
import com.zendetix.listfate.photo.FileUtils;
import com.zendetix.listfate.photo.PhotoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

import org.json.JSONArray;

/** 发布 */
public class ReleaseActivity extends BlueTitleActivity {
	@ViewInject(id=R.id.act_release_content)
	private EditText et;
	@ViewInject(id=R.id.act_release_gridview)
	private GridView gv;
	@ViewInject(id=R.id.act_release_submit)
	private Button submit;
	private MyCenterDialog centerDialog;
	private ImgGridViewAdapter adapter;
	private ProgressDialog progressDialog;
	private boolean isImg = false;
	/**
	 * File path of the most recent camera capture target.
	 */
	private String path = "";

	@Override
	protected String getWinTitle() {
		return "发布";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_release;
	}
	
	@Override
	protected void onDestroy() {
		// Runs on every destroy, whether or not the post was sent.
		FileUtils.deleteDir();
		super.onDestroy();
	}

	

	/** 异步响应 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is only closed when it exists and is showing.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			try {
				switch (msg.what) {
				case 1:
					Utility.showToast(context, "发布成功");
					// The posted pictures are dropped, so the next post starts with none.
					Bimp.bmp.clear();
					Bimp.max = 0;
					Bimp.drr.clear();
					// Tells the screen that started this one for a result that a post was made.
					setResult(RESULT_OK);
					finish();
					break;
				case 3:
					if (msg.obj != null) {
						String describe = msg.obj.toString();
						if (Utility.isBlank(describe)) {
							Utility.showToast(context, "发布失败");
						} else {
							Utility.showToast(context, describe);
						}
					} else {
						Utility.showToast(context, "发布失败");
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void setListener() {
		super.setListener();
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// A position equal to the number of bitmaps is the cell after the last picture.
				if (position == Bimp.bmp.size()) {
					// The choice dialog is built on the first tap and reused after that.
					if (centerDialog == null) {
						String[] data = { "从手机相册选择", "拍  照" };
						centerDialog = new MyCenterDialog(
								context, "", -1,
								data, new MyCenterDialog.MyCenterDialogItemClick() {

									@Override
									public void ontItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// Both choices need an SD card, as checked by
										// Utility.isInstanceSD.
										if (!Utility.isInstanceSD()) {
											Utility.showToast(context,
													"您未安装sd卡或sd已损坏！");
										} else {
											if (position == 0) {
												Intent intent = new Intent(
														context,
														AlbumActivity.class);
												// Request codes: 1 is the album, 2 is the picture
												// preview, 3 is the camera; onActivityResult handles
												// each one.
												startActivityForResult(intent, 1);
												isImg = true;
											} else {
												photo();
											}
										}
									}
								});
					}
					centerDialog.show();
				} else {
					isImg = true;
					Intent intent = new Intent(context, PhotoActivity.class);
					// "ID" carries the index of the tapped picture.
					intent.putExtra("ID", position);
					startActivityForResult(intent, 2);
				}
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				send();
			}
		});
		// The adapter is built here, inside setListener, and the soft keyboard is opened for the
		// text field.
		setData();
	}
	


	/** 设置数据 */
	public void setData() {
		// The selector is fully transparent, so tapping a cell shows no highlight.
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImgGridViewAdapter(context);
		adapter.setFriend(true);
		adapter.update();
		gv.setAdapter(adapter);

		Utility.showSoftInputMethod(context, et);
	}

	public void send() {
		String content = et.getText().toString();
		// Blank text or text under 5 characters is rejected; "abcd" fails and "abcde" passes.
		if(Utility.isBlank(content) || content.length() < 5){
			Utility.showToast(this, "请输入发布内容,且内容不小于5个字符");
			return;
		}
		if (Utility.isNetworkConnected(context)) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(context, null, "发布中...");
			} else {
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
			
			JSONArray ja = new JSONArray();
            // Null bitmaps are skipped. Running out of memory while encoding any bitmap cancels
            // the whole post and closes the dialog.
            for (int i = 0; i < Bimp.bmp.size(); i++) {
                if (Bimp.bmp.get(i) != null) {
                	try {
                		ja.put(Utility.bitmapToString(Bimp.bmp.get(i)));
                	} catch (OutOfMemoryError e) {
                		progressDialog.dismiss();
                		Utility.showToast(context, "图片过大，上传失败！");
                		return;
                	}
                }
            }
            AjaxParams params = new AjaxParams();
            params.put("context", content);
            params.put("imgs_content", ja.toString());
			DataMgr.getInstance(context).getDate(
					HttpHelper.FRIEND_CIRCLE_SEND, params, handler);
		} else {
			Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
		}
	}

	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String filePath = Environment.getExternalStorageDirectory().getPath()
				+ "/myimage/";
		File f = new File(filePath);
		if (!f.exists()) {
			f.mkdirs();
		}
		// The file is named after the current time in milliseconds, inside /myimage/ on external
		// storage.
		File file = new File(f, String.valueOf(System.currentTimeMillis())
				+ ".jpg");
		path = file.getPath();
		List<String> paths = new ArrayList<String>();
		paths.addAll(Bimp.drr);
		paths.add(path);
		// The existing paths plus the new one are saved through sh before the camera starts; a
		// successful result for request 3 reads them back into Bimp.drr.
		sh.setPhotoImagePath(paths);
		Log.i("iii", "图片路径：" + paths.toString());
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, 3);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so Bimp.drr keeps its earlier paths.
		if (resultCode == RESULT_OK) {
			if (requestCode == 3) {
				// The saved list is only adopted while fewer than 9 paths are held.
				if (Bimp.drr.size() < 9) {
					List<String> photoImagePath = sh.getPhotoImagePath();
					if (photoImagePath != null) {
						Bimp.drr = photoImagePath;
					}
					Log.i("iii", "图片所有的路径：" + Bimp.drr.toString());
					if (adapter != null) {
						adapter.update();
					}
				}
			} else if (requestCode == 2) {
				if (adapter != null) {
					adapter.update();
				}
			} else if (requestCode == 1) {
				if (adapter != null) {
					adapter.update();
				}
			}
		}
	}

}
