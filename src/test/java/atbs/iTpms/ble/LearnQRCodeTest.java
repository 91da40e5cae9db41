/*
 * Tests the tyre ID entry screen that car4t's page 2 opens for result. Each test calls entry(),
 * which saves the monitor and the request that car4t made into two shared fields. The test then
 * drives the fields by typing, editor actions, Save, Reset or QR scans, and checks field text, the
 * static car4t.tIds and carIds, saved preferences and toasts. Results go back to car4t only where
 * a test passes them on with receiveResult.
 */
package atbs.iTpms.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LearnQRCodeTest {

  /**
   * Index i is tyre i; six entries cover the bus, the largest count in Host.SAVE_KEYS.
   */
  private static final int[] FIELDS = {R.id.tirID0, R.id.tirID1, R.id.tirID2, R.id.tirID3, R.id.tirID4, R.id.tirID5};

  private Host.Monitor monitor;
  /**
   * Holds the intent car4t started, so that a result can later be delivered back to monitor.screen
   * under the same request.
   */
  private ShadowActivity.IntentForResult asked;

  /** The ID entry screen as car4t's page 2 opens it, in QR (candID110) or typed (candID111) mode. */
  private LearnQRCodeActivity entry(int vehicleButton, int modeButton) throws Exception {
    monitor = Host.monitor(Host.launch(), vehicleButton);
    monitor.click(R.id.main_tab_message);
    monitor.click(modeButton);
    // The entry screen is built from car4t's own intent, so it gets whatever extras car4t put on
    // it, including the vehicle type.
    asked = shadowOf(monitor.screen).getNextStartedActivityForResult();
    return Robolectric.buildActivity(LearnQRCodeActivity.class, asked.intent).setup().get();
  }

  private static EditText field(Activity a, int i) {
    return (EditText) a.findViewById(FIELDS[i]);
  }

  /**
   * Clears the field, then appends one character at a time, so watchers and filters see each key
   * as they would from a keyboard.
   */
  private static void type(EditText f, String keys) {
    f.setText("");
    for (char c : keys.toCharArray()) f.getText().append(String.valueOf(c));
  }

  @Test
  public void typedIdsAreParsedCappedResetAndSaved() throws Exception {
    LearnQRCodeActivity e = entry(R.id.imageButton1, R.id.candID111);
    type(field(e, 0), "1a2b3c4d");
    // Done should upper-case the text and parse it into car4t.tIds[0].
    field(e, 0).onEditorAction(EditorInfo.IME_ACTION_DONE);
    assertEquals("1A2B3C4D", field(e, 0).getText().toString());
    assertEquals(0x1A2B3C4DL, car4t.tIds[0]);
    type(field(e, 1), "00ab");
    // Enter takes the same path as Done; "00ab" shows as "AB", so leading zeros are dropped.
    field(e, 1).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    assertEquals("AB", field(e, 1).getText().toString());
    // Nine digits, 0x1FFFFFFFF, exceed 32 bits, and the test expects the value held at FFFFFFFF.
    type(field(e, 2), "1FFFFFFFF");
    field(e, 2).onEditorAction(EditorInfo.IME_ACTION_DONE);
    assertEquals("FFFFFFFF", field(e, 2).getText().toString());
    assertEquals(0xFFFFFFFFL, car4t.tIds[2]);

    e.findViewById(R.id.buttonreset).performClick();
    // Reset puts "---" in the car's four fields.
    for (int i = 0; i < 4; i++) assertEquals("---", field(e, i).getText().toString());
    for (int i = 0; i < 4; i++) type(field(e, i), "C0DE000" + i);
    e.findViewById(R.id.buttonsave).performClick();
    // Keys are numbered from 1, so the fourth tyre, typed "C0DE0003", lands under Car_ID4.
    assertEquals(0xC0DE0003L, Host.prefs().getLong("Car_ID4", -1));
    assertEquals(100, shadowOf(e).getResultCode());
    assertTrue(e.isFinishing());
    // Hands the result back as the system would; car4t then shows tyre 1 in textView13 and copies
    // the IDs into carIds.
    shadowOf(monitor.screen).receiveResult(asked.intent, 100, shadowOf(e).getResultIntent());
    assertEquals("C0DE0000", monitor.text(R.id.textView13));
    assertEquals(0xC0DE0001L, car4t.carIds[1]);
  }

  @Test
  public void tyreFieldsTakeOnlyShortIdText() throws Exception {
    LearnQRCodeActivity e = entry(R.id.imageButton1, R.id.candID111);
    // A non-hex character, or more than eight characters, leaves the field empty; eight hex digits
    // are kept.
    field(e, 0).setText("12#4");
    assertEquals("", field(e, 0).getText().toString());
    field(e, 0).setText("123456789");
    assertEquals("", field(e, 0).getText().toString());
    field(e, 0).setText("DEADBEEF");
    assertEquals("DEADBEEF", field(e, 0).getText().toString());
  }

  @Test
  public void entriesThatAreNotHexAreRejectedAndLeaveIdsAndPreferences() throws Exception {
    LearnQRCodeActivity e = entry(R.id.imageButton1, R.id.candID111);
    // A copy of the static array, so the final check can see any change.
    long[] before = car4t.tIds.clone();
    String rejected = e.getString(R.string.id_out_of_range);
    e.findViewById(R.id.buttonreset).performClick();
    // After Reset every field holds "---", and saving that is rejected with the out-of-range
    // toast.
    e.findViewById(R.id.buttonsave).performClick();
    assertEquals(rejected, ShadowToast.getTextOfLatestToast());
    type(field(e, 0), "ABCD");
    // One bad field among good ones rejects the whole save.
    type(field(e, 3), "XYZ");
    // Clears the last toast, so each check sees only a toast from the step just before it.
    ShadowToast.reset();
    e.findViewById(R.id.buttonsave).performClick();
    assertEquals(rejected, ShadowToast.getTextOfLatestToast());
    // Done on a cleared field; Next comes with no key event.
    type(field(e, 1), "");
    ShadowToast.reset();
    field(e, 1).onEditorAction(EditorInfo.IME_ACTION_DONE);
    assertEquals(rejected, ShadowToast.getTextOfLatestToast());
    field(e, 1).onEditorAction(EditorInfo.IME_ACTION_NEXT);
    ShadowToast.reset();
    // A scan result whose text is not hex is rejected like a typed one.
    e.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.QR_CODE, "HELLO"));
    assertEquals(rejected, ShadowToast.getTextOfLatestToast());
    assertTrue(Arrays.equals(before, car4t.tIds));
    assertFalse(Host.prefs().contains("Car_ID1"));
    assertFalse(e.isFinishing());
  }

  @Test
  public void savedIdsGoUnderEachVehicleTypesKeys() throws Exception {
    // Each row gives a button, a key prefix and a tyre count; for example, the 2-tyre motor saves
    // "52000001" under Motor_ID2 as 0x52000001.
    for (Object[] type : Host.SAVE_KEYS) {
      LearnQRCodeActivity e = entry((Integer) type[0], R.id.candID111);
      int tyres = (Integer) type[2];
      for (int i = 0; i < tyres; i++) type(field(e, i), "5" + tyres + "00000" + i);
      e.findViewById(R.id.buttonsave).performClick();
      for (int i = 0; i < tyres; i++) {
        assertEquals(Long.parseLong("5" + tyres + "00000" + i, 16), Host.prefs().getLong((String) type[1] + (i + 1), -1));
      }
    }
  }

  /** A 640x480 NV21 preview frame, white, with the QR code of text drawn in it when not null. */
  private static byte[] frame(String text) throws Exception {
    // NV21 is a 640x480 luma plane followed by half-size chroma: 307200 + 153600 = 460800 bytes.
    byte[] nv21 = new byte[640 * 480 * 3 / 2];
    Arrays.fill(nv21, 0, 640 * 480, (byte) 0xFF);
    // Luma 0xFF is white and chroma 0x80 is neutral, so the frame is plain white.
    Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 0x80);
    if (text != null) {
      BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
      for (int y = 0; y < 300; y++) {
        // Dark modules get luma 0; the offsets (640-300)/2 = 170 and (480-300)/2 = 90 centre the
        // code.
        for (int x = 0; x < 300; x++) if (qr.get(x, y)) nv21[(y + 90) * 640 + x + 170] = 0;
      }
    }
    return nv21;
  }

  private static Camera camera(CaptureActivity capture) throws Exception {
    // Reads the manager's field named camera by reflection, so the shadow camera can be fed
    // preview frames.
    Field f = capture.getCameraManager().getClass().getDeclaredField("camera");
    f.setAccessible(true);
    return (Camera) f.get(capture.getCameraManager());
  }

  @Test
  public void qrScanFillsTheTappedFieldAfterAFrameWithoutACode() throws Exception {
    LearnQRCodeActivity e = entry(R.id.imageButton1, R.id.candID110);
    field(e, 0).performClick();
    ShadowActivity.IntentForResult scan = shadowOf(e).getNextStartedActivityForResult();
    assertEquals(1, scan.requestCode);
    CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
    SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
    // Calls every registered callback by hand, in place of the system creating the preview
    // surface.
    for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
      cb.surfaceCreated(preview.getHolder());
    }
    assertTrue(capture.getViewfinder().isShown());
    // A frame with no code must leave the capture screen open; only the frame with a code finishes
    // it with RESULT_OK.
    shadowOf(camera(capture)).invokePreviewCallback(frame(null));
    Host.idle(0);
    assertFalse(capture.isFinishing());
    shadowOf(camera(capture)).invokePreviewCallback(frame("7E57AB1E"));
    Host.idle(0);
    assertTrue(capture.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
    shadowOf(e).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    assertEquals("7E57AB1E", field(e, 0).getText().toString());
    assertEquals(0x7E57AB1EL, car4t.tIds[0]);
  }

  @Test
  public void eachRequestCodeFillsItsOwnFieldAndACancelLeavesIt() throws Exception {
    LearnQRCodeActivity e = entry(R.id.imageButton5, R.id.candID110);
    for (int i = 0; i < 6; i++) {
      field(e, i).performClick();
      ShadowActivity.IntentForResult scan = shadowOf(e).getNextStartedActivityForResult();
      // Field i asks with request code i + 1, and the result fills only that field; fields not yet
      // scanned still show "0".
      assertEquals(i + 1, scan.requestCode);
      shadowOf(e).receiveResult(scan.intent, Activity.RESULT_OK,
          new Intent().putExtra(CaptureActivity.QR_CODE, "A000000" + i));
      for (int j = 0; j < 6; j++) {
        assertEquals(j <= i ? "A000000" + j : "0", field(e, j).getText().toString());
      }
    }
    field(e, 2).performClick();
    ShadowActivity.IntentForResult scan = shadowOf(e).getNextStartedActivityForResult();
    CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
    // Back cancels with no result intent, and field 2 keeps its earlier scanned value, both in the
    // text and in tIds.
    capture.onBackPressed();
    assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
    assertNull(shadowOf(capture).getResultIntent());
    shadowOf(e).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
    assertEquals("A0000002", field(e, 2).getText().toString());
    assertEquals(0xA0000002L, car4t.tIds[2]);
  }
}
