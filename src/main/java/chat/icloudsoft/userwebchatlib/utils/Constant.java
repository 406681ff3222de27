/*
 * Collects the server endpoints, storage subpaths, shared-preference names and broadcast or intent
 * keys used across the library. Most fields are static but not final, so their values can be
 * reassigned at runtime and every reader sees the change. The key strings carry their own names as
 * values.
 */
package chat.icloudsoft.userwebchatlib.utils;

/**
 * 一些常量
 */
public class Constant {
    /** 下载文件前部中路径*/
    public static String DownloadFileUrl="http://203.0.113.11/kaifa/jiqundev/download/";
     /** webScoket Url*/
    public static String WebScoketUrl="ws://203.0.113.38:17998/httpif";
    /**
     * Not final, so it can be pointed at another server before it is read.
     */
    public static String UploadImageFileUrl="http://203.0.113.11/kaifa/jiqundev/"; //上传下载的url

    /**保存图片路径 */
    public static  String SaveImgPath="/imcc_user/photo";
    /**保存的文件路径 , 用户文件在该文件路径下*/
    public static  String SaveFilePath="/imcc_user/file";
    /*** 保存的Sp name*/
    public   static String Sp_Name_Ucc="Sp_Name_Ucc";
    /** Sp里 上传文件的序列号的Key -自增*/
    public   static String Sequence_Key="Sequence_Key";
     public   static String BROADCAST_RECEIVER_mWebSocketBroadcast_ACTION_KEY="BROADCAST_RECEIVER_mWebSocketBroadcast_ACTION_KEY";
    /**接收浏览文件返回key*/
    public static final String BROADCAST_RECEIVER_FILE_ACTION_KEY="BROADCAST_RECEIVER_FILE_ACTION_KEY";
    public   static String BROADCAST_RECEIVER_File_Path="BROADCAST_RECEIVER_File_Path";

    /**保存语音路径 */
    public   static String SaveVoicePath="/imcc_user/voice";

      /**链接消息的广播Key*/
    public static  String BROADCAST_RECEIVER_Click_MSG_ACTION_KEY="BROADCAST_RECEIVER_Click_MSG_ACTION_KEY";
    public   static String BROADCAST_RECEIVER_ClickMsg_Content_key="BROADCAST_RECEIVER_ClickMsg_Content_key";
    public   static String BROADCAST_RECEIVER_ClickMsg_Display_key="BROADCAST_RECEIVER_ClickMsg_Display_key";
    /**
     * Final, unlike most fields here, so it can be used where Java requires a compile-time
     * constant, such as a switch case label.
     */
    public  static final String CUSTOM_LOGO_KEY="CUSTOM_LOGO_KEY";
    public static String MessFlagKey="MessFlagKey";
    /**
     * Preference key under which ImccManager.initToken saves the token URL, inside the Sp_Name_Ucc
     * preferences.
     */
    public static final String GUO_HAI_TOKEN_URL="GUO_HAI_TOKEN_URL";
    public static String Host_Num_Key="Host_Num_Key";
   public static String Custom_Num_Key="Custom_Num_Key";
}
