package com.sysabex.dssgate.client.dto.base;

import java.io.Serializable;

/**
 * Base of the gateway's model objects; they travel in bundles, so they are Serializable.
 */
public class BaseDto implements Serializable {
}
