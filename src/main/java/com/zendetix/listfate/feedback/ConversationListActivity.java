package com.zendetix.listfate.feedback;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.umeng.fb.fragment.FeedbackFragment;

import net.z45ef.ga2c28cgff.R;

/**
 * An activity representing a list of Items. In single-pane mode, selecting
 * an item leads to a {@link ConversationDetailActivity} representing the
 * conversation. In two-pane mode, the activity presents the list and detail
 * items side-by-side.
 * <p>
 * The list of items is a {@link ConversationListFragment} and, in two-pane
 * mode, the conversation detail is a {@link FeedbackFragment}.
 */
public class ConversationListActivity extends FragmentActivity implements
		ConversationListFragment.Callbacks {

	/**
	 * Whether or not the activity is in two-pane mode.
	 */
	private boolean mTwoPane;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_list);

		// Show the Up button in 3.0+ (HONEYCOMB) versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (getActionBar() != null) {
				getActionBar().setDisplayHomeAsUpEnabled(true);
			}
		}

		// If the detail container view is present, the activity is in
		// two-pane mode.
		if (findViewById(R.id.item_detail_container) != null) {
			mTwoPane = true;

			// In two-pane mode, list items should be given the
			// 'activated' state when touched.
			((ConversationListFragment) getSupportFragmentManager()
					.findFragmentById(R.id.item_list)).setActivateOnItemClick(true);
		}
	}

	/**
	 * Callback method from the {@link ConversationListFragment.Callbacks}
	 * indicating that the item with the given ID was selected.
	 */
	@Override
	public void onItemSelected(String id) {
		if (mTwoPane) {
			// In two-pane mode, show the detail view in this activity by
			// replacing the detail fragment using a fragment transaction.

			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.item_detail_container,
							FeedbackFragment.newInstance(id)).commit();

		} else {
			// In single-pane mode, simply start the detail activity
			// for the selected item ID.
			Intent detailIntent = new Intent(this,
					ConversationDetailActivity.class);
			detailIntent.putExtra("conversation_id", id);
			startActivity(detailIntent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			retValue = true;
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}
}
