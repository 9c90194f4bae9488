/*
 * Shows a home-school chat thread and sends text, album pictures, camera pictures and recorded
 * voice to the contact passed in the Intent. initData seeds the list with the one incoming message
 * carried by the Intent. Every send path goes through sendDiffrentLinkman, which picks sender ids
 * by role, and then requestSendChat, which uploads the message and appends it to the list only
 * after the server confirms. Tapping a voice row either plays a cached file or downloads it on a
 * worker thread. The worker hands the path back through handler, and the shared MediaPlayer plays
 * it. onDestroy cancels every download connection and releases the player.
 */
package com.wh.bdsd.xidada.ui.ganged;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.application.MyApplication;
import com.wh.bdsd.xidada.http.HttpAsyncTask;
import com.wh.bdsd.xidada.http.HttpConnection;
import com.wh.bdsd.xidada.http.HttpGetData;
import com.wh.bdsd.xidada.http.HttpReqCallBackHandler;
import com.wh.bdsd.xidada.ui.adapter.MessageAnswerAdapter;
import com.wh.bdsd.xidada.ui.adapter.MessageAnswerAdapter.MessageAnswerBean;
import com.wh.bdsd.xidada.ui.adapter.MessageAnswerAdapter.ViewHolder;
import com.wh.bdsd.xidada.ui.adapter.MessageAnswerGridViewAdapter;
import com.wh.bdsd.xidada.ui.base.ActivitySupport;
import com.wh.bdsd.xidada.ui.control_role.ControlRole;
import com.wh.bdsd.xidada.ui.mem.CameraImageShowActivity;
import com.wh.bdsd.xidada.ui.mem.ImageShowActivity;
import com.wh.bdsd.xidada.ui.view.RecordButton;
import com.wh.bdsd.xidada.ui.view.RecordButton.OnFinishedRecordListener;
import com.wh.bdsd.xidada.util.ConnectDialog;
import com.wh.bdsd.xidada.util.Constant;
import com.wh.bdsd.xidada.util.NativeImageLoader;
import com.wh.bdsd.xidada.util.NativeImageLoader.NativeImageCallBack;
import com.wh.bdsd.xidada.util.ShowToast;
import com.wh.bdsd.xidada.util.UtilTools;
import com.wh.bdsd.xidada.util.VerificationUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 文件名：ActivityMessageAnswer.java 功能描述：消息回复界面Activity
 */
