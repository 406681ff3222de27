/*
 * Records one match within a text: its start and end positions, the matched characters and a
 * drawable resource id, with toString for logging.
 */
package chat.icloudsoft.userwebchatlib.data.bean;

/**
 * 定义一个辅助实体类
 */
public class MatchBean{
    public int start; //开始位置
    public int end;   //结束位置
    public String desc;   //匹配到的字符
    public int drawable_id; //图片对应的资源id

    @Override
    public String toString() {
        return "MatchBean{" +
                "start=" + start +
                ", end=" + end +
                ", desc='" + desc + '\'' +
                ", drawable_id=" + drawable_id +
                '}';
    }
}
