package com.fenletro.cloud.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenletro.cloud.utils.UpdateInfoService;

/**
 * The device-list tab of the home screen: the (deprecated) DevlistFragment list, which on
 * opening also asks the service whether a newer app version is out.
 */
public class CloudDevlistFragment extends DevlistFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        new UpdateInfoService(this).getUpdateInfo();
        return view;
    }
}
