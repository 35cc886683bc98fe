/*
 * Every screen extends this class. onCreate fills the shared fields, reads the style flags and
 * registers the activity with ExitAppUtils. onDestroy unregisters it, cancels the request last
 * passed to setCurrentRequest and closes the dialogs. Agent replies arrive through AgentHandler,
 * which drops them once the activity is destroyed, so subclasses put their reply code in
 * handleMsg. The progress dialog and the loading spinner are each created once and reused, and
 * dismissProgressDialog closes both. Each dialog builder skips showing while the activity is
 * finishing.
 */
package com.fenletro.cloud.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.ExitAppUtils;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.bean.mcld.mcld_ctx;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.listener.OnSingleDialogListener;
import com.fenletro.cloud.utils.DialogUtil;
import com.fenletro.util.MResource;

/**
 * Base of the app's activities: the app and display fields, toasts, progress and confirm
 * dialogs, the title bar (ids textview_title and button_back), and the pending agent request,
 * which is cancelled when the screen is destroyed.
 */
public class McldActivity extends FragmentActivity {
	/** Shown by ErrorUtils for "err.network". */
	public static final int DIALOG_ID_NETWORK = 101;

	/**
	 * Null until onCreate runs.
	 */
	public McldApp mApp;
	public Activity activity;
	public DisplayMetrics mDisplayMetrics;
	public NotificationManager notificationManager;
	public Notification notification;
	/**
	 * Stays empty if the package lookup fails.
	 */
	public String mVersionName = "";
	/**
	 * Each style flag is true only when isStyle finds the text "true" under the resource name;
	 * isStyle passes "false" as the default.
	 */
	public boolean mStyleVimtag;
	public boolean mStyleEbit;
	public boolean mStyleMIPC;
	public boolean mStyleVsmaHome;
	public boolean mStyleLux;
	public DialogUtil dialogUtil;
	public Dialog alert;

	private ProgressDialog mProgressDialog;
	private Dialog mLoadingDialog;
	private Toast mToast;
	/**
	 * Only one request is tracked. A later setCurrentRequest replaces it, and the replaced one is
	 * no longer cancelled on destroy.
	 */
	private mcld_ctx mCurrentRequest;
	private long mRequestId;

