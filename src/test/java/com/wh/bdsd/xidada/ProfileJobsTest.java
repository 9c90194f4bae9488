/*
 * Runs the score list, personal centre, edit-profile and complete-profile screens under
 * Robolectric against the inherited `server` (a StubServer), and checks both what the screens show
 * and what the server tables then hold. Each test logs in through main or login, moves between
 * screens with helpers such as drawer, modify, settingInfo and AppRun.follow, and drives views
 * with click, type, select and school. Loading is asynchronous, so the tests call until or
 * AppRun.idle before reading results. State outlives a single screen in the server tables, the
 * MyApplication singleton and SharedPreferences, which is why logout and re-login are checked
 * through all three.
 */
package com.wh.bdsd.xidada;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.wh.bdsd.xidada.application.MyApplication;
import com.wh.bdsd.xidada.ui.MainActivity;
import com.wh.bdsd.xidada.ui.mem.CameraImageShowActivity;
import com.wh.bdsd.xidada.ui.mem.ModifyActivity;
import com.wh.bdsd.xidada.ui.result.SearchResultActivity;
import com.wh.bdsd.xidada.ui.setting.ActivitySettingInfo;
import com.wh.bdsd.xidada.util.SaveToSharePreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12 scores, J19 personal centre and log out, J20 edit profile, J21 complete profile after login. */
public class ProfileJobsTest extends JobTest {

    /** J12: a student opens 查看成绩 from the drawer, picks a paper and sees the score. */
    @Test
    public void studentSeesScoresOfPickedPaper() {
        // For the student, drawer entry 2 reaches SearchResultActivity; the teacher test needs
        // entry 4 to reach the same screen.
        SearchResultActivity sra = drawer(main("s1001", "111111"), 2);
        assertEquals("一年级1班", text(sra, R.id.tv_grades));
        // pickPaper returns the popup list, so its adapter count is the number of papers offered
        // for this class.
        assertEquals(2, pickPaper(sra, 0).getAdapter().getCount());
        assertEquals("一年级数学期中试卷", text(sra, R.id.tv_test_paper));
        assertEquals(Arrays.asList("张小明 95"), rows(sra));
    }

    /** J12 paging: 10 a page, 查看更多 adds the short last page and goes away; another paper starts at page 0;
     *  a failed 查看更多 is asked again; a refresh turns 查看更多 back on; a paper without marks clears the list. */
    @Test
    public void teacherScoresPageByTenAndRestartForNextPaper() {
        // These 12 rows come on top of the P101 marks already in the stub data, and together they
        // give 15 rows: a full page of 10 and a short page of 5.
        for (int i = 0; i < 12; i++) {
            server.table("Marks").addObject().put("TestPaperId", "P101").put("StuId", "s1005").put("Score", "60");
        }
        // A third paper for class 101 with no Marks rows at all; choosing popup row 2 at the end
        // relies on it to reach the empty case.
        server.table("Papers").addObject().put("TestPaperId", "P104").put("TestPaperName", "一年级英语期中试卷")
                .put("ClassId", "101");
        SearchResultActivity sra = drawer(main("t2001", "222222"), 4);
        pickPaper(sra, 0);
        assertEquals(10, rows(sra).size());
        assertEquals("张小明 95", rows(sra).get(0));
        // The footer view is kept so its visibility can be read after each page, refresh and paper
        // change.
        View more = sra.findViewById(R.id.xlistview_footer_content);
        click(more);
        // More rows are fetched asynchronously, so the test waits for the second page before
        // asserting.
        until(() -> rows(sra).size() == 15);
        assertEquals(15, rows(sra).size());
        // The second page held only 5 rows, fewer than 10, so the screen knows there are no more
        // pages and hides the footer.
        assertEquals(View.GONE, more.getVisibility());
        pickPaper(sra, 1);
        assertEquals(Arrays.asList("张小明 90", "刘小华 85"), rows(sra));
        // Going back to paper 0 must restart at page 0: only the first 10 rows show and the footer
        // comes back.
        pickPaper(sra, 0);
        assertEquals(10, rows(sra).size());
        assertEquals(View.VISIBLE, more.getVisibility());
        network(false); // 查看更多失败：转圈停下，再点时重取同一页
        NoticeJobsTest.loadMore((ListView) sra.findViewById(R.id.listView));
        assertEquals("网络连接失败，请稍后重试", toast());
        // The failed page is not appended, so the list still holds the first 10 rows.
        assertEquals(10, rows(sra).size());
        network(true);
        // With the network restored, the same second page is fetched, giving 15 rows. This shows
        // the page index did not advance on the failure.
        NoticeJobsTest.loadMore((ListView) sra.findViewById(R.id.listView));
        assertEquals(15, rows(sra).size());
        NoticeJobsTest.refresh((ListView) sra.findViewById(R.id.listView)); // 刷新出整页：又能查看更多
        assertEquals(10, rows(sra).size());
        assertEquals(View.VISIBLE, more.getVisibility());
        // Paper row 2 has no marks, so the toast appears and the old rows must be cleared rather
        // than kept.
        pickPaper(sra, 2);
        assertEquals("没有学生成绩信息", toast());
        assertEquals(0, rows(sra).size());
    }

