/*
 * Keeps one shared countdown of seconds until the next club time, read from the server, and
 * refreshes the club list when it reaches zero. A daemon thread ticks once a second and posts
 * codes to tick_handler; fetches answer through clubTimeHandler, which resets remainingSeconds.
 */
package tordalix.mobile.conditionchat.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.MainActivity;
import tordalix.mobile.conditionchat.tab.TableListActivity;

import org.json.JSONObject;

public class CountdownTimer {

	private static CountdownTimer instance = null;
	private static Context appContext = null;
	private static Thread timerThread = null;

	/**
	 * -1 means no server value yet, so the thread neither counts down nor fires.
	 */
	private int remainingSeconds = -1;

	Handler tick_handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 1 refetches the time and clears the list, reloading it only when the first tab
			// is showing. Code 0 from each tick has no case and is ignored.
			case 1:
				fetchClubTime();

				if (TableListActivity.getInstance() != null) {
					TableListActivity.getInstance().clearClubList();

					if (MainActivity.getInstance() != null
							&& MainActivity.getInstance().getTabHost() != null
							&& MainActivity.getInstance().getTabHost()
									.getCurrentTab() == 0) {
						TableListActivity.getInstance().loadClubList(1);
					}
				}
				break;
			case 2:
				fetchClubTime();
				break;
			}
		}

	};

	private Handler clubTimeHandler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject result = (JSONObject) msg.obj;
			try {
				// Adds 10 seconds: a clubtime of 50 gives 60, so zero is reached about 60 ticks
				// later.
				remainingSeconds = 10 + result.getInt("clubtime");
			} catch (Exception e) {
				Log.e("trace", "list parssing error!\n" + e);
			}

		}
	};

	public CountdownTimer() {
		instance = this;
		// Only the newest thread should tick; SystemClock.sleep defers the interrupt, so the old
		// loop exits at its next check.
		if (timerThread != null && timerThread.isAlive())
			timerThread.interrupt();
		timerThread = new Thread(new Runnable() {
			public void run() {
				tick_handler.sendEmptyMessage(2);
				while (!Thread.interrupted()) {
					try {
						SystemClock.sleep(1000);
						if (remainingSeconds > 0) {
							remainingSeconds--;
							tick_handler.sendEmptyMessage(0);
						} else if (remainingSeconds == 0) {
							// Holds the countdown off zero until the fetch posted just below sets
							// the real value.
							remainingSeconds = 86400;
							tick_handler.sendEmptyMessage(0);
							tick_handler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						Log.e("trace","Time Thread Error : " + e);
					}
				}
			};
		});
		timerThread.setDaemon(true);
		timerThread.start();
	}

	public static CountdownTimer getInstance(Context ctx) {
		// Each call replaces the context that fetchClubTime uses.
		appContext = ctx;
		if (instance == null)
			instance = new CountdownTimer();
		return instance;
	}

	private void fetchClubTime() {
		HttpProtocol _http = new HttpProtocol(appContext);
		_http.addParam("device_id", DeviceInfo.getDeviceId(appContext));
		_http.setShowProgress(false);
		_http.setSuccessHandler(clubTimeHandler);
		_http.request("get.clubtime");
	}

	public int getRemainingSeconds() {
		return remainingSeconds;
	}

}
