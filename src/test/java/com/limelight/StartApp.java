package com.limelight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.limelight.moonlight.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program: the stand-ins of stubs/ come up on loopback (StubsTestRunner), then the
 * launcher screen runs on Robolectric, which stands in for the device. Prints what the screen
 * shows and saves it as target/main-activity.png. Run it with the README's start command.
 */
@RunWith(StubsTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.prepareDevice();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.runFor(2000);
        View screen = activity.getWindow().getDecorView();
        System.out.println("MainActivity shows: " + AppTestSupport.visibleTexts(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-activity.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
