package kr.co.lorrelin.inarow.english;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubs.StandInServer;

/**
 * The start: opens the stand-in server, launches the app, allows its permission prompt, prints the
 * texts on screen and saves target/screen.png. Run with mvn -q test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer().start();
        try {
            IntroActivity intro = AppTestSupport.startApp(true);
            System.out.println("--- screen ---\n" + AppTestSupport.screenText(intro) + "--------------");
            View decor = intro.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
    }
}
