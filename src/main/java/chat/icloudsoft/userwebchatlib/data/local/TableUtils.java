/*
 * Holds the message table's name and its CREATE TABLE statement as public static strings used by
 * UccOpenHelper and DbMessTransUtils.
 */
package chat.icloudsoft.userwebchatlib.data.local;

public class TableUtils {
    /**
     * 消息记录表
     */
    public static String MESSAGE_TRANSPORT_TABLE_KEY = "message_transport_table";
    /**
     * Creates fourteen columns: an autoincrement _id that fixes insertion order, and thirteen text
     * columns read at cursor indexes 1 to 13.
     */
    public static String MESSAGE_TRANSPORT_TABLE = "create table " + MESSAGE_TRANSPORT_TABLE_KEY + "(" +
            "_id integer primary key autoincrement," +
            "command text," +
            "custimnumber text," +
            "hostimnumber text," +
            "msgID text," +
            "sessionticket text," +
            "content text," +
            "datetime text," +
            "messagetype text," +
            "msgflag text," +
            "sequence text," +
            "positionFlag text," +
            "imgPath text," +
            "sendStatus text" +
            ")";
}
