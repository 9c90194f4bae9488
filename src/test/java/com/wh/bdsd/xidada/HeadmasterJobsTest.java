/*
 * Covers the headmaster's result query, class-notice list, teacher list and teacher edit, plus a
 * teacher's credit-point list, all reached through the drawer of a logged-in MainActivity. Helpers
 * choose spinner entries, pick entries from popup lists and read list rows, each ending with
 * AppRun.idle() so replies are in before asserts. Tests seed server tables past one ten-row page
 * and then check four things: load-more, switching a filter back to page 0, footer visibility, and
 * recovery after network failure through pagesAgainAfterAFailure.
 */
package com.wh.bdsd.xidada;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.wh.bdsd.xidada.ui.headmaster.ClassToInformDetailActivity;
import com.wh.bdsd.xidada.ui.headmaster.ModifyTeacherActivity;
import com.wh.bdsd.xidada.ui.result.SearchResultActivity;
import com.wh.bdsd.xidada.util.UtilTools;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13, J15, J16 (headmaster) and J17 (teacher's credit points). */
public class HeadmasterJobsTest extends JobTest {

    /** Picks a spinner entry and waits for what it loads. */
    private static void select(Activity activity, int id, int pos) {
        ((Spinner) activity.findViewById(id)).setSelection(pos);
        // Lets the selection listener run and its request return before the caller reads the
        // screen.
        AppRun.idle();
    }

    /** Taps a selector and picks an entry of the popup list it opens. */
    private static void pick(Activity activity, int id, int pos) {
        click(activity, id);
        // The selector opens a popup, found as the application's latest popup window, whose list
        // is R.id.listView.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listView);
        list.performItemClick(null, pos, pos);
        AppRun.idle();
    }

    /** A text of row pos of the screen's list. */
    private static String row(Activity activity, int pos, int id) {
        // Row reading is shared with NoticeJobsTest.rowText, so both test classes read rows the
        // same way.
        return NoticeJobsTest.rowText((ListView) activity.findViewById(R.id.listView), pos, id);
    }

    private static int rows(Activity activity) {
        // The adapter also counts one header and one footer, so 2 is subtracted; for example, an
        // adapter count of 12 means 10 data rows.
        return ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount() - 2;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A failed load-more stops its spinner and is asked again; a refresh with a full page turns 查看更多 back on. */
    private void pagesAgainAfterAFailure(Activity activity, int pages) {
        // Going offline makes the load-more fail: a toast appears and the list keeps its first ten
        // rows, with no page appended.
        network(false);
        NoticeJobsTest.loadMore((ListView) activity.findViewById(R.id.listView));
        assertEquals("网络连接失败，请稍后重试", toast());
        assertEquals(10, rows(activity));
        network(true);
        // The retry asks for the same page again, so the total equals pages, the full row count
        // (for example, 12), not a page count.
        NoticeJobsTest.loadMore((ListView) activity.findViewById(R.id.listView));
        assertEquals(pages, rows(activity));
        // The short last page hides the 查看更多 footer.
        assertEquals(View.GONE, activity.findViewById(R.id.xlistview_footer_content).getVisibility());
        // A refresh shows a full first page of 10 again, which brings the footer back.
        NoticeJobsTest.refresh((ListView) activity.findViewById(R.id.listView));
        assertEquals(10, rows(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.xlistview_footer_content).getVisibility());
    }

    @Test
    public void headmasterQueriesResults() {
        // Drawer entry 4 on the headmaster's menu opens the result query screen.
        Activity query = drawer(main("h3001", "333333"), 4);
        select(query, R.id.sp_grade, 1); // 一年级
        select(query, R.id.sp_clazz, 1); // 1班
        // The paper spinner is filled only once grade and class are chosen.
        assertEquals("一年级数学期中试卷", ((Spinner) query.findViewById(R.id.sp_paper)).getAdapter().getItem(1));
        select(query, R.id.sp_paper, 1);
        click(query, R.id.btn_query);
        Activity scores = AppRun.follow(query);
        assertTrue(scores instanceof SearchResultActivity);
        assertEquals("一年级1班", text(scores, R.id.tv_grades));
        // Three score rows come back, with the top entry showing name and score 95.
        assertEquals(3, rows(scores));
        assertEquals("张小明 95", row(scores, 0, R.id.tv_name) + " " + row(scores, 0, R.id.tv_score));
    }

    private void oldClassNotices() {
        for (int i = 0; i < 10; i++) {
            // Ten extra notices for class 101, dated 30 days back, so they rank after the seeded
            // ones, as row 0 shows later.
            server.table("Notices").addObject().put("SchoolId", "1001").put("ClassId", "101").put("TeacherId", "t2001")
                    .put("WikiTitle", "旧通知" + i).put("WikiText", "").put("Time", daysAgo(30));
        }
    }

    @Test
    public void headmasterReadsClassNotices() {
        oldClassNotices(); // 1班共 12 条通知
        Activity notices = drawer(main("h3001", "333333"), 1);
        View more = notices.findViewById(R.id.xlistview_footer_content);
        pick(notices, R.id.tv_grades, 1);
        assertEquals("一年级", text(notices, R.id.tv_grades));
        pick(notices, R.id.tv_clazz, 1);
        // Only the first ten of twelve notices show until more is requested.
        assertEquals(10, rows(notices));
        click(more);
        // Load-more is asynchronous, so the test waits for the last two rows.
        until(() -> rows(notices) == 12);
        pick(notices, R.id.tv_clazz, 2); // 换班：从第 0 页起，只有新班的行
        assertEquals("2班", text(notices, R.id.tv_clazz));
        assertEquals(1, rows(notices));
        assertEquals("二班家长会", row(notices, 0, R.id.tv_title));
        // Going back to class 1 again starts at page 0, with a full page and the footer visible.
        pick(notices, R.id.tv_clazz, 1);
        assertEquals(10, rows(notices));
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals("数学作业提醒", row(notices, 0, R.id.tv_title));

        ((ListView) notices.findViewById(R.id.listView)).performItemClick(null, 2, 0);
        Activity detail = AppRun.follow(notices);
        assertTrue(detail instanceof ClassToInformDetailActivity);
        assertEquals("语文课外阅读", text(detail, R.id.tv_title));
        // The sender is shown as the raw teacher id behind the 发送人 label.
        assertEquals("发送人:t2002", text(detail, R.id.tv_send));
        assertTrue(text(detail, R.id.tv_content).contains("小猫钓鱼"));

        pick(notices, R.id.tv_grades, 2); // 二年级1班没有通知：清空列表
        pick(notices, R.id.tv_clazz, 1);
        // An empty result shows a toast and also empties the list, so rows from the previous class
        // do not linger.
        assertEquals("当前条件下无班级通知", toast());
        assertEquals(0, rows(notices));
    }

    @Test
    public void classNoticesPageAgainAfterAFailure() {
        // The same twelve notices give a full first page and a two-row second page for the failure
        // check.
        oldClassNotices(); // 1班共 12 条通知
        Activity notices = drawer(main("h3001", "333333"), 1);
        pick(notices, R.id.tv_grades, 1);
        pick(notices, R.id.tv_clazz, 1);
        assertEquals(10, rows(notices));
        pagesAgainAfterAFailure(notices, 12);
    }

    @Test
    public void teacherListPagesAgainAfterAFailure() {
        // Address holds the class id, as the edit test below shows when class 2 is stored as
        // "102".
        for (int i = 0; i < 10; i++) { // 一年级1班共 12 位老师
            server.table("Teachers").addObject().put("TeacherId", "t25" + i).put("TeacherName", "老师" + i)
                    .put("ProviderName", "老师").put("SchoolId", "1001").put("Address", "101").put("SubjectId", "12");
        }
        Activity query = drawer(main("h3001", "333333"), 3);
        select(query, R.id.sp_grade, 1); // 一年级
        select(query, R.id.sp_clazz, 1); // 1班
        click(query, R.id.btn_query);
        Activity list = AppRun.follow(query);
        assertEquals(10, rows(list));
        pagesAgainAfterAFailure(list, 12);
    }

    @Test
    public void headmasterQueriesAndEditsTeacher() {
        Activity query = drawer(main("h3001", "333333"), 3);
        select(query, R.id.sp_grade, 1); // 一年级
        select(query, R.id.sp_clazz, 1); // 1班
        click(query, R.id.btn_query);
        Activity list = AppRun.follow(query);
        assertEquals("一年级1班", text(list, R.id.head_title_name));
        // Only the two seeded teachers belong to grade one class 1.
        assertEquals(2, rows(list));
        assertEquals("李晓梅 t2001 数学", row(list, 0, R.id.tv_name) + " " + row(list, 0, R.id.tv_login_num) + " "
                + row(list, 0, R.id.tv_sub));

        ListView listView = (ListView) list.findViewById(R.id.listView);
        // Adapter position 1 is the first data row, because position 0 is the header.
        click(listView.getAdapter().getView(1, null, listView).findViewById(R.id.tv_modify)); // 第一行的"修改"
        Activity modify = AppRun.follow(list);
        assertTrue(modify instanceof ModifyTeacherActivity);
        assertEquals("李晓梅", text(modify, R.id.tv_name));
        // The edit screen preselects the teacher's current subject and class.
        assertEquals(1, ((Spinner) modify.findViewById(R.id.sp_subject)).getSelectedItemPosition()); // 数学
        assertEquals(1, ((Spinner) modify.findViewById(R.id.sp_clazz)).getSelectedItemPosition()); // 1班
        select(modify, R.id.sp_subject, 2); // 英语
        select(modify, R.id.sp_clazz, 2); // 2班
        click(modify, R.id.btn_modify);
        assertEquals("教师信息修改成功", toast());
        // Saving writes back to the server: class 2 is stored as Address "102" and the new subject
        // as SubjectId "13".
        JsonNode t2001 = server.table("Teachers").get(0);
        assertEquals("102", t2001.path("Address").asText());
        assertEquals("13", t2001.path("SubjectId").asText());
    }

    @Test
    public void teacherSeesCreditPoints() {
        // Eight seeded incomes plus the two already there make ten, exactly one page.
        for (int i = 0; i < 8; i++) { // 最近一个月收入正好 10 条
            server.table("Credits").addObject().put("Teacherid", "t2001").put("Sdatetime", daysAgo(25))
                    .put("Smiaoshu", "批改作业").put("Snum", "1").put("Stype", 1);
        }
        Activity points = drawer(main("t2001", "222222"), 5);
        View more = points.findViewById(R.id.xlistview_footer_content);
        // Time entry 2 and type entry 0 pick the last month and income.
        pick(points, R.id.tv_time, 2); // 最近一个月
        pick(points, R.id.tv_type, 0); // 收入
        assertEquals("最近一个月 收入", text(points, R.id.tv_time) + " " + text(points, R.id.tv_type));
        assertEquals(10, rows(points));
        // The first two rows are the pre-existing entries, shown with a signed amount.
        assertEquals("布置书面作业 +10", row(points, 0, R.id.tv_describe) + " " + row(points, 0, R.id.tv_num));
        assertEquals("每日登录 +5", row(points, 1, R.id.tv_describe) + " " + row(points, 1, R.id.tv_num));
        // A page of exactly ten cannot tell the app it is the last, so the footer shows. The empty
        // next page only hides it and keeps the rows.
        click(more); // 下一页是空的：已显示的行留着
        until(() -> more.getVisibility() == View.GONE);
        assertEquals(10, rows(points));
        // Switching type reloads from page 0 with a single expense row, shown with a negative
        // amount.
        pick(points, R.id.tv_type, 1); // 支出：从第 0 页起
        assertEquals(1, rows(points));
        assertEquals("兑换礼品 -20", row(points, 0, R.id.tv_describe) + " " + row(points, 0, R.id.tv_num));
        // Returning to income brings back a full page, so the footer is visible again.
        pick(points, R.id.tv_type, 0);
        assertEquals(10, rows(points));
        assertEquals(View.VISIBLE, more.getVisibility());
    }

    @Test
    public void creditPointsPageAgainAfterAFailure() {
        // Fifteen seeded plus two existing make 17, so the second page holds 7.
        for (int i = 0; i < 15; i++) { // 最近一个月收入共 17 条
            server.table("Credits").addObject().put("Teacherid", "t2001").put("Sdatetime", daysAgo(25))
                    .put("Smiaoshu", "批改作业").put("Snum", "1").put("Stype", 1);
        }
        Activity points = drawer(main("t2001", "222222"), 5);
        pick(points, R.id.tv_time, 2); // 最近一个月
        pick(points, R.id.tv_type, 0); // 收入
        assertEquals(10, rows(points));
        pagesAgainAfterAFailure(points, 17);
    }

    /**
     * Returns the moment the given number of days before now, in the server's date-time format
     * without a zone; for example, 25 gives a date within the last month.
     */
    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return UtilTools.DateToStr(c.getTime(), "yyyy-MM-dd'T'HH:mm:ss");
    }
}
