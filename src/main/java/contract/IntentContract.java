/*
 * Activity result contract over untyped input and output, leaving intent creation and result
 * parsing to subclasses.
 */
package contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

public abstract class IntentContract extends ActivityResultContract<Object, Object> {
    public abstract Intent createIntent(Context context, Object input);

    /**
     * Returning null means there is no synchronous result, so the activity is always launched.
     */
    public SynchronousResult<Object> getSynchronousResult(Context context, Object input) {
        return null;
    }

    public abstract Object parseResult(int resultCode, Intent intent);
}
