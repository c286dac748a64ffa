// Stand-in for HMS's HmsInstanceId: gives this app install a random anonymous id that it keeps.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.entity.AAIDResult;

import java.util.UUID;

public class HmsInstanceId {
    private final SharedPreferences preferences;

    private HmsInstanceId(Context context) {
        preferences = context.getSharedPreferences("aaid", Context.MODE_PRIVATE);
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /**
     * Unlike HMS, the task returned is already complete, so its listeners run at once on the
     * caller's thread.
     */
    public synchronized Task<AAIDResult> getAAID() {
        String id = preferences.getString("aaid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("aaid", id).apply();
        }
        return Task.forResult(new AAIDResult(id));
    }
}
