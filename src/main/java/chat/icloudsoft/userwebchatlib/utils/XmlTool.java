/*
 * Builds imcc request XML strings that declare gbk encoding, by string joining with each value
 * escaped. It converts XML to a JSON string, and reads element text with dom4j through a reader
 * that refuses DOCTYPE declarations and external entities. The two init builders differ only in
 * whether they add the head-image property. Both append info.params raw, which can hold property
 * fragments such as those from elementORaddAttribute.
 */
package chat.icloudsoft.userwebchatlib.utils;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.bean.PropertyInfo;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.xml.sax.SAXException;

/**
 * xml工具类
 *
 */
public class XmlTool {
    /**
     * 拼接初始化消息的xml
     */
    public static String sendInitXml(String hostid, String custid, String sequence, String msgid, PropertyInfo info) {
        // The date-time attribute is the current epoch milliseconds, and the message body is a
        // fixed literal. info.params is not escaped, so it must already be well-formed XML.
        String xml = "<?xml version=\"1.0\" encoding=\"gbk\"?><imcc><command><code>sendmessage2</code></command><request><msgID>" + escapeXml(msgid) + "</msgID><IsWebSocket>1</IsWebSocket>" + "<cache-sequence>" + escapeXml(sequence) + "</cache-sequence><host-im-number>" + escapeXml(hostid) + "</host-im-number><cust-im-number>"
                + escapeXml(custid) + "</cust-im-number ><message message-type=\"0\" date-time=\"" + System.currentTimeMillis() + "\">default:SigT=</message><properties>"
                + "<property key=\"imUserNick\" value=\"" + escapeXml(info.imUserNick) + "\"/><property key=\"imUserCityId\" value=\"" + escapeXml(info.imUserCityId) + "\"/><property key=\"imUserIP\" value=\"" + escapeXml(info.imUserIP) + "\"/><property key=\"imUserBirthday\" value=\"" + escapeXml(info.imUserBirthday) + "\"/><property key=\"imUserGender\" value=\"" + escapeXml(info.imUserGender) + "\"/><property key=\"strIMUserheadimgurl\" value=\"" + escapeXml(info.strIMUserheadimgurl) + "\"/>" + info.params + "</properties></request></imcc>";
        return xml;

    }

