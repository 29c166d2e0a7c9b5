/*
 * Turns any request object into a JSON-typed body from its toString(), so a JSONObject argument is
 * sent as its JSON text.
 */
package com.calviza.yifenqian.http.response;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

public class JsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    @Override
    public RequestBody convert(T object) { return RequestBody.create(MEDIA_TYPE, object.toString()); }
}
