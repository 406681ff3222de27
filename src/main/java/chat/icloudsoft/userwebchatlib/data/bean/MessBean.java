/*
 * Models a chat message envelope for Gson: an outer imcc object holds a command with a code and a
 * request carrying participant numbers, session ticket, sequence and a nested message body.
 * Hyphenated JSON keys map to Java fields through @SerializedName, and all other fields bind by
 * their exact field names. The request also holds a position flag, image path, send status,
 * message id and voice fields, read and written through accessors named with a lowercase letter
 * after get or set.
 */
package chat.icloudsoft.userwebchatlib.data.bean;

import com.google.gson.annotations.SerializedName;

public class MessBean {
    /**
     * Root of the JSON object under key imcc; Gson leaves it null when that key is absent, so
     * check it before calling getImcc().getRequest().
     */
    private ImccBean imcc;

    public ImccBean getImcc() {
        return imcc;
    }

    public void setImcc(ImccBean imcc) {
        this.imcc = imcc;
    }

    /**
     * Groups the command and request parts; either one stays null after parsing when its key is
     * missing.
     */
    public static class ImccBean {
        private CommandBean command;
        private RequestBean request;

        public CommandBean getCommand() {
            return command;
        }

        public void setCommand(CommandBean command) {
            this.command = command;
        }

        public RequestBean getRequest() {
            return request;
        }

        public void setRequest(RequestBean request) {
            this.request = request;
        }

        public static class CommandBean {
            /**
             * Command code is kept as the raw string, with no parsing or validation here.
             */
            private String code;

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }
        }

        public static class RequestBean {
            /**
             * Gson reads and writes this field under the key cust-im-number, so the annotation,
             * not the field name, fixes the JSON key.
             */
            @SerializedName("cust-im-number")
            private String custimnumber;
            @SerializedName("host-im-number")
            private String hostimnumber;
            /**
             * Nested body with content, time, type and flag; it may be null, which toString guards
             * against.
             */
            private MessageBean message;
            private String sequence;
            @SerializedName("session-ticket")
            private String sessionticket;
            private String positionFlag;
            private String imgPath;
            private String sendStatus;
            /**
             * Unannotated, so Gson maps it to the JSON key msgID exactly, case included.
             */
            private String msgID ;
            private String voiceLeng;
            private String voiceReadFlag;

            /**
             * Prints only the message's content and time, labelled mgs and time, instead of the
             * whole MessageBean, and prints null for both when message is null.
             */
            @Override
            public String toString() {
                return "RequestBean{" +
                        "custimnumber='" + custimnumber + '\'' +
                        ", hostimnumber='" + hostimnumber + '\'' +
                        ", mgs=" + (message == null ? null : message.getContent()) +
                        ", time=" + (message == null ? null : message.getDatetime()) +
                        ", sequence='" + sequence + '\'' +
                        ", sessionticket='" + sessionticket + '\'' +
                        ", positionFlag='" + positionFlag + '\'' +
                        ", imgPath='" + imgPath + '\'' +
                        ", sendStatus='" + sendStatus + '\'' +
                        ", msgID='" + msgID + '\'' +
                        ", voiceLeng='" + voiceLeng + '\'' +
                        ", voiceReadFlag='" + voiceReadFlag + '\'' +
                        '}';
            }

            /**
             * Gson binds the fields directly, so these lowercase-named accessors play no part in
             * parsing and serve only callers.
             */
            public String getvoiceReadFlag() {
                return voiceReadFlag;
            }

            public void setvoiceReadFlag(String VoiceReadFlag) {
                this.voiceReadFlag = VoiceReadFlag;
            }

            public String getvoiceLeng() {
                return voiceLeng;
            }

            public void setvoiceLeng(String VoiceLeng) {
                this.voiceLeng = VoiceLeng;
            }

            public String getpositionFlag() {
                return positionFlag;
            }

            public void setpositionFlag(String PositionFlag) {
                this.positionFlag = PositionFlag;
            }



            public String getimgPath() {
                return imgPath;
            }

            public void setimgPath(String imgPath) {
                this.imgPath = imgPath;
            }

            public String getsendStatus() {
                return sendStatus;
            }

            public void setsendStatus(String sendStatus) {
                this.sendStatus = sendStatus;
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

            public MessageBean getMessage() {
                return message;
            }

            public void setMessage(MessageBean message) {
                this.message = message;
            }

            public String getSequence() {
                return sequence;
            }

            public void setSequence(String sequence) {
                this.sequence = sequence;
            }

            public String getSessionticket() {
                return sessionticket;
            }

            public void setSessionticket(String sessionticket) {
                this.sessionticket = sessionticket;
            }

            public String getmsgID() {
                return msgID;
            }

            public void setmsgID(String msgid) {
                this.msgID = msgid;
            }

            /**
             * Message body; ServerType is an int, so a missing key leaves it at 0 after Gson
             * parsing, which cannot be told apart from an explicit 0.
             */
            public static class MessageBean {
                /**
                 * 服务类型
                 */
                private int ServerType;
                private String content;
                /**
                 * Kept as the raw string from the date-time key, with no date parsing here.
                 */
                @SerializedName("date-time")
                private String datetime;
                @SerializedName("message-type")
                private String messagetype;
                @SerializedName("msg-flag")
                private String msgflag;

                public int getServerType() { return ServerType; }
                /**
                 * This int overload of setContent writes ServerType, not content, so the argument
                 * type picks the field: setContent(1) sets ServerType to 1, while setContent("1")
                 * sets content to "1".
                 */
                public void setContent(int ServerType) {
                    this.ServerType = ServerType; }

                public String getContent() {
                    return content;
                }
                public void setContent(String content) {
                    this.content = content;
                }

                public String getDatetime() {
                    return datetime;
                }

                public void setDatetime(String datetime) {
                    this.datetime = datetime;
                }

                public String getMessagetype() {
                    return messagetype;
                }

                public void setMessagetype(String messagetype) {
                    this.messagetype = messagetype;
                }

                public String getMsgflag() {
                    return msgflag;
                }

                public void setMsgflag(String msgflag) {
                    this.msgflag = msgflag;
                }
            }
        }
    }
}
