package com.umeng.fb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;

/**
 * Stands for Umeng's feedback conversation screen, which is not rebuilt: it shows the texts of
 * one conversation kept by the FeedbackAgent stand-in and lets the user send another.
 */
public class FeedbackFragment extends Fragment {

	public static final String BUNDLE_KEY_CONVERSATION_ID = "conversation_id";

	private TextView replies;

	public static FeedbackFragment newInstance(String conversation_id) {
		FeedbackFragment fragment = new FeedbackFragment();
		Bundle args = new Bundle();
		args.putString(BUNDLE_KEY_CONVERSATION_ID, conversation_id);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final String id = getArguments().getString(BUNDLE_KEY_CONVERSATION_ID);
		final FeedbackAgent agent = new FeedbackAgent(getActivity());
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		replies = new TextView(getActivity());
		final EditText input = new EditText(getActivity());
		Button send = new Button(getActivity());
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString().trim();
				if (text.length() == 0) {
					return;
				}
				agent.addReply(id, text);
				input.setText("");
				showReplies(agent, id);
			}
		});
		layout.addView(replies);
		layout.addView(input);
		layout.addView(send);
		showReplies(agent, id);
		return layout;
	}

	private void showReplies(FeedbackAgent agent, String id) {
		StringBuilder sb = new StringBuilder();
		for (String text : agent.getReplies(id)) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(text);
		}
		replies.setText(sb.toString());
	}
}
