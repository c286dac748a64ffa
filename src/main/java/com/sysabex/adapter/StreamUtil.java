/*
 * Static helpers that unwrap an Optional to its value or null, and cap a stream at its first 20 or
 * first 100 elements.
 */
package com.sysabex.adapter;

import java.util.Optional;
import java.util.stream.Stream;

public abstract class StreamUtil
{
   public static <T> T unwrapOrNull(Optional<T> opg)
   {
      return opg.orElse(null);
   }

   public static <T> Stream<T> limitToTwenty(Stream<T> stream)
   {
      return stream.limit(20);
   }

   public static <T> Stream<T> limitToHundred(Stream<T> stream)
   {
      return stream.limit(100);
   }
}
