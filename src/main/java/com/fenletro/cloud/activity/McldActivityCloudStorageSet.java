/*
 * Shows a settings list for one device, whose serial number arrives in the "SerialNumber" intent
 * extra. initOldView fills the list with six entries, each pairing an action code with a label.
 * The click listener maps an entry's action code to a screen to open or a confirmation dialog to
 * show. The createIntent override puts the serial on every intent built through it, so each screen
 * opened from the list gets the same device. showView swaps two layouts and plays a flip rotation
 * on the frame layout.
 */
package com.fenletro.cloud.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenletro.cloud.adapter.ManageAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.GridItemData;
import com.fenletro.cloud.bean.McldInfoCb;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.FlipAnimation;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import com.fenletro.cloud.McldActivityModifyIpcPwd;

public class McldActivityCloudStorageSet extends McldActivity {

    /**
     * Dialog ids passed to showDialog and removeDialog and switched on in onCreateDialog; they are
     * a separate number space from the MANAGE_ACTION codes below.
     */
    private static final int DIALOG_ID_CLEAR = 7;
    private static final int DIALOG_ID_UNBIND = 8;

    /**
     * Action codes stored in each McldInfoCb entry; the click listener switches on these codes
     * rather than on list position, so the order of the addInfo calls sets the row order but not
     * what a row does.
     */
    static final int MANAGE_ACTION_ABOUT = 1;
    static final int MANAGE_ACTION_RENEW = 2;
    static final int MANAGE_ACTION_MANAGE_PASSWORD = 3;
    static final int MANAGE_ACTION_GUEST_PASSWORD = 4;
    static final int MANAGE_ACTION_UNBIND = 5;
    static final int MANAGE_ACTION_CLEAR = 6;

