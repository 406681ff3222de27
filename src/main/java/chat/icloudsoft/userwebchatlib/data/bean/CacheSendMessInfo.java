/*
 * Gson model of the cache-type 2 reply. The nested classes mirror the JSON nesting, and
 * SerializedName maps the hyphenated keys onto Java fields. The request list goes through
 * RequestListDeserializer, which accepts either one object or an array, so callers get a list in
 * both cases.
 */
package chat.icloudsoft.userwebchatlib.data.bean;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * getcache2 (cache-type 2) 的返回,缓存的消息在 imcc.response.request 里
 */
public class CacheSendMessInfo {
    /**
     * Stays null when the reply has no imcc key; Gson fills these fields by reflection, so there
     * are no setters.
     */
    private ImccBean imcc;

    public ImccBean getImcc() {
        return imcc;
    }

    public static class ImccBean {
        private ResponseBean response;

        public ResponseBean getResponse() {
            return response;
        }

        public static class ResponseBean {
            @SerializedName("cache-type")
            private int cachetype;
            @SerializedName("cust-im-number")
            private String custimnumber;
            @SerializedName("host-im-number")
            private String hostimnumber;
            @SerializedName("session-ticket")
            private String sessionticket;
            /**
             * xml转json时一条消息是对象,多条是数组,两种都读成列表
             */
            @JsonAdapter(RequestListDeserializer.class)
            private List<RequestBean> request;

            public String getCustimnumber() {
                return custimnumber;
            }

            public String getHostimnumber() {
                return hostimnumber;
            }

            public String getSessionticket() {
                return sessionticket;
            }

            /**
             * Null, not an empty list, when request is absent or JSON null, because the annotated
             * adapter is null-safe and the deserializer is not called then.
             */
            public List<RequestBean> getRequest() {
                return request;
            }

            /**
             * One cached message packet; command, sequence and msgID are read as strings even if
             * the JSON holds numbers.
             */
            public static class RequestBean {
                private String command;
                private String sequence;
                private String msgID;
                private MessageBean message;

                public String getCommand() {
                    return command;
                }

                public String getSequence() {
                    return sequence;
                }

                public String getMsgID() {
                    return msgID;
                }

                public MessageBean getMessage() {
                    return message;
                }

                public static class MessageBean {
                    private String content;
                    @SerializedName("date-time")
                    private String datetime;
                    @SerializedName("message-type")
                    private String messagetype;
                    @SerializedName("msg-flag")
                    private String msgflag;

                    public String getContent() {
                        return content;
                    }

                    public String getDatetime() {
                        return datetime;
                    }

                    public String getMessagetype() {
                        return messagetype;
                    }

                    public String getMsgflag() {
                        return msgflag;
                    }
                }
            }
        }
    }

    /**
     * Used only through the JsonAdapter annotation on ResponseBean.request.
     */
    static class RequestListDeserializer implements JsonDeserializer<List<ImccBean.ResponseBean.RequestBean>> {
        @Override
        public List<ImccBean.ResponseBean.RequestBean> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // A single object is wrapped in a new one-element array so both shapes go through the
            // same loop: {"command":...} yields a list of one, [{...},{...}] a list of two.
            JsonArray array = json.isJsonArray() ? json.getAsJsonArray() : new JsonArray();
            if (!json.isJsonArray()) {
                array.add(json);
            }
            List<ImccBean.ResponseBean.RequestBean> list = new ArrayList<>();
            for (JsonElement element : array) {
                // Each element is handed back to Gson's context, so RequestBean and MessageBean
                // still get their SerializedName mappings.
                list.add(context.<ImccBean.ResponseBean.RequestBean>deserialize(element, ImccBean.ResponseBean.RequestBean.class));
            }
            return list;
        }
    }
}
