/*
 * Builds the "mine" tab: a header that shows either a login prompt or the signed-in user name with
 * a logout button, and a three-column grid of option tiles that open other screens. Which options
 * are visible is held in mMineOptionMap, and checkLoginState adds or removes entries based on
 * login state and AgentUtils flags. updateOptionListData then rebuilds mineGridItemList as
 * separator rows, option tiles and blank padding, so every section fills whole rows. The check
 * runs on resume, when the fragment is shown again, on the EventBus tag "checkLoginState", and
 * after logout, which clears the agent's device lists and posts "exitLoginRecycle".
 */
package com.fenletro.cloud.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.activity.LocalDevlistActivity;
import com.fenletro.cloud.activity.McldActivityAbout;
import com.fenletro.cloud.activity.McldActivityBindEmail;
import com.fenletro.cloud.activity.McldActivityCloudStorageMineList;
import com.fenletro.cloud.activity.McldActivityFaq;
import com.fenletro.cloud.McldActivityGuestPwd;
import com.fenletro.cloud.McldActivityModiyUserPwd;
import com.fenletro.cloud.activity.McldActivityMyLocalDownloadGrid;
import com.fenletro.cloud.activity.McldActivityMyOrder;
import com.fenletro.cloud.McldActivityOption;
import com.fenletro.cloud.McldActivitySignIn;
import com.fenletro.cloud.activity.McldActivityTroubleShooting;
import com.fenletro.cloud.activity.McldActivityUserFeedback;
import com.fenletro.cloud.adapter.MineOptionAdapter;
import com.fenletro.cloud.base.BaseFragment;
import com.fenletro.cloud.bean.GridItemMineOption;
import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_csfs_set;
import com.fenletro.cloud.custom.qrcode.view.DisplayUtils;
import com.fenletro.cloud.custom.view.dialog.SweetAlertDialog;
import com.fenletro.cloud.utils.DialogUtil;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.HashMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * The host activity must implement OnHeadlineSelectedListener, which onAttach enforces; the
 * EventBus registration made in onCreateView is released in onDestroy.
 */
public class MineFragment extends BaseFragment {

    /**
     * Set in onCreateView. Its isLogin and userName fields drive checkLoginState and supply the
     * extras passed to the settings and email screens.
     */
    public McldApp mApp = null;

    private GridView gridView;
    private View mBaseView;
    private Context mContext;
    private TextView mUserName;
    private LinearLayout mLayoutExit, mLayoutLogin;
    private DialogUtil dialogUtil;
    private ImageView mVimtagIcon;
    private String mSn;
    private MineOptionAdapter mineOptionAdapter;

    /**
     * Each option pair holds two names. The first is the string-resource name used as the tile's
     * textKey, which the click handler matches to choose a screen. The second is handed to
     * GridItemMineOption along with it. The same array objects are put back into mMineOptionMap
     * whenever an option is shown again.
     */
    private String[] my_file = new String[]{"mcs_my_folder", "vt_cache"};
    private String[] cloud_storage = new String[]{"mcs_cloud_storage", "vt_cloudstorage"};
    private String[] admin = new String[]{"mcs_modify_password_account", "vt_admin_password_new"};
    private String[] guest = new String[]{"mcs_user_guest_password", "vt_guest_password"};
    private String[] bind_email = new String[]{"mcs_binding_email", "vt_email_new"};
    private String[] local_search = new String[]{"mcs_local_search", "local"};
    private String[] my_order = new String[]{"mcs_my_order", "my_order"};
    private String[] faq = new String[]{"mcs_help_information", "vt_help"};
    private String[] network_diagnosis = new String[]{"mcs_fault_diagnosis", "erro_diagnosis"};
    private String[] feedback = new String[]{"mcs_feedback", "feedback_img"};
    private String[] set = new String[]{"mcs_settings", "vt_app_setting"};
    private String[] about = new String[]{"mcs_about", "vt_app_about"};

    private boolean isLogin = false;
    /**
     * Request code for the sign-in screen. onActivityResult does not inspect it, so the header is
     * refreshed by checkLoginState in onResume when the user comes back.
     */
    private static final int SIGIN_REQ_CODE = 9;

