package kr.co.lorrelin.inarow.english;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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
        // The server starts before the app, so the app's first requests reach it. It is stopped
        // even when the launch fails.
        StandInServer server = new StandInServer().start();
        try {
            IntroActivity intro = AppTestSupport.startApp(true);
            System.out.println("--- screen ---\n" + AppTestSupport.screenText(intro) + "--------------");
            // The path is relative to the working directory.
            AppTestSupport.saveScreen(intro, "target/screen.png");
        } finally {
            server.stop();
        }
    }
}
