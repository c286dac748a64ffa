package com.sysabex.adapter;

import com.sysabex.model.TripData;
import com.sysabex.model.TripDay;

import java.util.Date;
import java.util.function.Predicate;

// Code 0 matches trip days on the same day; any other code matches trips starting on a date.
public final class TripPredicate
   implements Predicate<Object>
{
   public final int arg;
   public final Object data;
   public TripPredicate(final Object data, final int arg)
   {
      this.arg = arg;
      this.data = data;
   }
   public boolean test(Object p0)
   {
      // With code 0, data must be a TripDay; with any other code it must be a Date and the input a
      // TripData.
      switch (arg) {
         case 0:
            return TripsAdapter.sameDay((TripDay) data, (TripDay) p0);
      }
      return TripsAdapter.matchesStartDate((Date) data, (TripData) p0);
   }
}