    // 对文本和属性值中的 XML 特殊字符进行转义
    private static String escapeXml(Object value) {
        // String.valueOf turns null into the text "null". For example, a<b"c comes out as
        // a&lt;b&quot;c.
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String sendInitXmlNoLogo(String hostid, String custid, String sequence, String msgid, PropertyInfo info) {
        // Same packet as sendInitXml but without the strIMUserheadimgurl property.
        String xml = "<?xml version=\"1.0\" encoding=\"gbk\"?><imcc><command><code>sendmessage2</code></command><request><msgID>" + escapeXml(msgid) + "</msgID><IsWebSocket>1</IsWebSocket>" + "<cache-sequence>" + escapeXml(sequence) + "</cache-sequence><host-im-number>" + escapeXml(hostid) + "</host-im-number><cust-im-number>"
                + escapeXml(custid) + "</cust-im-number ><message message-type=\"0\" date-time=\"" + System.currentTimeMillis() + "\">default:SigT=</message><properties>"
                + "<property key=\"imUserNick\" value=\"" + escapeXml(info.imUserNick) + "\"/><property key=\"imUserCityId\" value=\"" + escapeXml(info.imUserCityId) + "\"/><property key=\"imUserIP\" value=\"" + escapeXml(info.imUserIP) + "\"/><property key=\"imUserBirthday\" value=\"" + escapeXml(info.imUserBirthday) + "\"/><property key=\"imUserGender\" value=\"" + escapeXml(info.imUserGender) + "\"/>" + info.params + "</properties></request></imcc>";
        return xml;

    }

    public static String sendgetCacheXml(String hostid, String custid, String sequence, String type) {
        // msgID is left empty and cache-size is fixed at 100.
        String xml = "<?xml version=\"1.0\" encoding=\"gbk\"?><imcc><command><code>getcache2</code></command><request><msgID></msgID><IsWebSocket>1</IsWebSocket> <cache-type>" + escapeXml(type) + "</cache-type><cache-sequence>" + escapeXml(sequence) + "</cache-sequence><cache-size>100</cache-size>" + "<host-im-number>" + escapeXml(hostid) + "</host-im-number><cust-im-number>" + escapeXml(custid) + "</cust-im-number ></request></imcc>";
        return xml;
    }

    public static String sendMessage2(MessBean bean) {
        // A null bean gives an empty string. A bean with a missing inner part throws a
        // NullPointerException on the chain below.
        if (bean == null) {
            return "";
        }
        MessBean.ImccBean.RequestBean.MessageBean message = bean.getImcc().getRequest().getMessage();
        // Unlike the init builders, the command code and date-time come from the bean rather than
        // being fixed or taken from the clock.
        String xml = "<?xml version=\"1.0\" encoding=\"gbk\"?><imcc><command><code>" + escapeXml(bean.getImcc().getCommand().getCode()) + "</code></command><request><IsWebSocket>1</IsWebSocket><cache-sequence>" + escapeXml(bean.getImcc().getRequest().getSequence()) + "</cache-sequence><host-im-number>" + escapeXml(bean.getImcc().getRequest().getHostimnumber()) + "</host-im-number><cust-im-number>" + escapeXml(bean.getImcc().getRequest().getCustimnumber()) + "</cust-im-number ><msgID>" + escapeXml(bean.getImcc().getRequest().getmsgID()) + "</msgID><message message-type=\"0\" date-time=\"" + escapeXml(message.getDatetime()) + "\">" + escapeXml(message.getContent()) + "</message></request></imcc>";
        return xml;
    }

    // 将一个xml形式的字符串封装成json格式的字符串
    public static String xml2JSON(String xml) {
        try {
            // Parse failures are printed to standard error and give an empty string instead of an
            // exception.
            JSONObject obj = XML.toJSONObject(xml);
            return obj.toString();
        } catch (JSONException e) {
            System.err.println("xml->json失败" + e.getLocalizedMessage());
            return "";
        }
    }

    // 创建不解析外部实体的 SAXReader
    private static SAXReader newSafeReader() {
        SAXReader reader = new SAXReader();
        // Refusing any DOCTYPE blocks inline entity definitions; the two features below also turn
        // off external entities.
        setFeatureQuietly(reader, "http://apache.org/xml/features/disallow-doctype-decl", true);
        setFeatureQuietly(reader, "http://xml.org/sax/features/external-general-entities", false);
        setFeatureQuietly(reader, "http://xml.org/sax/features/external-parameter-entities", false);
        return reader;
    }

    // 解析器不支持该特性时忽略
    private static void setFeatureQuietly(SAXReader reader, String feature, boolean value) {
        try {
            // A parser that does not know a feature throws SAXException; it is ignored and that
            // feature keeps its default.
            reader.setFeature(feature, value);
        } catch (SAXException e) {
        }
    }


    /**
     * 解析节点
     *
     * @throws UnsupportedEncodingException
     * @throws DocumentException
     */
    public static String analyzeNode(String str, String tag)
            throws UnsupportedEncodingException, DocumentException {
        SAXReader reader = newSafeReader();
        String value = null;
        Document doc = reader.read(new StringReader(str));
        Element root = doc.getRootElement();
        List<Element> elementList = root.elements();
        // Only direct children of the root are checked, and the last match wins. For example,
        // <r><a>1</a><a>2</a></r> with tag "a" gives "2". The result is null when no child
        // matches, and getStringValue includes the text of nested elements.
        for (Element element : elementList) {
            if (element.getName().equals(tag)) {
                value = element.getStringValue();
            }
        }

        return value;
    }

    /**
     * 解析节点
     * @throws UnsupportedEncodingException
     * @throws DocumentException
     */
    public static String analyzeNodeText(String str,String tag) throws UnsupportedEncodingException, DocumentException {
        SAXReader reader = newSafeReader();
        Document doc = reader.read(new StringReader(str));
        Element root = doc.getRootElement();
        // Unlike analyzeNode, this searches at any depth below the root; the root itself is never
        // matched.
        return getChildElements(root,tag);
    }


    /**
     * 递归遍历当前节点下面的所有元素
     *
     * @param element
     */
    public static String getChildElements(Element element,String tag) {

        List<Element> elements = element.elements();
        if (elements.size() > 0) {
            // Depth-first in document order: each child is tested before its subtree. A direct
            // match is returned even when its text is empty, but an empty or null result from a
            // subtree moves the search on to the next sibling.
            for (Element em : elements) {
                if(em.getName().equals(tag))
                    return em.getStringValue();
                String t = getChildElements(em,tag);
                if(t != null && !"".equals(t))
                    return t;

            }
        }
        return null;
    }
    public static Element addElement(Element element, String name){
        return element.addElement(name);
    }

    /**
     * Builds a standalone document whose root element is pname, carrying key and value attributes,
     * and returns that element alone, a fragment for the init packet's properties.
     */
    public static String elementORaddAttribute(String pname,String name,String value) {
        Document document = DocumentHelper.createDocument();
        // asXML on the element writes just that element, so this encoding never appears in the
        // fragment. For example, ("property", "k", "v") gives <property key="k" value="v"/>.
        document.setXMLEncoding("gbk");
        Element propertieElement = document.addElement(pname);
        XmlTool.addAttribute(propertieElement,"key",name);
        XmlTool.addAttribute(propertieElement,"value",value);

        return propertieElement.asXML();

    }

    public static void addAttribute(Element element, String name, String value){
        element.addAttribute(name, value);
    }


}
