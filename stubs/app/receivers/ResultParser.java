// Stand-in of a library's broadcast parser: reads the extras of a broadcast that matches the callback's filter.
package receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public final class ResultParser {
    private ResultParser() {
    }

    /** The extras of intent when filter matches it (resolving its type if resolve is set), else null. */
    public static Bundle parse(Context context, Intent intent, IntentFilter filter, boolean resolve) {
        if (filter == null || filter.match(context.getContentResolver(), intent, resolve, "ResultParser") < 0) {
            return null;
        }
        return intent.getExtras();
    }
}
