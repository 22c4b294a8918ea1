/*
 * Activity listing the inbox messages from the ORMLite database. onCreate inflates the layout and
 * wires each tap to open InboxMessage with that message's id. onResume queries again for messages
 * not flagged deleted, newest first, and installs a fresh adapter. The adapter picks colour
 * resources by splicing a read or unread word into their names.
 */
package com.melrerel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrerel.MelrerelManager;
import com.melrerel.inbox.Message;
import com.melrerel.utils.Utils;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The inbox list: the stored messages, newest first, read and unread in their colours; choosing
 * one opens it in InboxMessage.
 */
public class Inbox extends MelrerelBaseActivity {

	private ListView list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, ahead of the manager's resource lookups that follow.
		MelrerelManager.setmContext(getApplicationContext());
		setContentView(MelrerelManager.getResourceId("inbox_layout"));
		list = (ListView) findViewById(MelrerelManager.getResourceId("inbox_list"));
		// The empty view is shown instead of the list whenever the adapter has no rows, which
		// includes the case where the query failed.
		list.setEmptyView(findViewById(MelrerelManager.getResourceId("empty_inbox")));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Message message = (Message) parent.getItemAtPosition(position);
				Intent intent = new Intent(Inbox.this, InboxMessage.class);
				// Passes the id rather than the message itself, together with two flags for the
				// receiving screen.
				intent.putExtra("messageId", message.getId());
				intent.putExtra("hasMessage", true);
				intent.putExtra("fromInbox", true);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts as an empty list, so a failed query still yields an empty adapter rather than
		// null.
		List<Message> messages = new ArrayList<Message>();
		try {
			// Skips rows flagged deleted and sorts by postDate in descending order (false means
			// not ascending).
			messages = MelrerelManager.getHelper().getMessageDao().queryBuilder()
					.orderBy("postDate", false).where().eq("deleted", false).query();
		} catch (SQLException e) {
			Utils.Error("Inbox: cannot read the messages: " + e.getMessage());
		}
		// A new adapter is built on every resume, so the list reflects changes made while another
		// screen was in front.
		list.setAdapter(new MessageAdapter(messages));
	}

	private class MessageAdapter extends ArrayAdapter<Message> {

		MessageAdapter(List<Message> messages) {
			super(Inbox.this, 0, messages);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when the list offers one and inflates a new row only when
			// convertView is null.
			View view = convertView != null ? convertView
					: getLayoutInflater().inflate(MelrerelManager.getResourceId("inbox_list_item_view"), parent, false);
			Message message = getItem(position);
			// The state word becomes part of each resource name, so an unread message uses
			// inbox_message_unread_color; read and unread variants of every such name must exist.
			String state = message.isRead() ? "read" : "unread";
			TextView title = (TextView) view.findViewById(MelrerelManager.getResourceId("inbox_message_title"));
			TextView description = (TextView) view.findViewById(MelrerelManager.getResourceId("inbox_message_description"));
			TextView date = (TextView) view.findViewById(MelrerelManager.getResourceId("inbox_message_date"));
			title.setText(message.getTitle());
			description.setText(message.getContent());
			date.setText(DateFormat.getDateInstance().format(message.getPostDate()));
			title.setTextColor(getResources().getColor(MelrerelManager.getResourceId("inbox_message_" + state + "_color")));
			// The description and the date share the same content colour.
			description.setTextColor(getResources().getColor(MelrerelManager.getResourceId("inbox_message_content_" + state + "_color")));
			date.setTextColor(getResources().getColor(MelrerelManager.getResourceId("inbox_message_content_" + state + "_color")));
			view.setBackgroundColor(getResources().getColor(MelrerelManager.getResourceId("inbox_message_" + state + "_backgound_color")));
			return view;
		}
	}
}
