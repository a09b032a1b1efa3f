/*
 * Shows a grid of images from a list of URL strings, loading each with the application's image
 * loader and reusing recycled cells through a holder.
 */
package com.zendetix.listfate.base.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendetix.listfate.base.activity.BaseApplication;

import java.util.List;

import net.z45ef.ga2c28cgff.R;

public class UrlGridViewAdapter extends MyBaseAdapter{

	private ImageLoader imgLoader;

	public UrlGridViewAdapter(Activity context, List<String> urls) {
		super(context, urls);

		BaseApplication application = (BaseApplication) context.getApplication();
		// Prefers the loader kept on the application and falls back to the library singleton when
		// that field is null.
		this.imgLoader = application.imageLoader;
		if(imgLoader == null){
			imgLoader = ImageLoader.getInstance();
		}
	}


	public class UrlViewHolder{
		public ImageView image;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		UrlViewHolder holder = null;
		// A new cell is inflated only when there is no recycled one; a recycled cell brings its
		// holder back through the tag.
		if (convertView == null){
			view = mInflater.inflate(R.layout.item_url_gridview, parent, false);
			holder = new UrlViewHolder();

			holder.image = (ImageView)view.findViewById(R.id.item_grida_image);
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (UrlViewHolder) view.getTag();
		}

		String url = (String) getItem(position);

		// No display options are passed, so the loader's default options apply.
		imgLoader.displayImage(url,holder.image);

		return view;
	}
}
