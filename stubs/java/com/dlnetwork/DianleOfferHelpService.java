// Stand-in for the Dianle offer-wall SDK: helper service, not rebuilt (no binding).
package com.dlnetwork;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DianleOfferHelpService extends Service {
	@Override
	public IBinder onBind(Intent intent) { return null; }
}
