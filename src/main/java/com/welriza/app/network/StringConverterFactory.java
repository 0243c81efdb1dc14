/*
 * Retrofit converter factory that handles only plain String values, sending them as text/plain
 * request bodies and reading response bodies into Strings. For any other type both methods return
 * null, which makes Retrofit move on to the next registered factory.
 */
package com.welriza.app.network;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class StringConverterFactory extends Converter.Factory {
    private static final MediaType TEXT_PLAIN_TYPE = MediaType.parse("text/plain");

    public static MediaType getMediaType() {
        return TEXT_PLAIN_TYPE;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        if (String.class.equals(type)) {
            return new Converter<String, RequestBody>() {  // [1]编码

                @Override
                public RequestBody convert(String value) throws IOException {
                    // OkHttp's create(MediaType, String) encodes as UTF-8 when the media type
                    // names no charset and adds charset=utf-8 to the content type.
                    return RequestBody.create(getMediaType(), value);
                }
            };
        }
        return null;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                              Annotation[] annotations, Retrofit retrofit) {
        if (String.class.equals(type)) {
            return new Converter<ResponseBody, String>() {  // [2]解码

                @Override
                public String convert(ResponseBody value)
                        throws IOException {
                    // string() reads the whole body into memory and closes it, so it suits small
                    // responses only.
                    return value.string();
                }
            };
        }
        return null;
    }
}
