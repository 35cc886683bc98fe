/*
 * Lists a device's locally saved video clips in a pull-to-refresh grid, merging clips still
 * downloading with finished ones, and lets the user play or delete them. Saved metadata comes from
 * deserializing each file in the local-video-info directory and keeping those whose serial number
 * matches the "SerialNumber" intent extra. showAllLocalVideo rebuilds the combined list with
 * downloading entries first and installs a fresh adapter over it. onResume starts a two-second
 * poll that redraws when the shared downloading list changes size, and onDestroy cancels it. A
 * long press opens a delete popup that removes a clip's video, thumbnail and record files.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import com.fenletro.cloud.base.McldActivity;

public class McldActivityLocalResource extends McldActivity {
    private TextView mTextViewTitle;
    /**
     * Backing list of the grid adapter: downloading entries first, then saved ones, so a grid
     * position indexes straight into it.
     */
    private List<McldLocalVideo> mMipcaLocalVideosAll = new ArrayList<McldLocalVideo>();
    /**
     * Saved records for this serial number, refilled from disk by getMipcaLocalVideoList.
     */
    private List<McldLocalVideo> mLocalVideoInfo = new ArrayList<McldLocalVideo>();
    private FileUtils fileUtils;
    private GridView mGridView;
    private PullToRefreshGridView mPullRefreshGridView;
    private String mSerialNumber;
    private LocalVideoAdapt mLocalVideoAdapt;
    private String filePathString;
    private TextView mTextDelete;
    private PopupWindow mPopupDelete;
    private McldLocalVideo mDeleteVideo;
    /**
     * Size of the shared downloading list at the last redraw; the poll compares against it to
     * decide whether to rebuild the grid.
     */
    private int mDownloadingCount;
    /**
     * Created on the thread that builds the activity, so the posted poll runs on that thread's
     * looper alongside the UI.
     */
    private Handler mUpdateDownloadingListHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this,"activity_video"));
        // App-private files directory, handed to FileUtils as the root for the storage directories
        // used below.
        filePathString = this.getApplicationContext().getFilesDir().getPath();
        fileUtils = FileUtils.getInstance(this.getApplicationContext(),filePathString);
        mSerialNumber = this.getIntent().getStringExtra("SerialNumber");
        // Fills mLocalVideoInfo before the views exist; onResume's showAllLocalVideo clears and
        // reloads it anyway.
        getMipcaLocalVideoList();
        init();
    }

    /**
     * Appends without clearing, so callers that want a fresh list must clear mLocalVideoInfo
     * first; if the directory does not exist the list is left as it was.
     */
    public void getMipcaLocalVideoList() {
        String mStorageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO_INFO);
        File mStorageFile = new File(mStorageDirectory);
        if (mStorageFile.exists()) {
            String[] subfiles = mStorageFile.list();
            for(int i = 0; i< subfiles.length; i++){
                // Each file holds one serialized McldLocalVideo; try-with-resources closes the
                // stream per file, and any failure (unreadable file, wrong class, null serial) is
                // swallowed, so that file is just skipped.
                try (FileInputStream fis = new FileInputStream(mStorageDirectory
                                    + File.separator + subfiles[i])) {
                    ObjectInputStream is = new ObjectInputStream(fis);
                    McldLocalVideo mipcaLocalVideo =  (McldLocalVideo)is.readObject();
                    // Case-insensitive match, so a record for "abc123" shows under serial
                    // "ABC123"; a null intent serial makes equalsIgnoreCase return false and
                    // nothing is added.
                    if (mipcaLocalVideo.serialNumber.equalsIgnoreCase(mSerialNumber) ){
                        mLocalVideoInfo.add(mipcaLocalVideo);
                    }
                }
                catch(Exception e){
                }

            }
        }
    }

    /**
     * Binds the title and grid, builds the delete popup, and wires the click, long-click and
     * delete handlers that all read mMipcaLocalVideosAll.
     */
    public void init(){
        mTextViewTitle = (TextView)findViewById(MResource.getViewIdByName(this,"textview_title"));
        mTextViewTitle.setText(getString(MResource.getStringIdByName(this,"mcs_messages")));
        setActivityBackEvent();

        mSerialNumber = this.getIntent().getStringExtra("SerialNumber");
        mPullRefreshGridView = (PullToRefreshGridView)findViewById(MResource.getViewIdByName(this,"pull_refresh_grid"));
        // The inner GridView is what takes the adapter and item listeners; the pull-to-refresh
        // wrapper only hosts it.
        mGridView = mPullRefreshGridView.getRefreshableView();

        LayoutInflater inflater = LayoutInflater.from(this);
        View popView = inflater.inflate(MResource.getLayoutIdByName(this,"popup_localdelete"),null);
        mPopupDelete = new PopupWindow(popView,ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,false);
        fixPopupWindow(mPopupDelete);
        // A non-null background, together with focusability, lets a touch outside the popup or the
        // back key dismiss it.
        mPopupDelete.setBackgroundDrawable(new BitmapDrawable());
        mPopupDelete.setFocusable(true);

        mTextDelete = (TextView)popView.findViewById(MResource.getViewIdByName(this,"popup_delete"));

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Valid because the adapter is built on this same list object.
                McldLocalVideo mipcaLocalVideo = mMipcaLocalVideosAll.get(position);
                // A clip still in the shared downloading list only gets a toast; a finished one
                // opens the player with its serial, video and image addresses and Tag 1.
                if(mApp.mDownlaodingList.contains(mipcaLocalVideo)){
                    showToast("downloading");
                }
                else {
                    Intent intent = new Intent(McldActivityLocalResource.this,McldActivityVideoPlay.class);
                    intent.putExtra("SerialNumber", mipcaLocalVideo.serialNumber);
                    intent.putExtra("token", mipcaLocalVideo.videoAddress);
                    intent.putExtra("img_token", mipcaLocalVideo.picAddress);
                    intent.putExtra("Tag", 1);
                    startActivity(intent);
                }

            }
        });

        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                // Items still downloading get no delete popup.
                McldLocalVideo mipcaLocalVideo = mMipcaLocalVideosAll.get(position);
                if(!mApp.mDownlaodingList.contains(mipcaLocalVideo)){
                    // Offsets from the cell's bottom-left corner: for a 300x200 cell the popup
                    // appears 100 px right and 100 px up.
                    mPopupDelete.showAsDropDown(view,view.getWidth()/3,-view.getHeight()/2);
                    // Saved for the delete handler, which reads the saved record after the popup
                    // is tapped.
                    mDeleteVideo = mipcaLocalVideo;
                }
                // Returning true consumes the long press so the item click does not also fire.
                return true;
            }

        });

        mTextDelete.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Only the record deletion sets this, so the outcome reported to the user depends
                // on the record file alone.
                boolean result = false;
                mPopupDelete.dismiss();
                McldLocalVideo mipcaLocalVideo = mDeleteVideo;
                String storageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO);
                // Example: videoAddress "v1" and picAddress "p1" give video "v1p1.mp4", thumbnail
                // "p1.png" and record "v1p1".
                String fileNameString = storageDirectory + File.separator + mipcaLocalVideo.videoAddress + mipcaLocalVideo.picAddress + ".mp4";
                File file=new File(fileNameString);
                if (file.exists()) {
                    file.delete();
                }
                fileNameString = storageDirectory + File.separator + mipcaLocalVideo.picAddress + ".png";
                file=new File(fileNameString);
                if (file.exists()) {
                    file.delete();
                }
                storageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO_INFO);
                fileNameString = storageDirectory + File.separator + mipcaLocalVideo.videoAddress + mipcaLocalVideo.picAddress;
                file=new File(fileNameString);
                if (file.exists()) {
                    result = file.delete();
                }
                // If the record is missing or cannot be deleted the user sees "fail", even when
                // the video and thumbnail were already removed above.
                if(result){
                    mLocalVideoInfo.remove(mipcaLocalVideo);
                    // The rebuild rereads the records from disk, and with the record file gone the
                    // clip no longer appears.
                    showAllLocalVideo();
                }
                else{
                    showToast("fail");
                }
            }
        });
    }

    @Override
    public  void onResume(){
        super.onResume();
        // Snapshot taken before the first redraw, so the poll redraws only when downloads are
        // added or finish.
        mDownloadingCount = mApp.mDownlaodingList.size();
        showAllLocalVideo();
        // First poll fires 2000 ms after resuming.
        mUpdateDownloadingListHandler.postDelayed(mUpdateDownloadingListRunnable, 2 * 1000);
    }

    /**
     * Rereads saved records, drops any whose picAddress matches a clip still downloading so each
     * clip appears once, then concatenates downloading entries ahead of saved ones.
     */
    public void showAllLocalVideo(){
        mMipcaLocalVideosAll.clear();
        mLocalVideoInfo.clear();
        getMipcaLocalVideoList();
        for(int i = 0;i<mApp.mDownlaodingList.size();i++){
            for(int j = 0;j<mLocalVideoInfo.size();j++){
                // picAddress identifies a clip: a saved record "p1" is hidden while a download
                // with picAddress "p1" is in progress.
                if(mApp.mDownlaodingList.get(i).picAddress.equals(mLocalVideoInfo.get(j).picAddress)){
                    mLocalVideoInfo.remove(j);
                }
            }
        }
        mMipcaLocalVideosAll.addAll(mApp.mDownlaodingList);
        mMipcaLocalVideosAll.addAll(mLocalVideoInfo);
        // A new adapter over the same list object replaces the old one rather than notifying it.
        mLocalVideoAdapt = new LocalVideoAdapt(this,mMipcaLocalVideosAll);
        mGridView.setAdapter(mLocalVideoAdapt);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Drops any pending poll so it cannot rebuild the grid after the activity is gone.
        mUpdateDownloadingListHandler.removeCallbacks(mUpdateDownloadingListRunnable);
        if(mPopupDelete != null){
            mPopupDelete.dismiss();
            mPopupDelete = null;
        }
    }

    /**
     * Renders each entry as a card with date, duration and thumbnail, sizing the thumbnail to 16:9
     * of the measured column width; its mLocalVideoInfo is the list passed in, not the activity's
     * field of that name.
     */
    public  class LocalVideoAdapt extends BaseAdapter {
        public Context context;
        private LayoutInflater layoutInflater;
        public java.util.List<McldLocalVideo> mLocalVideoInfo;
        /**
         * Zero until a laid-out cell has been measured; while zero, thumbnails keep the layout's
         * own size.
         */
        private int mColumnWidth = 0;
        private int mImageHeight = 0;
        @Override
        public int getCount() {
            return mLocalVideoInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return mLocalVideoInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public LocalVideoAdapt(Context context,java.util.List<McldLocalVideo> mLocalVideoInfo){
            this.context = context;
            this.mLocalVideoInfo = mLocalVideoInfo;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final McldLocalVideo localVideo = mLocalVideoInfo.get(position);
            ViewHolder viewHolder = null;
            // Only a freshly inflated view builds a holder and registers the width listener;
            // recycled views reuse the holder stored in the tag.
            if(convertView == null){
                convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context,"grid_history_item"),null);
                viewHolder = new ViewHolder();
                viewHolder.mTextViewDate = (TextView)convertView.findViewById(MResource.getViewIdByName(context,"textview_data"));
                viewHolder.mImageViewSnap = (ImageView)convertView.findViewById(MResource.getViewIdByName(context,"imageview_snap"));
                viewHolder.mImageViewVideo = (ImageView)convertView.findViewById(MResource.getViewIdByName(context,"imageview_video"));
                viewHolder.mTextViewVideoTime = (TextView)convertView.findViewById(MResource.getViewIdByName(context,"video_time"));
                convertView.setTag(viewHolder);

                ViewTreeObserver  vto = convertView.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Waits for a laid-out child with nonzero width, then unregisters itself
                        // from the grid's observer so it stops running on later layouts.
                        if (mGridView.getChildCount() > 0){
                            View iConvertView = mGridView.getChildAt(0);
                            int iNewColumnWidth = iConvertView.getWidth();
                            if (iNewColumnWidth != 0){
                                mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                            // Example: a 320 px column gives a 180 px thumbnail height;
                            // notifyDataSetChanged redraws every cell at that size.
                            if (iNewColumnWidth != 0 && iNewColumnWidth != mColumnWidth){
                                mColumnWidth = iNewColumnWidth;
                                mImageHeight = (mColumnWidth*9)/16;
                                notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
            else{
                viewHolder = (ViewHolder)convertView.getTag();
                // Resets a recycled view to the placeholder before this position's thumbnail is
                // loaded.
                viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context,"camera_logo"));
            }

            if(mColumnWidth != 0){
                viewHolder.mImageViewSnap.setLayoutParams(new RelativeLayout.LayoutParams(mColumnWidth, mImageHeight));
            }

            // date and duration are stored as numeric strings; a non-numeric value throws
            // NumberFormatException from parseLong or parseInt.
            viewHolder.mTextViewDate.setText(Utils.paserTime(Long.parseLong(localVideo.date)));
            viewHolder.mTextViewVideoTime.setText(Utils.getTimeLength(Integer.parseInt(localVideo.duration)));
            // The thumbnail is read from the local video directory by picAddress on every getView
            // call; when none is found the placeholder is shown centered inside the view.
            Bitmap bitmap =  fileUtils.getBitmap(mApp.LOCAL_VIDEO,localVideo.picAddress);
            if(bitmap != null){
                viewHolder.mImageViewSnap.setImageBitmap(bitmap);
            }else{
                viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context,"camera_logo"));
                viewHolder.mImageViewSnap.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            return convertView;
        }
        public class ViewHolder {
            public ImageView mImageViewSnap;
            public ImageView mImageViewVideo;
            public TextView mTextViewDate;
            public TextView mTextViewVideoTime;
        }
    }

    private void fixPopupWindow(final PopupWindow popupWindow) {
        // Below API 14, wrap the scroll listener via reflection so it only
        // runs while the anchor view is still present.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                // Reads PopupWindow's private anchor reference and scroll listener by name; any
                // reflection failure is printed and the popup keeps its own listener.
                final Field fAnchor = PopupWindow.class.getDeclaredField("mAnchor");
                fAnchor.setAccessible(true);
                final Field listener = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
                listener.setAccessible(true);
                final ViewTreeObserver.OnScrollChangedListener originalListener = (ViewTreeObserver.OnScrollChangedListener) listener.get(popupWindow);
                ViewTreeObserver.OnScrollChangedListener newListener = new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        try {
                            @SuppressWarnings("unchecked")
                            WeakReference<View> mAnchor = (WeakReference<View>) fAnchor.get(popupWindow);
                            if (mAnchor != null && mAnchor.get() != null) {
                                // The wrapper forwards to the original listener only while the
                                // weakly held anchor view is still alive.
                                originalListener.onScrollChanged();
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                };
                // Installs the wrapper in place of the popup's own scroll listener.
                listener.set(popupWindow, newListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 更新显示 正在下载的列表
    Runnable mUpdateDownloadingListRunnable  = new Runnable() {
        // Once the downloading list is empty the poll stops rescheduling until the next onResume;
        // e.g. sizes 2→1 redraw and reschedule, 1→0 redraw and stop.
        public void run() {
            // 如果在下载列表，有添加和删除，则更新下载View
            if(mDownloadingCount != mApp.mDownlaodingList.size()){
                mDownloadingCount = mApp.mDownlaodingList.size();
                showAllLocalVideo();
            }
            // 如果下载列表中还有项，则继续更新此View
            if(mApp.mDownlaodingList.size() >0){
                mUpdateDownloadingListHandler.postDelayed(mUpdateDownloadingListRunnable, 2*1000);
            }
        }
    };
}
