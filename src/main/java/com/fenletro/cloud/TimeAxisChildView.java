/*
 * Draws a horizontal time ruler across the screen width at one of three zooms (day, hour or five
 * minutes) and shades the slots that hold recording segments. Each setTime method takes a segment
 * list and a start time in milliseconds. It clears and refills the normal and alarm slot arrays
 * for its zoom and sets mTime_status. onDraw then reads that status to draw the matching ticks,
 * labels and shading. A segment with flag 1 counts as an alarm, and the setters change only state,
 * which the next onDraw picks up.
 */
package com.fenletro.cloud;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.List;
import com.fenletro.cloud.bean.mcld.*;

public class TimeAxisChildView extends View {
	/**
	 * Milliseconds in one day, used in day mode to turn a segment offset into a fraction of the
	 * width.
	 */
	private static final long DAYMILLS = 24 * 60 * 60 * 1000;
	private long mStartTime;
	List<mcld_cls_segs> cls_segs;
	/**
	 * Day zoom has 144 ten-minute slots, hour zoom 60 one-minute slots and minute zoom 30
	 * ten-second slots; an entry is 1 when a segment starts in that slot and 0 otherwise.
	 */
	int[] mDayNormalExist = new int[144];
	int[] mDayAlarmExist = new int[144];

	int[] mHourExist = new int[60];
	int[] mHourAlarmExist = new int[60];
	int[] mMinuteExist = new int[30];
	int[] mMinuteAlarmExist = new int[30];

	private int mStartHour;
	private int mStartMinute;

	/**
	 * Holds TIME_FOR_DAY, TIME_FOR_HOUR or TIME_FOR_MINUTE and selects the onDraw branch;
	 * mCurrentTime tracks the same mode for the setters' early returns.
	 */
	int mTime_status = 1;
	public final static int TIME_FOR_DAY = 1;
	public final static int TIME_FOR_HOUR = 2;
	public final static int TIME_FOR_MINUTE = 4;
	private int mCurrentTime = TIME_FOR_DAY;
	private float mMaxX;

	private Paint paint = new Paint();

	float SCALE;

	public TimeAxisChildView(Context context) {
		this(context, null);
	}

	public TimeAxisChildView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public TimeAxisChildView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		DisplayMetrics dm = new DisplayMetrics();
		// The context must be an Activity or this cast throws; mMaxX becomes the full display
		// width in pixels, not this view's measured width, and every slot width is derived from
		// it.
		Activity activity = (Activity) context;
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		SCALE = this.getResources().getDisplayMetrics().density;
		mMaxX = dm.widthPixels;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x, y;
		// Baseline of the ruler: normal shading spans from here to 5 dp below, and alarm marks
		// span from 5 dp to 15 dp below.
		y = (int) (10 * SCALE);
		float deltaTopNormal = y + (5 * SCALE + 0.5f);
		float deltaTopAlert = y + (15 * SCALE + 0.5f);

		paint.setStrokeWidth(3);
		paint.setAntiAlias(true);
		paint.setColor(0xFF666666);
		paint.setTextSize(20);
		paint.setTypeface(Typeface.DEFAULT_BOLD);

