/*
 * Lists the video records saved on the phone and plays or deletes them. refresh() rereads every
 * serialized McldLocalVideo in the video info folder, filling mVideos and the grid's text rows
 * together. It runs on each resume and after each delete. A tap plays the video with its picture
 * address and Tag 1; a long press deletes it through LocalVideoUtils.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.fenletro.cloud.FileUtils;
import com.fenletro.cloud.LocalVideoUtils;
import com.fenletro.cloud.McldActivityVideoPlay;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The videos saved on the phone (recorded live or downloaded), of every camera. A tap plays one
 * (VideoPlay with Tag 1), a long press deletes it with its picture and record.
 */
public class McldActivityMyLocalDownloadGrid extends McldActivity {

	/**
	 * This holds the records in grid order. refresh rebuilds it together with the labels, so
	 * positions stay aligned.
	 */
	private final List<McldLocalVideo> mVideos = new ArrayList<McldLocalVideo>();
	private LocalVideoUtils mLocalVideoUtils;
	private GridView mGridView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_my_local_download_grid"));
		mLocalVideoUtils = new LocalVideoUtils(FileUtils.getInstance(getApplicationContext(), getFilesDir().getPath()), mApp);
		mGridView = (GridView) findViewById(MResource.getViewIdByName(this, "grid_local"));
		setActivityBackEvent();
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				McldLocalVideo video = mVideos.get(position);
				startActivity(new Intent(McldActivityMyLocalDownloadGrid.this, McldActivityVideoPlay.class)
						.putExtra("SerialNumber", video.serialNumber).putExtra("token", video.videoAddress)
						.putExtra("img_token", video.picAddress).putExtra("Tag", 1));
			}
		});
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid is rebuilt from disk after the delete, and returning true marks the
				// long press as handled.
				mLocalVideoUtils.deletefile(mVideos.get(position));
				refresh();
				return true;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rereading on resume picks up records added or removed while another screen was open.
		refresh();
	}

	private void refresh() {
		mVideos.clear();
		List<String> names = new ArrayList<String>();
		File dir = new File(mLocalVideoUtils.fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO_INFO));
		String[] files = dir.list();
		// dir.list() gives null when the folder is missing or unreadable; the loop then runs zero
		// times and the empty text shows.
		for (int i = 0; files != null && i < files.length; i++) {
			// Each file holds one serialized McldLocalVideo, and both streams close when the block
			// ends.
			try (FileInputStream file = new FileInputStream(new File(dir, files[i])); ObjectInputStream in = new ObjectInputStream(file)) {
				McldLocalVideo video = (McldLocalVideo) in.readObject();
				// date holds seconds since the epoch: "1700000000" becomes 1700000000000 ms before
				// formatting. The label is the serial, a newline, then the time.
				names.add(video.serialNumber + "\n" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date(Long.parseLong(video.date) * 1000)));
				// The record is added only after its label is built, so a bad date skips both and
				// keeps the two lists aligned.
				mVideos.add(video);
			} catch (Exception e) {
				// an unreadable record is not listed
			}
		}
		findViewById(MResource.getViewIdByName(this, "text_empty")).setVisibility(mVideos.isEmpty() ? View.VISIBLE : View.GONE);
		// A new adapter on the fresh labels replaces the old one on every refresh.
		mGridView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}
}
