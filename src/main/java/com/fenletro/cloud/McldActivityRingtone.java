/*
 * Lists a fixed set of six notification tones, plays the one tapped, and saves its index as the
 * app's "ringtone" parameter. The adapter reads that same parameter to mark the chosen row, so
 * after each tap the adapter is set again to redraw the mark. One MediaPlayer is kept at a time:
 * each tap releases the previous player before creating the next, and onDestroy stops and releases
 * the last one.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenletro.util.MResource;
import com.fenletro.cloud.base.McldActivity;

public class McldActivityRingtone extends McldActivity 
{
	ListView mListView;
	RingtoneAdapter ringtoneAdapter;
	
	/**
	 * Starts as an empty player, so the first tap has something to release.
	 */
	MediaPlayer mMp = new MediaPlayer();
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		init();
	}
	
	private void init()
	{
		setContentView(MResource.getLayoutIdByName(this, "activity_ringtone"));
		setActivityTitle(getString(MResource.getStringIdByName(this, "mcs_notify_tone")));
		setActivityBackEvent();
		
		mListView = (ListView)findViewById(MResource.getViewIdByName(this, "list_ringtone"));
		
		ringtoneAdapter = new RingtoneAdapter(this);
		mListView.setAdapter(ringtoneAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				mMp.release();
				// The row position maps straight to a raw resource name, so row 2 plays "msg2".
				mMp = MediaPlayer.create(McldActivityRingtone.this, MResource.getRawIdByName(McldActivityRingtone.this, "msg" + position));
				mMp.start();
				
				mApp.SetParam("ringtone", position);

				// re-set the adapter so the selection mark is redrawn
				mListView.setAdapter(ringtoneAdapter);
			}
			
		});
	}
	
	public class RingtoneAdapter extends BaseAdapter
	{	
		private LayoutInflater inflater;
		private Context context;
		
		public RingtoneAdapter(Context context)
		{
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		
        @Override
        public int getCount()
        {
            // Fixed count, so rows 0 to 5 each need a matching "msg" raw resource for the click
            // handler.
            return 6;
        }
 
        @Override
        public Object getItem(int position) 
        {
        	return position;
        }
 
        @Override
        public long getItemId(int position) 
        {
            return position;
        }
 
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
        	// Each call inflates a fresh row and ignores convertView, so a selection mark cannot
        	// carry over from a recycled row.
        	ViewHolder viewHolder = new ViewHolder();
        	
        	View view = inflater.inflate(MResource.getLayoutIdByName(context, "list_ringtone"), null);
        	
        	viewHolder.ringtoneTextView = (TextView)view.findViewById(MResource.getViewIdByName(context, "textview_ringtone"));
        	viewHolder.ringtoneImageView = (ImageView)view.findViewById(MResource.getViewIdByName(context, "image_select"));
        	
        	viewHolder.ringtoneTextView.setText(""+position);
        	
        	if(position == (Integer) mApp.GetParam("ringtone"))
        	{
        		viewHolder.ringtoneImageView.setBackgroundResource(MResource.getDrawableIdByName(context, "img_ringtone_selected"));
        	}
            
            return view;
        }	
	}

	@Override
	 public void onDestroy() 
	{
		if(mMp.isPlaying())
		{
			mMp.stop();
		}
		
		mMp.release();
		
		super.onDestroy();
	};
	
	class ViewHolder
	{
		TextView ringtoneTextView;
		ImageView ringtoneImageView;
	}
}
