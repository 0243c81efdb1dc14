/*
 * Reads a Gson Double leniently: a JSON null, a blank or whitespace-only string, or the text null
 * all give 0, and any other token is read as text and parsed, so both 3.5 and "3.5" give 3.5.
 * Writing emits the value, or JSON null for a null field, which then reads back as 0.
 */
package gsonadapter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 宽松的 Double 解析：服务器返回 null、空字符串或 "null" 时取 0，数字字符串按数字解析
 */
public class DoubleTypeAdapter extends TypeAdapter<Double> {

    @Override
    public void write(JsonWriter out, Double value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value);
        }
    }

    @Override
    public Double read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return ZERO;
        }
        String value = in.nextString().trim();
        if (value.length() == 0 || "null".equals(value)) {
            return ZERO;
        }
        try {
            return Double.valueOf(value);
        } catch (NumberFormatException e) {
            // Text such as "abc" is no number; wrapping it keeps the failure a Gson parse error.
            throw new JsonSyntaxException(e);
        }
    }

    private static final Double ZERO = 0d;
}
