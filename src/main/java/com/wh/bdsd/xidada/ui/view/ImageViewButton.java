/*
 * Builds a vertically stacked, centred button from an image above a text label, both configured
 * from the imgbtn styleable attributes when inflated from XML. The constructor reads the
 * attributes once into fields, creates the two children, then adds them in image-then-text order;
 * afterwards only the image resource or the label colour can be changed.
 */
package com.wh.bdsd.xidada.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;

/**
 * 带图片和文字的ImageView类
 * 
 */
public class ImageViewButton extends LinearLayout {

	/**
	 * Only filled in onAttachedToWindow, with the image's layout params.
	 */
	private LayoutParams params = null;

	private Drawable src = null;
	private String text = "";
	private int textColor = 0;
	private float textSize = 20;
	private int verticalSpace = 10;

	private ImageView img = null;
	private TextView textView = null;

	/**
	 * 用于在代码中new出来
	 */
	public ImageViewButton(Context context) {
		this(context, null);
	}

	/**
	 * 用于在xml文件中引用
	 * 
	 * @param context
	 * @param attrSet
	 */
	public ImageViewButton(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		TypedArray array = context.obtainStyledAttributes(attrSet,
				R.styleable.imgbtn);

		this.src = array.getDrawable(R.styleable.imgbtn_src);
		this.text = array.getString(R.styleable.imgbtn_text);
		this.textColor = array.getColor(R.styleable.imgbtn_textColor, Color.BLACK);
		// getDimension returns pixels (default 20 px), which is why the label size is set with
		// COMPLEX_UNIT_PX rather than being scaled again as sp.
		this.textSize = array.getDimension(R.styleable.imgbtn_textSize, 20);
		// Truncated to whole pixels and used as the label's top padding, giving the gap between
		// image and text.
		this.verticalSpace = (int) array.getDimension(R.styleable.imgbtn_verticalSpace, 10);

		textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(textColor);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setClickable(false);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(0, verticalSpace, 0, 0);
		textView.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		img = new ImageView(context);
		img.setImageDrawable(src);
		img.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		img.setClickable(false);

		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The children are not clickable and the container is, so taps are handled by this layout
		// and its own listener.
		setClickable(true);
		addView(img);
		addView(textView);

		array.recycle();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Once attached, the image is pinned to the top centre of the column.
		params = (LayoutParams) img.getLayoutParams();
		if (params != null) {
			params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			img.setLayoutParams(params);
		}
	}

	public void setTextColor(int color) {
		textColor = color;
		textView.setTextColor(color);
	}

	/**
	 * Changes only the displayed image; the src field keeps the drawable read at construction.
	 */
	public void setSrc(int drawableId) {
		img.setImageResource(drawableId);
	}

}
