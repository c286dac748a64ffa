package com.sysabex.dssgate.client.model;

/**
 * Languages of the gateway, sent by name.
 */
public enum DGLanguage {
    TR, EN;

    public static DGLanguage lookupByName(String name) {
        for (DGLanguage language : values()) {
            if (language.name().equals(name)) {
                return language;
            }
        }
        return null;
    }
}
