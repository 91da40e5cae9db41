/*
 * Gives every screen that extends it a crash fallback, a fixed window style and reactions to the
 * Home and power keys. onCreate saves the current default uncaught-exception handler and installs
 * its own, which schedules car4t to start again and then ends the process. It also keeps the
 * screen on in fullscreen and starts a HomeKeyWatch whose three callbacks all call
 * doBackGroundProcess, an empty hook that subclasses override. onDestroy stops the watcher and
 * puts back the saved handler, and several lifecycle callbacks request garbage collection.
 */
package atbs.iTpms.ble;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.WindowManager;

public class AtbsBaseActivity extends Activity{

	/**
	 * Created with this activity at construction and set to null in onDestroy, so nothing may use
	 * it after destruction.
	 */
	private HomeKeyWatch mHomeWatcher = new HomeKeyWatch(this);
	
	/**
	 * The handler that was the default before onCreate replaced it; onDestroy gives it back.
	 */
	private Thread.UncaughtExceptionHandler defaultUEH;
    private Thread.UncaughtExceptionHandler _unCaughtExceptionHandler =
            new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // Schedule a relaunch of the main Activity
        	PendingIntent myActivity = PendingIntent.getActivity(getBaseContext(),
        			192837, new Intent(getBaseContext(), car4t.class),
        			PendingIntent.FLAG_ONE_SHOT);
        	 
        	AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        	// ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
        	// device, so car4t starts about 15000 ms after the crash even with the screen off.
        	alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 15000, myActivity);

            // Kill the application
            System.exit(2);

            defaultUEH.uncaughtException(thread, ex);
        }
    };
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
        // Read before the set on the next line; in the other order this field would hold this
        // class's own handler and could not restore the earlier one.
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler covers every thread in the process without its own handler, not just
        // the UI thread.
        Thread.setDefaultUncaughtExceptionHandler(_unCaughtExceptionHandler);

		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
    	// Home, long Home and power presses all lead to the same hook.
    	mHomeWatcher.setOnHomePressedListener(new HomeKeyWatch.OnHomePressedListener() {
    	    @Override
    	    public void onHomePressed() {
    	        doBackGroundProcess();
    	    }               
    	    @Override
    	    public void onHomeLongPressed() {
    	        doBackGroundProcess();
    	    }  
    	    @Override
    	    public void onPowerPressed() {
    	        doBackGroundProcess();
    	    }
    	});
    	mHomeWatcher.startWatch();
    }
    
    public void onDestroy() {
    	super.onDestroy();
    	mHomeWatcher.stopWatch();
    	mHomeWatcher = null;
    	// The previous default handler comes back, unless a later screen has replaced this one.
    	if (Thread.getDefaultUncaughtExceptionHandler() == _unCaughtExceptionHandler)
    		Thread.setDefaultUncaughtExceptionHandler(defaultUEH);
    	System.gc();
    }
	/**
	 * Empty by default; a subclass overrides it to decide what happens when the user leaves
	 * through Home or power.
	 */
	public void doBackGroundProcess()
	{
	}
	  public void onConfigurationChanged(Configuration newConfig) {
		    super.onConfigurationChanged(newConfig);
		    
			System.gc();
		}


    	@Override
    	public void onResume() {
			super.onResume();
			System.gc();
		}
    	 
    	@Override
    	public void onLowMemory() {
    	    super.onLowMemory();
    	    System.gc();
    	}

    	
    	@Override
    	protected void onStop() {
    	    super.onStop();
    	    System.gc();
    	}
    	
}
