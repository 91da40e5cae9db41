/*
 * Vehicle-selection menu. Each of five image buttons plays a click sound, sets car4t.VType to one
 * vehicle type and opens car4t, and another button opens accinfo. Each button has two bitmaps in
 * CarImage. While the screen is resumed, a handler loop shows the second bitmap on one button per
 * second in turn and the first on the rest. onConfigurationChanged inflates the layout again and
 * repeats all of onCreate's view setup, and the receiver registration is replaced there rather
 * than added. A Home or power press, or destruction of the screen, ends the whole process.
 */
package atbs.iTpms.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

public class HomeScreen extends AtbsBaseActivity {
	
	private static final String TAG = "HomeScreen";
	private static final boolean D = false;
	public static int dwidth=320;
	public static int dheight=240;
	public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
	IntentFilter BtIntentFilter ; 
    RelativeLayout Rl1, Rl2 ,Rl3;
    /**
     * Row 0 holds the drawables ending in b and row 1 those ending in w; column i belongs to
     * imageButton(i+1), in the order car, m21, m12, m2, t6.
     */
    Drawable[][] CarImage = new Drawable[2][5];
    /**
     * Index, 0 to 4, of the button the next timer tick highlights.
     */
    int CarImageStatus = 0;
	/**
	 * Created on the UI thread with the activity, so handleTimer runs on that thread and may
	 * change views.
	 */
	private Handler mHandlerTimer = new Handler();
	// Highlights one vehicle button per second in turn
	private final Runnable handleTimer = new Runnable(){

		public void run()
		{

			
			// Wraps after the fifth button, so the sequence goes 0, 1, 2, 3, 4, 0 and so on.
			if(CarImageStatus >= 5 )CarImageStatus = 0;
			// First every button is reset to its row-0 image, so only the one chosen below shows
			// row 1.
			findViewById(R.id.imageButton1).setBackgroundDrawable(CarImage[0][0]);
			findViewById(R.id.imageButton2).setBackgroundDrawable(CarImage[0][1]);
			findViewById(R.id.imageButton3).setBackgroundDrawable(CarImage[0][2]);
			findViewById(R.id.imageButton4).setBackgroundDrawable(CarImage[0][3]);
			findViewById(R.id.imageButton5).setBackgroundDrawable(CarImage[0][4]);
			// Looks up the view id by name: CarImageStatus 2 gives "imageButton3". This depends on
			// the layout ids following that naming pattern.
			final int _id = getResources().getIdentifier("imageButton"+(CarImageStatus+1), "id", getPackageName());
			findViewById(_id).setBackgroundDrawable(CarImage[1][CarImageStatus]);
	        CarImageStatus++;
			// Reposts itself, so the loop runs until onPause removes it.
			mHandlerTimer.postDelayed(this, 1000);
		}
	};
    

		
    /**
     * Overrides the base hook: a Home, long Home or power press ends the process instead of
     * leaving it in the background.
     */
    public void doBackGroundProcess()
	{
    	System.gc();
    	android.os.Process.killProcess(android.os.Process.myPid());
	}

    
	  private View.OnClickListener myListener = new View.OnClickListener(){
	        public void onClick(View v) {
	        	// The sound plays for every click, before the switch, including ids the switch
	        	// does not handle.
	        	Music.play(getApplicationContext(), R.raw.lockey);
	            // An unmatched id leaves car4t.VType as it was, but car4t is still started with
	            // that older value.
	            switch (v.getId()){
	                case R.id.imageButton1:
	                	car4t.VType = car4t.car;
	                  break;
	                case R.id.imageButton2:
	                	car4t.VType = car4t.motor21;
	                  break;
	                case R.id.imageButton3:
	                	car4t.VType = car4t.motor12;
	                  break;
	                case R.id.imageButton4:
	                	car4t.VType = car4t.motor;
	                  break;
	                case R.id.imageButton5:
	                	car4t.VType = car4t.truck;
	                    break;
	                default:
	                  break;
	             }
	            Intent intent = new Intent();
                intent.setClass(HomeScreen.this, car4t.class);//指定Intent從目前類別(this)跳到要執行的類別(B.class)
                startActivity(intent);
	        } 
	      };
	      public void onConfigurationChanged(Configuration newConfig) { 
	    	    super.onConfigurationChanged(newConfig); 
	    	    // Inflating the layout again creates new views, so every listener and background
	    	    // set in onCreate is lost and must be set again. The bitmaps are also decoded
	    	    // again and replace the earlier ones in CarImage.
	    	    setContentView(R.layout.tpms_activity_main);
	    	    findViewById(R.id.imageButton1).setOnClickListener(myListener);
				findViewById(R.id.imageButton2).setOnClickListener(myListener);
				findViewById(R.id.imageButton3).setOnClickListener(myListener);
				findViewById(R.id.imageButton4).setOnClickListener(myListener);
				findViewById(R.id.imageButton5).setOnClickListener(myListener);
		        findViewById(R.id.main2acc).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
	                    intent.setClass(HomeScreen.this, accinfo.class);//指定Intent從目前類別(A.this)跳到要執行的類別(B.class)
						startActivity(intent);
						} 
					});
				CarImage[0][0] = new 
				BitmapDrawable(Utility.readBmp(this,R.drawable.car4b,Bitmap.Config.ARGB_8888,1));
				CarImage[0][1] = new 
				BitmapDrawable(Utility.readBmp(this,R.drawable.m21b,Bitmap.Config.ARGB_8888,1));
				CarImage[0][2] = new 
				BitmapDrawable(Utility.readBmp(this,R.drawable.m12b,Bitmap.Config.ARGB_8888,1));
				CarImage[0][3] = new 
				BitmapDrawable(Utility.readBmp(this,R.drawable.m2b,Bitmap.Config.ARGB_8888,1));
				CarImage[0][4] = new
				BitmapDrawable(Utility.readBmp(this,R.drawable.t6b,Bitmap.Config.ARGB_8888,1));
				CarImage[1][0] = new
				BitmapDrawable(Utility.readBmp(this,R.drawable.car4w,Bitmap.Config.ARGB_8888,1));
				CarImage[1][1] = new 
				BitmapDrawable(Utility.readBmp(this,R.drawable.m21w,Bitmap.Config.ARGB_8888,1));
				CarImage[1][2] = new
				BitmapDrawable(Utility.readBmp(this,R.drawable.m12w,Bitmap.Config.ARGB_8888,1));
				CarImage[1][3] = new
				BitmapDrawable(Utility.readBmp(this,R.drawable.m2w,Bitmap.Config.ARGB_8888,1));
				CarImage[1][4] = new
				BitmapDrawable(Utility.readBmp(this,R.drawable.t6w,Bitmap.Config.ARGB_8888,1));
	    	    // Every button starts out showing its row-1 image until the first timer tick
	    	    // resets them.
	    	    findViewById(R.id.imageButton1).setBackgroundDrawable(CarImage[1][0]);
				findViewById(R.id.imageButton2).setBackgroundDrawable(CarImage[1][1]);
				findViewById(R.id.imageButton3).setBackgroundDrawable(CarImage[1][2]);
				findViewById(R.id.imageButton4).setBackgroundDrawable(CarImage[1][3]);
				findViewById(R.id.imageButton5).setBackgroundDrawable(CarImage[1][4]);	    	    
		        BtIntentFilter  = new IntentFilter();
		        BtIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		        // onCreate registered the receiver already: replace that registration, not add one.
		        unregisterReceiver(BtIntentReceiver);
		        registerReceiver(BtIntentReceiver, BtIntentFilter);
    	};
		private BroadcastReceiver BtIntentReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				
				  if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
					  	int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
					  
					    //Handle enabling and disabling here
				  }

			}
			
		};
    	
		public void onStart() {
	    	super.onStart();
		}
        public void onResume(){
        	super.onResume();
        	
			// Each resume starts the cycle again from the first button, and the first tick comes
			// one second later.
			CarImageStatus = 0;
            // onPause removes this post again, so there is one timer loop for each resumed period.
            mHandlerTimer.postDelayed(handleTimer, 1000);
        }

    	protected synchronized void  onPause()
    	{
    		super.onPause();
        	// A null token removes every pending callback and message on this handler, which stops
        	// the handleTimer loop.
        	mHandlerTimer.removeCallbacksAndMessages(null);
    	}

    	public void onDestroy(){
    		super.onDestroy();
    		android.os.Process.killProcess(android.os.Process.myPid());
    		System.exit(-1) ;
    	}
    	public void onStop() {
    		super.onStop();
    	}
    	@Override
    	public void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		// The setup below is copied in onConfigurationChanged; change both together.
    		setContentView(R.layout.tpms_activity_main);
    		
    		findViewById(R.id.imageButton1).setOnClickListener(myListener);
    		findViewById(R.id.imageButton2).setOnClickListener(myListener);
    		findViewById(R.id.imageButton3).setOnClickListener(myListener);
    		findViewById(R.id.imageButton4).setOnClickListener(myListener);
    		findViewById(R.id.imageButton5).setOnClickListener(myListener);
            findViewById(R.id.main2acc).setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				Intent intent = new Intent();
                    intent.setClass(HomeScreen.this, accinfo.class);//指定Intent從目前類別(A.this)跳到要執行的類別(B.class)
    				startActivity(intent);
    				} 
    			});
			CarImage[0][0] = new 
			BitmapDrawable(Utility.readBmp(this,R.drawable.car4b,Bitmap.Config.ARGB_8888,1));
			CarImage[0][1] = new 
			BitmapDrawable(Utility.readBmp(this,R.drawable.m21b,Bitmap.Config.ARGB_8888,1));
			CarImage[0][2] = new 
			BitmapDrawable(Utility.readBmp(this,R.drawable.m12b,Bitmap.Config.ARGB_8888,1));
			CarImage[0][3] = new 
			BitmapDrawable(Utility.readBmp(this,R.drawable.m2b,Bitmap.Config.ARGB_8888,1));
			CarImage[0][4] = new
			BitmapDrawable(Utility.readBmp(this,R.drawable.t6b,Bitmap.Config.ARGB_8888,1));
			CarImage[1][0] = new
			BitmapDrawable(Utility.readBmp(this,R.drawable.car4w,Bitmap.Config.ARGB_8888,1));
			CarImage[1][1] = new 
			BitmapDrawable(Utility.readBmp(this,R.drawable.m21w,Bitmap.Config.ARGB_8888,1));
			CarImage[1][2] = new
			BitmapDrawable(Utility.readBmp(this,R.drawable.m12w,Bitmap.Config.ARGB_8888,1));
			CarImage[1][3] = new
			BitmapDrawable(Utility.readBmp(this,R.drawable.m2w,Bitmap.Config.ARGB_8888,1));
			CarImage[1][4] = new
			BitmapDrawable(Utility.readBmp(this,R.drawable.t6w,Bitmap.Config.ARGB_8888,1));
		    // All buttons start in the row-1 image, as after a configuration change.
		    findViewById(R.id.imageButton1).setBackgroundDrawable(CarImage[1][0]);
			findViewById(R.id.imageButton2).setBackgroundDrawable(CarImage[1][1]);
			findViewById(R.id.imageButton3).setBackgroundDrawable(CarImage[1][2]);
			findViewById(R.id.imageButton4).setBackgroundDrawable(CarImage[1][3]);
			findViewById(R.id.imageButton5).setBackgroundDrawable(CarImage[1][4]);
		    BtIntentFilter  = new IntentFilter();
	        BtIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
	        // onConfigurationChanged unregisters this receiver before registering it again, so
	        // that path depends on this registration existing first.
	        registerReceiver(BtIntentReceiver, BtIntentFilter);

    	}
	
}
