package com.zendetix.listfate.feedback;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.umeng.fb.fragment.FeedbackFragment;

import net.z45ef.ga2c28cgff.R;

/**
 * The single-pane feedback conversation screen, started by ConversationListActivity: it shows
 * FeedbackFragment for the extra "conversation_id".
 */
public class ConversationDetailActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_detail);
		if (savedInstanceState == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.item_detail_container,
							FeedbackFragment.newInstance(getIntent().getStringExtra(
									"conversation_id"))).commit();
		}
	}
}
