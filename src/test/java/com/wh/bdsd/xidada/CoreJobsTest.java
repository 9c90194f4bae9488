/*
 * Runs start-up, login, main-screen, push and update flows in Robolectric against the server
 * inherited from JobTest. Each test checks the screens, toasts, saved preferences and server data
 * that a flow leaves behind. Network replies arrive asynchronously, so tests wait with until(...)
 * or AppRun.idle() before asserting. JUMPED is the shared wait condition for the splash screen,
 * because its two requests show no progress dialog that could be waited on instead.
 */
package com.wh.bdsd.xidada;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.wh.bdsd.xidada.application.MyApplication;
import com.wh.bdsd.xidada.service.UpdateService;
import com.wh.bdsd.xidada.ui.MainActivity;
import com.wh.bdsd.xidada.ui.TransitionActivity;
import com.wh.bdsd.xidada.ui.account.LoginActivity;
import com.wh.bdsd.xidada.ui.result.SearchResultActivity;
import com.wh.bdsd.xidada.ui.teacher.LinkmanActivity;
import com.wh.bdsd.xidada.util.SaveToSharePreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J01 start-up, J02 log in, J03 main screen, J22 push, J23 app update. */
public class CoreJobsTest extends JobTest {

    // 启动页打开了下一屏或弹出了更新提示(这两个请求不显示进度框)
    static final Callable<Boolean> JUMPED = () ->
            shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                    || ShadowAlertDialog.getLatestAlertDialog() != null;

