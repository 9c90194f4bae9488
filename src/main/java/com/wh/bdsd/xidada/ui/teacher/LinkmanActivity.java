/*
 * Shows a contact picker made of a ViewPager of FragmentLinkman pages, with a strip of tab labels
 * and a sliding marker (tv_mark) beneath them. initData builds either one student-only page, when
 * the "activity_str" extra names AssignHomeworkActivity, or four role pages (student, teacher,
 * parent, headmaster) with a marker one quarter of the screen wide. Tab taps move the pager, and
 * swipes report back through onPageSelected, so currentPage stays in step both ways and
 * setTitleMarkColor recolors the labels. onPageScrolled animates the marker from the last stored x
 * (beforePosition) toward the scroll position. The three contact lists and clazzId are held here
 * behind public getters and setters.
 */
package com.wh.bdsd.xidada.ui.teacher;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.bean.MemberBean;
import com.wh.bdsd.xidada.bean.TeacherBean;
import com.wh.bdsd.xidada.ui.adapter.ViewPagerAdapter;
import com.wh.bdsd.xidada.ui.base.ActivitySupport;
import com.wh.bdsd.xidada.ui.control_role.ControlRole;
import com.wh.bdsd.xidada.util.DensityUtil;

import java.util.ArrayList;

/**
 * 联系人
 * 
 */
