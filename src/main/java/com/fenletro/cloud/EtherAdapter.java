/*
 * Lists McldEtherInfo key/value rows and inflates a fresh layout for each row according to its
 * type instead of reusing convertView. Editable rows keep their text in editTextMap, keyed by list
 * position. The first bind puts the item's value in the map, an MTextWatcher is given the map and
 * the position, and later binds show the map's entry instead of the item's value. The caller owns
 * the map and can read the entered text back from it.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenletro.util.MResource;

import java.util.HashMap;
import java.util.List;

/**
 * Rows differ by McldEtherInfo type: 1 is a plain key/value pair, 4 is a wifi row, and 5 is an
 * editable value (2 the same as a password). Any other type returns convertView as it was passed in.
 */
public class EtherAdapter extends BaseAdapter{
	
	private LayoutInflater layoutInflater;  
	private List<? extends McldEtherInfo> list;  
	private Context context;
	/**
	 * Maps a list position to the edited text. refreshList does not clear it, so a new list keeps
	 * the stored text for every position already in the map.
	 */
	private HashMap<Integer, String> editTextMap; 
	
    /**
     * editTextMap stays null with this constructor, so the list must not contain type 2 or 5 rows.
     */
    public EtherAdapter(Context context, List<? extends McldEtherInfo> list) { 
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
        
    }
    public EtherAdapter(Context context, List<? extends McldEtherInfo> list, HashMap<Integer, String> map) {
    	this.layoutInflater = LayoutInflater.from(context);
    	this.context = context;
    	this.list = list;
    	this.editTextMap = map;
    }
    
    public void refreshList(List<? extends McldEtherInfo> list) {
    	this.list = list;
    	notifyDataSetChanged();
    }
    
    @Override  
    public int getCount() {  
        // The list must not be null; there is no null check here or in refreshList.
        return list.size();  
    }  
    @Override  
    public Object getItem(int position) {  
        return list.get(position); 
    }  
    @Override  
    public long getItemId(int position) {  
        return position;  
    }  
    @Override  
    public View getView(final int position,  View convertView, ViewGroup parent) {
    	
    	final McldEtherInfo etherInfo = list.get(position);
    	// Every handled type inflates a new view, so a recycled row never carries another row's
    	// text watcher or colour.
    	switch (etherInfo.getType()) {
		case 1: // 文本
			convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "listview_item_textview"), null);
			
			TextView key_textview = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "textview_name"));
			TextView value_textview = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "textview_value"));
			key_textview.setText(etherInfo.getKey());
	        value_textview.setText(etherInfo.getValue());
			
			break;
			
		case 4: // wifi
			convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "listview_item_wifi"), null);
			
			TextView key     = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "key"));
			TextView value   = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "value"));
			
			key.setText(etherInfo.getKey());
			value.setText(etherInfo.getValue());
			// Only values equal to the localized "manually set" or "auto obtain" strings get the
			// "mode" colour. Any other value keeps the colour from the layout.
			if(MResource.getStringValueByName(context, "mcs_manually_set").equals(etherInfo.getValue()) || 
					MResource.getStringValueByName(context, "mcs_auto_obtain").equals(etherInfo.getValue())){
				value.setTextColor(context.getResources().getColor(MResource.getColorIdByNamecolor(context, "mode")));
			}
			
			break;
		case 2:
		case 5: // 编辑框
			convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "listview_item_edittext"), null);
			
			TextView key_editText = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "editText_key"));
			TextView tvItem = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "editText"));
			// Type 2 masks the input as a password; type 5 keeps the input type from the layout.
			if (etherInfo.getType() == 2) {
				tvItem.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			
			key_editText.setText(etherInfo.getKey());
			tvItem.setText(etherInfo.getValue());
			// The watcher is added after the item's value is set but before the saved text below,
			// so restoring from the map also passes through the watcher.
			tvItem.addTextChangedListener(new MTextWatcher(editTextMap, position));
			// Only the first bind of a position stores a value. Later binds keep what is already
			// stored, and a stored null leaves the item's value in the field.
			if (!editTextMap.containsKey(position)) editTextMap.put(position, etherInfo.getValue());
			if(editTextMap.get(position) != null){
				tvItem.setText(editTextMap.get(position));
			}
			
			break;
		default:
			break;
		}
    	return convertView;  
    }
    
}
