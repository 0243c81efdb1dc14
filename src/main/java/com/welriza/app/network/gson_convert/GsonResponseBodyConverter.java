/*
 * Parses a response body into an object with the given Gson TypeAdapter, reading characters
 * through a JsonReader. A body that declares a length of zero is rejected before any parsing
 * starts.
 */
package com.welriza.app.network.gson_convert;

import com.welriza.app.network.EmptyResponseException;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    public GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // Only an explicit length of 0 is rejected; an unknown length of -1 falls through to
        // parsing.
        if(value.contentLength()==0){
            //判断返回数据是否为空
            throw new EmptyResponseException("返回数据为空");
        }
        JsonReader jsonReader = gson.newJsonReader(value.charStream());
        try {
            return adapter.read(jsonReader);
        }
        finally {
            // Runs in finally so the body is released even when the adapter throws.
            value.close();
        }
    }
}