    private ManageAdapter adapter;
    private FrameLayout frame_layout;
    private ListView mListViewInfo;
    /**
     * Backing list shared with the adapter: addInfo appends to it and the click listener indexes
     * it by clicked position, so its indices must match the adapter's rows.
     */
    ArrayList<McldInfoCb> mArrayListInfo = new ArrayList<McldInfoCb>();
    private String mSerialNumber = null;
    private int mCurrentPosition = 0;
    private Boolean mStyleLux = false;//lux
    private Boolean mStyleVimtag = false;//vimtag
    private int s_ratio = 0;
    ArrayList<GridItemData> data = new ArrayList<GridItemData>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(McldActivityCloudStorageSet.this, "activity_cloud_storage_set"));
        setActivityTitle(getString(MResource.getStringIdByName(this, "mcs_settings")));
        setActivityBackEvent();
        if (mStyleVimtag) {
            frame_layout = (FrameLayout) findViewById(MResource.getViewIdByName(this, "frame_layout"));
        }
        // Each style flag is set only when the named string resource equals exactly "true"; any
        // other value leaves it false.
        if(MResource.getStringValueByName(McldActivityCloudStorageSet.this, "mcs_style_luxcam", "false").equals("true")) mStyleLux = true;
        if(MResource.getStringValueByName(McldActivityCloudStorageSet.this, "mcs_style_vimtag", "false").equals("true")) mStyleVimtag = true;
        // If the extra is absent, getStringExtra returns null, and createIntent then forwards that
        // null to every screen it opens.
        mSerialNumber = getIntent().getStringExtra("SerialNumber");
        initOldView();

    }


    /**
     * The adapter is attached before the entries are added, so notifyDataSetChanged is needed to
     * show them; the height is fixed last so it is computed from all six rows.
     */
    private void initOldView() {
        mListViewInfo = (ListView) findViewById(MResource.getViewIdByName(this, "listview_info"));
        adapter = new ManageAdapter(this, mArrayListInfo);
        mListViewInfo.setAdapter(adapter);
        mListViewInfo.setOnItemClickListener(mItemClickListenerManage);
        addInfo(MANAGE_ACTION_ABOUT, getString(MResource.getStringIdByName(this, "mcs_about")));
        addInfo(MANAGE_ACTION_RENEW, getString(MResource.getStringIdByName(this, "mcs_about")));
        addInfo(MANAGE_ACTION_MANAGE_PASSWORD, getString(MResource.getStringIdByName(this, "mcs_device_admin_password")));
        addInfo(MANAGE_ACTION_GUEST_PASSWORD, getString(MResource.getStringIdByName(this, "mcs_device_guest_password")));
        addInfo(MANAGE_ACTION_UNBIND, getString(MResource.getStringIdByName(this, "mcs_delete_device")));
        addInfo(MANAGE_ACTION_CLEAR, getString(MResource.getStringIdByName(this, "mcs_clear_cache")));
        adapter.notifyDataSetChanged();
        setListViewHeightBasedOnChildren(mListViewInfo);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Intent createIntent(@NonNull Class<?> clz) {
        // Every intent built here carries "SerialNumber", so the opened screens receive the serial
        // this screen was started with.
        return super.createIntent(clz).putExtra("SerialNumber", mSerialNumber);
    }

    /**
     * Wraps one label and action code in a McldInfoCb and appends it, so each call adds one row at
     * the end of the list.
     */
    private void addInfo(int mAction, String mName) {
        McldInfoCb mInfoCb = new McldInfoCb();
        mInfoCb.setmName(mName);
        mInfoCb.setmAction(mAction);
        mArrayListInfo.add(mInfoCb);
    }

    /**
     * Handles clicks on the manage list entries.
     */
    public AdapterView.OnItemClickListener mItemClickListenerManage = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked position picks the entry, and its action code picks the target; for
            // example, tapping the third row (position 2) reads MANAGE_ACTION_MANAGE_PASSWORD and
            // opens McldActivityNetworkTab.
            McldActivityCloudStorageSet.this.mCurrentPosition = position;
            McldInfoCb Cb = mArrayListInfo.get(mCurrentPosition);
            switch (Cb.getmAction()) {
                case McldActivityCloudStorageSet.MANAGE_ACTION_ABOUT:
                    startActivity(createIntent(McldActivityDevinfo.class));
                    break;
                case McldActivityCloudStorageSet.MANAGE_ACTION_RENEW:
                    startActivity(createIntent(McldActivityNick.class));
                    break;
                case McldActivityCloudStorageSet.MANAGE_ACTION_MANAGE_PASSWORD:
                    startActivity(createIntent(McldActivityNetworkTab.class));
                    break;
                case McldActivityCloudStorageSet.MANAGE_ACTION_GUEST_PASSWORD:
                    startActivity(createIntent(McldActivityModifyIpcPwd.class));
                    break;
                // These two entries do not act at once; they call showDialog, and the id given
                // selects which case onCreateDialog builds.
                case McldActivityCloudStorageSet.MANAGE_ACTION_UNBIND:
                    showDialog(DIALOG_ID_CLEAR);
                    break;
                case McldActivityCloudStorageSet.MANAGE_ACTION_CLEAR:
                    showDialog(DIALOG_ID_UNBIND);
                    break;
            }
        }

    };

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        String iPromptInfo = null;
        switch (id) {
            // Both confirm buttons end with removeDialog, which drops the managed dialog so a
            // later showDialog with the same id builds it again instead of reusing the old one.
            case DIALOG_ID_UNBIND:
                iPromptInfo = getString(MResource.getStringIdByName(this, "mcs_delete_device"));
                createConfirmDialog(iPromptInfo,
                        new OnConfirmDialogListener() {
                            public void positive(int aMessageId) {
                                displayProgressDialog();
                                removeDialog(DIALOG_ID_UNBIND);
                            }

                            public void negative(int aMessageId) {
                                removeDialog(DIALOG_ID_UNBIND);
                            }
                        }
                );
                break;

            case DIALOG_ID_CLEAR:
                iPromptInfo = getString(MResource.getStringIdByName(this, "mcs_delete_device"));
                createConfirmDialog(iPromptInfo,
                        new OnConfirmDialogListener() {
                            public void positive(int aMessageId) {
                                displayProgressDialog();
                                removeDialog(DIALOG_ID_CLEAR);
                            }

                            public void negative(int aMessageId) {
                                removeDialog(DIALOG_ID_CLEAR);
                            }
                        }
                );
                break;

            default:
                // Ids not handled here are passed to the base class.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the shared isShow flag on mApp each time this screen pauses.
        mApp.isShow = false;
    }
    /**
     * Hides hiddenView, shows showView, then rotates frame_layout with a FlipAnimation from
     * startDegree to endDegree about showView's center, lasting 300 ms and slowing toward the end.
     */
    private void showView(final RelativeLayout showView,final RelativeLayout hiddenView, int startDegree, int endDegree) {
        float centerX;
        float centerY;
            centerX = showView.getWidth() / 2.0f;
            centerY = showView.getHeight() / 2.0f;

        // Before layout has run, getWidth and getHeight return 0, so the view is measured with
        // unspecified specs to get its natural size; for example, a 400 by 300 view gives a center
        // of 200, 150.
        if (centerX == 0 || centerY == 0) {
            showView.measure(0, 0);
            centerX = showView.getMeasuredWidth() / 2.0f;
            centerY = showView.getMeasuredHeight() / 2.0f;
        }
        float depthZ = 500f;
        // Visibility is swapped before the animation starts, so the rotation plays on the newly
        // shown layout.
        hiddenView.setVisibility(View.GONE);
        showView.setVisibility(View.VISIBLE);
        FlipAnimation rotation = new FlipAnimation(startDegree, endDegree, centerX, centerY, depthZ, false);
        rotation.setDuration(300);
        rotation.setInterpolator(new DecelerateInterpolator());
        frame_layout.startAnimation(rotation);
    }

}
