package com.zendetix.listfate.photo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import net.z45ef.ga2c28cgff.R;

/**
 * The picked-image preview (ReleaseActivity starts it for result 2 with extra "ID", the image's
 * index): shows that image; "删除" takes it out of Bimp and returns RESULT_OK.
 */
public class PhotoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		final int id = getIntent().getIntExtra("ID", 0);
		((ImageView) findViewById(R.id.iv)).setImageBitmap(Bimp.bmp.get(id));
		findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// bmp holds the decoded images of drr's first max paths, index for index.
				Bimp.bmp.remove(id);
				Bimp.drr.remove(id);
				Bimp.max--;
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
