/*
 * Builds Gson-backed Retrofit converters in both directions. For each declared type it asks the
 * one Gson instance for a TypeAdapter and hands that adapter to a response converter (body to
 * object) or a request converter (object to JSON body). Because both directions share the same
 * Gson, its settings govern parsing and writing alike.
 */
package com.welriza.app.network.gson_convert;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Objects;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * @description GsonConverterFactory
 */
public final class GsonConverterFactory extends Converter.Factory {

    /**
     * 2.构造方法
     * @return
     */
    public static GsonConverterFactory createDefault() {
        // Uses a Gson with default settings; pass a configured Gson to create when custom adapters
        // are needed.
        return create(new Gson());
    }

    public static GsonConverterFactory create(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    /**
     * 3.一个Gson对象
     */
    private final Gson gson;

    /**
     * 4.构造方法
     * @param gson
     */
    private GsonConverterFactory(Gson gson) {
        // A null Gson fails here with a NullPointerException rather than later, when the first
        // converter is built.
        Objects.requireNonNull(gson, "gson == null");
        this.gson = gson;
    }

    /**
     * 5.把服务器返回的内容责任链下一步转换为JAVA bean对象           ----ResponseBody---->Java bean
     * @param type
     * @param annotations
     * @param retrofit
     * @return
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // This factory never returns null for a response type, so Retrofit does not reach
        // factories registered after it for response bodies.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter);
    }

    /**
     * 6.把javabean对象责任链下一步转换为对应的部分值                 ----Java bean---->@Body RequestBody
     * @param type
     * @param parameterAnnotations
     * @param methodAnnotations
     * @param retrofit
     * @return
     */
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }
}
