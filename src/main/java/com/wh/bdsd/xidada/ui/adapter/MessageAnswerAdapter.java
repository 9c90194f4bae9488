/*
 * Binds a list of chat messages to two-sided rows, where a received message (receive 0) fills the
 * left half and a sent one (receive 1) fills the right half, and the other half is hidden. Within
 * the visible half, the message type (text, voice or image) decides which child views are shown.
 * Text that contains "<img" is rendered on a background thread that downloads each image, and the
 * result is posted back through a Handler. Images on the sent side with no server path are loaded
 * from a local file. Both asynchronous paths put a key in a view tag so that a result arriving
 * after the row has been recycled is dropped.
 */
package com.wh.bdsd.xidada.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.ui.view.RoundImageView;
import com.wh.bdsd.xidada.util.DensityUtil;
import com.wh.bdsd.xidada.util.NativeImageLoader;
import com.wh.bdsd.xidada.util.UtilTools;
import com.wh.bdsd.xidada.util.VerificationUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class MessageAnswerAdapter extends BaseAdapter {
	/**
	 * Held by reference and read on every getCount and getView call, so edits to the caller's list
	 * show up after notifyDataSetChanged.
	 */
	private ArrayList<MessageAnswerBean> list;
	private Context context;
	/**
	 * One loader is shared by all rows and uses empty_photo both while an image loads and when it
	 * fails.
	 */
	private FinalBitmap finalBitmap;

	public MessageAnswerAdapter(Context context, ArrayList<MessageAnswerBean> list) {
		this.context = context;
		this.list = list;

		finalBitmap = FinalBitmap.create(context);
		finalBitmap.configLoadfailImage(R.drawable.empty_photo);
		finalBitmap.configLoadingImage(R.drawable.empty_photo);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable when the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row is inflated only when there is no recycled view, and its children are looked
		// up once and cached in the tag. A recycled row still has every visibility and text set by
		// the message it showed last.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_message_answer_list_item, null);

			holder.right = (RelativeLayout) convertView.findViewById(R.id.right);
			holder.left = (RelativeLayout) convertView.findViewById(R.id.left);

			holder.avatar_chat_left = (RoundImageView) convertView.findViewById(R.id.avatar_chat_left);
			holder.avatar_chat_right = (RoundImageView) convertView.findViewById(R.id.avatar_chat_right);

			holder.message_chat_left = (TextView) convertView.findViewById(R.id.message_chat_left);
			holder.message_chat_right = (TextView) convertView.findViewById(R.id.message_chat_right);

			holder.img_chat_left = (ImageView) convertView.findViewById(R.id.img_chat_left);
			holder.img_chat_right = (ImageView) convertView.findViewById(R.id.img_chat_right);

			holder.times_left = (TextView) convertView.findViewById(R.id.times_left);
			holder.times_right = (TextView) convertView.findViewById(R.id.times_right);

			holder.sendtime_chat_left = (TextView) convertView.findViewById(R.id.sendtime_chat_left);
			holder.sendtime_chat_right = (TextView) convertView.findViewById(R.id.sendtime_chat_right);

			holder.voice_loading_left = (ImageView) convertView.findViewById(R.id.voice_loading_left);
			holder.voice_loading_right = (ImageView) convertView.findViewById(R.id.voice_loading_right);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Replacing 'T' with a space turns a "date T time" string into the "date time" form passed
		// to UtilTools. A null sendTime throws here.
		String str_date = list.get(position).sendTime.replace("T", " ");// 获取发送时间
		int receive = list.get(position).receive;// 获取是否接收还是发送信息

		// Only 0 and 1 are handled, and any other value leaves the recycled row exactly as it was.
		if (receive == 0) {
			holder.right.setVisibility(View.GONE);
			holder.left.setVisibility(View.VISIBLE);
			// showHtmlByTextView only applies a result when the tag still equals its html, so
			// clearing the tag here also drops any load still running for the previous text. A
			// text message sets the tag again further down.
			holder.message_chat_left.setTag(null);// 复用的行不再接收上一条消息加载完的内容

			// 对语音、文字和图片理解为同一种事物，即都是一种消息
			if (list.get(position).type == MessageAnswerBean.TEXT_TYPE) {// 对话文字信息
				holder.message_chat_left.setVisibility(View.VISIBLE);
				holder.img_chat_left.setVisibility(View.GONE);
				holder.times_left.setVisibility(View.GONE);
				holder.voice_loading_left.setVisibility(View.GONE);

				if (!TextUtils.isEmpty(list.get(position).message)) {
					// Plain HTML with no images is converted at once on this thread, and only
					// image-bearing HTML takes the slower background path.
					if (list.get(position).message.indexOf("<img") == -1) {
						holder.message_chat_left.setText(Html.fromHtml(list.get(position).message.trim()));

					} else {
						holder.message_chat_left.setText("正在加载...");
						showHtmlByTextView(holder.message_chat_left, list.get(position).message.trim());
					}
				} else {
					holder.message_chat_left.setText("消息内容为空");
				}
			} else if (list.get(position).type == MessageAnswerBean.VOICE_TYPE) {// 对话语音信息
				holder.message_chat_left.setVisibility(View.GONE);
				holder.img_chat_left.setVisibility(View.VISIBLE);
				holder.img_chat_left.setImageResource(R.drawable.voice_right);
				holder.times_left.setVisibility(View.VISIBLE);// 时长
				holder.voice_loading_left.setVisibility(View.GONE);// 语音正在加载动画
				VerificationUtil.setViewValue(holder.times_left, list.get(position).times);
			} else if (list.get(position).type == MessageAnswerBean.IMAGE_TYPE) {// 对话图像
				holder.message_chat_left.setVisibility(View.GONE);
				holder.img_chat_left.setVisibility(View.VISIBLE);
				holder.voice_loading_left.setVisibility(View.GONE);// 语音正在加载动画

				// 对图片大小进行设定
				ViewGroup.LayoutParams params = holder.img_chat_left.getLayoutParams();
				// Image bubbles are fixed at 60dp square, converted to pixels for the current
				// display density.
				params.height = DensityUtil.dip2px(context, 60.0F);
				params.width = DensityUtil.dip2px(context, 60.0F);
				holder.img_chat_left.setLayoutParams(params);

				// For images, message holds a server-relative path that is appended to a fixed
				// prefix.
				finalBitmap.display(holder.img_chat_left, "http://chat-server.example/" + list.get(position).message);

				holder.times_left.setVisibility(View.GONE);
			}

			// The date format narrows with recency: same day gives "HH:mm", same year but another
			// day gives "MM-dd HH:mm", and an earlier year gives "yyyy-MM-dd HH:mm".
			if (UtilTools.theSameYear(str_date)) {
				if (UtilTools.isToday(str_date)) {
					holder.sendtime_chat_left.setText(UtilTools.DateToStr(UtilTools.StrToDate(str_date), "HH:mm"));
				} else {
					holder.sendtime_chat_left.setText(UtilTools.DateToStr(UtilTools.StrToDate(str_date), "MM-dd HH:mm"));
				}
			} else {
				holder.sendtime_chat_left.setText(UtilTools.DateToStr(UtilTools.StrToDate(str_date), "yyyy-MM-dd HH:mm"));
			}
		} else if (receive == 1) {
			holder.right.setVisibility(View.VISIBLE);
			holder.left.setVisibility(View.GONE);
			holder.message_chat_right.setTag(null);// 复用的行不再接收上一条消息加载完的内容
			// The tag is set for every type before branching, so the callback below for a local
			// image can tell whether this row has since been bound to another message.
			holder.img_chat_right.setTag(list.get(position).filePath);// 本地图片加载完时据此判断行是否已被复用

			if (list.get(position).type == MessageAnswerBean.TEXT_TYPE) {// 对话文字信息
				holder.message_chat_right.setVisibility(View.VISIBLE);
				holder.img_chat_right.setVisibility(View.GONE);
				holder.times_right.setVisibility(View.GONE);
				holder.voice_loading_right.setVisibility(View.GONE);

				if (!TextUtils.isEmpty(list.get(position).message)) {
					if (list.get(position).message.indexOf("<img") == -1) {
						holder.message_chat_right.setText(Html.fromHtml(list.get(position).message.trim()));

					} else {
						holder.message_chat_right.setText("正在加载...");
						showHtmlByTextView(holder.message_chat_right, list.get(position).message.trim());
					}

				} else {
					holder.message_chat_right.setText("消息内容为空");
				}
			} else if (list.get(position).type == MessageAnswerBean.VOICE_TYPE) {// 对话语音信息
				holder.message_chat_right.setVisibility(View.GONE);
				holder.img_chat_right.setVisibility(View.VISIBLE);
				holder.img_chat_right.setImageResource(R.drawable.voice_left);
				holder.times_right.setVisibility(View.VISIBLE);// 时长
				holder.voice_loading_right.setVisibility(View.GONE);// 语音正在加载动画
				VerificationUtil.setViewValue(holder.times_right, list.get(position).times);
			} else if (list.get(position).type == MessageAnswerBean.IMAGE_TYPE) {// 对话图像
				holder.message_chat_right.setVisibility(View.GONE);
				holder.img_chat_right.setVisibility(View.VISIBLE);
				holder.voice_loading_right.setVisibility(View.GONE);// 语音正在加载动画

				// 对图片大小进行设定
				ViewGroup.LayoutParams params = holder.img_chat_right.getLayoutParams();
				params.height = DensityUtil.dip2px(context, 60.0F);
				params.width = DensityUtil.dip2px(context, 60.0F);
				holder.img_chat_right.setLayoutParams(params);
				// 有网络地址时显示网络图片，否则显示本地图片
				if (!TextUtils.isEmpty(list.get(position).message)) {
					finalBitmap.display(holder.img_chat_right, "http://chat-server.example/" + list.get(position).message);
				} else if (!TextUtils.isEmpty(list.get(position).filePath)) {
					// A fixed 480x800 size is passed as the target size for decoding the local
					// file.
					Point mPoint = new Point(480, 800); // 定义屏幕宽高对象--这里没办法确定屏幕参数故提供两个宽高
					final ImageView img = holder.img_chat_right; // 供回调中使用
					// The placeholder covers the gap until the asynchronous decode calls back, and
					// it also hides a stale bitmap left from reuse.
					holder.img_chat_right.setImageResource(R.drawable.empty_photo);
					NativeImageLoader.getInstance().loadNativeImage(list.get(position).filePath, mPoint, new NativeImageLoader.NativeImageCallBack() {
						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							// A recycled row carries a different filePath tag, so path.equals(tag)
							// fails and the late bitmap is ignored. A null bitmap also leaves the
							// placeholder showing.
							if (bitmap != null && path.equals(img.getTag())) {
								img.setImageBitmap(bitmap);
							}
						}
					});
				}

				holder.times_right.setVisibility(View.GONE);
			}

			if (UtilTools.theSameYear(str_date)) {
				if (UtilTools.isToday(str_date)) {
					holder.sendtime_chat_right.setText(UtilTools.DateToStr(UtilTools.StrToDate(str_date), "HH:mm"));
				} else {
					holder.sendtime_chat_right.setText(UtilTools.DateToStr(UtilTools.StrToDate(str_date), "MM-dd HH:mm"));
				}
			} else {
				holder.sendtime_chat_right.setText(UtilTools.DateToStr(UtilTools.StrToDate(str_date), "yyyy-MM-dd HH:mm"));
			}
		}

		return convertView;
	}

	// HTML展示
	private void showHtmlByTextView(final TextView textView, final String html) {
		// This tag is the only link between the row and the pending load. getView overwrites or
		// clears it on reuse, and the check in the handler then drops this result.
		textView.setTag(html);// 行被复用后丢弃此次加载的内容
		// The Handler binds to the Looper of the thread that calls this method, which is the
		// thread getView runs on, so setText in handleMessage happens there and not on the worker.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 257 is the what code set by the worker below, and the html comparison discards
				// results for rows that now show other content.
				if (msg.what == 257 && html.equals(textView.getTag())) {
					textView.setText((CharSequence) msg.obj);
				}
				super.handleMessage(msg);
			}
		};

		// One new thread is started per call, with no pooling or cancellation, so scrolling
		// quickly through image-bearing texts can start many concurrent downloads.
		Thread t = new Thread(new Runnable() {
			// The Message is obtained when the Runnable is built on the calling thread, and it is
			// filled and sent once from the worker.
			Message msg = Message.obtain();

			@Override
			public void run() {
				Html.ImageGetter imageGetter = new Html.ImageGetter() {
					@Override
					public Drawable getDrawable(String source) {
						Drawable drawable = null;
						try {
							URL url = new URL(source);
							InputStream in = url.openStream();
							drawable = Drawable.createFromStream(in, null);
							in.close();
							// Without bounds a Drawable draws at zero size. If createFromStream
							// returned null, this line throws, the generic catch handles it, and
							// null is returned.
							drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							// 图片丢失的异常
							e.printStackTrace();
						}
						return drawable;
					}
				};

				msg.what = 257;
				// All image downloads happen inside this call, so the message is sent only after
				// every image has been fetched or has failed.
				msg.obj = Html.fromHtml(html, imageGetter, null);
				handler.sendMessage(msg);
			}
		});
		t.start();
	}

	/**
	 * Caches the child views of one inflated row. Both halves are stored because a recycled row
	 * may switch sides.
	 */
	public class ViewHolder {
		RelativeLayout right, left;
		RoundImageView avatar_chat_left, avatar_chat_right;
		TextView message_chat_left, message_chat_right, sendtime_chat_left, sendtime_chat_right;
		ImageView img_chat_left, img_chat_right;
		public ImageView voice_loading_left, voice_loading_right;
		public TextView times_right, times_left;
	}

	/**
	 * A plain data holder for one chat message. The adapter reads its fields directly because they
	 * are package-private.
	 */
	public static class MessageAnswerBean {
		public final static int TEXT_TYPE = 0;// 默认消息为文字
		public final static int VOICE_TYPE = 1;// 语音类
		public final static int IMAGE_TYPE = 2;// 图像类
		/**
		 * Compared against the three constants. The default 0 equals TEXT_TYPE, and any other
		 * value matches no branch and leaves the recycled row's child views as they were.
		 */
		int type;// 消息类别

		/**
		 * 0 puts the message on the left and 1 puts it on the right, as handled in getView.
		 */
		int receive;// 是接收还是发送
		/**
		 * Text or HTML for text messages, a server-relative image path for images, and not read
		 * for voice.
		 */
		String message;// 消息
		String sendTime;// 消息的发送时间

		/**
		 * Local image file, used only by sent images whose message is empty, and also the key
		 * stored in the image view tag.
		 */
		String filePath;// 文件路径
		/**
		 * Duration text shown beside voice messages through VerificationUtil.setViewValue.
		 */
		String times;// 时长

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public int getReceive() {
			return receive;
		}

		public void setReceive(int receive) {
			this.receive = receive;
		}

		public String getSendTime() {
			return sendTime;
		}

		public void setSendTime(String sendTime) {
			this.sendTime = sendTime;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public String getTimes() {
			return times;
		}

		public void setTimes(String times) {
			this.times = times;
		}
	}
}
