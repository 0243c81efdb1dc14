/*
 * Wraps whichever Retrofit response converter comes after it so that a body reporting zero length
 * becomes null instead of being parsed; every other body goes to that next converter unchanged.
 * nextResponseBodyConverter skips this factory and searches only the factories registered after
 * it, so a delegate must be registered later.
 */
package com.welriza.app.network.empty_convert;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class EmptyBodyConverterFactory extends Converter.Factory {

    /**
     * 构造方法
     * @return
     */
    public static EmptyBodyConverterFactory create() {
        return new EmptyBodyConverterFactory();
    }

    /**
     * 可以在这里给数据做处理
     * @param type
     * @param annotations
     * @param retrofit
     * @return
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {

        final Converter<ResponseBody, Object> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);

        return new Converter<ResponseBody, Object>() {

            @Override
            public Object convert(ResponseBody value) throws IOException {

                // Only an explicit length of 0 matches; an unknown length of -1 still reaches the
                // delegate.
                if (value.contentLength() == 0) return null;

                return delegate.convert(value);

            }
        };
    }
}
