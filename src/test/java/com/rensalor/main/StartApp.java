package com.rensalor.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program (README): the server replacement, then the manifest's application and its
 * launcher activity with the launcher intent, following each activity the app starts. Prints each
 * screen with its visible texts and writes its screenshot under target/screens/.
 * Run by `mvn -B -q test -Dtest=StartApp`; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestHost.start();
        System.out.println("Server replacement at http://localhost:" + TestHost.server.port() + "/api/");
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File folder = new File("target/screens");
        folder.mkdirs();
        for (int screen = 1; intent != null && screen <= 8; screen++) {
            Activity activity = TestHost.launch(intent);
            TestHost.run(5000);
            View root = activity.getWindow().getDecorView();
            System.out.println("Screen " + screen + ": " + activity.getClass().getSimpleName()
                    + "\n  texts: " + TestHost.texts(root));
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(folder, screen + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  screenshot: " + file);
            intent = TestHost.nextStarted();
        }
        TestHost.server.stop();
    }
}
