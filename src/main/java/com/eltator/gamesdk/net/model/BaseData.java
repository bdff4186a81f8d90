/*
 * Gson target for a reply such as {"ret":1,"msg":"…"}. Fields absent from the reply stay 0 and
 * null.
 */
package com.eltator.gamesdk.net.model;

/**
 * The report server's reply.
 */
public class BaseData {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
