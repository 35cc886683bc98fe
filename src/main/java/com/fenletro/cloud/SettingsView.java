/*
 * Lays out a schedule editor: it inflates a layout with a start-time row, an end-time row and a
 * repeat row, and handles their clicks itself. Each time row opens a 24-hour TimePickerDialog
 * seeded with the current hour and minute. The picked values are stored in the fields and the
 * matching TextView is reformatted as HH:MM. The repeat row opens a multi-choice dialog over the
 * week_array strings, backed by checkedItems, and OK rebuilds the repeat text from the checked
 * days. Callers can load and read the times as seconds of the day, and can read or replace the
 * repeat flags.
 */
package com.fenletro.cloud;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenletro.util.MResource;

public class SettingsView extends RelativeLayout implements View.OnClickListener {
	private TextView mTextViewStart;
	private TextView mTextViewEnd;
	private TextView mTextViewRepeat;

	private RelativeLayout mRelativeClickStart;
	private RelativeLayout mRelativeCilicEnd;
	private RelativeLayout mRelativeLayoutRepeat;
	/**
	 * Hour and minute fields start at 0, so both time labels show 00:00 until a picker or setter
	 * changes them.
	 */
	private int start_hour = 0;
	private int start_minute = 0;
	private int end_hour = 0;
	private int end_minute = 0;

	/**
	 * Eight flags: in the dialog, index 0 drives the whole set, and in updateMultiple indices 1 to
	 * 7 map to Sunday through Saturday.
	 */
	private boolean[] checkedItems;// 布尔类型数组，用以存储repeat是否定义过
	private String[] items;
	private Context context;
	
	/**
	 * List of the open repeat dialog, kept so the select-all row can tick or untick every row on
	 * screen.
	 */
	private ListView mListView;

	public SettingsView(Context context) {
		super(context);
		this.context = context;
		setupView();
	}