	/** Reply handler for agent requests: subclasses override handleMsg. */
	public class AgentHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after the screen is gone is dropped.
			if (isDestroyed()) {
				return;
			}
			handleMsg(msg);
		}

		/**
		 * Empty by default, so a plain AgentHandler ignores its replies.
		 */
		public void handleMsg(Message msg) {
		}
	}

	/** Result of scanQRcode: {id, password}, or null when the text holds no id. */
	public interface OnScanQRcodeListener {
		void scanComplete(String... str);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (McldApp) getApplication();
		activity = this;
		mDisplayMetrics = getResources().getDisplayMetrics();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		try {
			mVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The catch leaves the version name empty.
			mVersionName = "";
		}
		mStyleVimtag = isStyle("mcs_style_vimtag");
		mStyleEbit = isStyle("mcs_style_ebit");
		mStyleMIPC = isStyle("mcs_style_mipc");
		mStyleVsmaHome = isStyle("mcs_style_vsmahome");
		mStyleLux = isStyle("mcs_style_luxcam");
		dialogUtil = new DialogUtil(this);
		// Paired with delActivity at the start of onDestroy.
		ExitAppUtils.getInstance().addActivity(this);
	}

	private boolean isStyle(String name) {
		return "true".equals(MResource.getStringValueByName(this, name, "false"));
	}

	@Override
	protected void onDestroy() {
		ExitAppUtils.getInstance().delActivity(this);
		// A request is cancelled only when one was registered and the agent is there. Clearing the
		// field keeps it from being cancelled twice.
		if (mCurrentRequest != null && mApp != null && mApp.mAgent != null) {
			mApp.mAgent.req_cancel(mCurrentRequest);
			mCurrentRequest = null;
		}
		// The dialogs close before super.onDestroy so that no dialog window is left showing for
		// the destroyed activity.
		dismissProgressDialog();
		if (dialogUtil != null) {
			dialogUtil.dismissDialog();
		}
		super.onDestroy();
	}

	public void setCurrentRequest(mcld_ctx ctx) {
		mCurrentRequest = ctx;
	}

	public void setRequestId(long id) {
		mRequestId = id;
	}

	/** An intent for cls that carries this screen's "SerialNumber" on. */
	public Intent createIntent(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		// A missing intent or extra leaves the new intent without "SerialNumber".
		String sn = getIntent() == null ? null : getIntent().getStringExtra("SerialNumber");
		if (sn != null) {
			intent.putExtra("SerialNumber", sn);
		}
		return intent;
	}

	public DisplayMetrics getDisplayMetrics() {
		return mDisplayMetrics;
	}

	// ---------- title bar ----------

	public void setActivityTitle(String title) {
		TextView titleView = (TextView) findViewById(MResource.getViewIdByName(this, "textview_title"));
		// Layouts without textview_title still get the window title.
		if (titleView != null) {
			titleView.setText(title);
		}
		setTitle(title);
	}

	public void setActivityBackEvent() {
		View back = findViewById(MResource.getViewIdByName(this, "button_back"));
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	// ---------- toasts ----------

	public void showToast(String msg) {
		showToastCustom(msg, Toast.LENGTH_SHORT);
	}

	public void showToast(boolean isGoodMsg, String msg) {
		showToastCustom(msg, Toast.LENGTH_SHORT);
	}

	public void showLongToast(String msg) {
		showToastCustom(msg, Toast.LENGTH_LONG);
	}

	public void showLongToast(boolean isGoodMsg, String msg) {
		showToastCustom(msg, Toast.LENGTH_LONG);
	}

	/** Shows msg for duration (a Toast length); empty text shows nothing and a newer toast replaces the old. */
	public void showToastCustom(String msg, int duration) {
		// Empty or null text and a finishing activity both show nothing.
		if (TextUtils.isEmpty(msg) || isFinishing()) {
			return;
		}
		// The previous toast is cancelled, so quick messages do not queue up; only the latest one
		// shows.
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(this, msg, duration);
		mToast.show();
	}

	/** Shows the text for an error code from the device SDK. */
	public void showErrFromSdk(String result) {
		if (result != null) {
			showToast(com.fenletro.cloud.ErrorCode.getErrorInfo(this, result));
		}
	}

	// ---------- progress ----------

	public void displayProgressDialog() {
		displayProgressDialog(null, false);
	}

	public void displayProgressDialog(boolean cancelable) {
		displayProgressDialog(null, cancelable);
	}

	public void displayProgressDialog(String msg) {
		displayProgressDialog(msg, false);
	}

	public void displayProgressDialog(String msg, boolean cancelable) {
		if (isFinishing()) {
			return;
		}
		// One ProgressDialog per activity. Each call updates its message and cancelable flag.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.setCancelable(cancelable);
		// When the dialog is already showing, only its text and cancelable flag change, and no
		// second window opens.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void displayLoadingDialog() {
		displayLoadingDialog(false, this);
	}

	/** A bare spinner; the back key goes to onkeydown() first, which may consume it. */
	public void displayLoadingDialog(boolean cancelable, Context context) {
		if (isFinishing()) {
			return;
		}
		// The spinner is created with the context of the first call. Later calls reuse that dialog
		// even when they pass another context.
		if (mLoadingDialog == null) {
			mLoadingDialog = new Dialog(context);
			mLoadingDialog.setContentView(new ProgressBar(context));
			mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// The back key is consumed only on key release and only when onkeydown returns
					// true. Otherwise the dialog handles back itself and closes only if it is
					// cancelable.
					return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
							&& onkeydown();
				}
			});
		}
		mLoadingDialog.setCancelable(cancelable);
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
	}

	/** Back pressed on the loading dialog: true consumes the key. */
	public Boolean onkeydown() {
		// The key listener unboxes this result, so an override must return true or false, not
		// null.
		return false;
	}

	/** Closes the progress and the loading dialog. */
	public void dismissProgressDialog() {
		// Either dialog may never have been created.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	// ---------- dialogs (each is shown when created, and returned) ----------

	public Dialog createConfirmDialog(String msg, OnConfirmDialogListener listener) {
		// Id 0 serves a dialog whose listener does not tell dialogs apart.
		return createConfirmDialog(0, msg, listener);
	}

	public Dialog createConfirmDialog(int id, String msg, OnConfirmDialogListener listener) {
		// The title and the button texts come from the mcs_prompt, mcs_ok and mcs_cancel strings.
		return createConfirmDialog(this, id, string("mcs_prompt"), msg, string("mcs_ok"), string("mcs_cancel"), listener);
	}

	public Dialog createConfirmDialog(int id, String title, String msg, String positive, String negative,
			OnConfirmDialogListener listener) {
		return createConfirmDialog(this, id, title, msg, positive, negative, listener);
	}

	public Dialog createConfirmDialog(Context context, final int id, String title, String msg, String positive,
			String negative, final OnConfirmDialogListener listener) {
		Dialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (listener != null) {
							// The id goes back to the listener, so one listener can serve several
							// dialogs.
							listener.positive(id);
						}
					}
				}).setNegativeButton(negative, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (listener != null) {
							listener.negative(id);
						}
					}
				}).create();
		// While the activity is finishing, the dialog is returned but not shown.
		showDialogSafely(dialog);
		return dialog;
	}

	/** A dialog around view; the negative button is there only when showNegative is true. */
	public Dialog createCustomViewDialog(final int id, String title, String msg, View view, String positive,
			boolean showNegative, String negative, final OnConfirmDialogListener listener) {
		// A view can have only one parent. It is detached from any earlier dialog or layout first,
		// because setView would otherwise throw when the dialog adds it.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setView(view)
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (listener != null) {
							listener.positive(id);
						}
					}
				});
		if (showNegative) {
			builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					if (listener != null) {
						listener.negative(id);
					}
				}
			});
		}
		Dialog dialog = builder.create();
		showDialogSafely(dialog);
		return dialog;
	}

	public void createAlert(String msg, OnSingleDialogListener listener) {
		createAlert(string("mcs_prompt"), msg, string("mcs_ok"), listener);
	}

	/** A one-button alert, kept in the field alert. */
	public void createAlert(String title, String msg, String button, final OnSingleDialogListener listener) {
		// Each call replaces alert. An earlier alert that is still showing stays open but is no
		// longer held by the field.
		alert = new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
				.setPositiveButton(button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (listener != null) {
							listener.dialogClick();
						}
					}
				}).create();
		showDialogSafely(alert);
	}

	private void showDialogSafely(Dialog dialog) {
		if (!isFinishing()) {
			dialog.show();
		}
	}

	private String string(String name) {
		return MResource.getStringValueByName(this, name);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only the network dialog is built here. Other ids go to the framework default, which
		// returns null.
		if (id == DIALOG_ID_NETWORK) {
			return new AlertDialog.Builder(this).setTitle(string("mcs_prompt"))
					.setMessage(string("mcs_available_network")).setPositiveButton(string("mcs_ok"), null).create();
		}
		return super.onCreateDialog(id);
	}

	// ---------- helpers ----------

	/** Sets the list's height to the sum of its rows and dividers, for a list inside a scroll view. */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// For example, 3 rows of 48 px with 2 px dividers give 3*48 + 2*2 = 148 px.
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every row is built fresh, with no view to reuse, and measured with no size limit.
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, hence count - 1. Math.max keeps an empty list at 0
		// rather than subtracting one divider.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	public int booleanToInteger(boolean value) {
		return value ? 1 : 0;
	}

	public boolean integerToBoolean(int value) {
		// Any non-zero value counts as true, so 2 gives true.
		return value != 0;
	}

	public void HideSoftKeyBoard(Context context) {
		View focus = getCurrentFocus();
		// Without a focused view there is no window token, and the keyboard is left as it is.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * Reads the text of a scanned QR code (as McldActivityCapture returns it, lower case):
	 * "id:" gives the first value and "password:" the second; each value runs to the next
	 * comma, semicolon, space or line end. No id gives null.
	 */
	public void scanQRcode(String result, OnScanQRcodeListener listener) {
		String id = qrValue(result, "id:");
		if (TextUtils.isEmpty(id)) {
			// The cast passes a null array rather than an array holding one null.
			listener.scanComplete((String[]) null);
			return;
		}
		String pass = qrValue(result, "password:");
		// An id with no password gives an empty password, never null: "id:abc" gives ("abc", "").
		listener.scanComplete(id, pass == null ? "" : pass);
	}

	private static String qrValue(String text, String key) {
		if (text == null) {
			return null;
		}
		// Matching is case sensitive.
		int start = text.indexOf(key);
		// "ssid:" is not "id:": the key must start the text or follow a separator.
		while (start > 0 && Character.isLetterOrDigit(text.charAt(start - 1))) {
			// Trace for "ssid:x id:y": the first hit is at 2, inside "ssid", after an 's', so the
			// search resumes at 3 and finds 7, after a space. A key at index 0 is taken as it is.
			start = text.indexOf(key, start + 1);
		}
		if (start < 0) {
			// -1 means no match, and a match in the middle of a word only leads on to the next
			// search.
			return null;
		}
		start += key.length();
		int end = start;
		// A key at the very end of the text gives an empty value. "id:" alone gives "", which
		// scanQRcode reports as null.
		while (end < text.length() && ",; \r\n\t".indexOf(text.charAt(end)) < 0) {
			end++;
		}
		return text.substring(start, end);
	}
}
