package atbs.iTpms.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the system broadcasts for the home key, the recent-apps (long home) key and the screen
 * going off, and reports each to its listener.
 */
public class HomeKeyWatch {

	public interface OnHomePressedListener {
		public void onHomePressed();
		public void onHomeLongPressed();
		public void onPowerPressed();
	}

	// The reason extra that ACTION_CLOSE_SYSTEM_DIALOGS carries for each key.
	static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

	private final Context mContext;
	private OnHomePressedListener mListener;
	private final IntentFilter mFilter;
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				mListener.onPowerPressed();
				return;
			}
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) mListener.onHomePressed();
			else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) mListener.onHomeLongPressed();
		}
	};

	/**
	 * Built in a field initializer of the activity, before its context is attached, so the
	 * context is only kept here and first used by startWatch.
	 */
	public HomeKeyWatch(Context context) {
		mContext = context;
		mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		mFilter.addAction(Intent.ACTION_SCREEN_OFF);
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
	}

	public void startWatch() {
		mContext.registerReceiver(mReceiver, mFilter);
	}

	public void stopWatch() {
		mContext.unregisterReceiver(mReceiver);
	}
}
