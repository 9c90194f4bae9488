/*
 * Tests the student homework lists, replies that arrive after a page closes, a teacher assigning
 * homework, written homework for both roles, and clearance records. Rows are read by flattening
 * views: text() joins every TextView's text, each followed by "|", depth first, so a check like
 * contains("X|") matches a whole text. page() finds a ViewPager page's fragment by the tag
 * FragmentPagerAdapter gives it. Tests seed server tables past one ten-row page and switch
 * network() off and on to check that failed loads recover.
 */
package com.wh.bdsd.xidada;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.wh.bdsd.xidada.ui.MainActivity;
import com.wh.bdsd.xidada.ui.student.HomeworkActivity;
import com.wh.bdsd.xidada.ui.teacher.AssignHomeworkActivity;
import com.wh.bdsd.xidada.ui.teacher.LinkmanActivity;
import com.wh.bdsd.xidada.ui.tfw.RecordActivity;
import com.wh.bdsd.xidada.ui.tfw.SelectByRecordActivity;
import com.wh.bdsd.xidada.ui.writtenwork.QueryWrittenWorkActivity;
import com.wh.bdsd.xidada.ui.writtenwork.WrittenWorkDetailActivity;
import com.wh.bdsd.xidada.util.UtilTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J09 作业列表、J10 布置书面作业、J11 书面作业、J18 提分王通关记录 */
public class HomeworkJobsTest extends JobTest {