	public SettingsView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		setupView();
	}

	private void setupView() {
		// inflate装载xml布局文件
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Layout and view ids are resolved by name through MResource; the tree is inflated without
		// a parent and attached by the addView call at the end of this method.
		View mWidgetView = layoutInflater.inflate(MResource.getLayoutIdByName(
				context, "plan_video_item"), null);
		// 获取控件RealtiveLayout
		mRelativeClickStart = (RelativeLayout) mWidgetView.findViewById(MResource
				.getViewIdByName(context, "date"));
		mRelativeCilicEnd = (RelativeLayout) mWidgetView.findViewById(MResource
				.getViewIdByName(context, "time"));
		mRelativeLayoutRepeat = (RelativeLayout) mWidgetView.findViewById(MResource
				.getViewIdByName(context, "repeat_relative"));
		// 获取控件TextView
		mTextViewStart = (TextView) mWidgetView.findViewById(MResource
				.getViewIdByName(context, "start_time"));
		mTextViewEnd = (TextView) mWidgetView.findViewById(MResource.getViewIdByName(
				context, "end_time"));
		mTextViewRepeat = (TextView) mWidgetView.findViewById(MResource
				.getViewIdByName(context, "repeat"));
		// 建立监听
		mRelativeClickStart.setOnClickListener(this);
		mRelativeCilicEnd.setOnClickListener(this);
		mRelativeLayoutRepeat.setOnClickListener(this);

		items = context.getResources().getStringArray(
				MResource.getArrayIdByName(context, "week_array"));
		// All eight flags start false, so no day counts as repeated, and the repeat TextView is
		// not filled here.
		checkedItems = new boolean[8];// 重复标记实例化
		updateTextView(mTextViewStart, start_hour, start_minute);
		updateTextView(mTextViewEnd, end_hour, end_minute);

		addView(mWidgetView);
	}

	@Override
	public void onClick(View v) {
		// 选择开始时间
		if (v == mRelativeClickStart) {
			// The listener writes back to the fields, so reopening the picker starts from the last
			// chosen time; the final true selects 24-hour mode.
			new TimePickerDialog(this.context, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay,
						int minute) {
					start_hour = hourOfDay;
					start_minute = minute;
					updateTextView(mTextViewStart, start_hour, start_minute);
				}
			}, start_hour, start_minute, true).show();
		}
		// 选择结束时间
		else if (v == mRelativeCilicEnd) {
			new TimePickerDialog(this.context, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay,
						int minute) {
					end_hour = hourOfDay;
					end_minute = minute;
					updateTextView(mTextViewEnd, end_hour, end_minute);
				}
			}, end_hour, end_minute, true).show();
		}
		// 选择重复类型
		else if (v == mRelativeLayoutRepeat) {
			showMultiChoiceItems();
		}
	}

	/**
	 * 弹出多选择dialog
	 */
	private void showMultiChoiceItems() {
		AlertDialog builder = new AlertDialog.Builder(this.context)
				.setTitle(MResource.getStringValueByName(context, "mcs_repeat"))
				.setMultiChoiceItems(items, checkedItems,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								// Row 0 acts as select-all: it copies its state to every flag and
								// ticks or unticks each row through mListView, so checking it sets
								// all eight flags true; any other row changes only its own flag.
								if (which == 0) {
									for (int i = 0; i < checkedItems.length; i++) {
										checkedItems[i] = isChecked;
										mListView.setItemChecked(i, isChecked);
									}
								} else {
									checkedItems[which] = isChecked;
								}
							}
						}).setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The label is rebuilt only on OK; the flags themselves were
								// already updated in place by each row click.
								updateMultiple(mTextViewRepeat, items,
										checkedItems);
							}
						}).setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();
		// Taken after create() and before show(), so it is set before any row click can reach the
		// select-all branch.
		mListView = builder.getListView();				
		builder.show();
	}

	/**
	 * 更新TextView中的文本
	 * 
	 * @param textview
	 *            目标
	 * @param hour
	 *            小时（hour）
	 * @param minute
	 *            分钟 （minute）
	 */
	public void updateTextView(TextView textview, int hour, int minute) {
		// Pads each part to two digits, e.g. hour 7 and minute 5 give 07:05.
		textview.setText(
				new StringBuilder().append((hour < 10) ? "0" : "").append(hour).append(":")
				.append((minute < 10) ? "0" : "").append(minute));
	}

	/**
	 * 更新多类型（每周）文本
	 * 
	 * @param textview
	 *            目标
	 * @param items
	 *            星期数对应数组
	 * @param checkedItems
	 *            需要更新的状态
	 */
	private void updateMultiple(TextView textview, String[] items,
			boolean[] checkedItems) {
		StringBuilder sb = new StringBuilder();
		// Index 0 adds no text; flags 1 to 7 append the Sunday-to-Saturday strings in order, each
		// followed by a space. For example, flags 2 and 4 give the Monday and Wednesday names, and
		// no flag set gives an empty label.
		for (int i = 0; i < checkedItems.length; i++) {
			if (checkedItems[i]) {
				if (i == 1) {
					sb.append(MResource.getStringValueByName(context, "mcs_sun")).append(" ");
				} else if (i == 2) {
					sb.append(MResource.getStringValueByName(context, "mcs_mon")).append(" ");
				} else if (i == 3) {
					sb.append(MResource.getStringValueByName(context, "mcs_tue")).append(" ");
				} else if (i == 4) {
					sb.append(MResource.getStringValueByName(context, "mcs_wed")).append(" ");
				} else if (i == 5) {
					sb.append(MResource.getStringValueByName(context, "mcs_thu")).append(" ");
				} else if (i == 6) {
					sb.append(MResource.getStringValueByName(context, "mcs_fri")).append(" ");
				} else if (i == 7) {
					sb.append(MResource.getStringValueByName(context, "mcs_sat")).append(" ");
				}
			}
		}
		textview.setText(sb);
	}

	public void setStartTime(int strartTimeint) {

		// Takes seconds of the day: 30600 gives hour 8 and minute (30600 % 3600) / 60 = 30, shown
		// as 08:30; leftover seconds are dropped.
		start_hour = strartTimeint / 3600;
		start_minute = (strartTimeint % 3600) / 60;
		updateTextView(mTextViewStart, start_hour, start_minute);
	}

	public void setEndTime(int endTimeint) {
		end_hour = endTimeint / 3600;
		end_minute = (endTimeint % 3600) / 60;
		updateTextView(mTextViewEnd, end_hour, end_minute);
	}

	public int getStartSeconds() {
		
		// Inverse of setStartTime without the dropped seconds, e.g. 08:30 returns 30600.
		return start_hour * 3600 + start_minute * 60;
	}
	public int getEndSeconds() {
		return end_hour * 3600 + end_minute * 60;
	}
	public boolean[] getCheckedItems() {
		return checkedItems;
	}

	public void setCheckedItems(boolean[] checkedItems) {
		// The passed array is stored, not copied, so later dialog clicks and getCheckedItems share
		// it with the caller.
		this.checkedItems = checkedItems;
		updateMultiple(mTextViewRepeat, items, checkedItems);// 选择星期后，更新星期对应的TextView。
	}

	public String[] getItems() {
		return items;
	}

	public void setItems(SettingsView settingsView, String[] items) {
		this.items = items;
	}

}
