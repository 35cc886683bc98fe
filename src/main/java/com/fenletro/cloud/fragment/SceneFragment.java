/*
 * Shows one scene's record switch and a list of its accessories, where each accessory has three
 * toggles that set or clear one bit of its flag. The host may call setIsRecord and refresh before
 * the view exists, because both the adapter and isRecord live in the fragment and onCreateView
 * reads them. The adapter edits a private copy of the scene, so the caller's scene object stays
 * unchanged until the host reads getScene() and saves it. A switch change goes through setRecord,
 * which stores 0 or 1 in the fragment and in the application object, and then passes the change to
 * the listener given in the last refresh.
 */
package com.fenletro.cloud.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.bean.mcld.mcld_exdev;
import com.fenletro.cloud.bean.mcld.mcld_scene;
import com.fenletro.cloud.bean.mcld.mcld_scene_exdev;
import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * One scene page (in, out or quiet) of McldActivitySceneSet: the scene's record switch and, per
 * accessory, its alert/record/snapshot actions (bits 4/2/1 of the accessory's flag in the scene).
 */
public class SceneFragment extends Fragment {

	/**
	 * Created with the fragment, not with the view, so refresh() can load data before onCreateView
	 * runs and the data survives when the view is recreated.
	 */
	private SceneAdapter mAdapter = new SceneAdapter();
	private SwitcherButton mSwitcher;
	private SwitcherButton.onCheckChangeListener mListener;
	/**
	 * 1 when recording is on, otherwise 0; onCreateView uses it to set the switch's first state.
	 */
	private int isRecord;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(MResource.getLayoutIdByName(getActivity(), "fragment_scene"), container, false);
		mSwitcher = (SwitcherButton) v.findViewById(MResource.getViewIdByName(getActivity(), "record_switch"));
		mSwitcher.setChecked(isRecord == 1);
		mSwitcher.setOnCheckChangeListener(new SwitcherButton.onCheckChangeListener() {
			@Override
			public void OnChanged(SwitcherButton switcher, boolean isChecked) {
				// The fragment and app state are updated before the listener is called, so
				// getIsRecord() already returns the new value inside the listener.
				setRecord(isChecked);
				// The listener comes from the last refresh(); before that, a switch change only
				// updates local state.
				if (mListener != null)
					mListener.OnChanged(switcher, isChecked);
			}
		});
		((ListView) v.findViewById(MResource.getViewIdByName(getActivity(), "scene_list"))).setAdapter(mAdapter);
		return v;
	}

	public SceneAdapter getSceneAdater() {
		return mAdapter;
	}

	/**
	 * Replaces the listener and reloads the adapter from a fresh copy of scene; list is only used
	 * to look up names for accessories that have none.
	 */
	public void refresh(List<mcld_exdev> list, mcld_scene scene, SwitcherButton.onCheckChangeListener listener) {
		mListener = listener;
		mAdapter.refresh(list, scene);
	}

	public void setIsRecord(int flag) {
		isRecord = flag;
	}

	public int getIsRecord() {
		return isRecord;
	}

	public void setChecked(boolean checked) {
		setRecord(checked);
		// Before the view exists mSwitcher is null, and onCreateView shows the new isRecord later.
		if (mSwitcher != null)
			mSwitcher.setChecked(checked);
	}

	/** The app keeps the shown switch state, so the page shows it again on resume. */
	private void setRecord(boolean checked) {
		isRecord = checked ? 1 : 0;
		// When the fragment is not attached, only the field changes.
		if (getActivity() != null)
			((McldApp) getActivity().getApplicationContext()).isrecord = isRecord;
	}

	/** The accessories of one scene; edits go to a copy of the scene until getScene() is saved. */
	public static class SceneAdapter extends BaseAdapter {
		/**
		 * BITS[i] belongs to the view named VIEWS[i]. For example, a flag of 6 shows alert (4) and
		 * record (2) selected and snapshot (1) not selected.
		 */
		private static final int[] BITS = { 4, 2, 1 };
		private static final String[] VIEWS = { "alert", "record", "snapshot" };
		private mcld_scene scene;
		private List<mcld_exdev> list;
		/**
		 * Any toggle click sets this to true; refresh does not reset it, only setChange does.
		 */
		private Boolean ischange = false;

		public void refresh(List<mcld_exdev> list, mcld_scene scene) {
			this.list = list;
			refresh(scene);
		}

		public void refresh(mcld_scene primaryscene) {
			// A null scene leaves scene null, so getCount() returns 0 and the list is empty.
			scene = null;
			if (primaryscene != null) {
				scene = new mcld_scene();
				scene.name = primaryscene.name;
				scene.flag = primaryscene.flag;
				// The copy always gets a non-null list, even when the source has none; getCount
				// and getView depend on that.
				scene.scene_exdevs = new ArrayList<mcld_scene_exdev>();
				if (primaryscene.scene_exdevs != null) {
					for (mcld_scene_exdev e : primaryscene.scene_exdevs) {
						// A new object for each accessory, so toggle clicks change only the copy's
						// flags.
						mcld_scene_exdev copy = new mcld_scene_exdev();
						copy.id = e.id;
						copy.name = e.name;
						copy.type = e.type;
						copy.flag = e.flag;
						scene.scene_exdevs.add(copy);
					}
				}
			}
			notifyDataSetChanged();
		}

		public mcld_scene getScene() {
			return scene;
		}

		public Boolean isChange() {
			return ischange;
		}

		public void setChange(Boolean change) {
			ischange = change;
		}

		@Override
		public int getCount() {
			return scene != null ? scene.scene_exdevs.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return scene.scene_exdevs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					MResource.getLayoutIdByName(parent.getContext(), "parameterset_itm"), null);
			final mcld_scene_exdev exdev = scene.scene_exdevs.get(position);
			String name = exdev.name;
			// A blank name takes the name of the last entry in list with the same id; if the name
			// is still blank, the id is shown instead.
			if ((name == null || name.equals("")) && list != null)
				for (mcld_exdev e : list)
					if (e.id != null && e.id.equals(exdev.id))
						name = e.name;
			((TextView) v.findViewById(MResource.getViewIdByName(parent.getContext(), "scenename")))
					.setText(name == null || name.equals("") ? exdev.id : name);
			v.findViewById(MResource.getViewIdByName(parent.getContext(), "io")).setVisibility(View.GONE);
			for (int i = 0; i < BITS.length; i++) {
				final int bit = BITS[i];
				ImageView view = (ImageView) v.findViewById(MResource.getViewIdByName(parent.getContext(), VIEWS[i]));
				view.setSelected((exdev.flag & bit) != 0);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The selection is flipped first, and the bit follows the new state. For
						// example, flag 3 with a click on alert becomes 3 | 4 = 7, and a later
						// click on record gives 7 & ~2 = 5.
						view.setSelected(!view.isSelected());
						exdev.flag = view.isSelected() ? exdev.flag | bit : exdev.flag & ~bit;
						ischange = true;
					}
				});
			}
			return v;
		}
	}
}
