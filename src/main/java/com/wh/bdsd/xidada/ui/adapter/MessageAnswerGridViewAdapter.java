/*
 * Builds the three-item attachment grid. ArrayAdapter puts each label into tv_name, and getView
 * adds the matching built-in icon by position.
 */
package com.wh.bdsd.xidada.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.wh.bdsd.xidada.R;

/**
 * 回复界面附加功能的 adapter，顺序 0 相册，1 拍照，2 语音（ActivityMessageAnswer按位置处理）
 */
public class MessageAnswerGridViewAdapter extends ArrayAdapter<String> {

	/**
	 * Index i must match label i in the constructor; a longer label array would run past the end
	 * of this one.
	 */
	private int[] icons = {android.R.drawable.ic_menu_gallery, android.R.drawable.ic_menu_camera,
			android.R.drawable.ic_btn_speak_now};

	public MessageAnswerGridViewAdapter(Context context) {
		super(context, R.layout.item_grid_message_answer, R.id.tv_name, new String[]{"相册", "拍照", "语音"});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class inflates or recycles the row and sets the label, so only the icon is
		// added here.
		View view = super.getView(position, convertView, parent);
		((ImageView) view.findViewById(R.id.img_icon)).setImageResource(icons[position]);
		return view;
	}
}
