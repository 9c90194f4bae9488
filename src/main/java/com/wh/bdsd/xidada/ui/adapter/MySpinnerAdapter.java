/*
 * Adapts one of four possible sources for a spinner: subject beans, a string list, a string array,
 * or class info beans. Each constructor fills only one source and leaves the others null. getView,
 * getDropDownView, getCount and getItem test the sources in the same fixed order and use the first
 * that is non-null and non-empty, so their answers always agree. Rows are recycled, with a
 * ViewHolder_Item kept in each view's tag. The closed spinner uses the spinner_item layout, and
 * the open list uses drop_down_item with a faded background.
 */
package com.wh.bdsd.xidada.ui.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.bean.ClassInfoBean;
import com.wh.bdsd.xidada.bean.SubjectBean;

import java.util.ArrayList;

/**
 * spinner 的 adapter 类，可显示科目、字符串 和 班级
 */
public class MySpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    /**
     * Set by every constructor and used by both view methods to inflate rows.
     */
    private LayoutInflater inflater;
    private ArrayList<SubjectBean> list;
    private ArrayList<String> list_first;
    private String[] strs;
    private ArrayList<ClassInfoBean> list_clazz;


    public MySpinnerAdapter(Context context, ArrayList<SubjectBean> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public MySpinnerAdapter(ArrayList<String> list_first,Context context){
        inflater = LayoutInflater.from(context);
        this.list_first = list_first;
    }

    public MySpinnerAdapter(Context context, String[] strs) {
        inflater = LayoutInflater.from(context);
        this.strs = strs;
    }
    /**
     * The mark flag is never read. Both ArrayList parameters erase to the same type, so without it
     * this constructor would clash with the SubjectBean one.
     */
    public MySpinnerAdapter(Context context, ArrayList<ClassInfoBean> list_clazz,boolean mark) {
        inflater = LayoutInflater.from(context);
        this.list_clazz = list_clazz;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder_Item holder = null;
        // Inflate and cache the TextView only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null){
            holder = new ViewHolder_Item();
            convertView = inflater.inflate(R.layout.spinner_item, null);
            holder.textView = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder_Item)convertView.getTag();
        }
        // Subject names win over plain strings, then the array, then class grade names. If every
        // source is empty, the row keeps whatever text it had.
        if (list != null && list.size() > 0){
            holder.textView .setText(list.get(position).getSubjectName());
        }else if (list_first != null && list_first.size() > 0){
            holder.textView.setText(list_first.get(position));
        }else if (strs != null && strs.length > 0){
            holder.textView .setText(strs[position]);
        }else if (list_clazz != null && list_clazz.size() > 0){
            holder.textView.setText(list_clazz.get(position).getGradeName());
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder_Item holder = null;
        if (convertView == null){
            holder = new ViewHolder_Item();
            convertView = inflater.inflate(R.layout.drop_down_item, null);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_drop_item);
            // Drawable alpha runs from 0 to 255, so 50 leaves the drop-down row background mostly
            // transparent.
            holder.textView.getBackground().setAlpha(50);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder_Item)convertView.getTag();
        }
        if (list != null && list.size() > 0){
            holder.textView .setText(list.get(position).getSubjectName());
        }else if (list_first != null && list_first.size() > 0){
            holder.textView.setText(list_first.get(position));
        }else if (strs != null && strs.length > 0) {
            holder.textView.setText(strs[position]);
        }else if (list_clazz != null && list_clazz.size() > 0){
            holder.textView.setText(list_clazz.get(position).getGradeName());
        }
        return convertView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        // For example, if list is null and list_first holds 3 strings, the count is 3. If all four
        // sources are null or empty, it is 0.
        return list != null && list.size() > 0 ? list.size() : (list_first != null && list_first.size() > 0 ? list_first.size()
                : (strs != null && strs.length > 0 ? strs.length :  (list_clazz!= null && list_clazz.size() >0 ? list_clazz.size() : 0)));
    }

    @Override
    public Object getItem(int position) {
        // Uses the same priority as getCount, and returns null when every source is empty.
        return list != null && list.size() > 0 ? list.get(position) : (list_first != null && list_first.size() > 0
                ? list_first.get(position) : (strs != null && strs.length > 0 ? strs[position] : (list_clazz!= null && list_clazz.size() >0 ? list_clazz.get(position) : null)));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }


    /**
     * Caches the single TextView so recycled rows skip findViewById.
     */
    class ViewHolder_Item{
        TextView textView;


    }
}
