/*
 * Checks the home screen's five vehicle buttons, their rotating highlight, the accessories screen,
 * the home-key watcher and the Utility bitmap helpers. Native graphics mode makes bitmaps and JPEG
 * encoding real, so sizes read back from written files reflect actual decoding. Files go in a
 * TemporaryFolder that the rule removes after each test.
 */
package atbs.iTpms.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Buttons in screen order; index i matches column i of CarImage.
   */
  private static final int[] BUTTONS = {R.id.imageButton1, R.id.imageButton2, R.id.imageButton3,
      R.id.imageButton4, R.id.imageButton5};

  /**
   * Returns the index of the single button drawn with its highlight image CarImage[1][i], or -1 if
   * none is. It fails if two buttons are highlighted, or if any other button is not on its plain
   * image CarImage[0][i].
   */
  private static int highlighted(HomeScreen home) {
    int found = -1;
    for (int i = 0; i < 5; i++) {
      if (home.findViewById(BUTTONS[i]).getBackground() == home.CarImage[1][i]) {
        assertEquals("one highlight at a time", -1, found);
        found = i;
      } else {
        assertSame(home.CarImage[0][i], home.findViewById(BUTTONS[i]).getBackground());
      }
    }
    return found;
  }

  @Test
  public void highlightMovesEverySecondAndWrapsAfterTheFifthButton() throws Exception {
    HomeScreen home = Host.launch();
    for (int i = 0; i < 5; i++) {
      assertTrue(((TextView) home.findViewById(BUTTONS[i])).getText().length() > 0);
      assertTrue(home.CarImage[0][i] != null && home.CarImage[1][i] != null);
    }
    assertTrue(home.findViewById(R.id.main2acc).isShown());
    List<Integer> seen = new ArrayList<>();
    // Seven one-second ticks must give 0, 1, 2, 3, 4 and then wrap to 0, 1. So the first tick
    // highlights the first button and each later tick moves one place.
    for (int tick = 0; tick < 7; tick++) {
      Host.idle(1000);
      seen.add(highlighted(home));
    }
    assertEquals(java.util.Arrays.asList(0, 1, 2, 3, 4, 0, 1), seen);
  }

  @Test
  public void eachVehicleButtonClicksAndOpensTheMonitorWithItsType() throws Exception {
    HomeScreen home = Host.launch();
    // Button i sets car4t.VType to types[i]: imageButton1 gives 2 and imageButton4 gives 1. Each
    // click plays lockey exactly once and starts car4t.
    int[] types = {2, 4, 5, 1, 3};
    for (int i = 0; i < 5; i++) {
      Host.played.clear();
      home.findViewById(BUTTONS[i]).performClick();
      Intent next = shadowOf(home).getNextStartedActivity();
      assertEquals(car4t.class.getName(), next.getComponent().getClassName());
      assertEquals(types[i], car4t.VType);
      assertEquals(java.util.Collections.singletonList(Host.sound(R.raw.lockey)), Host.played);
    }
  }

  @Test
  public void accessoriesScreenOpensAndCloses() throws Exception {
    HomeScreen home = Host.launch();
    home.findViewById(R.id.main2acc).performClick();
    accinfo acc = Host.follow(home, accinfo.class).get();
    assertEquals(acc.getString(R.string.accessories),
        ((TextView) acc.findViewById(R.id.acctv1)).getText().toString());
    for (int id : new int[] {R.id.acctv2, R.id.acctv8, R.id.accIm1, R.id.accIm3}) {
      assertTrue(acc.findViewById(id).isShown());
    }
    acc.findViewById(R.id.accreturn).performClick();
    assertTrue(acc.isFinishing());
  }

  @Test
  public void homeLongHomeAndPowerKeysEachReachTheirMethod() throws Exception {
    HomeScreen home = Host.launch();
    final List<String> calls = new ArrayList<>();
    // A separate watcher on the application context, so its listener records calls without the
    // home screen's own handling.
    HomeKeyWatch watch = new HomeKeyWatch(Host.app());
    watch.setOnHomePressedListener(new HomeKeyWatch.OnHomePressedListener() {
      public void onHomePressed() { calls.add("home"); }
      public void onHomeLongPressed() { calls.add("long"); }
      public void onPowerPressed() { calls.add("power"); }
    });
    watch.startWatch();
    assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    Host.app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
    Host.app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
    // A reason other than homekey or recentapps reaches no method, so the list holds three calls
    // in broadcast order.
    Host.app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "other"));
    Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
    Host.idle(0);
    assertEquals(java.util.Arrays.asList("home", "long", "power"), calls);
    watch.stopWatch();
    // The home screen watches too, and there a press ends the process.
    assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
  }

  @Test
  public void utilityDecodesResizesAndRotates() throws Exception {
    HomeScreen home = Host.launch();
    Bitmap car = Utility.readBmp(home, R.drawable.car4b, Bitmap.Config.ARGB_8888, 2, true);
    assertEquals(32, car.getWidth());

    File wide = tmp.newFile("wide.jpg");
    try (FileOutputStream out = new FileOutputStream(wide)) {
      Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    // A 1000 x 500 JPEG fit into 400 x 400 keeps its 2:1 shape: width 400, height 500 x 400 / 1000
    // = 200. The stream form gives the same height.
    Bitmap fit = Utility.readBmpResized(home, wide.getPath(), 400, 400);
    assertEquals(400, fit.getWidth());
    assertEquals(200, fit.getHeight());
    try (FileInputStream in = new FileInputStream(wide)) {
      assertEquals(200, Utility.readBmpResizedFromInputStream(home, in, 400, 400).getHeight());
    }

    // With EXIF orientation rotate-90, the resized file is written turned, so 400 x 200 becomes
    // 200 x 400.
    ExifInterface exif = new ExifInterface(wide.getPath());
    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
    exif.saveAttributes();
    File turned = new File(tmp.getRoot(), "turned.jpg");
    assertTrue(Utility.resizeBitmapFile(home, wide.getPath(), turned.getPath(), 400, 400));
    Bitmap saved = BitmapFactory.decodeStream(new java.io.FileInputStream(turned));
    assertEquals(200, saved.getWidth());
    assertEquals(400, saved.getHeight());
  }

  @Test
  public void utilityErrorReturns() throws Exception {
    HomeScreen home = Host.launch();
    // Resource id 0 gives null from both readBmp resource forms, as do three bytes that are not an
    // image.
    assertNull(Utility.readBmp(home, 0, Bitmap.Config.ARGB_8888, 1));
    assertNull(Utility.readBmp(home, 0, Bitmap.Config.ARGB_8888, 1, true));
    assertNull(Utility.readBmp(home, new ByteArrayInputStream(new byte[] {1, 2, 3}), Bitmap.Config.ARGB_8888, 1));
    // A missing path makes the file form of readBmp throw FileNotFoundException. resizeBitmapFile
    // returns false for a missing or undecodable source, and readBmpResized returns null for a
    // file that is not an image.
    String missing = new File(tmp.getRoot(), "none.jpg").getPath();
    try {
      Utility.readBmp(home, missing, 1);
      fail("a missing file throws");
    } catch (FileNotFoundException expected) {
    }
    assertFalse(Utility.resizeBitmapFile(home, missing, missing + ".out", 10, 10));
    File junk = tmp.newFile("junk.jpg");
    java.nio.file.Files.write(junk.toPath(), "not an image".getBytes());
    assertNull(Utility.readBmpResized(home, junk.getPath(), 10, 10));
    assertFalse(Utility.resizeBitmapFile(home, junk.getPath(), missing, 10, 10));
  }
}
