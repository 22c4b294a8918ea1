/*
 * Runs in the background to fetch messages newer than a given id from the client and merge them
 * into the local message table. A message missing locally is created, an unread one is
 * overwritten, and a read one is replaced only when the server copy has a later post date. After a
 * non-empty fetch it broadcasts the count, clears the first-run flag and advances the stored
 * highest message id. When the task finishes, the observer is told that the update is done.
 */
package com.melrerel.inbox;

import android.content.Intent;
import android.os.AsyncTask;

import com.melrerel.MelrerelManager;
import com.melrerel.asyncs.Setup;
import com.melrerel.exceptions.MelrerelClientException;
import com.melrerel.utils.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;

public class Update extends AsyncTask<String, Void, Integer> {
	
	@Override
	protected Integer doInBackground(String... params) {
		// Only the first parameter is used, so `execute` must be given at least one string.
		return LoadDeviceMessages_V3(params[0]);
	}
	
	@Override
	protected void onPostExecute(final Integer returnValue) {
		// The observer is notified on the UI thread whatever the result, including 0 after a
		// failure.
		if (Setup.getInstance().getmObserver() != null){
			Setup.getInstance().getmObserver().onMessagesUpdateCompleted();
		}
	    super.onPostExecute(returnValue);
	}
	
	public Integer LoadDeviceMessages_V3(String last_id)
	{		
		int newMessages = 0;
		try {
			String lastId = last_id;
			// An empty last id means fetching from the start, using "0".
			if (last_id.equalsIgnoreCase("")){
				lastId = "0";
			}
			
			HashMap<Long, Message> messages = MelrerelManager.getClient().getDeviceMessages_V3(lastId);
			if (messages == null){
				Utils.Debug("messages from getDeviceMessages_V3 is null");
			}else{
				Utils.Debug("messages from getDeviceMessages_V3 is not null");
			}
			if( ( messages != null )  && (messages.size() > 0) )
			{	
				ArrayList<Long> keyList = new ArrayList<Long>();
				
	            for (Message message : messages.values())
				{
	            	try {
	            		// The ids are collected so the highest one can be found after the merge.
	            		keyList.add(message.getId());
	            		boolean isIDExists = MelrerelManager.getHelper().getMessageDao().idExists(message.getId());
	            		if (isIDExists) {
	            			Utils.Debug("message exists in the SQL server. ID="+message.getId());
	            			Message msgFromDB =  MelrerelManager.getHelper().getMessageDao().queryForId(message.getId());
	            			if (msgFromDB.isRead()){
	            				Utils.Debug("Message was read = "+message.getId());
	            				// For example, a local post date of Monday and a server post date
	            				// of Tuesday triggers the update; the same or an older date keeps
	            				// the local copy.
	            				if (msgFromDB.getPostDate().compareTo(message.getPostDate()) < 0){
	            					MelrerelManager.getHelper().getMessageDao().update(message);
									Utils.Debug("Success to update a newer version of existing message in the SQL server. ID="+message.getId());
								}else {
									Utils.Debug("Will not update a newer version of existing message in the SQL server. ID="+message.getId());
								}
	            			}else{
	            				Utils.Debug("Message was not read = "+message.getId());
	            				MelrerelManager.getHelper().getMessageDao().update(message);
	            				Utils.Debug("Success to update existing message in the SQL server. ID="+message.getId());
	            			}
	            			
	            		}else {
	            			Utils.Debug("message doesnt exists in the SQL server. ID="+message.getId());
	            			MelrerelManager.getHelper().getMessageDao().create(message);
	            			Utils.Debug("Success to create new message in the SQL server. ID="+message.getId());
	            		}
	            		
	            	} catch (SQLException e) {
	            		// A database error on one message is logged and the loop moves on to the
	            		// rest.
	            		Utils.Debug("Failed to create new message in the SQL server. ID="+message.getId()+",Message : "+e.getMessage());
	            	}
				}
	            
	            // The count covers every message returned, both updated and newly created.
	            newMessages = messages.size();
	            Intent inboxUpdate = new Intent("MELREREL_INBOX_UPDATE");
	            inboxUpdate.putExtra("numberOfMessage", newMessages);
	            MelrerelManager.getContext().sendBroadcast(inboxUpdate);	
	            MelrerelManager.setConfiguration("FirstTimeExecution", false);
	            
	         // Get top of the messagesId for saving when messages were fetched 
	            Comparator<Long> comparator = Collections.reverseOrder();
	    		// Sorting in descending order puts the highest id first; for example, [5, 12, 9]
	    		// gives 12.
	    		Collections.sort(keyList, comparator);
	    		long last_message_new = keyList.get(0);
	    		long cached_last_message_id = -1;
	    		// value in shared pref
	    		try {
	    			// If the stored value cannot be parsed, the cached id stays -1, so any fetched
	    			// id counts as newer.
	    			cached_last_message_id = Long.valueOf(MelrerelManager.getSharedPreferences().getString("latestMessageID", "0"));
	    		} catch (Exception e) {}
	    		
	    		Utils.Debug("UPDATE() : last_message_new = " + last_message_new);
	    		Utils.Debug("UPDATE() : latestMessageID = " + cached_last_message_id);
	    		// new messages, update shared pref
	    		if (last_message_new > cached_last_message_id){
	    			MelrerelManager.setConfiguration("latestMessageID",last_message_new + "");
	    		}
			}else{
	    		Utils.Debug("No new messages arrived.");
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (MelrerelClientException e) {
			e.printStackTrace();
		}
		return newMessages;
	} 
}