    /**
     * The Robolectric application, used to read SharedPreferences and to inspect started
     * activities and services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void j01StartUpLogsInWithSavedAccountAndOpensMain() {
        // A saved account makes the splash log in by itself; the teacher id then proves the login
        // reply was handled before the jump.
        new SaveToSharePreference().saveAccount(app, "13900000001", "222222");
        Activity splash = AppRun.launch();
        until(JUMPED);
        assertTrue(splash instanceof TransitionActivity);
        assertEquals("t2001", MyApplication.getInstance().getmTeacherBean().getTeacherId());
        assertEquals(MainActivity.class.getName(), AppRun.next(splash).getComponent().getClassName());
        // The splash finishes itself once it has handed over to MainActivity.
        assertTrue(splash.isFinishing());

        // A rejected saved login shows the error toast and empties the stored account, yet still
        // goes on to MainActivity rather than the login screen.
        new SaveToSharePreference().saveAccount(app, "s1001", "000000"); // 密码已改：清掉保存的账号
        splash = AppRun.launch();
        until(JUMPED);
        assertEquals("用户名或密码错误", toast());
        // The cleared account reads back as an empty string, not null.
        assertEquals("", new SaveToSharePreference().getValueByString(app, "account"));
        assertEquals(MainActivity.class.getName(), AppRun.next(splash).getComponent().getClassName());
    }

    @Test
    public void j02LogInSavesAccountAndCloses() {
        LoginActivity login = login("s1001", "111111");
        assertEquals("s1001", MyApplication.getInstance().getmMemberBean().getStuId());
        // Credentials are stored under "account" and "password", which the next start-up reads for
        // its automatic login.
        assertEquals("s1001", new SaveToSharePreference().getValueByString(app, "account"));
        assertEquals("111111", new SaveToSharePreference().getValueByString(app, "password"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void j03MainScreenTabsAndDrawer() {
        MainActivity main = AppRun.start(MainActivity.class);
        TextView title = (TextView) main.findViewById(R.id.tv_title);
        // While logged out, the home-school tab does not switch: the title stays on the notice tab
        // and LoginActivity is started instead.
        click(main, R.id.ib_ganged); // 未登录：去登录
        assertEquals("公告", title.getText().toString());
        LoginActivity login = AppRun.follow(main);
        type(login, R.id.ed_username, "t2001");
        type(login, R.id.ed_password, "222222");
        click(login, R.id.btn_login);

        // A fresh MainActivity is needed to pick up the logged-in teacher; the school name then
        // arrives by a network reply, hence the wait.
        main = AppRun.start(MainActivity.class);
        TextView school = (TextView) main.findViewById(R.id.tv_school);
        until(() -> school.getText().toString().equals("希望实验小学"));
        assertEquals("希望实验小学", school.getText().toString());
        assertEquals("李晓梅", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        title = (TextView) main.findViewById(R.id.tv_title);
        View send = main.findViewById(R.id.btn_send_msg);
        // The send button shows only on the home-school tab, as the switches below check in both
        // directions.
        assertEquals(View.GONE, send.getVisibility());
        click(main, R.id.ib_ganged);
        assertEquals("家校互联", title.getText().toString());
        assertEquals(View.VISIBLE, send.getVisibility());
        click(main, R.id.ib_message); // 公告，再回家校互联
        assertEquals("公告", title.getText().toString());
        click(main, R.id.ib_ganged);
        assertEquals("家校互联", title.getText().toString());
        // The lambda needs an effectively final variable, and main is reassigned above, so it
        // captures this copy.
        MainActivity shown = main;
        // The message list must finish loading before send is tapped.
        until(() -> AppRun.texts(shown).contains("来自张小明"));
        click(send);
        assertEquals(LinkmanActivity.class.getName(), AppRun.next(main).getComponent().getClassName());
        click(main, R.id.ib_mine);
        assertEquals("个人中心", title.getText().toString());
        assertEquals(View.GONE, send.getVisibility());

        ListView menu = (ListView) main.findViewById(R.id.listView);
        // The teacher's drawer menu holds seven entries, and entry 4 opens the results screen.
        assertEquals(7, menu.getAdapter().getCount());
        assertEquals("查看成绩", menu.getAdapter().getItem(4));
        menu.performItemClick(null, 4, 4);
        AppRun.idle();
        assertEquals(SearchResultActivity.class.getName(), AppRun.next(main).getComponent().getClassName());

        // A single back press only shows the press-again hint; the activity is not closed.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // 只按一次
        assertEquals("再按一次退出程序", toast());
    }

    @Test
    public void j22PushTagsBecomeUserIdAndMessageNotifies() {
        // Seeds an old tag, so the assertion below shows that login replaced the set instead of
        // adding to it.
        app.getSharedPreferences("push_service", Context.MODE_PRIVATE).edit()
                .putStringSet("tags", new HashSet<String>(Arrays.asList("old"))).commit();
        login("p1001", "444444");
        // After login the tag set is exactly the user id, and "old" is gone.
        assertEquals(Collections.singleton("p1001"),
                app.getSharedPreferences("push_service", Context.MODE_PRIVATE).getStringSet("tags", null));

        // Delivers a push message broadcast to the app's own package; the app is expected to post
        // notification id 0.
        app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE")
                .setPackage(app.getPackageName()).putExtra("message", "a:b:0"));
        AppRun.idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(0);
        assertNotNull(n);
        // The notification's content intent reopens the app at TransitionActivity.
        assertEquals(TransitionActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void j22FailedTagIsRetriedAFewTimesThenAtTheNextLogin() {
        // PushManager.failures is a static counter that each failing tag call uses up, as the
        // subtraction below relies on.
        PushManager.failures = 100; // 推送服务连不上
        login("p1001", "444444");
        // Calls made equal the failures used up; for example, 96 left means 4 calls.
        int calls = 100 - PushManager.failures;
        // Reset before asserting, so the second login can succeed and a failed assertion leaves no
        // failures behind for other tests.
        PushManager.failures = 0;
        assertEquals(4, calls); // 一次，再重试三次
        // The failed tag is set on the next login, once the push calls succeed again.
        login("p1001", "444444");
        assertEquals(Collections.singleton("p1001"),
                app.getSharedPreferences("push_service", Context.MODE_PRIVATE).getStringSet("tags", null));
    }

    @Test
    public void j23UpdateDownloadsAndHandsToInstaller() throws Exception {
        // A newer server version makes the splash show the update dialog, which also satisfies
        // JUMPED.
        server.setVersion("2.0");
        AppRun.launch();
        until(JUMPED);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        // Accepting the dialog only records a start of UpdateService; the test then runs the
        // service itself with that intent.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());

        // Builds and starts the service with flags 0 and start id 1, so its download runs.
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        // A one-slot array lets the lambda hand back the intent it pulled. The loop drains started
        // activities until it finds the ACTION_VIEW install intent.
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(next[0].getAction()));
        Intent install = next[0];
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The file handed to the installer must match the server's apk byte for byte.
        assertTrue(Arrays.equals(server.file("download/xidada.apk"), Files.readAllBytes(apk.toPath())));
    }
}
