package com.sysabex.adapter;

import com.sysabex.fragment.mobiles.MobileFragment;
import com.sysabex.model.CustomerPoint;
import com.sysabex.model.Group;
import com.sysabex.model.Mobile;
import com.sysabex.util.Config;

import java.util.function.Predicate;

/**
 * A {@link Predicate} with an attached type and argument.
 */
public final class TypedPredicate
   implements Predicate
{
   /** A code selecting the filter to apply. */
   public final int id;

   /** The string the filter tests against. */
   public final String str;

   /**
    * Create a typed-predicate object.
    *
    * @param arg The string the filter tests against
    * @param type A code selecting the filter to apply.
    */
   public TypedPredicate(String arg, int type)
   {
      this.id = type;
      this.str = arg;
   }
   public boolean test(Object data)
   {
      // Each code casts the argument to the type its filter expects. Passing a different type
      // throws ClassCastException.
      switch (id) {
         case 0:
            return MobileAliasAdapter.matchesFilter(str, (Mobile) data);
         case 1:
            return MobileSearchAdapter.matchesQuery(str, (Mobile) data);
         case 2:
            return MobilesAdapter.matchesAliasFilter(str, (Mobile) data);
         case 3:
            return PointAdapter.nameContains(str, (CustomerPoint) data);
         case 4:
            return PointSearchAdapter.nameMatches(str, (CustomerPoint) data);
         case 5:
            return MobileFragment.matchesFilter(str, (Mobile) data);
         case 6:
            return Group.matchesAliasOrInfo(str, (Mobile) data);
         case 7:
            return Config.isPointNamed(str, (CustomerPoint) data);
         case 8:
            return Config.isGroupNamed(str, (Group) data);
      }
      // Any code outside 0 to 8 falls through to the alias match. That also casts to Mobile.
      return Config.isMobileAliasMatch(str, (Mobile) data);
   }
}