    /** J19: tab 2 shows the student's profile; log out clears account, session and push tag, back to tab 0. */
    @Test
    public void personalCentreShowsProfileAndLogsOut() {
        MainActivity main = main("s1001", "111111");
        // ib_mine switches MainActivity to the personal centre tab.
        click(main, R.id.ib_mine);
        assertEquals("个人中心", text(main, R.id.tv_title));
        List<String> texts = AppRun.texts(main);
        // Each profile field must appear verbatim among the texts collected from the screen, for
        // example the role label 学生 and the phone 13800000001.
        for (String s : new String[]{"张小明", "学生", "希望实验小学", "20140101", "13800000001", "珞喻路1号"}) {
            assertTrue(s + " in " + texts, texts.contains(s));
        }
        click(main, R.id.btn_logout);
        // Logout is checked in four places: the in-memory beans, the saved account (now an empty
        // string), the push tag, and the tab index.
        assertNull(MyApplication.getInstance().getmMemberBean());
        assertNull(MyApplication.getInstance().getmSchoolInfoBean());
        assertEquals("", new SaveToSharePreference().getValueByString(main, "account"));
        // pushTags reads the same push_service preferences that the PushManager stub writes, so
        // this shows the account's tag was deleted.
        assertFalse(pushTags().contains("s1001"));
        assertEquals(0, main.getPosition());
        assertEquals("公告", text(main, R.id.tv_title));
    }

