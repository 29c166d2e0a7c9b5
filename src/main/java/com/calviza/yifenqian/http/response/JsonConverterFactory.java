/*
 * Retrofit converter factory that ignores the declared type and annotations, so every request body
 * goes through JsonRequestBodyConverter and every response body through JsonResponseBodyConverter.
 */
package com.calviza.yifenqian.http.response;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class JsonConverterFactory extends Converter.Factory {
    /**
     * Returns a fresh factory each time; the factory holds no state.
     */
    public static JsonConverterFactory create() { return new JsonConverterFactory(); }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] annotationArr, Annotation[] annotationArr2, Retrofit retrofit) { return new JsonRequestBodyConverter<>(); }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotationArr, Retrofit retrofit) { return new JsonResponseBodyConverter<>(); }
}
