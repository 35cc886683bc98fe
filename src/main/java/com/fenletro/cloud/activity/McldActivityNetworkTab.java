/*
 * Shows a device's network information as swipeable pages: an Ethernet page and, for any device
 * whose type is not "box", a Wi-Fi page. onCreate() reads the serial number and the local flag,
 * finds the device in the local or cloud list, then builds the views. A radio group and the
 * ViewPager are kept in step: a checked button moves the pager, and a selected page checks the
 * matching button. The Wi-Fi fragment is asked to load its data only the first time its page is
 * selected.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenletro.cloud.adapter.SimplePagerAdapter;
import com.fenletro.cloud.base.BaseFragmentActivity;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.fragment.EtherInfoFragment;
import com.fenletro.cloud.fragment.WifiInfoFragment;
import com.fenletro.util.MResource;

import java.util.ArrayList;

public class McldActivityNetworkTab extends BaseFragmentActivity {
    private String mSerialNumber = null;
    private boolean isLocalDevOperation = false;
    private mcld_dev mDev;

    RadioGroup select_btn;
    RadioGroup.OnCheckedChangeListener select_btn_checkedChangeListener;
    View.OnClickListener button_back_ClickListener;
    RadioButton ethernet_btn;
    RadioButton wifi_btn;
    int ethernet_btn_id;
    int wifi_btn_id;

    ArrayList<Fragment> fragmentArrayList;
    ViewPager viewpager;
    ViewPager.OnPageChangeListener viewPager_pagerChangeListener;
    /**
     * Makes sure the Wi-Fi page loads its data only once per activity instance.
     */
    boolean isOpenWifiPage = false;
    boolean isOpenEtherPage = false;

    WifiInfoFragment wifiInfo;
    EtherInfoFragment etherInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_main"));

        mSerialNumber = getIntent().getStringExtra("SerialNumber");
        isLocalDevOperation = getIntent().getBooleanExtra(
                "isLocalDevOperation", false);

        // The ternary picks the list to search. mDev stays null if no serial number matches, which
        // initView() checks for.
        for (mcld_dev temp : isLocalDevOperation ? mApp.mLocalDevList : mApp.mdevslist) {
            if (temp.sn.equals(mSerialNumber)) {
                mDev = temp;
                break;
            }
        }
        initView();
    }

    /**
     * initView() attaches the listeners built here, so these fields must be set before initView()
     * runs.
     */
    @Override
    public void initFunction() {
        button_back_ClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any message still showing is cancelled before the activity closes.
                if (appMsg != null && appMsg.isShowing()) {
                    appMsg.cancel();
                }
                appMsg = null;
                finish();
            }
        };

        // 事件
        select_btn_checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The check ignores other radio groups and any change that comes before the pager
                // exists.
                if (null != viewpager && group == select_btn) {
                    if (checkedId == ethernet_btn_id) {
                        viewpager.setCurrentItem(0);
                    } else if (checkedId == wifi_btn_id) {
                        viewpager.setCurrentItem(1);
                    }
                }
            }
        };

        viewPager_pagerChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // Positions follow the order of fragmentArrayList: 0 is Ethernet and 1 is Wi-Fi.
                switch (position) {
                    case 0:
                        ethernet_btn.setChecked(true);
                        wifi_btn.setChecked(false);
                        break;
                    case 1:
                        ethernet_btn.setChecked(false);
                        wifi_btn.setChecked(true);

                        // The first time the Wi-Fi page is selected, its fragment is told to fetch
                        // network info, and the flag stops further fetches.
                        if (!isOpenWifiPage) {
                            wifiInfo.getNetworkInfo();
                            isOpenWifiPage = true;
                        }
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
    }

    @Override
    public void initView() {

        // 标题
        TextView mTextViewTitle = (TextView) findViewById(MResource
                .getViewIdByName(this, "textview_title"));
        mTextViewTitle.setText(MResource.getStringValueByName(this,
                "mcs_network"));

        // 返回
        findViewById(MResource.getViewIdByName(this, "button_back"))
                .setOnClickListener(button_back_ClickListener);

        // radiogroup
        select_btn = (RadioGroup) findViewById(MResource.getViewIdByName(this,
                "select_btn"));
        // The raw ids are kept so the checked-change listener can compare checkedId against them.
        ethernet_btn_id = MResource.getViewIdByName(this, "ethernet_btn");
        wifi_btn_id = MResource.getViewIdByName(this, "wifi_btn");
        ethernet_btn = (RadioButton) findViewById(ethernet_btn_id);
        wifi_btn = (RadioButton) findViewById(wifi_btn_id);
        select_btn.setOnCheckedChangeListener(select_btn_checkedChangeListener);

        // viewPager
        viewpager = (ViewPager) findViewById(MResource.getViewIdByName(this,
                "viewpager"));

        // Each fragment gets the serial number and the local flag before it goes to the adapter.
        etherInfo = new EtherInfoFragment();
        etherInfo.mSerialNumber = mSerialNumber;
        etherInfo.isLocalDevOperation = isLocalDevOperation;

        wifiInfo = new WifiInfoFragment();
        wifiInfo.mSerialNumber = mSerialNumber;
        wifiInfo.isLocalDevOperation = isLocalDevOperation;

        fragmentArrayList = new ArrayList<Fragment>();
        fragmentArrayList.add(etherInfo);
        // The type is compared without regard to case, so "Box" also matches. Such devices get
        // only the Ethernet page and no radio group, so position 1 can never be selected.
        if (mDev != null && "box".equals(mDev.type.toLowerCase())) {
            select_btn.setVisibility(View.GONE);
        } else {
            fragmentArrayList.add(wifiInfo);
        }

        viewpager.setAdapter(new SimplePagerAdapter(getSupportFragmentManager(),
                fragmentArrayList));
        // The listener is attached after the adapter is set.
        viewpager.setOnPageChangeListener(viewPager_pagerChangeListener);
    }
}
