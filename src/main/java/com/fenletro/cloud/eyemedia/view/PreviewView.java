/*
 * Places a panel with a hide button and a mode indicator into a given container and maps each
 * indicator choice to display settings on the shared GLFrameRenderer and its FHSDK window.
 * layoutInit must run first: it inflates the view, takes the renderer instance and builds the
 * indicator, and the listeners rely on those fields. Choosing an entry resets renderer angles,
 * offset, eye mode, imaging type and depth, then sets displayMode and other fields for that index.
 */
package com.fenletro.cloud.eyemedia.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenletro.cloud.eyemedia.fhlibs.FHSDK;
import com.fenletro.cloud.eyemedia.opengles.GLFrameRenderer;
import com.fenletro.util.MResource;

public class PreviewView{
	private LayoutInflater inflater;
	private View view;
	private String[] ModeList;
	private LinearLayout eyeviewMenu;
	private Button btnHide;
	private IndicatorView indicatorView;
	public Context mContext;
	private GLFrameRenderer mFrameRender;
    public PreviewView(Context con){
    	mContext = con;
    }
    
    public void layoutUnInit(ViewGroup mLayout){
    	
    }
    
    /**
     * Ends by clicking the hide button; with its tag at 1 that click hides the indicator, so the
     * panel starts collapsed.
     */
    public void layoutInit(ViewGroup mLayout){
    	inflater = (LayoutInflater) mContext.getSystemService
    			(Context.LAYOUT_INFLATER_SERVICE);
    	
    	view = inflater.inflate(MResource.getLayoutIdByName(mContext, "eye_view"), null);
    	mLayout.addView(view);
    	btnHide = (Button)view.findViewById(MResource.getViewIdByName(mContext, "btnHide"));
		btnHide.setOnClickListener(btnHideClickListener);
		btnHide.setTag(1);
		eyeviewMenu=(LinearLayout)view.findViewById(MResource.getViewIdByName(mContext, "eyeviewMenu"));
		eyeviewMenu.setVisibility(View.INVISIBLE);
		mFrameRender = GLFrameRenderer.getInstance();
		
		initIndicator(view);
		btnHide.performClick();
    }
    
    /**
     * Entries come from the "viewType" string array, and their order must match the indices
     * handled in onChanged; entry 0 starts selected.
     */
    private void initIndicator(View view) {
		ModeList = mContext.getResources().getStringArray(
				MResource.getArrayIdByName(mContext, "viewType"));
		indicatorView = (IndicatorView) view.findViewById(MResource.getViewIdByName(mContext, "indicator"));
		Resources res = mContext.getResources();
		indicatorView.color(res.getColor(android.R.color.black), res.getColor(android.R.color.holo_blue_dark),
				res.getColor(android.R.color.darker_gray));
		// Text is 16 sp and each padding side 14 dp, converted to pixels for this screen.
		indicatorView.textSize(sp2px(mContext, 16));
		indicatorView
				.padding(new int[] { dip2px(mContext, 14), dip2px(mContext, 14),
						dip2px(mContext, 14), dip2px(mContext, 14), });
		indicatorView.text(ModeList);
		indicatorView.listener(indicatorChangedListener);
		indicatorView.setSelected(0);
		indicatorView.commit();
		
	}
    
	public IndicatorView.OnIndicatorChangedListener indicatorChangedListener = new IndicatorView.OnIndicatorChangedListener() {

		@Override
		public void onChanged(int selected) {
			// Reset the renderer state, then apply the view mode chosen in the indicator
			mFrameRender.ctrlIndex = selected;
			// displayMode is not reset here, so index 13 and any index past 13 keep the previous
			// display mode.
			mFrameRender.bMixMode = false;
			FHSDK.setImagingType(mFrameRender.hWin, 0);
			mFrameRender.eyeMode = 0;
			mFrameRender.vDegrees = 0;
			mFrameRender.hDegrees = 0;
			mFrameRender.hOffset = 0;
			// Depth starts at the SDK's maximum for imaging type 0.
			mFrameRender.depth = FHSDK.getMaxZDepth(mFrameRender.hWin);
			switch (selected) {
			case 0:
				mFrameRender.displayMode = 0;
				break;
			case 1:
				mFrameRender.displayMode = 0;
				mFrameRender.eyeMode = 2;
				// Four eye headings spaced a quarter turn apart.
				mFrameRender.hEyeDegrees[0] = 0;
				mFrameRender.hEyeDegrees[1] = 90;
				mFrameRender.hEyeDegrees[2] = 180;
				mFrameRender.hEyeDegrees[3] = 270;
				break;
			case 2:
				mFrameRender.displayMode = 0;
				mFrameRender.eyeMode = 3;
				mFrameRender.vDegrees = FHSDK.getMaxVDegress(mFrameRender.hWin);
				break;
			case 3:
				mFrameRender.displayMode = 5;
				break;
			case 4:
				mFrameRender.displayMode = 3;
				break;
			case 5:
				mFrameRender.displayMode = 4;
				break;
			case 6:
				mFrameRender.displayMode = 6;
				break;
			case 7:
				mFrameRender.displayMode = 6;
				mFrameRender.eyeMode = 3;
				break;
			case 8:
				mFrameRender.displayMode = 7;
				break;
			case 9:
				// Imaging type 1 stays in effect until the next selection resets it to 0 above.
				FHSDK.setImagingType(mFrameRender.hWin, 1);
				mFrameRender.displayMode = 6;
				// Depth is read again because the imaging type changed after the first read.
				mFrameRender.depth = FHSDK.getMaxZDepth(mFrameRender.hWin);
				break;
			case 10:
				FHSDK.setImagingType(mFrameRender.hWin, 1);
				mFrameRender.displayMode = 7;
				break;
			case 11:
				mFrameRender.displayMode = 6;
				mFrameRender.depth = FHSDK.getMaxZDepth(mFrameRender.hWin);
				break;
			case 12:
				mFrameRender.displayMode = 7;
				break;
			case 13:
				mFrameRender.bMixMode = true;
				break;
			}
			
		}
	};
	
	private View.OnClickListener btnHideClickListener= new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			// The tag holds the state, 1 meaning the indicator is shown and 0 hidden; each click
			// flips it along with the label.
			Integer tag = (Integer) v.getTag();
			if(tag == 1){
				v.setTag(0);
				btnHide.setText( "展开菜单");
				indicatorView.setVisibility(View.GONE);
			}else{
				v.setTag(1);
				btnHide.setText( "收起");
				indicatorView.setVisibility(View.VISIBLE);
			}
		}
	};
	
	private View.OnClickListener bntShotClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {        
			// Only sets bSnapshot on the shared renderer; nothing here clears it.
			mFrameRender.bSnapshot = true;
		}
	};
	
	
	private View.OnClickListener btnResClickListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {         
			// Each click flips resChanged on the shared renderer.
			mFrameRender.resChanged = !mFrameRender.resChanged;
		}
	};
	
	private View.OnClickListener btnEyeTypeClickListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {          
			// Switches the window between display types 0 and 1; any other current type is set to
			// 1.
			if (FHSDK.getDisplayType(mFrameRender.hWin) == 0)
            	FHSDK.setDisplayType(mFrameRender.hWin, 1);
            else
            	FHSDK.setDisplayType(mFrameRender.hWin, 0);
		}
	};

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel; 14 dp at density 2.0 gives
		// 28.5, so 28.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		// Same rounding with the font scale, so the user's text-size setting applies; 16 sp at
		// scaledDensity 1.5 gives 24.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}
}
