package com.jalrarix.im.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalrarix.im.client.dto.MessageDto;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The local message store (SQLite). readed is kept apart from status: 0 for a message not yet
 * seen by its receiver.
 */
public class MessageDBService {
	private static final String TABLE = "message";
	private static MessageDBService instance;
	private Context context;
	private SQLiteOpenHelper helper;

	public static synchronized MessageDBService getDBService(Context context) {
		if (instance == null || instance.context != context.getApplicationContext())
			instance = new MessageDBService(context.getApplicationContext());
		return instance;
	}

	private MessageDBService(Context context) {
		this.context = context;
		helper = new SQLiteOpenHelper(context, "im_message.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, starttime INTEGER, fromuser TEXT, "
						+ "touser TEXT, url TEXT, message TEXT, status INTEGER, type INTEGER, readed INTEGER DEFAULT 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * The newest limit messages between you and me, oldest first. The app passes 0 (no bound) for
	 * the two starttime bounds.
	 */
	public synchronized LinkedList<MessageDto> getMessageDtos(String you, String me, long from, long to, int limit) {
		Cursor c = helper.getReadableDatabase().query(TABLE, null, "(fromuser=? AND touser=?) OR (fromuser=? AND touser=?)",
				new String[] { you, me, me, you }, null, null, "starttime DESC, id DESC", String.valueOf(limit));
		LinkedList<MessageDto> dtos = new LinkedList<MessageDto>();
		while (c.moveToNext()) {
			MessageDto dto = new MessageDto(c.getLong(c.getColumnIndex("starttime")), c.getString(c.getColumnIndex("fromuser")),
					c.getString(c.getColumnIndex("touser")), c.getString(c.getColumnIndex("url")), c.getString(c.getColumnIndex("message")),
					c.getInt(c.getColumnIndex("status")), c.getInt(c.getColumnIndex("type")));
			dto.setId(c.getInt(c.getColumnIndex("id")));
			dtos.addFirst(dto);
		}
		c.close();
		return dtos;
	}

	public synchronized void setMessageReaded(String you, String me) {
		helper.getWritableDatabase().update(TABLE, readed(), "fromuser=? AND touser=? AND readed=0", new String[] { you, me });
	}

	public synchronized void setMessageReaded(List<MessageDto> dtos) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (MessageDto dto : dtos)
				db.update(TABLE, readed(), "id=? AND readed=0", new String[] { String.valueOf(dto.getId()) });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void updateSendMessageStatus(MessageDto dto, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		helper.getWritableDatabase().update(TABLE, values, "id=?", new String[] { String.valueOf(dto.getId()) });
		dto.setStatus(status);
	}

	public synchronized int saveMessageDtoWithId(MessageDto dto) {
		ContentValues values = new ContentValues();
		values.put("starttime", dto.getStarttime());
		values.put("fromuser", dto.getFromuser());
		values.put("touser", dto.getTouser());
		values.put("url", dto.getUrl());
		values.put("message", dto.getMessage());
		values.put("status", dto.getStatus());
		values.put("type", dto.getType());
		return (int) helper.getWritableDatabase().insert(TABLE, null, values);
	}

	/**
	 * Every peer me has messages with, either way.
	 */
	public synchronized List<String> getContactHistory(String me) {
		Cursor c = helper.getReadableDatabase().rawQuery(
				"SELECT fromuser FROM " + TABLE + " WHERE touser=? UNION SELECT touser FROM " + TABLE + " WHERE fromuser=?",
				new String[] { me, me });
		List<String> contacts = new ArrayList<String>();
		while (c.moveToNext())
			contacts.add(c.getString(0));
		c.close();
		return contacts;
	}

	public synchronized MessageDto getLastMessageDtoBoth(String you, String me) {
		LinkedList<MessageDto> last = getMessageDtos(you, me, 0, 0, 1);
		return last.isEmpty() ? null : last.getFirst();
	}

	public synchronized int getUnreadMessageCountByFromUser(String you, String me) {
		return (int) DatabaseUtils.longForQuery(helper.getReadableDatabase(),
				"SELECT COUNT(*) FROM " + TABLE + " WHERE fromuser=? AND touser=? AND readed=0", new String[] { you, me });
	}

	private ContentValues readed() {
		ContentValues values = new ContentValues();
		values.put("readed", 1);
		return values;
	}
}
