/*
 * Base of every reply handler. For each request, TwHttpUtils calls one of these two methods from
 * its worker thread.
 */
package com.eltator.gamesdk.net.http;

/**
 * What TwHttpUtils hands a reply to: its body, or an error code and message.
 */
public abstract class CommonCallback {

    protected abstract void onResponse(String body);

    protected abstract void onError(int error, String desc);
}
