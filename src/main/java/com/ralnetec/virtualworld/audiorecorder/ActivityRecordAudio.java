package com.ralnetec.virtualworld.audiorecorder;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.fragments.FragmentHomeShare;
import com.ralnetec.virtualworld.fragments.FragmentMessageCurrent;
import com.ralnetec.virtualworld.services.ShareService;
import com.ralnetec.virtualworld.settings.Settings;
import com.ralnetec.virtualworld.utils.FileUtils;
import com.ralnetec.virtualworld.utils.Utils;
import com.hoangcaodevsdk.controllers.AnimationController;
import com.hoangcaodevsdk.controllers.ToastController;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice clip into FileUtils' AudioUpload folder. "Done" hands the file to the flow saved
 * with vSaveAudioForType (share or chat message) and closes; "back" closes without handing over.
 * The caller opens its dialog when it comes back to the front.
 */
public class ActivityRecordAudio extends Activity implements View.OnClickListener {

	public static int audioForTypeShare = 1;
	public static int audioForTypeMessage = 2;
	private static String audioForType = "audioForType";

	private MediaRecorder recorder;
	private Chronometer chrRecord;
	private Button btRecord;
	private String recordingPath = "";
	// The last finished recording; "" while there is none
	private String audioPath = "";

	/**
	 * Stored before this activity starts; it is started with no extras.
	 */
	public static void vSaveAudioForType(Context context, int type) {
		SharedPreferences sp = context.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
		sp.edit().putInt(audioForType, type).commit();
	}

	private static int getAudioForType(Context context) {
		SharedPreferences sp = context.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
		return sp.getInt(audioForType, audioForTypeShare);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_audio);

		ImageButton ibHeaderLeft = (ImageButton) findViewById(R.id.ibHeaderLeft);
		ImageButton ibHeaderRight = (ImageButton) findViewById(R.id.ibHeaderRight);
		TextView tvHeaderTitle = (TextView) findViewById(R.id.tvHeaderTitle);
		ibHeaderLeft.setImageResource(R.drawable.ic_back_white);
		ibHeaderRight.setImageResource(R.drawable.ic_ok_white);
		tvHeaderTitle.setText(getString(R.string.activityTitleRecordAudio));

		chrRecord = (Chronometer) findViewById(R.id.chrRecord);
		btRecord = (Button) findViewById(R.id.btRecord);

		ibHeaderLeft.setOnClickListener(this);
		ibHeaderRight.setOnClickListener(this);
		btRecord.setOnClickListener(this);
	}

	private void vStartRecord() {
		if (!Utils.isSDCardOK(FileUtils.folderMain + "/" + FileUtils.folderAudioUpload)) {
			ToastController.vToastSDCardNotOK(this);
			return;
		}
		recordingPath = FileUtils.folderSystem + "/" + FileUtils.folderMain + "/" + FileUtils.folderAudioUpload
				+ "/" + "Audio_" + System.currentTimeMillis() + ".m4a";
		// AAC in MP4: what MediaPlayer plays back in DialogShareAudio and DialogSendAudio
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(recordingPath);
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			// No microphone, or it is in use
			e.printStackTrace();
			recorder.release();
			recorder = null;
			ToastController.vToastShort(this, getString(R.string.toastRecordAudioError));
			return;
		}
		audioPath = "";
		chrRecord.setBase(SystemClock.elapsedRealtime());
		chrRecord.start();
		btRecord.setText(getString(R.string.buttonRecordStop));
	}

	private void vStopRecord() {
		if (recorder == null) {
			return;
		}
		chrRecord.stop();
		btRecord.setText(getString(R.string.buttonRecordStart));
		try {
			recorder.stop();
			audioPath = recordingPath;
		} catch (RuntimeException e) {
			// Stopped before any sound was written: the file is unusable
			new File(recordingPath).delete();
		}
		recorder.release();
		recorder = null;
	}

	private void vDone() {
		if (getAudioForType(this) == audioForTypeMessage) {
			FragmentMessageCurrent.vSaveAudioPath(this, audioPath);
			FragmentMessageCurrent.isEnableDialogSendAudio = true;
		} else {
			ShareService.vSaveFilePath(this, audioPath);
			FragmentHomeShare.isEnableDialogShareAudio = true;
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		AnimationController.vAnimationClick(v);
		switch (v.getId()) {
		case R.id.ibHeaderLeft:
			finish();
			break;
		case R.id.ibHeaderRight:
			vStopRecord();
			if (audioPath.length() > 0) {
				vDone();
			} else {
				btRecord.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
			}
			break;
		case R.id.btRecord:
			if (recorder == null) {
				vStartRecord();
			} else {
				vStopRecord();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		// Frees the microphone when the screen goes away; the clip so far is kept
		vStopRecord();
		super.onPause();
	}
}