    /** 列表第 i 行(跳过头部)显示的文字 */
    private static String row(ListView list, int i) {
        // Header views are skipped, so i = 0 is the first data row.
        return text(list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list));
    }

    private static String text(View v) {
        // The trailing "|" closes each text. A row with TextViews "A" and "B" gives "A|B|", so
        // contains("A|") cannot match "AB".
        String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        // Recurses into children in order; a view that is not a ViewGroup adds only its own text.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            s += text(((ViewGroup) v).getChildAt(i));
        return s;
    }

    private static int rows(ListView list) {
        // Subtracts both headers and footers; for example, 12 adapter items with one header and
        // one footer give 10 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static ListView page(FragmentActivity a, int pos) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". The page
        // must already be created, or findFragmentByTag yields null and this throws.
        return (ListView) a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + pos).getView().findViewById(R.id.listView);
    }

    /** 再给 s1001 十条做完的旧作业(共 12 条) */
    private void oldHomework() {
        // Ten finished homeworks for s1001 dated in 2014, older than the seeded ones, so the
        // oldest lands in the last row.
        for (int i = 1; i <= 10; i++) {
            server.table("Homework").addObject().put("StuId", "s1001").put("Subject", "语文")
                    .put("Content", "旧作业" + i).put("Time", "2014-01-" + (10 + i) + "T18:00:00").put("Finished", true);
        }
    }

    @Test
    public void homeworkListsPageByTen() {
        oldHomework();
        // Drawer entry 0 for a student opens the homework screen.
        HomeworkActivity a = drawer(main("s1001", "111111"), 0);
        assertEquals("查看作业", ((TextView) a.findViewById(R.id.head_title_name)).getText().toString());
        ListView done = page(a, 0);
        assertEquals(10, rows(done));
        assertTrue(row(done, 0).contains("生字抄写第三课|"));
        assertTrue(row(done, 0).contains("已完成"));
        click(done.findViewById(R.id.xlistview_footer_content)); // 查看更多
        // The second page adds the two remaining rows.
        assertEquals(12, rows(done));
        assertTrue(row(done, 11).contains("旧作业1|"));
        // A short second page leaves no more to load, so the footer is hidden.
        assertFalse(done.findViewById(R.id.xlistview_footer_content).isShown());

        // The unfinished tab lives on pager page 1.
        click(a, R.id.tv_non_complete);
        ListView todo = page(a, 1);
        assertEquals(2, rows(todo));
        assertTrue(row(todo, 0).contains("小写字母默写|") && row(todo, 0).contains("未完成"));
        assertTrue(row(todo, 1).contains("认识钟表练习|"));
    }

    /** 作业页面关闭之后才回来的刷新(成功或失败)不再用已关闭的页面 */
    @Test
    public void repliesAfterHomeworkClosedAreLetGo() {
        MainActivity main = main("s1001", "111111");
        ListView menu = (ListView) main.findViewById(R.id.navigation_drawer).findViewById(R.id.listView);
        // Runs once online and once offline, so both a success and a failure reply arrive after
        // the page is gone.
        for (boolean up : new boolean[]{true, false}) {
            menu.performItemClick(null, 0, 0);
            // Built from the started intent with a controller, so the test can destroy the
            // activity while its request is still pending.
            ActivityController<HomeworkActivity> c = Robolectric.buildActivity(HomeworkActivity.class,
                    AppRun.next(main)).setup();
            AppRun.idle();
            network(up);
            NoticeJobsTest.pullDown(page(c.get(), 0)); // 刷新，回复还没到
            // Destroyed before the reply; the idle below then delivers it, and the test passes if
            // that throws nothing.
            c.pause().stop().destroy();
            AppRun.idle();
        }
    }

    /** 加载更多、刷新失败时转圈停下，失败的那页再加载时补上；刷新回来满满一页，又能加载更多 */
    @Test
    public void homeworkListGetsOverFailedLoads() {
        oldHomework();
        HomeworkActivity a = drawer(main("s1001", "111111"), 0);
        ListView done = page(a, 0);
        network(false);
        // The offline load-more fails with a toast and appends nothing.
        NoticeJobsTest.loadMore(done);
        assertEquals("网络连接失败，请稍后重试", toast());
        network(true);
        NoticeJobsTest.loadMore(done);
        assertEquals(12, rows(done)); // 第 2 页没有跳过
        assertTrue(row(done, 11).contains("旧作业1|"));
        assertEquals(View.GONE, done.findViewById(R.id.xlistview_footer_content).getVisibility());
        network(false);
        // An offline refresh fails first; the online refresh after it restores a full page and the
        // footer.
        NoticeJobsTest.refresh(done);
        network(true);
        NoticeJobsTest.refresh(done);
        assertEquals(10, rows(done));
        assertEquals(View.VISIBLE, done.findViewById(R.id.xlistview_footer_content).getVisibility());
    }

    @Test
    public void teacherAssignsHomework() {
        // Drawer entry 0 for a teacher opens the assign screen.
        AssignHomeworkActivity a = drawer(main("t2001", "222222"), 0);
        // With no students and no content, the student check comes first.
        click(a, R.id.btn_confirm);
        assertEquals("请选择学生", toast());

        click(a, R.id.tv_add);
        Intent pick = AppRun.next(a);
        // The picker is started by hand from the recorded intent.
        LinkmanActivity picker = AppRun.start(pick);
        assertEquals("选择学生", ((TextView) picker.findViewById(R.id.head_title_name)).getText().toString());
        AdapterView<?> grid = (AdapterView<?>) picker.findViewById(R.id.gridView);
        View tile = grid.getAdapter().getView(0, null, grid);
        assertTrue(text(tile).contains("张小明|"));
        // Tapping the tile's frameLayout selects that student before submit.
        click(tile.findViewById(R.id.frameLayout));
        click(picker, R.id.btn_submit);
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are handed to the assign screen by hand, as if it
        // had returned.
        shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("已添加:s1001", ((TextView) a.findViewById(R.id.added)).getText().toString());

        click(a, R.id.btn_confirm);
        // With a student added, the missing-content check is next.
        assertEquals("请填写作业内容", toast());
        type(a, R.id.ed_content, "背诵第五课");
        click(a, R.id.btn_confirm);
        assertEquals("作业布置成功！", toast());
        // Success clears the content box.
        assertEquals("", ((TextView) a.findViewById(R.id.ed_content)).getText().toString());
        // The newest WrittenHomework row is the one just sent.
        JsonNode w = server.table("WrittenHomework").get(server.table("WrittenHomework").size() - 1);
        assertEquals("s1001", w.path("Receive_UserId").asText());
        assertEquals("t2001", w.path("Send_UserId").asText());
        assertEquals("背诵第五课", w.path("Chat_Content").asText());

        // 服务器不认这名学生了：State 为 False
        server.table("Members").remove(0);
        // With the student's Members row gone, the server answers State False.
        type(a, R.id.ed_content, "再背一遍");
        click(a, R.id.btn_confirm);
        assertEquals("作业布置失败", toast());
        // On failure the typed content stays, so it can be sent again.
        assertEquals("再背一遍", ((TextView) a.findViewById(R.id.ed_content)).getText().toString());
    }

    @Test
    public void writtenHomeworkOpensDetail() {
        MainActivity main = main("s1001", "111111");
        // Drawer entry 3 for a student opens written homework.
        QueryWrittenWorkActivity a = drawer(main, 3);
        ListView list = (ListView) a.findViewById(R.id.listView);
        assertEquals(2, rows(list));
        assertTrue(row(list, 0).contains("语文书面作业"));
        list.performItemClick(null, 1, 0);
        WrittenWorkDetailActivity d = AppRun.follow(a);
        assertEquals("语文书面作业", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("把第三课的生字每个写三遍。", ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
        // Only the time part is checked, since the date formatting of the detail view is not fixed
        // here.
        assertTrue(((TextView) d.findViewById(R.id.tv_time)).getText().toString().endsWith("16:00"));

        click(main, R.id.ib_mine); // 注销，换老师登录
        click(main, R.id.btn_logout);
        // The teacher's drawer entry 6 opens the list of written homework the teacher sent.
        QueryWrittenWorkActivity t = drawer(main("t2001", "222222"), 6);
        ListView sent = (ListView) t.findViewById(R.id.listView);
        assertEquals(2, rows(sent));
        assertTrue(row(sent, 0).contains("完成练习册第10页到第11页。"));
        assertEquals("张小明", NoticeJobsTest.rowText(sent, 0, R.id.tv_name)); // 接收人，不是老师自己
    }

    /** 书面作业：学生的列表加载失败后补上那页、刷新后又能加载更多；老师的已发列表刷新失败也停下转圈 */
    @Test
    public void writtenHomeworkGetsOverFailedLoads() {
        // Ten more written homeworks for s1001 make twelve, dated older so the oldest is last.
        for (int i = 1; i <= 10; i++) {
            server.table("WrittenHomework").addObject().put("RecId", "9" + i).put("Send_UserId", "t2002")
                    .put("Receive_UserId", "s1001").put("GradeId", "101").put("SchoolId", "1001")
                    .put("Chat_Content", "旧书面作业" + i).put("Chat_Title", "语文书面作业")
                    .put("Chat_Date", "2014-01-" + (10 + i) + "T18:00:00").put("Remark", "");
        }
        MainActivity main = main("s1001", "111111");
        QueryWrittenWorkActivity a = drawer(main, 3);
        ListView list = (ListView) a.findViewById(R.id.listView);
        network(false);
        // The offline load-more fails, and the online one after it must fetch that same second
        // page.
        NoticeJobsTest.loadMore(list);
        network(true);
        NoticeJobsTest.loadMore(list);
        assertEquals(12, rows(list)); // 第 2 页没有跳过
        assertTrue(row(list, 11).contains("旧书面作业1|"));
        assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_content).getVisibility());
        // Refresh goes back to a full first page and shows the footer again.
        NoticeJobsTest.refresh(list);
        assertEquals(10, rows(list));
        assertEquals(View.VISIBLE, list.findViewById(R.id.xlistview_footer_content).getVisibility());

        click(main, R.id.ib_mine); // 注销，换老师登录
        click(main, R.id.btn_logout);
        ListView sent = (ListView) ((QueryWrittenWorkActivity) drawer(main("t2001", "222222"), 6)).findViewById(R.id.listView);
        network(false);
        // A failed refresh keeps the two rows already shown and stops the spinner.
        NoticeJobsTest.refresh(sent);
        assertEquals(2, rows(sent));
    }

    @Test
    public void clearanceRecordsForTeacher() {
        // Drawer entry 3 for a teacher opens the clearance query.
        SelectByRecordActivity a = drawer(main("t2001", "222222"), 3);
        Spinner stu = (Spinner) a.findViewById(R.id.sp_stu);
        Spinner sub = (Spinner) a.findViewById(R.id.sp_sub);
        Spinner first = (Spinner) a.findViewById(R.id.sp_first);
        Spinner second = (Spinner) a.findViewById(R.id.sp_second);
        assertEquals("张小明", stu.getSelectedItem().toString());
        assertEquals(4, sub.getCount()); // 语文 数学 英语 请选择
        // Each spinner choice loads the next spinner's entries by a request, so each choice is
        // followed by an idle.
        sub.setSelection(1); // 数学
        AppRun.idle();
        assertEquals("数与代数", first.getItemAtPosition(1));
        first.setSelection(1);
        AppRun.idle();
        // The second spinner selects its first loaded point by itself.
        assertEquals("20以内加减法", second.getSelectedItem().toString());
        click(a, R.id.btn_confirm);
        RecordActivity r = AppRun.follow(a);
        ListView list = (ListView) r.findViewById(R.id.listView);
        assertEquals(2, rows(list));
        // Each row shows today's count and the level reached so far.
        assertTrue(row(list, 0).contains("今天通3关") && row(list, 0).contains("已通到12关"));
        assertTrue(row(list, 1).contains("今天通4关"));

        // Matches the date-only format the record query filters on, so the new rows count as
        // today's.
        String today = UtilTools.DateToStr(new Date(), "yyyy-MM-dd");
        for (int i = 0; i < 10; i++) { // 共 12 条：查看更多失败后重取同一页
            server.table("Clearances").addObject().put("StuId", "s1001").put("Tgsubject", "数学")
                    .put("FirstExPoint", "数与代数").put("TGSpecialName", "20以内加减法").put("TGType", "考点通关")
                    .put("Date", today).put("Jrtg", "1").put("Tgnum", "1");
        }
        // Querying again opens a new RecordActivity that reads the twelve records.
        click(a, R.id.btn_confirm);
        RecordActivity paged = AppRun.follow(a);
        ListView pagedList = (ListView) paged.findViewById(R.id.listView);
        assertEquals(10, rows(pagedList));
        network(false);
        NoticeJobsTest.loadMore((ListView) paged.findViewById(R.id.listView));
        // The failed load-more leaves the first page untouched.
        assertEquals(10, rows(pagedList));
        network(true);
        NoticeJobsTest.loadMore((ListView) paged.findViewById(R.id.listView));
        assertEquals(12, rows(pagedList));

        // The queue is drained first, so the loop below counts only work caused by the subject
        // change.
        AppRun.idle();
        sub.setSelection(3); // 科目"请选择"：考点只剩"请选择"，界面随即安定，不再反复换新
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs at most 100 main-thread tasks. If the selection listeners kept posting new changes,
        // the cap would be hit and the idle check below would fail.
        for (int i = 0; i < 100 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertTrue(looper.isIdle());
        assertEquals("请选择", first.getSelectedItem().toString());
        assertEquals("请选择", second.getSelectedItem().toString());
    }

    /** 结束早于起始：提示并把起始改成结束前一天；此时段没有记录 */
    @Test
    public void recordDateCheck() {
        SelectByRecordActivity a = drawer(main("t2001", "222222"), 3);
        // An end date ten days back is earlier than the start date, which triggers the check.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -10);
        click(a, R.id.tv_end_time);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at 0, as DatePickerDialog.updateDate expects.
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals("结束时间不能小于起始时间", toast());
        String end = UtilTools.DateToStr(c.getTime(), "yyyy-MM-dd");
        // The start should be one day before the end; for example, an end ten days back gives a
        // start eleven days back.
        c.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(end, ((TextView) a.findViewById(R.id.tv_end_time)).getText().toString());
        assertEquals(UtilTools.DateToStr(c.getTime(), "yyyy-MM-dd"),
                ((TextView) a.findViewById(R.id.tv_start_time)).getText().toString());

        click(a, R.id.btn_confirm);
        RecordActivity r = AppRun.follow(a);
        assertEquals("没有所选条件的提分王通关记录", toast());
        // With no records the list never gets an adapter, so null is expected rather than an empty
        // list.
        assertNull(((ListView) r.findViewById(R.id.listView)).getAdapter());
    }
}
