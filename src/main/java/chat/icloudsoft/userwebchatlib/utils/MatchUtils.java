/*
 * Regex and line parsing helpers for message text: finding an embedded image block, locating emoji
 * keys, and splitting clickable-command messages into beans.
 */
package chat.icloudsoft.userwebchatlib.utils;

import chat.icloudsoft.userwebchatlib.data.bean.ClickTextBean;
import chat.icloudsoft.userwebchatlib.data.bean.MatchBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 消息内容匹配工具类
 */
public class MatchUtils {

    /**
     * 取出包含图片的 <weixin><img>..</img></weixin> 整段,没有时返回null
     */
    public static String matchImgRule(String content) {
        // DOTALL lets the block span line breaks, and the lazy .*? stops at the first closing
        // tags, so only the first block is returned.
        Matcher matcher = Pattern.compile("<weixin><img>.*?</img></weixin>", Pattern.DOTALL).matcher(content);
        return matcher.find() ? matcher.group() : null;
    }

    /**
     * 找出内容里所有在表情表中的表情key及其位置
     */
    public static List<MatchBean> matchDesc(String regex, String content, Map<String, Integer> faceMap) {
        List<MatchBean> list = new ArrayList<>();
        Matcher matcher = Pattern.compile(regex).matcher(content);
        while (matcher.find()) {
            // Matches missing from the map are skipped, so the regex may be broader than the
            // table; start and end are character offsets, end exclusive.
            Integer id = faceMap.get(matcher.group());
            if (id != null) {
                MatchBean bean = new MatchBean();
                bean.start = matcher.start();
                bean.end = matcher.end();
                bean.desc = matcher.group();
                bean.drawable_id = id;
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * 点击消息,每行一条:
     * TEXT_CMD|显示文字|发送文字  点击发送消息(clickType "0")
     * TEXT_LINK|显示文字|链接     点击打开链接(clickType "1")
     * 其他非空行为普通文字
     */
    public static List<ClickTextBean> matchClickString(String content) {
        List<ClickTextBean> list = new ArrayList<>();
        for (String line : content.split("\n")) {
            // The limit of 3 keeps any further bars in the last field, so TEXT_LINK|Open|a|b gives
            // the link a|b. A blank line yields an empty first part and is skipped.
            String[] parts = line.trim().split("\\|", 3);
            if (parts[0].isEmpty()) {
                continue;
            }
            ClickTextBean bean = new ClickTextBean();
            // A line like TEXT_CMD|Hi splits into only two parts and is kept as plain text.
            if (parts.length == 3 && (parts[0].equals("TEXT_CMD") || parts[0].equals("TEXT_LINK"))) {
                bean.clickType = parts[0].equals("TEXT_CMD") ? "0" : "1";
                bean.desc = parts[1];
                bean.click = parts[2];
            } else {
                bean.desc = line.trim();
            }
            list.add(bean);
        }
        return list;
    }
}
