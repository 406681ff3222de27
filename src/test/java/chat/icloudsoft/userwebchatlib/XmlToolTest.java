/*
 * Checks XmlTool's packet builders against its readers: each test builds a request, then reads
 * fields back with analyzeNodeText, analyzeNode or xml2JSON plus Gson, so a change on either side
 * that breaks the round trip fails here. RobolectricTestRunner lets the tests use Android classes
 * on a plain JVM.
 */
package chat.icloudsoft.userwebchatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.bean.PropertyInfo;
import chat.icloudsoft.userwebchatlib.utils.XmlTool;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlToolTest {

    @Test
    public void cacheRequestCarriesItsFields() throws Exception {
        String xml = XmlTool.sendgetCacheXml("H1", "C1", "7", "1");
        assertEquals("getcache2", XmlTool.analyzeNodeText(xml, "code"));
        assertEquals("1", XmlTool.analyzeNodeText(xml, "cache-type"));
        assertEquals("7", XmlTool.analyzeNodeText(xml, "cache-sequence"));
        assertEquals("C1", XmlTool.analyzeNodeText(xml, "cust-im-number"));
        // The name must match a whole element: cache-sequence holds 7, yet sequence gives null
        // rather than a suffix match or an empty string.
        assertNull(XmlTool.analyzeNodeText(xml, "sequence"));
    }

    @Test
    public void sentMessageReadsBackAsMessBean() throws Exception {
        // The content mixes markup, an ampersand and quotes, so it reads back unchanged only if
        // sendMessage2 escapes them and xml2JSON undoes that escaping.
        MessBean bean = TestData.message("C1", "m1", "<weixin><img>a.jpg</img></weixin> & \"x\"");
        String xml = XmlTool.sendMessage2(bean);
        assertEquals("sendmessage2", XmlTool.analyzeNodeText(xml, "code"));
        // Gson maps xml2JSON's output straight onto MessBean, so the keys the tool produces must
        // match the bean's fields for these getters to see values.
        MessBean back = new Gson().fromJson(XmlTool.xml2JSON(xml), MessBean.class);
        assertEquals("m1", back.getImcc().getRequest().getmsgID());
        assertEquals("C1", back.getImcc().getRequest().getCustimnumber());
        assertEquals("<weixin><img>a.jpg</img></weixin> & \"x\"", back.getImcc().getRequest().getMessage().getContent());
    }

    @Test
    public void initPacketEscapesPropertiesAndKeepsParams() throws Exception {
        PropertyInfo info = new PropertyInfo();
        info.imUserNick = "a\"<b>";
        info.strIMUserheadimgurl = "http://h/x.png";
        info.params = XmlTool.elementORaddAttribute("property", "k", "v");
        String withLogo = XmlTool.sendInitXml("H1", "C1", "0", "m2", info);
        String noLogo = XmlTool.sendInitXmlNoLogo("H1", "C1", "0", "m2", info);
        String json = XmlTool.xml2JSON(withLogo);
        // The nick shows in the JSON as a\"<b>, with only the quote escaped for JSON, so the
        // packet carried the raw text through and parsed back to it; the JSON itself is the
        // failure message.
        assertTrue(json, json.contains("a\\\"<b>"));
        assertTrue(withLogo.contains("strIMUserheadimgurl") && !noLogo.contains("strIMUserheadimgurl"));
        assertTrue(noLogo.contains("<property key=\"k\" value=\"v\"/>"));
        // the host's params join the properties as a fragment, so the packet still parses
        assertEquals("m2", XmlTool.analyzeNodeText(noLogo, "msgID"));
    }

    @Test
    public void analyzeNodeReadsOnlyTheRootsChildren() throws Exception {
        String reply = "<imcc><result><url>deep.txt</url></result><url>top.txt</url></imcc>";
        assertEquals("top.txt", XmlTool.analyzeNode(reply, "url"));
        // analyzeNode takes only the root's direct url child, while analyzeNodeText returns the
        // nested url, which comes first in the reply.
        assertEquals("deep.txt", XmlTool.analyzeNodeText(reply, "url"));
        // Malformed XML makes xml2JSON return an empty string instead of throwing.
        assertEquals("", XmlTool.xml2JSON("<a><b></a>"));
        // an upload reply that declares gbk keeps its Chinese text
        assertEquals("图片.jpg", XmlTool.analyzeNode("<?xml version=\"1.0\" encoding=\"gbk\"?><imcc><url>图片.jpg</url></imcc>", "url"));
    }
}
