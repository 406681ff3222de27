/*
 * Creates and migrates the SQLite file imcc_user.db at schema version 2. On a fresh install
 * onCreate runs, and on a version 1 install onUpgrade runs. Both paths append voiceLeng and then
 * voiceReadFlag, so they end with the same column order.
 */
package chat.icloudsoft.userwebchatlib.data.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UccOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = "UccOpenHelper";

    public UccOpenHelper(Context context) {
        super(context, "imcc_user.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table must exist before the ALTER TABLE calls, and the order of the appends fixes
        // indexes 14 and 15 that DbMessTransUtils reads.
        initMessageTransport(db);
        addVoiceLeng(db);
        addVoiceReadFlag(db);

    }

    private void initMessageTransport(SQLiteDatabase db) {
        db.execSQL(TableUtils.MESSAGE_TRANSPORT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Branches only on the target version: moving to 2 adds both columns, and any other target
        // changes nothing.
        switch (newVersion) {
            case 2:
                addVoiceLeng(db);
                addVoiceReadFlag(db);
                break;
            default:
                break;
        }
    }

    private void addVoiceLeng(SQLiteDatabase db) {
        String sql = "alter table " + TableUtils.MESSAGE_TRANSPORT_TABLE_KEY + " " + "add column voiceLeng varchar";
        db.execSQL(sql);
    }

    private void addVoiceReadFlag(SQLiteDatabase db) {
        String sql = "alter table " + TableUtils.MESSAGE_TRANSPORT_TABLE_KEY + " " + "add column voiceReadFlag varchar";
        db.execSQL(sql);
    }

}
