/*
 * TwHttpUtils hands the raw body to onResponse, which runs Gson on it. The parsed object goes to
 * the subclass's onNext, or a parse failure goes to onError with ERROR_PARSE.
 */
package com.eltator.gamesdk.net.http;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Parses the reply body into T and hands it to onNext; a body that doesn't parse goes to onError.
 */
public abstract class Callback<T> extends CommonCallback {
    /**
     * -2 keeps this apart from TwHttpUtils.ERROR_CONNECTION (-1) and from HTTP status codes, which
     * onError also receives.
     */
    public static final int ERROR_PARSE = -2;

    private final Class<T> clazz;

    public Callback(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    protected void onResponse(String body) {
        T obj;
        try {
            // This runs on the request thread, so onNext and onError are called there too. An
            // empty body makes Gson return null, which still reaches onNext.
            obj = new Gson().fromJson(body, clazz);
        } catch (JsonParseException e) {
            onError(ERROR_PARSE, "reply does not parse: " + e.getMessage());
            return;
        }
        onNext(obj);
    }

    protected abstract void onNext(T obj);
}
