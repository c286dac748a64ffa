/*
 * Static helpers that each wrap a single call. They cover a map lookup with an empty-string
 * default, setting a channel position, and completing CompletableFutures normally or
 * exceptionally, including with Retrofit HTTP errors or responses.
 */
package com.sysabex.util;

import java.io.IOException;
import java.nio.channels.SeekableByteChannel;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import retrofit2.HttpException;
import retrofit2.Response;

public abstract class AsyncUtil {

    /**
     * A key that is present returns its stored value, even when that value is null.
     */
    public static Object getOrEmpty(String name, Map map){
        return map.getOrDefault(name, "");
    }
    
    public static void setPosition(SeekableByteChannel seekableByteChannel, long lastAckOrder) throws IOException {
        seekableByteChannel.position(lastAckOrder);
    }

    public static void completeFuture(CompletableFuture future, Object result) {
        future.complete(result);
    }

    /**
     * A future that is already completed keeps its first result, and completeExceptionally then
     * has no effect.
     */
    public static void failFuture(CompletableFuture future, Throwable e) {
        future.completeExceptionally(e);
    }

    public static void failFutureWithHttp(CompletableFuture future, HttpException e) {
        future.completeExceptionally(e);
    }

    public static void completeFutureWithResponse(CompletableFuture future, Response result) {
        future.complete(result);
    }
}
