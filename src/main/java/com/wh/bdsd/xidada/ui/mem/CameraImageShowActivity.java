/*
 * Lets the user take one photo and hand its file path back to the caller. On first creation it
 * launches the system camera, told to write into a new JPEG under external storage, and keeps that
 * file's Uri in img_path. When the camera returns, the file is shown scaled in the preview and its
 * path is kept in imgUrl. Confirm returns that path as the "img_path" extra with RESULT_OK, and
 * cancel just closes. img_path goes through the saved state so a recreated activity still knows
 * which file the camera was given.
 */
package com.wh.bdsd.xidada.ui.mem;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.ui.base.ActivitySupport;
import com.wh.bdsd.xidada.util.Constant;
import com.wh.bdsd.xidada.util.NativeImageLoader;
import com.wh.bdsd.xidada.util.ShowToast;

import java.io.File;

/**
 * Activity用于拍照的
 *
 */
public class CameraImageShowActivity extends ActivitySupport implements View.OnClickListener{


	/**
	 * Matched in onActivityResult to pick out the camera's reply.
	 */
	private static final int REQUEST_CODE = 1;

	private ImageView img;

	/**
	 * File URI the camera app writes the photo to; set in onCreate before the capture intent is
	 * sent, and kept in the saved state when the activity is recreated.
	 */
	private Uri img_path;

	private Button btn_cancel;

	private Button btn_confirm;
	
	/**
	 * Stays null until onActivityResult finds a non-empty path; the confirm button uses it to tell
	 * whether a photo arrived.
	 */
	private String imgUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_camera_image_show);
		init();
		if (savedInstanceState != null) {// 重建时沿用原来的文件，不再重开相机
			img_path = savedInstanceState.getParcelable("img_path");
			// Returning here keeps the camera from being opened a second time with a new file
			// name, which would lose the photo being written.
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		// The folder is the external storage root plus Constant.DOWNLOAD_FOLDER; mkdirs also
		// creates missing parents, and its result is not checked.
		String root = Environment.getExternalStorageDirectory().getPath()+Constant.DOWNLOAD_FOLDER;
		File folder = new File(root);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		
		// The name is the current time in milliseconds plus ".jpg", so launches in different
		// milliseconds get different files.
		File file = new File(root+File.separator+System.currentTimeMillis()+".jpg");
		img_path = Uri.fromFile(file);
		// With EXTRA_OUTPUT the camera writes the full image to this file, which is why
		// onActivityResult reads img_path and not the returned Intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, img_path);

		CameraImageShowActivity.this.startActivityForResult(intent,
				REQUEST_CODE);

	}

	

	/**
	 * 初始化相应的控件及设置监听事件
	 * 
	 */
	private void init() {
		img = (ImageView) findViewById(R.id.cameta_img);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		
		btn_cancel.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);		
	}


	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// Without a photo the activity closes with no result set, so the caller gets
			// Activity.RESULT_CANCELED.
			if(this.imgUrl!=null){
				Intent intent = new Intent();
				intent.putExtra("img_path", this.imgUrl);
				this.setResult(RESULT_OK, intent);
				this.finish();
			}else{
				ShowToast.showToast(CameraImageShowActivity.this, "没有拍照！");
				this.finish();
			}
			
			break;
		case R.id.btn_cancel:
			
				this.finish();

			break;
		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back by onCreate when the activity is recreated.
		outState.putParcelable("img_path", img_path);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// requestCode = 1
		if (requestCode == REQUEST_CODE) {
			String path = null;
			if (TextUtils.isEmpty(img_path.getPath())) {
				
				finish();

			} else {
				path = img_path.getPath();
				this.imgUrl = path;
				File file = new File(path);
				// If the camera never wrote the file, for example because the user backed out,
				// there is nothing to preview and the screen closes.
				if (file != null && file.exists()) {

					Point mPoint = new Point(480,800);
					NativeImageLoader.getInstance().loadNativeImage(img_path.getPath(), mPoint, true, new NativeImageLoader.NativeImageCallBack() {
						
						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							// A null bitmap leaves the preview empty, but confirm still returns
							// the path.
							if (bitmap != null) {
								img.setImageBitmap(bitmap);
							}
						}
					});
					

				} else {
					finish();
				}
			}

		}

	}
}
