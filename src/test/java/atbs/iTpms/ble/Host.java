package atbs.iTpms.ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Test helper: plays the host's part (launcher, radio, media) the way the program is joined. */
final class Host {

  /** The car's default IDs of tyres 1 and 2. */
  static final long CAR1 = 0xFA020304L, CAR2 = 0x0A020304L;

  /** Each vehicle button, the preference keys its IDs are saved under, and its tyre count. */
  static final Object[][] SAVE_KEYS = {{R.id.imageButton4, "Motor_ID", 2}, {R.id.imageButton1, "Car_ID", 4},
      {R.id.imageButton5, "Bus_ID", 6}, {R.id.imageButton2, "Motor21_ID", 3}, {R.id.imageButton3, "Motor12_ID", 3}};

  /** Every raw sound asked for, in order. */
  static final List<DataSource> played = new ArrayList<>();

  static DataSource sound(int rawId) {
    return DataSource.toDataSource("android.resource://atbs.iTpms.ble/" + rawId);
  }

  static int res(android.graphics.drawable.Drawable d) {
    return d == null ? 0 : shadowOf(d).getCreatedFromResId();
  }

  static android.content.SharedPreferences prefs() {
    return app().getSharedPreferences("iTPMS.dat", 0);
  }

  static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  /** Starts the launcher's activity as a phone does, with the app's sounds playable. */
  static HomeScreen launch() throws Exception {
    played.clear();
    ShadowMediaPlayer.setMediaInfoProvider(source -> {
      played.add(source);
      return new ShadowMediaPlayer.MediaInfo(100, 0);
    });
    // A static count of task runs outlives each screen: start every test with fresh tyres.
    Field timers = car4t.class.getDeclaredField("TireTimer");
    timers.setAccessible(true);
    timers.set(null, new int[6]);
    Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    return (HomeScreen) Robolectric.buildActivity(
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
        .setup().get();
  }

  /** Starts whatever activity `from` asked for last, as the system would. */
  static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
    Intent next = shadowOf(from).getNextStartedActivity();
    if (!next.getComponent().getClassName().equals(cls.getName())) {
      throw new AssertionError("started " + next.getComponent());
    }
    return Robolectric.buildActivity(cls, next).setup();
  }

  /** The monitor as a tap on the home screen's vehicle button opens it, with Bluetooth on. */
  static Monitor monitor(HomeScreen home, int vehicleButton) {
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    Set<BluetoothAdapter.LeScanCallback> before = callbacks();
    home.findViewById(vehicleButton).performClick();
    Monitor m = new Monitor(follow(home, car4t.class));
    Set<BluetoothAdapter.LeScanCallback> added = callbacks();
    added.removeAll(before);
    m.scan = added.iterator().next();
    idle(200);
    played.clear();
    return m;
  }

  static Monitor car() throws Exception {
    return monitor(launch(), R.id.imageButton1);
  }

  static Set<BluetoothAdapter.LeScanCallback> callbacks() {
    return new HashSet<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks());
  }

  static void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  static final class Monitor {
    final ActivityController<car4t> controller;
    final car4t screen;
    BluetoothAdapter.LeScanCallback scan;

    Monitor(ActivityController<car4t> controller) {
      this.controller = controller;
      this.screen = controller.get();
    }

    /** One sensor advertisement, built as the sensor sends it, then the screen's refresh. */
    void hear(long id, int celsius, int psi, int voltRaw) {
      byte key = 0x5A;
      byte[] record = new byte[31];
      byte[] payload = {(byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id,
          (byte) (celsius + 50), (byte) psi, (byte) voltRaw};
      for (int i = 0; i < payload.length; i++) record[18 + i] = (byte) (payload[i] ^ key);
      record[26] = key;
      BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
      shadowOf(device).setName("ATBS TPMS");
      scan.onLeScan(device, -60, record);
      idle(100);
    }

    String text(int id) {
      return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }

    int color(int id) {
      return ((android.widget.TextView) screen.findViewById(id)).getCurrentTextColor();
    }

    int image(int id) {
      return res(((android.widget.ImageView) screen.findViewById(id)).getDrawable());
    }

    void click(int id) {
      screen.findViewById(id).performClick();
      idle(0);
    }
  }
}
