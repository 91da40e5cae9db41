/*
 * Shows live tyre pressure, temperature and sensor voltage for one vehicle layout, and lets the
 * user learn sensor IDs, set alarm limits and units, and pick an alarm sound, all in one activity
 * whose content area swaps between four pages. Readings arrive through mLeScanCallback, which
 * rebuilds each matching scan record into a checksummed frame and sends it to mHandler. mHandler
 * stores the fields in Constants and posts task, which matches the sensor ID against carIds,
 * updates the tyre views and the tirefault bit mask, and drives the alarm and notification
 * runnables. ProcessOnClickScreen switches pages and starts or stops task and taskID on the static
 * handler. Limits, units and learned IDs persist in the SharedPreferences file opened in onCreate,
 * and carIds, TireMax and VType are static, so every instance shares them.
 */
package atbs.iTpms.ble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.UUID;

public class car4t extends AtbsBaseActivity {
    // Debugging
    private static final String TAG = "iTpms";
    /**
     * When true, handleMessage logs each state-change message with its arg1.
     */
    private static final boolean D = true;

	private ArrayAdapter<String> mConversationArrayAdapter;
	BluetoothDevice device;

	/**
	 * Twelve candidate-ID boxes on the learning page, indexed like newIDs and bound by
	 * ProcessOnClickScreen when page 2 opens.
	 */
	EditText[] mcandIDs; 
	/**
	 * Preference keys for learned sensor IDs, one set per vehicle type in tyre-slot order; saveIds
	 * writes and onResume reads the set that VType selects.
	 */
	public static final String CarId1 = "Car_ID1", CarId2 = "Car_ID2", CarId3 = "Car_ID3", CarId4 = "Car_ID4";
	public static final String BusId1 = "Bus_ID1", BusId2 = "Bus_ID2", BusId3 = "Bus_ID3",
			                    BusId4 = "Bus_ID4", BusId5 = "Bus_ID5", BusId6 = "Bus_ID6";
	public static final String MotorId1 = "Motor_ID1", MotorId2 = "Motor_ID2";
	public static final String Motor21Id1 = "Motor21_ID1", Motor21Id2 = "Motor21_ID2", Motor21Id3 = "Motor21_ID3";
	public static final String Motor12Id1 = "Motor12_ID1", Motor12Id2 = "Motor12_ID2", Motor12Id3 = "Motor12_ID3";

    // Vehicle types
    public static final int motor = 1, car = 2, truck = 3, motor21 = 4, motor12 = 5, truckhead10 = 6, truckhead6 = 7, trailer8 = 8;
	
    // Message types handled by mHandler
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * MESSAGE_READ carries a frame in msg.obj and its length in arg1; MESSAGE_STATE_CHANGE,
     * MESSAGE_TOAST and MESSAGE_CONNECTION_UNSUCCESS are the other types with a branch in
     * mHandler.
     */
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_CONNECTION_UNSUCCESS = 6;
    /**
     * Save_Lim and Save_ID are written into Machinestate by saveLimiters and the ID dialog.
     * mHandler then reads the next frame that is neither a sensor nor a battery frame as the
     * reply, and moves the state to LimSaveOk or IDSaveOk.
     */
    public static final int Save_Lim = 15;
    public static final int LimSaveOk = 16;
    public static final int Save_ID = 17;
    public static final int IDSaveOk = 18;

    /**
     * Static, so it keeps its value across activity instances; only the Save_Lim and Save_ID
     * values change what mHandler does with an unrecognised frame.
     */
    public static int Machinestate;
    /**
     * 1 while the Bluetooth adapter exists and is enabled, else 0; refreshed by task and taskID on
     * each run and by onStart and onActivityResult. It tracks the adapter being on, not a live
     * link.
     */
    public static int Btconnection = 0;

    // Key names used in handler message bundles
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    static final UUID BT_UUID_SECURE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    
    private BluetoothAdapter mBluetoothAdapter = null;
    
    /**
     * Set from instance state in onCreate and then again from preferences in Initial, so the
     * preference value is the one kept.
     */
    private String btMACaddress = null;
	// Name of the connected device
    private String mConnectedDeviceName = null;

    /**
     * Key used both in instance state and in preferences for the stored Bluetooth address.
     */
    private static final String BT_ADDRESS = "BTMAC address";
    // Layout Views
    private ListView bleDeviceListView;
    private TextView mTitle;

    private boolean isConnected;
    /**
     * Screen size in pixels, replaced by the real display size in Initial; the limit and alarm
     * pages size their views from it.
     */
    public static int dwidth = 320, dheight = 240;
    /**
     * Slot index of the last reading task matched to a known sensor; the leak check and the
     * per-slot display switch both use it.
     */
    private int matchId = 0;
    /**
     * Layout-params reference reused by every resize step, so it holds whatever view was sized
     * last.
     */
    ViewGroup.LayoutParams frame;
    
	/**
	 * Active sensor IDs per tyre slot (carIds) and the IDs being edited on the learning page
	 * (tIds). Both are static, so they outlive the activity; a zero entry means no sensor and
	 * shows as FFFFFFFF on the live page.
	 */
	public static long[] carIds = new long[6], 
			tIds = new long[6];
	/**
	 * Up to twelve unassigned sensor IDs heard while the learning page is open, with zero marking
	 * a free box. A new array is made each time page 2 is entered.
	 */
	long[] newIDs; 
	/**
	 * Fault mask with four bits per tyre slot: for slot n, bit 4n means temperature above limit,
	 * bit 4n+1 pressure outside limits and bit 4n+2 low sensor voltage. Example: 0x21 means slot 0
	 * is too hot and slot 1 has a pressure fault. Any non-zero value turns on the warning image,
	 * the alarm and the notifications.
	 */
	long tirefault = 0;	
    /**
     * Keys used in preferences and instance state. The front limits apply to tyre slots 0 and 1,
     * the rear limits to slots 2 to 5.
     */
    private static final String PressureHigh = "Rear_Pressure_High_Limit", 
    							PressureLow = "Rear_Pressure_Low_Limit",
    							fPressureHigh = "Front_Pressure_High_Limit", 
				    			fPressureLow = "Front_Pressure_Low_Limit",
				    			TemperatureHigh = "Temperature_High_Limit";

	private static final String AlarmNo = "Alarm_No",
								AlarmStatus = "Alarm_onoff";

    /**
     * Instance-state key for PAGE, so a recreated activity reopens the same tab.
     */
    private static final String PAGENOW = "Page_Now";
    /**
     * Notification IDs, one per fault kind. task posts under the last kind whose mask matches, and
     * posting again under the same ID replaces that notification.
     */
    private static final int NoticesTH = 1;
    private static final int NoticesFPH = 2;
    private static final int NoticesFVL = 3;
    private static final int NoticesRPH = 4;
    private static final int NoticesRVL = 5;
    private static final int NoticesFault = 6;
    private static final String Trailer8Id1 = "Trailer8_ID1", Trailer8Id2 = "Trailer8_ID2", Trailer8Id3 = "Trailer8_ID3", Trailer8Id4 = "Trailer8_ID4"
    		                  ,Trailer8Id5 = "Trailer8_ID5", Trailer8Id6 = "Trailer8_ID6", Trailer8Id7 = "Trailer8_ID7", Trailer8Id8 = "Trailer8_ID8";
    private static final String VTYPE = "V_TYPE";
    
    /**
     * Number of task runs, not milliseconds, a slot may go without its own reading before its
     * values turn to ???; TireTimer counts those runs.
     */
    private static final int TimeOutTime = 12000;
    /**
     * Bound for carleakCount; see the leak check in task for how many low readings it takes to
     * flag a leak.
     */
    private static final int leakthreshold = 5;
    
    /**
     * Opened in onCreate from the iTPMS.dat preferences file; the field is static, so every
     * instance of the class shares it.
     */
    static public SharedPreferences settings; 
    /**
     * Number of tyre slots in the current layout: 2 for motor, 4 for car, 6 for truck and 3 for
     * motor21 and motor12. Initial, onResume and onConfigurationChanged set it, and every per-tyre
     * loop stops at it.
     */
    public static int TireMax = 4, VType = car;
    
    /**
     * Limits are compared directly with the raw readings, which show as psi and °C when both unit
     * fields are 0. pressUnit 0 to 3 selects psi, kPa, kgf/cm² or Bar and tempUnit 0 or 1 selects
     * °C or °F, for display only. alarmno holds a raw sound resource ID.
     */
    private int fpressureHigh, fpressureLow, pressureHigh, pressureLow, temperatureHigh, pressUnit,tempUnit, alarmno, alarmtemp;
    /**
     * Current page, 1 live readings, 2 ID learning, 3 limits, 4 alarm sounds.
     */
    private int PAGE = 1;
    boolean alarmstatus;
	/**
	 * Per-tyre leak tracking: carColdT holds the lowest temperature seen and starts at 255 so the
	 * first reading always replaces it, carColdP holds the pressure taken at that moment, and
	 * carleakCount counts consecutive readings below that pressure.
	 */
	private int [] carColdT = {255,255,255,255,255,255}, 
						  carColdP = new int[6], 
						  carleakCount = new int[6];
	/**
	 * Per-slot count of task runs since the slot's last matching reading. Static, so it survives
	 * activity recreation.
	 */
	private static int [] TireTimer = new int[6]; 
	private static int[] j = new int[100], Mrssi = new int[100], rrssi = new int[100];
	/**
	 * Set by task when a slot's leak count passes the threshold and cleared at the start of each
	 * reading for that slot.
	 */
	private boolean[] carleaking = new boolean[6]; 
	/**
	 * IDUpDate is set when task stores an ID taken from a frame's position byte; the next page
	 * change or onDestroy then calls saveIds. notifystatus is true while a taskNotify chain is
	 * pending.
	 */
	boolean IDUpDate = false, notifystatus; 
	/**
	 * Static handler that runs task, taskID, taskAlarm and taskNotify;
	 * removeCallbacksAndMessages(null) on it cancels all four at once.
	 */
	public static Handler handler = new Handler();
	/**
	 * Per-slot ID and pressure boxes on the learning page, bound in ProcessOnClickScreen when page
	 * 2 opens.
	 */
	EditText[] tireIds,tireDatas; 
	
	/**
	 * Last accepted temperature, pressure and raw voltage per tyre slot, kept so updateTireShow
	 * can redraw without a new frame. The ID save zeroes them, so those slots show --- until fresh
	 * data comes.
	 */
	int[] pIDs = new int[6],
			      ptDatas = new int[6], pvDatas = new int[6], ppDatas = new int[6]; 
	/**
	 * Latest readings for the IDs being learned, filled by taskID.
	 */
	int[] tDatas = new int[6], pDatas = new int[6], vDatas = new int[6];
	/**
	 * match is scratch state for taskID. LimUpdate is set by any limit slider change and makes
	 * entering page 1 call saveLimiters.
	 */
	boolean match = false, LimUpdate = false;
	/**
	 * nindex is the pending choice on the learning page: 0 to 11 a candidate, 20 to 25 a tyre
	 * slot, 12 none. ProcessOnClickScreen also uses it as a loop counter.
	 */
	int tmpRPM = 0, nindex = 0, uindex = 0, notifyID = 0;
	/**
	 * True while a scan run is active; scanLeDevice sets and clears it.
	 */
	private boolean mScanning = false;
	/**
	 * Formats with at most two decimals and drops trailing zeros, so 3.0 prints as 3.
	 */
	DecimalFormat twoDecimals = new DecimalFormat("#.##");
	Timer timer = new Timer();

