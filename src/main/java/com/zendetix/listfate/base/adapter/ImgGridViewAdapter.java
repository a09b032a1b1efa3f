package com.zendetix.listfate.base.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zendetix.listfate.photo.Bimp;

import net.z45ef.ga2c28cgff.R;

/**
 * The grid of picked images in ReleaseActivity: one cell
 * per bitmap in Bimp.bmp, then an add cell at position Bimp.bmp.size() while fewer than 9 images
 * are held. update() decodes the paths of Bimp.drr not decoded yet (from Bimp.max on) into
 * Bimp.bmp and redraws. setFriend(true) (the friend circle) picks the circle's add icon.
 */
public class ImgGridViewAdapter extends BaseAdapter {

	private static final int MAX = 9;

	private Activity context;
	private LayoutInflater inflater;
	private boolean isFriend = false;

	public ImgGridViewAdapter(Activity context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	public void update() {
		while (Bimp.max < Bimp.drr.size()) {
			String path = Bimp.drr.get(Bimp.max);
			Bitmap bm = null;
			try {
				bm = Bimp.revitionImageSize(context, path);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A path that does not decode keeps its place as null (ReleaseActivity skips nulls),
			// so Bimp.bmp stays parallel to Bimp.drr.
			Bimp.bmp.add(bm);
			Bimp.max += 1;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (Bimp.bmp.size() < MAX) {
			return Bimp.bmp.size() + 1;
		}
		return MAX;
	}

	@Override
	public Object getItem(int position) {
		if (position < Bimp.bmp.size()) {
			return Bimp.bmp.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_img_gridview, parent, false);
		ImageView image = (ImageView) view.findViewById(R.id.item_img_image);
		if (position < Bimp.bmp.size()) {
			image.setImageBitmap(Bimp.bmp.get(position));
		} else if (isFriend) {
			image.setImageResource(R.drawable.icon_friend_imgadd);
		} else {
			image.setImageResource(R.drawable.icon_tucao_imgadd);
		}
		return view;
	}
}
