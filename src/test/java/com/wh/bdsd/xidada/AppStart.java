/*
 * Starts the local StubServer and sends the app's plain HTTP to it as a proxy, then optionally
 * saves an account. It then launches the app and follows the screens it starts, at most five hops.
 * Finally it prints the last screen's texts and saves a picture of it. The server is stopped in a
 * finally block, so a failure anywhere after start still shuts it down.
 */
package com.wh.bdsd.xidada;

import android.app.Activity;
import android.content.Intent;

import com.wh.bdsd.xidada.util.SaveToSharePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubs.server.StubServer;

/**
 * The start: runs the stand-in server, points the app at it, launches the launcher activity and
 * follows it to the screen it reaches, then prints that screen's texts and saves it as
 * target/start.png. An account saved beforehand: -Dstart.account=NAME -Dstart.password=PASS.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        // The standard http.proxyHost and http.proxyPort properties route plain-http URL
        // connections to the local server's port; https connections do not read them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        try {
            String account = System.getProperty("start.account");
            // Without -Dstart.account nothing is saved, so the app starts as it would with no
            // stored login; a missing password is saved as an empty string.
            if (account != null) {
                new SaveToSharePreference().saveAccount(RuntimeEnvironment.getApplication(), account,
                        System.getProperty("start.password", ""));
            }
            Activity screen = AppRun.launch();
            Intent intent;
            // The condition both fetches and tests the next intent, so the loop ends on the first
            // screen that starts nothing. The cap of five keeps screens that keep starting each
            // other from looping forever. For example, splash then main takes one hop.
            for (int i = 0; i < 5 && (intent = AppRun.next(screen)) != null; i++) {
                screen = AppRun.start(intent);
            }
            System.out.println("Screen: " + screen.getClass().getName());
            for (String text : AppRun.texts(screen)) {
                System.out.println("  " + text);
            }
            // The relative path resolves against the working directory, which under Maven is the
            // module root.
            File picture = new File("target/start.png");
            AppRun.savePicture(screen, picture);
            System.out.println("Saved " + picture.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
