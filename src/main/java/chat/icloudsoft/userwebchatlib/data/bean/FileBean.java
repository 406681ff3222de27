/*
 * Holds a file's path and size in plain public fields.
 */
package chat.icloudsoft.userwebchatlib.data.bean;

public class FileBean {
    /**
     * 文件路径，文件大小
     */
    public String path;
    public long size;
}
