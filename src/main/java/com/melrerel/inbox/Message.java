/*
 * Inbox message model mapped to the messages table and built from server JSON by FromJson, which
 * delegates to FromJson_V3.
 */
package com.melrerel.inbox;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One inbox message, as the server sends it ({"id", "title", "content", "link", "postDate"
 * "yyyy-MM-dd'T'HH:mm:ss", "read", "deleted"}) and as the inbox database keeps it.
 */
@DatabaseTable(tableName = "messages")
public class Message {

	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	/**
	 * The server's id is the primary key, so a message with an id already stored refers to that
	 * same row.
	 */
	@DatabaseField(id = true)
	private long id;
	@DatabaseField
	private String title;
	@DatabaseField
	private String content;
	@DatabaseField
	private String link;
	/**
	 * Stored as epoch milliseconds rather than text, so ordering by postDate sorts the messages
	 * chronologically.
	 */
	@DatabaseField(dataType = DataType.DATE_LONG)
	private Date postDate;
	@DatabaseField
	private boolean read;
	@DatabaseField
	private boolean deleted;

	/**
	 * No-argument constructor that ORMLite needs to build the rows it reads back.
	 */
	Message() {
	}

	public static Message FromJson_V3(JSONObject json) throws JSONException {
		Message message = new Message();
		// Only id is required and throws when absent; the text fields fall back to empty strings
		// and the flags to false.
		message.id = json.getLong("id");
		message.title = json.optString("title");
		message.content = json.optString("content");
		message.link = json.optString("link");
		try {
			// A new formatter is made on each call; the pattern carries no zone, so the date is
			// parsed in the device's default time zone.
			message.postDate = new SimpleDateFormat(DATE_FORMAT).parse(json.getString("postDate"));
		} catch (ParseException e) {
			// A malformed date is rethrown as a JSONException, so callers handle a single
			// exception type.
			throw new JSONException("bad postDate: " + json.optString("postDate"));
		}
		message.read = json.optBoolean("read");
		message.deleted = json.optBoolean("deleted");
		return message;
	}

	public static Message FromJson(JSONObject json) throws JSONException {
		return FromJson_V3(json);
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getLink() {
		return link;
	}

	public Date getPostDate() {
		return postDate;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isDeleted() {
		return deleted;
	}
}
