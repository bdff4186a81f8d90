/*
 * The contract a report plug-in fills in. The four abstract hooks must be written, while
 * onResumeReport and onExtension do nothing unless overridden. Each hook receives what is known at
 * that step, such as the Application, the Activity, a login name, an extension object, or a
 * payment with its paid flag.
 */
package com.eltator.report.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.eltator.game.sdk.TWPayParams;

import org.json.JSONObject;

/**
 * Base of a log-report plug-in: the game SDK calls these hooks at each step of the game's life.
 */
public abstract class AbstractReport {

    public abstract void initLogReport(Application application);

    public abstract void onCreateReport(Activity context, Bundle savedInstanceState);

    public void onResumeReport() {
    }

    public abstract void onLoginReport(String uname, String s1);

    public void onExtension(JSONObject jsonObject) {
    }

    public abstract void onPayReport(TWPayParams twPayParams, String s, boolean paid);
}
