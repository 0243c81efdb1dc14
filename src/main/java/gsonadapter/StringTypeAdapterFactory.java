/*
 * Supplies Gson's adapter for String-typed fields and values: a JSON null reads as "", a boolean
 * as "true" or "false", and numbers and strings as their text. For any other type create returns
 * null, which tells Gson to go on to its other factories. Writing keeps a null value as JSON null.
 */
package gsonadapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * String 字段：服务器返回 null 时解析为空字符串，数字和布尔值按文本读取
 */
public class StringTypeAdapterFactory implements TypeAdapterFactory {

    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        if (type.getRawType() != String.class) {
            return null;
        }
        // The unchecked cast holds only because the raw type was just checked to be String.
        return (TypeAdapter<T>) new StringAdapter();
    }

    private static class StringAdapter extends TypeAdapter<String> {

        @Override
        public void write(JsonWriter out, String value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value);
            }
        }

        @Override
        public String read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return "";
            }
            if (token == JsonToken.BOOLEAN) {
                return Boolean.toString(in.nextBoolean());
            }
            // Numbers come back as their text through nextString; an object or array token makes
            // it throw.
            return in.nextString();
        }
    }
}
