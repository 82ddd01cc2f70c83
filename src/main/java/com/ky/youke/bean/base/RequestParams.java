package com.ky.youke.bean.base;

/**
 * One request parameter: a name and its value.
 */
public class RequestParams {
    private String key;
    private String value;

    public RequestParams(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
