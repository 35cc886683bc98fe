/*
 * Scans QR codes with a ZXingView and passes the decoded text on. The camera and recognition start
 * in onStart or when the preview is tapped, and stop in onStop. A decode calls
 * onScanQRCodeSuccess, which beeps and vibrates, lowercases the text and goes back to scanning if
 * the text has neither "id:" nor "password:". Otherwise it opens the add-device wizard when
 * started with adddev, or returns the text as the activity result.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenletro.cloud.McldActivityWizardAddDevSn;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.custom.qrcode.view.QRCodeView;
import com.fenletro.cloud.custom.qrcode.view.ZXingView;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.IOException;
import java.util.Locale;

public class McldActivityCapture extends McldActivity implements QRCodeView.Delegate {

	/**
	 * Shows the camera preview and decodes codes, reporting back to this activity, which is its
	 * delegate.
	 */
	ZXingView zXingView;
	private TextView scanTag;
	private Button inputMannual;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private ImageButton button_close;
	private static final float BEEP_VOLUME = 0.10f;
	private static final long VIBRATE_DURATION = 200L;
	private boolean vibrate;

	/**
	 * Rewinds the beep after each play so the prepared player can start again on the next scan
	 * without being prepared again.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};
	private boolean isAddDevice = false;
	private Boolean mStyleLux = false;
	private Boolean mStyleVimtag = false;
	public boolean isHybrid = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_capture"));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		inputMannual = (Button) findViewById(MResource.getViewIdByName(this, "button_manual"));
		button_close = (ImageButton) findViewById(MResource.getViewIdByName(this, "button_close"));
		button_close.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}

		});
		// The flag is set only when the string resource is exactly "true".
		String mStyleVimtagString = MResource.getStringValueByName(this, "mcs_style_vimtag", "false");
		if (mStyleVimtagString.equals("true")) {
			mStyleVimtag = true;
		}
		Intent intent = getIntent();
		isAddDevice = intent.getBooleanExtra("adddev", false);
		isHybrid = intent.getBooleanExtra("isHybrid", true);
		// The manual-entry button is shown only in add-device mode; it opens the wizard with
		// fromcapture false and an empty sn.
		if (isAddDevice) {
			inputMannual.setVisibility(View.VISIBLE);
			inputMannual.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("fromcapture", false);
					bundle.putString("sn", "");
					startActivity(createIntent(
							McldActivityWizardAddDevSn.class).putExtras(
							bundle));
				}
			});
		}

		setActivityTitle(MResource.getStringValueByName(this, "mcs_qrcode_scan"));
		setActivityBackEvent();
		init();
	}

	public void init() {
		zXingView = (ZXingView) findViewById(MResource.getViewIdByName(this, "zxingview"));
		zXingView.setResultHandler(this);
		scanTag = (TextView) findViewById(MResource.getViewIdByName(this, "scanTag"));
		scanTag.setVisibility(View.GONE);
		zXingView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				startScan();
			}
		});
		// The beep is turned off unless the ringer mode is normal, for example in silent or
		// vibrate mode; vibration is always on.
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	/**
	 * 描述：onStart中启动摄像头和识别.
	 */
	@Override
	public void onStart() {
		super.onStart();
		startScan();
	}

	/**
	 * 开始识别
	 * 
	 */
	public void startScan(){
		// Tapping the preview also calls this, so the user can restart recognition.
		zXingView.showScanRect();
		zXingView.startSpot();
	}
	/**
	 * 描述：onStop中停止摄像头和识别.
	 */
	@Override
	public void onStop() {
		super.onStop();
		// Releases the camera while the activity is not visible; onStart opens it again through
		// startScan.
		zXingView.stopCamera();
		zXingView.stopSpot();
	}

	@Override
	public void onDestroy() {
		// Frees the player's native resources when the activity is destroyed.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * 初始化音频
	 */
	public void initBeepSound() {
		// Builds the player only once. The raw descriptor is closed after setDataSource, and an
		// IOException leaves mediaPlayer null so playBeepSoundAndVibrate skips the sound.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					MResource.getRawIdByName(this, "beep"));
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				// BEEP_VOLUME 0.10 is one tenth of full volume on both channels.
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	/**
	 * 描述：Play beep sound and vibration
	 */
	public void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Vibrates for VIBRATE_DURATION, 200 ms.
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	
	public void onScanQRCodeSuccess(String result) {
		playBeepSoundAndVibrate();
		// Lowercasing with a fixed English locale makes the marker checks ignore case, so "ID:"
		// matches "id:"; a null result becomes empty and fails both checks.
		String result2 = result == null ? "" : result.toLowerCase(new Locale(
				"en", "US"));
		MLog.i("result------>>", result2);
		
		// The text is rejected only when both markers are missing, so text with just one of them
		// is accepted; startSpot lets the user scan again.
		if (  (! result2.contains("id:")) && (! result2.contains("password:"))) {
			showToast(MResource.getStringValueByName(this, "mcs_invalid_qrcode"));
			zXingView.startSpot();
		} else if(isAddDevice){	
				Bundle bundle = new Bundle();
				bundle.putString("result", result2);
				bundle.putBoolean("fromcapture", true);
				startActivity(createIntent(McldActivityWizardAddDevSn.class).putExtras(bundle));
		}else {
			// Otherwise the lowercased text goes back to the caller under "result" with RESULT_OK,
			// and the activity closes.
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", result2);
			resultIntent.putExtras(bundle);
			setResult(RESULT_OK, resultIntent);
			finish();
		}
		
	}

	
	public void onScanQRCodeOpenCameraError() {
		MLog.e("ScanQRCode", "open cameraError");
		// Shows the scanTag message that init hid.
		scanTag.setVisibility(View.VISIBLE);
	}

}
