/*
 * The URL is read once, when the class loads, so setting the property after that has no effect.
 */
package com.eltator.gamesdk.net.service;

public class BaseService {
    /**
     * The report server's address: the system property eltator.report.url, by default the
     * server stand-in on this machine.
     */
    public static final String TOUTIAO_UP_DATE = System.getProperty("eltator.report.url", "http://127.0.0.1:18765/report");
}