public class LinkmanActivity extends ActivitySupport implements
		ViewPager.OnPageChangeListener {

	private LinearLayout head_back;
	private TextView head_title_name;
	private LinearLayout ll_ganged;
	private TextView tv_student;
	private TextView tv_teacher;
	private TextView tv_parent;
	private TextView tv_headmaster;
	private ViewPager viewPager;
	private TextView tv_mark;

	/**
	 * Pages shown by the ViewPager, built once in initData. It stays null when "activity_str" is
	 * non-empty but names some other activity, and then no adapter is set.
	 */
	private Fragment[] fragments;
	/**
	 * Width in pixels of one tab and of the tv_mark indicator. It is a quarter of the screen in
	 * four-tab mode and stays 0 in student-only mode, where it is never computed.
	 */
	private int width = 0;
	/**
	 * Index of the selected page, 0 to 3. Tab clicks and onPageSelected write it, and
	 * onPageScrolled reads it to tell which way the drag is going.
	 */
	private int currentPage = 0;
	/**
	 * X offset in pixels where the last marker animation ended. Each new TranslateAnimation starts
	 * here, so the marker moves on from where it is drawn instead of jumping back to 0.
	 */
	private int beforePosition = 0;

	/**
	 * Contact lists held for callers through the public getters and setters below. Nothing in this
	 * class fills them.
	 */
	private ArrayList<TeacherBean> headmasters;
	private ArrayList<TeacherBean> teachers;
	private ArrayList<MemberBean> students;

	// 查询该班级中的任课老师 班级ID
	private String clazzId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linkman);

		initView();
	}

	private void initView() {
		head_back = (LinearLayout) findViewById(R.id.head_back);
		head_title_name = (TextView) findViewById(R.id.head_title_name);
		ll_ganged = (LinearLayout) findViewById(R.id.ll_ganged);
		tv_parent = (TextView) findViewById(R.id.tv_parent);
		tv_teacher = (TextView) findViewById(R.id.tv_teacher);
		tv_student = (TextView) findViewById(R.id.tv_student);
		tv_headmaster = (TextView) findViewById(R.id.tv_headmaster);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tv_mark = (TextView) findViewById(R.id.tv_mark);

		// Runs after every findViewById above, because both methods dereference these views.
		initListener();
		initData();
	}

	private void initData() {

		// 如果来自布置作业，只显示选择学生
		String mark = getIntent().getStringExtra("activity_str");
		// A missing or empty "activity_str" means the normal four-tab picker. Any non-empty value
		// is compared against AssignHomeworkActivity's class name.
		if (!TextUtils.isEmpty(mark)) {

			if (AssignHomeworkActivity.class.getName().equals(mark)) {
				head_title_name.setText("选择学生");
				ll_ganged.setVisibility(View.GONE);
				// Student-only mode: one page with the tab strip hidden, and the caller's class
				// name passed on to the fragment in its arguments.
				fragments = new Fragment[1];
				FragmentLinkman fragmentLinkman = new FragmentLinkman();
				Bundle bundle = new Bundle();
				bundle.putInt("activity_num", ControlRole.STUDENT_ROLE);
				bundle.putString("activity_str",
						AssignHomeworkActivity.class.getName());
				fragmentLinkman.setArguments(bundle);
				fragments[0] = fragmentLinkman;
			}
		} else {
			head_title_name.setText("选择联系人");
			// Only a headmaster gets a class ID from the "ClassId" extra. For other roles clazzId
			// stays "" unless setClazzId is called.
			if (ControlRole.getRole() == ControlRole.HEADMASTER_ROLE) {
				// 班级ID由上一页面传入
				clazzId = getIntent().getStringExtra("ClassId");
			}

			WindowManager wm = (WindowManager) LinkmanActivity.this
					.getSystemService(Context.WINDOW_SERVICE);

			// 获取宽度
			// For example, a 1080 px wide display gives 270 px per tab.
			width = wm.getDefaultDisplay().getWidth() / 4;

			// Page order must match the tab indexes used by onClick and setTitleMarkColor: 0
			// student, 1 teacher, 2 parent, 3 headmaster. Each fragment gets its role from the
			// "activity_num" argument.
			fragments = new Fragment[4];
			FragmentLinkman fragmentLinkman1 = new FragmentLinkman();
			FragmentLinkman fragmentLinkman2 = new FragmentLinkman();
			FragmentLinkman fragmentLinkman3 = new FragmentLinkman();
			FragmentLinkman fragmentLinkman4 = new FragmentLinkman();
			Bundle bundle1 = new Bundle();
			bundle1.putInt("activity_num", ControlRole.STUDENT_ROLE);// 学生
			fragmentLinkman1.setArguments(bundle1);
			fragments[0] = fragmentLinkman1;
			Bundle bundle2 = new Bundle();
			bundle2.putInt("activity_num", ControlRole.TEACHER_ROLE);// 老师
			fragmentLinkman2.setArguments(bundle2);
			fragments[1] = fragmentLinkman2;
			Bundle bundle3 = new Bundle();
			bundle3.putInt("activity_num", ControlRole.PARENT_ROLE);// 家长
			fragmentLinkman3.setArguments(bundle3);
			fragments[2] = fragmentLinkman3;
			Bundle bundle4 = new Bundle();
			bundle4.putInt("activity_num", ControlRole.HEADMASTER_ROLE);// 班主任
			fragmentLinkman4.setArguments(bundle4);
			fragments[3] = fragmentLinkman4;

			// Sizes the marker to exactly one tab, so moving it by multiples of width lines it up
			// under each label.
			ViewGroup.LayoutParams lp = tv_mark.getLayoutParams();
			lp.width = width;
			tv_mark.setLayoutParams(lp);
		}

		if (fragments != null) {
			viewPager.setAdapter(new ViewPagerAdapter(
					getSupportFragmentManager(), fragments));
		}
	}

	private void initListener() {
		// Passing this works because ActivitySupport is a click listener. The onClick override
		// below routes each view id.
		head_back.setOnClickListener(this);
		tv_parent.setOnClickListener(this);
		tv_teacher.setOnClickListener(this);
		tv_student.setOnClickListener(this);
		tv_headmaster.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * Colors the label at the given index bottle green and the other three black. Any value
	 * outside 0 to 3 leaves all colors unchanged.
	 */
	private void setTitleMarkColor(int currentPage) {
		if (currentPage == 0) {
			tv_student.setTextColor(getResources().getColor(
					R.color.bottle_green));
			tv_teacher.setTextColor(getResources().getColor(R.color.black));
			tv_parent.setTextColor(getResources().getColor(R.color.black));
			tv_headmaster.setTextColor(getResources().getColor(R.color.black));
		} else if (currentPage == 1) {
			tv_student.setTextColor(getResources().getColor(R.color.black));
			tv_teacher.setTextColor(getResources().getColor(
					R.color.bottle_green));
			tv_parent.setTextColor(getResources().getColor(R.color.black));
			tv_headmaster.setTextColor(getResources().getColor(R.color.black));
		} else if (currentPage == 2) {
			tv_student.setTextColor(getResources().getColor(R.color.black));
			tv_teacher.setTextColor(getResources().getColor(R.color.black));
			tv_parent.setTextColor(getResources().getColor(R.color.bottle_green));
			tv_headmaster.setTextColor(getResources().getColor(R.color.black));
		} else if (currentPage == 3) {
			tv_student.setTextColor(getResources().getColor(R.color.black));
			tv_teacher.setTextColor(getResources().getColor(R.color.black));
			tv_parent.setTextColor(getResources().getColor(R.color.black));
			tv_headmaster.setTextColor(getResources().getColor(
					R.color.bottle_green));
		}
	}

	public ArrayList<TeacherBean> getHeadmasters() {

		return headmasters;
	}

	public void setHeadmasters(ArrayList<TeacherBean> headmasters) {

		this.headmasters = headmasters;
	}

	public ArrayList<TeacherBean> getTeachers() {

		return teachers;
	}

	public void setTeachers(ArrayList<TeacherBean> teachers) {

		this.teachers = teachers;
	}

	public ArrayList<MemberBean> getStudents() {

		return students;
	}

	public void setStudents(ArrayList<MemberBean> students) {

		this.students = students;
	}

	public String getClazzId() {

		return clazzId;
	}

	public void setClazzId(String clazzId) {

		this.clazzId = clazzId;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {

		case R.id.tv_student:
			// The guard skips work when the tapped tab is already selected. On a real page change,
			// setCurrentItem also fires onPageSelected, which writes the same index again.
			if (currentPage != 0) {
				currentPage = 0;
				viewPager.setCurrentItem(currentPage);
				setTitleMarkColor(currentPage);
			}
			break;
		case R.id.tv_teacher:
			if (currentPage != 1) {
				currentPage = 1;
				viewPager.setCurrentItem(currentPage);
				setTitleMarkColor(currentPage);
			}
			break;
		case R.id.tv_parent:
			if (currentPage != 2) {
				currentPage = 2;
				viewPager.setCurrentItem(currentPage);
				setTitleMarkColor(currentPage);
			}
			break;
		case R.id.tv_headmaster:
			if (currentPage != 3) {
				currentPage = 3;
				viewPager.setCurrentItem(currentPage);
				setTitleMarkColor(currentPage);
			}
			break;
		case R.id.head_back:// 返回键
			finish();

			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

		// ViewPager reports position as the page at the left edge and positionOffset as how far
		// the next page has slid in. When position equals currentPage, the drag is toward the next
		// page, and the target is currentPage*width + width*positionOffset plus
		// DensityUtil.dip2px(0.8f). For example, width 270 with page 1 half-way gives 270 + 135 =
		// 405 px before the small dp nudge.
		if (position == currentPage) {
			TranslateAnimation anima = new TranslateAnimation(beforePosition,
					currentPage * width + width * positionOffset
							+ DensityUtil.dip2px(LinkmanActivity.this, 0.8f),
					0f, 0f);
			beforePosition = (int) (currentPage * width + width * positionOffset + DensityUtil
					.dip2px(LinkmanActivity.this, 0.8f));
			// setFillAfter keeps the marker at the end point after each 500 ms run. Without it,
			// the TranslateAnimation would snap back, because it does not move the view itself.
			anima.setFillAfter(true);
			anima.setDuration(500);
			tv_mark.startAnimation(anima);
		} else if (position + 1 == currentPage) {
			TranslateAnimation anima = new TranslateAnimation(beforePosition,
					width * position + width * positionOffset
							+ DensityUtil.dip2px(LinkmanActivity.this, 0.8f),
					0f, 0f);
			beforePosition = (int) (width * position + width * positionOffset + DensityUtil
					.dip2px(LinkmanActivity.this, 0.8f));
			anima.setFillAfter(true);
			anima.setDuration(500);
			tv_mark.startAnimation(anima);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps currentPage in step with swipes, so later tab taps and scroll tracking compare
		// against the page actually shown.
		currentPage = position;
		setTitleMarkColor(currentPage);

	}

}
