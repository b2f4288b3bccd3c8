// Plain stand-in for Crashlytics (crash reporting): keeps logged lines in memory, sends nothing.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.List;

/**
 * The crash reporting kit handed to Fabric. Log lines are kept, not sent.
 */
public class Crashlytics {

    private static final List<String> sLog = new ArrayList<>();

    public static synchronized void log(String msg) {
        sLog.add(msg);
    }
}
