/*
 * Drives the home-school messaging jobs end to end against the server's Messages table. This
 * covers inbox and sent rows, a conversation that sends text, a gallery picture and a recording,
 * contact picking, and the headmaster's grade and class choice. It also checks that the inbox
 * pages 10 rows at a time and recovers from failed loads. ganged logs in and opens the messaging
 * tab, page picks its inbox or sent list, and waitForMessage blocks until the server has stored a
 * given number of messages. Sends are counted from a before value read just ahead of them, so
 * seeded rows do not matter.
 */
package com.wh.bdsd.xidada;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.wh.bdsd.xidada.application.MyApplication;
import com.wh.bdsd.xidada.bean.ClassInfoBean;
import com.wh.bdsd.xidada.ui.MainActivity;
import com.wh.bdsd.xidada.ui.adapter.MessageAnswerAdapter.MessageAnswerBean;
import com.wh.bdsd.xidada.ui.ganged.ActivityMessageAnswer;
import com.wh.bdsd.xidada.ui.headmaster.SelectClassAndGradeActivity;
import com.wh.bdsd.xidada.ui.mem.ImageShowActivity;
import com.wh.bdsd.xidada.ui.teacher.LinkmanActivity;
import com.wh.bdsd.xidada.ui.view.XListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J05–J08: 家校互联的收发件箱、对话、选联系人、校长选班级；及消息列表的分页 */
public class MessagesJobsTest extends JobTest {

    /** J05: 收件箱(GetChatList)和发件箱(SendMessageHistory)的行，点一行打开对话 */
    @Test
    public void inboxAndSentRowsOpenTheConversation() {
        // Logging in as s1001 and opening the messaging tab loads both lists from the seeded
        // Messages rows.
        MainActivity main = ganged("s1001", "111111");
        List<String> texts = AppRun.texts(main);
        assertTrue(texts.containsAll(Arrays.asList("来自李晓梅", "请按时完成今天的数学作业。", "李晓梅",
                "图片信息", "来自张小明", "老师，作业已经完成了。")));
        // The seeded data gives s1001 three inbox messages and one sent message; the application
        // keeps them in separate lists.
        assertEquals(3, MyApplication.getInstance().getmMessageBeanList().size());
        assertEquals(1, MyApplication.getInstance().getmMessageSendBeanList().size());
        assertEquals("李晓梅", NoticeJobsTest.rowText(page(main, 1), 0, R.id.tv_name)); // 发件箱显示接收人
        // Position 1 is the first inbox message, because the XListView header sits at position 0.
        // The conversation is opened with the sender's id, t2001, in activity_str.
        page(main, 0).performItemClick(null, 1, 0);
        Intent intent = AppRun.next(main);
        assertEquals(ActivityMessageAnswer.class.getName(), intent.getComponent().getClassName());
        assertEquals("t2001", intent.getStringExtra("activity_str"));
        Activity answer = AppRun.start(intent);
        assertTrue(AppRun.texts(answer).contains("请按时完成今天的数学作业。"));
    }

