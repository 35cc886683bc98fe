/*
 * Feeds a GridView of recorded segments from a box device. Each cell shows the segment's start
 * time, its video length, an optional event marker and a thumbnail. Thumbnails load
 * asynchronously: getView tags the snapshot ImageView with a token built from the camera serial,
 * cluster id and segment id. It then sends a pic_get request that carries the same token and
 * mAgentPicloadHandler, and the handler later finds the view by that tag and sets the bitmap. Cell
 * height follows the measured column width, through a layout listener that sets a 16:9 image size
 * and rebinds the grid. What a cell shows also depends on static radio-button states held by two
 * activities.
 */
package com.fenletro.cloud.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.activity.McldActivityBoxVideo;
import com.fenletro.cloud.McldActivityHistory;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;
import com.fenletro.cloud.Utils;
import com.fenletro.util.MResource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BoxVideoAdapter extends BaseAdapter
{
    public class ViewHolder
    {
        public ImageView mImageViewSnap;
        public TextView mTextViewDate;
        public ImageView mImageViewNew;
        public ImageView mImageViewVideo;
        public TextView mTextViewVideoTime;
        public TextView mTextViewIndex;
        public ImageView mImageViewSport;
    }

    public boolean isFirstEnter = true;

    private LayoutInflater layoutInflater;
    private Context context;

    /**
     * Formats the start time as hours, minutes and seconds in the default time zone. It is used
     * from getView on the UI thread.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");

    private McldApp mApp;

    private String sn_box;
    private String sn_ipc;
    private List<mcld_cls_segs> list;
    private GridView mGridView;

    private int mFirstVisibleItem;
    private int mVisibleItemCount;

    private String mStoragePath;
    private String mFolderName;

    /**
     * One eighth of the maximum heap in bytes; a 256 MB heap gives 32 MB.
     */
    int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter, so the
     * adapter must be built on the UI thread, where views may be updated. If a cell has since been
     * rebound to another segment, its tag no longer equals the reply token, findViewWithTag
     * returns null and the reply is dropped.
     */
    Handler mAgentPicloadHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.obj != null)
            {
                mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
                ImageView mImageView = (ImageView) mGridView.findViewWithTag(ret_pic_get.token);
                if (ret_pic_get.img != null && mImageView != null)
                {
                    mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    mImageView.setImageBitmap((Bitmap) ret_pic_get.img);
                }
            }
        }
    };

    /**
     * Both values stay 0 until the layout listener measures the first grid cell.
     */
    private int mColumnWidth = 0;
    private int mImageHeight = 0;

    /**
     * Each style flag is set in the constructor only when its named string resource reads exactly
     * "true".
     */
    private Boolean mStyleLux = false; // default is false
    private Boolean mStyleVimtag = false; // default is false

    private List<Integer> mClickToOldCounts = new ArrayList<Integer>();

    private String mSpv = "0";

    /**
     * Does the same token lookup as mAgentPicloadHandler, but sets the bitmap before the scale
     * type.
     */
    Handler mHandlePicLoad = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.obj != null)
            {
                mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
                ImageView mImageView = (ImageView) mGridView.findViewWithTag(ret_pic_get.token);
                if (ret_pic_get.img != null && mImageView != null)
                {
                    mImageView.setImageBitmap((Bitmap) ret_pic_get.img);
                    mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
        }
    };
    /**
     * When true, thumbnail requests go to the box's local agent instead of mApp.mAgent.
     */
    private boolean isLocalDevOperation=false;

    /**
     * Delegates all setup to the seven-argument constructor and then sets only the local-device
     * flag.
     */
    public BoxVideoAdapter(Context context, List<mcld_cls_segs> list, DisplayMetrics dm, GridView mGridView,
            McldApp app, String sn_box, String sn_ipc, boolean isLocal)
    {
    	this(context, list, dm, mGridView, app , sn_box , sn_ipc);
    	this.isLocalDevOperation=isLocal;
    }
    
    public BoxVideoAdapter(Context context, List<mcld_cls_segs> list, DisplayMetrics dm, GridView mGridView,
            McldApp app, String sn_box, String sn_ipc)
    {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
        this.mGridView = mGridView;
        if (MResource.getStringValueByName(context, "mcs_style_luxcam", "false").equals("true"))
        {
            mStyleLux = true;
        }
        if (MResource.getStringValueByName(context, "mcs_style_vimtag", "false").equals("true"))
        {
            mStyleVimtag = true;
        }

        this.mApp = app;
        this.sn_box = sn_box;
        this.sn_ipc = sn_ipc;
        mFolderName = app.CACHE_PATH;
        // Joins the external storage root and the app's cache folder name.
        mStoragePath = Environment.getExternalStorageDirectory().getPath() + File.separator + mFolderName;
    }

    /**
     * Does the same as refresh: it swaps the list reference and rebinds every visible cell.
     */
    public void refreshListView(List<mcld_cls_segs> list)
    {
        this.list = list;
        notifyDataSetChanged();
    }

    public void refresh(List<mcld_cls_segs> list)
    {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;

        // A position outside the list returns convertView exactly as it was passed in, with
        // nothing bound.
        if (list.size() > position)
        {

            final mcld_cls_segs cls_seg = list.get(position);

            if (convertView == null)
            {

                convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "grid_history_item"),
                        parent, false);
                viewHolder = new ViewHolder();
                viewHolder.mTextViewDate = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "video_date"));
                viewHolder.mImageViewSnap = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "imageview_snap"));
                viewHolder.mImageViewNew = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "imageview_new"));
                viewHolder.mImageViewVideo = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "imageview_video"));
                viewHolder.mTextViewVideoTime = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "video_time"));
                viewHolder.mTextViewIndex = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "text_index"));
                viewHolder.mImageViewSport = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "imageview_event"));
                convertView.setTag(viewHolder);

                // Every newly inflated cell registers this listener. The width check re-notifies
                // only when the first cell's width is non-zero and has changed, so the rebind it
                // triggers does not loop. The listener removes itself once a width is known.
                ViewTreeObserver vto = convertView.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        if (mGridView.getChildCount() > 0)
                        {
                            View iConvertView = mGridView.getChildAt(0);

                            int iNewColumnWidth = iConvertView.getWidth();
                            if (iNewColumnWidth != 0 && iNewColumnWidth != mColumnWidth)
                            {
                                mColumnWidth = iNewColumnWidth;
                                // The image height keeps a 16:9 ratio using integer division. For
                                // example, a width of 320 gives 180, and a width of 250 gives 140.
                                mImageHeight = mColumnWidth * 9 / 16;
                                notifyDataSetChanged();
                            }
                            if (iNewColumnWidth != 0)
                            {
                                mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    }
                });
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Until a column width is known, the snapshot keeps the size set by the layout.
            if (mColumnWidth != 0)
            {
                viewHolder.mImageViewSnap.setLayoutParams(new RelativeLayout.LayoutParams(mColumnWidth, mImageHeight));
            }

            // SimpleDateFormat.format treats the Long as milliseconds since the epoch.
            viewHolder.mTextViewDate.setText("" + formatter.format(Long.valueOf(cls_seg.start_time)));

            if (mStyleVimtag)
            {
                // The event marker is hidden only when neither activity is in event mode and the
                // segment's flag is 0; otherwise it is shown. Without the vimtag style this view
                // is left as inflated.
                if (!McldActivityHistory.mRadioBtnEventState && !McldActivityBoxVideo.mRadioBtnEventState
                        && cls_seg.flag == 0)
                {
                    viewHolder.mImageViewSport.setVisibility(View.INVISIBLE);
                }
                else
                {
                    viewHolder.mImageViewSport.setVisibility(View.VISIBLE);
                }
            }
            // Picture mode in either activity hides the video length and the video icon.
            if (McldActivityHistory.mRadioBtnPicState || McldActivityBoxVideo.mRadioBtnPicState)
            {
                viewHolder.mTextViewVideoTime.setVisibility(View.INVISIBLE);
                viewHolder.mImageViewVideo.setVisibility(View.INVISIBLE);
            }
            else
            {
                viewHolder.mTextViewVideoTime.setVisibility(View.VISIBLE);
                viewHolder.mImageViewVideo.setVisibility(View.VISIBLE);

                // Math.abs passes a non-negative duration even when end_time is before start_time.
                viewHolder.mTextViewVideoTime
                        .setText(Utils.getTimeLength(Math.abs(cls_seg.end_time - cls_seg.start_time)));
            }

            // This token must equal the request token below, because the handler finds the cell by
            // looking up this tag.
            String mThumbToken = sn_ipc + "_p3_" + cls_seg.cluster_id + "_" + cls_seg.seg_id;
            viewHolder.mImageViewSnap.setTag(mThumbToken);
            // The placeholder is set before the request, so a recycled cell does not show the
            // previous segment's thumbnail while the new one loads.
            if (mStyleVimtag)
            {
                viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context,
                        "vt_cell_bg"));
                viewHolder.mImageViewSnap.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            else
            {
                viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context,
                        "camera_logo"));
                viewHolder.mImageViewSnap.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            
            // A new request is sent on every bind, including rebinds caused by
            // notifyDataSetChanged.
            mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
            ctx_pic_get.sn = sn_box;
            ctx_pic_get.handler = mAgentPicloadHandler;
            ctx_pic_get.token = sn_ipc + "_p3_" + cls_seg.cluster_id + "_" + cls_seg.seg_id;
            ctx_pic_get.flag = 1;
            if (isLocalDevOperation)
            {
                mApp.getLocalAgent(sn_box).pic_get(ctx_pic_get, mApp.CACHE_PATH);
            }
            else
            {
                mApp.mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
            }

        }

        return convertView;
    }
}
