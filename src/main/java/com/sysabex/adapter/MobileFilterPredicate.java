/*
 * Maps an integer code, fixed when the object is built, to one of MobilesAdapter's static checks
 * on a Mobile, so that the check can be passed where a raw Predicate is expected.
 */
package com.sysabex.adapter;

import com.sysabex.model.Mobile;

import java.util.function.Predicate;

// Mobile filters selected by code.
public final class MobileFilterPredicate
   implements Predicate
{
   public final int arg;
   public MobileFilterPredicate(int arg)
   {
      this.arg = arg;
   }
   public boolean test(Object opg)
   {
      switch (arg) {
         case 0:
            return MobilesAdapter.isRolant((Mobile) opg);
         case 1:
            return MobilesAdapter.isStable((Mobile) opg);
         case 2:
            return MobilesAdapter.isMatchingFilterStatus((Mobile) opg);
         case 3:
            return MobilesAdapter.isPassive((Mobile) opg);
         case 4:
            return MobilesAdapter.isMatchingFilterStatusCopy((Mobile) opg);
      }
      // Codes 0 to 4 each select a fixed check, and any other code falls through to isActive.
      // Every branch casts the argument to Mobile, so passing any other type throws
      // ClassCastException.
      return MobilesAdapter.isActive((Mobile) opg);
   }
}
