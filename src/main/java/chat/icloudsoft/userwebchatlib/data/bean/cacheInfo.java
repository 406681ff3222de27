/*
 * Models a server reply for Gson: an imcc object whose response part names the cache type,
 * participant numbers, session ticket and message id, and whose result part carries a numeric
 * code, a command and a reason text. Hyphenated keys are mapped through @SerializedName, and other
 * fields bind by their exact names. Values are plain fields with getters and setters and no
 * checks.
 */
package chat.icloudsoft.userwebchatlib.data.bean;

import com.google.gson.annotations.SerializedName;

public class cacheInfo {

    /**
     * Null when the reply has no imcc key, so check it before reading response or result.
     */
    private ImccBean imcc;

    public ImccBean getImcc() {
        return imcc;
    }

    public void setImcc(ImccBean imcc) {
        this.imcc = imcc;
    }

    public static class ImccBean {
        private ResponseBean response;
        private ResultBean result;

        public ResponseBean getResponse() {
            return response;
        }

        public void setResponse(ResponseBean response) {
            this.response = response;
        }

        public ResultBean getResult() {
            return result;
        }

        public void setResult(ResultBean result) {
            this.result = result;
        }

        public static class ResponseBean {
            /**
             * Mapped from cache-type; as an int it reads 0 when the key is missing, which cannot
             * be told apart from an explicit 0.
             */
            @SerializedName("cache-type")
            private int cachetype;
            @SerializedName("cust-im-number")
            private String custimnumber;
            @SerializedName("host-im-number")
            private String hostimnumber;
            @SerializedName("session-ticket")
            private String sessionticket;
            /**
             * Unannotated, so the JSON key must be msgID exactly, the same key MessBean's request
             * uses for its own msgID field.
             */
            private String msgID;

            public int getCachetype() {
                return cachetype;
            }

            public void setCachetype(int cachetype) {
                this.cachetype = cachetype;
            }

            public String getCustimnumber() {
                return custimnumber;
            }

            public void setCustimnumber(String custimnumber) {
                this.custimnumber = custimnumber;
            }

            public String getHostimnumber() {
                return hostimnumber;
            }

            public void setHostimnumber(String hostimnumber) {
                this.hostimnumber = hostimnumber;
            }

            public String getMsgID() {
                return msgID;
            }

            public void setMsgID(String msgID) {
                this.msgID = msgID;
            }

            public String getSessionticket() {
                return sessionticket;
            }

            public void setSessionticket(String sessionticket) {
                this.sessionticket = sessionticket;
            }
        }

        public static class ResultBean {
            /**
             * A missing code reads as 0, while a missing command or reason stays null.
             */
            private int code;
            private String command;
            private String reason;

            public int getCode() {
                return code;
            }

            public void setCode(int code) {
                this.code = code;
            }

            public String getCommand() {
                return command;
            }

            public void setCommand(String command) {
                this.command = command;
            }

            public String getReason() {
                return reason;
            }

            public void setReason(String reason) {
                this.reason = reason;
            }
        }
    }
}
