/*
 * Gson model of the token check reply: rtn holds the result code as a string and body a list of
 * objects carrying custid.
 */
package chat.icloudsoft.userwebchatlib.data.bean;

import java.util.List;

/**
 * token 校验返回 {"rtn":"0","body":[{"custid":"..."}]}
 */
public class TokenInfo {
    private String rtn;
    private List<BodyBean> body;

    public String getRtn() {
        return rtn;
    }

    public List<BodyBean> getBody() {
        return body;
    }

    public static class BodyBean {
        private String custid;

        public String getCustid() {
            return custid;
        }
    }
}