	/**
	 * Length in milliseconds of one BLE scan run before scanLeDevice stops and restarts it.
	 */
	private static final long SCAN_PERIOD = 20000;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
    private static final int REQUEST_UNBOND_DEVICE = 2;
    private static final int REQUEST_ENABLE_BT = 3;
    private static final int REQUEST_QRCODE = 4;
    /**
     * masterView is the content area; the page layouts are inflated in Initial and swapped in and
     * out of it with removeAllViews and addView.
     */
    private LinearLayout masterView, limitView, liveView, idView, alarmView, ll1;
	private View activity_main, limitRoot, liveRoot, idRoot, alarmRoot;
	/**
	 * Default display, read in Initial and on page 2 for all view sizes.
	 */
	Display display;
    public static Context context;
    LayoutInflater inflater;
    ImageButton backBtn, QrCode, btBtn, infoBtn;
    String bestProv;
    Button Deg, Press;
    private SeekBar TUSeekBar, fPUSeekBar, fPDSeekBar, PUSeekBar, PDSeekBar;
    private TextView TUTextView, fPUTextView, fPDTextView, PUTextView, PDTextView, TempUnitShow, PressUnitShow, carBattery;
    /**
     * Wheel icons used by the car and truck layouts. lTW is the warning image whose background
     * shows the alarm drawable while any fault bit is set.
     */
    ImageView imf, imfr, imr, imrl1, imrr, imrr1, lTW, mbt1, mbt2, mbt3, mbt4;
    /**
     * Per-slot labels on the live page, numbered by slot 1 to 6: lID sensor ID, lTP pressure, lTT
     * temperature, lTV voltage.
     */
    TextView lID1, lID2, lID3, lID4, lID5, lID6;
    TextView lTP1, lTP2, lTP3, lTP4, lTP5, lTP6;
    TextView lTT1, lTT2, lTT3, lTT4, lTT5, lTT6;
    TextView lTV1, lTV2, lTV3, lTV4, lTV5, lTV6;
    TextView leaking;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity. It decodes frames from the scan callback and shows toasts.
     */
    private final Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg){
    		switch (msg.what) {
    		case MESSAGE_STATE_CHANGE:
    			if (D) Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
    			break;
    		// The frame is 12 bytes: bytes 0 to 2 a fixed header, byte 3 a position byte, bytes 4
    		// to 7 the sensor ID most significant byte first, byte 8 temperature offset by 50,
    		// byte 9 pressure, byte 10 raw voltage, byte 11 checksum.
    		case MESSAGE_READ:
                // Indexes up to 11 are read, so a sensor frame shorter than 12 bytes cannot be
                // handled here.
                byte[] readBuf = (byte[])msg.obj;
        		int si=0,ibuf=0, indbuf=4;
        		long li=0;
        		
    			// Sensor frame. The checksum is the sum of bytes 4 to 10 modulo 256. Example:
    			// payload bytes 1, 2, 3, 4, 75, 32, 150 sum to 267, so byte 11 must be 11.
    			if(readBuf[0]==0x54 && readBuf[1]==0x50 && readBuf[2]==0x56) {
                    for(int i=indbuf; i<11; i++){
                    	ibuf += toUnsignedInt(readBuf[i]);
                    }

                    ibuf %=256;
                    // A frame is dropped when byte 11 differs from the sum or is zero, so a
                    // payload whose sum is a multiple of 256 never gets through.
                    if(ibuf == (toUnsignedInt(readBuf[11])%256) && readBuf[11] != 0){
                    	// Stores the position byte; task uses values 1 to 6 to place an unknown ID
                    	// and skips 0x2C, the value the scan callback always writes.
                    	Constants.putpos(readBuf[3]);
                    	// Builds the ID from bytes 4 to 7 most significant first, each byte made
                    	// unsigned before it is shifted in. Example: 0A 1B 2C 3D gives 0x0A1B2C3D.
                    	if (readBuf[4]<0) si=readBuf[4]+256; else si=readBuf[4];
                    	li |= si; 
                    	if (readBuf[5]<0) si=readBuf[5]+256; else si=readBuf[5];
                    	li <<=8;  
                    	li |=  si; 
                    	if (readBuf[6]<0) si=readBuf[6]+256; else si=readBuf[6];
                    	li <<=8;  
                    	li |=  si; 
                    	if (readBuf[7]<0) si=readBuf[7]+256; else si=readBuf[7];
                    	li <<=8;  
                    	li |=  si; 
                    	li = li & 0xFFFFFFFFFFFFFFFFl;  
                    	// An all-zero ID is dropped. Constants gets the ID, temperature as the
                    	// byte minus 50 (75 gives 25 °C), pressure and raw voltage, in that order.
                    	if(li!=0){
                    		Constants.putTpmsData(0, li);
                    		Constants.putTpmsData(1, toUnsignedInt(readBuf[8])-50);
                    		Constants.putTpmsData(2, toUnsignedInt(readBuf[9]));
                    		Constants.putTpmsData(3, toUnsignedInt(readBuf[10]));
                    		// Each frame posts its own run of task 50 ms later. Only the first run
                    		// after the mark sees the data, because task clears the mark, but
                    		// every run advances the tyre timers.
                    		Constants.setnewreceived();
        	                handler.postDelayed(task, 50);
        	                System.out.println("here is car  " + li);
                    	}
                	}
    			}
    			else if(readBuf[0]==0x43 && readBuf[1]==0x41 && readBuf[2]==0x52) {
            		if(readBuf[3] == readBuf[4] && readBuf[3] == readBuf[5]){
						Constants.putCarBattery(toUnsignedInt(readBuf[3]));
						Constants.setBattery();
            		}
    			}
    			else {
    				// Any other frame is treated as the reply to a pending save, according to
    				// Machinestate.
    				switch(Machinestate) {
        				case Save_Lim:
        					// The reply text is checked only when at least 7 bytes arrived. Either
        					// way the save ends: the truck wheel icons go back to normal, the
        					// warning background clears and the state moves on.
        					if(msg.arg1 >= (6+1)) {
        					// Success is a reply starting with A, T, B, or one with N at index 5;
        					// the toast reports which case applied.
        					if ((char)readBuf[0] == 'A' && (char)readBuf[1] == 'T' && ((char)readBuf[2] == 'B'|| (char)readBuf[5]=='N')) 
        						Toast.makeText(getApplicationContext(), R.string.Limwok, Toast.LENGTH_SHORT).show();
        					else
        						Toast.makeText(getApplicationContext(), R.string.Limwng, Toast.LENGTH_SHORT).show();
        					}
            				if (VType == truck) {
            	    			imf.setImageResource(R.drawable.tfln);
            	    			imr.setImageResource(R.drawable.trln);
            	    			imfr.setImageResource(R.drawable.tfrn);
            	    			imrr.setImageResource(R.drawable.trrn);
            	    			imrr1.setImageResource(R.drawable.trr1n);
            	    			imrl1.setImageResource(R.drawable.trl1n);
            				}
    						lTW.setBackgroundResource(0);
        					// After LimSaveOk, later unrecognised frames fall to the default
        					// branch and are ignored until a new save starts.
        					Machinestate = LimSaveOk;
        					break;
        					
        				case Save_ID:
        					// Same check as for limits, with D at index 2 or O at index 5 counting
        					// as success.
        					if(msg.arg1 >= (6+1)) {
        					if ((char)readBuf[0] == 'A' && (char)readBuf[1] == 'T' && ((char)readBuf[2] == 'D'|| (char)readBuf[5]=='O')) 
        						Toast.makeText(getApplicationContext(), R.string.idwok, Toast.LENGTH_SHORT).show();
        					else
        						Toast.makeText(getApplicationContext(), R.string.idwng, Toast.LENGTH_SHORT).show();
        					}
            				if (VType == truck) {
            	    			imf.setImageResource(R.drawable.tfln);
            	    			imr.setImageResource(R.drawable.trln);
            	    			imfr.setImageResource(R.drawable.tfrn);
            	    			imrr.setImageResource(R.drawable.trrn);
            	    			imrr1.setImageResource(R.drawable.trr1n);
            	    			imrl1.setImageResource(R.drawable.trl1n);
            					}
                        	lTW.setBackgroundResource(0);
            				Machinestate = IDSaveOk;
        					break;
        					
        				default:
        					break;
        				}
                	}
      			break;
    		// MESSAGE_TOAST and MESSAGE_CONNECTION_UNSUCCESS both show the string stored under
    		// TOAST in the message bundle.
    		case MESSAGE_TOAST:
    			
    			Toast.makeText(getApplicationContext(), msg.getData()
    					.getString(TOAST), Toast.LENGTH_SHORT).show();
    				
    			break;
    		case MESSAGE_CONNECTION_UNSUCCESS:
    			
    			Toast.makeText(getApplicationContext(), msg.getData()
    					.getString(TOAST), Toast.LENGTH_SHORT).show();
    			
    			break;
    		}
    	}
    };
	/**
	 * Refreshes the live page once per run and does not repost itself, so it runs once for each
	 * post from mHandler, a page change, onResume or onConfigurationChanged. Each run advances all
	 * tyre timers and greys out slots past TimeOutTime. It draws a new battery value and, if
	 * Constants holds unread data, matches it to a slot. It then updates the leak state, colours,
	 * text and fault bits, and raises or clears the alarm.
	 */
	Runnable task = new Runnable() {
		@Override
		@SuppressLint("ResourceAsColor")
		public void run() {
			boolean Id_match = false;
			int ii;
	        // The Bluetooth icon follows only whether the adapter is on.
	        if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) Btconnection = 1;
	        else Btconnection = 0;
	        if(Btconnection != 0)
	        btBtn.setImageResource(R.drawable.btcnt);
	        else btBtn.setImageResource(R.drawable.btlos);
			// Every slot's counter rises on each run and only the matched slot is reset, so a slot
			// times out after 12000 runs without its own reading.
			for(int i=0; i< TireMax; i++) TireTimer[i] ++;
			// Timed-out slot: its values show ??? in grey and its three fault bits are cleared.
			// Each mask clears bits 4n to 4n+2; for slot 1 the mask ending in F8F clears bits 4 to
			// 6.
			if(TireTimer[0] > TimeOutTime ) {
					lTT1.setTextColor(Color.LTGRAY);
					lTT1.setText("???"); 
					lTP1.setTextColor(Color.LTGRAY);
					lTP1.setText("???"); 
					lTV1.setTextColor(Color.LTGRAY);
					lTV1.setText("???"); 
					tirefault = tirefault & (0xFFFFFFFFFFFFFFF8l); 
			}
			if(TireTimer[1] > TimeOutTime ) {
					lTT2.setTextColor(Color.LTGRAY);
					lTT2.setText("???"); 
					lTP2.setTextColor(Color.LTGRAY);
					lTP2.setText("???"); 
					lTV2.setTextColor(Color.LTGRAY);
					lTV2.setText("???"); 
					tirefault = tirefault & (0xFFFFFFFFFFFFFF8Fl); 
			}
			if(TireTimer[2] > TimeOutTime ) {
					lTT3.setTextColor(Color.LTGRAY);
					lTT3.setText("???"); 
					lTP3.setTextColor(Color.LTGRAY);
					lTP3.setText("???"); 
					lTV3.setTextColor(Color.LTGRAY);
					lTV3.setText("???"); 
					tirefault = tirefault & (0xFFFFFFFFFFFFF8FFl); 
			}
			if(TireTimer[3] > TimeOutTime) {
					lTT4.setTextColor(Color.LTGRAY);
					lTT4.setText("???");
					lTP4.setTextColor(Color.LTGRAY);
					lTP4.setText("???");
					lTV4.setTextColor(Color.LTGRAY);
					lTV4.setText("???");
					tirefault = tirefault & (0xFFFFFFFFFFFF8FFFl); 
			}
			if(TireTimer[4] > TimeOutTime) {
				lTT5.setTextColor(Color.LTGRAY);
				lTT5.setText("???");
				lTP5.setTextColor(Color.LTGRAY);
				lTP5.setText("???");
				lTV5.setTextColor(Color.LTGRAY);
				lTV5.setText("???");
				tirefault = tirefault & (0xFFFFFFFFFFF8FFFFl);
			}
			if(TireTimer[5] > TimeOutTime) {
				lTT6.setTextColor(Color.LTGRAY);
				lTT6.setText("???");
				lTP6.setTextColor(Color.LTGRAY);
				lTP6.setText("???");
				lTV6.setTextColor(Color.LTGRAY);
				lTV6.setText("???");
				tirefault = tirefault & (0xFFFFFFFFFF8FFFFFl);
			}
			// The battery is shown only for the car layout on page 1. The flag is cleared first,
			// so each value is drawn once. The value is in tenths of a volt: 125 shows 12.5 V in
			// blue, and 120 or less shows in red.
			if(VType == car && PAGE == 1 && Constants.isnewBattery()) {
				Constants.clearBattery();
				findViewById(R.id.BatteryField).setVisibility(View.VISIBLE);
				int b = Constants.getCarBattery();
				// Looked up on each draw, since the battery field belongs to the car live layout.
				carBattery = (TextView)findViewById(R.id.textBattery);
				if(b <= 120) carBattery.setTextColor(Color.RED); else carBattery.setTextColor(Color.BLUE);
				carBattery.setText(twoDecimals.format(b/10.0) + " V"); 
		        Log.i(TAG, "task Battery : "+Constants.getCarBattery());
			}
	        // Clearing the mark first makes later runs skip this block until mHandler marks a new
	        // frame.
	        if(Constants.isnewreceived()) {
	        	Constants.clearnewreceived();
                // Known sensor: its slot timer resets and the reading is copied into the per-slot
                // cache that updateTireShow uses.
                for(int i=0; i< TireMax; i++){
	        		if(carIds[i] == Constants.getTpmsData(0)){
	        			Id_match = true;
                		TireTimer[i] =0;
                		matchId = i;
	    			  	ptDatas[i] = (int) Constants.getTpmsData(1);
			   	        ppDatas[i] = (int) Constants.getTpmsData(2);
	                    pvDatas[i] = (int) Constants.getTpmsData(3);
                		break;
                	}
                }
                // Unknown sensor with position byte 1 to 6: the ID goes straight into carIds at
                // slot position minus 1, and IDUpDate is set so it is saved on the next page
                // change.
                if(!Id_match && (Constants.getpos()) != 0x2C && (Constants.getpos())<= 6) {
        			int id = Constants.getpos()-1;
                		carIds[id] = Constants.getTpmsData(0);
            			String idText= "FFFFFFFF";
            			Id_match = true;
                  		TireTimer[id] =0;
						IDUpDate = true;
    	                // IDs show as upper-case hex of the low 32 bits, with one leading zero
    	                // added when the ID is between 1 and 0x0FFFFFFF, so 0x0ABCDEF1 shows as
    	                // 0ABCDEF1.
    	                if(carIds[id] != 0l) idText = Long.toHexString(carIds[id]&0xFFFFFFFFl).toUpperCase();
                      	if(id == 0) lID1.setText(((carIds[id] < 0x10000000l && carIds[id] > 0l)?"0":"") + idText);
                      	else if(id == 1) lID2.setText(((carIds[id] < 0x10000000l && carIds[id] > 0l)?"0":"") + idText);
                      	else if(id == 2) lID3.setText(((carIds[id] < 0x10000000l && carIds[id] > 0l)?"0":"") + idText);
                      	else if(id == 3) lID4.setText(((carIds[id] < 0x10000000l && carIds[id] > 0l)?"0":"") + idText);
                      	else if(id == 4) lID5.setText(((carIds[id] < 0x10000000l && carIds[id] > 0l)?"0":"") + idText);
                      	else if(id == 5) lID6.setText(((carIds[id] < 0x10000000l && carIds[id] > 0l)?"0":"") + idText);
                      }
                        // Leak check. A reading colder than any before sets a new baseline and
                        // resets the count; otherwise a pressure more than 1 below the baseline
                        // adds to the count. Example: with baseline 32, a reading of 30 counts and
                        // 31 does not. The post-increment test passes once the count was already
                        // 6, so the seventh such reading in a row flags a leak and the count is
                        // pulled back to leakthreshold. Any other reading resets it.
                        if(Id_match) {
            				// Cleared first, so the flag reflects only this reading's result.
            				carleaking[matchId] = false;
                    		if(carColdT[matchId] > Constants.getTpmsData(1)) {	carleakCount[matchId] = 0; 
                    			carColdT[matchId] = (int) Constants.getTpmsData(1); carColdP[matchId] = (int) Constants.getTpmsData(2);
                       		}
                    		else if (Constants.getTpmsData(2) < carColdP[matchId]-1) {	
                        		if(carleakCount[matchId]++ > leakthreshold) {	carleakCount[matchId] = leakthreshold; carleaking[matchId] = true; Log.d(TAG,carColdT[matchId]+" 2 "+matchId+" "+carleakCount[matchId]); }
                      		}
                    		else carleakCount[matchId] = 0;
                        	// Each case sets the slot's bits in tirefault: temperature above
                        	// temperatureHigh, pressure outside the slot's limits, or raw voltage
                        	// below 133. A tyre within limits that is leaking shows orange and
                        	// keeps its earlier pressure bit.
                        	switch(matchId) {
                        		case 0:
                                    if (Constants.getTpmsData(1) > temperatureHigh) { lTT1.setTextColor(Color.RED); tirefault |=0x1l;}
                                    else { lTT1.setTextColor(Color.GREEN); tirefault &= 0xFFFFFFFFFFFFFFFEl;}
                                	// °F uses integer math: 25 °C gives 25*9/5+32 = 77.
                                	if(tempUnit==0) lTT1.setText((int)Constants.getTpmsData(1) + " \u2103");
                                	else if(tempUnit==1) lTT1.setText((int)(Constants.getTpmsData(1)*9/5+32) + " \u2109");
    							    // Raw pressure is compared with the limits before any unit
    							    // conversion.
    							    ii = (int)Constants.getTpmsData(2);
                                    if ((ii <= fpressureHigh) && (ii >= fpressureLow)) { 
                                    	if(carleaking[matchId]) lTP1.setTextColor(0xFFFF8000); 
                                    	else {lTP1.setTextColor(Color.GREEN); tirefault &= 0xFFFFFFFFFFFFFFFDl;}
                                    }
                                    else { lTP1.setTextColor(Color.RED); tirefault |= 0x2l;}
        							// Conversions from psi: kPa is truncated to an int, and
        							// kgf/cm² and Bar are rounded to two decimals by twoDecimals.
        							// Example: 32 psi shows 220 kPa, 2.25 or 2.21 Bar.
        							if(pressUnit==0)  lTP1.setText(ii + " psi");
        							else if(pressUnit==1)  lTP1.setText((int)(ii*6.8948) + " kPa");
        							else if(pressUnit==2)  lTP1.setText(twoDecimals.format(ii*0.07031) + " \u338f");
        							else if(pressUnit==3)  lTP1.setText(twoDecimals.format(ii*0.068948) + " Bar");
   							        ii = (int) Constants.getTpmsData(3);
                                    // Voltage is raw/50 volts, and anything below 133 (2.66 V)
                                    // sets the low-voltage bit. twoDecimals drops trailing zeros,
                                    // so raw 150 shows as 3 V.
                                    if (ii < 133 ) { lTV1.setTextColor(Color.YELLOW); tirefault |= 0x4l; }
                       				else { lTV1.setTextColor(Color.LTGRAY); tirefault &= 0xFFFFFFFFFFFFFffBl;}
                                    lTV1.setText(twoDecimals.format(ii/50.0) + " V");
        							// Only the truck layout recolours this wheel here. The icon
        							// turns to the fault image when the slot's temperature or
        							// pressure bit is set, but not for low voltage.
        							if(VType == truck) {
            		                	if ((tirefault & 0x3l) == 0l) { imf.setImageResource(R.drawable.tfln); }
            		                	else { imf.setImageResource(R.drawable.tflf); }        								
        							}
                    				break;
                        		case 1:
                                    if (Constants.getTpmsData(1) > temperatureHigh) { lTT2.setTextColor(Color.RED); tirefault |= 0x10l; }
                                    else { lTT2.setTextColor(Color.GREEN); tirefault &= 0xFFFFFFFFFFFFFFEFl;}
                                	if(tempUnit==0) lTT2.setText((int)Constants.getTpmsData(1) + " \u2103");
                                	else if(tempUnit==1) lTT2.setText((int)(Constants.getTpmsData(1)*9/5+32) + " \u2109");
   							        ii = (int) Constants.getTpmsData(2);
                                    // Slot 1 also uses the front limits.
                                    if ((ii <= fpressureHigh) && (ii >= fpressureLow)) { 
                                    	if(carleaking[matchId]) lTP2.setTextColor(0xFFFF8000); 
                                    	else {lTP2.setTextColor(Color.GREEN); tirefault &= 0xFFFFFFFFFFFFFFDFl;}
                                    }
                                    else { lTP2.setTextColor(Color.RED); tirefault |= 0x20l;}
        							if(pressUnit==0)  lTP2.setText(ii + " psi");
        							else if(pressUnit==1)  lTP2.setText((int)(ii*6.8948) + " kPa");
        							else if(pressUnit==2)  lTP2.setText(twoDecimals.format(ii*0.07031) + " \u338f");
        							else if(pressUnit==3)  lTP2.setText(twoDecimals.format(ii*0.068948) + " Bar");
   							        ii = (int) Constants.getTpmsData(3);
                                    if (ii < 133 ) { lTV2.setTextColor(Color.YELLOW); tirefault |= 0x40l;}
                       				else { lTV2.setTextColor(Color.LTGRAY); tirefault &= 0xFFFFFFFFFFFFFfBFl;}
                                    lTV2.setText(twoDecimals.format(ii/50.0) + " V");
        							if(VType == truck) {
            		                	if ((tirefault & 0x30l) == 0l) { imfr.setImageResource(R.drawable.tfrn); }
            		                	else { imfr.setImageResource(R.drawable.tfrf); }       									
        							}
                    				break;
                        		case 2:
                                    if (Constants.getTpmsData(1) > temperatureHigh) { lTT3.setTextColor(Color.RED); tirefault |= 0x100l;}
                                    else { lTT3.setTextColor(Color.GREEN); tirefault &= 0xFFFFFFFFFFFFFEFFl;}
                                	if(tempUnit==0) lTT3.setText((int)Constants.getTpmsData(1) + " \u2103");
                                	else if(tempUnit==1) lTT3.setText((int)(Constants.getTpmsData(1)*9/5+32) + " \u2109");
                                    ii = (int) Constants.getTpmsData(2);
                                    // Slots 2 to 5 use the rear limits.
                                    if ((ii <= pressureHigh) && (ii >= pressureLow)) { 
                                    	if(carleaking[matchId]) lTP3.setTextColor(0xFFFF8000); 
                                    	else {lTP3.setTextColor(Color.GREEN); tirefault &= 0xFFFFFFFFFFFFFDFFl;}
                                    }
                                    else { lTP3.setTextColor(Color.RED); tirefault |= 0x200l;}
  							        if(pressUnit==0)  lTP3.setText(ii + " psi");
        							else if(pressUnit==1)  lTP3.setText((int)(ii*6.8948) + " kPa");
        							else if(pressUnit==2)  lTP3.setText(twoDecimals.format(ii*0.07031) + " \u338f");
        							else if(pressUnit==3)  lTP3.setText(twoDecimals.format(ii*0.068948) + " Bar");
  							        ii = (int) Constants.getTpmsData(3);
                                    if (ii < 133 ) { lTV3.setTextColor(Color.YELLOW); tirefault |= 0x400l; }
                       				else { lTV3.setTextColor(Color.LTGRAY); tirefault &= 0xFFFFFFFFFFFFFBFFl; }
                                    lTV3.setText(twoDecimals.format(ii/50.0) + " V");
        							if(VType == truck) {
            		                	if ((tirefault & 0x300l) == 0l) { imrr.setImageResource(R.drawable.trrn); }
            		                	else { imrr.setImageResource(R.drawable.trrf); }       									
        							}
                        			break;
                        		case 3:
                                    if (Constants.getTpmsData(1) > temperatureHigh) { lTT4.setTextColor(Color.RED); tirefault |= 0x1000l; }
                                    else { lTT4.setTextColor(Color.GREEN); tirefault &= 0xFFFFFFFFFFFFEFFFl;}
                                	if(tempUnit==0) lTT4.setText((int)Constants.getTpmsData(1) + " \u2103");
                                	else if(tempUnit==1) lTT4.setText((int)(Constants.getTpmsData(1)*9/5+32) + " \u2109");
                                    ii = (int) Constants.getTpmsData(2);
                                    if ((ii <= pressureHigh) && (ii >= pressureLow)) { 
                                    	if(carleaking[matchId]) lTP4.setTextColor(0xFFFF8000); 
                                    	else {lTP4.setTextColor(Color.GREEN); tirefault &= 0xFFFFFFFFFFFFDFFFl;}
                                    }
                                    else { lTP4.setTextColor(Color.RED); tirefault |= 0x2000l; }
   							        if(pressUnit==0)  lTP4.setText(ii + " psi");
        							else if(pressUnit==1)  lTP4.setText((int)(ii*6.8948) + " kPa");
        							else if(pressUnit==2)  lTP4.setText(twoDecimals.format(ii*0.07031) + " \u338f");
        							else if(pressUnit==3)  lTP4.setText(twoDecimals.format(ii*0.068948) + " Bar");
 						            ii = (int) Constants.getTpmsData(3);
                                    if (ii < 133 ) { lTV4.setTextColor(Color.YELLOW); tirefault |= 0x4000l;}
                       				else { lTV4.setTextColor(Color.LTGRAY); tirefault &= 0xFFFFFFFFFFFFBFFFl;}
                                    lTV4.setText(twoDecimals.format(ii/50.0) + " V");
        							if(VType == truck) {
            		                	if ((tirefault & 0x3000l) == 0l) { imrr1.setImageResource(R.drawable.trr1n); }
            		                	else { imrr1.setImageResource(R.drawable.trr1f); }       									
        							}
                        			break;
                        		case 4:
                                    if (Constants.getTpmsData(1) > temperatureHigh) { lTT5.setTextColor(Color.RED); tirefault |= 0x10000l; }
                                    else { lTT5.setTextColor(Color.GREEN); tirefault &= 0xFFFFFFFFFFFEFFFFl;}
                                	if(tempUnit==0) lTT5.setText((int)Constants.getTpmsData(1) + " \u2103");
                                	else if(tempUnit==1) lTT5.setText((int)(Constants.getTpmsData(1)*9/5+32) + " \u2109");
                                    ii = (int) Constants.getTpmsData(2);
                                    if ((ii <= pressureHigh) && (ii >= pressureLow)) { 
                                    	if(carleaking[matchId]) lTP5.setTextColor(0xFFFF8000); 
                                    	else {lTP5.setTextColor(Color.GREEN); tirefault &= 0xFFFFFFFFFFFDFFFFl;}
                                    }
                                    else { lTP5.setTextColor(Color.RED); tirefault |= 0x20000l; }
   							        if(pressUnit==0)  lTP5.setText(ii + " psi");
        							else if(pressUnit==1)  lTP5.setText((int)(ii*6.8948) + " kPa");
        							else if(pressUnit==2)  lTP5.setText(twoDecimals.format(ii*0.07031) + " \u338f");
        							else if(pressUnit==3)  lTP5.setText(twoDecimals.format(ii*0.068948) + " Bar");
 						            ii = (int) Constants.getTpmsData(3);
                                    if (ii < 133 ) { lTV5.setTextColor(Color.YELLOW); tirefault |= 0x40000l; }
                       				else { lTV5.setTextColor(Color.LTGRAY); tirefault &= 0xFFFFFFFFFFFBFFFFl;}
                                    lTV5.setText(twoDecimals.format(ii/50.0) + " V");
            		                // Slots 4 and 5 exist only in the six-slot layout, so their
            		                // icons update without a type check.
            		                if ((tirefault & 0x30000l) == 0l) { imrl1.setImageResource(R.drawable.trl1n); }
            		                else { imrl1.setImageResource(R.drawable.trl1f); }       									
                    				break;
                        		case 5:
                                    if (Constants.getTpmsData(1) > temperatureHigh) { lTT6.setTextColor(Color.RED); tirefault |= 0x100000l; }
                                    else { lTT6.setTextColor(Color.GREEN); tirefault &= 0xFFFFFFFFFFEFFFFFl;}
                                	if(tempUnit==0) lTT6.setText((int)Constants.getTpmsData(1) + " \u2103");
                                	else if(tempUnit==1) lTT6.setText((int)(Constants.getTpmsData(1)*9/5+32) + " \u2109");
                                    ii = (int) Constants.getTpmsData(2);
                                    if ((ii <= pressureHigh) && (ii >= pressureLow)) { 
                                    	if(carleaking[matchId]) lTP6.setTextColor(0xFFFF8000); 
                                    	else {lTP6.setTextColor(Color.GREEN); tirefault &= 0xFFFFFFFFFFDFFFFFl;}
                                    }
                                    else { lTP6.setTextColor(Color.RED); tirefault |= 0x200000l; }
   							        if(pressUnit==0)  lTP6.setText(ii + " psi");
        							else if(pressUnit==1)  lTP6.setText((int)(ii*6.8948) + " kPa");
        							else if(pressUnit==2)  lTP6.setText(twoDecimals.format(ii*0.07031) + " \u338f");
        							else if(pressUnit==3)  lTP6.setText(twoDecimals.format(ii*0.068948) + " Bar");
 						            ii = (int) Constants.getTpmsData(3);
                                    if (ii < 133 ) { lTV6.setTextColor(Color.YELLOW); tirefault |= 0x400000l;}
                       				else { lTV6.setTextColor(Color.LTGRAY); tirefault &= 0xFFFFFFFFFFBFFFFFl;}
                                    lTV6.setText(twoDecimals.format(ii/50.0) + " V");
            		                if ((tirefault & 0x300000l) == 0l) { imr.setImageResource(R.drawable.trln); }
            		                else { imr.setImageResource(R.drawable.trlf); }       									
                        			break;
                        	}
                    		// Any set bit schedules the alarm, shows the warning image and posts a
                    		// system notification.
                    		if (tirefault > 0l) {
    							if(alarmstatus) {
                    	 			// Removing before posting keeps a single alarm chain, even
                    	 			// though every faulty reading reaches this point.
                    	 			handler.removeCallbacks(taskAlarm);
                               		handler.postDelayed(taskAlarm, 10);
                        		}
            					lTW.setBackgroundResource(R.drawable.alarm);
            					NotificationManager systemService = (NotificationManager)
                                        getSystemService(NOTIFICATION_SERVICE);
            					// Tapping the notification starts this activity through the
            					// PendingIntent built from this intent.
            					Intent notifyIntent = new Intent(car4t.this, car4t.class);
            					notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            					PendingIntent appIntent = PendingIntent.getActivity(car4t.this,0,notifyIntent, 0);

            					Notification notification = new Notification();
            					notification.icon =             R.drawable.tpmsw;
            					notification.tickerText =       getString(R.string.NoticestickerText);
            					notification.defaults =         Notification.DEFAULT_ALL;

            					// The checks run in order and each match overrides the one before,
            					// so the last match wins. 0x111111 covers the temperature bits,
            					// 0x22 and 0x222200 the front and rear pressure bits, and 0x44 and
            					// 0x444400 the front and rear voltage bits. Example: tirefault
            					// 0x21 matches the temperature and front-pressure masks, so
            					// NoticesFPH is posted.
            					if((tirefault & 0x111111) != 0l){
           					    notification.setLatestEventInfo(car4t.this, getString(R.string.iTpmSystem_Notices), getString(R.string.NoticesTH), appIntent);
            					notifyID =  NoticesTH;
            					}
            					if((tirefault & 0x22) != 0l){
           					    notification.setLatestEventInfo(car4t.this, getString(R.string.iTpmSystem_Notices), getString(R.string.NoticesFPH), appIntent);
            					notifyID =  NoticesFPH;
            					}
            					if((tirefault & 0x222200) != 0l){
           					    notification.setLatestEventInfo(car4t.this, getString(R.string.iTpmSystem_Notices), getString(R.string.NoticesRPH), appIntent);
            					notifyID =  NoticesRPH;
            					}
            					if((tirefault & 0x44) != 0l){
           					    notification.setLatestEventInfo(car4t.this, getString(R.string.iTpmSystem_Notices), getString(R.string.NoticesFVL), appIntent);
            					notifyID =  NoticesFVL;
            					}
            					if((tirefault & 0x444400) != 0l){
           					    notification.setLatestEventInfo(car4t.this, getString(R.string.iTpmSystem_Notices), getString(R.string.NoticesRVL), appIntent);
            					notifyID =  NoticesRVL;
            					}
            					// Posting under the same ID replaces that kind's earlier
            					// notification.
            					systemService.notify(notifyID, notification);
            					// Starts one taskNotify chain; notifystatus stays true until that
            					// chain finds no faults.
            					if(!notifystatus) { notifystatus = true; handler.postDelayed(taskNotify, 60000); }
          					}
           					else lTW.setBackgroundResource(0);
                    		
                    		// The leak warning shows while any of the six slots is flagged.
                    		if(carleaking[0] || carleaking[1] || carleaking[2] || carleaking[3] || carleaking[4] || carleaking[5]){
                    			leaking.setVisibility(View.VISIBLE);
                    		}
                    		else leaking.setVisibility(View.INVISIBLE);
                        }
            	}
		}
	};
	/**
	 * Plays the chosen alarm sound on each run and, while a fault remains and the alarm is on,
	 * runs again 30 s later. Muting or clearing the faults ends the chain at its next run; onStop
	 * and an ID save remove it.
	 */
	Runnable taskAlarm = new Runnable() {
		public void run() {
	      	    	if (tirefault > 0l){
	      	    		if(alarmstatus) handler.postDelayed(this, 30000);
	    				}
			// Plays even when no fault remains; the check above only decides whether to repeat.
			Music.play(getApplicationContext(),alarmno);
			
			}
	};
	/**
	 * Repeats a general fault notification every 60 s while tirefault is non-zero. When it finds
	 * no fault it clears notifystatus and stops, so task can start a new chain later.
	 */
	Runnable taskNotify = new Runnable() {
		public void run() {
	      	 if(tirefault > 0l) {
	      		 handler.postDelayed(this, 60000);       
	      		notifystatus = true;
			 }
	      	 else notifystatus = false;
        NotificationManager notificationManager 
    	    = (NotificationManager) car4t.this.getSystemService(NOTIFICATION_SERVICE); 
    	    
    	    Intent notifyIntent = new Intent(car4t.this, car4t.class);
    	    notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	    	        
    	    PendingIntent appIntent = PendingIntent.getActivity(car4t.this,0,notifyIntent, 0);
    	    
    	    Notification notification = new Notification();
    	    notification.icon =             R.drawable.tpmsw;
    	    notification.tickerText =       getString(R.string.NoticestickerText);
    	    notification.defaults =         Notification.DEFAULT_ALL;

			// The run that finds the faults cleared posts nothing.
			if(tirefault != 0l) {
        	    notification.setLatestEventInfo(car4t.this, getString(R.string.iTpmSystem_Notices), getString(R.string.NoticesFault), appIntent);
        	    notifyID =  NoticesFault;
        	    notificationManager.notify(notifyID, notification); 
			}
		}
	};

	   /**
	    * Each slider writes its limit straight into the field, marks LimUpdate so entering page 1
	    * persists the limits through saveLimiters, and refreshes the labels. Progress is in psi or
	    * °C.
	    */
	   private SeekBar.OnSeekBarChangeListener TUSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
	        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	            temperatureHigh = seekBar.getProgress();
	            LimUpdate = true;
	            updateCustom();
	        }
	        public void onStartTrackingTouch(SeekBar seekBar) {
	        }
	        public void onStopTrackingTouch(SeekBar seekBar) {
	        }
	    };
	   
	   private SeekBar.OnSeekBarChangeListener PUSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
	        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	        	pressureHigh = seekBar.getProgress();
	            LimUpdate = true;
	            updateCustom();
	        }
	        public void onStartTrackingTouch(SeekBar seekBar) {
	        }
	        public void onStopTrackingTouch(SeekBar seekBar) {
	        }
	    };
	    private SeekBar.OnSeekBarChangeListener PDSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
	        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	        	pressureLow = seekBar.getProgress();
	            LimUpdate = true;
	            updateCustom();
	        }
	        public void onStartTrackingTouch(SeekBar seekBar) {
	        }
	        public void onStopTrackingTouch(SeekBar seekBar) {
	        }
	    };
	    private SeekBar.OnSeekBarChangeListener fPUSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
	        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	        	fpressureHigh = seekBar.getProgress();
	            LimUpdate = true;
	            updateCustom();
	        }
	        public void onStartTrackingTouch(SeekBar seekBar) {
	        }
	        public void onStopTrackingTouch(SeekBar seekBar) {
	        }
	    };
	    private SeekBar.OnSeekBarChangeListener fPDSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
	        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	        	fpressureLow = seekBar.getProgress();
	            LimUpdate = true;
	            updateCustom();
	        }
	        public void onStartTrackingTouch(SeekBar seekBar) {
	        }
	        public void onStopTrackingTouch(SeekBar seekBar) {
	        }
	    };
	
	    /**
	     * Top-bar and tab clicks; every click plays the key sound first.
	     */
	    private View.OnClickListener myListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Music.play(getApplicationContext(),R.raw.lockey);
				switch (v.getId()) {
			   	// The info button mutes or unmutes the alarm on page 1, saving the choice at once,
			   	// and opens the learning screen on page 2; on other pages it does nothing.
			   	case R.id.Infobun0:
				  if(PAGE == 1) {
					  if(alarmstatus) {
	                	alarmstatus = false;
	                	infoBtn.setImageResource(R.drawable.speaker_mute);
	                	}
	                   else {
	                	alarmstatus = true;
	                	infoBtn.setImageResource(R.drawable.sound);
	                	}
	                	// commit writes to storage before returning, so the choice survives an
	                	// immediate exit.
	                	SharedPreferences.Editor PE = settings.edit();
	                	PE.putBoolean(AlarmStatus, alarmstatus);
	                    PE.commit();
				  }
				  else if(PAGE == 2) {
					  Intent intent = new Intent();
					  intent.setClass(car4t.this, learning.class);
					  startActivity(intent);
				  }
				  break;
					
				case R.id.goback0:
					// Back closes the activity; onDestroy then cancels the handler tasks and the
					// scan.
					finish();
				  break;
				  
				// PAGE is set before ProcessOnClickScreen, so saved state and onResume reopen the
				// same page.
				case R.id.main_tab_addExam:
				   PAGE = 1;
				   ProcessOnClickScreen(PAGE);
				   break;
				case R.id.main_tab_message:
					PAGE = 2;
					ProcessOnClickScreen(PAGE);
					break;
				case R.id.main_tab_myExam:
					PAGE = 3;
					ProcessOnClickScreen(PAGE);
					break;
				case R.id.main_tab_settings:
					PAGE = 4;
					ProcessOnClickScreen(PAGE);
					break;
				}
			}
	    };
		/**
		 * Unit buttons on page 3: temperature toggles between °C and °F, and pressure cycles
		 * through psi, kPa, kgf/cm² and Bar. The choice is saved at once, and the labels and
		 * sliders are refreshed.
		 */
		private View.OnClickListener ButtonListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
	                Music.play(getApplicationContext(),R.raw.lockey);
	                SharedPreferences.Editor PE = settings.edit();
					switch(v.getId()){
					
					case R.id.buttonDeg:
						if(tempUnit==0) {
							tempUnit=1;
			    			TempUnitShow.setText(" \u2109");
						}
						else {
							tempUnit=0;
			    			TempUnitShow.setText(" \u2103");
						}
            			PE.putInt("TempUnit", tempUnit);
                    	PE.commit();
					    break;
					case R.id.buttonPres:
						// Example: 3 (Bar) becomes 4 and wraps to 0 (psi).
						pressUnit = pressUnit + 1;
						if(pressUnit >= 4) pressUnit = 0;
						if(pressUnit==0)
			    			PressUnitShow.setText("psi");
						else if(pressUnit==1) 
							PressUnitShow.setText("kPa");
						else if(pressUnit==2) 
							PressUnitShow.setText("kgf/cm\u00b2");
						else if(pressUnit==3) 
							PressUnitShow.setText("Bar");
            			PE.putInt("PressUnit", pressUnit);
                    	PE.commit();
					    break;
					}
					// updateStandard sets the sliders to the values they already hold, so no
					// listener fires unless a slider clamps a value to its range.
					updateCustom();
					updateStandard();
				}
		    };

			/**
			 * Runs every 500 ms while page 2 is open. It reposts itself first, so it keeps going
			 * until a page change, an ID save or a QR button removes it. It reads the last reading
			 * in Constants whether new or not, shows its pressure beside a matching learned ID,
			 * and adds an unheard ID to the first free candidate box. When all twelve boxes are
			 * full, new IDs are dropped.
			 */
			Runnable taskID = new Runnable() {
				public void run() {
					int i;
        	        handler.postDelayed(this, 500);
			        if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) Btconnection = 1;
			        else Btconnection = 0;
				    if(Btconnection != 0) btBtn.setImageResource(R.drawable.btcnt);
			        else btBtn.setImageResource(R.drawable.btlos);
				      	// Constants holds only the last reading, so readings between two runs are
				      	// lost except the newest.
				      	long sensorId=Constants.getTpmsData(0);
 				      	int t = (int) Constants.getTpmsData(1);
    			  	  	int p = (int) Constants.getTpmsData(2);
    			  	  	int v = (int) Constants.getTpmsData(3);
    		  	    	Constants.clearnewreceived();
    			  	  	match = false;
    			  	  	// Setting i to 100 ends the loop after the first match.
    			  	  	for (i=0; i<TireMax; i++) {
	    			  		if(tIds[i] != 0 && sensorId == tIds[i]) {
	    			  			tDatas[i] = t;
	    			  			pDatas[i] = p;
	    			  			vDatas[i] = v;
	    			  			// Blue when the sensor reports pressure, dark grey for zero.
	    			  			if(p > 0) tireDatas[i].setTextColor(Color.BLUE); 
	    			  			else tireDatas[i].setTextColor(Color.DKGRAY);
			            		if(pressUnit==0) tireDatas[i].setText(pDatas[i]+" psi");
                				else if(pressUnit==1) tireDatas[i].setText(((int)(pDatas[i]*6.8948))+" kPa");
                				else if(pressUnit==2) tireDatas[i].setText(twoDecimals.format(pDatas[i]*0.07031)+" \u338f");
                				else if(pressUnit==3) tireDatas[i].setText(twoDecimals.format(pDatas[i]*0.068948)+" Bar");
			  			  		i=100;
	    			  		}
	    			  	}
    			  	  	// A sensor already in the candidate list is not added again, so the same
    			  	  	// reading seen every 500 ms fills only one box.
    			  	  	for (i=0; i<12; i++) {
		    			  		if(newIDs[i] != 0 && sensorId == newIDs[i]) {
		    			  			match = true;
		    			  			i=100;
		    			  		}
		    			  	}
    			  	  	if(!match){
    			  	  		for (i=0; i<12; i++) {
    			  	  			if(newIDs[i] == 0) {
    			  	  				newIDs[i] = sensorId;
    	    			  			// New candidates that report pressure show in red.
    	    			  			if(p > 0) mcandIDs[i].setTextColor(Color.RED); 
    			  	  				else mcandIDs[i].setTextColor(Color.DKGRAY);
    			  	  				// Same leading-zero rule as the live page, but the ID is not
    			  	  				// masked to 32 bits first.
    			  	  				mcandIDs[i].setText(((sensorId < 0x10000000l && sensorId > 0l)?"0":"") + Long.toHexString(newIDs[i]).toUpperCase());
    			  	  				i=100;
    			  	  			}
    			  	  		}
    			  	  	}
    			    }
			};

		/**
		 * Learning-page clicks. Reset clears all candidates. Save copies tIds into carIds, returns
		 * to page 1 and asks whether to store them. The QR buttons stop every handler task and
		 * open LearnQRCodeActivity. Candidate and tyre boxes set nindex, which the code after the
		 * switch acts on.
		 */
		private View.OnClickListener myListenerID = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int i=0;
	                Music.play(getApplicationContext(),R.raw.lockey);
	                
					switch(v.getId()){
					case R.id.buttonreset:
					  // Reset zeroes all twelve candidates, so taskID fills them again from the
					  // next readings.
					  for(i=0; i<12; i++) {
						newIDs[i] = 0; 
				    	mcandIDs[i].setText(Long.toHexString(newIDs[i]).toUpperCase()); 
				      }
					  Toast.makeText(car4t.this,"reset!",Toast.LENGTH_SHORT).show();
					  break;
					case R.id.buttonsave:
					    // The new IDs take effect in memory at once; they reach preferences only
					    // if the user confirms in IDSaveDialog.
					    for(i=0; i< TireMax; i++) {
					    	carIds[i] = tIds[i];
	    		  	    }

						// taskID stops, and task redraws the live page 200 ms later.
						handler.removeCallbacks(taskID);
						handler.postDelayed(task, 200);
						masterView.removeAllViews();
						masterView.addView(liveView);
						PAGE = 1;
	    				UpdateMainicon(PAGE);

						for(i=0; i< TireMax; i++) {
	    		      		TireTimer[i] =0;
	    	    	    	String idText= "FFFFFFFF";
	    	                if(carIds[i] != 0l) idText = Long.toHexString(carIds[i]&0xFFFFFFFFl).toUpperCase();
	                      	if(i == 0) lID1.setText(((carIds[i] < 0x10000000l && carIds[i] > 0l)?"0":"") + idText);
	                      	else if(i == 1) lID2.setText(((carIds[i] < 0x10000000l && carIds[i] > 0l)?"0":"") + idText);
	                      	else if(i == 2) lID3.setText(((carIds[i] < 0x10000000l && carIds[i] > 0l)?"0":"") + idText);
	                      	else if(i == 3) lID4.setText(((carIds[i] < 0x10000000l && carIds[i] > 0l)?"0":"") + idText);
	                      	else if(i == 4) lID5.setText(((carIds[i] < 0x10000000l && carIds[i] > 0l)?"0":"") + idText);
	                      	else if(i == 5) lID6.setText(((carIds[i] < 0x10000000l && carIds[i] > 0l)?"0":"") + idText);
	    		  	    }
						// Cached readings are zeroed, so updateTireShow shows --- for every slot
						// until fresh data arrives.
						for(i=0; i< TireMax; i++) {
		    	            pvDatas[i] = ppDatas[i] = ptDatas[i] = 0;
		    	        }
		    	        // 0xFF000000 is a negative int literal that widens to 0xFFFFFFFFFF000000,
		    	        // so this clears every tyre bit from 0 to 23 and keeps the bits above.
		    	        tirefault = tirefault & 0xFF000000;
						updateTireShow();
		                lTW.setBackgroundResource(0);
		                handler.removeCallbacks(taskAlarm);
		                handler.removeCallbacks(taskNotify);
		                notifystatus = false;
		                IDSaveDialog();
						break;

					case R.id.tirID0:
						nindex=20;
					  break;
					case R.id.tirID1:
						nindex=21;
					  break;
					case R.id.tirID2:
						nindex=22;
					  break;
					case R.id.tirID3:
						nindex=23;
					  break;
					case R.id.tirID4:
						nindex=24;
					  break;
					case R.id.tirID5:
						nindex=25;
					  break;
					case R.id.candID0:
						nindex=0;
					  break;
					case R.id.candID1:
						nindex=1;
					  break;
					case R.id.candID2:
						nindex=2;
					  break;
					case R.id.candID3:
						nindex=3;
					  break;
					case R.id.candID4:
						nindex=4;
					  break;
					case R.id.candID5:
						nindex=5;
					  break;
					case R.id.candID6:
						nindex=6;
					  break;
					case R.id.candID7:
						nindex=7;
					  break;
					case R.id.candID8:
						nindex=8;
					  break;
					case R.id.candID9:
						nindex=9;
					  break;
					case R.id.candID10:
						nindex=10;
					  break;
					case R.id.candID11:
						nindex=11;
					  break;
					case R.id.candID110:
					      // Removes every pending runnable on the shared handler, including task
					      // and taskID, before the QR screen opens; workingMode is set to 0 or 1
					      // first.
					      handler.removeCallbacksAndMessages(null);
					      LearnQRCodeActivity.workingMode = 0;
					      startActivityForResult(new Intent(car4t.this,LearnQRCodeActivity.class), REQUEST_QRCODE);
					      break;
					case R.id.candID111:
					      handler.removeCallbacksAndMessages(null);
					      LearnQRCodeActivity.workingMode = 1;
					      startActivityForResult(new Intent(car4t.this,LearnQRCodeActivity.class), REQUEST_QRCODE);
					      break;
					}
					// nindex is a field, and the reset, save and QR branches leave it unchanged,
					// so this block also runs after those clicks with the last chosen candidate,
					// unless a tyre-slot click came after it. A
					// candidate moves into the first empty tyre slot, and if no slot is empty
					// nothing changes. Any other slot holding the same ID is then cleared, so one
					// ID is never assigned to two tyres.
					if(nindex < 12) {
						  for(i=0; i< TireMax; i++) { 
							  if(tIds[i] == 0) {
								  // Example: candidate 0x1234ABCD picked with tyre slots holding
								  // A, 0, 0, 0 goes to slot 1, and its candidate box returns to 0.
								  tIds[i] = newIDs[nindex];
								  tireIds[i].setText(((tIds[i] < 0x10000000l && tIds[i] > 0l)?"0":"") + Long.toHexString(tIds[i]).toUpperCase());
			            		  if(pressUnit==0) tireDatas[i].setText(pDatas[i]+"psi");
			                	  else if(pressUnit==1) tireDatas[i].setText(((int)(pDatas[i]*6.8948))+"kPa");
			                	  else if(pressUnit==2) tireDatas[i].setText(twoDecimals.format(pDatas[i]*0.07031)+" \u338F");
			                	  else if(pressUnit==3) tireDatas[i].setText(twoDecimals.format(pDatas[i]*0.068948)+"Bar");
								  newIDs[nindex] = 0;
								  mcandIDs[nindex].setText(Long.toHexString(newIDs[nindex]).toUpperCase());
								  for(int j=0; j< TireMax; j++)
									  if(j!=i && tIds[j] == tIds[i]) {
										  tIds[j] = 0;
										  tireIds[j].setText(Long.toHexString(tIds[j]).toUpperCase());
										  tireDatas[j].setText("");
									  }
								  i=100;
								  }
						}
					}
					else if(nindex>=20 && nindex<26) {
						// Tyre-slot click: the slot is cleared, so the next candidate click fills
						// it first. Example: tapping tirID2 gives nindex 22, which clears slot 2.
						nindex -=20;
						  tIds[nindex] = 0;
						  tireIds[nindex].findFocus();
						  tireIds[nindex].setText(Long.toHexString(tIds[nindex]).toUpperCase());
						  // No candidate is chosen now, so a following button click moves none.
						  nindex = 12;
					}
			    }
			};
    	/**
    	 * Switches the content area to the given page and starts or stops the periodic task for it: 1
    	 * live readings, 2 ID learning, 3 limits and units, 4 alarm sounds. Learned IDs are saved
    	 * on entering pages 2 to 4, and limits and the alarm choice on entering page 1. Views of
    	 * pages 2 to 4 are looked up after addView, because findViewById searches only the
    	 * attached view tree.
    	 */
    	private void ProcessOnClickScreen(int page) {
    		// The tab highlight changes before the page content does.
    		UpdateMainicon(page);
			switch (page) {
				case 1:
	                // Limits are saved only if a slider moved, while the alarm sound and on/off
	                // state are saved every time page 1 is entered. task is posted once here, and
	                // after that the live page updates on each new frame.
	                if(LimUpdate) saveLimiters();
					SharedPreferences.Editor PE = settings.edit();
					PE.putInt(AlarmNo, alarmno);
					PE.putBoolean(AlarmStatus, alarmstatus);
					PE.commit();
					handler.removeCallbacks(taskID);
					handler.postDelayed(task, 100);
					masterView.removeAllViews();
					masterView.addView(liveView);
					break;
				case 2:
					masterView.removeAllViews();
					masterView.addView(idView);
	                // IDs taken from position bytes are persisted when the user leaves the live
	                // page.
	                if(IDUpDate) {
	                	saveIds();
	                	IDUpDate = false;
	                }
	    		    // Pending runs of task are removed, though mHandler still posts one for each
	    		    // new sensor frame.
	    		    handler.removeCallbacks(task);
	    		    // A new empty candidate list each time; taskID starts filling it 100 ms later.
	    		    newIDs = new long[12];
	    		    mcandIDs[0]=(EditText) findViewById(R.id.candID0);
	    		    mcandIDs[1]=(EditText) findViewById(R.id.candID1);
	    		    mcandIDs[2]=(EditText) findViewById(R.id.candID2);
	    		    mcandIDs[3]=(EditText) findViewById(R.id.candID3);
	    		    mcandIDs[4]=(EditText) findViewById(R.id.candID4);
	    		    mcandIDs[5]=(EditText) findViewById(R.id.candID5);
	    		    mcandIDs[6]=(EditText) findViewById(R.id.candID6);
	    		    mcandIDs[7]=(EditText) findViewById(R.id.candID7);
	    		    mcandIDs[8]=(EditText) findViewById(R.id.candID8);
	    		    mcandIDs[9]=(EditText) findViewById(R.id.candID9);
	    		    mcandIDs[10]=(EditText) findViewById(R.id.candID10);
	    		    mcandIDs[11]=(EditText) findViewById(R.id.candID11);
	    		    
	    		    // Slots 0 and 1 exist in every learning layout; higher slots are bound only
	    		    // for the types that have them. tIds load from preferences with 0 as the
	    		    // default, so an unsaved slot shows 0.
	    		    tireIds[0]=(EditText) findViewById(R.id.tirID0);
	    		    tireIds[1]=(EditText) findViewById(R.id.tirID1);
	    		    tireDatas[0] =(EditText) findViewById(R.id.tirData0);
	    		    tireDatas[1] =(EditText) findViewById(R.id.tirData1);
	    		    // pressUnit is re-read, so the learning page uses the saved unit.
	    		    pressUnit = settings.getInt("PressUnit", 0);
	    		  	switch(VType){
	    		  		case motor:
	            			tIds[0] = settings.getLong(MotorId1, 0); 
	        			    tIds[1] = settings.getLong(MotorId2, 0); 
	        			    break;
	    		  		case car:
	            			tIds[0] = settings.getLong(CarId1, 0); 
	        			    tIds[1] = settings.getLong(CarId2, 0); 
	        			    tIds[2] = settings.getLong(CarId3, 0); 
	        			    tIds[3] = settings.getLong(CarId4, 0); 
	    		    	    tireIds[2] =(EditText) findViewById(R.id.tirID2);
	    		    	    tireIds[3] =(EditText) findViewById(R.id.tirID3);
	    		    	    tireDatas[2] =(EditText) findViewById(R.id.tirData2);
	    		    	    tireDatas[3] =(EditText) findViewById(R.id.tirData3);
	        			    break;
	    		  		case truck:
	    		    	    tireIds[2] =(EditText) findViewById(R.id.tirID2);
	    		    	    tireIds[3] =(EditText) findViewById(R.id.tirID3);
	    		    	    tireDatas[2] =(EditText) findViewById(R.id.tirData2);
	    		    	    tireDatas[3] =(EditText) findViewById(R.id.tirData3);
	    		    	    tireIds[4] =(EditText) findViewById(R.id.tirID4);
	    		    	    tireIds[5] =(EditText) findViewById(R.id.tirID5);
	    		    	    tireDatas[4] =(EditText) findViewById(R.id.tirData4);
	    		    	    tireDatas[5] =(EditText) findViewById(R.id.tirData5);
	            			tIds[0] = settings.getLong(BusId1, 0); 
	        			    tIds[1] = settings.getLong(BusId2, 0); 
	        			    tIds[2] = settings.getLong(BusId3, 0); 
	        			    tIds[3] = settings.getLong(BusId4, 0); 
	        			    tIds[4] = settings.getLong(BusId5, 0); 
	        			    tIds[5] = settings.getLong(BusId6, 0); 
	        			    break;
	    		  		case motor21:
	            			tIds[0] = settings.getLong(Motor21Id1, 0); 
	        			    tIds[1] = settings.getLong(Motor21Id2, 0); 
	        			    tIds[2] = settings.getLong(Motor21Id3, 0); 
	        			    tireIds[2] =(EditText) findViewById(R.id.tirID2);
	        			    tireDatas[2] =(EditText) findViewById(R.id.tirData2);
	                        break;
	    		  		case motor12:
	            			tIds[0] = settings.getLong(Motor12Id1, 0); 
	        			    tIds[1] = settings.getLong(Motor12Id2, 0); 
	        			    tIds[2] = settings.getLong(Motor12Id3, 0); 
	        			    tireIds[2] =(EditText) findViewById(R.id.tirID2);
	        			    tireDatas[2] =(EditText) findViewById(R.id.tirData2);
	                        break;
	    		  	}
				    	  // nindex doubles as the loop counter here and is reset to 0 before the
				    	  // next loops.
				    	  for( nindex=0; nindex<12; nindex++) newIDs[nindex] = 0;
				    	  nindex=0;
	    		    	  for(int i=0; i< TireMax; i++) tDatas[i] = pDatas[i] = 0;
	    		    	  for(int i=0; i< TireMax; i++) {
		    		    	  tireIds[i].setText(((tIds[i] < 0x10000000l && tIds[i] > 0l)?"0":"") + Long.toHexString(tIds[i]).toUpperCase());
						     // Boxes take a third of the display width and a twelfth of its
						     // height; on a 720×1280 display that is 240×106 pixels.
						     frame = tireIds[i].getLayoutParams();
							 frame.width  = display.getWidth()/3;
							 frame.height  = display.getHeight()/12;
							 tireIds[i].setLayoutParams(frame);

		    		    	  frame = tireDatas[i].getLayoutParams();
							 frame.width  = display.getWidth()/3;
							 frame.height  = display.getHeight()/12;
					    	 tireDatas[i].setLayoutParams(frame);
	    		    	  }
	    	              findViewById(R.id.buttonreset).setOnClickListener(myListenerID);
	    	              findViewById(R.id.buttonsave).setOnClickListener(myListenerID);
	    	              findViewById(R.id.candID110).setOnClickListener(myListenerID);
	    	              findViewById(R.id.candID111).setOnClickListener(myListenerID);

	    		    	  // Only the tyre boxes up to TireMax get the click listener.
	    		    	  while (nindex<TireMax) { 
				    		    	  tireIds[nindex].setOnClickListener(myListenerID);
				    		    	  nindex++;
			    		    	  }
				    	  nindex=0;
 	    		  	      // This loop leaves nindex at 12, so no candidate is selected when the
 	    		  	      // page opens.
 	    		  	      while (nindex<12) {
 	    		  	    	frame = mcandIDs[nindex].getLayoutParams();
 						    frame.width  = display.getWidth()/3;
 						    frame.height  = display.getHeight()/12;
 						    mcandIDs[nindex].setLayoutParams(frame);
			    		    mcandIDs[nindex].setTextColor(Color.DKGRAY); 
			    		    mcandIDs[nindex].setOnClickListener(myListenerID);

			    		    nindex++;
		    		      }
			    	      handler.postDelayed(taskID, 100);
	 					break;

				case 3:
					masterView.removeAllViews();
					masterView.addView(limitView);
	                if(IDUpDate) {
	                	saveIds();
	                	IDUpDate = false;
	                }
	    		    handler.removeCallbacks(taskID);
		    		handler.removeCallbacks(task);
				    // The limits page fills the whole display as measured in Initial.
				    frame = limitView.getLayoutParams();
					frame.width  = dwidth;
					frame.height  = dheight;
				    limitView.setLayoutParams(frame);
				    TempUnitShow =(TextView) findViewById(R.id.textViewT);
				    PressUnitShow =(TextView) findViewById(R.id.textViewP);
				    Deg=(Button) findViewById(R.id.buttonDeg);
					Press=(Button) findViewById(R.id.buttonPres);
					TUTextView=(TextView) findViewById(R.id.TUTextView);
					fPUTextView=(TextView) findViewById(R.id.fPUTextView);
					PUTextView=(TextView) findViewById(R.id.PUTextView);
					fPDTextView=(TextView) findViewById(R.id.fPDTextView);
					PDTextView=(TextView) findViewById(R.id.PDTextView);
				    TUSeekBar=(SeekBar) findViewById(R.id.TUSeekBar);
				    TUSeekBar.setOnSeekBarChangeListener(TUSeekBarListener);
				    fPUSeekBar=(SeekBar) findViewById(R.id.fPUSeekBar);
				    fPUSeekBar.setOnSeekBarChangeListener(fPUSeekBarListener);
				    fPDSeekBar=(SeekBar) findViewById(R.id.fPDSeekBar);
				    fPDSeekBar.setOnSeekBarChangeListener(fPDSeekBarListener);
				    PUSeekBar=(SeekBar) findViewById(R.id.PUSeekBar);
				    PUSeekBar.setOnSeekBarChangeListener(PUSeekBarListener);
				    PDSeekBar=(SeekBar) findViewById(R.id.PDSeekBar);
				    PDSeekBar.setOnSeekBarChangeListener(PDSeekBarListener);
			        findViewById(R.id.buttonDeg).setOnClickListener(ButtonListener);
			        findViewById(R.id.buttonPres).setOnClickListener(ButtonListener);
				    if(tempUnit == 0) TempUnitShow.setText(" \u2103");
				    else TempUnitShow.setText(" \u2109");
				    if(pressUnit==0) PressUnitShow.setText("psi");
					else if(pressUnit==1)  PressUnitShow.setText("kPa");
					else if(pressUnit==2)  PressUnitShow.setText("kgf/cm\u00b2");
					else if(pressUnit==3)  PressUnitShow.setText("Bar");

				    // updateCustom runs first, so the labels show the current values, and
				    // updateStandard then moves the sliders. setProgress fires onProgressChanged
				    // when a slider's value changes, so opening this page can set LimUpdate by
				    // itself.
				    updateCustom();
					updateStandard();
					break;
				case 4:
					masterView.removeAllViews();
					masterView.addView(alarmView);
	                if(IDUpDate) {
	                	saveIds();
	                	IDUpDate = false;
	                }
	                // Twenty-one sound buttons. Each listener maps its view ID to a raw sound
	                // resource, plays it and makes it the alarm sound, which is saved to
	                // preferences when page 1 is entered.
	                EditText[] alarmIDs={
	      		    		(EditText)findViewById(R.id.alarmID0),
	      	        		(EditText)findViewById(R.id.alarmID1),
	      	        		(EditText)findViewById(R.id.alarmID2),
	      	        		(EditText)findViewById(R.id.alarmID3),
	      	        		(EditText)findViewById(R.id.alarmID4),
	      	        		(EditText)findViewById(R.id.alarmID5),
	      	        		(EditText)findViewById(R.id.alarmID6),
	      	        		(EditText)findViewById(R.id.alarmID7),
	      	        		(EditText)findViewById(R.id.alarmID8),
	      	        		(EditText)findViewById(R.id.alarmID9),
	      	        		(EditText)findViewById(R.id.alarmID10),
	      	        		(EditText)findViewById(R.id.alarmID11),
	      	        		(EditText)findViewById(R.id.EditText01),
	      	        		(EditText)findViewById(R.id.EditText02),
	      	        		(EditText)findViewById(R.id.EditText03),
	      	        		(EditText)findViewById(R.id.EditText04),
	      	        		(EditText)findViewById(R.id.EditText05),
	      	        		(EditText)findViewById(R.id.EditText06),
	      	        		(EditText)findViewById(R.id.EditText07),
	      	        		(EditText)findViewById(R.id.EditText08),
	      	        		(EditText)findViewById(R.id.EditText09)
	      	        		
	      	        };
	    		    	  // nindex is used here as the index over the 21 buttons.
	    		    	  nindex=0;
	    		    	  while (nindex<21) { 
				    		   	alarmIDs[nindex].setOnClickListener(new View.OnClickListener() {
						  		@Override
						    	public void onClick(View v) {
									switch(v.getId()){
							 		case R.id.alarmID0:
							 			alarmtemp = R.raw.alarm1;
							 		break;
							 		case R.id.alarmID1:
							 			alarmtemp = R.raw.alarm2;
							 		break;
							 		case R.id.alarmID2:
							 			alarmtemp = R.raw.alarm3;
							 		break;
							 		case R.id.alarmID3:
							 			alarmtemp = R.raw.alarm4;
							 		break;
							 		case R.id.alarmID4:
							 			alarmtemp = R.raw.alarm5;
							 		break;
							 		case R.id.alarmID5:
							 			alarmtemp = R.raw.alarm6;
							 		break;
							 		case R.id.alarmID6:
							 			alarmtemp = R.raw.alarm7;
							 		break;
							 		case R.id.alarmID7:
							 			alarmtemp = R.raw.alarm8;
							 		break;
							 		case R.id.alarmID8:
							 			alarmtemp = R.raw.alarm9;
							 		break;
							 		case R.id.alarmID9:
							 			alarmtemp = R.raw.alarm10;
							 		break;
				    	    		case R.id.alarmID10:
				    	    			alarmtemp = R.raw.alarm11;
				    	    		break;
				    	    		case R.id.alarmID11:
				    	    			alarmtemp = R.raw.alarm12;
				    	    		break;
				    	    		case R.id.EditText01:
				    	    			alarmtemp = R.raw.alarm13;
				    	    		break;
				    	    		case R.id.EditText02:
				    	    			alarmtemp = R.raw.alarm14;
				    	    		break;
				    	    		case R.id.EditText03:
				    	    			alarmtemp = R.raw.alarm15;
				    	    		break;
				    	    		case R.id.EditText04:
				    	    			alarmtemp = R.raw.alarm16;
				    	    		break;
				    	    		case R.id.EditText05:
				    	    			alarmtemp = R.raw.alarm17;
				    	    		break;
				    	    		case R.id.EditText06:
				    	    			alarmtemp = R.raw.alarm18;
				    	    		break;
				    	    		case R.id.EditText07:
				    	    			alarmtemp = R.raw.alarm19;
				    	    		break;
				    	    		case R.id.EditText08:
				    	    			alarmtemp = R.raw.alarm20;
				    	    		break;
				    	    		case R.id.EditText09:
				    	    			alarmtemp = R.raw.alarm21;
				    	    		break;
							 		}
								// The tapped sound plays at once as a preview.
								Music.play(getApplicationContext(),alarmtemp);
			                    alarmno =alarmtemp;
						}
					});
		    		// Labels run from Sound 1 to Sound 21 in button order.
		    		alarmIDs[nindex].setText("Sound "+(nindex+1));
		    		frame = alarmIDs[nindex].getLayoutParams();
		    		// Each button is a third of the display wide and a tenth high.
		    		frame.width  = dwidth/3;
		    		frame.height  = dheight/10;
		    		alarmIDs[nindex].setLayoutParams(frame);
		    		nindex++;
		    		}
		    	  break;
			}
		}

		/**
		 * Runs after onCreate and before onResume. onResume then reloads the limits and alarm
		 * settings from preferences, so only the restored VType and PAGE last.
		 */
		@Override
		public void onRestoreInstanceState(Bundle savedInstanceState) {
			super.onRestoreInstanceState(savedInstanceState);
			fpressureHigh = savedInstanceState.getInt(fPressureHigh,45);
			fpressureLow = savedInstanceState.getInt(fPressureLow,27);
			pressureHigh = savedInstanceState.getInt(PressureHigh,45);
			pressureLow = savedInstanceState.getInt(PressureLow,27);
			temperatureHigh = savedInstanceState.getInt(TemperatureHigh,65);
			alarmno = savedInstanceState.getInt(AlarmNo,1);
			alarmstatus = savedInstanceState.getBoolean(AlarmStatus,true);
	    	VType = savedInstanceState.getInt(VTYPE,car);
	    	PAGE = savedInstanceState.getInt(PAGENOW,1);
	    	// onResume re-enters PAGE, which binds and fills the limit views; they are not bound yet.
		}
		/**
		 * Saves limits, alarm choice, vehicle type and page, so a recreated activity reopens the
		 * same layout and page.
		 */
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
		    outState.putInt(fPressureHigh, fpressureHigh);
		    outState.putInt(fPressureLow, fpressureLow);
		    outState.putInt(PressureHigh, pressureHigh);
		    outState.putInt(PressureLow, pressureLow);
		    outState.putInt(TemperatureHigh, temperatureHigh);
			outState.putBoolean(AlarmStatus, alarmstatus);
		    outState.putInt(AlarmNo, alarmno);
		    outState.putInt(VTYPE, VType);
		    outState.putInt(PAGENOW, PAGE);
		}
		/**
		 * Initial re-inflates every layout and rebinds all view fields, so the page is re-entered
		 * and the live labels refilled from preferences. task is then posted to redraw the values.
		 */
		@Override
		public void onConfigurationChanged(Configuration newConfig) { 
			super.onConfigurationChanged(newConfig); 
			Log.d(TAG,"onConfigurationChanged "+ VType);
			Initial();
			Log.d(TAG,"onConfigurationChanged "+ VType+" "+PAGE);
		    ProcessOnClickScreen(PAGE);
		    if(PAGE == 1) {
		    if(alarmstatus) infoBtn.setImageResource(R.drawable.sound);
		    else infoBtn.setImageResource(R.drawable.speaker_mute);
		    }
		    else if(PAGE == 2) {
		    	infoBtn.setImageResource(R.drawable.get_info_48);
		    }
		    else {
		    	infoBtn.setClickable(false);
		    	infoBtn.setImageResource(1);
		    }
			switch(VType){
	  		case motor:
    			// The default IDs here and in onResume apply only when no ID is saved under the
    			// key.
    			TireMax =2;
    			carIds[0] = settings.getLong(MotorId1, 4194435844l); 
			    carIds[1] = settings.getLong(MotorId2, 167904004l); 
    			break;
	  		case car:
    			TireMax =4;
    			carIds[0] = settings.getLong(CarId1, 4194435844l); 
			    carIds[1] = settings.getLong(CarId2, 167904004l); 
			    carIds[2] = settings.getLong(CarId3, 2046952196l); 
			    carIds[3] = settings.getLong(CarId4, 2315387652l); 
                break;
	  		case truck:
    			TireMax =6;
    			carIds[0] = settings.getLong(BusId1, 4194435844l); 
			    carIds[1] = settings.getLong(BusId2, 167904004l); 
			    carIds[2] = settings.getLong(BusId3, 2046952196l); 
			    carIds[3] = settings.getLong(BusId4, 4194435845l); 
			    carIds[4] = settings.getLong(BusId5, 167904005l); 
			    carIds[5] = settings.getLong(BusId6, 2046952197l); 
                break;
	  		case motor21:
    			TireMax =3;
    			carIds[0] = settings.getLong(Motor21Id1, 4194435844l); 
			    carIds[1] = settings.getLong(Motor21Id2, 167904004l); 
			    carIds[2] = settings.getLong(Motor21Id3, 2046952196l); 
                break;
	  		case motor12:
    			TireMax =3;
    			carIds[0] = settings.getLong(Motor12Id1, 4194435844l); 
			    carIds[1] = settings.getLong(Motor12Id2, 167904004l); 
			    carIds[2] = settings.getLong(Motor12Id3, 2046952196l); 
                break;
			}
        	// Same label format as task: zero shows FFFFFFFF, and one leading zero pads an ID of
        	// seven hex digits.
        	for(int i=0; i< TireMax; i++) {
              	String idText= "FFFFFFFF";
                if(carIds[i] != 0l) idText = Long.toHexString(carIds[i]&0xFFFFFFFFl).toUpperCase();
              	if(i == 0) lID1.setText(((carIds[i] < 0x10000000l && carIds[i] > 0l)?"0":"") + idText);
              	else if(i == 1) lID2.setText(((carIds[i] < 0x10000000l && carIds[i] > 0l)?"0":"") + idText);
              	else if(i == 2) lID3.setText(((carIds[i] < 0x10000000l && carIds[i] > 0l)?"0":"") + idText);
              	else if(i == 3) lID4.setText(((carIds[i] < 0x10000000l && carIds[i] > 0l)?"0":"") + idText);
              	else if(i == 4) lID5.setText(((carIds[i] < 0x10000000l && carIds[i] > 0l)?"0":"") + idText);
              	else if(i == 5) lID6.setText(((carIds[i] < 0x10000000l && carIds[i] > 0l)?"0":"") + idText);
		  	    }
        	updateTireShow();
            handler.postDelayed(task, 100);
 		}
		    
	    
		/**
		 * Keeps the screen on. requestWindowFeature has to come before setContentView, which
		 * Initial calls.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			requestWindowFeature(Window.FEATURE_NO_TITLE);

		    // Opened before the state restore and Initial, since both read it.
		    settings = getSharedPreferences("iTPMS.dat", MODE_PRIVATE);
		    mcandIDs = new EditText[12];
		    tireIds = new EditText[6];
		    tireDatas = new EditText[6];
	    	// Restore saved instance state
	    	if(savedInstanceState != null) {
		        // Each key is read only if present, so otherwise the fields keep their defaults.
		        // The VType chosen here decides which layouts Initial inflates.
		        if (savedInstanceState.get(fPressureHigh) != null) fpressureHigh = savedInstanceState.getInt(fPressureHigh, 45);
		        if (savedInstanceState.get(fPressureLow) != null) fpressureLow = savedInstanceState.getInt(fPressureLow, 27);
		        if (savedInstanceState.get(PressureHigh) != null) pressureHigh = savedInstanceState.getInt(PressureHigh, 45);
		        if (savedInstanceState.get(PressureLow) != null) pressureLow = savedInstanceState.getInt(PressureLow, 27);
		        if (savedInstanceState.get(TemperatureHigh) != null) temperatureHigh = savedInstanceState.getInt(TemperatureHigh, 65);
		        if (savedInstanceState.get(AlarmNo) != null) alarmno = savedInstanceState.getInt(AlarmNo, R.raw.notify);
		        if (savedInstanceState.get(AlarmStatus) != null) alarmstatus = savedInstanceState.getBoolean(AlarmStatus, true);  
		        if (savedInstanceState.get(BT_ADDRESS) != null) btMACaddress = savedInstanceState.getString(BT_ADDRESS);
		        if (savedInstanceState.get(VTYPE) != null) VType = savedInstanceState.getInt(VTYPE);
		        if (savedInstanceState.get(PAGENOW) != null) PAGE = savedInstanceState.getInt(PAGENOW);
				Log.d(TAG,TireMax+" "+VType+" "+PAGE+" "+Constants.getTpmsData(0));
	            }
	    	Initial();
		}
		/**
		 * Builds the whole UI. It inflates the frame, limit and alarm layouts, then the live and
		 * learning layouts that VType selects, and puts the live page in the content area. It then
		 * binds the live-page views, sizes the live page to 9/10 of the display height and the tab
		 * bar to 1/10, wires the tabs and gets the Bluetooth adapter.
		 */
		private void Initial() {
			btMACaddress = settings.getString(BT_ADDRESS, null);
			inflater =getLayoutInflater();
			// Inflated without a parent; each page is attached later with addView.
			activity_main = inflater.inflate(R.layout.carlayout, null);
			masterView = (LinearLayout) activity_main.findViewById(R.id.mll1);

			limitRoot = inflater.inflate(R.layout.limit, null);
			limitView = (LinearLayout) limitRoot.findViewById(R.id.limitll1);
			
			alarmRoot = inflater.inflate(R.layout.alarmary, null);
			alarmView = (LinearLayout) alarmRoot.findViewById(R.id.alarmll);
				
			// Must come before the findViewById calls below, which search only the content view.
			setContentView(activity_main);
			 
			mbt1 = (ImageView) findViewById(R.id.main_tab_addExam);
			mbt2 = (ImageView) findViewById(R.id.main_tab_message);
			mbt3 = (ImageView) findViewById(R.id.main_tab_myExam);
			mbt4 = (ImageView) findViewById(R.id.main_tab_settings);
			infoBtn = (ImageButton)findViewById(R.id.Infobun0);
	        findViewById(R.id.Infobun0).setOnClickListener(myListener);
			backBtn = (ImageButton)findViewById(R.id.goback0);
	        findViewById(R.id.goback0).setOnClickListener(myListener);
			btBtn = (ImageButton)findViewById(R.id.btcnt0);

			// Also sets TireMax to match the chosen layout.
			switch(VType){
			case motor:
				liveRoot = inflater.inflate(R.layout.car2t, null);
				idRoot = inflater.inflate(R.layout.infomotor, null);
				liveView = (LinearLayout) liveRoot.findViewById(R.id.m2ll1);
				idView = (LinearLayout) idRoot.findViewById(R.id.infom2tll);
				TireMax =2;
        	    break;
			case car:
				liveRoot = inflater.inflate(R.layout.car4tn1, null);
				idRoot = inflater.inflate(R.layout.infocar, null);
				liveView = (LinearLayout) liveRoot.findViewById(R.id.ll1);
				idView = (LinearLayout) idRoot.findViewById(R.id.infocarll);
				TireMax =4;
                break;
			case truck:
				liveRoot = inflater.inflate(R.layout.bus6t, null);
				idRoot = inflater.inflate(R.layout.infobus6t, null);
				liveView = (LinearLayout) liveRoot.findViewById(R.id.m6ll1);
				idView = (LinearLayout) idRoot.findViewById(R.id.info6tll);
				TireMax =6;
                break;
			case motor21:
				liveRoot = inflater.inflate(R.layout.car3tn1, null);
				idRoot = inflater.inflate(R.layout.infom21, null);
				liveView = (LinearLayout) liveRoot.findViewById(R.id.m21ll1);
				idView = (LinearLayout) idRoot.findViewById(R.id.infom3t21ll);
				TireMax =3;
                break;
			case motor12:
				liveRoot = inflater.inflate(R.layout.car3tn2, null);
				idRoot = inflater.inflate(R.layout.infom12, null);
				liveView = (LinearLayout) liveRoot.findViewById(R.id.m12ll1);
				idView = (LinearLayout) idRoot.findViewById(R.id.infom3t12ll);
				TireMax =3;
                break;
			}
			// liveView is attached before the lookups below, because they search only the attached
			// view tree.
			masterView.removeAllViews();
			masterView.addView(liveView);

			imf=(ImageView) findViewById(R.id.imageView3);
			imfr=(ImageView) findViewById(R.id.imageView4);
			imrr=(ImageView) findViewById(R.id.imageView5);
			imrr1=(ImageView) findViewById(R.id.imageView6);
			imrl1=(ImageView) findViewById(R.id.imageView7);
			imr=(ImageView) findViewById(R.id.imageView8);
			
		    lID1=(TextView) findViewById(R.id.textView13);
		    lID2=(TextView) findViewById(R.id.textView14);
		    lID3=(TextView) findViewById(R.id.textView15);
		    lID4=(TextView) findViewById(R.id.textView16);
		    lID5=(TextView) findViewById(R.id.textView21);
		    lID6=(TextView) findViewById(R.id.textView17);
		    
		    lTP1=(TextView) findViewById(R.id.textView1);
		    lTP2=(TextView) findViewById(R.id.textView4);
		    lTP3=(TextView) findViewById(R.id.textView7);
		    lTP4=(TextView) findViewById(R.id.textView10);
		    lTP5=(TextView) findViewById(R.id.textView22);
		    lTP6=(TextView) findViewById(R.id.textView18);
		    
		    lTT1=(TextView) findViewById(R.id.textView2);
		    lTT2=(TextView) findViewById(R.id.textView5);
		    lTT3=(TextView) findViewById(R.id.textView8);
		    lTT4=(TextView) findViewById(R.id.textView11);
		    lTT5=(TextView) findViewById(R.id.textView23);
		    lTT6=(TextView) findViewById(R.id.textView19);
		    
		    lTV1=(TextView) findViewById(R.id.textView3);
		    lTV2=(TextView) findViewById(R.id.textView6);
		    lTV3=(TextView) findViewById(R.id.textView9);
		    lTV4=(TextView) findViewById(R.id.textView12);
		    lTV5=(TextView) findViewById(R.id.textView24);
		    lTV6=(TextView) findViewById(R.id.textView20);

	        lTW = (ImageView) findViewById(R.id.imageView2);
	        leaking = (TextView) findViewById(R.id.leakage);
		    display = getWindowManager().getDefaultDisplay();

			// Example: a 720×1280 display gives a live page of 720×1152 and a tab bar of 720×128.
			dwidth = display.getWidth();
			dheight = display.getHeight();
		    frame = liveView.getLayoutParams();
			frame.width  = dwidth;
			frame.height  = dheight*9/10;
		    liveView.setLayoutParams(frame);

			ll1=(LinearLayout) findViewById(R.id.button_group);
			
		    frame = ll1.getLayoutParams();
			frame.width  = dwidth; 
		    frame.height  = dheight/10;
		    ll1.setLayoutParams(frame);

			findViewById(R.id.main_tab_addExam).setOnClickListener(myListener);
			findViewById(R.id.main_tab_message).setOnClickListener(myListener);
			findViewById(R.id.main_tab_myExam).setOnClickListener(myListener);
			findViewById(R.id.main_tab_settings).setOnClickListener(myListener);

	        // Get local Bluetooth adapter
	        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

	        // If the adapter is null, then Bluetooth is not supported
	        if (mBluetoothAdapter == null) {
	            // Without an adapter only a toast shows; scanLeDevice and the Bluetooth checks
	            // then skip their work.
	            Toast.makeText(this, R.string.nonBT, Toast.LENGTH_LONG).show();
	        }
		}
	    /**
	     * Widens a signed byte to 0 to 255: a byte with the top bit set is negative after
	     * promotion, so 256 is added. Example: (byte)0xF0 is -16 and becomes 240.
	     */
	    private int toUnsignedInt(final byte value){
	        int ii = value;
	        if((value&0x80) != 0){
	            ii+=256;
	        }
	        return ii;
	    }

			
		/**
		 * Inflates the option menu, whose items onOptionsItemSelected handles.
		 */
		@Override
		  public boolean onCreateOptionsMenu(Menu menu) {
		    MenuInflater inflater = new MenuInflater(this);
		    	inflater.inflate(R.menu.option, menu);
		    return super .onCreateOptionsMenu(menu);
		 }
		
		/**
		 * Both menu items are consumed here with no further action.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	        case R.id.secure_connect_scan:
	        case R.id.removebond:
	            return true;
		    }
		    return super .onOptionsItemSelected(item);
		  }
		
	    /**
	     * Runs before onResume, which then re-enters PAGE.
	     */
	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	Log.d(TAG, "onActivityResult " + resultCode);
	        switch (requestCode) {
	        case REQUEST_QRCODE:
	        	// Result code 100 from the QR screen applies the learned IDs the same way the save
	        	// button does, including the confirmation dialog.
	        	if(resultCode == 100) {
	      		    for(int i=0; i< TireMax; i++) {
	    					carIds[i] = tIds[i];
	    		  	    }

						handler.removeCallbacks(taskID);
						handler.postDelayed(task, 50);
						masterView.removeAllViews();
						masterView.addView(liveView);
						PAGE = 1;
	    				UpdateMainicon(PAGE);

						for(int i=0; i< TireMax; i++) {
	    		      		TireTimer[i] =0;
	    	    	    	String idText= "FFFFFFFF";
	    	                if(carIds[i] != 0l) idText = Long.toHexString(carIds[i]&0xFFFFFFFFl).toUpperCase();
	                      	if(i == 0) lID1.setText(((carIds[i] < 0x10000000l && carIds[i] > 0l)?"0":"") + idText);
	                      	else if(i == 1) lID2.setText(((carIds[i] < 0x10000000l && carIds[i] > 0l)?"0":"") + idText);
	                      	else if(i == 2) lID3.setText(((carIds[i] < 0x10000000l && carIds[i] > 0l)?"0":"") + idText);
	                      	else if(i == 3) lID4.setText(((carIds[i] < 0x10000000l && carIds[i] > 0l)?"0":"") + idText);
	                      	else if(i == 4) lID5.setText(((carIds[i] < 0x10000000l && carIds[i] > 0l)?"0":"") + idText);
	                      	else if(i == 5) lID6.setText(((carIds[i] < 0x10000000l && carIds[i] > 0l)?"0":"") + idText);
	    		  	    }
						for(int i=0; i< TireMax; i++) {
		    	            pvDatas[i] = ppDatas[i] = ptDatas[i] = 0;
		    	        }
		    	        tirefault = tirefault & 0xFF000000;
						updateTireShow();
		                lTW.setBackgroundResource(0);
		                handler.removeCallbacks(taskAlarm);
		                handler.removeCallbacks(taskNotify);
		                notifystatus = false;
		                IDSaveDialog();
	        	}
	            break;
	        case REQUEST_CONNECT_DEVICE_SECURE:              
	            break;
	        case REQUEST_ENABLE_BT:	        
	            // If the user declines to enable Bluetooth, the activity closes.
	            if (resultCode == Activity.RESULT_OK) {
					Btconnection = 1;
					return;
	            }
	            Btconnection = 0;
			    Log.d(TAG, "BT not enabled");
	            Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
	            finish();
	            return;
	        default:
	        	return;
	        }
	        // Only the QR and connect requests reach this point; with RESULT_OK they call
	        // connectDevice and show the connected icon.
	        if (resultCode == Activity.RESULT_OK) {
	            connectDevice(data, true);
	        	btBtn.setImageResource(R.drawable.btcnt);
	        }
	    }
		
	    private void connectDevice(Intent data, boolean secure) {

	    }
	    
	    /**
	     * Asks the user to enable Bluetooth when it is off, with the answer arriving in
	     * onActivityResult, and starts the scan cycle either way.
	     */
	    @Override
	    public void onStart() {
	        super.onStart();
	        if (mBluetoothAdapter != null) {
	            if (!mBluetoothAdapter.isEnabled()) {
	                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
	        	} else Btconnection = 1;
	        }
	        scanLeDevice(true);
			System.out.println("scan clicled:");
	    }
	    
	    /**
	     * When enabled, the scan is stopped and restarted every SCAN_PERIOD (20 s). The restart
	     * calls this method again, so one call keeps the cycle going without further calls.
	     * Either call first removes a restart already posted, so one cycle runs at a time and
	     * false ends it. Without a Bluetooth adapter it does nothing.
	     */
	    public void scanLeDevice(final boolean enable) {
	        if (mBluetoothAdapter == null) return;
	        mHandler.removeCallbacksAndMessages(mLeScanCallback);
	        if (enable) {
	            // The restart is posted on mHandler, not on the static handler, so
	            // removeCallbacksAndMessages on handler does not stop this cycle. It carries
	            // mLeScanCallback as its token.
	            mHandler.postAtTime(new Runnable() {
	                @Override
	                public void run() {
	                    mScanning = false;
	                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
		                 scanLeDevice(true);
	                }
	            }, mLeScanCallback, SystemClock.uptimeMillis() + SCAN_PERIOD);

	            mScanning = true;
	            mBluetoothAdapter.startLeScan(mLeScanCallback);
	        } else {
	            mScanning = false;
	            mBluetoothAdapter.stopLeScan(mLeScanCallback);
	        }
	    }
	    
	    /**
	     * Called for each advertisement seen. Only devices with the fixed name and a scan record
	     * longer than 26 bytes are used, since bytes up to index 26 are read.
	     */
	    private BluetoothAdapter.LeScanCallback mLeScanCallback =
	            new BluetoothAdapter.LeScanCallback() {
	    	
	        @Override
	        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
	    		String deviceName = device.getName();
	    		
	    		if(deviceName != null){
	    			if(deviceName.equals("ATBS TPMS") && scanRecord != null && scanRecord.length > 26){
						// The record is rebuilt on the UI thread into the frame format that
						// mHandler's sensor branch checks.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								System.out.println("here i am  "+scanRecord[6]);
								byte[] readBuf = new byte[64];
 					        	int i,ibuf, indbuf=4;

							// Same header bytes as mHandler's sensor branch; position 0x2C keeps
							// task from placing an unknown ID by position.
							readBuf[0] = 0x54; readBuf[1] = 0x50; readBuf[2] = 0x56; readBuf[3] = 0x2C;
							// Sensor payload is XOR-masked with the key byte at offset 26
							byte key = scanRecord[26];

							// Bytes 18 to 24 become the ID, temperature, pressure and voltage
							// bytes after XOR with the key byte.
							readBuf[4] = scanRecord[18];
							readBuf[4] ^= key;
							readBuf[5] = scanRecord[19];
							readBuf[5] ^= key;
							readBuf[6] = scanRecord[20];
							readBuf[6] ^= key;
							readBuf[7] = scanRecord[21];
							readBuf[7] ^= key;
							readBuf[8] = scanRecord[22];
							readBuf[8] ^= key;
							readBuf[9] = scanRecord[23];
							readBuf[9] ^= key;
							readBuf[10] = scanRecord[24];
							readBuf[10] ^= key;

				                    ibuf= 0;
		                    for(i=indbuf; i<11; i++){
		                    	ibuf += toUnsignedInt(readBuf[i]);
		                    }
		                    // The checksum is computed here, so these frames pass mHandler's check
		                    // unless the sum is a multiple of 256.
		                    readBuf[11]=(byte) (ibuf %= 256);
					                	Message msg = mHandler.obtainMessage(MESSAGE_READ);
										Bundle bundle = new Bundle();
										bundle.putString(DEVICE_NAME, device.getName());


										// The frame goes out as MESSAGE_READ with arg1 12, its
										// length, followed by msg carrying the device name under
										// MESSAGE_DEVICE_NAME.
										msg.what = MESSAGE_DEVICE_NAME;
										msg.setData(bundle);
										mHandler.obtainMessage(MESSAGE_READ, 12, -1,readBuf).sendToTarget();
										mHandler.sendMessage(msg);
							}
						});
					}
	    		}
	        }
	    };
	    
	    
	    /**
	     * Computes ratio = rssi/txPower and returns ratio^10 below 1, otherwise
	     * 0.89976·ratio^7.7095 + 0.111; rssi 0 returns -1. Example: rssi -59 with txPower -59
	     * gives ratio 1 and about 1.01, and rssi -70 gives ratio 1.186 and about 3.47.
	     */
	    public static double calculateAccuracy(int txPower, double rssi) {
	        if (rssi == 0) {
	            return -1.0; // if we cannot determine accuracy, return -1.
	        }

	        double ratio = rssi/txPower;
	        if (ratio < 1.0) {
	            return Math.pow(ratio,10);
	        }
	        else {
	            return 0.89976*Math.pow(ratio,7.7095) + 0.111;
	        }
	    }
	    /**
	     * Reloads limits, units, alarm choice and the learned IDs for VType from preferences,
	     * redraws the ID labels and posts task. It then re-enters the current page, which rebinds
	     * that page's views and restarts its task.
	     */
	    @Override
	    public synchronized void onResume() {
	        super.onResume();
		    // These defaults, 45 and 27 for the pressure limits and 65 for temperature, apply only
		    // when nothing is saved.
		    fpressureHigh = settings.getInt(fPressureHigh, 45);
		    fpressureLow = settings.getInt(fPressureLow, 27);
		    pressureHigh = settings.getInt(PressureHigh, 45);
		    pressureLow = settings.getInt(PressureLow, 27);
		    temperatureHigh = settings.getInt(TemperatureHigh, 65);
		    tempUnit = settings.getInt("TempUnit",0);
		    pressUnit = settings.getInt("PressUnit", 0);
	         
		    alarmno = settings.getInt(AlarmNo, R.raw.notify);
		    alarmstatus = settings.getBoolean(AlarmStatus, true);
		    // The info button shows the alarm state on page 1 and an info icon on page 2, and is
		    // made unclickable on the other pages.
		    if(PAGE == 1) {
			    if(alarmstatus) infoBtn.setImageResource(R.drawable.sound);
			    else infoBtn.setImageResource(R.drawable.speaker_mute);
		    }
		    else if(PAGE == 2) {
		    	infoBtn.setImageResource(R.drawable.get_info_48);
		    }
		    else {
		    	infoBtn.setClickable(false);
		    	infoBtn.setImageResource(1);
		    }
	    	switch(VType){
	  		case motor:
    			TireMax =2;
            	carIds[0] = settings.getLong(MotorId1, 4194435844l); 
            	carIds[1] = settings.getLong(MotorId2, 167904004l); 
    			break;
	  		case car:
    			TireMax =4;
            	carIds[0] = settings.getLong(CarId1, 4194435844l); 
            	carIds[1] = settings.getLong(CarId2, 167904004l); 
			    carIds[2] = settings.getLong(CarId3, 2046952196l); 
			    carIds[3] = settings.getLong(CarId4, 2315387652l); 
                break;
	  		case truck:
    			TireMax =6;
    			carIds[0] = settings.getLong(BusId1, 4194435844l); 
			    carIds[1] = settings.getLong(BusId2, 167904004l); 
			    carIds[2] = settings.getLong(BusId3, 2046952196l); 
			    carIds[3] = settings.getLong(BusId4, 4194435845l); 
			    carIds[4] = settings.getLong(BusId5, 167904005l); 
			    carIds[5] = settings.getLong(BusId6, 2046952197l); 
                break;
	  		case motor21:
    			TireMax =3;
    			carIds[0] = settings.getLong(Motor21Id1, 4194435844l); 
			    carIds[1] = settings.getLong(Motor21Id2, 167904004l); 
			    carIds[2] = settings.getLong(Motor21Id3, 2046952196l);  
                break;
	  		case motor12:
    			TireMax =3;
    			carIds[0] = settings.getLong(Motor12Id1, 4194435844l); 
			    carIds[1] = settings.getLong(Motor12Id2, 167904004l); 
			    carIds[2] = settings.getLong(Motor12Id3, 2046952196l); 
                break;
			}
        	for(int i=0; i< TireMax; i++) {
              	String idText= "FFFFFFFF";
                if(carIds[i] != 0l) idText = Long.toHexString(carIds[i]&0xFFFFFFFFl).toUpperCase();
              	if(i == 0) lID1.setText(((carIds[i] < 0x10000000l && carIds[i] > 0l)?"0":"") + idText);
              	else if(i == 1) lID2.setText(((carIds[i] < 0x10000000l && carIds[i] > 0l)?"0":"") + idText);
              	else if(i == 2) lID3.setText(((carIds[i] < 0x10000000l && carIds[i] > 0l)?"0":"") + idText);
              	else if(i == 3) lID4.setText(((carIds[i] < 0x10000000l && carIds[i] > 0l)?"0":"") + idText);
              	else if(i == 4) lID5.setText(((carIds[i] < 0x10000000l && carIds[i] > 0l)?"0":"") + idText);
              	else if(i == 5) lID6.setText(((carIds[i] < 0x10000000l && carIds[i] > 0l)?"0":"") + idText);
		  	    }
              // task is posted here, and re-entering page 1 posts it again, giving two runs.
              handler.postDelayed(task, 50);
              ProcessOnClickScreen(PAGE);

	    }
	    
	    /**
	     * Writes carIds under the keys of the current vehicle type; other types write nothing
	     * before the commit.
	     */
	    private void saveIds() {
		    SharedPreferences.Editor PE = settings.edit();
		    switch(VType){
	  		case motor:
					PE.putLong(MotorId1, carIds[0]); 
					PE.putLong(MotorId2, carIds[1]); 
 			    break;
	  		case car:
 					PE.putLong(CarId1, carIds[0]); 
					PE.putLong(CarId2, carIds[1]); 
					PE.putLong(CarId3, carIds[2]); 
					PE.putLong(CarId4, carIds[3]); 
			    break;
	  		case truck:
					PE.putLong(BusId1, carIds[0]); 
					PE.putLong(BusId2, carIds[1]); 
					PE.putLong(BusId3, carIds[2]); 
					PE.putLong(BusId4, carIds[3]); 
					PE.putLong(BusId5, carIds[4]); 
					PE.putLong(BusId6, carIds[5]); 
	    	    break;
	  		case motor21:
					PE.putLong(Motor21Id1, carIds[0]); 
					PE.putLong(Motor21Id2, carIds[1]); 
					PE.putLong(Motor21Id3, carIds[2]); 
	    	    break;
	  		case motor12:
					PE.putLong(Motor12Id1, carIds[0]); 
					PE.putLong(Motor12Id2, carIds[1]); 
					PE.putLong(Motor12Id3, carIds[2]); 
	    	    break;
	  		}
		    PE.commit();		    	
		    }
	    
	    @Override
	    public synchronized void onPause() {
	        super.onPause();
	    }
	    
	    /**
	     * Only the alarm sound chain is stopped here; taskNotify and the scan cycle keep running
	     * until onDestroy.
	     */
	    @Override
	    public void onStop() {
	        super.onStop();
	        handler.removeCallbacks(taskAlarm);
	    }
	    
	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	  		btBtn.setImageResource(R.drawable.btlos);
	    	// Clears every pending post on the shared handler, ends the scan cycle and the timer's
	    	// thread, then saves IDs learned since the last page change.
	    	handler.removeCallbacksAndMessages(null);	    	
	    	scanLeDevice(false);
	    	timer.cancel();
	        if(IDUpDate) {
	        	saveIds();
	        	IDUpDate = false;
	        }
		}
	    
	    /**
	     * Moves the five limit sliders to the current values, and each slider whose value changes
	     * fires its listener.
	     */
	    private void updateStandard() {
	    	TUSeekBar.setProgress(temperatureHigh);
	    	fPUSeekBar.setProgress(fpressureHigh);
	    	fPDSeekBar.setProgress(fpressureLow);
	    	PUSeekBar.setProgress(pressureHigh);
	    	PDSeekBar.setProgress(pressureLow);
	    }
	    /**
	     * Refreshes the limit labels in the chosen units with the same factors as the live page.
	     * Example: 45 psi shows 310 kPa, and 65 °C shows 149 °F.
	     */
	    private void updateCustom() {
	    	if(tempUnit==0) {
    			TUTextView.setText(temperatureHigh + " \u2103");
		    }
		    else if(tempUnit==1) {
		    	TUTextView.setText((temperatureHigh*9/5+32) + " \u2109");
		    }
	    	if(pressUnit==0) {
	    		fPUTextView.setText(fpressureHigh + " psi");
	    		fPDTextView.setText(fpressureLow + " psi");
	    		PUTextView.setText(pressureHigh + " psi");
	    		PDTextView.setText(pressureLow + " psi");
	    	}
	    	else	if(pressUnit==1) {
	    		fPUTextView.setText((int)(fpressureHigh*6.8948) + " kPa");
	    		fPDTextView.setText((int)(fpressureLow*6.8948) + " kPa");
	    		PUTextView.setText((int)(pressureHigh*6.8948) + " kPa");
	    		PDTextView.setText((int)(pressureLow*6.8948) + " kPa");
	    	}
	    	else	if(pressUnit==2) {
	    		// kgf/cm² values get a kg label on this page.
	    		fPUTextView.setText(twoDecimals.format(fpressureHigh*0.07031) + " kg");
	    		fPDTextView.setText(twoDecimals.format(fpressureLow*0.07031) + " kg");
	    		PUTextView.setText(twoDecimals.format(pressureHigh*0.07031) + " kg");
	    		PDTextView.setText(twoDecimals.format(pressureLow*0.07031) + " kg");
	    	}
	    	else	if(pressUnit==3) {
	    		fPUTextView.setText(twoDecimals.format(fpressureHigh*0.068948) + " Bar");
	    		fPDTextView.setText(twoDecimals.format(fpressureLow*0.068948) + " Bar");
	    		PUTextView.setText(twoDecimals.format(pressureHigh*0.068948) + " Bar");
	    		PDTextView.setText(twoDecimals.format(pressureLow*0.068948) + " Bar");
	    	}
	    }
		/**
		 * Redraws the live page from the cached per-slot readings without waiting for a frame,
		 * using the same limits, colours and fault bits as task. A slot is drawn only when it has
		 * an ID and a cached raw voltage above 100. Otherwise it shows --- in black and its wheel
		 * icon goes back to normal. Slots 4 and 5 are handled only when TireMax is 6.
		 */
		void updateTireShow(){
	    	if(carIds[0] != 0 && pvDatas[0] > 100) {
                  if(ptDatas[0] > temperatureHigh) { lTT1.setTextColor(Color.RED); tirefault |=0x1l;}
                  else { lTT1.setTextColor(Color.GREEN); tirefault &= 0xFFFFFFFFFFFFFFFEl;}
              	if(tempUnit==0) lTT1.setText(ptDatas[0] + " \u2103");
              	else if(tempUnit==1) lTT1.setText((ptDatas[0]*9/5+32) + " \u2109");
						    int ii = ppDatas[0];
                  if ((ii <= fpressureHigh) && (ii >= fpressureLow)) { 
                  	if(carleaking[0]) lTP1.setTextColor(0xFFFF8000); 
                  	else {lTP1.setTextColor(Color.GREEN); tirefault &= 0xFFFFFFFFFFFFFFFDl;}
                  }
                  else { lTP1.setTextColor(Color.RED); tirefault |= 0x2l;}
      			  if(pressUnit==0)  lTP1.setText(ii + " psi");
					        else if(pressUnit==1)  lTP1.setText((int)(ii*6.8948) + " kPa");
					        else if(pressUnit==2)  lTP1.setText(twoDecimals.format(ii*0.07031) + " \u338f");
					        else if(pressUnit==3)  lTP1.setText(twoDecimals.format(ii*0.068948) + " Bar");
				        ii = pvDatas[0];
                  if (ii < 133 ) { lTV1.setTextColor(Color.YELLOW); tirefault |= 0x4l; }
        				  else { lTV1.setTextColor(Color.LTGRAY); tirefault &= 0xFFFFFFFFFFFFFffBl;}
                  lTV1.setText(twoDecimals.format(ii/50.0) + " V");
  					// Car and truck layouts use different icon sets; the car's normal icon is
  					// calln for every wheel.
  					if(VType == car) {
	                	if ((tirefault & 0x3l) == 0) { imf.setImageResource(R.drawable.calln); }
	                	else { imf.setImageResource(R.drawable.cflf); }
					}
					else if(VType == truck) {
	                	if ((tirefault & 0x3l) == 0) { imf.setImageResource(R.drawable.tfln); }
	                	else { imf.setImageResource(R.drawable.tflf); }       									
					}
	        }
  		else {
					if(VType == car) imf.setImageResource(R.drawable.calln);
  			lTT1.setTextColor(Color.BLACK);
  			lTT1.setText("---"); 
  			lTP1.setTextColor(Color.BLACK);
  			lTP1.setText("---"); 
  			lTV1.setTextColor(Color.BLACK);
  			lTV1.setText("---"); 
          }
	    	if(carIds[1] != 0 && pvDatas[1] > 100) {
                  if(ptDatas[1] > temperatureHigh) { lTT2.setTextColor(Color.RED); tirefault |=0x10l; }
                  else { lTT2.setTextColor(Color.GREEN); tirefault &= 0xFFFFFFFFFFFFFFEFl;}
              	if(tempUnit==0) lTT2.setText(ptDatas[1] + " \u2103");
              	else if(tempUnit==1) lTT2.setText((ptDatas[1]*9/5+32) + " \u2109");
						    int ii = ppDatas[1];
                  if ((ii <= fpressureHigh) && (ii >= fpressureLow)) { 
                  	if(carleaking[1]) lTP2.setTextColor(0xFFFF8000); 
                  	else { lTP2.setTextColor(Color.GREEN); tirefault &= 0xFFFFFFFFFFFFFFDFl;}
                  }
                  else { lTP2.setTextColor(Color.RED); tirefault |= 0x20l;}
      			  if(pressUnit==0)  lTP2.setText(ii + " psi");
					        else if(pressUnit==1)  lTP2.setText((int)(ii*6.8948) + " kPa");
					        else if(pressUnit==2)  lTP2.setText(twoDecimals.format(ii*0.07031) + " \u338f");
					        else if(pressUnit==3)  lTP2.setText(twoDecimals.format(ii*0.068948) + " Bar");
				        ii = pvDatas[1];
                  if (ii < 133 ) { lTV2.setTextColor(Color.YELLOW); tirefault |= 0x40l;}
        				  else { lTV2.setTextColor(Color.LTGRAY); tirefault &= 0xFFFFFFFFFFFFFfBFl;}
                  lTV2.setText(twoDecimals.format(ii/50.0) + " V");
						if(VType == car) {
	                	if ((tirefault & 0x30l) == 0) { imfr.setImageResource(R.drawable.calln); }
	                	else { imfr.setImageResource(R.drawable.cfrf); }       									
						}
						else if(VType == truck) {
	                	if ((tirefault & 0x30l) == 0) { imfr.setImageResource(R.drawable.tfrn); }
	                	else { imfr.setImageResource(R.drawable.tfrf); }       									
						}
					}
  			else {
					if(VType == car) imfr.setImageResource(R.drawable.calln);
  			lTT2.setTextColor(Color.BLACK);
  			lTT2.setText("---"); 
  			lTP2.setTextColor(Color.BLACK);
  			lTP2.setText("---"); 
  			lTV2.setTextColor(Color.BLACK);
  			lTV2.setText("---"); 
  			}
	    	if(carIds[2] != 0 && pvDatas[2] > 100) {
                  if(ptDatas[2] > temperatureHigh) { lTT3.setTextColor(Color.RED); tirefault |=0x100l; }
                  else { lTT3.setTextColor(Color.GREEN); tirefault &= 0xFFFFFFFFFFFFFEFFl;}
              	if(tempUnit==0) lTT3.setText(ptDatas[2] + " \u2103");
              	else if(tempUnit==1) lTT3.setText((ptDatas[2]*9/5+32) + " \u2109");
						    int ii = ppDatas[2];
                  // Slots 2 and 3 compare with the rear limits, as in task.
                  if ((ii <= pressureHigh) && (ii >= pressureLow)) { 
                  	if(carleaking[2]) lTP3.setTextColor(0xFFFF8000); 
                  	else {lTP3.setTextColor(Color.GREEN); tirefault &= 0xFFFFFFFFFFFFFDFFl;}
                  }
                  else { lTP3.setTextColor(Color.RED); tirefault |= 0x200l;}
    			  if(pressUnit==0)  lTP3.setText(ii + " psi");
					        else if(pressUnit==1)  lTP3.setText((int)(ii*6.8948) + " kPa");
					        else if(pressUnit==2)  lTP3.setText(twoDecimals.format(ii*0.07031) + " \u338f");
					        else if(pressUnit==3)  lTP3.setText(twoDecimals.format(ii*0.068948) + " Bar");
                  ii = pvDatas[2];
                  if (ii < 133 ) { lTV3.setTextColor(Color.YELLOW); tirefault |= 0x400l; }
        				  else { lTV3.setTextColor(Color.LTGRAY); tirefault &= 0xFFFFFFFFFFFFFBFFl; }
                  lTV3.setText(twoDecimals.format(ii/50.0) + " V");
  					if(VType == car) {
	                	if ((tirefault & 0x300l) == 0) { imrr.setImageResource(R.drawable.calln); }
	                	else { imrr.setImageResource(R.drawable.crrf); }       									
					}
					else if(VType == truck) {
	                	if ((tirefault & 0x300l) == 0) { imrr.setImageResource(R.drawable.trrn); }
	                	else { imrr.setImageResource(R.drawable.trrf); }       									
					}
					}
  			else {
					if(VType == car) imrr.setImageResource(R.drawable.calln);
  			lTT3.setTextColor(Color.BLACK);
  			lTT3.setText("---"); 
  			lTP3.setTextColor(Color.BLACK);
  			lTP3.setText("---"); 
  			lTV3.setTextColor(Color.BLACK);
  			lTV3.setText("---"); 
  			}
	    	if(carIds[3] != 0 && pvDatas[3] > 100) {
                  if(ptDatas[3] > temperatureHigh) { lTT4.setTextColor(Color.RED); tirefault |=0x1000l; }
                  else { lTT4.setTextColor(Color.GREEN); tirefault &= 0xFFFFFFFFFFFFEFFFl;}
              	if(tempUnit==0) lTT4.setText(ptDatas[3] + " \u2103");
              	else if(tempUnit==1) lTT4.setText((ptDatas[3]*9/5+32) + " \u2109");
              	int ii = ppDatas[3];
                  if ((ii <= pressureHigh) && (ii >= pressureLow)) { 
                  	if(carleaking[3]) lTP4.setTextColor(0xFFFF8000); 
                  	else {lTP4.setTextColor(Color.GREEN); tirefault &= 0xFFFFFFFFFFFFDFFFl;}
                  	}
                  else { lTP4.setTextColor(Color.RED); tirefault |= 0x2000l;}
   			  if(pressUnit==0)  lTP4.setText(ii + " psi");
				        else if(pressUnit==1)  lTP4.setText((int)(ii*6.8948) + " kPa");
				        else if(pressUnit==2)  lTP4.setText(twoDecimals.format(ii*0.07031) + " \u338f");
				        else if(pressUnit==3)  lTP4.setText(twoDecimals.format(ii*0.068948) + " Bar");
                  ii = pvDatas[3];
				        
          if (ii < 133 ) { lTV4.setTextColor(Color.YELLOW); tirefault |= 0x4000l;}
    				  else { lTV4.setTextColor(Color.LTGRAY); tirefault &= 0xFFFFFFFFFFFFBFFFl;}
				 lTV4.setText(twoDecimals.format(ii/50.0) + " V");
 					// In the car layout slot 3 drives imr, while in the truck layout it drives
 					// imrr1.
 					if(VType == car) {
	                	if ((tirefault & 0x3000l) == 0) { imr.setImageResource(R.drawable.calln); }
	                	else { imr.setImageResource(R.drawable.crlf); }       									
					}
					else if(VType == truck) {
	                	if ((tirefault & 0x3000l) == 0) { imrr1.setImageResource(R.drawable.trr1n); }
	                	else { imrr1.setImageResource(R.drawable.trr1f); }       									
					}
        }
 		else {
					if(VType == car) imr.setImageResource(R.drawable.calln);
         		lTT4.setTextColor(Color.BLACK);
          			lTT4.setText("---"); 
          			lTP4.setTextColor(Color.BLACK);
          			lTP4.setText("---"); 
          			lTV4.setTextColor(Color.BLACK);
          			lTV4.setText("---"); 
          		}
  		if(TireMax==6) {
  		   if(carIds[4] != 0 && pvDatas[4] > 100) {
            if(ptDatas[4] > temperatureHigh) { lTT5.setTextColor(Color.RED); tirefault |=0x10000l; }
            else { lTT5.setTextColor(Color.GREEN); tirefault &= 0xFFFFFFFFFFFEFFFFl;}
                if(tempUnit==0) lTT5.setText(ptDatas[4] + " \u2103");
                else if(tempUnit==1) lTT5.setText((ptDatas[4]*9/5+32) + " \u2109");
                int ii = ppDatas[4];
                if ((ii <= pressureHigh) && (ii >= pressureLow)) { 
                	if(carleaking[4]) lTP5.setTextColor(0xFFFF8000); 
                	else {lTP5.setTextColor(Color.GREEN); tirefault &= 0xFFFFFFFFFFFDFFFFl;}
                }
                else { lTP5.setTextColor(Color.RED); tirefault |= 0x20000l;}
    			  if(pressUnit==0)  lTP5.setText(ii + " psi");
					        else if(pressUnit==1)  lTP5.setText((int)(ii*6.8948) + " kPa");
					        else if(pressUnit==2)  lTP5.setText(twoDecimals.format(ii*0.07031) + " \u338f");
					        else if(pressUnit==3)  lTP5.setText(twoDecimals.format(ii*0.068948) + " Bar");
                ii = pvDatas[4];
			        
        if (ii < 133 ) { lTV5.setTextColor(Color.YELLOW); tirefault |= 0x40000l; }
  				  else { lTV5.setTextColor(Color.LTGRAY); tirefault &= 0xFFFFFFFFFFFBFFFFl;}
			 lTV5.setText(twoDecimals.format(ii/50.0) + " V");
					if(VType == truck) {
	            if ((tirefault & 0x30000l) == 0) { imrl1.setImageResource(R.drawable.trl1n); }
	            else { imrl1.setImageResource(R.drawable.trl1f); }       									
					}
           		}
  		else {
  			imrl1.setImageResource(R.drawable.trl1n);
  			lTT5.setTextColor(Color.BLACK);
      			lTT5.setText("---"); 
      			lTP5.setTextColor(Color.BLACK);
      			lTP5.setText("---"); 
      			lTV5.setTextColor(Color.BLACK);
      			lTV5.setText("---"); 
      		}
	    	if(carIds[5] != 0 && pvDatas[5] > 100) {
                  if(ptDatas[5] > temperatureHigh) { lTT6.setTextColor(Color.RED); tirefault |=0x100000l; }
                  else { lTT6.setTextColor(Color.GREEN); tirefault &= 0xFFFFFFFFFFEFFFFFl;}
              	if(tempUnit==0) lTT6.setText(ptDatas[5] + " \u2103");
              	else if(tempUnit==1) lTT6.setText((ptDatas[5]*9/5+32) + " \u2109");
              	int ii = ppDatas[5];
                  if ((ii <= pressureHigh) && (ii >= pressureLow)) { 
                  	if(carleaking[5]) lTP6.setTextColor(0xFFFF8000); 
                  	else {lTP6.setTextColor(Color.GREEN); tirefault &= 0xFFFFFFFFFFDFFFFFl;}
                  	}
                  else { lTP6.setTextColor(Color.RED); tirefault |= 0x200000l;}
   			  if(pressUnit==0)  lTP6.setText(ii + " psi");
				        else if(pressUnit==1)  lTP6.setText((int)(ii*6.8948) + " kPa");
				        else if(pressUnit==2)  lTP6.setText(twoDecimals.format(ii*0.07031) + " \u338f");
				        else if(pressUnit==3)  lTP6.setText(twoDecimals.format(ii*0.068948) + " Bar");
                  ii = pvDatas[5];
				        
          if (ii < 133 ) { lTV6.setTextColor(Color.YELLOW); tirefault |= 0x400000l;}
    				  else { lTV6.setTextColor(Color.LTGRAY); tirefault &= 0xFFFFFFFFFFBFFFFFl;}
				 lTV6.setText(twoDecimals.format(ii/50.0) + " V");
 					if(VType == truck) {
	                	if ((tirefault & 0x300000l) == 0) { imr.setImageResource(R.drawable.trln); }
	                	else { imr.setImageResource(R.drawable.trlf); }       									
					}
        }
 		else {
					imr.setImageResource(R.drawable.trln);
         		lTT6.setTextColor(Color.BLACK);
          			lTT6.setText("---"); 
          			lTP6.setTextColor(Color.BLACK);
          			lTP6.setText("---"); 
          			lTV6.setTextColor(Color.BLACK);
          			lTV6.setText("---"); 
          		}
  		}
		}

	    /**
	     * Saves the five limits to preferences, clears LimUpdate, encodes the limits as ASCII hex
	     * in command, and sets Machinestate to Save_Lim so mHandler treats the next reply as the
	     * answer.
	     */
	    private void saveLimiters() {
	        LimUpdate = false;
		    SharedPreferences.Editor PE = settings.edit();
		    PE.putInt(fPressureHigh, fpressureHigh);
	        PE.putInt(fPressureLow, fpressureLow);
	        PE.putInt(PressureHigh, pressureHigh);
	        PE.putInt(PressureLow, pressureLow);
	        PE.putInt(TemperatureHigh, temperatureHigh);
			PE.commit();
			
	        byte[] command = new byte [23];
	        // payload[3] to payload[8] hold temperature, front high, front low, temperature again,
	        // rear high and rear low, and payload[9] holds the low byte of their sum. Example: 65,
	        // 45, 27, 65, 45, 27 sum to 274, so the checksum is 18 (0x12).
	        int[] payload = new int [7+2+1];
			int sum=0;
	        command[0] = 0x41;
	        command[1] = 0x54;
	        command[2] = 0x42;
        // Each limit is cut to its low byte before encoding.
        payload[3] = temperatureHigh & 0xff;
        payload[4] = fpressureHigh & 0xff;
        payload[5] = fpressureLow & 0xff;
        payload[6] = temperatureHigh & 0xff;
        payload[7] = pressureHigh & 0xff;
        payload[8] = pressureLow & 0xff;

        for (int ii=3; ii<9; ii++){
        	sum = sum + payload[ii];
         }
        payload[9] = sum & 0xff;
        //Change code to ascii
   		for(int i=9; i>2; i--) {
            // Each byte becomes two upper-case ASCII hex digits: the high nibble goes to
            // command[(i-3)*2+3] and the low nibble to the next index. v ^ ((v>>4)<<4) equals v & 0xF.
            // A digit above 9 gets 55 added so 10 becomes 'A'. Example: 65 = 0x41 becomes '4','1'
            // at command[3],command[4], and the checksum at i=9 lands in command[15],command[16].
            if((payload[i]>>4)>9) command[(i-3)*2+3] = (byte) (((payload[i]>>4)+55)&0xFF); 
            		else command[(i-3)*2+3] = (byte) (((payload[i]>>4)+48)&0xFF);
            if(((payload[i]^((payload[i]>>4)<<4))&0xF)>9) command[(i-3)*2+4] = (byte) (((payload[i]^((payload[i]>>4)<<4))+55)&0xFF);
            else command[(i-3)*2+4] = (byte) (((payload[i]^((payload[i]>>4)<<4))+48)&0xFF);
    		}
         Machinestate = Save_Lim;
	    }
	    /**
	     * Asks whether to store the new IDs. Cancel does nothing, so the IDs already in carIds
	     * stay in use until onResume reloads them from preferences.
	     */
	    private void IDSaveDialog() {
		      AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
		      
	          MyAlertDialog.setTitle(R.string.idsave);
	          
	          DialogInterface.OnClickListener CancelClick=
	              new DialogInterface.OnClickListener(){
	            public void onClick(DialogInterface dialog, int which){ }
	          };
	          DialogInterface.OnClickListener OkClick=
		              new DialogInterface.OnClickListener(){
		            // OK persists carIds, stops taskID, encodes tIds as ASCII hex in idb and sets
		            // Machinestate to Save_ID.
		            public void onClick(DialogInterface dialog, int which){
    	                saveIds();
		                handler.removeCallbacks(taskID);
		                byte[] idb;
		    	        long[] idint;
		    	          // The truck buffers fit six IDs of four bytes plus a checksum at
		    	          // idint[3] to idint[27], and their 50 hex digits at idb[3] to idb[52].
		    	          // Other types fit four IDs at idint[3] to idint[18], the checksum at
		    	          // idint[19], and hex digits at idb[3] to idb[36].
		    	          if (VType == truck) {   
		    	                idb = new byte [TireMax*8+5];
		    	        		idint = new long [TireMax*4+4];  
		    	        	} else {
		    	                idb = new byte [37];
		    	        		idint = new long [20];
   	        			}
			    		idb[0] = 0x41;
			    		idb[1] = 0x54;
			    		idb[2] = 0x44;
				        // Each ID is split most significant byte first. Example: 0x12345678 fills
				        // idint[3] to idint[6] with 0x12, 0x34, 0x56, 0x78.
				        long idt = tIds[0];
				    		for(int i=6; i>2; i--) {
				   		idint[i] =  (idt) & 0xFF;
				   		idt >>=8;
				   	}
			        idt = tIds[1];
				   	for(int i=10; i>6; i--) {
				   		idint[i] =  (idt) & 0xFF;
				   		idt >>=8;
			   		}
			        idt = tIds[2];
			        for(int i=14; i>10; i--) {
			        	idint[i] =  (idt) & 0xFF;
			        	idt >>=8;
		        	}
			        idt = tIds[3];
			        for(int i=18; i>14; i--) {
			        	idint[i] =  (idt) & 0xFF;
			        	idt >>=8;
		        	}				   	
				   	if (VType == truck) {
				        idt = tIds[4];
				        for(int i=22; i>18; i--) {
				        	idint[i] =  (idt) & 0xFF;
				        	idt >>=8;
			        	}
				        idt = tIds[5];
				        for(int i=26; i>22; i--) {
				        	idint[i] =  (idt) & 0xFF;
				        	idt >>=8;
			        	}
				        // The checksum is the low byte of the sum of all ID bytes.
				        idt = 0;
				        for(int i=3; i<27; i++)
				        	idt += idint[i];
				        idt &= 0xFF;
				        idint[27] = idt;
				        // Same hex-to-ASCII conversion as saveLimiters, two upper-case digits per
				        // byte.
				        for(int i=27; i>2; i--) {
				        	if((idint[i]>>4)>9) idb[(i-3)*2+3] = (byte) (((idint[i]>>4)+55)&0xFF); 
				        	else idb[(i-3)*2+3] = (byte) (((idint[i]>>4)+48)&0xFF);
				        	if(((idint[i]^((idint[i]>>4)<<4))&0xF)>9) idb[(i-3)*2+4] = (byte) (((idint[i]^((idint[i]>>4)<<4))+55)&0xFF);
				        		else idb[(i-3)*2+4] = (byte) (((idint[i]^((idint[i]>>4)<<4))+48)&0xFF);
			        	}
		        	} else {
				        idt = 0;
				        for(int i=3; i<19; i++)
				        	idt += idint[i];
				        idt &= 0xFF;
				        idint[19] = idt;
				        for(int i=19; i>2; i--) {
				        	if((idint[i]>>4)>9) idb[(i-3)*2+3] = (byte) (((idint[i]>>4)+55)&0xFF); 
				        	else idb[(i-3)*2+3] = (byte) (((idint[i]>>4)+48)&0xFF);
				        	if(((idint[i]^((idint[i]>>4)<<4))&0xF)>9) idb[(i-3)*2+4] = (byte) (((idint[i]^((idint[i]>>4)<<4))+55)&0xFF);
			        		else idb[(i-3)*2+4] = (byte) (((idint[i]^((idint[i]>>4)<<4))+48)&0xFF);
			        	}
		        	}

				    // mHandler's Save_ID branch then takes the next reply frame.
				    Machinestate = Save_ID;
		            }
		          };
		      
	          MyAlertDialog.setPositiveButton(R.string.idbtnYes, OkClick);	      
	          MyAlertDialog.setNegativeButton(R.string.idbtnNo, CancelClick);
		      
	          MyAlertDialog.show();
	    }
	    @Override
		public boolean onPrepareOptionsMenu(Menu menu) {
			return super.onPrepareOptionsMenu(menu);
		}
	    /**
	     * Looks up a public method named removeBond on btClass by reflection, invokes it on the
	     * device and returns its Boolean result; lookup or call failures propagate as exceptions.
	     */
	    static public boolean removeBond(Class<?> btClass, BluetoothDevice btDevice)throws Exception
	    {
	 	    Method removeBondMethod = btClass.getMethod("removeBond");
			return (Boolean) removeBondMethod.invoke(btDevice);
	    }
	    /**
	     * Resets all four tabs to their inactive look, then highlights the chosen tab and sets the
	     * info button. Page 1 gets the alarm icon and page 2 the info icon, while pages 3 and 4
	     * get resource 0 and an unclickable button.
	     */
	    public void UpdateMainicon(int iposition){
	    	findViewById(R.id.mbtl1).setBackgroundResource(0); 
	        findViewById(R.id.mbtl2).setBackgroundResource(0);
		    findViewById(R.id.mbtl3).setBackgroundResource(0);
			findViewById(R.id.mbtl4).setBackgroundResource(0);
			mbt1.setImageResource(R.drawable.iphone_tpmsd);
			mbt2.setImageResource(R.drawable.iphone_idld);
			mbt3.setImageResource(R.drawable.iphone_setup_d);
			mbt4.setImageResource(R.drawable.iphone_sound_d);
			switch(iposition){
			case 1:
	    		infoBtn.setClickable(true);
				findViewById(R.id.mbtl1).setBackgroundResource(R.drawable.iphone_button_e);
				mbt1.setImageResource(R.drawable.iphone_tpmse);
				if(alarmstatus) infoBtn.setImageResource(R.drawable.sound);
			    else infoBtn.setImageResource(R.drawable.speaker_mute);
				break;
			case 2:
	 		    findViewById(R.id.mbtl2).setBackgroundResource(R.drawable.iphone_button_e);
			    mbt2.setImageResource(R.drawable.iphone_idle);
	    		infoBtn.setClickable(true);
			    infoBtn.setImageResource(R.drawable.get_info_48);
	            break;
			case 3:
	 		    findViewById(R.id.mbtl3).setBackgroundResource(R.drawable.iphone_button_e);
			    mbt3.setImageResource(R.drawable.iphone_setup_e);
	    		infoBtn.setClickable(false);
	            infoBtn.setImageResource(0);
	            break;
			case 4:
	 		    findViewById(R.id.mbtl4).setBackgroundResource(R.drawable.iphone_button_e);
			    mbt4.setImageResource(R.drawable.iphone_sound_e);
	    		infoBtn.setClickable(false);
	            infoBtn.setImageResource(0);
	            break;
	        }
	    }
		public void setConnectStatus(boolean isConnected) {
			this.isConnected = isConnected;
		}
}
