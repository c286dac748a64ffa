/*
 * Used by TripsAdapter.UpdateData in dates.stream().forEach. For every Date it receives, it calls
 * addTripDay with the same TripData list and Trip, so one TripDay is built per date that has
 * trips.
 */
package com.sysabex.adapter;

import com.sysabex.model.Trip;

import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

// Adds the trip day of each date to the adapter.
public final class TripDayConsumer
   implements Consumer
{
   public final List tripData;
   public final Trip trip;
   public final TripsAdapter owner;
   public TripDayConsumer(TripsAdapter owner, List tripData, Trip trip)
   {
      this.tripData = tripData;
      this.trip = trip;
      this.owner = owner;
   }
   /**
    * Casts the element to Date, so a stream of any other type throws ClassCastException.
    */
   public void accept(Object date)
   {
      owner.addTripDay(tripData, trip, (Date) date);
   }
}
