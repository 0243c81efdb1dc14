/*
 * Carries the course-detail response, with the LiveClassInfo nested under data.class_info.
 * ClassInfoDeserializer builds it by hand: it copies code, msg and result into the BaseResponse
 * fields, then hands the data object to the surrounding Gson context. That context parses
 * ClassInfo and the LiveClassInfo inside it.
 */
package com.welriza.app.bean.live.new_api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.lang.reflect.Type;

import base.BaseResponse;

public class LiveClassInfoResponse extends BaseResponse {
    private ClassInfo data;

    public ClassInfo getData() {
        return data;
    }

    public void setData(ClassInfo classInfo) {
        data = classInfo;
    }

    public class ClassInfo implements Serializable {
        public LiveClassInfo class_info;
    }

    public static class ClassInfoDeserializer implements JsonDeserializer<LiveClassInfoResponse> {

        /**
         * Returns null for any non-object JSON. The keys code, msg and result must be present: a
         * missing key makes o.get return null, and the following getAs call then throws
         * NullPointerException.
         */
        @Override
        public LiveClassInfoResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json.isJsonObject()) {
                LiveClassInfoResponse response = new LiveClassInfoResponse();
                JsonObject o = json.getAsJsonObject();

                //取code
                String codeKey = "code";
                response.setCode(o.get(codeKey).getAsInt());

                //取msg
                String msgKey = "msg";
                response.setMsg(o.get(msgKey).getAsString());

                //取result
                String resultKey = "result";
                response.setResult(o.get(resultKey).getAsInt());

                // An absent data key and a non-object data value, such as an array, both leave
                // data null.
                if (o.has("data")) {
                    if (o.get("data").isJsonObject()) {
                        response.data = context.deserialize(o.get("data"), ClassInfo.class);
                    } else {
                        response.data = null;
                    }
                }
                return response;
            } else {
                return null;
            }
        }
    }
}
