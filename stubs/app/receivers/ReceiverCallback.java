// Stand-in of a library's broadcast callback (built by no app job): the members NetworkReceiver case 3 uses.
package receivers;

import android.content.IntentFilter;
import android.os.Bundle;

public abstract class ReceiverCallback {
    public IntentFilter filter;
    public boolean flag;

    public abstract void onResult(Bundle result);
}
