package com.fenletro.cloud;

/** A row of the WifiInfo settings lists: the McldEtherInfo row, whose isclick its callers name isClick. */
public class McldWifiInfo extends McldEtherInfo {

	public int getIsClick() {
		return getIsclick();
	}

	public void setIsClick(int isClick) {
		setIsclick(isClick);
	}
}
