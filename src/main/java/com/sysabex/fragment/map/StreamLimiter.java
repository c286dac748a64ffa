/*
 * Lazily caps a stream at its first 1000 elements; a shorter stream passes through whole.
 */
package com.sysabex.fragment.map;

import java.util.stream.Stream;

public abstract class StreamLimiter {

    public static <T> Stream<T> limitStream(Stream<T> stream) {
        return stream.limit(1000L);
    }
}
