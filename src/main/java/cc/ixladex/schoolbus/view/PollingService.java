package cc.ixladex.schoolbus.view;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by PollingUtils on each alarm; tells ViewMap to reload the sites and the bus.
 */
public class PollingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sendBroadcast(new Intent(ViewMap.ACTION));
		return START_NOT_STICKY;
	}
}
