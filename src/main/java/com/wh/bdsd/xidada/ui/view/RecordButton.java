/*
 * Records microphone audio while the button is held. A press starts a MediaRecorder that writes
 * AMR-NB to a new file in the voice folder under external storage, named by the current time in
 * milliseconds. Release or cancel stops it. The recorder field is the state the two steps share:
 * it is non-null only between a successful start and the next stop, so a release that follows a
 * failed start does nothing. On success the listener gets the file path and the whole seconds
 * held; on a press too short to record, the file is deleted and a toast is shown.
 */
package com.wh.bdsd.xidada.ui.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.wh.bdsd.xidada.util.Constant;
import com.wh.bdsd.xidada.util.ShowToast;

import java.io.File;

/**
 * 按住录音、松开结束的按钮，录音存为外部存储下的.amr文件
 */
public class RecordButton extends Button {

	private MediaRecorder recorder;
	private String path;
	private long startTime;
	private CharSequence normalText;
	private OnFinishedRecordListener listener;

	public RecordButton(Context context) {
		super(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startRecord();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopRecord();
			break;
		}
		// Returning true without calling super keeps this gesture's up and cancel events coming
		// here, but the Button's own click handling never runs.
		return true;
	}

	private void startRecord() {
		// 和下载的语音放在同一个文件夹
		File folder = new File(Environment.getExternalStorageDirectory().getPath() + Constant.SAVE_VIDEO_FOLDER);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		path = folder.getPath() + File.separator + System.currentTimeMillis() + ".amr";
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			// Nulling the recorder after a failed start makes the following ACTION_UP return at
			// once in stopRecord.
			recorder.release();
			recorder = null;
			ShowToast.showToast(getContext(), "录音失败");
			return;
		}
		startTime = System.currentTimeMillis();
		// The label is saved only after a successful start, so stopRecord always has a label to
		// restore.
		normalText = getText();
		setText("松开 结束");
	}

	private void stopRecord() {
		if (recorder == null) {
			return;
		}
		setText(normalText);
		boolean ok = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {// 按下就松开时没有录到声音
			ok = false;
		}
		// The recorder is released whether or not stop succeeded.
		recorder.release();
		recorder = null;
		if (!ok) {
			new File(path).delete();
			ShowToast.showToast(getContext(), "录音时间太短");
			return;
		}
		// Integer division truncates, so a press held 2.9 s reports 2.
		int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
		if (listener != null) {
			listener.onFinishedRecord(path, seconds);
		}
	}

	/**
	 * 录音结束的回调，time为秒数
	 */
	public interface OnFinishedRecordListener {
		void onFinishedRecord(String audioPath, int time);
	}
}