    /**
     * These are only keys for mMineOptionMap. The order in which tiles appear is fixed by
     * updateOptionListData, not by the map, so a new key shows up only once that method checks for
     * it.
     */
    private static final String MINE_OPTION_MY_FILE = "my_file";
    private static final String MINE_OPTION_CLOUDSTORAGE = "cloudstorage";
    private static final String MINE_OPTION_ADMIN_PASSWORD = "admin_password";
    private static final String MINE_OPTION_GUEST_PASSWORD = "guest_password";
    private static final String MINE_OPTION_BIND_EMAIL = "bind_email";
    private static final String MINE_OPTION_LOCAL_SEARCH = "local_search";
    private static final String MINE_OPTION_MY_ORDER = "my_order";
    private static final String MINE_OPTION_FAQ = "faq";
    private static final String MINE_OPTION_NETWORK_DIAGNOSIS = "net_diagnosis";
    private static final String MINE_OPTION_FEEDBACK = "feedback";
    private static final String MINE_OPTION_SET = "set";
    private static final String MINE_OPTION_ABOUT = "about";

    /**
     * A key's presence is what makes its tile visible; the value array supplies the tile's texts.
     */
    private HashMap<String, String[]> mMineOptionMap = new HashMap<>();
    /**
     * This is the adapter's backing list and is shared by reference, so it is cleared and refilled
     * in place rather than replaced.
     */
    private ArrayList<GridItemMineOption> mineGridItemList = new ArrayList<>();

    /**
     * Assigned in onAttach from the host activity; exit_handle calls it with position 0.
     */
    OnHeadlineSelectedListener mCallback;

    public interface OnHeadlineSelectedListener {
        void onArticleSelected(int position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext and mApp must be set first, because findView and initGridViewData resolve view
        // ids through mContext.
        mContext = getActivity();
        mApp = (McldApp) mContext.getApplicationContext();

        mBaseView = inflater.inflate(MResource.getLayoutIdByName(mContext, "fragment_mine"), null);

        initTitle(mBaseView);
        // findView must run before initView, which attaches listeners to the views it looks up.
        // initGridViewData creates gridView and mineOptionAdapter, which checkLoginState later
        // dereferences.
        findView();
        initView();
        initGridViewData();

        // Registration happens only after the adapter exists, so a "checkLoginState" event cannot
        // reach checkLoginState while the adapter is still null.
        EventBus.getDefault().register(this);
        return mBaseView;
    }

    private void initTitle(View view) {
        TextView mTextViewTitle = (TextView) view.findViewById(MResource.getViewIdByName(getActivity(), "textview_title"));
        // The title and back button are both looked up defensively; if the layout lacks either
        // one, that step is skipped.
        if (mTextViewTitle != null) {
            mTextViewTitle.setText(MResource.getStringValueByName(getActivity(), "mcs_my"));
        }

        View mButtonBack = view.findViewById(MResource.getViewIdByName(getActivity(), "button_back"));
        if (mButtonBack != null) {
            mButtonBack.setVisibility(View.GONE);
        }
    }

    private void findView() {

        mLayoutLogin = (LinearLayout) mBaseView.findViewById(MResource.getViewIdByName(mContext, "layout_login"));
        mUserName = (TextView) mBaseView.findViewById(MResource.getViewIdByName(mContext, "txt_login"));
        mVimtagIcon = (ImageView) mBaseView.findViewById(MResource.getViewIdByName(mContext, "vimtag_icon"));
        mLayoutExit = (LinearLayout) mBaseView.findViewById(MResource.getViewIdByName(mContext, "layout_exit"));

    }

