/*
 * Carries the latest version's name, version code, url and release text as a message. Every field
 * is set by the constructor and only read through the getters.
 */
package com.ky.youke.event;

/**
 * Des：最新版本信息
 */
public class VersionEvent {
    private String version;
    /**
     * Version code of the latest build, compared with the installed one.
     */
    private int sum;
    private String url;
    private String release;

    public VersionEvent(String version, int sum, String url, String release) {
        this.version = version;
        this.sum = sum;
        this.url = url;
        this.release = release;
    }

    public String getVersion() {
        return version;
    }

    public int getSum() {
        return sum;
    }

    public String getUrl() {
        return url;
    }

    public String getRelease() {
        return release;
    }
}
