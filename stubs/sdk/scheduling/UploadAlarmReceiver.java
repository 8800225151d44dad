// Stand-in for the transport runtime's upload alarm (its remote backend is not here): see README, Stand-ins.
package scheduling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the upload alarm's target: the real one sends the stored events to a remote
 * backend, which is not here, so the alarm does nothing.
 */
public class UploadAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
