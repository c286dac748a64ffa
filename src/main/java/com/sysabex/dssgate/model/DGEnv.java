/*
 * Deployment environments that UrlConfig maps to a default gateway base URL.
 */
package com.sysabex.dssgate.model;

public enum DGEnv {
    TEST,
    PRP,
    PROD
}