public class ActivityMessageAnswer extends ActivitySupport implements
		OnItemClickListener,OnFinishedRecordListener {

	private LinearLayout head_back;
	private TextView head_title_name;
	private ListView listView;
	private ImageView img_add;
	private TextView tv_voice;
	private Button btn_send;
	/**
	 * Backs the ListView; rows are appended only, either the seeded message or each confirmed
	 * send.
	 */
	private ArrayList<MessageAnswerBean> list;// 界面数据源
	/**
	 * Stays null when the Intent carries no message, so the success callback must create it
	 * lazily.
	 */
	private MessageAnswerAdapter adapter;// 界面适配器
	private EditText ed_info;
	private GridView gridView;
	private RecordButton voice;// 发送语音

	/**
	 * Created on the first voice download and holds every connection so onDestroy can cancel them.
	 */
	private ArrayList<HttpConnection> conns;// 线程连接对象列表
	/**
	 * One player reused for all playback; playLocalFile resets it before each file.
	 */
	private MediaPlayer media;

	private String selected = "";// 接收人
	private String clazzId = "";// 教师端 班级Id
	/**
	 * 0 marks a received message and 1 a sent one, matching the setReceive(1) used for confirmed
	 * sends; a missing extra defaults to 0.
	 */
	private int mark = 0;// 标志位，判断消息是接收还是发送

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_answer);
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		head_back = (LinearLayout) findViewById(R.id.head_back);
		head_title_name = (TextView) findViewById(R.id.head_title_name);
		listView = (ListView) findViewById(R.id.listView);
		img_add = (ImageView) findViewById(R.id.img_add);
		tv_voice = (TextView) findViewById(R.id.tv_voice);
		btn_send = (Button) findViewById(R.id.btn_send);
		ed_info = (EditText) findViewById(R.id.ed_info);
		gridView = (GridView) findViewById(R.id.gridView);
		voice = (RecordButton) findViewById(R.id.voice);
		initListener();
		initData();
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		// tv_voice is registered here, but onClick in this class has no case for it.
		head_back.setOnClickListener(this);
		img_add.setOnClickListener(this);
		tv_voice.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		gridView.setOnItemClickListener(this);
		voice.setOnFinishedRecordListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		head_title_name.setText("家校互联");
		media = new MediaPlayer();
		list = new ArrayList<MessageAnswerAdapter.MessageAnswerBean>();
		gridView.setAdapter(new MessageAnswerGridViewAdapter(this));// 设置附加功能适配器
		// 获取传递过来的数据
		selected = getIntent().getStringExtra("activity_str");
		String message = getIntent().getStringExtra("message");
		String time = getIntent().getStringExtra("SendTime");
		mark = getIntent().getIntExtra("activity_num", 0);
		clazzId = getIntent().getStringExtra("ClassId");

		// The message type is inferred from the text after the last dot. "x/a.AMR" gives "amr", so
		// the row is VOICE_TYPE. With no dot, lastIndexOf returns -1, so the whole lower-cased
		// message is compared and ordinary text ends up TEXT_TYPE.
		if (!TextUtils.isEmpty(message)) {
			MessageAnswerBean bean = new MessageAnswerBean();
			String end = message.substring(message.lastIndexOf(".") + 1,
					message.length()).toLowerCase();
			end = end.trim().toLowerCase();
			if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
					|| end.equals("xmf") || end.equals("ogg")
					|| end.equals("wav") || end.equals("amr")) {
				bean.setType(MessageAnswerBean.VOICE_TYPE);
			} else if (end.equals("jpg") || end.equals("gif")
					|| end.equals("png") || end.equals("jpeg")
					|| end.equals("bmp")) {
				bean.setType(MessageAnswerBean.IMAGE_TYPE);
			} else {
				bean.setType(MessageAnswerBean.TEXT_TYPE);
			}
			bean.setReceive(mark);
			bean.setMessage(message);
			bean.setSendTime(time);
			list.add(bean);
			// The adapter is only built here when there is a seed message; otherwise it is created
			// on the first successful send.
			adapter = new MessageAnswerAdapter(this, list);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * @param Uid
	 * @param GradeID
	 * @param SchoolId
	 * @param ReceiveUsers
	 * @param WikiText
	 * @param filePath
	 *            (上传的文件，可以是图片或语音)
	 */
	private void requestSendChat(String Uid, String GradeID, String SchoolId,
			String ReceiveUsers, String WikiText, String filePath,
			final String sec) {
		// The form fields are sent as given; null ids have already been rejected by the validator
		// in sendDiffrentLinkman.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Uid", Uid);
		map.put("GradeID", GradeID);
		map.put("SchoolId", SchoolId);
		map.put("ReceiveUsers", ReceiveUsers);
		map.put("WikiText", WikiText);
		HashMap<String, File> fileMap = null;
		// A file is attached under the key of its bare name, so "/sdcard/d/123.jpg" gives
		// "123.jpg", and the form names it "file0". Text-only sends pass a null fileMap.
		if (!TextUtils.isEmpty(filePath)) {
			map.put("FileName", "file0");
			fileMap = new HashMap<String, File>();
			String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
			File file = new File(filePath);
			fileMap.put(fileName, file);
		}
		// Both onSucess and onFailure dismiss this dialog, so it closes on either outcome.
		ConnectDialog.showDialog(this);
		HttpAsyncTask task = new HttpAsyncTask(new HttpReqCallBackHandler() {

			@Override
			public void onSucess(Object returnObj) {
				if (ConnectDialog.dialog != null) {
					ConnectDialog.dialog.dismiss();
				}
				// 返回结果为json数组，第一个元素表示是否发送成功
				ArrayList<String> strs = null;
				try {
					// The reply is a JSON array whose first element is the status. A parse
					// exception leaves strs null, and that falls through to the failure toast
					// below.
					strs = (ArrayList<String>) HttpGetData.JSONArrayToArrayList(
							returnObj.toString(), strs, String.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String status = null;
				if (strs != null && strs.size() > 0) {
					status = strs.get(0);
				}
				if (!TextUtils.isEmpty(status)) {
					// Only a first element equal to "true", ignoring case, counts as success;
					// anything else, including an empty array, shows "消息发送失败".
					if (status.equalsIgnoreCase("true")) {// 成功时，将发送的消息存进实体类（再进行类型判断：文字，语音，图片）。
						// The input box is cleared on every confirmed send, including file sends
						// where it was not the source.
						ed_info.setText("");
						MessageAnswerBean answerBean = new MessageAnswerBean();
						// The row is built locally rather than from the server reply: receive 1
						// places it on the sender side, and the time is the device clock at
						// confirmation.
						answerBean.setReceive(1);
						answerBean.setSendTime(UtilTools.DateToStr(new Date()));
						// File rows keep the local path, so a later tap can show or play the file
						// without downloading. The type again comes from the extension, and sec is
						// used only for voice.
						if (!TextUtils.isEmpty(filePath)) {
							answerBean.setFilePath(filePath);
							String end = filePath.substring(
									filePath.lastIndexOf(".") + 1,
									filePath.length()).toLowerCase();
							end = end.trim().toLowerCase();
							if (end.equals("m4a") || end.equals("mp3")
									|| end.equals("mid") || end.equals("xmf")
									|| end.equals("ogg") || end.equals("wav")
									|| end.equals("amr")) {
								Log.e("voice filepath", filePath);
								answerBean.setType(MessageAnswerBean.VOICE_TYPE);
								answerBean.setTimes(sec);
							} else if (end.equals("jpg") || end.equals("gif")
									|| end.equals("png") || end.equals("jpeg")
									|| end.equals("bmp")) {
								answerBean.setType(MessageAnswerBean.IMAGE_TYPE);
							}
						} else {
							// Text rows carry only WikiText; no type is set on this branch.
							answerBean.setMessage(WikiText);
						}
						list.add(answerBean);
						// Covers the case where initData had no seed message and never attached an
						// adapter.
						if (adapter == null) {
							adapter = new MessageAnswerAdapter(
									ActivityMessageAnswer.this, list);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else {
						ShowToast.showToast(ActivityMessageAnswer.this, "消息发送失败");
					}
				} else {
					ShowToast.showToast(ActivityMessageAnswer.this, "消息发送失败");
				}
			}

			@Override
			public void onProgressUpdate(Integer progress) {
			}

			@Override
			public void onFailure(String error) {
				Log.e("error", error);
				if (ConnectDialog.dialog != null) {
					ConnectDialog.dialog.dismiss();
				}
				ShowToast.showToast(ActivityMessageAnswer.this, "消息发送失败");
			}

			@Override
			public void onBegin() {
			}
		});
		String url = "http://app.example/ReturnJson.aspx?ClassType=SendChat";
		task.execute(url, map, fileMap);
	}

	/**
	 * 点击发送按钮后进行发送操作
	 */
	private void sendDiffrentLinkman(String info, String filePath,
			final String sec) {
		// Each role validates its own ids. The validator pairs every value with the message at the
		// same index, so both arrays must keep the same order and length. If no role matches,
		// nothing is sent.
		if (ControlRole.getRole() == ControlRole.TEACHER_ROLE) {
			if (VerificationUtil.requiredFieldValidator(
					ActivityMessageAnswer.this,
					new String[] {
							MyApplication.getInstance().getmTeacherBean()
									.getTeacherId(),
							MyApplication.getInstance().getmTeacherBean()
									.getAddress(),
							MyApplication.getInstance().getmTeacherBean()
									.getSchoolId(), selected },
					new String[] { "未登录，请登录", "没有填写班级信息，请将班级信息补充完整",
							"没有学校信息，请将学校信息补充完整", "请选择要发送的联系人" })) {
				// For teachers, the address field is what gets sent as GradeID.
				requestSendChat(MyApplication.getInstance()
						.getmTeacherBean().getTeacherId(), MyApplication
						.getInstance().getmTeacherBean().getAddress(),
						MyApplication.getInstance().getmTeacherBean()
								.getSchoolId(), selected, info, filePath, sec);
			}
		} else if (ControlRole.getRole() == ControlRole.STUDENT_ROLE) {
			if (VerificationUtil.requiredFieldValidator(
					ActivityMessageAnswer.this,
					new String[] {
							MyApplication.getInstance().getmMemberBean()
									.getStuId(),
							MyApplication.getInstance().getmMemberBean()
									.getGradeId(),
							MyApplication.getInstance().getmMemberBean()
									.getSchoolId(), selected },
					new String[] { "未登录，请登录", "没有填写班级信息，请将班级信息补充完整",
							"没有学校信息，请将学校信息补充完整", "请选择要发送的联系人" })) {
				requestSendChat(MyApplication.getInstance()
						.getmMemberBean().getStuId(), MyApplication.getInstance()
						.getmMemberBean().getGradeId(), MyApplication
						.getInstance().getmMemberBean().getSchoolId(), selected,
						info, filePath, sec);
			}
		} else if (ControlRole.getRole() == ControlRole.HEADMASTER_ROLE) {
			if (VerificationUtil.requiredFieldValidator(
					ActivityMessageAnswer.this, new String[] { selected },
					new String[] { "请选择发送人" })) {
				// Headmasters only need a selected recipient. The class id from the Intent goes
				// out as GradeID, and the sender ids come from the teacher bean.
				requestSendChat(MyApplication.getInstance().getmTeacherBean()
						.getTeacherId(), clazzId, MyApplication.getInstance()
						.getmTeacherBean().getSchoolId(), selected, info,
						filePath, sec);
			}
		} else if (ControlRole.getRole() == ControlRole.PARENT_ROLE) {
			if (VerificationUtil.requiredFieldValidator(
					ActivityMessageAnswer.this,
					new String[] {
							MyApplication.getInstance().getmMemberBean()
									.getStuId(),
							MyApplication.getInstance().getmMemberBean()
									.getGradeId(),
							MyApplication.getInstance().getmMemberBean()
									.getSchoolId(), selected },
					new String[] { "未登录，请登录", "没有填写班级信息，请将班级信息补充完整",
							"没有学校信息，请将学校信息补充完整", "请选择要发送的联系人" })) {
				// Parents pass validation on StuId but send ParentId as Uid.
				requestSendChat(MyApplication.getInstance()
						.getmMemberBean().getParentId(), MyApplication
						.getInstance().getmMemberBean().getGradeId(), MyApplication
						.getInstance().getmMemberBean().getSchoolId(), selected,
						info, filePath, sec);
			}
		}
	}

	/**
	 * 播放本地语音文件
	 * 
	 * @param filePath
	 *            本地文件路径
	 */
	private void playLocalFile(String filePath) {
		System.out.println("MediaPlayer播放。");
		File file = new File(filePath);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// reset returns the reused player to idle, so a new data source can be set even if a
			// previous clip is playing.
			media.reset();
			media.setDataSource(fis.getFD());
			// prepare is synchronous and runs on the calling thread, which is the UI thread both
			// for taps and for handler messages.
			media.prepare();
			media.start();
			System.out.println("正在播放！");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			System.out.println("语音播放" + e.toString());
			ShowToast.showToast(this, "语音播放失败");
		} catch (IllegalStateException e) {
			e.printStackTrace();
			System.out.println("语音播放" + e.toString());
			ShowToast.showToast(this, "语音播放失败");
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("语音播放" + e.toString());
			ShowToast.showToast(this, "语音播放失败");
		} finally {
			try {
				// The stream is closed whether or not playback started; a failed open leaves fis
				// null.
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("关闭文件输入流时：" + e.toString());
			}
		}
	}

	/**
	 * 接收语音文件下载--点击播放
	 * 
	 * @param onDownLoadFinish
	 *            下载完成后的回掉接口
	 * @param url
	 *            文件路径
	 */
	private void receiveVoiceDownload(
			final OnDownLoadFinish onDownLoadFinish, final String url) {
		if (conns == null) {
			conns = new ArrayList<HttpConnection>();
		}
		final HttpConnection conn = new HttpConnection();
		// The connection is recorded even when the file is already cached and no download happens.
		conns.add(conn);
		final String fileName = url.substring(url.lastIndexOf("/") + 1);
		// Downloads are cached under external storage + SAVE_VIDEO_FOLDER + the last URL segment.
		// A second tap on the same voice finds the file and plays it immediately, without onStart
		// or onFinish.
		String filePath = Environment.getExternalStorageDirectory().getPath()
				+ Constant.SAVE_VIDEO_FOLDER + File.separator + fileName;
		final File file = new File(filePath);
		if (file.exists()) {
			playLocalFile(filePath);
		} else {
			// Called on the UI thread before the thread starts, so the loading animation appears
			// at once.
			onDownLoadFinish.onStart();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The relative server path from the message is appended to the fixed host.
						conn.downloadFile("http://app.example/" + url, file);
						Message message = handler.obtainMessage();
						message.obj = file.getAbsolutePath();
						message.what = 1;
						// Playback is handed to the handler so it happens on the UI thread.
						handler.sendMessage(message);
						// onFinish runs on this worker thread, which is why its implementations
						// post their view changes.
						onDownLoadFinish.onFinish();
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
						// A failed download deletes the partial file so the next tap does not
						// treat it as cached and try to play it.
						HttpConnection.deleteFile(file);
						onDownLoadFinish.onFinish();
					}
				}
			}).start();
		}
	}

	/**
	 * 从系统相册选择图片
	 */
	private void setImage() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_CODE_IMAGE);
	}

	/**
	 * 跳转到拍照页面
	 */
	private void start_The_Camera() {
		Intent intent = new Intent(this, CameraImageShowActivity.class);
		startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	/**
	 * Request codes that onActivityResult uses to tell an album pick from a camera result.
	 */
	private static final int REQUEST_CODE_IMAGE = 3;// 使用手机上的图片
	private static final int REQUEST_CODE_CAMERA = 4;// 拍照获取的图片

	private void closeInputSoft() {// 关闭键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// getCurrentFocus can be null when no view holds focus, and then there is no window token
		// to hide with.
		if (imm != null && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.img_add:
			// The add button toggles the feature panel; opening it also hides the keyboard so the
			// two do not overlap.
			if (gridView.isShown()) {
				gridView.setVisibility(View.GONE);
			} else {
				gridView.setVisibility(View.VISIBLE);
				closeInputSoft();
			}
			break;
		case R.id.btn_send:
			// Plain text sends pass no file or duration. An empty trimmed string is still passed
			// on.
			sendDiffrentLinkman(ed_info.getText().toString().trim(), null, null);
			closeInputSoft();
			break;

		default:
			break;
		}
	}

	// 下载文件回调接口
	interface OnDownLoadFinish {
		/**
		 * Lets the caller drive per-row loading UI around a download. Only the download branch
		 * calls these, and onFinish is called from the worker thread.
		 */
		void onStart();

		void onFinish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == gridView) {
			// Panel positions map to 0 album, 1 camera and 2 voice recording. Choosing voice swaps
			// the text box for the record button until onFinishedRecord swaps it back.
			switch (position) {
			case 0:
				setImage();
				gridView.setVisibility(View.GONE);
				break;
			case 1:
				start_The_Camera();
				gridView.setVisibility(View.GONE);
				break;
			case 2:// 切换语音条
				voice.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
				ed_info.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		} else if (parent == listView) {
			// The holder is captured so the download callbacks can animate this row's views.
			final ViewHolder holder = (ViewHolder) view.getTag();
			if (list.get(position).getType() == MessageAnswerBean.IMAGE_TYPE) {// 图片
				Bundle bundle = new Bundle();
				// A sent picture prefers the local file kept on confirmation and falls back to the
				// server path in message. A received picture always uses the server path.
				if (list.get(position).getReceive() == 1) {
					if (!TextUtils.isEmpty(list.get(position).getFilePath())) {// 发送过来，本地存在。以系统path传输。
						bundle.putString("type", "locality");
						bundle.putString("imgPath", list.get(position)
								.getFilePath());
					} else if (!TextUtils.isEmpty(list.get(position)
							.getMessage())) {// 发送过来，本地无。以服务器上传path传输。
						bundle.putString("type", "network");
						bundle.putString("imgPath", list.get(position)
								.getMessage());
					} else {
						ShowToast.showToast(ActivityMessageAnswer.this, "图片不存在");
						return;
					}
				} else if (list.get(position).getReceive() == 0) {// 接收到的肯定是以服务器上传path传输
					bundle.putString("type", "network");
					bundle.putString("imgPath", list.get(position).getMessage());
				}
				jump(ImageShowActivity.class, bundle, false);
			} else if (list.get(position).getType() == MessageAnswerBean.VOICE_TYPE) {// 语音
				// A voice row with a local path, meaning it was sent from this device, plays
				// directly; otherwise message is treated as a server path to download.
				if (!TextUtils.isEmpty(list.get(position).getFilePath())) {
					playLocalFile(list.get(position).getFilePath());
				} else if (!TextUtils.isEmpty(list.get(position).getMessage())) {
					receiveVoiceDownload(new OnDownLoadFinish() {

						@Override
						public void onStart() {
							// Received rows animate the left-side views and sent rows the
							// right-side views, hiding the duration while loading.
							if (list.get(position).getReceive() == 0) {
								holder.times_left.setVisibility(View.GONE);
								holder.voice_loading_left
										.setVisibility(View.VISIBLE);
								Animation hyperspaceJumpAnimation = AnimationUtils
										.loadAnimation(
												ActivityMessageAnswer.this,
												R.anim.loading_dialog_anim);
								holder.voice_loading_left
										.startAnimation(hyperspaceJumpAnimation);
							} else if (list.get(position).getReceive() == 1) {
								holder.times_right.setVisibility(View.GONE);
								holder.voice_loading_right
										.setVisibility(View.VISIBLE);
								Animation hyperspaceJumpAnimation = AnimationUtils
										.loadAnimation(
												ActivityMessageAnswer.this,
												R.anim.loading_dialog_anim);
								holder.voice_loading_right
										.startAnimation(hyperspaceJumpAnimation);
							}
						}

						@Override
						public void onFinish() {
							if (list.get(position).getReceive() == 0) {
								// post moves these view changes onto the UI thread, because
								// onFinish is called from the download thread.
								holder.voice_loading_left.post(new Runnable() {

									@Override
									public void run() {
										holder.voice_loading_left
												.clearAnimation();
										holder.times_left
												.setVisibility(View.VISIBLE);
										holder.voice_loading_left
												.setVisibility(View.GONE);
									}
								});

							} else if (list.get(position).getReceive() == 1) {
								holder.voice_loading_right.post(new Runnable() {

									@Override
									public void run() {
										holder.voice_loading_right
												.clearAnimation();
										holder.times_right
												.setVisibility(View.VISIBLE);
										holder.voice_loading_right
												.setVisibility(View.GONE);
									}
								});
							}
						}
					}, list.get(position).getMessage());
				} else {
					ShowToast.showToast(ActivityMessageAnswer.this, "该条语音信息无效");
				}
			}
		}
	}

	// 语音录制完成后的回调方法
	@Override
	public void onFinishedRecord(String audioPath, int time) {
		// The recording bar is replaced by the text box before sending, so the input returns
		// whatever the outcome.
		voice.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
		ed_info.setVisibility(View.VISIBLE);
		// The duration is shown as seconds followed by two quotes; a 5-second clip gives "5''".
		sendDiffrentLinkman("", audioPath, String.valueOf(time) + "''");
	}

	// 接收选图或拍照后的回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or camera screen returns null data, and nothing happens.
		if (data != null) {
			if (requestCode == REQUEST_CODE_IMAGE) {// 相册
				Uri uri = data.getData();
				// The album URI is resolved to a file path through the DATA column. An empty
				// cursor leaves imgPath null, and nothing is sent.
				Cursor cursor = this.getContentResolver().query(uri, null,
						null, null, null);
				String imgPath = null;
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						imgPath = cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					}
					cursor.close();
				}
				if (!TextUtils.isEmpty(imgPath)) {
					// The picture is scaled toward 480x800 and saved as DOWNLOAD_FOLDER/<current
					// millis>.jpg. The copy is uploaded, not the album original.
					Point mPoint = new Point(480, 800);
					String path = Environment.getExternalStorageDirectory()
							.getPath() + Constant.DOWNLOAD_FOLDER;
					File file = new File(path);
					if (!file.exists()) {
						file.mkdirs();// 创建文件夹
					}
					File mImgFile = new File(path + File.separator
							+ System.currentTimeMillis() + ".jpg");
					NativeImageLoader.getInstance().loadNativeImageAndSaveToPath(
							imgPath, mPoint, mImgFile.getAbsolutePath(),
							new NativeImageCallBack() {

								@Override
								public void onImageLoader(Bitmap bitmap,
										String path) {
									if (!TextUtils.isEmpty(path)) {
										// Only a non-empty resulting path triggers a send; a
										// failed load sends nothing.
										sendDiffrentLinkman("", path, null);
									}
								}
							});
				}
			} else if (requestCode == REQUEST_CODE_CAMERA) {// 拍照获取的图片
				// The camera screen returns its file path in the "img_path" extra.
				String imgPath = data.getStringExtra("img_path");
				if (!TextUtils.isEmpty(imgPath)) {
					Point mPoint = new Point(480, 800);// 按该尺寸压缩图片
					NativeImageLoader.getInstance().loadNativeImage(imgPath, mPoint,
							new NativeImageCallBack() {

								@Override
								public void onImageLoader(Bitmap bitmap,
										String path) {
									if (!TextUtils.isEmpty(path)) {
										sendDiffrentLinkman("", path, null);
									}
								}
							});
				} else {// 如果照片不存在
					ShowToast.showToast(this, "您并没有拍摄图片！");
				}
			}
		}
	}

	// 按返回键时如果功能面板显示出来，则面板先消失。
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the panel is open, Back only hides it. super is skipped, so the activity stays
		// open.
		if (keyCode == KeyEvent.KEYCODE_BACK && gridView.isShown()) {
			gridView.setVisibility(View.GONE);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		// 若页面关闭，则终止文件下载线程
		if (conns != null) {
			// Sets the cancel flag on every connection ever started, including ones that already
			// finished.
			for (HttpConnection con : conns) {
				con.setCancel(true);
			}
		}
		// Releases the shared player; playLocalFile cannot be used after this.
		media.release();
		super.onDestroy();
	}

	// 处理语音下载结果的Handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 is sent by a failed download and what 1 by a successful one with the absolute
			// file path in obj.
			switch (msg.what) {
			case 0:
				ShowToast.showToast(ActivityMessageAnswer.this, "语音下载失败");
				break;

			case 1:
				if (msg.obj != null) {
					playLocalFile(msg.obj.toString());
				}
				break;

			default:
				break;
			}
		};
	};
}
