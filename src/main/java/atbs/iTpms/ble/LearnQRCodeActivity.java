/*
 * Lets the user enter the tire sensor IDs for the vehicle type in car4t.VType and saves them. In
 * scan mode (workingMode 0), tapping a field starts CaptureActivity, and onActivityResult writes
 * the scanned hex text into that field and into car4t.tIds. In any other mode, each field parses
 * typed hex when the user presses Done or Enter. The Save button parses every shown field, copies
 * the values into car4t.tIds and calls savIDs, which writes them to car4t.settings under the keys
 * for the current vehicle type. car4t.tIds is shared static state, so scanned and typed IDs change
 * it before Save is pressed.
 */
package atbs.iTpms.ble;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class LearnQRCodeActivity extends Activity
{	
  public static String QR_CODE = "qrcode"; 
	
  EditText  	  tireIds[],tireDatas[], mcandIDs[];
  Button btn;
  Long pendingId;
  /**
   * Request codes for the scanner, one per field: TIRE_n equals n+1 and targets tireIds[n] and
   * car4t.tIds[n] in onActivityResult. They must stay distinct from each other and from
   * REQUEST_ENABLE, because the switch there picks the field by code alone.
   */
  private static final int TIRE_0 = 1;
  private static final int TIRE_1 = 2;
  private static final int TIRE_2 = 3;
	private static final int TIRE_3 = 4;
	private static final int TIRE_4 = 5;
	private static final int TIRE_5 = 6;
	
  /**
   * A result under this code that is not RESULT_OK closes this activity.
   */
  private static final int REQUEST_ENABLE = 12;
  
  /**
   * 0 selects the scan layouts and click-to-scan fields, and any other value selects the edit
   * layouts and typed entry. It is static and read only in onCreate, so it must be set before the
   * activity starts.
   */
  public static int workingMode = 0;
  
  
  Toast toast;
  
  protected void onCreate(Bundle savedInstanceState)
  {
	 super.onCreate(savedInstanceState);
	 // Shown when a typed, scanned or saved ID is not a hex number.
	 toast = Toast.makeText(this, R.string.id_out_of_range, Toast.LENGTH_LONG);
	 // Both the layout set and the listener style depend on workingMode; within each set the
	 // layout follows car4t.VType, one of five vehicle types.
	 if (workingMode == 0)
	 {
	   if (car4t.VType == car4t.car)
	     setContentView(R.layout.qrcar);
	   else if (car4t.VType == car4t.truck) 
	     setContentView(R.layout.qrbus6t);
	   else if (car4t.VType == car4t.motor12) 
     setContentView(R.layout.qrm12);
	    else if (car4t.VType == car4t.motor21) 
      setContentView(R.layout.qrm21);
	   else if (car4t.VType == car4t.motor) 
     setContentView(R.layout.qrmotor);
   }
	 else
	 {
	   if (car4t.VType == car4t.car)
     setContentView(R.layout.editcar);
   else if (car4t.VType == car4t.truck) 
     setContentView(R.layout.editbus6t);
   else if (car4t.VType == car4t.motor12) 
   setContentView(R.layout.editm12);
    else if (car4t.VType == car4t.motor21) 
    setContentView(R.layout.editm21);
   else if (car4t.VType == car4t.motor) 
   setContentView(R.layout.editmotor);
	 }
    
    // Sized for the largest layout. Slots 4 and 5 are looked up only for a truck and stay null
    // otherwise, so car4t.TireMax must not exceed the number of fields found, or the loop below
    // reaches a null slot.
    tireIds = new EditText[6];
    tireIds[0] = (EditText) findViewById(R.id.tirID0);
    tireIds[1] = (EditText) findViewById(R.id.tirID1);
    tireIds[2] = (EditText) findViewById(R.id.tirID2);
    tireIds[3] = (EditText) findViewById(R.id.tirID3);
    // The truck's fifth and sixth fields get their listeners here because the shared listener code
    // further down covers only fields 0 to 3.
    if (car4t.VType==car4t.truck)
    {
      tireIds[4] = (EditText) findViewById(R.id.tirID4);
      tireIds[5] = (EditText) findViewById(R.id.tirID5);
    
      {
      if (workingMode == 0)
       {
    	  tireIds[4].setOnClickListener(new View.OnClickListener()
          {
            public void onClick(View v)
            {
        	  Intent intent = new Intent(LearnQRCodeActivity.this, CaptureActivity.class);
  	        startActivityForResult(intent, TIRE_4);
            }}); 
    	  tireIds[5].setOnClickListener(new View.OnClickListener()
          {
            public void onClick(View v)
            {
        	  Intent intent = new Intent(LearnQRCodeActivity.this, CaptureActivity.class);
  	        startActivityForResult(intent, TIRE_5);
            }}); 
       }
       else
       {
      
 		   System.out.println("P1 : tire 5 "+tireIds[4]);
    	  tireIds[4].setOnEditorActionListener (new TextView.OnEditorActionListener()
    	  {
    		  public boolean onEditorAction (TextView v , int actionId, KeyEvent event)
    		  {
    		    // Acts on the IME Done action or on a key-down of Enter; event is null for IME
    		    // actions, hence the null check. Returning true after the toast keeps the bad text
    		    // in the field for correction, and returning false for other actions leaves them
    		    // to the default handling.
    		    if (actionId == EditorInfo.IME_ACTION_DONE ||
    		      (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
    		    {
    		      // Typed text is parsed as hex and capped at 32 bits, then written back uppercase
    		      // without leading zeros. For example, "00ab" becomes AB, and "1FFFFFFFF" is
    		      // capped to FFFFFFFF. Empty or non-hex text is rejected with the toast and
    		      // leaves the ID as it was.
    		      try { car4t.tIds[4] = Long.parseLong(tireIds[4].getText().toString(),16); }
    		      catch (NumberFormatException e) { toast.show(); return true; }
    	          if (car4t.tIds[4] > 0xFFFFFFFFL) car4t.tIds[4] = 0xFFFFFFFFL;
    	          tireIds[4].setText(Long.toHexString(car4t.tIds[4]).toUpperCase());
    	          return true;
    		    }
    		    return false;
    		  }
    		  }); 
    	  tireIds[5].setOnEditorActionListener (new TextView.OnEditorActionListener()
    	  {
    		  public boolean onEditorAction (TextView v , int actionId, KeyEvent event)
    		  {
    	  	    if (actionId == EditorInfo.IME_ACTION_DONE ||
    	  	      (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
    	  	    {
    	  	      try { car4t.tIds[5] = Long.parseLong(tireIds[5].getText().toString() ,16); }
    	  	      catch (NumberFormatException e) { toast.show(); return true; }
    	  	      if (car4t.tIds[5] > 0xFFFFFFFFL) car4t.tIds[5] = 0xFFFFFFFFL;
    	  	      tireIds[5].setText(Long.toHexString(car4t.tIds[5]).toUpperCase());
    	            return true;
    	  	    }
    	  	    return false;
    	  	  }
    	  });
       }
    }
   }
  
    // The filter is set before the text, and setText also passes through filters, so every value
    // shown here is held to the same rule as typed input.
    for (int i=0;i<car4t.TireMax;i++)
    {
      tireIds[i].setFilters(new InputFilter[]{inputFilter_id});
      // For example, an ID of 0x00A1B2C3 shows as A1B2C3, and 0 shows as 0.
      tireIds[i].setText(Long.toHexString(car4t.tIds[i]).toUpperCase());
    }
    
    // Scan mode: each tap opens the scanner with the request code that names its field, and the
    // field changes only when the result arrives.
    if (workingMode == 0)
    {
      tireIds[0].setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
    	     Intent intent = new Intent(LearnQRCodeActivity.this, CaptureActivity.class);
    	     startActivityForResult(intent, TIRE_0);
        }
      }); 
      tireIds[1].setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
    	  Intent intent = new Intent(LearnQRCodeActivity.this, CaptureActivity.class);
  	      startActivityForResult(intent, TIRE_1);
        }}); 
      tireIds[2].setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
    	  Intent intent = new Intent(LearnQRCodeActivity.this, CaptureActivity.class);
    	  startActivityForResult(intent, TIRE_2);
        }}); 
      tireIds[3].setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
    	  Intent intent = new Intent(LearnQRCodeActivity.this, CaptureActivity.class);
    	  startActivityForResult(intent, TIRE_3);
      }}); 
    }
     else
     {
       // Edit mode: fields 0 to 3 get the same parse, cap and write-back as the truck fields
       // above, each writing its own car4t.tIds slot as soon as Done or Enter is pressed, before
       // Save.
       tireIds[0].setOnEditorActionListener (new TextView.OnEditorActionListener()
       {
       public boolean onEditorAction (TextView v , int actionId, KeyEvent event)
        {
         if (actionId == EditorInfo.IME_ACTION_DONE ||
            (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
          {
            try { car4t.tIds[0] = Long.parseLong(tireIds[0].getText().toString(),16); }
            catch (NumberFormatException e) { toast.show(); return true; }
            if (car4t.tIds[0] > 0xFFFFFFFFL) car4t.tIds[0] = 0xFFFFFFFFL;
            tireIds[0].setText(Long.toHexString(car4t.tIds[0]).toUpperCase());
            return true;
          }
        return false;
        }
     });
 
      tireIds[1].setOnEditorActionListener (new TextView.OnEditorActionListener()
      {
   	  public boolean onEditorAction (TextView v , int actionId, KeyEvent event)
   	  {
   	    if (actionId == EditorInfo.IME_ACTION_DONE ||
   	      (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
   	    {
   	      try { car4t.tIds[1] = Long.parseLong(tireIds[1].getText().toString() ,16); }
   	      catch (NumberFormatException e) { toast.show(); return true; }
 	      if (car4t.tIds[1] > 0xFFFFFFFFL) car4t.tIds[1] = 0xFFFFFFFFL;
 	      tireIds[1].setText(Long.toHexString(car4t.tIds[1]).toUpperCase());
 	      return true;
   	    }
   	  return false;
   	  }
      });
 
    tireIds[2].setOnEditorActionListener (new TextView.OnEditorActionListener()
    {
      public boolean onEditorAction (TextView v , int actionId, KeyEvent event)
      {
        if (actionId == EditorInfo.IME_ACTION_DONE ||
         (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
        {
      	  try { car4t.tIds[2] = Long.parseLong(tireIds[2].getText().toString() ,16); }
      	  catch (NumberFormatException e) { toast.show(); return true; }
        if (car4t.tIds[2] > 0xFFFFFFFFL) car4t.tIds[2] = 0xFFFFFFFFL;		
 	  	    tireIds[2].setText(Long.toHexString(car4t.tIds[2]).toUpperCase());
   	        return true;
        }
        return false;
   	  }
 	});

    tireIds[3].setOnEditorActionListener (new TextView.OnEditorActionListener()
 	{
   	  public boolean onEditorAction (TextView v , int actionId, KeyEvent event)
      {
   	    if (actionId == EditorInfo.IME_ACTION_DONE ||
   	      (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
 	    {
   	      try { car4t.tIds[3] = Long.parseLong(tireIds[3].getText().toString() ,16); }
   	      catch (NumberFormatException e) { toast.show(); return true; }
          if (car4t.tIds[3] > 0xFFFFFFFFL) car4t.tIds[3] = 0xFFFFFFFFL;		
     	      tireIds[3].setText(Long.toHexString(car4t.tIds[3]).toUpperCase());
   	      return true;
 	    }
   	    return false;
   	  }
    });

    } 

   
    findViewById(R.id.buttonsave).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
    	 // Every field is parsed into parsedIds before any value is copied into car4t.tIds. A field that is
    	 // not hex text, such as the reset's "---", shows the toast, and nothing is saved.
    	 long[] parsedIds = new long[6];
    	 
    	 Log.d("save " , "onActivit "+car4t.TireMax);
    	 // Only the first car4t.TireMax fields are read. No 32-bit cap applies here, unlike the
    	 // Done/Enter path; text too large for a long also fails to parse and shows the toast.
    	 for (int i=0;i<car4t.TireMax;i++)
    	 {
    		 Log.d("save " , "onActivit "+i);
    		 try { parsedIds[i] = Long.parseLong(tireIds[i].getText().toString(), 16); }
    		 catch (NumberFormatException e) { toast.show(); return; }
    	 }
    	 for (int i=0;i<car4t.TireMax;i++)
       	 {
    		 Log.d("save " , "onActivit "+i+parsedIds[i]);
    		 car4t.tIds[i] = parsedIds[i];
       	 }
	     // savIDs sets the result before finish, which the result needs in order to reach the
	     // caller.
	     savIDs();
  	     finish();
	 }    
    });   	  
    // Reset changes only the field text; car4t.tIds and the saved values stay as they were. The
    // '-' characters pass the input filter.
    findViewById(R.id.buttonreset).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
    	 for (int i=0;i<car4t.TireMax;i++)
  	         tireIds[i].setText("---");
       }    
      });   	  
    }
  
  /**
   * A scan result sets both the field text and car4t.tIds[n], parsed as hex. Unlike the typed
   * path, it is not capped at 0xFFFFFFFF. A cancelled scan leaves both unchanged; a scan that is
   * not hex text shows the toast and leaves car4t.tIds[n] unchanged.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) 
  {
	  // One try covers every case, so a non-hex scan lands in the toast after its field text is
	  // already set, since setText runs before the parse.
	  try {
	  switch (requestCode)
	  {
	    case TIRE_0:
	    {
	      if (resultCode == Activity.RESULT_OK)
          {
	    	// The scanned text goes through the field's input filter, so a scan longer than eight
	    	// characters leaves the field empty while car4t.tIds still takes the parsed value.
	    	tireIds[0].setText(data.getExtras().getString(CaptureActivity.QR_CODE));
      		car4t.tIds[0] = Long.parseLong(data.getExtras().getString(CaptureActivity.QR_CODE) , 16);
          }
          break;
        }
    	case TIRE_1:
    	{
    	  if (resultCode == Activity.RESULT_OK)
          {
    	    tireIds[1].setText(data.getExtras().getString(CaptureActivity.QR_CODE));
      	    car4t.tIds[1] = Long.parseLong(data.getExtras().getString(CaptureActivity.QR_CODE) ,16);
          }
          break;
        }
        case TIRE_2:
        {
          if (resultCode == Activity.RESULT_OK)
          {
          tireIds[2].setText(data.getExtras().getString(CaptureActivity.QR_CODE));
          car4t.tIds[2] = Long.parseLong(data.getExtras().getString(CaptureActivity.QR_CODE) ,16);
          }
          break;
        }
        case TIRE_3:
        {
          if (resultCode == Activity.RESULT_OK)
          {
	        tireIds[3].setText(data.getExtras().getString(CaptureActivity.QR_CODE));
      	    car4t.tIds[3] = Long.parseLong(data.getExtras().getString(CaptureActivity.QR_CODE), 16);
          }
          break;
        }
        case TIRE_4:
        {
          if (resultCode == Activity.RESULT_OK)
          {
            tireIds[4].setText(data.getExtras().getString(CaptureActivity.QR_CODE));
            car4t.tIds[4] = Long.parseLong(data.getExtras().getString(CaptureActivity.QR_CODE), 16);
          }
          break;
        }
        case TIRE_5:
        {
          if (resultCode == Activity.RESULT_OK)
          {
            tireIds[5].setText(data.getExtras().getString(CaptureActivity.QR_CODE));
            car4t.tIds[5] = Long.parseLong(data.getExtras().getString(CaptureActivity.QR_CODE), 16);
          }
          break;
        }
        case REQUEST_ENABLE:
        {
          if (resultCode != Activity.RESULT_OK)
          {          
		     finish();
          }
          break;	
        }
      } 
	  } catch (NumberFormatException e) { toast.show(); }
    }
	   
    /**
     * Writes only the slots used by the current vehicle type, each type under its own keys: motor
     * stores tIds[0..1], motor21 and motor12 store three, car stores four and truck stores six. An
     * unknown type writes nothing but still commits and sets the result.
     */
    private void savIDs()
    {
      SharedPreferences.Editor PE = car4t.settings.edit();
      Log.d("save " , "onActivityResult "+car4t.VType);
      switch (car4t.VType)
      {
	    case car4t.motor:
        {
          PE.putLong(car4t.MotorId1, car4t.tIds[0]);
          PE.putLong(car4t.MotorId2, car4t.tIds[1]);
          break;
        }
        case car4t.car:
        {
	      PE.putLong(car4t.CarId1, car4t.tIds[0]);
          PE.putLong(car4t.CarId2, car4t.tIds[1]);
	      PE.putLong(car4t.CarId3, car4t.tIds[2]);
	      PE.putLong(car4t.CarId4, car4t.tIds[3]);
	      break;
        }
	    case car4t.truck:
	    {
	      PE.putLong(car4t.BusId1, car4t.tIds[0]);
          PE.putLong(car4t.BusId2, car4t.tIds[1]);
	      PE.putLong(car4t.BusId3, car4t.tIds[2]);
	      PE.putLong(car4t.BusId4, car4t.tIds[3]);

	      PE.putLong(car4t.BusId5, car4t.tIds[4]);
	      PE.putLong(car4t.BusId6, car4t.tIds[5]);
	      break;
	    }
	    case car4t.motor21:
	    {
	      PE.putLong(car4t.Motor21Id1, car4t.tIds[0]);
          PE.putLong(car4t.Motor21Id2, car4t.tIds[1]);
	      PE.putLong(car4t.Motor21Id3, car4t.tIds[2]);
	      break;
	    }
	    case car4t.motor12:
	    {
	      PE.putLong(car4t.Motor12Id1, car4t.tIds[0]);
          PE.putLong(car4t.Motor12Id2, car4t.tIds[1]);
	      PE.putLong(car4t.Motor12Id3, car4t.tIds[2]);
	      break;
  	    }
	  }
	  // commit writes synchronously before the activity finishes; its success flag is not checked.
	  PE.commit();
	  Intent intent = new Intent(this, car4t.class);
      // Result code 100 is neither RESULT_OK nor RESULT_CANCELED, so the caller has to test for
      // 100 itself.
      setResult(100, intent);
     }
     /**
      * Eight hex digits cover 32 bits, the same range as the 0xFFFFFFFF cap.
      */
     private static final int TIRE_ID_LENGTH = 8;
     InputFilter inputFilter_id = new InputFilter()
     {	
       // Returns null to accept an edit or "" to drop the whole inserted text. The length test
       // looks at the inserted text alone, not at dest, so it limits each single insertion such as
       // a paste or setText, and typing one key at a time can grow a field past eight characters.
       public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
       { 
	     if (source.length() <= TIRE_ID_LENGTH)
	     {
	       for (int i = start; i < end; i++) 
	       {
	         // Letters, digits, spaces, '-', '.' and '!' are allowed, so a non-hex letter such as
	         // G passes here and is rejected, with the toast, only when the text is parsed.
	         if(!Character.isLetterOrDigit(source.charAt(i)) && !Character.isSpaceChar(source.charAt(i)) && source.charAt(i)!='-'
	        	   && source.charAt(i)!='.' && source.charAt(i)!='!')
	         {
	           return "";
	         }
	       }
	       return null;
	     }
	     return "";
	   }
	  };
	
}
