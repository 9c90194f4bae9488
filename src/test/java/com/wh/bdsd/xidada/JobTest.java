/*
 * Starts a fresh StubServer before each test and routes the app's HTTP traffic to it by setting
 * the JVM's http.proxyHost and http.proxyPort properties. It also gives the tests helpers that
 * drive screens the way a user would. Each helper that acts on the UI (click, drawer, until) ends
 * by idling the main looper through AppRun, so the assertions that follow see the result already
 * handled. main must run after login's steps, which it performs itself, and it returns only once
 * the application holds a school info bean. network switches only the proxy port and leaves the
 * server running, so a test can make some requests fail and then recover.
 */
package com.wh.bdsd.xidada;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.wh.bdsd.xidada.application.MyApplication;
import com.wh.bdsd.xidada.ui.MainActivity;
import com.wh.bdsd.xidada.ui.account.LoginActivity;
import com.wh.bdsd.xidada.util.ConnectDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.server.StubServer;

/**
 * Base of the job tests: the stand-in server runs for each test and the app reaches it through
 * the JVM's http proxy settings, as the start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // Sets the static ConnectDialog.dialog to null at the start of every test, so each test
        // begins without a dialog reference.
        ConnectDialog.dialog = null;
    }

    @After
    public void stopServer() {
        // The proxy properties stay set after the server stops; the next test's startServer points
        // them at its own port again.
        server.stop();
    }

    /** false points the app at a closed port, so that its requests fail as without a network; true points it back. */
    protected void network(boolean up) {
        // Only the port changes, so a later network(true) goes back to the same running server and
        // its tables keep whatever this test put in them.
        System.setProperty("http.proxyPort", up ? String.valueOf(server.port()) : "1");
    }

    /** Logs in through LoginActivity as a user does; returns the login screen. */
    protected LoginActivity login(String account, String password) {
        LoginActivity login = AppRun.start(LoginActivity.class);
        type(login, R.id.ed_username, account);
        type(login, R.id.ed_password, password);
        click(login, R.id.btn_login);
        return login;
    }

    /** Logs in, then starts the main screen and waits for its notices and school. */
    protected MainActivity main(String account, String password) {
        login(account, password);
        MainActivity main = AppRun.start(MainActivity.class);
        // This waits through until rather than on a dialog, so main fails with until's 10 s
        // AssertionError if the school info never arrives.
        until(() -> MyApplication.getInstance().getmSchoolInfoBean() != null);
        return main;
    }

    /** Clicks the drawer menu item at position and returns the screen it started. */
    protected static <T extends Activity> T drawer(MainActivity main, int position) {
        ListView menu = (ListView) main.findViewById(R.id.navigation_drawer).findViewById(R.id.listView);
        // The click passes a null view and uses position as the item id, so the drawer's listener
        // must work from the position alone.
        menu.performItemClick(null, position, position);
        AppRun.idle();
        // Returns whatever activity main started last, cast to the caller's expected type; a wrong
        // cast fails at the call site.
        return AppRun.follow(main);
    }

    /** Idles until done holds, for replies that show no progress dialog; fails after 10 s. */
    protected static void until(Callable<Boolean> done) {
        // The deadline is fixed once before the loop: 10000 ms from the first check, not from the
        // last idle.
        long end = System.currentTimeMillis() + 10000;
        try {
            // The condition is checked before any idling, so a condition that is already true
            // returns at once without running the looper.
            while (!done.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("still not done after 10 s");
                AppRun.idle();
            }
        } catch (Exception e) {
            // Only checked exceptions and runtime exceptions thrown by done are wrapped here; the
            // timeout AssertionError above is an Error, so it passes through unwrapped.
            throw new AssertionError(e);
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void click(View view) {
        view.performClick();
        // Idling after the click runs the work the click posted, such as starting an activity or
        // showing a toast, before the caller asserts.
        AppRun.idle();
    }

    protected static String toast() {
        // Returns null when no toast has been shown since the last ShadowToast.reset(), which the
        // login cases use for the "no message" outcome.
        return ShadowToast.getTextOfLatestToast();
    }
}
