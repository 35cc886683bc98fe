/*
 * Shows and edits a device's scenes named "quiet", "in" and "out" on three SceneFragment pages of
 * a ViewPager whose swiping is turned off, so pages change only through the three tab layouts. A
 * scene-get request for the serial number from the intent goes through either the local agent or
 * the app's main agent. Its handler stores the returned scenes and select value, builds the pages
 * and fills the quiet page. Tab clicks and the OK button compare a page's edits with the stored
 * list, ask whether to save, and send a scene-set request whose reply handler shows a toast.
 */
package com.fenletro.cloud.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.BaseFragmentActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdevs_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_scene_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_scene_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdevs_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_scene_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_scene_set;
import com.fenletro.cloud.bean.mcld.mcld_scene;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.AppMsg;
import com.fenletro.cloud.custom.view.CustomViewPager;
import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.cloud.fragment.SceneFragment;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Also receives SwitcherButton check changes through OnChanged, which updates isSwitch and
 * isRecord.
 */
public class McldActivitySceneSet extends BaseFragmentActivity implements
		SwitcherButton.onCheckChangeListener {

	/**
	 * Page order set by the scene-get handler: index 0 quiet, 1 in (listActive), 2 out (listAway);
	 * getcurrentScene maps these indexes into scenes.
	 */
	private ArrayList<SceneFragment> fragmentList;
	private CustomViewPager mPager;
	private Button helpButton;
	private Button okButton;
	private LinearLayout activeLayout;
	private LinearLayout awayLayout;
	private LinearLayout quietLayout;
	private Dialog myDialog;
	private Dialog dialog;
	/**
	 * Created anew by whichever reply handler builds the pages; null until then.
	 */
	private SceneFragment listActive, listAway, listQuiet;
	private int listActiverecord;
	private int listAwayrecord;
	private int listQuietrecord = 0;
	/**
	 * ViewPager index of the shown page; kept in step both by onPageSelected and by the tab
	 * handlers, and used as the index into fragmentList.
	 */
	private int currentPage;
	private Context mContext;
	private MyFragmentPagerAdapter myFragmentPagerAdapter;
	public McldApp mApp = null;
	private mcld_ctx_scene_set ctx_scene_set;
	private LayoutInflater mLayoutInflater;
	private PopupWindow mPopupWindow;

	private SwitcherButton mSwitcherButton;

	private Boolean isSwitch = false;
	private Boolean isSave=true;

	private int isRecord=0;
	private mcld_scene activeScene;
	private mcld_scene quietScene;
	private mcld_scene autoScene;
	private mcld_scene outScene;
	/**
	 * Scene list from the last scene-get reply; null until it arrives, which is why every click
	 * handler returns early while it is null.
	 */
	private List<mcld_scene> scenes;

	/**
	 * Static, so the last request context and id are shared by all instances; set after each
	 * request is sent and the context is cleared in onDestroy.
	 */
	public static mcld_ctx mCurrentRequestCtx;
	public static long mRequestId;
	/**
	 * Select value from the scene-get reply, echoed back unchanged in every scene-set request.
	 */
	private String select;

	public static AppMsg appMsg;
 
	private List<Boolean> saveFlaglist = new ArrayList<Boolean>();

	private View helpWindow;

	public ProgressDialog mProgressDialog = null;
	private String mSerialNumber;
	private Boolean isLocalDevOperation;
	
	private Handler mAgentScenesetHandler;
	private Handler mAgentExdevGetHandler;
	private Handler mAgentScenesGetHandler;

	/**
	 * Only created in onCreate and emptied in onPause.
	 */
	List<Long> mCancelledReqList;

	/**
	 * Creates the three reply handlers; the agents pass each reply as msg.obj, and each handler
	 * first hides the progress dialog, then treats a non-null result field as an error code and
	 * shows its message instead of applying data.
	 */
	@Override
	public void initFunction() {

		mAgentScenesetHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// On success only a confirmation toast is shown; the local scenes list was already
				// updated before the request was sent.
				final mcld_ret_scene_set ret_scene_set = (mcld_ret_scene_set) msg.obj;
				dismissProgressDialog();
				if (ret_scene_set.result != null) {
					showToast(ErrorCode.getErrorInfo(mContext,
							ret_scene_set.result));
					return;
				}
				showToast(
						true,
						MResource.getStringValueByName(mContext,
								"mcs_set_successfully"));

			}
		};

		mAgentExdevGetHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				final mcld_ret_exdevs_get ret_exdevs_get = (mcld_ret_exdevs_get) msg.obj;
				dismissProgressDialog();
				if (ret_exdevs_get.result != null) {
					showToast(ErrorCode.getErrorInfo(mContext,
							ret_exdevs_get.result));
					return;
				}else {

					// Sets the switch from the "in" scene's flag, where 1 means checked.
					mSwitcherButton.setChecked(getScenebyName(scenes, "in").flag == 1 ? true

							: false);
					// The app-wide device list is cleared and refilled from the main agent's
					// device store, index 0 up to counts - 1, so old entries never mix with new
					// ones.
					mApp.mexdevslist.clear();
					int counts = mApp.mAgent.mExDevs.get_exdev_counts();
					MLog.e("exdev", "counts is: " + counts);
					// With no devices, the active page is refreshed with the now empty list, but
					// only if the pages already exist.
					if (counts == 0) {
						if (mApp != null && fragmentList.size() > 0) {
							listActive.refresh(mApp.mexdevslist,
									getScenebyName(scenes, "in"),
									McldActivitySceneSet.this);

						}
					} else {

						for (int i = 0; i < counts; i++) {
							mApp.mexdevslist.add(mApp.mAgent.mExDevs
									.get_dev_by_index(i));

						}

						// Pages are built here only when nothing has built them yet; the order
						// used here is listActive, listAway, listQuiet.
						if (mApp != null && fragmentList.size() <= 0) {

							listActive = new SceneFragment();
							listAway = new SceneFragment();
							listQuiet = new SceneFragment();
							fragmentList.add(listActive);
							fragmentList.add(listAway);
							fragmentList.add(listQuiet);
							myFragmentPagerAdapter = new MyFragmentPagerAdapter(
									getSupportFragmentManager(), fragmentList);
							mPager.setAdapter(myFragmentPagerAdapter);

							listActive.getSceneAdater().refresh(
									mApp.mexdevslist,
									getScenebyName(scenes, "in"));
							mPager.setCurrentItem(0);
						}

					}
				
				}
			}
		};

		mAgentScenesGetHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				final mcld_ret_scene_get ret_scene_get = (mcld_ret_scene_get) msg.obj;
				dismissProgressDialog();
				if (ret_scene_get.result != null) {
					showToast(ErrorCode.getErrorInfo(mContext,
							ret_scene_get.result));
					return;
				} else if (ret_scene_get.scenes != null) {

					// Scenes and select are kept for later scene-set requests and for the dirty
					// checks in the tab handlers.
					scenes = ret_scene_get.scenes;
					select = ret_scene_get.select;

					listActive = new SceneFragment();
					listAway = new SceneFragment();
					listQuiet = new SceneFragment();

					int page = 0;

					// Add order fixes page indexes: 0 quiet, 1 in, 2 out, matching the tab
					// handlers and getcurrentScene.
					fragmentList.add(listQuiet);
					fragmentList.add(listActive);
					fragmentList.add(listAway);

					// Each page's record value starts as its scene's flag, so an untouched page
					// passes the dirty check in the tab handlers.
					listActive.setIsRecord(getScenebyName(scenes, "in").flag);// 家庭flag
					listAway.setIsRecord(getScenebyName(scenes, "out").flag);// 外出flag
					listQuiet.setIsRecord(getScenebyName(scenes, "quiet").flag);// 安静flag
					myFragmentPagerAdapter = new MyFragmentPagerAdapter(
							getSupportFragmentManager(), fragmentList);
					mPager.setAdapter(myFragmentPagerAdapter);
					MLog.e("exdev",
							"scene is:  "
									+ getScenebyName(scenes, "in"));
					// page is always 0 here, so of the branches below only the quiet one runs and
					// the pager opens on the quiet page, matching the tab selected in initView.
					mPager.setCurrentItem(page);

					if (scenes != null && scenes.size() > 0) {
						if (page == 0) {
							listQuiet.getSceneAdater().refresh(
											getScenebyName(scenes, "quiet"));
							listQuiet.setChecked(getScenebyName(scenes, "quiet").flag == 1 ? true
									: false);
						}
						if (page == 1) {
							listActive.getSceneAdater().refresh(
											getScenebyName(scenes, "in"));
							listActive.setChecked(getScenebyName(scenes, "in").flag == 1 ? true
									: false);
						} else if (page == 2) {
							listAway.getSceneAdater().refresh(
											getScenebyName(scenes, "out"));
							listAway.setChecked(getScenebyName(scenes, "away").flag == 1 ? true
									: false);
						}
						// Cleared so a fresh load starts with no pending switch toggle.
						isSwitch = false;
					}
				}

			}

		};

	}

	/**
	 * sceneDialog
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:
			LayoutInflater factory = LayoutInflater.from(mContext);
			View viewDialog = factory.inflate(
					MResource.getLayoutIdByName(this, "scene_help"), null);
			ImageView tip = (ImageView) viewDialog.findViewById(MResource
					.getViewIdByName(mContext, "tip_img"));
			String country = getResources().getConfiguration().locale
					.getCountry();
			if ("CN".equals(country)) {
				tip.setImageResource(MResource.getDrawableIdByName(mContext,
						"auto_help"));
			} else if ("TW".equals(country) || "HK".equals(country)
					|| "MO".equals(country)) {
				tip.setImageResource(MResource.getDrawableIdByName(mContext,
						"auto_help_tw"));
			} else {
				tip.setImageResource(MResource.getDrawableIdByName(mContext,
						"auto_help_en"));
			}

			viewDialog.findViewById(
					MResource.getViewIdByName(mContext, "i_know_btn"))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Reads the field, which holds the dialog built below by the time the
							// button can be clicked.
							myDialog.dismiss();

						}
					});

			myDialog = new Dialog(this, MResource.getStyleIdByName(mContext,
					"dialog"));
			myDialog.setContentView(viewDialog);

			return myDialog;

		default:

			myDialog = null;

			break;

		}

		return myDialog;
	}

	/**
	 * Looks up the buttons and tab layouts by resource name and wires their listeners. The tab
	 * listeners share one rule: if the shown page has adapter edits, or a record value that
	 * differs from its stored scene flag, a confirm dialog is shown and the page does not change;
	 * otherwise the matching tab is selected and the pager jumps to its page without animation.
	 */
	@Override
	public void initView() {

		okButton = (Button) findViewById(MResource.getViewIdByName(this,
				"button_ok"));
		helpButton = (Button) findViewById(MResource.getViewIdByName(this,
				"button_help"));
		activeLayout = (LinearLayout) findViewById(MResource.getViewIdByName(
				this, "activeLayout"));
		awayLayout = (LinearLayout) findViewById(MResource.getViewIdByName(this,
				"awayLayout"));
		quietLayout = (LinearLayout) findViewById(MResource.getViewIdByName(
				this, "quietLayout"));

		activeLayout.setSelected(false);
		awayLayout.setSelected(false);
		// Quiet starts selected because page 0, where the pager opens, is the quiet page.
		quietLayout.setSelected(true);

		MLog.e("exdev",
				"help is: "
						+ SharedPrefsUtils.getParam(mContext, "scene_help"));
		// The "scene_help" preference acts as a show-once flag: it is set to false before the help
		// dialog is shown, so the dialog opens by itself only on the first visit.
		if ((Boolean) SharedPrefsUtils.getParam(mContext, "scene_help")) {
			SharedPrefsUtils.setParam(mContext, "scene_help", false);
			showDialog(1);
		}

		helpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				showDialog(1);

			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Guards the time before the scene-get reply has built the pages and stored
				// scenes.
				if (fragmentList.size() <= currentPage || scenes == null) {
					return;
				}
				mcld_scene scene = fragmentList.get(currentPage)
						.getSceneAdater().getScene();
				fragmentList.get(currentPage).getSceneAdater()
						.setChange(false);

				// The record flag is copied into the scene and written back into scenes only when
				// the scene lists devices; the request below is sent either way.
				if (scene.scene_exdevs != null
						&& scene.scene_exdevs.size() > 0) {
					scene.flag = fragmentList.get(currentPage).getIsRecord();
					scenes.set(getcurrentScene(currentPage), scene);
				}

				sceneSet(scene);

			}
		});



		activeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (fragmentList.size() <= currentPage || scenes == null) {
					return;
				}
				// Clicking the tab of the page already shown does nothing.
				if (currentPage != 1) {
					MLog.e("exdev", "in change"+fragmentList.get(currentPage)
							.getSceneAdater().isChange());
					MLog.e("exdev", "in isSwitch "+fragmentList.get(currentPage)
							.getIsRecord());
					if (fragmentList.get(currentPage).getSceneAdater()
							.isChange()
							|| fragmentList.get(currentPage).getIsRecord()
							!= scenes.get(getcurrentScene(currentPage)).flag) {
						dialog = createConfirmDialog("是否保存修改",
								new OnConfirmDialogListener() {

									@Override
									public void positive(int id) {

										// Save: clears the edit mark, copies the page's record
										// value into the adapter's scene, replaces the stored
										// scene at the mapped index, then sends it.
										isSwitch = false;
										fragmentList.get(currentPage)
												.getSceneAdater()
												.setChange(false);

										mcld_scene scene = fragmentList
												.get(currentPage)
												.getSceneAdater().getScene();
										scene.flag = fragmentList.get(
												currentPage).getIsRecord();
										scenes.set(
												getcurrentScene(currentPage),
												scene);
										dialog.dismiss();
										sceneSet(scene);

									}

									@Override
									public void negative(int id) {

										// Discard: puts the switch and adapter back to the stored
										// scene and clears the edit mark, so a second tab click
										// passes the check.
										dialog.dismiss();
										fragmentList.get(currentPage)
												.setChecked(
														scenes.get(getcurrentScene(currentPage)).flag == 1);

										fragmentList.get(currentPage)
												.getSceneAdater()
												.setChange(false);
										fragmentList
												.get(currentPage)
												.getSceneAdater()
												.refresh(scenes.get(getcurrentScene(currentPage)));

									}
								});

					} else{
						activeLayout.setSelected(true);
						awayLayout.setSelected(false);
						quietLayout.setSelected(false);
						mPager.setCurrentItem(1, false);
						currentPage = 1;
					}

				}

			}
		});

		awayLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (fragmentList.size() <= currentPage || scenes == null) {
					return;
				}
				// Same save-or-switch flow as the in tab, targeting page 2 (out).
				if (currentPage != 2) {
					MLog.e("exdev", "away change 1"+fragmentList.get(currentPage)
							.getSceneAdater().isChange());
					MLog.e("exdev", "away iIsRecord "+fragmentList.get(currentPage)
							.getIsRecord());
					MLog.e("exdev", "away flag "+ scenes.get(getcurrentScene(currentPage)).flag);
					if (fragmentList.get(currentPage).getSceneAdater()
							.isChange()
							|| fragmentList.get(currentPage).getIsRecord()
							!= scenes.get(getcurrentScene(currentPage)).flag) {
						dialog = createConfirmDialog("是否保存修改",
								new OnConfirmDialogListener() {

									@Override
									public void positive(int id) {

										isSwitch = false;
										fragmentList.get(currentPage)
												.getSceneAdater()
												.setChange(false);

										MLog.e("exdev", "away change 2"+fragmentList.get(currentPage).getSceneAdater()
												.isChange());

										mcld_scene scene = fragmentList
												.get(currentPage)
												.getSceneAdater().getScene();
										scene.flag = fragmentList.get(
												currentPage).getIsRecord();
										scenes.set(
												getcurrentScene(currentPage),
												scene);
										dialog.dismiss();
										sceneSet(scene);

									}

									@Override
									public void negative(int id) {

										dialog.dismiss();
										fragmentList.get(currentPage)
												.setChecked(
														scenes.get(getcurrentScene(currentPage)).flag == 1);
										fragmentList.get(currentPage)
												.getSceneAdater()
												.setChange(false);
										fragmentList
												.get(currentPage)
												.getSceneAdater()
												.refresh(scenes.get(getcurrentScene(currentPage)));

									}
								});

					}else{
						activeLayout.setSelected(false);
						awayLayout.setSelected(true);
						quietLayout.setSelected(false);
						mPager.setCurrentItem(2, false);
						currentPage = 2;
					}

				}

			}
		});

		quietLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (fragmentList.size() <= currentPage || scenes == null) {
					return;
				}
				// Same save-or-switch flow, targeting page 0 (quiet).
				if (currentPage != 0) {
					MLog.e("exdev", "quiet isSwitch " + isSwitch);
					MLog.e("exdev", "quiet isSwitch " + fragmentList.get(currentPage)
							.getIsRecord());
					if (fragmentList.get(currentPage).getSceneAdater()
							.isChange()
							|| fragmentList.get(currentPage).getIsRecord()
									!= scenes.get(getcurrentScene(currentPage)).flag) {
						dialog = createConfirmDialog("是否保存修改",
								new OnConfirmDialogListener() {

									@Override
									public void positive(int id) {

										isSwitch = false;
										fragmentList.get(currentPage)
												.getSceneAdater()
												.setChange(false);

										mcld_scene scene = fragmentList
												.get(currentPage)
												.getSceneAdater().getScene();

										scene.flag = fragmentList.get(
												currentPage).getIsRecord();
										scenes.set(
												getcurrentScene(currentPage),
												scene);
										dialog.dismiss();
										sceneSet(scene);

									}

									@Override
									public void negative(int id) {

										dialog.dismiss();
										fragmentList.get(currentPage)
												.setChecked(
														scenes.get(getcurrentScene(currentPage)).flag == 1);

										fragmentList.get(currentPage)
												.getSceneAdater()
												.setChange(false);
										fragmentList
												.get(currentPage)
												.getSceneAdater()
												.refresh(scenes.get(getcurrentScene(currentPage)));

									}
								});

					}else{
						activeLayout.setSelected(false);
						awayLayout.setSelected(false);
						quietLayout.setSelected(true);
						mPager.setCurrentItem(0,false);
						currentPage=0;
					}

				}
			}
		});

		View mButtonBack = findViewById(MResource.getViewIdByName(this,
				"button_back"));
		mButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});
	}

	// 页面序号对应的场景下标
	private int getcurrentScene(int currentPage) {

		return currentPage == 0 ? 1 : (currentPage == 1 ? 3 : 2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this,
				"activity_scene_set"));
		DisplayMetrics dm = new DisplayMetrics();

		mApp = (McldApp)getApplicationContext();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		mContext = this;
		mPager = (CustomViewPager) findViewById(MResource.getViewIdByName(this,
				"viewpager"));
		// Paging is switched off so that only the tab handlers change pages, after their dirty
		// check.
		mPager.setPagingEnabled(false); // 禁止滑动

		fragmentList = new ArrayList<SceneFragment>();

		mCancelledReqList = new ArrayList<Long>();

		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// The serial number and the local-operation flag from the intent choose the device and the
		// agent used by every request.
		mSerialNumber = getIntent()
				.getStringExtra("SerialNumber");
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
		getScenesinfo();
		initFunction();
		initView();

	}

	/*
	 * 获取场景信息
	 */
	private void getScenesinfo() {
		displayProgressDialog(false);
		mcld_ctx_scene_get scene_get = new mcld_ctx_scene_get();
		scene_get.sn  = mSerialNumber;
		scene_get.handler = mAgentScenesGetHandler;
		if(isLocalDevOperation){
			mApp.getLocalAgent(mSerialNumber).scene_get(scene_get);
		}else{
			mApp.mAgent.scene_get(scene_get);
		}
		setCurrentRequest(scene_get);
		setRequestId(scene_get.getId());
	}

	/**
	 * Sends one scene (all = 0) with the stored select value, using the local agent when
	 * isLocalDevOperation is true and the main agent otherwise; the reply goes to
	 * mAgentScenesetHandler.
	 */
	private void sceneSet(mcld_scene scene) {
		displayProgressDialog(false);
		ctx_scene_set = new mcld_ctx_scene_set();
		ctx_scene_set.sn = mSerialNumber;
		ctx_scene_set.handler = mAgentScenesetHandler;
		ctx_scene_set.all = 0;
		ctx_scene_set.scene = scene;
		ctx_scene_set.select = select;
		if(isLocalDevOperation){
			mApp.getLocalAgent(mSerialNumber).scene_set(ctx_scene_set);
		}else{
			mApp.mAgent.scene_set(ctx_scene_set);
		}
		setCurrentRequest(ctx_scene_set);
		setRequestId(ctx_scene_set.getId());
	}

	/**
	 * Asks the main agent for up to 10 devices starting at index 0 with flag 1; unlike the scene
	 * requests it never uses the local agent and shows no progress dialog.
	 */
	private void exdevGet() {
		mcld_ctx_exdevs_get ctx_exdevs_get = new mcld_ctx_exdevs_get();
		ctx_exdevs_get.sn = mSerialNumber;
		ctx_exdevs_get.handler = mAgentExdevGetHandler;
		ctx_exdevs_get.flag = 1;
		ctx_exdevs_get.counts = 10;
		ctx_exdevs_get.start = 0;

		mApp.mAgent.exdevs_get(ctx_exdevs_get);
		setCurrentRequest(ctx_exdevs_get);
		setRequestId(ctx_exdevs_get.getId());
	}

	public void setIsSave(Boolean isSave) {

		this.isSave = isSave;
	}
	
	public int getCurrentPage(){
		return currentPage;
	}
	
	public McldApp getapp() {
		return mApp;
	}
	


	/**
	 * Linear search returning the first scene whose name equals the given name exactly, or null
	 * when none matches; for example, with scenes named quiet, in and out, "out" returns the third
	 * entry.
	 */
	private mcld_scene getScenebyName(List<mcld_scene> scenes, String name) {

		for (int j = 0; j < scenes.size(); j++) {
			if (scenes.get(j).name.equals(name)) {

				return scenes.get(j);

			}
		}
		return null;
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeps currentPage in step when the pager changes page, including the jumps made by
			// the tab handlers.
			currentPage = arg0;
			MLog.e("exdev", "null is:"+(getScenebyName(scenes, "quiet").scene_exdevs == null));
			switch (arg0) {
			case 0:

				 // The adapter is refreshed from the stored scene only when that scene lists
				 // devices; the switch state is set from the scene flag in every case.
				 if (getScenebyName(scenes, "quiet").scene_exdevs != null
						 && getScenebyName(scenes, "quiet").scene_exdevs.size() >0) {
					 MLog.e("exdev", "flag "+ getScenebyName(scenes, "quiet").scene_exdevs.get(0).flag);
					 listQuiet.getSceneAdater().refresh(
							 getScenebyName(scenes, "quiet"));
					 myFragmentPagerAdapter.notifyDataSetChanged();
					 MLog.e("exdev",
							 "quietflag is: "
							 +getScenebyName(scenes, "quiet").flag);
					 
				 }
				listQuiet.setChecked(getScenebyName(scenes, "quiet").flag == 1 ? true
								 : false);

				break;
			case 1:

				 if (getScenebyName(scenes, "in").scene_exdevs != null
						 && getScenebyName(scenes, "in").scene_exdevs.size() > 0) {
					 listActive.getSceneAdater().refresh(
									 getScenebyName(scenes, "in"));
					 myFragmentPagerAdapter.notifyDataSetChanged();
					 MLog.e("exdev","activeflag is: " + getScenebyName(scenes, "in").flag);
					 // isRecord takes the shown scene's flag for the in and out pages; the quiet
					 // page leaves it as it is.
					 isRecord=getScenebyName(scenes, "in").flag;
				 }
				
				listActive.setChecked(getScenebyName(scenes, "in").flag == 1 ? true
								 : false);
				
				break;
			case 2:

				 if (getScenebyName(scenes, "out").scene_exdevs != null
						 && getScenebyName(scenes, "out").scene_exdevs.size() > 0) {
					 listAway.getSceneAdater().refresh(
									 getScenebyName(scenes, "out"));
					 myFragmentPagerAdapter.notifyDataSetChanged();
					 MLog.e("exdev","outflag is: " + getScenebyName(scenes, "out").flag);
					 isRecord=getScenebyName(scenes, "out").flag;
				 }
				listAway.setChecked(getScenebyName(scenes, "out").flag == 1 ? true : false);
				 

				break;
			default:
				break;
			}

		}
	}


	/**
	 * Acts only for mSwitcherButton: each change flips isSwitch and sets isRecord to 1 when
	 * checked, 0 when not.
	 */
	@Override
	public void OnChanged(SwitcherButton switcherButton, boolean checkState) {
		if (switcherButton == mSwitcherButton) {
			MLog.e("exdev", "onchange");
			isSwitch = !isSwitch;
			isRecord = checkState == true ? 1 : 0;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Empties the list of cancelled request ids.
		if (mCancelledReqList != null) {
			mCancelledReqList.clear();
		}

	}

	/**
	 * Clears the shared static request context so it no longer refers to this activity's last
	 * request.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mCurrentRequestCtx = null;
	}

	@Override
	public void setCurrentRequest(mcld_ctx ctx) {
		mCurrentRequestCtx = ctx;

	}

	@Override
	public void setRequestId(long id) {
		mRequestId = id;
	}
	
	/**
	 * Once all three pages exist, the shown page's switch is reset from the app-wide isrecord
	 * value, where 1 means checked.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MLog.e("exdev", "sceneset onResume");
		if(fragmentList.size()==3){
			fragmentList.get(currentPage).setChecked(
					mApp.isrecord==1 ? true: false);
		}
	}

	/**
	 * Serves pages straight from the list it was given: it keeps a reference to that same list, so
	 * getCount follows later adds.
	 */
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		ArrayList<SceneFragment> list;

		public MyFragmentPagerAdapter(FragmentManager fm,
				ArrayList<SceneFragment> list) {
			super(fm);
			this.list = list;

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int position) {

			return list.get(position);

		}

	}

}
