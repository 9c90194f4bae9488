/*
 * Keeps app-wide state in one Application object. onCreate initializes Frontia, stores this
 * instance in a static field that getInstance returns, and creates the activity list. Callers
 * share member, teacher, school info, notice and message data through getters and setters that
 * store and return the same object references. Activities passed to addActivity are finished
 * together by exit, which then ends the process; getMetaValue reads a string from the app's
 * manifest meta-data.
 */
package com.wh.bdsd.xidada.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.baidu.frontia.FrontiaApplication;
import com.wh.bdsd.xidada.bean.MemberBean;
import com.wh.bdsd.xidada.bean.MessageBean;
import com.wh.bdsd.xidada.bean.MessageSendBean;
import com.wh.bdsd.xidada.bean.NoticeBean;
import com.wh.bdsd.xidada.bean.SchoolInfoBean;
import com.wh.bdsd.xidada.bean.TeacherBean;

import java.util.ArrayList;

/**
 * 全局application
 * 保存各Activity共用的数据。
 */
public class MyApplication extends Application
{

    /**
     * Each shared field stays null until its setter runs, so a getter called before that returns
     * null.
     */
    private ArrayList<MessageSendBean> mMessageSendBeanList;
    private ArrayList<MessageBean> mMessageBeanList;
    private ArrayList<NoticeBean> mNoticeList;
    private SchoolInfoBean mSchoolInfoBean;
    private MemberBean mMemberBean;
    private TeacherBean mTeacherBean;
    /**
     * Assigned only in onCreate; until then getInstance returns null.
     */
    private static MyApplication mApplication;
    /**
     * Created in onCreate, so addActivity works only after the Application has been created.
     */
    private ArrayList<Activity> mActivityList;
    /**
     * Starts false and changes only through setUpdate.
     */
    private boolean isUpdate = false;

    public void onCreate()
    {
        super.onCreate();
        FrontiaApplication.initFrontiaApplication(this.getApplicationContext()); // 百度初始化

        // From here on, getInstance returns this object to any code running after Application
        // creation.
        mApplication = this;
        mActivityList = new ArrayList<Activity>();
    }

    public static MyApplication getInstance()
    {
        return mApplication;
    }

    public MemberBean getmMemberBean()
    {
        return mMemberBean;
    }

    public void setmMemberBean(MemberBean mMemberBean)
    {
        this.mMemberBean = mMemberBean;
    }

    public TeacherBean getmTeacherBean()
    {
        return mTeacherBean;
    }

    public void setmTeacherBean(TeacherBean mTeacherBean)
    {
        this.mTeacherBean = mTeacherBean;
    }

    public SchoolInfoBean getmSchoolInfoBean()
    {
        return mSchoolInfoBean;
    }

    public void setmSchoolInfoBean(SchoolInfoBean mSchoolInfoBean)
    {
        this.mSchoolInfoBean = mSchoolInfoBean;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it are seen by every
     * other caller of this getter.
     */
    public ArrayList<NoticeBean> getmNoticeList()
    {
        return mNoticeList;
    }

    public void setmNoticeList(ArrayList<NoticeBean> mNoticeList)
    {
        this.mNoticeList = mNoticeList;
    }

    public ArrayList<MessageBean> getmMessageBeanList()
    {
        return mMessageBeanList;
    }

    public ArrayList<MessageSendBean> getmMessageSendBeanList()
    {
        return mMessageSendBeanList;
    }

    public void setmMessageSendBeanList(ArrayList<MessageSendBean> mMessageSendBeanList)
    {
        this.mMessageSendBeanList = mMessageSendBeanList;
    }

    public void setmMessageBeanList(ArrayList<MessageBean> mMessageBeanList)
    {
        this.mMessageBeanList = mMessageBeanList;
    }

    public boolean isUpdate()
    {
        return isUpdate;
    }

    public void setUpdate(boolean isUpdate)
    {
        this.isUpdate = isUpdate;
    }

    // 用于获取meta中的值
    public static String getMetaValue(Context context, String metaKey)
    {
        // apiKey stays null on every failure path: null arguments, a NameNotFoundException, no
        // meta-data bundle, or a key that is absent or not a string.
        Bundle metaData = null;
        String apiKey = null;
        if (context == null || metaKey == null)
        {
            return null; // 异常
        }
        try
        {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data, so both null checks are
            // needed before calling getString.
            if (null != ai)
            {
                metaData = ai.metaData;
            }
            if (null != metaData)
            {
                apiKey = metaData.getString(metaKey);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {

        }
        // For example, getMetaValue(ctx, null) returns null at once, without querying the
        // PackageManager.
        return apiKey;
    }

    public void addActivity(Activity activity)
    {
        // Nothing is filtered here, so duplicates and nulls can be added; null entries are skipped
        // when the activities are finished.
        mActivityList.add(activity);
    }

    private void destroyActivities()
    {
        // 销毁所有Activity
        for (Activity a : mActivityList)
        {
            // finish asks each Activity to close; the list itself is left unchanged.
            if (a != null)
                a.finish();
        }
    }

    public void exit()
    {
        // Finishing every registered Activity comes first, so each gets its finish call before
        // System.exit(0) ends the whole process with status 0.
        destroyActivities();
        System.exit(0);
    }

}
