/*
 * ORMLite open helper for the inbox database, which creates the single Message table and hands out
 * its DAO.
 */
package com.melrerel.inbox;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The inbox database: one table of messages.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "melrerel_inbox.db";
	/**
	 * Raising this number makes onUpgrade run on installs that already have the database.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Message.class);
		} catch (SQLException e) {
			// Wrapped in an unchecked exception because the overridden callback cannot throw
			// SQLException.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// Upgrades drop the table, ignoring an absent one, and then recreate it, so every
			// stored message, including its read and deleted flags, is lost.
			TableUtils.dropTable(connectionSource, Message.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public Dao<Message, Long> getMessageDao() throws SQLException {
		return getDao(Message.class);
	}
}