    private void initView() {
        // Sign-in opens with the extra "mine" set to true. checkLoginState leaves this layout
        // clickable only while the user is logged out.
        mLayoutLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), McldActivitySignIn.class);
                intent.putExtra("mine", true);
                startActivityForResult(intent, SIGIN_REQ_CODE);
            }
        });


        mLayoutExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
    }

    private void initGridViewData() {

        // The map is first filled with every listed option and an initial list is built before the
        // adapter is created; checkLoginState in onResume then trims both to the real login state.
        initOptionMap();

        updateOptionListData();

        gridView = (GridView) mBaseView.findViewById(MResource.getViewIdByName(mContext, "gridview_mine_option"));
        // Three columns matches the row width that updateOptionListData pads to. Changing one
        // without the other would misalign the separator rows and the sections.
        gridView.setNumColumns(3);
        gridView.setEnabled(true);

        mineOptionAdapter = new MineOptionAdapter(getActivity(), mineGridItemList);
        gridView.setAdapter(mineOptionAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatch goes by the tile's textKey, not its position, so reordering sections
                // does not affect it. Separator and blank tiles carry an empty textKey and fall
                // through every branch, so tapping them does nothing.
                if ("mcs_my_folder".equals(mineGridItemList.get(position).textKey)) {
                    Intent intent = new Intent(getActivity(), McldActivityMyLocalDownloadGrid.class);
                    startActivity(intent);

                } else if ("mcs_cloud_storage".equals(mineGridItemList.get(position).textKey)) {
                    Intent intent = new Intent(getActivity(), McldActivityCloudStorageMineList.class);
                    startActivity(intent);

                } else if ("mcs_modify_password_account".equals(mineGridItemList.get(position).textKey)) {
                    Intent intent = new Intent(getActivity(), McldActivityModiyUserPwd.class);
                    startActivity(intent);

                } else if ("mcs_user_guest_password".equals(mineGridItemList.get(position).textKey)) {

                    Intent intent = new Intent(getActivity(), McldActivityGuestPwd.class);
                    intent.putExtra("TYPE", 0);
                    startActivity(intent);

                } else if ("mcs_binding_email".equals(mineGridItemList.get(position).textKey)) {

                    Intent intent = new Intent(getActivity(), McldActivityBindEmail.class);
                    // The signed-in user name is passed under the extra key "SerialNumber"; the
                    // settings branch passes the same value as "username".
                    intent.putExtra("SerialNumber", mApp.userName);
                    startActivity(intent);

                } else if ("mcs_local_search".equals(mineGridItemList.get(position).textKey)) {

                    Intent intent = new Intent(getActivity(), LocalDevlistActivity.class);
                    intent.putExtra("mine", true);
                    startActivity(intent);

                } else if ("mcs_my_order".equals(mineGridItemList.get(position).textKey)) {
                    // Orders and feedback open only when isNetWorkAvailable reports an active,
                    // available network. Otherwise a long toast with "mcs_available_network" is
                    // shown and nothing is started.
                    if (isNetWorkAvailable()) {
                        Intent intent = new Intent(getActivity(), McldActivityMyOrder.class);
                        startActivity(intent);
                    } else {
                        showLongToast(MResource.getStringValueByName(getContext(), "mcs_available_network"));
                    }

                } else if ("mcs_help_information".equals(mineGridItemList.get(position).textKey)) {
                    Intent intent = new Intent(getActivity(), McldActivityFaq.class);
                    startActivity(intent);

                } else if ("mcs_fault_diagnosis".equals(mineGridItemList.get(position).textKey)) {
                    Intent intent = new Intent(getActivity(), McldActivityTroubleShooting.class);
                    startActivity(intent);

                } else if ("mcs_feedback".equals(mineGridItemList.get(position).textKey)) {
                    if (isNetWorkAvailable()) {
                        Intent intent = new Intent(getActivity(), McldActivityUserFeedback.class);
                        startActivity(intent);
                    } else {
                        showLongToast(MResource.getStringValueByName(getContext(), "mcs_available_network"));
                    }

                } else if ("mcs_settings".equals(mineGridItemList.get(position).textKey)) {
                    Intent intent = new Intent(getActivity(), McldActivityOption.class);
                    intent.putExtra("username", mApp.userName);
                    startActivity(intent);
                } else if ("mcs_about".equals(mineGridItemList.get(position).textKey)) {
                    Intent intent = new Intent(getActivity(), McldActivityAbout.class);
                    startActivity(intent);
                }
            }
        });

        mineOptionAdapter.notifyDataSetChanged();
    }

    /**
     * Adds every option defined here; checkLoginState later removes the ones that the login state
     * or the flags exclude.
     */
    private void initOptionMap() {
        mMineOptionMap.put(MINE_OPTION_MY_FILE, my_file);
        mMineOptionMap.put(MINE_OPTION_CLOUDSTORAGE, cloud_storage);
        mMineOptionMap.put(MINE_OPTION_ADMIN_PASSWORD, admin);
        mMineOptionMap.put(MINE_OPTION_BIND_EMAIL, bind_email);
        mMineOptionMap.put(MINE_OPTION_LOCAL_SEARCH, local_search);
        mMineOptionMap.put(MINE_OPTION_MY_ORDER, my_order);
        mMineOptionMap.put(MINE_OPTION_FAQ, faq);
        mMineOptionMap.put(MINE_OPTION_NETWORK_DIAGNOSIS, network_diagnosis);
        mMineOptionMap.put(MINE_OPTION_FEEDBACK, feedback);
        mMineOptionMap.put(MINE_OPTION_SET, set);
        mMineOptionMap.put(MINE_OPTION_ABOUT, about);
    }

    /**
     * Builds the grid as rows of three. Each section is a row of three "line" tiles, then the
     * section's present options, then "empty" tiles to complete its last row. Example, logged out
     * with only my_file in the first section: count is 1, 1 % 3 = 1, so 3 - 1 = 2 blanks are added
     * and the section fills exactly one row.
     */
    private void updateOptionListData() {
        // count is reset only after padding. Because padding uses count modulo 3, a leftover full
        // row still pads correctly: 3 + 1 = 4, 4 % 3 = 1, so two blanks are added.
        int count = 0;
        // Counts only the account-section tiles and decides whether a separator row is drawn below
        // that section.
        int lineJudge = 0;
        mineGridItemList.clear();

        // Starting each section with a full separator row makes it begin on a fresh row of the
        // grid.
        addLineItem(mineGridItemList, 3);

        if (mMineOptionMap.containsKey(MINE_OPTION_MY_FILE)) {
            mineGridItemList.add(new GridItemMineOption("normal",
                    mMineOptionMap.get(MINE_OPTION_MY_FILE)[0], mMineOptionMap.get(MINE_OPTION_MY_FILE)[1]));
            count++;
        }
        if (mMineOptionMap.containsKey(MINE_OPTION_CLOUDSTORAGE)) {
            mineGridItemList.add(new GridItemMineOption("normal",
                    mMineOptionMap.get(MINE_OPTION_CLOUDSTORAGE)[0], mMineOptionMap.get(MINE_OPTION_CLOUDSTORAGE)[1]));
            count++;
        }
        if (count % 3 != 0) {
            addEmptyItem(mineGridItemList, 3 - count % 3);
            count = 0;
        }

        addLineItem(mineGridItemList, 3);

        if (mMineOptionMap.containsKey(MINE_OPTION_ADMIN_PASSWORD)) {
            mineGridItemList.add(new GridItemMineOption("normal",
                    mMineOptionMap.get(MINE_OPTION_ADMIN_PASSWORD)[0], mMineOptionMap.get(MINE_OPTION_ADMIN_PASSWORD)[1]));
            count++;
            lineJudge++;
        }

        if (mMineOptionMap.containsKey(MINE_OPTION_GUEST_PASSWORD)) {
            mineGridItemList.add(new GridItemMineOption("normal",
                    mMineOptionMap.get(MINE_OPTION_GUEST_PASSWORD)[0], mMineOptionMap.get(MINE_OPTION_GUEST_PASSWORD)[1]));
            count++;
            lineJudge++;
        }
        if (mMineOptionMap.containsKey(MINE_OPTION_BIND_EMAIL)) {
            mineGridItemList.add(new GridItemMineOption("normal",
                    mMineOptionMap.get(MINE_OPTION_BIND_EMAIL)[0], mMineOptionMap.get(MINE_OPTION_BIND_EMAIL)[1]));
            count++;
            lineJudge++;
        }

        if (count % 3 != 0) {
            addEmptyItem(mineGridItemList, 3 - count % 3);
            count = 0;
        }
        // 若此行有item，再加一条分割线
        if (lineJudge != 0) {
            // When the account section is empty, as it is when logged out, this row is skipped.
            // The separator row added before that section then serves as the only divider before
            // the orders and local search section.
            addLineItem(mineGridItemList, 3);
        }


        // Orders come before local search. Logged in with the mall flag on, this section has two
        // tiles and one blank; logged out, it has local search alone plus two blanks.
        if (mMineOptionMap.containsKey(MINE_OPTION_MY_ORDER)) {
            mineGridItemList.add(new GridItemMineOption("normal",
                    mMineOptionMap.get(MINE_OPTION_MY_ORDER)[0], mMineOptionMap.get(MINE_OPTION_MY_ORDER)[1]));
            count++;
        }
        if (mMineOptionMap.containsKey(MINE_OPTION_LOCAL_SEARCH)) {
            mineGridItemList.add(new GridItemMineOption("normal",
                    mMineOptionMap.get(MINE_OPTION_LOCAL_SEARCH)[0], mMineOptionMap.get(MINE_OPTION_LOCAL_SEARCH)[1]));
            count++;
        }

        if (count % 3 != 0) {
            addEmptyItem(mineGridItemList, 3 - count % 3);
            count = 0;
        }

        addLineItem(mineGridItemList, 3);

        if (mMineOptionMap.containsKey(MINE_OPTION_FAQ)) {
            mineGridItemList.add(new GridItemMineOption("normal",
                    mMineOptionMap.get(MINE_OPTION_FAQ)[0], mMineOptionMap.get(MINE_OPTION_FAQ)[1]));
            count++;
        }
        if (mMineOptionMap.containsKey(MINE_OPTION_NETWORK_DIAGNOSIS)) {
            mineGridItemList.add(new GridItemMineOption("normal",
                    mMineOptionMap.get(MINE_OPTION_NETWORK_DIAGNOSIS)[0], mMineOptionMap.get(MINE_OPTION_NETWORK_DIAGNOSIS)[1]));
            count++;
        }
        if (mMineOptionMap.containsKey(MINE_OPTION_FEEDBACK)) {
            mineGridItemList.add(new GridItemMineOption("normal",
                    mMineOptionMap.get(MINE_OPTION_FEEDBACK)[0], mMineOptionMap.get(MINE_OPTION_FEEDBACK)[1]));
            count++;
        }
        if (count % 3 != 0) {
            addEmptyItem(mineGridItemList, 3 - count % 3);
            count = 0;
        }
        // Settings and about are never removed anywhere in this class, so this last section always
        // holds two tiles followed by one blank.
        addLineItem(mineGridItemList, 3);
        if (mMineOptionMap.containsKey(MINE_OPTION_SET)) {
            mineGridItemList.add(new GridItemMineOption("normal",
                    mMineOptionMap.get(MINE_OPTION_SET)[0], mMineOptionMap.get(MINE_OPTION_SET)[1]));
            count++;
        }
        if (mMineOptionMap.containsKey(MINE_OPTION_ABOUT)) {
            mineGridItemList.add(new GridItemMineOption("normal",
                    mMineOptionMap.get(MINE_OPTION_ABOUT)[0], mMineOptionMap.get(MINE_OPTION_ABOUT)[1]));
            count++;
        }

        // 如果最后一行有空item,则填满
        if (count % 3 != 0) {
            // count is not reset here because no section follows.
            addEmptyItem(mineGridItemList, 3 - count % 3);
        }
    }

    // 添加指定个数的线Item
    private void addLineItem(ArrayList list, int numberEachLine) {
        // Adds numberEachLine separator tiles; with three columns, three of them make one full
        // divider row.
        for (int i = 0; i < numberEachLine; i++) {
            list.add(new GridItemMineOption("line", "", ""));
        }
    }

    // 添加指定个数的空Item
    private void addEmptyItem(ArrayList list, int number) {
        // Callers pass 3 - count % 3 only when the remainder is nonzero, so number is always 1 or
        // 2.
        for (int i = 0; i < number; i++) {
            list.add(new GridItemMineOption("empty", "", ""));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates. The sign-in outcome is picked up by checkLoginState in onResume instead.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The grid is rebuilt and then made non-focusable. onHiddenChanged repeats both steps
        // because a fragment that is hidden and then shown does not pass through onResume.
        checkLoginState(null);
        gridView.setFocusable(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            checkLoginState(null);
            gridView.setFocusable(false);
        }
    }

    @Subscriber(tag = "checkLoginState")
    public void checkLoginState(SubEvent event) {

        // Sets the header, grid height and option set from mApp.isLogin, then rebuilds the list
        // and refreshes the adapter. The event argument is not read, which is why direct callers
        // pass null. This needs onCreateView to have run first, since gridView and
        // mineOptionAdapter are dereferenced.
        if (mApp.isLogin) {
            // Sets the same logout handler that initView attaches.
            mLayoutExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showExitDialog();
                }
            });

            mLayoutExit.setVisibility(View.VISIBLE);
            mUserName.setText(mApp.userName);
            mVimtagIcon.setBackgroundResource(MResource.getDrawableIdByName(getActivity(), "vt_unlogin_icon"));
            // While logged in, the header is made non-clickable so a tap does not reopen sign-in.
            mLayoutLogin.setClickable(false);

            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
            // The logged-in grid height is 512dp converted to pixels for the screen density; the
            // logged-out branch uses 420dp. The cast requires the grid's layout params to be
            // RelativeLayout.LayoutParams.
            param.height = DisplayUtils.dp2px(getActivity(), 512);
            gridView.setLayoutParams(param);

            // 登录以后才有 我的订单/云盘/修改密码/绑定邮箱
            if ("1".equals(AgentUtils.f_mall)) {
                // Only the flag string "1" enables orders; any other value, including null,
                // removes them, because equals is called on the literal.
                mMineOptionMap.put(MINE_OPTION_MY_ORDER, my_order);
            } else {
                mMineOptionMap.remove(MINE_OPTION_MY_ORDER);
            }

            if ("1".equals(AgentUtils.f_cld)) {     //  云盘
                mMineOptionMap.put(MINE_OPTION_CLOUDSTORAGE, cloud_storage);
            } else {
                mMineOptionMap.remove(MINE_OPTION_CLOUDSTORAGE);
            }

            // The admin password and email binding tiles are restored on every login check, with
            // no flag controlling them.
            mMineOptionMap.put(MINE_OPTION_ADMIN_PASSWORD, admin);
            mMineOptionMap.put(MINE_OPTION_BIND_EMAIL, bind_email);

        } else {
            // Logged out: the logout row is hidden, the login prompt and icon are shown, and the
            // header becomes clickable to open sign-in.
            mLayoutExit.setVisibility(View.GONE);
            mUserName.setText(MResource.getStringValueByName(getActivity(), "mcs_click_login"));
            mVimtagIcon.setBackgroundResource(MResource.getDrawableIdByName(getActivity(), "vt_login_icon"));
            mLayoutLogin.setClickable(true);

            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
            param.height = DisplayUtils.dp2px(getActivity(), 420);
            gridView.setLayoutParams(param);

            // 未登录时不显示 我的订单/管理员密码/绑定邮箱/云盘
            mMineOptionMap.remove(MINE_OPTION_MY_ORDER);
            mMineOptionMap.remove(MINE_OPTION_ADMIN_PASSWORD);
            mMineOptionMap.remove(MINE_OPTION_BIND_EMAIL);
            mMineOptionMap.remove(MINE_OPTION_CLOUDSTORAGE);
        }

        // Feedback is shown when the developer preference is yes or f_ticket is "1", whether or
        // not the user is logged in.
        if (SharedPrefsUtils.getParam(mApp, "develop_option_user_feedback") == Mboolean.yes || "1".equals(AgentUtils.f_ticket)) {
            mMineOptionMap.put(MINE_OPTION_FEEDBACK, feedback);
        } else {
            mMineOptionMap.remove(MINE_OPTION_FEEDBACK);
        }

        // 查看FAQ
        if (!TextUtils.isEmpty(AgentUtils.faq_url)) {
            // TextUtils.isEmpty treats null as empty, so the FAQ tile appears only when faq_url
            // holds at least one character.
            mMineOptionMap.put(MINE_OPTION_FAQ, faq);
        } else {
            mMineOptionMap.remove(MINE_OPTION_FAQ);
        }

        // Unlike the other flags, the diagnosis flag is compared ignoring case.
        if ("1".equalsIgnoreCase(AgentUtils.f_diagnosis)) {
            mMineOptionMap.put(MINE_OPTION_NETWORK_DIAGNOSIS, network_diagnosis);
        } else {
            mMineOptionMap.remove(MINE_OPTION_NETWORK_DIAGNOSIS);
        }

        // The rebuild must follow all the map changes above, since it reads only which keys are
        // present; updateView then refreshes the adapter from the refilled list.
        updateOptionListData();

        mineOptionAdapter.updateView();

    }

    @Override
    public void onAttach(Activity activity) {
        // If the host activity does not implement the listener, the cast failure is rethrown as a
        // ClassCastException that names the activity.
        super.onAttach(activity);
        try {
            mCallback = (OnHeadlineSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement OnHeadlineSelectedListener");
        }
    }

    public void showExitDialog() {
        // A new DialogUtil is created on each call and kept in the field, so the click callbacks
        // dismiss the dialog they belong to.
        dialogUtil = new DialogUtil(mContext);
        dialogUtil.displayWarningDialog(MResource.getStringValueByName(mContext, "mcs_prompt"),
                MResource.getStringValueByName(mContext, "mcs_prompt_exit"),
                MResource.getStringValueByName(mContext, "mcs_ok"),
                true, MResource.getStringValueByName(mContext, "mcs_cancel"),
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The first callback only closes the dialog and leaves the login state
                        // unchanged.
                        dialogUtil.dismissDialog();
                    }
                }, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // First the agent state is cleared and others are notified, then the user
                        // is marked logged out, and then this screen is rebuilt before the dialog
                        // closes. If checkLoginState ran before isLogin was set to false, it would
                        // redraw the logged-in layout.
                        exitLoginRecycle();
                        mApp.isLogin = false;
                        checkLoginState(null);
                        dialogUtil.dismissDialog();
                    }
                });
    }

    public void exitLoginRecycle() {
        // This handler only passes messages on to the base class, so the reply from csfs_set is
        // ignored.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        mcld_ctx_csfs_set ctx = new mcld_ctx_csfs_set();
        // Stores an empty value under "bind." plus the current user name; userName is read here
        // and is not cleared by this method.
        ctx.keys = "bind." + mApp.userName;
        ctx.datas = "";

        ctx.handler = handler;
        mApp.mAgent.csfs_set(ctx);

        // The device lists held by the agent and by the application are emptied, so a later login
        // starts without the previous account's devices.
        mApp.mAgent.Lists.clear();
        mApp.mAgent.mDevs.reset();
        mApp.mdevslist.clear();

        // Posted last, so subscribers to "exitLoginRecycle" see the local state already cleared.
        EventBus.getDefault().post(new SubEvent(), "exitLoginRecycle");
    }

    @Subscriber(tag = "exit_handle")
    public void exit_handle(SubEvent event) {
        // Puts the header into its logged-out form without rebuilding the grid or changing
        // mApp.isLogin, then asks the host activity to select position 0.
        mLayoutExit.setVisibility(View.GONE);
        mUserName.setText(MResource.getStringValueByName(getActivity(), "mcs_click_login"));
        mVimtagIcon.setBackgroundResource(MResource.getDrawableIdByName(getActivity(), "vt_login_icon"));
        mLayoutLogin.setClickable(true);
        mCallback.onArticleSelected(0);
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreateView, so the bus stops delivering events to this
        // fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 判断网络是否可用
     */
    private boolean isNetWorkAvailable() {
        // Returns false when no network is active; otherwise it returns NetworkInfo.isAvailable.
        // getActivity must be non-null, which holds for the click handlers that call this while
        // the fragment is attached.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo currentNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return currentNetworkInfo != null ? currentNetworkInfo.isAvailable() : false;
    }
}
