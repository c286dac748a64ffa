/*
 * Lists the two service platforms, Google and Huawei, as enum constants.
 */
package com.sysabex.util;

public enum DistributeType {
    GOOGLE_SERVICES,
    HUAWEI_SERVICES
}
