package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

import com.zendetix.listfate.feedback.ConversationListActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stands for Umeng's feedback agent (user-to-support conversations), which is not rebuilt.
 * Conversations live in memory only, for as long as the process: each has an id and the texts
 * the user sent in it. Nothing is synced with a server.
 */
public class FeedbackAgent {

	private static final LinkedHashMap<String, List<String>> conversations = new LinkedHashMap<String, List<String>>();

	private Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	/** No server here: nothing to sync. */
	public void sync() {
	}

	public void startFeedbackActivity() {
		context.startActivity(new Intent(context, ConversationListActivity.class));
	}

	/** The ids of all conversations, oldest first. */
	public List<String> getAllConversationIds() {
		synchronized (conversations) {
			return new ArrayList<String>(conversations.keySet());
		}
	}

	/** The id of the first conversation; an empty one is started when there is none. */
	public String getDefaultConversationId() {
		synchronized (conversations) {
			if (conversations.isEmpty()) {
				conversations.put("1", new ArrayList<String>());
			}
			return conversations.keySet().iterator().next();
		}
	}

	/** The texts sent in the conversation, oldest first (empty for an unknown id). */
	public List<String> getReplies(String conversationId) {
		synchronized (conversations) {
			List<String> replies = conversations.get(conversationId);
			return replies == null ? new ArrayList<String>() : new ArrayList<String>(replies);
		}
	}

	/** Adds a text to the conversation, which is started if it does not exist yet. */
	public void addReply(String conversationId, String text) {
		synchronized (conversations) {
			List<String> replies = conversations.get(conversationId);
			if (replies == null) {
				replies = new ArrayList<String>();
				conversations.put(conversationId, replies);
			}
			replies.add(text);
		}
	}
}
