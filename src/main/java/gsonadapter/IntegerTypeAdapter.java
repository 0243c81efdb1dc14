/*
 * Reads a Gson Integer leniently: a JSON null, a blank string or the text null give 0, and other
 * tokens are read as text, so 7 and "7" both give 7. Writing emits the value, or JSON null, which
 * reads back as 0.
 */
package gsonadapter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 宽松的 Integer 解析：服务器返回 null、空字符串或 "null" 时取 0，数字字符串按数字解析
 */
public class IntegerTypeAdapter extends TypeAdapter<Integer> {

    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value);
        }
    }

    @Override
    public Integer read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return ZERO;
        }
        String value = in.nextString().trim();
        if (value.length() == 0 || "null".equals(value)) {
            return ZERO;
        }
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            // Falls back for decimal or exponent text: "7.9" parses as a double and the cast
            // truncates toward zero to 7, and anything past int range clamps to Integer.MAX_VALUE
            // or MIN_VALUE.
            try {
                return (int) Double.parseDouble(value);
            } catch (NumberFormatException e2) {
                throw new JsonSyntaxException(e2);
            }
        }
    }

    private static final Integer ZERO = 0;
}
