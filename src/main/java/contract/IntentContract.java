package contract;

import android.content.Intent;

import androidx.fragment.app.j0_2;
import androidx.lifecycle.f0_2;

public abstract class IntentContract {
    public abstract Intent createIntent(j0_2 context, Object input);

    /**
     * Null means there is no immediate result, so the intent from createIntent is launched.
     */
    public f0_2 getSynchronousResult(j0_2 context, Object input) {
        return null;
    }

    public abstract Object parseResult(int resultCode, Intent intent);
}
