/*
 * Int predicate that captures a key and a list, and tests each index by passing both to
 * Config.isMobileAliasAt.
 */
package com.sysabex.util;

import java.util.List;
import java.util.function.IntPredicate;

public final class ConfigKeyPredicate implements IntPredicate {
    public final List values;

    public final String key;

    public ConfigKeyPredicate(String key, List values){
        this.values = values;
        this.key = key;
    }

    @Override
    public final boolean test(int i) {
        return Config.isMobileAliasAt(this.values, this.key, i);
    }
}
