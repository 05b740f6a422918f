package com.belrevex.sdk;

import java.io.Serializable;
import java.util.Map;

/** Carries extra HTTP headers to WebViewActivity through an Intent. */
public class SerializableMap implements Serializable {
    private Map<String, String> map;

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }
}
