/*
 * Shows two rows of scene settings for an extended device, one per mode, where each row holds a
 * bit mask whose digits drive toggle icons for alert, record, snapshot and, when sup_IO is set,
 * io. getView turns the device flag into a zero-padded binary string, marks each icon from one
 * digit and copies the digits into eventflag. getflag folds a row of eventflag back into an int
 * stored in falg. Icon clicks flip a digit, set ischange and refresh falg, and once ischange is
 * true getView reads falg instead of the device flags.
 */
package com.fenletro.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletro.cloud.bean.mcld.mcld_exdev;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class NewSceneAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
    private Context mContext;
    /**
     * When true, rows are drawn from falg, the user's edits, rather than from mExDev.flag; refresh
     * does not clear it.
     */
    private Boolean ischange = false;
    /**
     * Only rows 0 and 1 and columns 0 to 3 are used, and each cell holds one digit, 0 or 1, of a
     * row's mask.
     */
    private int[][] eventflag = new int[10][10];
    mcld_exdev mExDev;
    private static int MotionType = 0;
    private static int Emergency_PushType = 5;
    private static int DoorType = 6;
    boolean sup_IO = false;
    /**
     * Edited masks: index 0 for row 1 (away mode) and index 1 for row 0 (home mode), matching the
     * order of mExDev.flag. getFlag returns this same array.
     */
    int [] falg = new int[2];
    
    /**
     * Splits an int into four bytes, most significant first; for example 0x01020304 gives 1, 2, 3,
     * 4.
     */
    public static byte[] intToByteArray1(int value){
        byte[] result = new byte[4];
        result[0] =(byte)((value >> 24) & 0xFF);
        result[1] =(byte)((value >> 16) & 0xFF);
        result[2] =(byte)((value >> 8) & 0xFF);
        result[3] =(byte)(value & 0xFF);
        return result;
    }
    
    public void refresh (mcld_exdev mExDev) {
    	this.mExDev = mExDev;
    	if(this.eventflag == null)
    		this.eventflag = new int[10][10];
    	notifyDataSetChanged();
    }
    
    public NewSceneAdapter (mcld_exdev mExDev, Context context, boolean supio ) {
    	this.mInflater = LayoutInflater.from(context);
    	this.mExDev = mExDev;
        this.mContext = context;
        this.sup_IO = supio;
    }
    
    /**
     * Concatenates the first three digits, or four with sup_IO, and parses them as base 2; for
     * example a row of 1, 0, 1 gives "101", which is 5. A cell other than 0 or 1 makes parseInt
     * throw.
     */
    private int getflag(int [][] eventflag, int index) {
    	String s = "";
    	int count = sup_IO ? 4: 3;
    	for(int i = 0; i < count; i++)
    	{
    		s += eventflag[index][i];
    	}
    	MLog.e("exdev", "s is " + s);
    	int flag = Integer.parseInt(s, 2);
    	MLog.e("exdev", "flag is : "+flag);
    	return flag;
    }
    
    @Override
	public int getCount() {
		// Two rows exist whenever a device is set, and none without one.
		return mExDev != null ? 2 : 0;
	}
    
    public int[] getFlag() {
    	return falg;
    }
    
    public static String addZeroForNum(String str, int strLength) 
    {   
       // Left-pads with zeros one digit per pass; "11" with length 4 becomes "0011", and strings
       // already that long or longer come back unchanged.
       int strLen = str.length();   
       if (strLen < strLength) 
       {   
           while (strLen < strLength) 
           {   
               StringBuffer sb = new StringBuffer();   
               sb.append("0").append(str);
               str = sb.toString();   
               strLen = str.length();    
           }    
       }   
       return str;   
    }     
    
	@Override
	public Integer getItem(int position) {
		// Same mapping as getView: row 1 reads flag[0] and any other row reads flag[1].
		return position == 1 ? mExDev.flag[0] : mExDev.flag[1]; 
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holderRef;
		// A recycled row reuses its holder, so the findViewById lookups run only when a row is
		// first inflated.
		if(convertView == null) {                                                            
			convertView = mInflater.inflate(MResource.getLayoutIdByName(mContext, "parameterset_itm"), null);  		
			holderRef = new ViewHolder();
			holderRef.alert = (ImageView)convertView.findViewById(MResource.getViewIdByName(mContext, "alert"));
			holderRef.record = (ImageView)convertView.findViewById(MResource.getViewIdByName(mContext, "record"));
			holderRef.snapshot = (ImageView)convertView.findViewById(MResource.getViewIdByName(mContext, "snapshot"));
			holderRef.io = (ImageView)convertView.findViewById(MResource.getViewIdByName(mContext, "io"));
			holderRef.scenename = (TextView)convertView.findViewById(MResource.getViewIdByName(mContext, "scenename"));
			convertView.setTag(holderRef); 	
		}                                                                                     
		else {                                                                               
			holderRef = (ViewHolder)convertView.getTag();                                 	
		}
		
		if(sup_IO)
			holderRef.io.setVisibility(View.VISIBLE);
		
		int flag = 0;
		
		// Row 1 is away mode on flag[0] and row 0 is home mode on flag[1]. With no device flags
		// and no edits the mask stays 0, so every icon shows off.
		if(position == 1) {
			holderRef.scenename.setText(MResource.getStringIdByName(mContext, "mcs_away_home_mode"));
			if(ischange)
				flag = falg[0];
			else if(this.mExDev.flag != null)
				flag = this.mExDev.flag[0];
		}
		else {
			holderRef.scenename.setText(MResource.getStringIdByName(mContext, "mcs_home_mode"));
			if(ischange)
				flag = falg[1];
			else if(this.mExDev.flag != null)
				flag = this.mExDev.flag[1];
		}
		 MLog.e("exdev", "flag is " + flag);
		
		// For example flag 5 gives "101" without io, so alert and snapshot are on and record is
		// off; with io it gives "0101", so only record and io are on.
		char[] s = addZeroForNum(Integer.toBinaryString(flag), sup_IO ? 4:3).toCharArray();
		 MLog.e("exdev", "flag is " + s.length);
		// A mask with more binary digits than icons, such as 9 as "1001" without io, skips this
		// block, leaving the icons and the eventflag row as they were.
		if(s.length == (sup_IO ? 4:3))
		{
			MLog.e("exdev", "flag 0 is " + s[0]);
			MLog.e("exdev", "flag 1 is " + s[1]);
			MLog.e("exdev", "flag 2 is " + s[2]);
			if(sup_IO)
				MLog.e("exdev", "flag 3 is " + s[3]);
			holderRef.alert.setSelected(s[0] == '1' ? true : false);
			holderRef.record.setSelected(s[1] == '1' ? true : false);
			holderRef.snapshot.setSelected(s[2] == '1' ? true : false);
			if(sup_IO)
				holderRef.io.setSelected(s[3] == '1' ? true : false);
			// Subtracting 48, the code of '0', turns each digit character into 0 or 1.
			eventflag[position][0] = s[0]-48;
			eventflag[position][1] = s[1]-48;
			eventflag[position][2] = s[2]-48;
			if(sup_IO)
				eventflag[position][3] = s[3]-48;
		}
		// Recomputing falg here lets getFlag reflect each drawn row even before any click.
		if(position == 1)
			falg[0] = getflag(eventflag, position);
	    else
			falg[1] = getflag(eventflag, position);
		// Listeners are replaced on each bind and capture this call's position, so a recycled view
		// edits the row it now shows.
		holderRef.alert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Toggling by the icon's current selected state keeps the icon and its eventflag
				// cell in step.
				if(!holderRef.alert.isSelected()) {
					holderRef.alert.setSelected(true);
					eventflag[position][0] = 1;
				}
				else{
					holderRef.alert.setSelected(false);
					eventflag[position][0] = 0;
				}
				ischange = true; 
				if(position == 1)
					falg[0] = getflag(eventflag, position);
			    else
					falg[1] = getflag(eventflag, position);
			}
		});
		
		holderRef.record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
	
				if(!holderRef.record.isSelected()) {
					holderRef.record.setSelected(true);
					eventflag[position][1] = 1;
				}
				else{
					holderRef.record.setSelected(false);
					eventflag[position][1] = 0;
				}
				ischange = true; 
				if(position == 1)
					falg[0] = getflag(eventflag, position);
			    else
					falg[1] = getflag(eventflag, position);
			}
		});
		
		holderRef.snapshot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!holderRef.snapshot.isSelected()) {
					holderRef.snapshot.setSelected(true);
					eventflag[position][2] = 1;
				}
				else{
					eventflag[position][2] = 0;
					holderRef.snapshot.setSelected(false);
				}
				ischange = true; 
				if(position == 1)
					falg[0] = getflag(eventflag, position);
			    else
					falg[1] = getflag(eventflag, position);
			}
		});
		
		// The io toggle writes column 3, which getflag reads only when sup_IO is set.
		if(sup_IO)
		{
			holderRef.io.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!holderRef.io.isSelected()) {
						holderRef.io.setSelected(true);
						eventflag[position][3] = 1;
					}
					else{
						eventflag[position][3] = 0;
						holderRef.io.setSelected(false);
					}
					ischange = true; 
					if(position == 1)
						falg[0] = getflag(eventflag, position);
				    else
						falg[1] = getflag(eventflag, position);
				}
			});
		}
		
		return convertView;                                                               
	} 
	
	 public Boolean isChange() {
		 return ischange;
	 }
	 
	 public void setChange(Boolean stat) {
		 ischange = stat;
	 }
	 
	 class ViewHolder {
		 ImageView alert;
		 ImageView record;
		 ImageView snapshot;
		 ImageView io;
		 TextView	scenename;
	}
}