		int i;
		float position;
		if (mTime_status == TIME_FOR_DAY) {
			canvas.drawLine((float) 0, y, mMaxX, y, paint);

			x = mMaxX / 144;
			paint.setColor(0xFF666666);
			// Draws 145 ticks, one per ten minutes including both ends: a long labelled tick every
			// 18 slots (every three hours, 00:00 through 00:00), a mid tick every 6 slots (each
			// hour) and short ticks otherwise.
			for (i = 0; i < 144 + 1; ++i) {
				if (i % 6 == 0) {
					if (i % 18 == 0) {
						int hour = (i / 6) % 24;
						String str = new StringBuilder().append(
								String.format("%02d", hour)).append(":00")
								.toString();
						float w = paint.measureText(str);
						canvas.drawText(str, (x * i) - (w / 2), y + w / 2 + 10
								* SCALE, paint);
						canvas.drawLine(x * i, y, x * i, y + 10 * SCALE, paint);
					} else {
						canvas.drawLine(x * i, y, x * i, y + 8 * SCALE, paint);
					}
				} else {
					canvas.drawLine(x * i, y, x * i, y + 5 * SCALE, paint);
				}
			}
			if (cls_segs == null) {
				return;
			}

			for (i = 0; i < mDayNormalExist.length; i++) {
				if (mDayNormalExist[i] == 1) {
					position = x * i;
					paint.setColor(0x997DCF42);
					canvas.drawRect(position, y, position + x, deltaTopNormal,
							paint);
				}
			}
			// Alarm marks are lines mMaxX/10800 wide, placed at the exact start: position =
			// (start_time - mStartTime) / DAYMILLS * mMaxX, so a segment six hours after
			// mStartTime lands a quarter of the way across.
			x = mMaxX / (60 * 60 * 3);
			paint.setStrokeWidth(x);
			paint.setColor(0xDDFC6802);
			for (i = 0; i < cls_segs.size(); i++) {
				if (cls_segs.get(i).flag == 1) {
					position = ((float) (cls_segs.get(i).start_time - mStartTime) / (float) DAYMILLS)
							* mMaxX;
					canvas.drawLine(position, deltaTopAlert, position,
							deltaTopNormal, paint);
				}
			}
		}
		if (mTime_status == TIME_FOR_HOUR) {
			canvas.drawLine((float) 0, y, mMaxX, y, paint);
			x = mMaxX / 60;

			// A tick each minute with a label every fifth; the last tick, i = 60, carries the next
			// hour, e.g. mStartHour 23 ends at 00:00.
			for (i = 0; i < 60 + 1; ++i) {
				paint.setColor(0xFF666666);
				if (i % 5 == 0) {
					canvas.drawLine(x * i, y, x * i, y + 10 * SCALE, paint);
					int minute = i % 60;
					int hour;
					if (i == 60) {
						hour = (mStartHour + 1) % 24;
					} else {
						hour = mStartHour;
					}
					String str = new StringBuilder().append(
							String.format("%02d", hour)).append(":").append(
							String.format("%02d", minute)).toString();
					float w = paint.measureText(str);
					canvas.drawText(str, (x * i) - (w / 2), y + w / 2 + 10
							* SCALE, paint);
				} else {
					canvas.drawLine(x * i, y, x * i, y + 5 * SCALE, paint);
				}
			}
			if (cls_segs == null) {
				return;
			}

			for (i = 0; i < mHourExist.length; i++) {

				position = x * i;

				if (mHourExist[i] == 1) {
					paint.setColor(0x997DCF42);
					canvas.drawRect(position, y, position + x, deltaTopNormal,
							paint);
				}
				if (mHourAlarmExist[i] == 1) {
					paint.setColor(0x55FC6802);
					canvas.drawRect(position, deltaTopNormal, position + x,
							deltaTopAlert, paint);
				}
			}
		}
		if (mTime_status == TIME_FOR_MINUTE) {
			canvas.drawLine((float) 0, y, mMaxX, y, paint);
			x = mMaxX / 30;

			for (i = 0; i < 30 + 1; ++i) {
				paint.setColor(0xFF666666);
				if (i % 6 == 0) {
					canvas.drawLine(x * i, y, x * i, y + 10 * SCALE, paint);
					// mStartMinute counts five-minute blocks, and the labels run one per minute
					// from mStartMinute*5. For example, 23 starts at 01:55 and ends at minute 60,
					// which rolls over to 02:00; hour 24 wraps to 0.
					int minute = mStartMinute * 5 % 60 + (i / 6);
					int hour = mStartMinute * 5 / 60;
					if (minute == 60) {
						minute = 0;
						hour++;
					}
					if (hour == 24)
						hour = 0;
					String str = new StringBuilder().append(
							String.format("%02d", hour)).append(":").append(
							String.format("%02d", minute)).toString();
					float w = paint.measureText(str);
					canvas.drawText(str, (x * i) - (w / 2), y + w / 2 + 10
							* SCALE, paint);
				} else {
					canvas.drawLine(x * i, y, x * i, y + 5 * SCALE, paint);
				}
			}
			if (cls_segs == null) {
				return;
			}
			for (i = 0; i < mMinuteExist.length; i++) {

				position = x * i;

				if (mMinuteExist[i] == 1) {
					paint.setColor(0x997DCF42);
					canvas.drawRect(position, y, position + x, deltaTopNormal,
							paint);
				}
				if (mMinuteAlarmExist[i] == 1) {
					paint.setColor(0x55FC6802);
					canvas.drawRect(position, deltaTopNormal, position + x,
							deltaTopAlert, paint);
				}
			}
		}
	}

	public synchronized void setTimeDay(List<mcld_cls_segs> cls_segs,
			long startTime) {
		// Skips the rebuild only when the same list object is already shown in day mode; a new
		// list or a mode change refills the slots.
		if (this.cls_segs == cls_segs && mCurrentTime == TIME_FOR_DAY) {
			return;
		}
		mStartTime = startTime;
		mCurrentTime = TIME_FOR_DAY;
		for (int temp = 0; temp < mDayNormalExist.length; temp++) {
			mDayNormalExist[temp] = 0;
			mDayAlarmExist[temp] = 0;
		}
		mTime_status = 1;
		this.cls_segs = cls_segs;

		if (cls_segs == null) {
			return;
		}
		int i, exist;
		for (i = 0; i < cls_segs.size(); i++) {
			// Slot = offset in ms / 600000, so 25 minutes after startTime gives slot 2, and
			// offsets before startTime or past slot 143 are ignored. A slot already marked as
			// alarm is left alone. Otherwise the segment marks it normal and, with flag 1, alarm
			// as well.
			exist = (int) ((cls_segs.get(i).start_time - startTime) / (10 * 60 * 1000l));
			if (exist > 143 || exist < 0)
				continue;
			if (mDayAlarmExist[exist] != 1) {
				if (cls_segs.get(i).flag == 1) {
					mDayAlarmExist[exist] = 1;
				}
				if (mDayNormalExist[exist] != 1) {
					mDayNormalExist[exist] = 1;
				}
			}
		}
	}

	public synchronized void setTimeHour(List<mcld_cls_segs> cls_segs,
			long startTime, int hourTimes) {

		// Unlike setTimeDay, this early return compares startTime rather than the list, so a
		// different list with the same start in hour mode is not applied.
		if (mStartTime == startTime && mCurrentTime == TIME_FOR_HOUR) {
			return;
		}
		mStartTime = startTime;
		mStartHour = hourTimes;
		mCurrentTime = TIME_FOR_HOUR;
		for (int i = 0; i < mHourExist.length; i++) {
			mHourExist[i] = 0;
			mHourAlarmExist[i] = 0;
		}
		mTime_status = 2;

		this.cls_segs = cls_segs;

		if (cls_segs == null) {
			return;
		}
		int i, exist;
		for (i = 0; i < cls_segs.size(); i++) {
			// One slot per minute: 90 seconds after startTime gives slot 1; offsets outside 0 to
			// 59 minutes are skipped.
			exist = (int) ((cls_segs.get(i).start_time - startTime) / (60 * 1000l));
			if (exist > 59 || exist < 0)
				continue;
			if (mHourAlarmExist[exist] != 1) {
				if (cls_segs.get(i).flag == 1) {
					mHourAlarmExist[exist] = 1;
				}
				if (mHourExist[exist] != 1) {
					mHourExist[exist] = 1;
				}
			}
		}
	}

	public synchronized void setTimeMinute(List<mcld_cls_segs> cls_segs,
			long startTime, int startMinute) {

		if (this.mStartTime == startTime && mCurrentTime == TIME_FOR_MINUTE) {
			return;
		}
		this.mStartTime = startTime;
		mStartMinute = startMinute;
		mCurrentTime = TIME_FOR_MINUTE;
		for (int i = 0; i < mMinuteExist.length; i++) {
			mMinuteExist[i] = 0;
			mMinuteAlarmExist[i] = 0;
		}
		mTime_status = 4;

		this.cls_segs = cls_segs;

		if (cls_segs == null) {
			return;
		}
		int i, exist;
		for (i = 0; i < cls_segs.size(); i++) {
			// One slot per ten seconds, and each segment marks its slot and the next one, so the
			// bound stops at 28 to keep exist + 1 within the 30 entries. For example, a segment 45
			// s after startTime marks slots 4 and 5.
			exist = (int) ((cls_segs.get(i).start_time - startTime) / (10 * 1000l));
			if (exist > 28 || exist < 0)
				continue;

			if (cls_segs.get(i).flag == 1) {
				mMinuteAlarmExist[exist] = 1;
				mMinuteAlarmExist[exist + 1] = 1;
			}
			mMinuteExist[exist] = 1;
			mMinuteExist[exist + 1] = 1;

		}
	}
}
