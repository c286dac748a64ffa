package com.sysabex.dssgate.client.dto.base;

import java.io.Serializable;

/**
 * Base of every request body sent to the gateway.
 */
public class BaseRequestDto implements Serializable {
}