    /** J06: 语音下载并播放；发文字、相册图片、录音(SendChat)；图片全屏；未选联系人时的提示 */
    @Test
    public void conversationSendsTextPictureVoice() throws Exception {
        // A one-element array lets the anonymous listener hand back the MediaPlayer the app
        // creates, so the test can later check that player's state.
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mp, ShadowMediaPlayer shadow) {
                player[0] = mp;
            }
        });
        // Every data source gets a default MediaInfo, so ShadowMediaPlayer accepts whatever voice
        // file path the app sets.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo();
            }
        });
        MainActivity main = ganged("s1001", "111111");
        // 选联系人页什么都不选就提交，对话里发送时提示
        click(main, R.id.btn_send_msg);
        Activity linkman = AppRun.follow(main);
        click(linkman, R.id.btn_submit);
        Activity empty = AppRun.follow(linkman);
        type(empty, R.id.ed_info, "你好");
        click(empty, R.id.btn_send);
        assertEquals("请选择要发送的联系人", toast());
        // All later waits count from this size, so they work whatever number of rows the table was
        // seeded with.
        int before = server.table("Messages").size();

        // 收件箱第 3 行是李晓梅的语音：点开下载并播放
        page(main, 0).performItemClick(null, 3, 0);
        Activity answer = AppRun.follow(main);
        ListView bubbles = (ListView) answer.findViewById(R.id.listView);
        // A real row view for position 0 is passed instead of null, then the test waits for the
        // player to reach STARTED.
        bubbles.performItemClick(bubbles.getAdapter().getView(0, null, bubbles), 0, 0);
        until(() -> shadowOf(player[0]).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
        File voice = new File(Environment.getExternalStorageDirectory(), "xidada/voice/voice1.amr");
        // The downloaded voice file under xidada/voice must match the server's chat/voice1.amr
        // byte for byte.
        assertArrayEquals(server.file("chat/voice1.amr"), Files.readAllBytes(voice.toPath()));

        // 文字
        type(answer, R.id.ed_info, "老师，收到了");
        click(answer, R.id.btn_send);
        JsonNode text = waitForMessage(before + 1);
        assertEquals("s1001", text.path("Send_UserId").asText());
        assertEquals("t2001", text.path("Receive_UserId").asText());
        assertEquals("老师，收到了", text.path("Chat_Content").asText());
        // The input box must be cleared once the text has been sent.
        assertEquals("", ((EditText) answer.findViewById(R.id.ed_info)).getText().toString());

        // 相册：图库给回一张图片的 Uri(查询得到文件路径)，app 压缩另存后上传
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        Files.write(picture.toPath(), server.file("chat/pic1.png"));
        final String picturePath = picture.getPath();
        Uri uri = Uri.parse("content://gallery.example/images/7");
        GalleryCursor gallery = new GalleryCursor();
        gallery.rows.addRow(new Object[]{7, null, "pic.png", picturePath});
        shadowOf(answer.getContentResolver()).setCursor(uri, gallery);
        click(answer, R.id.img_add);
        GridView grid = (GridView) answer.findViewById(R.id.gridView);
        grid.performItemClick(null, 0, 0);
        Intent pick = AppRun.next(answer);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(answer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        String sent = waitForMessage(before + 2).path("Chat_Content").asText();
        // The app uploads its own re-saved copy rather than the original pic.png, so the stored
        // name is under upload/chat/ and ends in .jpg, and the server holds that file.
        assertTrue(sent, sent.startsWith("upload/chat/") && sent.endsWith(".jpg"));
        assertNotNull(server.file(sent));
        // The cursor the app queried must have been closed.
        assertTrue(gallery.rows.isClosed());
        // 图库给回的图片已不在了(查不到行)：什么也不发
        Uri gone = Uri.parse("content://gallery.example/images/8");
        // An empty GalleryCursor makes moveToFirst return false, so nothing is uploaded and the
        // table stays at before + 2.
        shadowOf(answer.getContentResolver()).setCursor(gone, new GalleryCursor());
        click(answer, R.id.img_add);
        grid.performItemClick(null, 0, 0);
        shadowOf(answer).receiveResult(AppRun.next(answer), Activity.RESULT_OK, new Intent().setData(gone));
        AppRun.idle();
        assertEquals(before + 2, server.table("Messages").size());

        // 录音：语音按钮录完交回录音文件
        click(answer, R.id.img_add);
        // Grid position 2 is the voice item; it must make the voice panel visible.
        grid.performItemClick(null, 2, 0);
        assertEquals(View.VISIBLE, answer.findViewById(R.id.voice).getVisibility());
        File recording = new File(voice.getParentFile(), "rec.amr");
        Files.write(recording.toPath(), new byte[]{35, 33, 65, 77, 82, 10});
        ((ActivityMessageAnswer) answer).onFinishedRecord(recording.getPath(), 3);
        String audio = waitForMessage(before + 3).path("Chat_Content").asText();
        assertTrue(audio, audio.endsWith("rec.amr"));
        // The stored content must be a path ending in rec.amr, and the server's copy must match
        // the recorded bytes exactly.
        assertArrayEquals(Files.readAllBytes(recording.toPath()), server.file(audio));
        // 按行取视图：列表只铺得下屏幕高度内的行，行高随机器字体而变
        assertEquals("老师，收到了", ((TextView) bubbles.getAdapter().getView(1, null, bubbles)
                .findViewById(R.id.message_chat_right)).getText().toString());
        // Bubble 3 is the recording; its times_right text shows the length 3 as "3''".
        assertEquals("3''", ((TextView) bubbles.getAdapter().getView(3, null, bubbles)
                .findViewById(R.id.times_right)).getText().toString());

        // 点发出的图片：全屏显示本地文件
        MessageAnswerBean shown = (MessageAnswerBean) bubbles.getAdapter().getItem(2);
        bubbles.performItemClick(bubbles.getAdapter().getView(2, null, bubbles), 2, 0);
        Intent full = AppRun.next(answer);
        assertEquals(ImageShowActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("locality", full.getStringExtra("type"));
        assertEquals(shown.getFilePath(), full.getStringExtra("imgPath"));
        Activity image = AppRun.start(full);
        // A non-null drawable shows that the full-screen view actually loaded the local file.
        assertNotNull(((ImageView) image.findViewById(R.id.img)).getDrawable());
    }

    /** J06: 列表把正在加载图片的文字行复用给另一条消息时，那一行显示新消息，不被旧消息加载完的内容盖掉 */
    @Test
    public void reusedRowKeepsItsOwnTextWhileAPictureLoads() {
        MainActivity main = ganged("s1001", "111111");
        page(main, 0).performItemClick(null, 1, 0);
        Activity answer = AppRun.follow(main);
        int before = server.table("Messages").size();
        // The message text embeds an img tag with an http URL, so loading it goes through the
        // proxy to the StubServer like every other request.
        type(answer, R.id.ed_info, "看图<img src=\"http://chat-server.example/chat/pic1.png\">");
        click(answer, R.id.btn_send);
        waitForMessage(before + 1);
        type(answer, R.id.ed_info, "好的");
        click(answer, R.id.btn_send);
        waitForMessage(before + 2);
        ListView bubbles = (ListView) answer.findViewById(R.id.listView);
        // This row is built for message 1 while its picture is still loading.
        View row = bubbles.getAdapter().getView(1, null, bubbles); // 图片还在加载
        // Passing the same row as convertView for position 2 rebinds it to the "好的" message, as
        // scrolling does.
        bubbles.getAdapter().getView(2, row, bubbles); // 滚动：同一行给了下一条消息
        // A fresh view for position 1 starts another picture load. Waiting until its text stops
        // reading "正在加载..." shows the picture arrived, and the idle that follows lets any late
        // callback from the first load run.
        TextView other = (TextView) bubbles.getAdapter().getView(1, null, bubbles).findViewById(R.id.message_chat_right);
        until(() -> !other.getText().toString().equals("正在加载..."));
        AppRun.idle();
        // The reused row must still show its new message, not the text from the load it started
        // earlier.
        assertEquals("好的", ((TextView) row.findViewById(R.id.message_chat_right)).getText().toString());
    }

    /** 图库查询一张图片得到的行：MediaStore 的各列，文件路径(_data)不在第 2 列(第 2 列是常为空的描述) */
    private static class GalleryCursor extends BaseCursor {
        /**
         * _data sits at index 3 and description at index 1, so the test passes only when the app
         * looks up the path column by name rather than by position.
         */
        final MatrixCursor rows = new MatrixCursor(new String[]{"_id", "description", "_display_name", "_data"});

        @Override
        public boolean moveToFirst() {
            // The cursor passes these calls through to the MatrixCursor; an empty one makes
            // moveToFirst return false.
            return rows.moveToFirst();
        }

        @Override
        public int getColumnIndexOrThrow(String column) {
            return rows.getColumnIndexOrThrow(column);
        }

        @Override
        public String getString(int column) {
            return rows.getString(column);
        }

        @Override
        public void close() {
            // Closing passes through, so rows.isClosed() shows whether the app closed the cursor
            // it was given.
            rows.close();
        }
    }

    /** J07: 老师选联系人：学生、老师、家长、校领导来自服务器；单选、全选、反选；提交带上所选 id */
    @Test
    public void pickContactsOpensConversationWithIds() {
        MainActivity main = ganged("t2001", "222222");
        click(main, R.id.btn_send_msg);
        Activity linkman = AppRun.follow(main);
        List<String> texts = AppRun.texts(linkman);
        assertTrue(texts.containsAll(Arrays.asList("选择联系人", "张小明", "王小刚", "刘小华", "张伟")));
        // The class's students, teachers and parents appear, but not 李晓梅, the name shown for
        // t2001's messages in the inbox test.
        assertFalse(texts.contains("李晓梅"));
        // The first ViewPager child is the students page; its grid and check boxes are used below.
        View students = ((ViewGroup) linkman.findViewById(R.id.viewPager)).getChildAt(0);
        GridView grid = (GridView) students.findViewById(R.id.gridView);
        // Check all marks all 3 students, and a second click clears them. Marking one cell and
        // then inverting leaves 2 marked and unchecks check all.
        click(students.findViewById(R.id.ck_check_all));
        assertEquals(3, marks(grid));
        click(students.findViewById(R.id.ck_check_all));
        assertEquals(0, marks(grid));
        click(grid.getChildAt(0).findViewById(R.id.frameLayout));
        assertEquals(1, marks(grid));
        click(students.findViewById(R.id.ck_invert));
        assertEquals(2, marks(grid));
        assertFalse(((CheckBox) students.findViewById(R.id.ck_check_all)).isChecked());
        click(students.findViewById(R.id.btn_submit));
        Intent intent = AppRun.next(linkman);
        assertEquals(ActivityMessageAnswer.class.getName(), intent.getComponent().getClassName());
        // Submitting opens the conversation with the selected ids joined by a comma, here
        // "s1003,s1004".
        assertEquals("s1003,s1004", intent.getStringExtra("activity_str"));
        // Switching to the parent tab and then the headmaster tab loads those names into the page
        // as well.
        click(linkman, R.id.tv_parent);
        click(linkman, R.id.tv_headmaster);
        assertTrue(AppRun.texts(linkman).containsAll(Arrays.asList("张大明", "刘大华", "王建国")));
    }

    /** 选中标记显示着的格子数 */
    private static int marks(GridView grid) {
        // Only the grid's laid-out children are counted, which covers every student here.
        int n = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            n += grid.getChildAt(i).findViewById(R.id.img_selector_mark).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    /** J08: 校长先选年级和班级，再去选联系人，或带着班级回复一条消息 */
    @Test
    public void headmasterPicksGradeAndClass() {
        MainActivity main = ganged("h3001", "333333");
        click(main, R.id.btn_send_msg);
        Activity select = AppRun.follow(main);
        // Querying before choosing a grade or class gives the "请选择年级或班级" toast.
        click(select, R.id.btn_query);
        assertEquals("请选择年级或班级", toast());
        chooseClass(select);
        Intent intent = AppRun.next(select);
        assertEquals(LinkmanActivity.class.getName(), intent.getComponent().getClassName());
        // Choosing 一年级 and 1班 passes ClassId "101" on to LinkmanActivity.
        assertEquals("101", intent.getStringExtra("ClassId"));

        // For a headmaster, a sent-box row at position 1 (after the header) first opens
        // SelectClassAndGradeActivity. After the class is chosen, the conversation for that row
        // opens.
        page(main, 1).performItemClick(null, 1, 0);
        select = AppRun.follow(main);
        assertEquals(SelectClassAndGradeActivity.class, select.getClass());
        chooseClass(select);
        Activity answer = AppRun.follow(select);
        assertTrue(AppRun.texts(answer).contains("下午三点在会议室开教研会。"));
        int before = server.table("Messages").size();
        type(answer, R.id.ed_info, "会议改到四点");
        click(answer, R.id.btn_send);
        JsonNode reply = waitForMessage(before + 1);
        assertEquals("t2001", reply.path("Receive_UserId").asText());
        // The reply goes to t2001, and the server stores "101" in its GradeId field.
        assertEquals("101", reply.path("GradeId").asText());
    }

    /** 选一年级(服务器给的年级)、1班，再查询 */
    private static void chooseClass(Activity select) {
        Spinner grade = (Spinner) select.findViewById(R.id.sp_grade);
        // Both spinners are set to position 1. Class names are also read through getGradeName.
        assertEquals("一年级", ((ClassInfoBean) grade.getItemAtPosition(1)).getGradeName());
        grade.setSelection(1);
        AppRun.idle();
        Spinner clazz = (Spinner) select.findViewById(R.id.sp_clazz);
        assertEquals("1班", ((ClassInfoBean) clazz.getItemAtPosition(1)).getGradeName());
        clazz.setSelection(1);
        click(select, R.id.btn_query);
    }

    /** 规则：消息列表每页 10 条，加载更多直到服务器给的不足 10 条为止 */
    @Test
    public void inboxPagesUntilAShortPage() {
        // 12 added rows plus the 3 seeded ones make 15. The first page brings 10 and the footer
        // stays visible; loading more brings 5, fewer than 10, so the footer is hidden.
        oldMessages(12);
        MainActivity main = ganged("s1001", "111111");
        View more = page(main, 0).findViewById(R.id.xlistview_footer_content);
        assertEquals(10, MyApplication.getInstance().getmMessageBeanList().size());
        assertEquals(View.VISIBLE, more.getVisibility());
        click(more);
        assertEquals(15, MyApplication.getInstance().getmMessageBeanList().size());
        // The last row, index 14, is "旧消息1", the row with the oldest date.
        assertEquals("旧消息1", MyApplication.getInstance().getmMessageBeanList().get(14).getChat_Content());
        assertEquals(View.GONE, more.getVisibility());
    }

    /** 加载更多、刷新失败时转圈停下，失败的那页再加载时补上；刷新回来满满一页，又能加载更多；再打开的收件箱接着已有的页加载 */
    @Test
    public void inboxGetsOverFailedLoads() {
        oldMessages(12); // 共 15 条
        MainActivity main = ganged("s1001", "111111");
        XListView inbox = page(main, 0);
        // A load that fails does not move the page forward, so the next load fetches page 2 and
        // the list reaches 15, with "旧消息1" last.
        network(false);
        NoticeJobsTest.loadMore(inbox);
        assertEquals("网络连接失败，请稍后重试", toast());
        network(true);
        NoticeJobsTest.loadMore(inbox);
        assertEquals(15, MyApplication.getInstance().getmMessageBeanList().size()); // 第 2 页没有跳过
        assertEquals("旧消息1", MyApplication.getInstance().getmMessageBeanList().get(14).getChat_Content());
        // A successful refresh goes back to one full page of 10 rows with the footer shown, and a
        // further load brings the list back to 15.
        NoticeJobsTest.refresh(inbox);
        assertEquals(10, MyApplication.getInstance().getmMessageBeanList().size());
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.xlistview_footer_content).getVisibility());
        NoticeJobsTest.loadMore(inbox);

        // Leaving the tab and coming back rebuilds the inbox from the application's list. Loading
        // more must continue after the pages already held and not fetch one again, so the count
        // stays 15.
        click(main, R.id.ib_message); // 离开再回到家校互联：列表来自缓存
        click(main, R.id.ib_ganged);
        inbox = page(main, 0);
        NoticeJobsTest.loadMore(inbox);
        assertEquals(15, MyApplication.getInstance().getmMessageBeanList().size()); // 没有重复的一页

        network(false); // 发件箱刷新失败，转圈也停下
        // A failed sent-box refresh leaves its one row in place.
        NoticeJobsTest.refresh(page(main, 1));
        assertEquals(1, MyApplication.getInstance().getmMessageSendBeanList().size());
        // This pull fails too, and the tab is switched to 公告 before the reply is handled. After
        // idling, the title must read 公告, so the late failure neither brings the messaging tab
        // back nor breaks anything.
        NoticeJobsTest.pullDown(page(main, 1)); // 再失败一次，回来时已离开家校互联
        main.findViewById(R.id.ib_message).performClick();
        // The tab switch is carried out before idling, so the failed reply arrives only after the
        // messaging fragment has been replaced.
        main.getSupportFragmentManager().executePendingTransactions();
        AppRun.idle();
        assertEquals("公告", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
    }

    private void oldMessages(int count) {
        for (int i = 1; i <= count; i++) {
            // Day i of 2024-01 is used, so i = 1 is the oldest of the added rows and every date is
            // distinct.
            server.table("Messages").addObject().put("Send_UserId", "t2001").put("Receive_UserId", "s1001")
                    .put("Chat_Title", "来自李晓梅").put("Chat_Content", "旧消息" + i)
                    .put("Chat_Date", String.format("2024-01-%02dT08:00:00", i));
        }
    }

    /** 等服务器存下第 count 条消息，返回最后一条 */
    private JsonNode waitForMessage(int count) {
        // This waits for the server to store the row, then idles so the app can handle the reply.
        // It then asserts the exact count, so an extra send fails the test.
        until(() -> server.table("Messages").size() >= count);
        AppRun.idle(); // 服务器已记下，等 app 收到回复、关掉进度框
        assertEquals(count, server.table("Messages").size());
        return server.table("Messages").get(count - 1);
    }

    private MainActivity ganged(String account, String password) {
        MainActivity main = main(account, password);
        click(main, R.id.ib_ganged);
        return main;
    }

    /** 家校互联的第 i 页(0 收件箱，1 发件箱)的列表 */
    private static XListView page(Activity main, int i) {
        // Child 0 of the ViewPager is the inbox and child 1 is the sent box; each holds its list
        // under R.id.listView.
        return (XListView) ((ViewGroup) main.findViewById(R.id.viewPager)).getChildAt(i).findViewById(R.id.listView);
    }
}
