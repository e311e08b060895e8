/*
 * Reads and writes system messages in the SQLite table "message" through DatabaseHelper, holding
 * one writable connection from construction until close. Rows belong either to the current user,
 * taken from LinkfitLifeApp.getUserid, or to everyone, marked with userid 0. Queries count unread
 * rows, compute page counts and load one page at a time in newest-first order.
 */
package com.taldetor.linkfitlife.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.taldetor.basezkkj.util.Logger;
import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.bean.SysMsg;

import java.util.ArrayList;
import java.util.List;

public class MessageHelper {

	private DatabaseHelper dbHelper;

	private SQLiteDatabase database;

	/**
	 * Opens the writable database immediately; close must be called to release it.
	 */
	public MessageHelper(Context context) {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		database.close();
		dbHelper.close();
	}

	public long insert(SysMsg sysMsg) {
		// Returns the new row id, or -1 if SQLite rejects the insert.
		long cnt = database.insert("message", "data", this.toValues(sysMsg));
		Logger.log("MessageHelper", "insert data" + cnt);
		return cnt;
	}

	public int update(SysMsg sysMsg) {
		// Rows are matched by createtime, so every row sharing that timestamp is overwritten with
		// these values.
		int affect = database.update("message", this.toValues(sysMsg), "createtime=?", new String[] { "" + sysMsg.getCreatetime() });
		Logger.log("MessageHelper", "update data" + affect);
		return affect;
	}

	public int countUnread() {
		Cursor cursor;
		// Without a logged-in user only broadcast rows (userid "0") with status "0" are counted.
		if (TextUtils.isEmpty(LinkfitLifeApp.getInstance().getUserid())) {
			cursor = database.query("message", null, "status=? and (userid=?)", new String[] { "0", "0" }, null, null, "createtime desc");
		} else {
			cursor = database.query("message", null, "status=? and (userid=? or userid=?)", new String[] { "0", LinkfitLifeApp.getInstance().getUserid(), "0" }, null, null, "createtime desc");
		}
		int count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getCount();
		}
		cursor.close();
		return count;
	}

	public int getPageCount(int pageSize) {
		String sql = "select count(*) from " + "message where userid=? or userid=0";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(LinkfitLifeApp.getInstance().getUserid()) });
		cursor.moveToLast();
		long recSize = cursor.getLong(0);
		cursor.close();
		// Rounds up: 21 rows with pageSize 10 gives (21+9)/10 = 3 pages; pageSize must be positive
		// or the division throws.
		long pageCount = (recSize + pageSize - 1) / pageSize;
		return (int) pageCount;
	}

	public List<SysMsg> loadPage(int currentPage, int pageSize) {
		List<SysMsg> listMessage = new ArrayList<SysMsg>();
		// currentPage is 1-based: page 2 with pageSize 10 skips 10 rows.
		int firstResult = (currentPage - 1) * pageSize;
		String sql = "select * from " + "message where userid=? or userid=0 order by createtime desc limit ?,?";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(LinkfitLifeApp.getInstance().getUserid()), String.valueOf(firstResult), String.valueOf(pageSize) });
		cursor.moveToFirst();
		// The loop also stops at the first row whose userid column is null, so later rows on the
		// page are dropped.
		while (!cursor.isAfterLast() && (cursor.getString(1) != null)) {
			SysMsg sysMsg = new SysMsg();
			// Column indices assume the table order id, userid, createtime, status, type,
			// androidurl, title, txt, image.
			sysMsg.setId(cursor.getLong(0));
			sysMsg.setUserid(cursor.getString(1));
			sysMsg.setCreatetime(cursor.getLong(2));
			sysMsg.setStatus(cursor.getInt(3));
			sysMsg.setType(cursor.getInt(4));
			sysMsg.setAndroidurl(cursor.getString(5));
			sysMsg.setTitle(cursor.getString(6));
			sysMsg.setTxt(cursor.getString(7));
			sysMsg.setImage(cursor.getString(8));
			listMessage.add(sysMsg);
			cursor.moveToNext();
		}
		cursor.close();
		return listMessage;
	}

	/**
	 * Leaves out id so that inserts let SQLite assign it and updates never change it.
	 */
	private ContentValues toValues(SysMsg sysMsg) {
		ContentValues values = new ContentValues();
		values.put("userid", sysMsg.getUserid());
		values.put("createtime", sysMsg.getCreatetime());
		values.put("status", sysMsg.getStatus());
		values.put("type", sysMsg.getType());
		values.put("androidurl", sysMsg.getAndroidurl());
		values.put("title", sysMsg.getTitle());
		values.put("txt", sysMsg.getTxt());
		values.put("image", sysMsg.getImage());
		return values;
	}

}
