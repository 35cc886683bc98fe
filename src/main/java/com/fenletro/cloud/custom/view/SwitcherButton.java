/*
 * Toggle switch built from a single ImageView that shows the switcher bitmap when checked and
 * switcher1 when not. It starts checked; each tap flips the state, swaps the image and then passes
 * the new state to the registered listener, if one is set.
 */
package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenletro.util.MResource;

public class SwitcherButton extends LinearLayout{
	public interface onCheckChangeListener{
		public void OnChanged(SwitcherButton switcher,boolean isChecked);
	}
	
	private onCheckChangeListener listener;
	
	/**
	 * Defaults to checked; setupView applies this through setChecked.
	 */
	private boolean isChecked = true;
	private Context mContext;
	private Bitmap on;
	private Bitmap off;
	private ImageView imageView;
	public SwitcherButton(Context context) {
		this(context,null);
	}
	public SwitcherButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView();
	}
	public void setupView(){
		mContext =getContext();
		on = BitmapFactory.decodeResource(getResources(), MResource.getDrawableIdByName(mContext, "switcher"));		
		off = BitmapFactory.decodeResource(getResources(), MResource.getDrawableIdByName(mContext, "switcher1"));
		imageView = new ImageView(mContext);
		// Must run after imageView is created, since setChecked sets its bitmap.
		setChecked(isChecked);
		imageView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (isChecked) {
					isChecked = false;
				}
				else {
					isChecked = true;
				}
				setChecked(isChecked);
				if (listener!=null) {
					listener.OnChanged(SwitcherButton.this, isChecked);
				}
			}
		});
		addView(imageView);
	}
	
	public void setOnCheckChangeListener(onCheckChangeListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Changes the state and image only; unlike a tap, it does not call the listener.
	 */
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
		imageView.setImageBitmap(isChecked?on:off);
	}
}
