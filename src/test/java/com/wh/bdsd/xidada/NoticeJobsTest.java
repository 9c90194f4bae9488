/*
 * Checks the notice tab, the notice list and the notice form against the server's Notices table.
 * It covers which notices each role sees, paging 10 at a time until a short or empty page,
 * recovering from failed loads and refreshes, and a reply that arrives after the user has left the
 * list. It also covers publishing a school notice as a headmaster or a class notice as a teacher.
 * tab finds views inside the fragment currently shown, rowText reads list rows through the
 * adapter, and loadMore, pullDown and refresh act like a finger on an XListView, waiting on its
 * hint texts because these loads show no dialog.
 */
package com.wh.bdsd.xidada;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.wh.bdsd.xidada.application.MyApplication;
import com.wh.bdsd.xidada.ui.MainActivity;
import com.wh.bdsd.xidada.ui.notice.FragmentNotice;
import com.wh.bdsd.xidada.ui.notice.FragmentNoticeList;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J04 notices and J14 publishing a notice, with paging and the form's checks. */
public class NoticeJobsTest extends JobTest {

    /** A view of the fragment now in the tab container (MainActivity has ids of the same name). */
    private static View tab(MainActivity main, int id) {
        // The lookup starts from the fragment's own view, so a MainActivity view with the same id
        // cannot be found by mistake.
        return main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(id);
    }

    /** A text of a list row as the adapter draws it (an XListView's header is row 0). */
    static String rowText(ListView list, int row, int id) {
        // One is added to row, so rowText(list, 0, id) reads the first item after the header.
        return ((TextView) list.getAdapter().getView(row + 1, null, list).findViewById(id)).getText().toString();
    }

    private static String title(ListView list, int row) {
        return rowText(list, row, R.id.tv_title);
    }

