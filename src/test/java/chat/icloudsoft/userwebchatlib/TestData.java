/*
 * Fills a MessBean's nested command, request and message for a given customer, message id and
 * text, with host H1, sequence and message type "0" and a fixed datetime string. Tests use it to
 * write history straight into the store before a screen opens.
 */
package chat.icloudsoft.userwebchatlib;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;

/**
 * Builds messages the way the screens do.
 */
public class TestData {

    public static MessBean message(String custId, String msgId, String content) {
        MessBean bean = new MessBean();
        MessBean.ImccBean imcc = new MessBean.ImccBean();
        MessBean.ImccBean.CommandBean command = new MessBean.ImccBean.CommandBean();
        MessBean.ImccBean.RequestBean request = new MessBean.ImccBean.RequestBean();
        MessBean.ImccBean.RequestBean.MessageBean message = new MessBean.ImccBean.RequestBean.MessageBean();
        command.setCode("sendmessage2");
        request.setCustimnumber(custId);
        request.setHostimnumber("H1");
        request.setmsgID(msgId);
        request.setSequence("0");
        message.setContent(content);
        message.setDatetime("1700000000000");
        message.setMessagetype("0");
        request.setMessage(message);
        imcc.setCommand(command);
        imcc.setRequest(request);
        bean.setImcc(imcc);
        return bean;
    }
}
