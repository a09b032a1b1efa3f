package com.zendetix.listfate.base.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetix.listfate.base.helper.Utility;

import net.z45ef.ga2c28cgff.R;

/**
 * The app's centred choice dialog (layouts dialog_mycenter,
 * my_centerdialog_item): an optional title over a list of items. A pick closes the dialog and then
 * goes to the caller's MyCenterDialogItemClick. checked is the index of the item shown as chosen,
 * as in MyPopupWindow; -1 (what every caller passes) marks none.
 */
public class MyCenterDialog extends Dialog {

	private String[] data;
	private int checked;
	private LayoutInflater inflater;

	public MyCenterDialog(Activity context, String title, int checked, String[] data,
			final MyCenterDialogItemClick itemClick) {
		super(context);
		this.data = data;
		this.checked = checked;
		inflater = LayoutInflater.from(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_mycenter);
		View titleLayout = findViewById(R.id.dialog_title_layout);
		TextView tv_title = (TextView) findViewById(R.id.dialog_title);
		// A blank title hides the title bar.
		if (Utility.isBlank(title)) {
			titleLayout.setVisibility(View.GONE);
		} else {
			tv_title.setText(title);
		}
		ListView listView = (ListView) findViewById(R.id.dialog_listView);
		listView.setAdapter(new CenterAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (itemClick != null) {
					itemClick.ontItemClick(parent, view, position, id);
				}
			}
		});
	}

	public interface MyCenterDialogItemClick {
		public void ontItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	class CenterAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public Object getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = inflater.inflate(R.layout.my_centerdialog_item, parent, false);
			TextView tv = (TextView) v.findViewById(R.id.dialog_item_content);
			tv.setText(data[position]);
			if (position == checked) {
				tv.setTextColor(0xFF3F9FE0);
			}
			return v;
		}
	}
}
