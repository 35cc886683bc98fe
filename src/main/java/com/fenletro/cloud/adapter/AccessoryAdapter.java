/*
 * Builds the rows of an accessory list for a pair of scenes. Each row is one external device taken
 * from scenes.get(1), and an extra trailing "add accessory" row is shown when isAdd is set. A
 * device row shows the device's icon, its type label and its name, or its id when the name is
 * empty. It also holds an inner list that cannot be clicked, with two lines whose icons come from
 * that device's flag in scenes.get(1) and in scenes.get(0). The inner listAdapter turns each flag
 * into a left-padded binary string and shows one event icon per set bit, and the IO bit counts
 * only when sup_IO is true. Rows index both scenes' device lists in parallel, so the two lists
 * must hold the same devices at the same positions.
 */
package com.fenletro.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.bean.mcld.mcld_exdev;
import com.fenletro.cloud.bean.mcld.mcld_scene;
import com.fenletro.cloud.bean.mcld.mcld_scene_exdev;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class AccessoryAdapter extends BaseAdapter {
	
	
	private LayoutInflater mInflater;
	/**
	 * Device type codes that getView compares with mcld_scene_exdev.type to pick the icon and
	 * label.
	 */
	private static int MotionType = 1;
	private static int Emergency_PushType = 5;
	private static int DoorType = 6;
	private int Constant = 7;
	private mcld_scene scene;
	private List<mcld_scene> scenes;
	private List<mcld_exdev> list;
	private Context mContext;
	private Boolean ischange = false;
	private boolean isAdd = false;
	private boolean sup_IO=true;
	/**
	 * One row of three 0/1 entries per device. It is allocated only on the first refresh(list,
	 * scene) and is read by getflag.
	 */
	private int[][] eventflag;
	public AccessoryAdapter(List<mcld_scene> list1, Context context,boolean isAdd,boolean sup_IO) {
		this.mInflater = LayoutInflater.from(context);
		this.scenes = list1;
		this.isAdd = isAdd;
		this.mContext = context;
		this.sup_IO=sup_IO;
		}
	
	/**
	 * Copies the scene and each of its exdevs field by field into new objects, so edits to the
	 * copy do not reach primaryscene's list entries. The name strings are shared, which is
	 * harmless because strings are immutable. primaryscene.scene_exdevs must be non-null.
	 */
	private mcld_scene clone(mcld_scene primaryscene)
	{
		mcld_scene scene = new mcld_scene();
		scene.scene_exdevs = new ArrayList<mcld_scene_exdev>();
		scene.name = primaryscene.name;
		for(int i = 0; i < primaryscene.scene_exdevs.size(); i++)
		{
			mcld_scene_exdev exdev = new mcld_scene_exdev();
			exdev.type = primaryscene.scene_exdevs.get(i).type;
			exdev.flag = primaryscene.scene_exdevs.get(i).flag;
			exdev.id = primaryscene.scene_exdevs.get(i).id;
			exdev.name = primaryscene.scene_exdevs.get(i).name;
			scene.scene_exdevs.add(exdev);
		}
		return scene;
	}
	
	/**
	 * Later calls keep the existing eventflag array even when the new list has a different size.
	 */
	public void refresh(List<mcld_exdev> list, mcld_scene scene){
		this.list = list;
		this.scene = scene;
		if(this.eventflag == null)
			this.eventflag = new int[list.size()][3];
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces only the scene pair. The device list, the selected scene and eventflag are left as
	 * they are.
	 */
	public void refresh(List<mcld_scene> scenes){
		this.scenes = scenes;
		notifyDataSetChanged();
	}
	
	
	/**
	 * Joins the three entries of one row into a binary string and parses it. For example, the row
	 * {1,0,1} gives "101", which is 5. Any entry other than 0 or 1 makes parseInt throw
	 * NumberFormatException.
	 */
	private int getflag(int[][] eventflag, int position)
	{
		int flag;
		String s = "";
		for(int i = 0; i < 3; i++)
		{
			s+=eventflag[position][i];
		}
		MLog.e("exdev","s is "+s);
		flag = Integer.parseInt(s,2);
		MLog.e("exdev","flag is : "+flag);
		return flag;
	}
	
	@Override
	public int getCount() {
		// Rows come from the device list of scenes.get(1), so a non-empty scenes list must hold at
		// least two entries.
		return scenes.size() > 0 ? (scenes.get(1).scene_exdevs.size() + (isAdd ? 1 : 0)) : 0; //如果添加，增加一项
	}

	/**
	 * Rounds to the nearest pixel. For example, 10 dp at density 2.0 gives 20.5, which becomes 20.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * Left-pads with zeros until the string reaches strLength; input that is already longer comes
	 * back unchanged. For example, ("101", 4) gives "0101".
	 */
	public static String addZeroForNum(String str, int strLength) {  
	    int strLen = str.length();  
	    while (strLen < strLength) {  
	        StringBuffer sb = new StringBuffer();  
	        sb.append("0").append(str);// 左补0  
	        str = sb.toString();  
	        strLen = str.length();  
	    }  
	    return str;  
	}  

	@Override
	public Object getItem(int position) {
		return scenes.get(1).scene_exdevs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		// A fresh row is inflated on every call and convertView is ignored. Each row therefore
		// gets its own holder and inner adapter, and nothing carries over from a recycled row.
		View v = mInflater.inflate(MResource.getLayoutIdByName(mContext,"accessory_item"), null);
		ViewHolder holder = new ViewHolder();
		holder.device = (ImageView)v.findViewById(MResource.getViewIdByName(mContext, "device"));
		holder.listView = (ListView)v.findViewById(MResource.getViewIdByName(mContext, "listview"));
		holder.txt = (TextView)v.findViewById(MResource.getViewIdByName(mContext, "scene"));
		holder.devicename = (TextView)v.findViewById(MResource.getViewIdByName(mContext, "devicename"));
		holder.devicenick=(TextView)v.findViewById(MResource.getViewIdByName(mContext, "devicenick"));
		// The inner list is disabled so it takes no touch or press state of its own.
		holder.listView.setPressed(false);
		holder.listView.setClickable(false);
		holder.listView.setEnabled(false);
		v.setTag(holder);
		// With isAdd, the add row sits at the index equal to the device count, one past the last
		// device.
		if(isAdd && position == scenes.get(1).scene_exdevs.size())
		{
			MLog.e("exdev","scenes.get(1).scene_exdevs.size() "+scenes.get(1).scene_exdevs.size());
			holder.devicename.setText(mContext.getString(MResource.getStringIdByName(mContext, "mcs_add_accessory")));
			holder.listView.setVisibility(View.GONE);
			holder.txt.setVisibility(View.INVISIBLE);
			holder.devicenick.setVisibility(View.INVISIBLE);
			holder.device.setBackgroundResource(MResource.getDrawableIdByName(mContext, "add_attachment"));
			RelativeLayout.LayoutParams Params1=(RelativeLayout.LayoutParams)holder.devicename.getLayoutParams();
			// setMargins takes raw pixels, not dp, so this offset changes size on screens of
			// different density.
			Params1.setMargins(0, 80, 0, 0);
			holder.devicename.setLayoutParams(Params1);
		}
		else
		{
		int type = scenes.get(1).scene_exdevs.get(position).type;
		String id = scenes.get(1).scene_exdevs.get(position).id;
		String name = scenes.get(1).scene_exdevs.get(position).name;
		MLog.e("exdev", "name"+name);
		// Entry 0 is this device's flag in scenes.get(1) and entry 1 is its flag in scenes.get(0).
		// In the inner list these become the "at home" line and the "away" line.
		int []flag = new int[]{scenes.get(1).scene_exdevs.get(position).flag, scenes.get(0).scene_exdevs.get(position).flag};
		// When neither scene has any event set for the device, the scene caption is hidden; the
		// inner adapter then hides both line labels.
		if(flag[0] == 0 && flag[1]==0)
			holder.txt.setVisibility(View.INVISIBLE);
		listAdapter adapter = new listAdapter(flag);
		holder.listView.setAdapter(adapter);
		if(type == Emergency_PushType)
		{
			holder.devicename.setText(mContext.getString(MResource.getStringIdByName(mContext, "mcs_sos")));
			holder.device.setBackgroundResource(MResource.getDrawableIdByName(mContext, "emergency_push"));
			// A null or empty name falls back to the device id for the nickname text.
			if(name == null||name.equals(""))
			{
				MLog.e("exdevscene", "null");
				holder.devicenick.setText(id);
			}
			else
			{
				holder.devicenick.setText(name);
			}
				
		}
		else if(type == DoorType)
		{
			holder.devicename.setText(mContext.getString(MResource.getStringIdByName(mContext, "mcs_magnetic")));
			holder.device.setBackgroundResource(MResource.getDrawableIdByName(mContext, "door"));
			if(name == null||name.equals(""))
			{
				MLog.e("exdevscene", "null");
				holder.devicenick.setText(id);
			}
			else
			{
				holder.devicenick.setText(name);
			}
		}
		else if(type == MotionType)
		{
			// For motion detection the nickname view is hidden, even though its text is still set
			// below.
			holder.devicenick.setVisibility(View.INVISIBLE);
			holder.devicename.setText(mContext.getString(MResource.getStringIdByName(mContext, "mcs_motion_detection")));
			holder.device.setBackgroundResource(MResource.getDrawableIdByName(mContext, "scene_move"));
			if(name == null||name.equals(""))
			{
				MLog.e("exdevscene", "null");
				holder.devicenick.setText(id);
			}
			else
			{
				holder.devicenick.setText(name);
			}
		}
		}
		// Any type other than 1, 5 or 6 keeps the layout's default icon and labels.
		return v;
	}	
    class ViewHolder {
        ImageView device;
        TextView txt;
        TextView devicename;
        ListView listView;
        TextView devicenick;
        }
    class ViewHolder1 {
    	ImageView view1;
    	ImageView view2;
    	ImageView view3;
    	ImageView view4;
    	ImageView view5;
    	TextView scenename;
    }
    
    public mcld_scene getScene()
    {
    	return this.scene;
    }
    
    /**
     * Returns the value last passed to setChange; nothing else in this class changes it.
     */
    public Boolean isChange(){
    	return ischange;
    }
    
    public void setChange(Boolean change){
    	ischange = change;
    }
    
    private class listAdapter extends BaseAdapter
    {
    	private int[] flag;
    	private List<ImageView> views = new ArrayList<ImageView>();
    	/**
    	 * Index i is the drawable for the i-th character of the padded binary string, counting
    	 * from the left. The loop stops after 3 or 4 characters, so the fifth entry is never used.
    	 */
    	String strings[] = {"scene_alert_flag","scene_videotape_flag","scene_photograph_flag","scene_io_flag","scene_position_flag"};
    	public listAdapter(int[] flag)
    	{
    		this.flag = flag;
    	}
    	public void refresh(int[] flag){
    		this.flag = flag;
    		notifyDataSetChanged();
    	}
		@Override
		public int getCount() {
			return flag != null ? flag.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return flag[position];
		}

		@Override
		public long getItemId(int position) {
			// The item id is the flag value itself, so two lines with the same flag share an id.
			return flag[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder1 viewholder;
			if(convertView == null)
			{
				convertView = mInflater.inflate(MResource.getLayoutIdByName(mContext, "accessory_scene_item"), null);
				viewholder = new ViewHolder1();
				
				viewholder.view1 = (ImageView) convertView.findViewById(MResource.getViewIdByName(mContext, "view1"));
				viewholder.view2 = (ImageView) convertView.findViewById(MResource.getViewIdByName(mContext, "view2"));
				viewholder.view3 = (ImageView) convertView.findViewById(MResource.getViewIdByName(mContext, "view3"));
				viewholder.view4 = (ImageView) convertView.findViewById(MResource.getViewIdByName(mContext, "view4"));
				viewholder.view5 = (ImageView) convertView.findViewById(MResource.getViewIdByName(mContext, "view5"));
				viewholder.scenename = (TextView) convertView.findViewById(MResource.getViewIdByName(mContext, "scene"));
				convertView.setTag(viewholder);
			}
			else
			{
				viewholder = (ViewHolder1) convertView.getTag();
			}
			if(position == 0)
			{
				viewholder.scenename.setText(mContext.getString(MResource.getStringIdByName(mContext, "mcs_at_home"))+":");
			}
			else if(position == 1)
			{
				viewholder.scenename.setText(mContext.getString(MResource.getStringIdByName(mContext, "mcs_away_home"))+":");
			}
			// The shared list is refilled with the current holder's five icons. j counts the icons
			// shown so far, so shown icons are packed from view1 onward.
			views.clear();
			views.add(viewholder.view1);
			views.add(viewholder.view2);
			views.add(viewholder.view3);
			views.add(viewholder.view4);
			views.add(viewholder.view5);
			// each set bit of the flag shows the matching event icon
			String eventflag= addZeroForNum(Integer.toBinaryString(flag[position]),sup_IO?4:3);
			// Example with sup_IO true and flag 5: the string is "0101" and characters 1 and 3 are
			// '1', so view1 gets strings[1] and view2 gets strings[3]. Only the first 3 or 4
			// characters are read, so the low bits of a wider value are not checked.
			int j=0;
			for(int i=0;i<(sup_IO?4:3);i++)
			{
				if(eventflag.charAt(i)=='1')
				{
					views.get(j).setVisibility(View.VISIBLE);
					views.get(j).setBackgroundResource(MResource.getDrawableIdByName(mContext, strings[i]));
					j++;
				}
			}
			// A line with no events hides its at-home or away label, while any icon views it has
			// keep their current state.
			if(flag[position] == 0)
			{
				viewholder.scenename.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
    	
    }
    
    
}
