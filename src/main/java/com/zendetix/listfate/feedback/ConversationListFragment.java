package com.zendetix.listfate.feedback;

import android.app.Activity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback conversation list of ConversationListActivity: one row per conversation kept by
 * FeedbackAgent, showing its latest text. A tap hands the conversation id to the activity through
 * {@link Callbacks}.
 */
public class ConversationListFragment extends ListFragment {

	/** Implemented by the activity holding this list. */
	public interface Callbacks {
		public void onItemSelected(String id);
	}

	private Callbacks mCallbacks;
	private List<String> ids = new ArrayList<String>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		FeedbackAgent agent = new FeedbackAgent(getActivity());
		// The agent starts an empty conversation when there is none, so the list is never empty.
		agent.getDefaultConversationId();
		ids = agent.getAllConversationIds();
		List<String> labels = new ArrayList<String>();
		for (String id : ids) {
			List<String> replies = agent.getReplies(id);
			labels.add(replies.isEmpty() ? "新的反馈" : replies.get(replies.size() - 1));
		}
		setListAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_activated_1, labels));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		mCallbacks.onItemSelected(ids.get(position));
	}

	/** In two-pane mode the tapped row stays marked. */
	public void setActivateOnItemClick(boolean activateOnItemClick) {
		getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
				: ListView.CHOICE_MODE_NONE);
	}
}
