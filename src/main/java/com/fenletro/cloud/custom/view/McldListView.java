/*
 * Changes the list's selector on each touch-down to match the touched row's place, with rounded
 * top, bottom, center, or fully rounded shapes. The touch is then passed to ListView's own
 * handling, so scrolling and item clicks are unaffected.
 */
package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenletro.util.MResource;

public class McldListView extends ListView {
	public McldListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public McldListView(Context context) {
		super(context);
	}
	
	public boolean onInterceptTouchEvent(MotionEvent event) {
	    switch(event.getAction()){
	        case MotionEvent.ACTION_DOWN:
	            int x = (int)event.getX();
	            int y = (int)event.getY();
	            int itemnum = pointToPosition(x, y);
	            // A touch outside any row keeps the selector it already had.
	            if (itemnum == AdapterView.INVALID_POSITION)
	                break;
	            else{
	                // Position 0 is checked against the last index first, so a one-row list gets
	                // "listview_round"; with three rows, row 0 gets top, row 2 bottom and row 1
	                // center.
	                if(itemnum==0){
	                    if(itemnum==(getAdapter().getCount()-1))
	                        setSelector(MResource.getDrawableIdByName(getContext(), "listview_round"));
	                    else
	                    	setSelector(MResource.getDrawableIdByName(getContext(), "listview_top_round"));
	                }
	                else if(itemnum==(getAdapter().getCount()-1))
	                    	setSelector(MResource.getDrawableIdByName(getContext(), "listview_bottom_round"));
	                else
	                    	setSelector(MResource.getDrawableIdByName(getContext(), "listview_center_round"));
	            }
	            break;

	        case MotionEvent.ACTION_UP:
	            break;
	    }
	    // The result is always ListView's own decision; the selector change never affects
	    // interception.
	    return super.onInterceptTouchEvent(event);
	}
	
	@Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
    }
}