    @Test
    public void noticesOfTheRoleNewestOnTabListAndPick() {
        MainActivity main = main("s1001", "111111");
        // 学生：本班(101)和本校的通知，最新的在公告页上
        assertEquals(4, MyApplication.getInstance().getmNoticeList().size());
        assertEquals("期中考试安排", ((TextView) tab(main, R.id.tv_title)).getText().toString());
        assertEquals("发送人:h3001", ((TextView) tab(main, R.id.tv_send)).getText().toString());

        click(tab(main, R.id.tv_more));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentNoticeList);
        ListView list = (ListView) tab(main, R.id.listView);
        // The adapter count includes the header and the footer, so 2 is subtracted.
        assertEquals(4, list.getAdapter().getCount() - 2); // 去掉头部、尾部
        assertEquals("数学作业提醒", title(list, 1));
        assertEquals("运动会通知", title(list, 3));
        assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_content).getVisibility());

        // Position 2, after the header, is the second notice, which must open in FragmentNotice.
        list.performItemClick(null, 2, 0); // 第二条
        AppRun.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentNotice);
        assertEquals("数学作业提醒", ((TextView) tab(main, R.id.tv_title)).getText().toString());
        assertTrue(((TextView) tab(main, R.id.tv_content)).getText().toString().contains("练习册第12页"));
    }

    /** Adds count old school notices, 旧通知00 the oldest, to the 4 the student sees. */
    private void oldNotices(int count) {
        for (int i = 0; i < count; i++) {
            // Ids are "9" followed by i, ClassId is empty to make a school notice, and the date is
            // day i + 1 of 2020-01, so 旧通知00 is the oldest and comes last.
            server.table("Notices").add(server.data().objectNode().put("Id", "9" + i).put("SchoolId", "1001")
                    .put("ClassId", "").put("TeacherId", "h3001").put("WikiTitle", String.format("旧通知%02d", i))
                    .put("WikiText", "旧").put("Time", String.format("2020-01-%02dT08:00:00", i + 1)));
        }
    }

    @Test
    public void noticeListPagesUntilAShortPage() {
        // 19 added notices plus the 4 seeded ones give 23 = 10 + 10 + 3.
        oldNotices(19); // 共 23 条：10 + 10 + 3
        MainActivity main = main("s1001", "111111");
        click(tab(main, R.id.tv_more));
        ListView list = (ListView) tab(main, R.id.listView);
        assertEquals(10, list.getAdapter().getCount() - 2);
        assertEquals(View.VISIBLE, list.findViewById(R.id.xlistview_footer_content).getVisibility());

        loadMore(list);
        assertEquals(20, list.getAdapter().getCount() - 2);
        assertEquals(View.VISIBLE, list.findViewById(R.id.xlistview_footer_content).getVisibility());
        loadMore(list);
        assertEquals(23, list.getAdapter().getCount() - 2);
        // The third page holds only 3, fewer than 10, so the footer is hidden. A further loadMore
        // changes nothing and the count stays 23.
        assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_content).getVisibility()); // 短页之后不再加载
        loadMore(list);
        assertEquals(23, list.getAdapter().getCount() - 2);

        Set<String> titles = new HashSet<String>();
        for (int i = 0; i < 23; i++) {
            titles.add(title(list, i));
        }
        // 23 distinct titles show that no page was fetched twice.
        assertEquals(23, titles.size()); // 每页都是新的一页
        assertEquals("旧通知00", title(list, 22));
    }

    /** 加载更多、刷新失败时转圈停下，失败的那页再加载时补上；刷新回来满满一页，又能加载更多 */
    @Test
    public void noticeListGetsOverFailedLoads() {
        oldNotices(19); // 共 23 条
        MainActivity main = main("s1001", "111111");
        click(tab(main, R.id.tv_more));
        ListView list = (ListView) tab(main, R.id.listView);
        network(false);
        // The failed load must not move the page forward; the next load brings 20, then 23.
        loadMore(list);
        assertEquals("网络连接失败，请稍后重试", toast());
        network(true);
        loadMore(list);
        assertEquals(20, list.getAdapter().getCount() - 2); // 第 2 页没有跳过
        loadMore(list);
        assertEquals(23, list.getAdapter().getCount() - 2);
        assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_content).getVisibility());
        Set<String> titles = new HashSet<String>();
        for (int i = 0; i < 23; i++) {
            titles.add(title(list, i));
        }
        assertEquals(23, titles.size());

        network(false);
        // A failed refresh keeps all 23 rows. A successful refresh goes back to the first 10 and
        // shows the footer again.
        refresh(list);
        assertEquals(23, list.getAdapter().getCount() - 2);
        network(true);
        refresh(list);
        assertEquals(10, list.getAdapter().getCount() - 2);
        assertEquals(View.VISIBLE, list.findViewById(R.id.xlistview_footer_content).getVisibility());
    }

    /** 再打开 app，通知列表接着已有的两页加载；第 3 页是空的：不再加载，仍留在列表上 */
    @Test
    public void reopenedNoticeListGoesOnAfterItsPages() {
        // 16 added plus 4 seeded make 20, exactly two full pages, so the third page is empty.
        oldNotices(16); // 共 20 条，正好两页
        MainActivity main = main("s1001", "111111");
        click(tab(main, R.id.tv_more));
        loadMore((ListView) tab(main, R.id.listView));
        assertEquals(20, MyApplication.getInstance().getmNoticeList().size());

        // Starting MainActivity again without logging in shows the 20 notices the application
        // still holds.
        MainActivity again = AppRun.start(MainActivity.class); // 已登录，通知还在
        click(tab(again, R.id.tv_more));
        ListView list = (ListView) tab(again, R.id.listView);
        assertEquals(20, list.getAdapter().getCount() - 2);
        // The empty third page must hide the footer, keep the list fragment in place, and show no
        // "没有通知信息" toast.
        loadMore(list);
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentNoticeList);
        assertEquals(20, list.getAdapter().getCount() - 2); // 没有重复的一页
        assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_content).getVisibility());
        assertFalse("没有通知信息".equals(toast()));
    }

    /** 刷新还没回来，用户已点开一条通知；回来的是空列表，也不出错 */
    @Test
    public void replyAfterLeavingTheListIsLetGo() {
        MainActivity main = main("s1001", "111111");
        click(tab(main, R.id.tv_more));
        ListView list = (ListView) tab(main, R.id.listView);
        // Once the table is emptied, the refresh comes back with nothing.
        server.table("Notices").removeAll();
        pullDown(list);
        assertEquals("正在加载...", ((TextView) list.findViewById(R.id.xlistview_header_hint)).getText().toString());
        // The user opens notice 2 while the refresh is still loading. The detail shows 数学作业提醒 from
        // the list as it was, and the empty reply that arrives afterwards changes nothing.
        list.performItemClick(null, 2, 0);
        main.getSupportFragmentManager().executePendingTransactions(); // 列表已换下，回复才到
        AppRun.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentNotice);
        assertEquals("数学作业提醒", ((TextView) tab(main, R.id.tv_title)).getText().toString());

        // 失败的刷新也在离开列表之后才回来
        click(tab(main, R.id.tv_more));
        list = (ListView) tab(main, R.id.listView);
        network(false);
        pullDown(list);
        // Position 1 is the newest notice, 期中考试安排. It must still open after a failed refresh comes
        // back late.
        list.performItemClick(null, 1, 0);
        main.getSupportFragmentManager().executePendingTransactions();
        AppRun.idle();
        assertEquals("期中考试安排", ((TextView) tab(main, R.id.tv_title)).getText().toString());
    }

    /** Taps the footer and waits while it shows that it is loading (these loads show no dialog). */
    static void loadMore(ListView list) {
        click(list.findViewById(R.id.xlistview_footer_content));
        TextView hint = (TextView) list.findViewById(R.id.xlistview_footer_hint);
        // The footer's hint text shows that the load is running; until fails after 10 s if it
        // never changes.
        until(() -> !"正在加载...".equals(hint.getText().toString()));
    }

    /** Scrolls the list back to its top, pulls it down past its header's height and lets go, as a finger does. */
    static void pullDown(ListView list) {
        // The list is scrolled far up first so it is at its top. The move then goes from y = 0 to
        // y = 1000, far enough to go past the header's height.
        list.scrollListBy(-10000);
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 1000, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 1000, 0));
    }

    /** Pulls to refresh and waits while the header shows that it is loading. */
    static void refresh(ListView list) {
        pullDown(list);
        TextView hint = (TextView) list.findViewById(R.id.xlistview_header_hint);
        // This checks that the pull really started a load. Otherwise until would return at once
        // and the test would pass without refreshing.
        assertEquals("正在加载...", hint.getText().toString());
        until(() -> !"正在加载...".equals(hint.getText().toString()));
    }

    @Test
    public void headmasterPublishesSchoolNotice() {
        // Drawer item 0 opens the notice form for the headmaster; a teacher's form is at item 1.
        Activity send = drawer(main("h3001", "333333"), 0);
        type(send, R.id.ed_title, "春游通知");
        type(send, R.id.ed_content, "下周三全校春游。");
        click(send, R.id.btn_send);
        assertEquals("发布公告成功", toast());
        // Both fields are cleared after a successful publish.
        assertEquals("", ((EditText) send.findViewById(R.id.ed_title)).getText().toString());
        assertEquals("", ((EditText) send.findViewById(R.id.ed_content)).getText().toString());
        JsonNode stored = last();
        assertEquals("春游通知", stored.path("WikiTitle").asText());
        assertEquals("下周三全校春游。", stored.path("WikiText").asText());
        assertEquals("h3001", stored.path("TeacherId").asText());
        // The headmaster's notice is stored with an empty ClassId, which makes it a school-wide
        // notice.
        assertEquals("", stored.path("ClassId").asText()); // 全校通知
    }

    @Test
    public void noticeFormChecksThenTeacherSendsClassNotice() {
        Activity send = drawer(main("t2001", "222222"), 1);
        int count = server.table("Notices").size();
        click(send, R.id.btn_send);
        assertEquals("请输入标题", toast());
        type(send, R.id.ed_title, "班会");
        click(send, R.id.btn_send);
        assertEquals("请输入公告内容", toast());
        // Each failed check sends nothing, and the typed title is kept so the user can go on from
        // it.
        assertEquals(count, server.table("Notices").size()); // 没有发出
        assertEquals("班会", ((EditText) send.findViewById(R.id.ed_title)).getText().toString());

        type(send, R.id.ed_content, "周五下午开班会。");
        click(send, R.id.btn_send);
        assertEquals("发布公告成功", toast());
        assertEquals(count + 1, server.table("Notices").size());
        // The teacher's notice is stored with the teacher's class, 101, as ClassId.
        assertEquals("101", last().path("ClassId").asText()); // 老师的班级
        assertEquals("t2001", last().path("TeacherId").asText());
    }

    private JsonNode last() {
        // Returns the row added last, which is the notice just published.
        return server.table("Notices").get(server.table("Notices").size() - 1);
    }
}