    /** J20: a student renames, takes a head photo through CameraImageShowActivity, submits, logs in again; share. */
    @Test
    public void studentEditsProfileWithCameraPhoto() throws Exception {
        mediaScanner();

        ModifyActivity ma = modify(main("s1001", "111111"));
        assertEquals("一年级1班", text(ma, R.id.tv_class));
        click(ma, R.id.tv_share);
        // The share action starts a chooser, and the real send intent travels inside it as
        // EXTRA_INTENT.
        Intent share = AppRun.next(ma).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("电子作业系统很不错，快去下载吧", share.getStringExtra(Intent.EXTRA_TEXT));

        type(ma, R.id.ed_name, "张晓明");
        click(ma, R.id.btn_select_img);
        // Popup row 1 is the camera choice; the album test shows that row 0 starts ACTION_PICK.
        click(popupList(), 1);
        ShadowActivity.IntentForResult toCamera = shadowOf(ma).getNextStartedActivityForResult();
        // toCamera is kept because ModifyActivity later needs its intent to be answered with the
        // camera screen's result.
        CameraImageShowActivity cis = AppRun.start(toCamera.intent);
        Intent capture = shadowOf(cis).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The test plays the camera app by writing a picture to the path the camera screen named
        // in EXTRA_OUTPUT.
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(new File(StubServer.DIR + "files/head/s1001.png").toPath(), photo.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The capture result carries no data intent, so the screen can only find the photo through
        // the file it named itself.
        shadowOf(cis).receiveResult(capture, Activity.RESULT_OK, null);
        click(cis, R.id.btn_confirm);
        assertEquals(Activity.RESULT_OK, shadowOf(cis).getResultCode());
        // The camera screen's result is handed to ModifyActivity as the answer to its
        // startActivityForResult; idling lets the new head image load.
        shadowOf(ma).receiveResult(toCamera.intent, Activity.RESULT_OK, shadowOf(cis).getResultIntent());
        AppRun.idle();

        click(ma, R.id.btn_modify);
        JsonNode stored = member("StuId", "s1001");
        assertEquals("张晓明", stored.path("StuName").asText());
        String url = stored.path("ImageUrl").asText();
        assertTrue(url, url.startsWith("upload/head/"));
        // The upload must match, byte for byte, the file now at the photo path.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.file(url));
        // The in-memory member is refreshed with the stored name and url, the same values the
        // server holds.
        assertEquals("张晓明", MyApplication.getInstance().getmMemberBean().getStuName());
        assertEquals(url, MyApplication.getInstance().getmMemberBean().getImageUrl());
    }

    /** J20: the camera screen, recreated while the camera app is in front (process gone), keeps its file. */
    @Test
    public void cameraScreenRecreatedKeepsItsPhotoFile() throws Exception {
        mediaScanner();
        ModifyActivity ma = modify(main("s1001", "111111"));
        click(ma, R.id.btn_select_img);
        click(popupList(), 1);
        Intent toCamera = shadowOf(ma).getNextStartedActivityForResult().intent;
        // The screen is built by hand so it can be paused, saved and stopped, and a second
        // instance then made from the saved Bundle, as after the process is killed.
        ActivityController<CameraImageShowActivity> first = Robolectric.buildActivity(CameraImageShowActivity.class,
                toCamera).setup();
        Intent capture = shadowOf(first.get()).getNextStartedActivityForResult().intent;
        Bundle state = new Bundle();
        // State is saved while the camera app is in front, before the photo file is written.
        first.pause().saveInstanceState(state).stop();
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(new File(StubServer.DIR + "files/head/s1001.png").toPath(), photo.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        CameraImageShowActivity cis = Robolectric.buildActivity(CameraImageShowActivity.class, toCamera)
                .setup(state).get();
        AppRun.idle();
        ShadowActivity.IntentForResult next = shadowOf(cis).getNextStartedActivityForResult();
        // The recreated screen must not launch another capture. The next intent may be null or
        // some other intent.
        assertFalse("camera started again", next != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction()));
        shadowOf(cis).receiveResult(capture, Activity.RESULT_OK, null);
        // A RESULT_OK without a data intent must not make the screen finish; it stays open so the
        // photo can be confirmed.
        assertFalse(cis.isFinishing());
        click(cis, R.id.btn_confirm);
        // The confirmed path must be the one named before recreation, so the saved state has to
        // carry it.
        assertEquals(photo.getPath(), shadowOf(cis).getResultIntent().getStringExtra("img_path"));
    }

    /** J20: an album photo whose provider puts the file path in another column, or gives no cursor. */
    @Test
    public void albumPhotoPathIsReadFromItsDataColumn() throws Exception {
        ModifyActivity ma = modify(main("s1001", "111111"));
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        Files.copy(new File(StubServer.DIR + "files/chat/pic1.png").toPath(), picture.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // setCursor makes a query on exactly this uri return the cursor below; other uris get no
        // cursor from it.
        Uri uri = Uri.parse("content://gallery.example/images/8");
        shadowOf(ma.getContentResolver()).setCursor(uri, new BaseCursor() {
            // The path sits in the third column, so only a lookup by name finds it. For example,
            // getColumnIndexOrThrow(DATA) gives 2, and getString(2) gives the album file's path;
            // reading column 0 would give "8".
            final List<String> columns = Arrays.asList("_id", "_display_name", MediaStore.Images.Media.DATA);

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndexOrThrow(String column) {
                return columns.indexOf(column);
            }

            @Override
            public String getString(int column) {
                return Arrays.asList("8", "album.png", picture.getPath()).get(column);
            }

            @Override
            public void close() {
            }
        });
        click(ma, R.id.btn_select_img);
        click(popupList(), 0);
        Intent pick = shadowOf(ma).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // No cursor was set for images/9. The screen has to pass over this pick, and the test then
        // delivers the real one.
        shadowOf(ma).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery.example/images/9"))); // 没有查询结果
        shadowOf(ma).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        ImageView head = (ImageView) ma.findViewById(R.id.head_icon);
        // ShadowBitmap records the path the bitmap was decoded from, which shows the head shows
        // the album file and not a fixture image.
        until(() -> head.getDrawable() instanceof BitmapDrawable && picture.getPath()
                .equals(shadowOf(((BitmapDrawable) head.getDrawable()).getBitmap()).getCreatedFromPath())); // 头像是相册那张
        click(ma, R.id.btn_modify);
        String url = member("StuId", "s1001").path("ImageUrl").asText();
        assertTrue(url, url.startsWith("upload/head/") && url.endsWith(".jpg")); // 相册图片压缩另存后上传
        // The stored upload must not be empty.
        assertTrue(server.file(url).length > 0);
    }

    /** J20, parent: name locked, an empty password refused, then UpdateParentPwd and re-login as the parent. */
    @Test
    public void parentChangesPassword() {
        ModifyActivity ma = modify(main("p1001", "444444"));
        // A parent cannot change the name; the field is disabled.
        assertFalse(ma.findViewById(R.id.ed_name).isEnabled());
        // An empty password is refused with a toast before anything reaches the server.
        type(ma, R.id.ed_password, "");
        click(ma, R.id.btn_modify);
        assertEquals("请输入密码", toast());
        type(ma, R.id.ed_password, "654321");
        click(ma, R.id.btn_modify);
        // UpdateParentPwd stored the new password. The screen then finishes, and the re-login
        // saves the password and loads the parent member.
        assertEquals("654321", member("ParentId", "p1001").path("Ppass").asText());
        assertTrue(ma.isFinishing());
        assertEquals("家长", MyApplication.getInstance().getmMemberBean().getProviderName());
        assertEquals("654321", new SaveToSharePreference().getValueByString(ma, "password"));
    }

    /** J21: the incomplete student s1002 fills in the form; the server stores the registration; re-login. */
    @Test
    public void incompleteStudentCompletesProfile() {
        ActivitySettingInfo asi = settingInfo();
        // The subject spinner is for teachers, so it stays hidden for a student.
        assertEquals(View.GONE, asi.findViewById(R.id.sp_subject).getVisibility());
        type(asi, R.id.ed_name, "李小红");
        type(asi, R.id.ed_phone, "13800000099");
        select(asi, R.id.sp_province, 1);
        select(asi, R.id.sp_city, 0);
        // District position 2 is what ends up stored as 洪山区.
        select(asi, R.id.sp_district, 2);
        school(asi, "希望实验小学");
        select(asi, R.id.sp_grade, 1);
        // Position 0 does not count as a choice: with grade and class left at 0, the other test
        // gets 请选择年级 and 请选择班级. The next line confirms position 1 reads 1班.
        select(asi, R.id.sp_clazz, 1);
        assertEquals("1班", ((TextView) ((Spinner) asi.findViewById(R.id.sp_clazz)).getSelectedView()).getText());
        click(asi, R.id.btn_submit);
        assertTrue(asi.isFinishing());
        JsonNode stored = member("StuId", "s1002");
        // SchoolId 1001 comes from the school picked by name through the suggestions, not from the
        // text itself.
        assertEquals("1001", stored.path("SchoolId").asText());
        assertEquals("101", stored.path("GradeId").asText());
        assertEquals("13800000099", stored.path("Mobile").asText());
        assertEquals("洪山区", stored.path("District").asText());
        assertEquals("101", MyApplication.getInstance().getmMemberBean().getGradeId());
        assertEquals("s1002", new SaveToSharePreference().getValueByString(asi, "account"));
    }

    /** J21's checks in order: name, phone, school (also once the text names none), grade, class, taken phone. */
    @Test
    public void completeProfileChecksEachField() {
        ActivitySettingInfo asi = settingInfo();
        // Each submit expects the message for the first field still wrong, so fields are filled in
        // the same order the screen checks them.
        submit(asi, "请填写姓名");
        type(asi, R.id.ed_name, "李小红");
        submit(asi, "请填写手机号");
        type(asi, R.id.ed_phone, "13800000001");
        submit(asi, "请填写学校名称");
        school(asi, "希望实验小学");
        submit(asi, "请选择年级");
        select(asi, R.id.sp_grade, 1);
        submit(asi, "请选择班级");
        select(asi, R.id.sp_clazz, 1);
        // 13800000001 is s1001's phone, as the personal centre test shows, so the server refuses
        // it and the screen clears the phone field.
        submit(asi, "该手机号已被注册");
        assertEquals("", text(asi, R.id.ed_phone));
        type(asi, R.id.ed_phone, "13800000099");
        // A name that is not among the suggestions counts as no school, even though a valid school
        // was chosen before.
        school(asi, "不存在的学校");
        submit(asi, "请填写学校名称");
        // None of the refused submits stored anything for s1002.
        assertEquals("", member("StuId", "s1002").path("SchoolId").asText());
    }

    /** The device's media scanner, asked by the framework about a file:// camera output (target SDK < 30). */
    private static void mediaScanner() {
        // call answers with the given path as a file Uri under EXTRA_STREAM. The CRUD methods are
        // never needed here and return null or 0.
        ContentProvider scanner = new ContentProvider() {
            @Override
            public Bundle call(String method, String path, Bundle extras) {
                Bundle out = new Bundle();
                out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                return out;
            }

            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        // attachInfo gives the provider its context and authority before it is registered, and
        // registration routes the media authority to it.
        scanner.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal("media", scanner);
    }

    private ActivitySettingInfo settingInfo() {
        // s1002's profile is incomplete, so logging in leads on to ActivitySettingInfo, which
        // follow returns.
        return AppRun.follow(login("s1002", "111111"));
    }

    private static void click(ListView list, int position) {
        // The item is clicked with no row view and with its position as the id; idling then runs
        // the work the click posted.
        list.performItemClick(null, position, position);
        AppRun.idle();
    }

    private static ModifyActivity modify(MainActivity main) {
        click(main, R.id.ib_mine);
        click(main, R.id.rl_modify);
        return AppRun.follow(main);
    }

    private static ListView popupList() {
        // Every popup here (paper picker, photo source) is the application's latest popup window,
        // and its rows sit in R.id.listView.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listView);
    }

    private static ListView pickPaper(SearchResultActivity sra, int position) {
        click(sra, R.id.tv_test_paper);
        ListView list = popupList();
        click(list, position);
        return list;
    }

    /** Score rows as "name score". */
    private static List<String> rows(SearchResultActivity sra) {
        ListView list = (ListView) sra.findViewById(R.id.listView);
        List<String> out = new ArrayList<String>();
        // Header and footer views (such as the 查看更多 footer) are skipped, so only score rows count.
        // getView with no convert view builds each row afresh.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(text(row, R.id.tv_name) + " " + text(row, R.id.tv_score));
        }
        return out;
    }

    private static void submit(Activity asi, String message) {
        click(asi, R.id.btn_submit);
        assertEquals(message, toast());
    }

    /** Types the start of the name (the server suggests schools), then the whole name. */
    private static void school(Activity asi, String name) {
        AutoCompleteTextView act = (AutoCompleteTextView) asi.findViewById(R.id.act_school);
        // The first two characters, for example 希望 for 希望实验小学, ask the server for suggestions. The
        // test waits until the suggestion adapter is set, then types the whole name.
        act.setText(name.substring(0, 2));
        until(() -> act.getAdapter() != null);
        act.setText(name);
        AppRun.idle();
    }

    private static void select(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        AppRun.idle();
    }

    private JsonNode member(String key, String id) {
        // Scans Members in order and returns the first row whose key matches. If none matches it
        // throws AssertionError naming the id, which fails the test.
        for (JsonNode m : server.table("Members")) {
            if (m.path(key).asText().equals(id)) return m;
        }
        throw new AssertionError(id);
    }

    private static Set<String> pushTags() {
        // With no tags saved yet, this gives an empty set rather than null.
        return RuntimeEnvironment.getApplication().getSharedPreferences("push_service", 0)
                .getStringSet("tags", new HashSet<String>());
    }

    private static String text(Activity activity, int id) {
        // Looks up through the decor view so both overloads share one lookup.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
