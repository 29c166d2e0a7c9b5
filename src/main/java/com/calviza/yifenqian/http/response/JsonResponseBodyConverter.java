/*
 * Reads the whole response body as one string and parses it into an org.json JSONObject; an
 * unreadable or non-JSON body yields null instead of an exception.
 */
package com.calviza.yifenqian.http.response;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

public class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    @Override
    public T convert(ResponseBody responseBody) {
        try {
            return (T) new JSONObject(responseBody.string());
        } catch (JSONException | IOException e) {
            return null;
        }
    }
}
