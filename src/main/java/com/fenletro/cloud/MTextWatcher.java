package com.fenletro.cloud;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.HashMap;

/** Keeps the text of the edit field in row position in the map. */
public class MTextWatcher implements TextWatcher {
	private final HashMap<Integer, String> mMap;
	private final int mPosition;

	public MTextWatcher(HashMap<Integer, String> map, int position) {
		mMap = map;
		mPosition = position;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		mMap.put(mPosition, s.toString());
	}
}
