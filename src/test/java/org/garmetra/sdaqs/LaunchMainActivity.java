/*
 * Launches MainActivity through Robolectric's full create-start-resume sequence with native
 * graphics, draws its window into a bitmap and writes that as a PNG under target, then prints one
 * LAUNCHED line. The line gives the activity class, title, create button label, lifecycle state
 * and the screenshot's absolute path.
 */
package org.garmetra.sdaqs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The host's part: create and resume MainActivity, save a screenshot. Not a Surefire test (name does not match); driven by LaunchMain. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchMainActivity {
    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work that setup posted to the main looper, so the view drawn below reflects it.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working folder, and the target folder must
        // already exist or the stream fails to open.
        File png = new File("target/main-activity.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Button button = activity.findViewById(R.id.memberCreateButton);
        System.out.println("LAUNCHED " + activity.getClass().getName()
                + " title=" + activity.getTitle()
                + " button=" + button.getText()
                + " resumed=" + activity.getLifecycle().getCurrentState()
                + " screenshot=" + png.getAbsolutePath());
    }
}
