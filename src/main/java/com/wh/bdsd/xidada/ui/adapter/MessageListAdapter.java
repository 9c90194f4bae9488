/*
 * Shows a list of one-line summaries for one of three sources: notices, received messages or sent
 * messages. The constructor used decides which list field is non-null. getCount, getItem and
 * getView check notices first, then received messages, then sent messages, so only one source is
 * ever displayed. Each row shows a content preview chosen from the text's file extension, a name,
 * a date whose format depends on recency, and a title.
 */
package com.wh.bdsd.xidada.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.bean.MessageBean;
import com.wh.bdsd.xidada.bean.MessageSendBean;
import com.wh.bdsd.xidada.bean.NoticeBean;
import com.wh.bdsd.xidada.util.Constant;
import com.wh.bdsd.xidada.util.UtilTools;
import com.wh.bdsd.xidada.util.VerificationUtil;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter {
	private ArrayList<NoticeBean> list;
	private ArrayList<MessageBean> list_msg;
	private ArrayList<MessageSendBean> list_send;
	private Context context;

	/**
	 * Builds a notice list. The other list fields stay null, so the notice branch is used
	 * everywhere.
	 */
	public MessageListAdapter(Context context, ArrayList<NoticeBean> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Builds a received-message list, with the arguments in the reverse order from the notice
	 * constructor.
	 */
	public MessageListAdapter(ArrayList<MessageBean> list_msg, Context context) {
		this.context = context;
		this.list_msg = list_msg;
	}

	/**
	 * Builds a sent-message list. The value of mark is never read, and only its presence selects
	 * this overload.
	 */
	public MessageListAdapter(Context context, ArrayList<MessageSendBean> list_send, boolean mark) {
		this.context = context;
		this.list_send = list_send;
	}

	@Override
	public int getCount() {
		// Gives the size of the first non-null list in the order notices, received, sent, or 0
		// when all are null.
		return list != null ? list.size() : (list_msg != null ? list_msg.size() : (list_send != null ? list_send.size() : 0));
	}

	@Override
	public Object getItem(int position) {
		// Uses the same order as getCount and returns null only when no list was given.
		return list != null ? list.get(position) : (list_msg != null ? list_msg.get(position) : (list_send != null ? list_send.get(position) : null));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_message_list, null);
			holder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Blank content skips the preview branch below, so without this reset a recycled row would
		// still show the previous row's preview.
		holder.tv_message.setText("");// 复用的行先清掉上一条的内容预览

		// 通知
		if (list != null) {
			// Everything after the last dot is taken as an extension. For example "clip.MP3" gives
			// "MP3", which becomes "mp3" and matches the voice label. With no dot, lastIndexOf
			// returns -1 and the whole text is used.
			if (!TextUtils.isEmpty(list.get(position).getWikiText())) {
				String end = list.get(position).getWikiText().substring(list.get(position).getWikiText().lastIndexOf(".") + 1,
						list.get(position).getWikiText().length()).toLowerCase();
				// Trimming after the lowercase pass lets "file.amr " still match "amr".
				end = end.trim().toLowerCase();
				if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav")
						|| end.equals("amr")) {// 声音
					holder.tv_message.setText("语音信息");
				} else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {// 图片
					holder.tv_message.setText("图片信息");
				} else {// 其它情况
					// Text with no recognised extension is either inline HTML with an image,
					// labelled as a picture, or ordinary text passed through
					// Constant.htmlTagFilter with 20.
					if (list.get(position).getWikiText().indexOf("<img") == -1) {
						holder.tv_message.setText(Constant.htmlTagFilter(list.get(position).getWikiText(), 20));
					} else {
						holder.tv_message.setText("图片信息");
					}
				}
			}

			// For notices the name field shows the teacher id.
			VerificationUtil.setViewValue(holder.tv_name, list.get(position).getTeacherId());

			// Uses the same day, year and older-date formats as the chat adapter. A null time
			// throws.
			String str_date = list.get(position).getTime().replace("T", " ");
			if (UtilTools.theSameYear(str_date)) {
				if (UtilTools.isToday(str_date)) {
					holder.tv_time.setText(UtilTools.DateToStr(UtilTools.StrToDate(str_date), "HH:mm"));
				} else {
					holder.tv_time.setText(UtilTools.DateToStr(UtilTools.StrToDate(str_date), "MM-dd HH:mm"));
				}
			} else {
				holder.tv_time.setText(UtilTools.DateToStr(UtilTools.StrToDate(str_date), "yyyy-MM-dd HH:mm"));
			}

			VerificationUtil.setViewValue(holder.tv_title, list.get(position).getWikiTitle());
		} else if (list_msg != null) {
			// Same extension-based preview as notices, applied to the chat content of a received
			// message.
			if (!TextUtils.isEmpty(list_msg.get(position).getChat_Content())) {
				String end = list_msg.get(position).getChat_Content()
						.substring(list_msg.get(position).getChat_Content().lastIndexOf(".") + 1, list_msg.get(position).getChat_Content().length())
						.toLowerCase();
				end = end.trim().toLowerCase();
				if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav")
						|| end.equals("amr")) {// 声音
					holder.tv_message.setText("语音信息");
				} else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {// 图片
					holder.tv_message.setText("图片信息");
				} else {// 其它情况
					if (list_msg.get(position).getChat_Content().indexOf("<img") == -1) {
						holder.tv_message.setText(Constant.htmlTagFilter(list_msg.get(position).getChat_Content(), 20));
					} else {
						holder.tv_message.setText("图片信息");
					}
				}
			}
			
			// Shows the sender's user name for received messages.
			VerificationUtil.setViewValue(holder.tv_name, list_msg.get(position).getUserName());
			
			String str_date = list_msg.get(position).getChat_Date().replace("T", " ");
			if (UtilTools.theSameYear(str_date)) {
				if (UtilTools.isToday(str_date)) {
					holder.tv_time.setText(UtilTools.DateToStr(UtilTools.StrToDate(str_date), "HH:mm"));
				} else {
					holder.tv_time.setText(UtilTools.DateToStr(UtilTools.StrToDate(str_date), "MM-dd HH:mm"));
				}
			} else {
				holder.tv_time.setText(UtilTools.DateToStr(UtilTools.StrToDate(str_date), "yyyy-MM-dd HH:mm"));
			}
			
			
			// Title comes from the chat title. VerificationUtil.setViewValue handles the value.
			VerificationUtil.setViewValue(holder.tv_title, list_msg.get(position).getChat_Title());
		} else if (list_send != null) {
			// Same preview logic again, for sent messages.
			if (!TextUtils.isEmpty(list_send.get(position).getChat_Content())) {
				String end = list_send.get(position).getChat_Content()
						.substring(list_send.get(position).getChat_Content().lastIndexOf(".") + 1, list_send.get(position).getChat_Content().length())
						.toLowerCase();
				end = end.trim().toLowerCase();
				if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav")
						|| end.equals("amr")) {// 声音
					holder.tv_message.setText("语音信息");
				} else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {// 图片
					holder.tv_message.setText("图片信息");
				} else {// 其它情况
					if (list_send.get(position).getChat_Content().indexOf("<img") == -1) {
						holder.tv_message.setText(Constant.htmlTagFilter(list_send.get(position).getChat_Content(), 20));
					} else {
						holder.tv_message.setText("图片信息");
					}
				}
			}
		
			// For sent messages, the name shown is the recipient's, not the sender's.
			VerificationUtil.setViewValue(holder.tv_name, list_send.get(position).getReceiveUserName());
			
			String str_date = list_send.get(position).getChat_Date().replace("T", " ");
			if (UtilTools.theSameYear(str_date)) {
				if (UtilTools.isToday(str_date)) {
					holder.tv_time.setText(UtilTools.DateToStr(UtilTools.StrToDate(str_date), "HH:mm"));
				} else {
					holder.tv_time.setText(UtilTools.DateToStr(UtilTools.StrToDate(str_date), "MM-dd HH:mm"));
				}
			} else {
				holder.tv_time.setText(UtilTools.DateToStr(UtilTools.StrToDate(str_date), "yyyy-MM-dd HH:mm"));
			}
			
			VerificationUtil.setViewValue(holder.tv_title, list_send.get(position).getChat_Title());
		}

		return convertView;
	}

	/**
	 * Holds the four text views of one row and is stored in the row's tag for reuse.
	 */
	static class ViewHolder {
		TextView tv_message, tv_name, tv_time, tv_title;
	}

}
