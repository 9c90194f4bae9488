/*
 * Checks the rules behind login and start-up against the server's tables. Logging in should set
 * ControlRole's role and then either show a toast or close the login screen. The reply parser
 * should produce the first listed bean class whose fields fit. Empty form fields should be caught
 * before any request is made. A first login should make the server store the start and end of the
 * validity period. The splash screen's version check should either open MainActivity or ask the
 * user to update first. Tests seed and inspect the server's rows directly through server.table.
 */
package com.wh.bdsd.xidada;

import android.app.Activity;
import android.app.AlertDialog;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.wh.bdsd.xidada.application.MyApplication;
import com.wh.bdsd.xidada.bean.MemberBean;
import com.wh.bdsd.xidada.bean.TeacherBean;
import com.wh.bdsd.xidada.http.HttpGetData;
import com.wh.bdsd.xidada.ui.MainActivity;
import com.wh.bdsd.xidada.ui.account.LoginActivity;
import com.wh.bdsd.xidada.ui.control_role.ControlRole;
import com.wh.bdsd.xidada.util.SaveToSharePreference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.wh.bdsd.xidada.CoreJobsTest.JUMPED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules login and start-up rest on. */
public class LoginRulesTest extends JobTest {

    /**
     * These are the bean classes parse offers to HttpGetData, in the order the test expects them
     * to be tried: MemberBean first, then TeacherBean.
     */
    private static final Class<?>[] BEANS = {MemberBean.class, TeacherBean.class};

    @Test
    public void loginRepliesGiveTheRole() {
        // 账号, 密码, 角色, 提示(null: 登录成功并关闭)
        Object[][] cases = {{"s1001", "111111", 1, null}, {"p1001", "444444", 4, null},
                {"t2001", "222222", 2, null}, {"13700000001", "333333", 3, null},
                {"s1001", "000000", 0, "用户名或密码错误"}, {"t2001", "000000", 0, "用户名或密码错误"},
                {"nobody", "111111", 0, "登录失败"}};
        // Each case clears both beans and the toast record first, so the role and toast come from
        // this login alone. For example, s1001 with password 000000 must leave role 0, show
        // "用户名或密码错误" and keep the screen open.
        for (Object[] c : cases) {
            MyApplication.getInstance().setmMemberBean(null);
            MyApplication.getInstance().setmTeacherBean(null);
            ShadowToast.reset();
            LoginActivity login = login((String) c[0], (String) c[1]);
            // c[0] + "" makes the account the assertion message, so a failure names the case it
            // came from.
            assertEquals(c[0] + "", c[2], ControlRole.getRole());
            assertEquals(c[0] + "", c[3], toast());
            // The screen should be finishing exactly when no toast is expected, that is, only
            // after a successful login.
            assertEquals(c[0] + "", c[3] == null, login.isFinishing());
        }
    }

    @Test
    public void replyParsesIntoFirstBeanThatFits() throws Exception {
        // A row with StuId fits MemberBean. A row with TeacherId, Point and ZCount fits
        // TeacherBean, and ZCount is read back through getzCount. A row with only Point "-3" still
        // parses as a TeacherBean.
        assertTrue(parse("[{\"StuId\":\"s1\",\"ProviderName\":\"家长\"}]") instanceof MemberBean);
        TeacherBean teacher = (TeacherBean) parse("[{\"TeacherId\":\"t1\",\"Point\":\"5\",\"ZCount\":1}]");
        assertEquals(1, teacher.getzCount());
        assertEquals("-3", ((TeacherBean) parse("[{\"Point\":\"-3\"}]")).getPoint());
        // fail throws AssertionError, which catch (Exception) does not catch, so the test fails
        // unless parse itself throws on a row holding both StuId and TeacherId.
        try {
            parse("[{\"StuId\":\"s1\",\"TeacherId\":\"t1\"}]");
            fail("neither bean fits");
        } catch (Exception expected) {
        }
    }

    @Test
    public void emptyLoginFormNamesTheMissingField() {
        // With both fields empty, only the account prompt appears. Once the account is filled in,
        // the same click gives the password prompt; the role stays 0 and the screen stays open.
        LoginActivity login = login("", "");
        assertEquals("请输入手机号|用户名", toast());
        type(login, R.id.ed_username, "s1001");
        click(login, R.id.btn_login);
        assertEquals("请输入密码", toast());
        assertEquals(0, ControlRole.getRole());
        assertFalse(login.isFinishing());
    }

    @Test
    public void firstLoginStartsTheValidityPeriod() {
        // The login uses a phone number rather than a student id. Exactly one toast must appear,
        // and the typed account is what gets stored in shared preferences under "account".
        LoginActivity login = login("13800000003", "111111"); // s1003 的手机号
        assertEquals("您是第一次登录，有效期将从现在开始计算！", toast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("13800000003", new SaveToSharePreference().getValueByString(login, "account"));
        assertTrue(login.isFinishing());
        JsonNode row = null;
        // This looks up s1003's row by StuId. If the row were missing, row would stay null and the
        // assertions below would throw a NullPointerException instead of failing cleanly.
        for (JsonNode m : server.table("Members")) {
            if (m.path("StuId").asText().equals("s1003")) row = m;
        }
        assertFalse(row.path("RegisterTime").asText().isEmpty());
        assertFalse(row.path("EndTime").asText().isEmpty());
        // The end time held by the logged-in MemberBean must be the same text the server stored in
        // the row.
        assertEquals(row.path("EndTime").asText(), MyApplication.getInstance().getmMemberBean().getEndTime());
    }

    @Test
    public void versionCheckOpensMainOrAsksToUpdate() {
        // At the server's current version, the splash screen moves straight to MainActivity and
        // shows no dialog.
        Activity splash = AppRun.launch();
        until(JUMPED);
        assertEquals(MainActivity.class.getName(), AppRun.next(splash).getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // After the server reports "2.0", nothing is started until the dialog is answered.
        // Choosing the negative button starts MainActivity and starts no service.
        server.setVersion("2.0");
        splash = AppRun.launch();
        until(JUMPED);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本，是否立即更新?", shadowOf(dialog).getTitle().toString());
        assertNull(AppRun.next(splash));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRun.idle();
        assertEquals(MainActivity.class.getName(), AppRun.next(splash).getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void unreadableLoginReplyGivesOnlyTheParseError() {
        // Replacing s1001's StuName with a JSON object makes the login reply unreadable as a bean.
        // Exactly one toast, the parse error, must follow, and the login screen must stay open.
        for (JsonNode m : server.table("Members")) {
            if (m.path("StuId").asText().equals("s1001")) ((ObjectNode) m).putObject("StuName");
        }
        LoginActivity login = login("s1001", "111111");
        assertEquals("数据解析错误", toast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(login.isFinishing());
    }

    private static Object parse(String reply) throws Exception {
        // The second argument is null; the reply must yield exactly one bean, which is then
        // returned for the type checks.
        ArrayList<?> list = HttpGetData.JSONArrayToArrayList(reply, null, BEANS);
        assertEquals(1, list.size());
        return list.get(0);
    }
}
