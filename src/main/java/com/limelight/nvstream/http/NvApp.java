/*
 * Immutable pair of an app's name and its id on the host, built by NvHTTP.getAppList and launched
 * by id.
 */
package com.limelight.nvstream.http;

/**
 * An app that a host can stream.
 */
public class NvApp {
    private final String appName;
    private final int appId;

    public NvApp(String appName, int appId) {
        this.appName = appName;
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public int getAppId() {
        return appId;
    }
}
