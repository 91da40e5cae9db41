/*
 * Covers the monitor screen's live tab for each vehicle type: readings, the colours set by limits,
 * fault bits, alarm sound, notifications and their repeats, and the leak banner. It also covers
 * the timeout of an unheard tyre, frame checks, cleanup on close and the mute and bluetooth icons.
 * Readings go in through Host.hear as a temperature, a pressure in psi and a voltage byte, and
 * Host.idle lets time pass. Where ticks must be counted, the screen's task is run by hand. Every
 * type shows FA020304 for its first tyre and 0A020304 for its second by default.
 */
package atbs.iTpms.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Car4tTest {

  /**
   * Finds a notification by the id it was posted under, using the Robolectric shadow of the system
   * notification manager.
   */
  private static Notification posted(int id) {
    NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
    return shadowOf(nm).getNotification(id);
  }

  @Test
  public void liveReadingsForEveryVehicleType() throws Exception {
    HomeScreen home = Host.launch();
    // button, its last tyre's default ID, and that tyre's temperature, pressure and voltage labels
    Object[][] types = {
        {R.id.imageButton4, Host.CAR2, R.id.textView5, R.id.textView4, R.id.textView6},
        {R.id.imageButton1, 0x8A020304L, R.id.textView11, R.id.textView10, R.id.textView12},
        {R.id.imageButton5, 0x7A020305L, R.id.textView19, R.id.textView18, R.id.textView20},
        {R.id.imageButton2, 0x7A020304L, R.id.textView8, R.id.textView7, R.id.textView9},
        {R.id.imageButton3, 0x7A020304L, R.id.textView8, R.id.textView7, R.id.textView9}};
    // Each type gets its own monitor, opened from the same home screen. 150 shows as 3 V and 140
    // as 2.8 V, so the voltage byte counts fiftieths of a volt.
    for (Object[] type : types) {
      Host.Monitor m = Host.monitor(home, (Integer) type[0]);
      assertEquals("FA020304", m.text(R.id.textView13));
      assertEquals("0A020304", m.text(R.id.textView14));
      m.hear(Host.CAR1, 30, 32, 150);
      assertEquals("30 \u2103", m.text(R.id.textView2));
      assertEquals("32 psi", m.text(R.id.textView1));
      assertEquals("3 V", m.text(R.id.textView3));
      assertEquals(Color.GREEN, m.color(R.id.textView1));
      // Each row's last tyre must show its own reading on that tyre's three labels.
      m.hear((Long) type[1], 25, 35, 140);
      assertEquals("25 \u2103", m.text((Integer) type[2]));
      assertEquals("35 psi", m.text((Integer) type[3]));
      assertEquals("2.8 V", m.text((Integer) type[4]));
      // An ID that belongs to no tyre, even with out-of-range values, changes no label and sets no
      // fault bit.
      m.hear(0x12345678L, 90, 10, 100);
      assertEquals("30 \u2103", m.text(R.id.textView2));
      assertEquals(0, m.screen.tirefault);
    }
  }

  @Test
  public void faultRaisesAlarmImageSoundAndNotificationsThatRepeat() throws Exception {
    Host.Monitor m = Host.car();
    // 80 ℃ is above the default 65 ℃ limit. One reading turns the label red, shows the alarm
    // image, plays notify once and posts notification 1.
    m.hear(Host.CAR1, 80, 32, 150);
    assertEquals(Color.RED, m.color(R.id.textView2));
    assertEquals(R.drawable.alarm, Host.res(m.screen.findViewById(R.id.imageView2).getBackground()));
    assertEquals(1, Host.played.size());
    assertEquals(Host.sound(R.raw.notify), Host.played.get(0));
    Notification first = posted(1);
    assertEquals(m.screen.getString(R.string.iTpmSystem_Notices), shadowOf(first).getContentTitle());
    assertEquals(m.screen.getString(R.string.NoticesTH), shadowOf(first).getContentText());
    // While the fault stays, the sound plays again every 30 seconds. After 60 seconds,
    // notification 6 carries the general fault text.
    Host.idle(30000);
    assertEquals("the alarm repeats while the fault stays", 2, Host.played.size());
    Host.idle(30000);
    assertEquals(m.screen.getString(R.string.NoticesFault), shadowOf(posted(6)).getContentText());
    // A normal reading clears every fault bit and removes the alarm image.
    m.hear(Host.CAR1, 30, 32, 150);
    assertEquals(0, m.screen.tirefault);
    assertNull(m.screen.findViewById(R.id.imageView2).getBackground());
    // After all notifications are cancelled, a new fault must post notification 6 again within 60
    // seconds, so the repeat happens every time and not just once.
    Host.idle(60000);
    ((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    m.hear(Host.CAR1, 80, 32, 150);
    Host.idle(60000);
    assertNotNull("a later fault repeats its notification too", posted(6));
  }

  @Test
  public void faultBitsAreSetAndClearedPerTyreAndNameTheirCategory() throws Exception {
    Host.Monitor m = Host.car();
    // A front pressure of 20, under the 27 psi low limit, sets 0x2. The rear tyre's voltage byte
    // 120 (2.4 V) adds 0x400 in yellow. 50 psi on the second tyre adds 0x20, giving 0x2 | 0x400 |
    // 0x20 = 0x422.
    m.hear(Host.CAR1, 30, 20, 150);
    assertEquals(0x2, m.screen.tirefault);
    assertEquals(Color.RED, m.color(R.id.textView1));
    assertEquals(m.screen.getString(R.string.NoticesFPH), shadowOf(posted(2)).getContentText());
    m.hear(0x7A020304L, 30, 32, 120);
    assertEquals(0x402, m.screen.tirefault);
    assertEquals(Color.YELLOW, m.color(R.id.textView9));
    assertEquals(m.screen.getString(R.string.NoticesRVL), shadowOf(posted(5)).getContentText());
    m.hear(Host.CAR2, 30, 50, 150);
    assertEquals(0x422, m.screen.tirefault);
    // Normal readings from all three tyres bring tirefault back to 0.
    m.hear(Host.CAR1, 30, 32, 150);
    m.hear(0x7A020304L, 30, 32, 150);
    m.hear(Host.CAR2, 30, 32, 150);
    assertEquals(0, m.screen.tirefault);
  }

  @Test
  public void sustainedPressureDropShowsTheLeakBanner() throws Exception {
    Host.Monitor m = Host.car();
    View banner = m.screen.findViewById(R.id.leakage);
    // The drop from 32 to 31 starts the count. Seven more readings at 30 bring up the banner and
    // turn the pressure label orange, 0xFFFF8000.
    m.hear(Host.CAR1, 30, 32, 150);
    m.hear(Host.CAR1, 30, 31, 150);
    for (int i = 0; i < 7; i++) {
      assertEquals(View.INVISIBLE, banner.getVisibility());
      m.hear(Host.CAR1, 30, 30, 150);
    }
    assertEquals(View.VISIBLE, banner.getVisibility());
    assertEquals(0xFFFF8000, m.color(R.id.textView1));
    m.hear(Host.CAR1, 30, 30, 150);
    assertEquals("the count drops back, so every second reading trips it", View.INVISIBLE, banner.getVisibility());
    m.hear(Host.CAR1, 30, 30, 150);
    assertEquals(View.VISIBLE, banner.getVisibility());
    m.hear(Host.CAR1, 20, 28, 150);
    assertEquals("a colder reading is the new baseline", View.INVISIBLE, banner.getVisibility());
  }

  @Test
  public void unheardTyreTimesOutAndDropsItsFaults() throws Exception {
    Host.Monitor m = Host.car();
    m.hear(Host.CAR1, 80, 32, 150);
    // The reading survives 12000 hand-run ticks. The next tick shows "???" for temperature and
    // pressure, greys the voltage and drops the tyre's fault bits.
    for (int i = 0; i < 12000; i++) m.screen.task.run();
    assertEquals("80 \u2103", m.text(R.id.textView2));
    m.screen.task.run();
    assertEquals("???", m.text(R.id.textView2));
    assertEquals("???", m.text(R.id.textView1));
    assertEquals(Color.LTGRAY, m.color(R.id.textView3));
    assertEquals(0, m.screen.tirefault);
  }

  @Test
  public void framesWithABadChecksumOrHeaderAreDropped() throws Exception {
    Host.Monitor m = Host.car();
    // These bytes sum to 512, so the checksum byte is 0 and the frame is dropped.
    m.hear(Host.CAR1, 30, 32, 141);
    assertEquals("---", m.text(R.id.textView2));
    // With 142 the bytes sum to 513, so this frame is accepted and shown.
    m.hear(Host.CAR1, 30, 32, 142);
    assertEquals("30 \u2103", m.text(R.id.textView2));
    // Frames as the handler takes them: a wrong checksum or header changes nothing, and a car
    // battery frame whose three bytes agree is shown with the next reading.
    Field field = car4t.class.getDeclaredField("mHandler");
    field.setAccessible(true);
    Handler frames = (Handler) field.get(m.screen);
    byte[][] sent = {{'T', 'P', 'V', 0x2C, (byte) 0xFA, 2, 3, 4, 100, 40, (byte) 150, 0x10},
        {'T', 'P', 'X', 0x2C, (byte) 0xFA, 2, 3, 4, 100, 40, (byte) 150, 0x25},
        {'C', 'A', 'R', 125, 125, 125, 0, 0, 0, 0, 0, 0}};
    for (byte[] frame : sent) frames.obtainMessage(car4t.MESSAGE_READ, 12, -1, frame).sendToTarget();
    Host.idle(100);
    assertEquals("30 \u2103", m.text(R.id.textView2));
    m.hear(Host.CAR2, 30, 32, 150);
    // The battery byte 125 reads as 12.5 V in blue, and BatteryField becomes visible.
    assertEquals(View.VISIBLE, m.screen.findViewById(R.id.BatteryField).getVisibility());
    assertEquals("12.5 V", m.text(R.id.textBattery));
    assertEquals(Color.BLUE, m.color(R.id.textBattery));
    // The leading zero of an ID below 0x10000000 shows.
    m.hear(Host.CAR2, 31, 33, 150);
    assertEquals("0A020304", m.text(R.id.textView14));
    assertEquals("31 \u2103", m.text(R.id.textView5));
    // The candidate list prefixes a single zero instead of padding to eight digits, so 0x00ABCDEF
    // reads 0ABCDEF, seven characters.
    m.click(R.id.main_tab_message);
    m.hear(0x00ABCDEFL, 30, 32, 150);
    Host.idle(500);
    assertEquals("0ABCDEF", m.text(R.id.candID0));
  }

  @Test
  public void closedMonitorStopsScanningAndReleasesItsCrashHandler() throws Exception {
    HomeScreen home = Host.launch();
    // Destroying the monitor must leave the default uncaught-exception handler as it was before
    // the monitor opened. Twenty seconds later, its scan callback must no longer be queued.
    Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
    Host.Monitor m = Host.monitor(home, R.id.imageButton1);
    m.controller.pause().stop().destroy();
    assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
    Host.idle(20000);
    assertFalse(Host.callbacks().contains(m.scan));
  }

  @Test
  public void infoButtonMutesAndSavesGoBackClosesAndBluetoothShows() throws Exception {
    Host.Monitor m = Host.car();
    assertEquals(R.drawable.btcnt, m.image(R.id.btcnt0));
    // On the live tab, Infobun0 toggles muting. It stores Alarm_onoff and swaps the icon, and
    // while muted a fault plays nothing; a second press restores both.
    m.click(R.id.Infobun0);
    assertEquals(R.drawable.speaker_mute, m.image(R.id.Infobun0));
    assertFalse(Host.prefs().getBoolean("Alarm_onoff", true));
    Host.played.clear();
    m.hear(Host.CAR1, 80, 32, 150);
    assertEquals("muted: no alarm sound", 0, Host.played.size());
    m.click(R.id.Infobun0);
    assertEquals(R.drawable.sound, m.image(R.id.Infobun0));
    assertTrue(Host.prefs().getBoolean("Alarm_onoff", false));
    // With the adapter switched off, a reading followed by one task run sets btcnt0 to the btlos
    // icon.
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
    m.hear(Host.CAR1, 30, 32, 150);
    m.screen.task.run();
    assertEquals(R.drawable.btlos, m.image(R.id.btcnt0));
    // goback0 finishes the monitor screen.
    m.click(R.id.goback0);
    assertTrue(m.screen.isFinishing());
  }
}
