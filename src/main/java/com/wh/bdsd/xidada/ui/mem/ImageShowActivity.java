/*
 * Shows one image full screen, chosen by the "type" and "imgPath" intent extras. For "network" the
 * path is appended to a fixed server prefix and loaded with FinalBitmap. For "locality" the local
 * file is decoded at a 480x800 target size with NativeImageLoader. A short tap anywhere closes the
 * screen.
 */
package com.wh.bdsd.xidada.ui.mem;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.ui.base.ActivitySupport;
import com.wh.bdsd.xidada.util.NativeImageLoader;

import net.tsz.afinal.FinalBitmap;

/**
 * Activity用于显示本地和网络图片的
 *
 */
public class ImageShowActivity extends ActivitySupport{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img_show);
		final ImageView img = (ImageView)findViewById(R.id.img);
		String type = getIntent().getStringExtra("type");
		String imgPath = getIntent().getStringExtra("imgPath");
		// Both extras must be non-empty; type is compared case-sensitively, and any other value
		// leaves the image blank.
		if (!TextUtils.isEmpty(imgPath) && !TextUtils.isEmpty(type)) {
			if (type.equals("network")) {
				FinalBitmap finalBitmap = FinalBitmap.create(this);
				// The same icon is shown while loading and on failure.
				finalBitmap.configLoadfailImage(R.drawable.linkman_load_fail_icon);
				finalBitmap.configLoadingImage(R.drawable.linkman_load_fail_icon);
				finalBitmap.display(img, "http://dada.example/"+imgPath);
			}else if (type.equals("locality")) {
				Point mPoint = new Point(480,800);
				NativeImageLoader.getInstance().loadNativeImage(imgPath, mPoint, 
						new NativeImageLoader.NativeImageCallBack() {
							@Override
							public void onImageLoader(Bitmap bitmap,
									String path) {
								if (bitmap != null) {
									img.setImageBitmap(bitmap);
								}
							}
						});
			}
		}
		
		
	}
	
	/**
	 * Movement limit in touch coordinates below which a press and release count as a tap.
	 */
	private static final int INTERVAL = 20;
	/**
	 * Set on ACTION_DOWN so the ACTION_UP branch can measure how far the finger moved.
	 */
	private float lastX;
	private float lastY;
	private float currX;
	private float currY;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = event.getX();
			lastY = event.getY();
		}else if (event.getAction() == MotionEvent.ACTION_UP) {
			currX = event.getX();
			currY = event.getY();
			// A tap (less than 20 on both axes) closes the screen. A swipe along either axis, for
			// example down (100,100) and up (300,110), keeps it open.
			if (Math.abs(lastX-currX) < INTERVAL && Math.abs(lastY-currY) < INTERVAL) {
				this.finish();
			}
		}
		// The base class result is returned whether or not the screen is closing.
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
