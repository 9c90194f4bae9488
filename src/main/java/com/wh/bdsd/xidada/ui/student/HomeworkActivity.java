/*
 * Hosts two FragmentHomework pages in a ViewPager, with index 0 showing finished homework and
 * index 1 unfinished, plus two tab labels and a sliding underline. Tapping a label or swiping
 * changes currentPage. The click handler and onPageSelected recolour the labels, and
 * onPageScrolled slides tv_mark, which is half the screen wide, under the active tab.
 */
package com.wh.bdsd.xidada.ui.student;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.ui.adapter.ViewPagerAdapter;
import com.wh.bdsd.xidada.ui.base.ActivitySupport;

public class HomeworkActivity extends ActivitySupport implements ViewPager.OnPageChangeListener{

    private LinearLayout head_back;
    private TextView head_title_name;
    private TextView tv_complete;
    private TextView tv_non_complete;

    private TextView tv_mark;

    private ViewPager viewPager;
    private Fragment[] fragments;

    private FragmentHomework fragmentHomeworkComplete;
    private FragmentHomework fragmentHomeworkNonComplete;

    /**
     * Half the screen width in pixels; it is both the underline's width and the distance the
     * underline moves per page.
     */
    private int width = 0;
    // 当前所在页面索引;
    private int currentPage = 0;
    /**
     * X offset where the previous underline animation ended, so the next animation starts from
     * that point.
     */
    private int beforePosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework);
        initView();
    }

    private void initView() {
        head_back = (LinearLayout) findViewById(R.id.head_back);
        head_title_name = (TextView) findViewById(R.id.head_title_name);
        tv_complete = (TextView) findViewById(R.id.tv_complete);
        tv_non_complete = (TextView) findViewById(R.id.tv_non_complete);
        tv_mark = (TextView) findViewById(R.id.tv_mark);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        initListener();
        initData();
    }

    private void initData() {
        head_title_name.setText("查看作业");
        // 标记宽度为屏幕宽度的一半
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        // Integer halving: a 1080-pixel-wide screen gives 540, which puts page 1's underline at x
        // = 540.
        width = wm.getDefaultDisplay().getWidth() / 2;
        ViewGroup.LayoutParams layoutParams = tv_mark.getLayoutParams();
        layoutParams.width = width;
        tv_mark.setLayoutParams(layoutParams);

        fragments = new Fragment[2];
        fragmentHomeworkComplete = new FragmentHomework();
        Bundle bundle = new Bundle();
        // activity_num 0 selects the finished list in FragmentHomework. Array index and tab index
        // must match, because clicks and label colours treat page 0 as tv_complete.
        bundle.putInt("activity_num",0);
        fragmentHomeworkComplete.setArguments(bundle);

        fragmentHomeworkNonComplete = new FragmentHomework();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("activity_num",1);
        fragmentHomeworkNonComplete.setArguments(bundle1);

        fragments[0] = fragmentHomeworkComplete;
        fragments[1] = fragmentHomeworkNonComplete;

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(viewPagerAdapter);
    }

    private void initListener() {
        head_back.setOnClickListener(this);
        tv_complete.setOnClickListener(this);
        tv_non_complete.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
    }

    private void setTitleMarkColor(int currentPage){
        if(currentPage == 0){
            tv_complete.setTextColor(getResources().getColor(R.color.bottle_green));
            tv_non_complete.setTextColor(getResources().getColor(R.color.black));
        }else if(currentPage == 1){
            tv_non_complete.setTextColor(getResources().getColor(R.color.bottle_green));
            tv_complete.setTextColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
            case R.id.head_back:
                finish();
                break;
            case R.id.tv_complete:
                // Clicking the tab already shown does nothing; otherwise currentPage, the pager
                // and the label colours are all set here.
                if(currentPage != 0){
                    currentPage = 0;
                    viewPager.setCurrentItem(currentPage);
                    setTitleMarkColor(currentPage);
                }
                break;
            case R.id.tv_non_complete:
                if(currentPage != 1){
                    currentPage = 1;
                    viewPager.setCurrentItem(currentPage);
                    setTitleMarkColor(currentPage);
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Two cases follow a drag. position equal to currentPage means moving toward the next
        // page, and position one below currentPage means dragging back toward the previous one.
        // Example with width 540: on page 0 at offset 0.5 the mark goes to 270, and on page 1 with
        // position 0 and offset 0.25 it goes to 135.
        if(position == currentPage){
            TranslateAnimation anima = new TranslateAnimation(beforePosition, currentPage*width+width*positionOffset, 0, 0);
            beforePosition = (int)(currentPage*width+width*positionOffset);
            // setFillAfter keeps the mark drawn at the end point, since the view's layout position
            // itself never changes.
            anima.setFillAfter(true);
            anima.setDuration(500);
            tv_mark.startAnimation(anima);
        }else if(position+1 == currentPage){
            TranslateAnimation anima = new TranslateAnimation(beforePosition, position*width+width*positionOffset, 0, 0);
            beforePosition = (int)(position*width+width*positionOffset);
            anima.setFillAfter(true);
            anima.setDuration(500);
            tv_mark.startAnimation(anima);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps currentPage in step after a swipe so that later clicks and scroll offsets start
        // from the right page.
        currentPage = position;
        setTitleMarkColor(currentPage);
    }
}
