/*
 * Drives the monitor screen's ID, limits and sound tabs, its QR and typed ID entry, options menu,
 * rotation, saved state and two static helpers. Host is the harness: hear reports a tyre ID with a
 * temperature, a pressure in psi and a voltage byte, and idle lets the given milliseconds of
 * queued work run. The ID tests follow an ID from a candidate field into a tyre slot, then through
 * the save dialog into the preference keys. The limits tests check unit conversions, when values
 * are stored and which tyres the changed limits colour.
 */
package atbs.iTpms.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Car4tPagesTest {

  /**
   * Confirms the dialog titled idsave with its positive button and runs queued work, so the IDs
   * reach preferences. It is called right after buttonsave or after an entry result.
   */
  private static void keepIds() {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(Host.app().getString(R.string.idsave), shadowOf(dialog).getTitle());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Host.idle(0);
  }

  @Test
  public void idPageListsCandidatesMovesThemIntoSlotsAndKeepsThemOnYes() throws Exception {
    Host.Monitor m = Host.car();
    m.click(R.id.main_tab_message);
    // Half a second after an ID is first heard it is listed in the first candidate field, drawn in
    // red.
    m.hear(0x0B0C0D0EL, 30, 32, 150);
    Host.idle(500);
    assertEquals("0B0C0D0E", m.text(R.id.candID0));
    assertEquals(Color.RED, m.color(R.id.candID0));
    // Picking a candidate moves it into the first slot and sets its field to "0". Picking the slot
    // then clears both its text and tIds[0].
    m.click(R.id.candID0);
    assertEquals("0B0C0D0E", m.text(R.id.tirID0));
    assertEquals("0", m.text(R.id.candID0));
    m.click(R.id.tirID0);
    assertEquals(0, car4t.tIds[0]);
    assertEquals("0", m.text(R.id.tirID0));
    m.hear(0x11223344L, 30, 32, 150);
    Host.idle(500);
    // Reset shows "0" in every candidate field. Yet half a second later the last heard ID is
    // listed again and can be picked.
    m.click(R.id.buttonreset);
    for (int id : new int[] {R.id.candID0, R.id.candID1, R.id.candID11}) assertEquals("0", m.text(id));
    Host.idle(500);
    m.click(R.id.candID0);
    m.click(R.id.buttonsave);
    // Only slot one is filled, so the save shows it on the first tyre and leaves the second at
    // "---". After the dialog, Car_ID2 is stored as 0.
    assertEquals("11223344", m.text(R.id.textView13));
    assertEquals("---", m.text(R.id.textView2));
    keepIds();
    assertEquals(0x11223344L, Host.prefs().getLong("Car_ID1", -1));
    assertEquals(0L, Host.prefs().getLong("Car_ID2", -1));
    m.click(R.id.main_tab_message);
    // On the ID tab, Infobun0 opens the learning help instead of toggling the sound.
    m.click(R.id.Infobun0);
    learning help = Host.follow(m.screen, learning.class).get();
    for (int id : new int[] {R.id.learntv1, R.id.learntv2, R.id.learntv3, R.id.lerntv4, R.id.learntv5, R.id.learntv6}) {
      assertTrue(help.findViewById(id).isShown());
    }
    help.findViewById(R.id.learnreturn).performClick();
    assertTrue(help.isFinishing());
  }

  @Test
  public void candidatesAreListedOnceAndAtMostTwelve() throws Exception {
    Host.Monitor m = Host.car();
    m.click(R.id.main_tab_message);
    // Thirteen IDs are each heard twice, with half a second after every hearing.
    for (int i = 1; i <= 13; i++) {
      m.hear(0x1000 + i, 30, 32, 150);
      Host.idle(500);
      m.hear(0x1000 + i, 30, 32, 150);
      Host.idle(500);
    }
    int[] fields = {R.id.candID0, R.id.candID1, R.id.candID2, R.id.candID3, R.id.candID4, R.id.candID5,
        R.id.candID6, R.id.candID7, R.id.candID8, R.id.candID9, R.id.candID10, R.id.candID11};
    // The fields must hold the first twelve IDs in order of first hearing, each once, with the
    // thirteenth dropped. The text is "0" plus the hex digits, so 0x1001 reads "01001".
    for (int i = 0; i < 12; i++) assertEquals("0" + Long.toHexString(0x1001 + i).toUpperCase(), m.text(fields[i]));
  }

  @Test
  public void savedIdsGoUnderEachVehicleTypesKeys() throws Exception {
    // Each SAVE_KEYS row gives a vehicle button, a preference key prefix and a tyre count. The IDs
    // 0x20000000 + 16 x tyres + i differ between types, so a value left over from an earlier type
    // fails the check. Keys are one-based: a four-tyre type stores under prefix1 to prefix4.
    HomeScreen home = Host.launch();
    int[] cands = {R.id.candID0, R.id.candID1, R.id.candID2, R.id.candID3, R.id.candID4, R.id.candID5};
    for (Object[] type : Host.SAVE_KEYS) {
      Host.Monitor m = Host.monitor(home, (Integer) type[0]);
      int tyres = (Integer) type[2];
      m.click(R.id.main_tab_message);
      for (int i = 0; i < tyres; i++) {
        m.hear(0x20000000L + 16 * tyres + i, 30, 32, 150);
        Host.idle(500);
      }
      for (int i = 0; i < tyres; i++) m.click(cands[i]);
      m.click(R.id.buttonsave);
      keepIds();
      for (int i = 0; i < tyres; i++) {
        assertEquals(0x20000000L + 16 * tyres + i, Host.prefs().getLong((String) type[1] + (i + 1), -1));
      }
    }
  }

  @Test
  public void limitsAndUnitsShowSaveAndApply() throws Exception {
    Host.Monitor m = Host.car();
    m.click(R.id.main_tab_myExam);
    // Defaults: a temperature high limit of 65 ℃, a front low limit of 27 psi and the PUSeekBar at
    // 45.
    assertEquals("65 \u2103", m.text(R.id.TUTextView));
    assertEquals("27 psi", m.text(R.id.fPDTextView));
    assertEquals(45, ((SeekBar) m.screen.findViewById(R.id.PUSeekBar)).getProgress());
    // Switching to Fahrenheit converts the shown limit, 65 x 9 / 5 + 32 = 149, and stores TempUnit
    // as 1 at once.
    m.click(R.id.buttonDeg);
    assertEquals("149 \u2109", m.text(R.id.TUTextView));
    assertEquals(1, Host.prefs().getInt("TempUnit", 0));
    String[] front = {"310 kPa", "3.16 kg", "3.1 Bar", "45 psi"};
    // Each buttonPres press steps the unit and stores it: 1 kPa, 2 kg, 3 Bar, then 0 psi. The 45
    // psi front high limit reads 45 x 6.895 = 310 kPa, 3.16 kg and 3.1 Bar.
    for (int unit = 0; unit < 4; unit++) {
      m.click(R.id.buttonPres);
      assertEquals(front[unit], m.text(R.id.fPUTextView));
      assertEquals((unit + 1) % 4, Host.prefs().getInt("PressUnit", -1));
    }
    ((SeekBar) m.screen.findViewById(R.id.TUSeekBar)).setProgress(25);
    ((SeekBar) m.screen.findViewById(R.id.fPDSeekBar)).setProgress(35);
    // The seek bar shows 25 ℃ as 77 ℉ but stores nothing until the page is left for
    // main_tab_addExam.
    assertEquals("77 \u2109", m.text(R.id.TUTextView));
    assertEquals(65, Host.prefs().getInt("Temperature_High_Limit", 65));
    m.click(R.id.main_tab_addExam);
    assertEquals(25, Host.prefs().getInt("Temperature_High_Limit", 65));
    // Under the new limits, 30 ℃ (86 ℉) is over 25 and turns red, and 32 psi is under the front
    // low limit of 35. fPDSeekBar moved only that front limit.
    m.hear(Host.CAR1, 30, 32, 150);
    assertEquals("86 \u2109", m.text(R.id.textView2));
    assertEquals(Color.RED, m.color(R.id.textView2));
    assertEquals("the front low limit applies", Color.RED, m.color(R.id.textView1));
    m.hear(0x7A020304L, 20, 32, 150);
    assertEquals("the rear limits do not", Color.GREEN, m.color(R.id.textView7));
  }

  @Test
  public void readingsInEveryPressureUnit() throws Exception {
    // The unit is stepped before each reading, so 32 psi shows in kPa, kg, Bar and then psi again.
    // 32 x 6.895 = 220.6 shows as 220, not 221, and 32 x 0.0703 = 2.25.
    Host.Monitor m = Host.car();
    String[] shown = {"220 kPa", "2.25 \u338f", "2.21 Bar", "32 psi"};
    for (String expected : shown) {
      m.click(R.id.main_tab_myExam);
      m.click(R.id.buttonPres);
      m.click(R.id.main_tab_addExam);
      m.hear(Host.CAR1, 30, 32, 150);
      assertEquals(expected, m.text(R.id.textView1));
    }
  }

  @Test
  public void alarmSoundPageChoosesTheAlarm() throws Exception {
    // The sound tab lists Sound 1 to Sound 21. Tapping EditText01 previews alarm13 and leaving the
    // tab stores it as Alarm_No. After that, a fault plays only that sound, once.
    Host.Monitor m = Host.car();
    m.click(R.id.main_tab_settings);
    assertEquals("Sound 1", m.text(R.id.alarmID0));
    assertEquals("Sound 21", m.text(R.id.EditText09));
    m.click(R.id.EditText01);
    assertEquals(Host.sound(R.raw.alarm13), Host.played.get(Host.played.size() - 1));
    m.click(R.id.main_tab_addExam);
    assertEquals(R.raw.alarm13, Host.prefs().getInt("Alarm_No", 0));
    Host.played.clear();
    m.hear(Host.CAR1, 80, 32, 150);
    assertEquals(java.util.Collections.singletonList(Host.sound(R.raw.alarm13)), Host.played);
  }

  @Test
  public void qrAndTypedEntryOpenAndTheirSaveCommitsIds() throws Exception {
    // candID110 sets LearnQRCodeActivity.workingMode to 0 and candID111 sets it to 1; the entry
    // screen is started for a result. The test plants the ID in tIds[0] and answers with result
    // code 100, which fills the first tyre's slot.
    Host.Monitor m = Host.car();
    m.click(R.id.main_tab_message);
    m.click(R.id.candID110);
    assertEquals(0, LearnQRCodeActivity.workingMode);
    m.click(R.id.candID111);
    assertEquals(1, LearnQRCodeActivity.workingMode);
    ShadowActivity.IntentForResult asked = shadowOf(m.screen).getNextStartedActivityForResult();
    assertEquals(LearnQRCodeActivity.class.getName(), asked.intent.getComponent().getClassName());
    car4t.tIds[0] = 0x0C0D0E0FL;
    shadowOf(m.screen).receiveResult(asked.intent, 100, new Intent());
    assertEquals("0C0D0E0F", m.text(R.id.textView13));
    keepIds();
    assertEquals(0x0C0D0E0FL, Host.prefs().getLong("Car_ID1", -1));
  }

  @Test
  public void optionsMenuHasItsTwoItems() throws Exception {
    // The menu holds exactly secure_connect_scan and removebond, and selecting removebond reports
    // the item as handled.
    Host.Monitor m = Host.car();
    RoboMenu menu = new RoboMenu(m.screen);
    m.screen.onCreateOptionsMenu(menu);
    assertEquals(2, menu.size());
    assertEquals(m.screen.getString(R.string.secure_connect), menu.findItem(R.id.secure_connect_scan).getTitle());
    assertEquals(m.screen.getString(R.string.un_bond), menu.findItem(R.id.removebond).getTitle());
    assertTrue(m.screen.onOptionsItemSelected(menu.findItem(R.id.removebond)));
  }

  @Test
  public void rotationKeepsThePageAndSavedStateRestoresTypeAndPage() throws Exception {
    // A change to landscape keeps the same activity instance, and the limits page stays on screen.
    Host.Monitor m = Host.car();
    m.click(R.id.main_tab_myExam);
    Configuration turned = new Configuration(m.screen.getResources().getConfiguration());
    turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
    m.controller.configurationChange(turned);
    assertSame(m.screen, m.controller.get());
    assertTrue(m.screen.findViewById(R.id.TUSeekBar).isShown());

    Host.Monitor truck = Host.monitor(Host.launch(), R.id.imageButton5);
    truck.click(R.id.main_tab_message);
    android.os.Bundle saved = new android.os.Bundle();
    truck.controller.pause().saveInstanceState(saved).stop();
    car4t.VType = 2; // as a new process starts
    // Rebuilt from the saved bundle with VType reset to 2, the screen must restore type 3, six
    // tyres and the ID page, where tirID5 is visible.
    car4t again = org.robolectric.Robolectric.buildActivity(car4t.class, truck.screen.getIntent()).setup(saved).get();
    assertEquals(3, car4t.VType);
    assertEquals(6, car4t.TireMax);
    assertTrue(again.findViewById(R.id.tirID5).isShown());
  }

  @Test
  public void accuracyAndRemoveBondHelpers() throws Exception {
    // The expected values pin calculateAccuracy: equal arguments give 1.01076, and -70 against -59
    // gives about 3.47. -50 gives (50 / 59) to the tenth power, and a second argument of 0 gives
    // -1.
    assertEquals(1.01076, car4t.calculateAccuracy(-59, -59), 1e-5);
    assertEquals(3.47, car4t.calculateAccuracy(-59, -70), 0.01);
    assertEquals(Math.pow(50 / 59.0, 10), car4t.calculateAccuracy(-59, -50), 1e-12);
    assertEquals(-1.0, car4t.calculateAccuracy(-59, 0), 0);
    // With the shadow device accepting the bond removal, removeBond returns true and leaves
    // BOND_NONE. A class without a removeBond method throws NoSuchMethodException.
    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
    shadowOf(device).setCreatedBond(true);
    assertTrue(car4t.removeBond(BluetoothDevice.class, device));
    assertEquals(BluetoothDevice.BOND_NONE, device.getBondState());
    try {
      car4t.removeBond(Object.class, device);
      fail("a class without removeBond");
    } catch (NoSuchMethodException expected) {
    }
  }
}
