/*
 * Stores chat messages in one SQLite table and reads them back, mapping between the nested
 * MessBean structure (command, request, message) and flat text columns. Every method builds its
 * own UccOpenHelper on the shared context, runs one insert, query, update or delete, and closes
 * the database before returning, so no connection is held between calls. Reads rebuild beans by
 * column position, so the table's column order must match the cursor indexes used here. The
 * duplicate checks and updates turn row counts into booleans.
 */
package chat.icloudsoft.userwebchatlib.data.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DbMessTransUtils {
    private static final String TAG = "DbMessTransUtils";

    /**
     * 添加聊天内容
     */


    public static void AddMT(MessBean messBean) {

        // getWritableDatabase creates or upgrades the database file on first use, so the table and
        // its added columns exist before the insert.
        UccOpenHelper ucch = new UccOpenHelper(ContextHelper.getContext());
        SQLiteDatabase db = ucch.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The getter chains need getImcc(), getRequest(), getCommand() and getMessage() to be
        // non-null; if one is missing, a NullPointerException is thrown before any row is written.
        values.put("command", messBean.getImcc().getCommand().getCode());
        values.put("custimnumber", messBean.getImcc().getRequest().getCustimnumber());
        values.put("hostimnumber", messBean.getImcc().getRequest().getHostimnumber());
        values.put("msgID", messBean.getImcc().getRequest().getmsgID());
        values.put("sessionticket", messBean.getImcc().getRequest().getSessionticket());
        values.put("content", messBean.getImcc().getRequest().getMessage().getContent());
        values.put("datetime", messBean.getImcc().getRequest().getMessage().getDatetime());
        values.put("messagetype", messBean.getImcc().getRequest().getMessage().getMessagetype());
        values.put("msgflag", messBean.getImcc().getRequest().getMessage().getMsgflag());
        values.put("sequence", messBean.getImcc().getRequest().getSequence());
        values.put("positionFlag", messBean.getImcc().getRequest().getpositionFlag());
        values.put("imgPath", messBean.getImcc().getRequest().getimgPath());
        values.put("sendStatus", messBean.getImcc().getRequest().getsendStatus());
        // voiceLeng and voiceReadFlag are not in the CREATE TABLE text; they exist only because
        // UccOpenHelper appends them with ALTER TABLE.
        values.put("voiceLeng", messBean.getImcc().getRequest().getvoiceLeng());
        values.put("voiceReadFlag", messBean.getImcc().getRequest().getvoiceReadFlag());
        // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, and that
        // value is not read here.
        db.insert(TableUtils.MESSAGE_TRANSPORT_TABLE_KEY, null, values);
        db.close();
    }

    /**
     * 查询消息表
     */
    public static List<MessBean> QueryAllData() {
        // Stays empty and is returned as is when the table has no rows.
        List<MessBean> messageBeanList = new ArrayList<>();

        UccOpenHelper ucch = new UccOpenHelper(ContextHelper.getContext());
        SQLiteDatabase db = ucch.getReadableDatabase();
        // _id is an autoincrement key, so ascending _id returns messages in the order they were
        // inserted.
        String sql = "select * from " + TableUtils.MESSAGE_TRANSPORT_TABLE_KEY+" order by _id asc";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            MessBean messageBean = new MessBean();
            MessBean.ImccBean imccBean = new MessBean.ImccBean();
            MessBean.ImccBean.RequestBean requestBean = new MessBean.ImccBean.RequestBean();
            MessBean.ImccBean.CommandBean commandBean = new MessBean.ImccBean.CommandBean();
            MessBean.ImccBean.RequestBean.MessageBean message = new MessBean.ImccBean.RequestBean.MessageBean();
            // Column 0 is _id and is skipped. Indexes 1 to 13 follow the CREATE TABLE order in
            // TableUtils, and 14 and 15 are voiceLeng and voiceReadFlag appended by ALTER TABLE,
            // so reordering the schema breaks this mapping.
            commandBean.setCode(cursor.getString(1));
            requestBean.setCustimnumber(cursor.getString(2));
            requestBean.setHostimnumber(cursor.getString(3));
            requestBean.setmsgID(cursor.getString(4));
            requestBean.setSessionticket(cursor.getString(5));
            message.setContent(cursor.getString(6));
            message.setDatetime(cursor.getString(7));
            message.setMessagetype(cursor.getString(8));
            message.setMsgflag(cursor.getString(9));
            requestBean.setSequence(cursor.getString(10));
            requestBean.setpositionFlag(cursor.getString(11));
            requestBean.setimgPath(cursor.getString(12));
            requestBean.setsendStatus(cursor.getString(13));
            requestBean.setvoiceLeng(cursor.getString(14));
            requestBean.setvoiceReadFlag(cursor.getString(15));
            // The beans are assembled bottom-up: the message goes into the request, then the
            // command and request go into the imcc bean.
            requestBean.setMessage(message);
            imccBean.setCommand(commandBean);
            imccBean.setRequest(requestBean);
            messageBean.setImcc(imccBean);
            messageBeanList.add(messageBean);
        }
        // The cursor is closed before the database that owns it.
        cursor.close();
        db.close();
        return messageBeanList;
    }
    /**
     * 查询消息表
     */
    public static List<MessBean> QueryCustIdData(String custID) {
        List<MessBean> messageBeanList = new ArrayList<>();

        UccOpenHelper ucch = new UccOpenHelper(ContextHelper.getContext());
        SQLiteDatabase db = ucch.getReadableDatabase();
        String[] arg={custID};
        // LIKE with the bare custID compares ASCII letters case-insensitively, and any % or _
        // inside custID acts as a wildcard. Matching rows come back oldest first.
        String sql = "select * from " + TableUtils.MESSAGE_TRANSPORT_TABLE_KEY +" where custimnumber like?"+" order by _id asc";
        Cursor cursor = db.rawQuery(sql, arg);
        while (cursor.moveToNext()) {
            MessBean messageBean = new MessBean();
            MessBean.ImccBean imccBean = new MessBean.ImccBean();
            MessBean.ImccBean.RequestBean requestBean = new MessBean.ImccBean.RequestBean();
            MessBean.ImccBean.CommandBean commandBean = new MessBean.ImccBean.CommandBean();
            MessBean.ImccBean.RequestBean.MessageBean message = new MessBean.ImccBean.RequestBean.MessageBean();
            // Uses the same index mapping as QueryAllData; both copies must change together if the
            // columns change.
            commandBean.setCode(cursor.getString(1));
            requestBean.setCustimnumber(cursor.getString(2));
            requestBean.setHostimnumber(cursor.getString(3));
            requestBean.setmsgID(cursor.getString(4));
            requestBean.setSessionticket(cursor.getString(5));
            message.setContent(cursor.getString(6));
            message.setDatetime(cursor.getString(7));
            message.setMessagetype(cursor.getString(8));
            message.setMsgflag(cursor.getString(9));
            requestBean.setSequence(cursor.getString(10));
            requestBean.setpositionFlag(cursor.getString(11));
            requestBean.setimgPath(cursor.getString(12));
            requestBean.setsendStatus(cursor.getString(13));
            requestBean.setvoiceLeng(cursor.getString(14));
            requestBean.setvoiceReadFlag(cursor.getString(15));
            requestBean.setMessage(message);
            imccBean.setCommand(commandBean);
            imccBean.setRequest(requestBean);
            messageBean.setImcc(imccBean);
            messageBeanList.add(messageBean);
        }
        cursor.close();
        db.close();
        return messageBeanList;
    }

    /**
     * 判断消息是否重复
     */
    public static boolean judgeRepeatData(String datatime, String sequence) {
        int count = 0;

        UccOpenHelper ucch = new UccOpenHelper(ContextHelper.getContext());
        SQLiteDatabase db = ucch.getReadableDatabase();
        // datetime is matched with LIKE and sequence by exact equality; both values are bound as
        // arguments rather than joined into the SQL text.
        String sql = "select * from " + TableUtils.MESSAGE_TRANSPORT_TABLE_KEY +" where datetime like?"+" and sequence=?"+" order by _id asc";
        String[] arg = {datatime,sequence};
        Cursor cursor = db.rawQuery(sql, arg);
        count = cursor.getCount();
        cursor.close();
        db.close();
        // Returns true only when no stored row has this datetime and sequence, meaning the message
        // is new; one or more matches give false.
        if (count > 0) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * 判断查询服务器的消息是否重复
     */
    public static boolean judgeRepeatServer(String datatime, String sequence) {
        int count = 0;

        UccOpenHelper ucch = new UccOpenHelper(ContextHelper.getContext());
        SQLiteDatabase db = ucch.getReadableDatabase();
        String sql = "select * from " + TableUtils.MESSAGE_TRANSPORT_TABLE_KEY +" where datetime like?"+" and sequence=?"+" order by _id asc";
        String[] arg = {datatime,sequence};
        Cursor cursor = db.rawQuery(sql, arg);
        count = cursor.getCount();
        cursor.close();
        db.close();
        // Allows one match: a count of 0 or 1 gives true, and 2 or more gives false. For example,
        // a message stored once after arriving still yields true, while a second stored copy
        // yields false.
        if (count > 1) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * 判断该消息ID是否已存在
     */
    public static boolean judgeMessageStautsData(String userMsgid) {
        int count = 0;

        UccOpenHelper ucch = new UccOpenHelper(ContextHelper.getContext());
        SQLiteDatabase db = ucch.getReadableDatabase();
        // A msgID containing % or _ would match other ids through LIKE wildcards.
        String sql = "select * from " + TableUtils.MESSAGE_TRANSPORT_TABLE_KEY +" where msgID like? "+" order by _id asc";
        String[] arg = {userMsgid};
        Cursor cursor = db.rawQuery(sql, arg);
        // Counts rows by stepping through the cursor, which gives the same number getCount would.
        while (cursor.moveToNext()) {
            count++;
        }
        cursor.close();
        db.close();
        // true means no row with this msgID is stored yet.
        if (count > 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 修改用户发送状态
     */
    public static boolean UpdateUserSendStatus(String msgid, String sendStatus) {
        UccOpenHelper ucch = new UccOpenHelper(ContextHelper.getContext());
        SQLiteDatabase db = ucch.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("sendStatus", sendStatus);
        // SQLite column names are case-insensitive, so msgid matches the msgID column; every row
        // sharing that id is updated.
        String whereClause = "msgid =?";
        String[] whereArgs = {msgid};
        int result = db.update(TableUtils.MESSAGE_TRANSPORT_TABLE_KEY, values, whereClause, whereArgs);
        db.close();
        LogUtil.showLogI(TAG, "result:" + result);
        // update returns the number of rows changed, so the result is false when the msgid matches
        // nothing. If the new value equals the old one, the row still counts as changed.
        if (result >= 1) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 修改用户声音阅读状态
     */
    public static boolean UpdateUserVoiceReadFlag(String msgid, String voiceReadFlag) {
        UccOpenHelper ucch = new UccOpenHelper(ContextHelper.getContext());
        SQLiteDatabase db = ucch.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Only the voiceReadFlag column is written; the other columns of the matching rows stay as
        // they were.
        values.put("voiceReadFlag", voiceReadFlag);
        String whereClause = "msgid =?";
        String[] whereArgs = {msgid};
        int result = db.update(TableUtils.MESSAGE_TRANSPORT_TABLE_KEY, values, whereClause, whereArgs);
        db.close();
        LogUtil.showLogI(TAG, "result:" + result);
        if (result >= 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 修改用户的输入信息
     */
    public static boolean UpdateUserContentPath(String msgid, String contentPath) {
        UccOpenHelper ucch = new UccOpenHelper(ContextHelper.getContext());
        SQLiteDatabase db = ucch.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Overwrites the content column of every row with this msgID with the given string.
        values.put("content", contentPath);
        String whereClause = "msgID=?";
        String[] whereArgs = {msgid};
        int result = db.update(TableUtils.MESSAGE_TRANSPORT_TABLE_KEY, values, whereClause, whereArgs);
        db.close();
        LogUtil.showLogI(TAG, "result:" + result);
        if (result >= 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 修改用户的文件信息
     */
    public static boolean UpdateUserFilePath(String msgid, String filePath) {
        UccOpenHelper ucch = new UccOpenHelper(ContextHelper.getContext());
        SQLiteDatabase db = ucch.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The file path is stored in the imgPath column, the same column QueryAllData reads at
        // index 12.
        values.put("imgPath", filePath);
        String whereClause = "msgID=?";
        String[] whereArgs = {msgid};
        int result = db.update(TableUtils.MESSAGE_TRANSPORT_TABLE_KEY, values, whereClause, whereArgs);
        db.close();
        LogUtil.showLogI(TAG, "result:" + result);
        if (result >= 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除所有的消息内容。
     */
    public static boolean RemoveAllMessage() {
        UccOpenHelper ucch = new UccOpenHelper(ContextHelper.getContext());
        SQLiteDatabase db = ucch.getWritableDatabase();
        // A null where clause deletes every row and returns how many were removed.
        int result = db.delete(TableUtils.MESSAGE_TRANSPORT_TABLE_KEY, null, null);
        db.close();
        // An already empty table gives false even though the delete ran without error.
        if (result >= 1) {
            return true;
        } else {
            return false;
        }
    }
}
