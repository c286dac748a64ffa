package com.sysabex.adapter;

import java.util.function.IntPredicate;

// IntPredicate bound to an alias adapter and a fixed index.
public final class AliasIntFilter
   implements IntPredicate
{
   public final MobileAliasAdapter adapter;
   public final int arg;
   public AliasIntFilter(MobileAliasAdapter adapter, int arg)
   {
      this.adapter = adapter;
      this.arg = arg;
   }
   public boolean test(int value)
   {
      return adapter.isSameAliasAt(arg, value);
   }
}
