package com.sysabex.dssgate.client.dto.base;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Base of every request body sent to the gateway; a request with no fields of its own is sent as {}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseRequestDto implements Serializable {
}
