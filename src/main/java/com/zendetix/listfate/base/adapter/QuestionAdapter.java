/*
 * Lists questions and their replies. Each row shows the question text with its full post time and,
 * when a reply exists, a reply panel with the reply text and its date. Row views are recycled
 * through a ViewHolder tag.
 */
package com.zendetix.listfate.base.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendetix.listfate.base.entity.HttpResultInterface;
import com.zendetix.listfate.base.entity.QuestionInfo;
import com.zendetix.listfate.base.helper.Utility;

import java.util.List;

import net.z45ef.ga2c28cgff.R;

/**
 * 
 * 提问及回复列表适配器
 */
public class QuestionAdapter extends DataListAdapter {

	public QuestionAdapter(Activity context, List<HttpResultInterface> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 先找到view对象及控件
		View view;
		ViewHolder holder;
		
		// Only a new row is inflated and has its three views cached in the tag. Recycled rows
		// reuse the cached views.
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_question, null);

			holder.ll_reply = (LinearLayout) view.findViewById(R.id.ll_reply);
			holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
			holder.tv_replycontent = (TextView) view.findViewById(R.id.tv_replycontent);
			convertView = view;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			QuestionInfo info = (QuestionInfo) getItem(position);
			// add_time is in seconds, so appending "000" gives the milliseconds string that
			// Utility.getStringTypeDate formats.
			String add_time = Utility.getStringTypeDate(info.getAdd_time() + "000", "yyyy-MM-dd HH:mm:ss");
			holder.tv_content.setText(info.getContent() + "   (" + add_time + ")");

			String reply = info.getReply();// 回复
			// The reply panel is shown or hidden on every call because a recycled row may still be
			// showing the previous item's reply.
			if (!Utility.isBlank(reply)) {
				holder.ll_reply.setVisibility(View.VISIBLE);
				String reply_time = Utility.getStringTypeDate(info.getReply_time() + "000", "yyyy-MM-dd");
				holder.tv_replycontent.setText(reply + "   (" + reply_time + ")");
			} else {
				holder.ll_reply.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Any failure while reading or formatting leaves the row's texts as they were last
			// set.
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder {
		LinearLayout ll_reply;
		TextView tv_content;
		TextView tv_replycontent;
	}
}
