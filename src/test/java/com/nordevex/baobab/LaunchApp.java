/*
 * Runs MainActivity once under Robolectric from a plain main method, then prints the window's
 * visible texts and saves a screenshot. main() runs the launch() test through JUnitCore, prints
 * the trace of any failure and exits with 0 or 1. launch() builds a VIEW intent from the url
 * property, configures StandIns on the application before the activity is built, idles the looper,
 * and prints the window texts along with those of any dialog showing. It then draws the window
 * into a bitmap and writes it as a PNG. printTexts walks the view tree depth-first.
 */
package com.nordevex.baobab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app outside the test suite: Robolectric is its host here. Launches MainActivity
 * (optionally with -Durl=... as the intent data) with the stand-in servers of stubs/ running and the
 * settings pointing at them, prints the texts visible in the window and writes
 * a PNG of it. Not a *Test class, so Surefire does not pick it up.
 *
 * <pre>mvn -q test-compile exec:exec@launch [-Durl=baobab://qr] [-Dscreenshot=/path/out.png]</pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class LaunchApp {

  public static void main(String[] args) {
    // Running the class through JUnitCore lets RobolectricTestRunner set up the Android runtime
    // that launch() needs. Calling launch() directly would have none.
    Result result = new JUnitCore().run(LaunchApp.class);
    for (Failure f : result.getFailures()) {
      System.err.println(f.getTrace());
    }
    // The exit code reports the run's outcome to the calling build step.
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void launch() throws Exception {
    // By name: the launcher builds even while MainActivity is left out of the build.
    @SuppressWarnings("unchecked")
    Class<? extends Activity> main =
        (Class<? extends Activity>) Class.forName("com.nordevex.baobab.MainActivity");
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // With the property unset or empty, the intent carries no data.
    String url = System.getProperty("url", "");
    if (!url.isEmpty()) {
      intent.setData(Uri.parse(url));
    }
    // configure runs before the activity is built, so setup() already reads settings that point at
    // the running servers. Try-with-resources closes the controller first and StandIns last.
    try (StandIns standIns = new StandIns().configure(RuntimeEnvironment.getApplication());
        ActivityController<? extends Activity> controller =
            Robolectric.buildActivity(main, intent).setup()) {
      Activity activity = controller.get();
      // Runs work the activity posted during setup, so the texts printed are the settled ones.
      Shadows.shadowOf(Looper.getMainLooper()).idle();
      View root = activity.getWindow().getDecorView();
      printTexts(root);
      // A page that opens as a dialog over the window (baobab://library) is printed too.
      android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
      if (dialog != null && dialog.isShowing()) {
        View decor = dialog.getWindow().getDecorView();
        // The dialog's decor view is measured with AT_MOST bounds equal to the window size and
        // laid out at the origin, so it gets a size no larger than the window.
        decor.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        printTexts(decor);
      }
      // The bitmap takes the size of the window, which the @Config qualifiers fix. With NATIVE
      // graphics mode, draw() renders real pixels rather than a blank image.
      Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(bitmap));
      File out = new File(System.getProperty("screenshot", "target/screenshot.png")).getAbsoluteFile();
      // The result of mkdirs is not checked, because the directory may already exist.
      out.getParentFile().mkdirs();
      try (OutputStream os = new FileOutputStream(out)) {
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
      }
      System.out.println("Launched " + activity.getComponentName().flattenToShortString() + ", window "
          + root.getWidth() + "x" + root.getHeight() + " px -> " + out);
    }
  }

  private static void printTexts(View view) {
    // An INVISIBLE or GONE view is skipped along with its whole subtree.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView) {
      CharSequence text = ((TextView) view).getText();
      // Empty texts are left out, and Buttons print too because they are TextViews.
      if (text != null && text.length() > 0) {
        System.out.println("| " + text);
      }
    }
    // Children are visited in index order, so the lines follow the view hierarchy from top to
    // bottom.
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        printTexts(group.getChildAt(i));
      }
    }
  }
}
