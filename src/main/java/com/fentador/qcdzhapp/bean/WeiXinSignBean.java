/*
 * Holds the signing response for the mini program. Callers read success and content, while
 * content.paramelec is kept as an unparsed JSON tree. The JsonAdapter on ParamelecBean makes Gson
 * hand over the raw element when reading and return that same element when writing, so a round
 * trip reproduces whatever the server sent.
 */
package com.fentador.qcdzhapp.bean;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * 电子营业执照（微信小程序）签名参数（licenseSignQRApp 的返回值）。
 * content.paramelec 会被原样转回 JSON 交给小程序。
 */
public class WeiXinSignBean {

    private boolean success;
    private ContentBean content;

    public boolean isSuccess() {
        return success;
    }

    public ContentBean getContent() {
        return content;
    }

    public static class ContentBean {
        private ParamelecBean paramelec;

        public ParamelecBean getParamelec() {
            return paramelec;
        }

        /**
         * 小程序签名参数。内容由服务端决定，App 不读取其中字段，
         * 因此保存收到的 JSON，序列化时原样写回，不丢失任何字段。
         */
        @JsonAdapter(ParamelecBean.Adapter.class)
        public static class ParamelecBean {
            /**
             * The raw subtree exactly as received. It is never inspected and is only handed back
             * on serialization.
             */
            private final JsonElement json;

            ParamelecBean(JsonElement json) {
                this.json = json;
            }

            static class Adapter implements JsonSerializer<ParamelecBean>, JsonDeserializer<ParamelecBean> {
                @Override
                public ParamelecBean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                    // Wraps the incoming element without reading any field, so unknown or new keys
                    // are kept.
                    return new ParamelecBean(json);
                }

                @Override
                public JsonElement serialize(ParamelecBean src, Type typeOfSrc, JsonSerializationContext context) {
                    // Returns the stored element itself, not a rebuilt one, so the output keeps
                    // every field and value of the input.
                    return src.json;
                }
            }
        }
    }
}
