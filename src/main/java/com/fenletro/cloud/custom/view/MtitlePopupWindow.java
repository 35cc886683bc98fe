/*
 * Shows a list of strings in a popup. changeData refills the list that the adapter reads and then
 * refreshes the adapter. A tap on a row dismisses the window before passing the row's position to
 * the listener, if one is set.
 */
package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down menu of strings under the title bar. A tap on an item closes the menu and reports
 * the item's position; a tap outside only closes it.
 */
public class MtitlePopupWindow extends PopupWindow {
    public interface OnPopupWindowClickListener {
        void onPopupWindowItemClick(int position);
    }

    /**
     * The adapter keeps this list itself, which is why changeData edits it in place instead of
     * replacing it.
     */
    private final List<String> mItems = new ArrayList<String>();
    private final ArrayAdapter<String> mAdapter;
    private OnPopupWindowClickListener mListener;

    public MtitlePopupWindow(Context context) {
        super(context);
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.DKGRAY);
        mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, mItems);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (mListener != null)
                    mListener.onPopupWindowItemClick(position);
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus, outside touch and a background drawable together are what let a tap outside the
        // list close the window.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Copies the given items, so later changes to the caller's list do not show until the next
     * call.
     */
    public void changeData(List<String> items) {
        mItems.clear();
        mItems.addAll(items);
        mAdapter.notifyDataSetChanged();
    }

    public void setOnPopupWindowClickListener(OnPopupWindowClickListener listener) {
        mListener = listener;
    }
}
