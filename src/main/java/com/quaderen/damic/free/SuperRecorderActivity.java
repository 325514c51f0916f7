/*
 * Hosts the recorder's microphone control, audio-effects dialog, options menu and permission
 * checks, with the audio work done by a native library reached through two JNI entry points that
 * take a numeric command code and a value. Saved effect settings live in static fields, so every
 * instance and the static helpers share them. StartMIC pushes those saved values to the engine.
 * The effects dialog edits working copies, sends each change to the engine straight away as a live
 * preview, then either saves the copies on OK or puts the saved values back into the engine on
 * cancel. The static mActivity must be set before any dialog or permission helper runs.
 */
package com.quaderen.damic.free;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class SuperRecorderActivity extends Fragment {

	static {
		// Runs once when the class is initialized, so the library is loaded before any native
		// method below can be called.
		System.loadLibrary("DaMICLib");
	}
	/**
	 * The first argument is the command code and the second the value for that command.
	 */
	public static native String JNIStringFunc(long n, String strValue);
	public static native long JNIRunFunc(long n, long lvalue);
	
	/**
	 * Saved effect settings: StartMIC sends them to the engine, the dialog copies them when it
	 * opens, and only its OK button writes them.
	 */
	static int confMICType = 0;
	static int confBassBoost = 0;
	static int confEqualizer = 0;
	static int confReverb = 0;

	/**
	 * Working copies used while the effects dialog is open; the dialog resets them from the saved
	 * values each time it is shown.
	 */
	int inputConfBassBoost = confBassBoost;
	int inputConfEqualizer = confEqualizer;
	int inputConfReverb = confReverb;
	/**
	 * Becomes true once the dialog has sent any edited value to the engine, so a cancel only
	 * restores the saved values when something was actually changed.
	 */
	boolean isEffectsNDKSeted = false;

	final static int timeUITick = 100;

	static boolean isRecordRun = false;
	static boolean isPlayRun = false;
	static	boolean 	isStoped = false;
	/**
	 * Set by the dialog's OK button whenever at least one saved effect value changes.
	 */
	static	boolean isSettingChanged = false;

	/**
	 * Shared by every instance and the static helpers; only AppLinkShare checks it for null.
	 */
	static AppCompatActivity mActivity;

	final static int MAX_STOP_IMG_CNT = 3;
	static Drawable arrImgStopBtn[] = new Drawable[MAX_STOP_IMG_CNT];

	/**
	 * Each menu id handled here returns true; any other id goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case ConstValue.MENU_ID_EFFECT: {
				ShowAudioEffects();
				return true;
			}

			case ConstValue.MENU_ID_APPS: {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("market://search?q=pub:ExamplePublisher"));
				startActivity(i);
				return true;
			}

			case ConstValue.MENU_ID_RATE: {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(ConstValue.STR_MAKET_URI));
				startActivity(i);
				return true;
			}

			case ConstValue.MENU_ID_SHARE_LINK: {
					AppLinkShare();
					return true;
			}

			case ConstValue.MENU_ID_PRIVACY_POLICY: {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://privacy.example/policy"));
				startActivity(i);
				return true;
			}

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * On versions before Honeycomb the dialog uses a fixed alert drawable, because the theme
	 * attribute used on later versions is not available there.
	 */
	void ShowPopupDeviceError(int str_id) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB ) {
			builder.setIcon(android.R.drawable.ic_dialog_alert);
		}
		else {
			builder.setIconAttribute(android.R.attr.alertDialogIcon);
		}
		builder.setTitle(R.string.diaTitleDeviceError);
		builder.setMessage(str_id);
		builder.setPositiveButton(R.string.diaOk, new DialogInterface.OnClickListener() 	{
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		builder.show();
	}

		/**
		 * OK opens the store page and then dismisses the dialog; Cancel only dismisses it.
		 */
		void ShowPopupUpdateNewVer() {

			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle(R.string.diaTitleUpdate);
			builder.setMessage(R.string.notifyEXIT_APP_USE_TIME_END);
			builder.setPositiveButton(R.string.diaOk, new DialogInterface.OnClickListener() 	{
				public void onClick(DialogInterface dialog, int whichButton) {

					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(ConstValue.STR_MAKET_URI));
					startActivity(i);
					dialog.dismiss();
				}   
			});

			builder.setNegativeButton(R.string.diaCancel, new DialogInterface.OnClickListener() 	{
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});


			builder.show();
		}


	/**
	 * Builds a store link from the running package name and offers it through a chooser; if no app
	 * can handle the send, the exception is caught and nothing is shown.
	 */
	void AppLinkShare() 	{
		
		if(null == mActivity) return;

		String textToSend = "https://play.google.com/store/apps/details?id=" + mActivity.getPackageName();

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT,	mActivity.getString(R.string.app_name) );
		sendIntent.putExtra(Intent.EXTRA_TEXT, textToSend);
		sendIntent.setType("text/plain");
		sendIntent.addFlags	(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		try {
			startActivity  (Intent.createChooser(sendIntent,  mActivity.getText(R.string.diaShareTitle) ));
		} catch (ActivityNotFoundException ex) {}

	}

	static	int	setMICType;
	/**
	 * Maps mode 0 to source value 3 and any other mode to 2, so StartMIC(1) sends 214 with 2, then
	 * 201 with 1. The three saved effects are sent last, so the engine starts with the values
	 * saved by the dialog.
	 */
	void StartMIC(int MIC_Type) {

		if(MIC_Type == 0) setMICType = 3;
		else setMICType = 2;

		// native command codes: 214 mic source, 201 mic mode, 1 install time,
		// 211 bass boost, 212 equalizer, 213 reverb
		JNIRunFunc(214, setMICType);
		JNIRunFunc(201,MIC_Type);
		JNIRunFunc(1, AppGlobal.gAppFirstInstallTime);
		JNIRunFunc(211,confBassBoost);
		JNIRunFunc(212,confEqualizer);
		JNIRunFunc(213,confReverb);
	}
	
	public void StopMIC()	{
		JNIRunFunc(2, 1);
	}
	
 	/**
 	 * Opens with the working copies equal to the saved values and the sent flag cleared, so a
 	 * fresh dialog never restores edits left over from a previous one.
 	 */
 	public void ShowAudioEffects() {
		
		inputConfBassBoost = confBassBoost;
		inputConfEqualizer = confEqualizer; 
		inputConfReverb = confReverb;
		isEffectsNDKSeted = false;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.audio_effects);

	LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View seekBarBassBoostLayout = inflater.inflate(R.layout.dialog_audio_effects,
				(ViewGroup) mActivity.findViewById(R.id.layout_audio_effects_root));

		final TextView textBass = (TextView) seekBarBassBoostLayout.findViewById(R.id.textBassBoost);
		final SeekBar seekBarBass= (SeekBar) seekBarBassBoostLayout.findViewById(R.id.seekBarBassBoost);
		seekBarBass.setEnabled(true);
		// The bass value ranges from 0 to 1000, and 0 is shown as the Off label.
		seekBarBass.setMax(1000);
		seekBarBass.setProgress(confBassBoost);
		if(inputConfBassBoost <= 0) textBass.setText(R.string.off);
		else textBass.setText(String.format("%d",inputConfBassBoost));

	// While the user drags, only the label follows the thumb; the engine gets one call when the
	// thumb is released. For example, a drag from 0 to 350 shows 350 during the drag, then on
	// release sends 211 with 350 and sets the sent flag.
	seekBarBass.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

		@Override	public void onStopTrackingTouch(SeekBar seekBar) {
					if(inputConfBassBoost != seekBarBass.getProgress() ) {
						isEffectsNDKSeted = true;
						inputConfBassBoost = seekBarBass.getProgress();
						JNIRunFunc(211,inputConfBassBoost);
						if(inputConfBassBoost <= 0) textBass.setText(R.string.off);
						else textBass.setText(String.format("%d",inputConfBassBoost));
					}
		}

		@Override	public void onStartTrackingTouch(SeekBar seekBar) { }

		@Override	public void onProgressChanged(SeekBar seekBar, int progress,	boolean fromUser) {
					if (true == fromUser) {
						if(progress <= 0) textBass.setText(R.string.off);
						else textBass.setText(String.format("%d",progress));
					}
		}
	});

		final Spinner spinner = (Spinner) seekBarBassBoostLayout.findViewById(R.id.spinnerDiaEqualizer);
		spinner.setOnItemSelectedListener(	new AdapterView.OnItemSelectedListener() {

			@Override public void onItemSelected(AdapterView<?> arg0, View view, int pos,long arg3) {

				// The guard skips the engine call when the selected position already matches the
				// working value, as it does when the spinner reports its starting selection.
				if(inputConfEqualizer != pos ) {
					isEffectsNDKSeted = true;
					inputConfEqualizer = pos ;
					JNIRunFunc(212,inputConfEqualizer);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {								}
			
		});


		// The preset list is built only while the shared list is null, so the engine is asked for
		// the count once. Position 0 is always Off, and each engine preset follows it, fetched by
		// combining its index into the string command code.
		if(null == AppGlobal.arrEqualizerPresets) {
			int equalizer_len = (int)JNIRunFunc(111, 842);

			AppGlobal.arrEqualizerPresets = new ArrayList();
			AppGlobal.arrEqualizerPresets.add(getString(R.string.off));

			for(int i = 0;i<equalizer_len;i++) {
				AppGlobal.arrEqualizerPresets.add(JNIStringFunc((i | 0x1c00),""));
			}
		}

		int nSize = AppGlobal.arrEqualizerPresets.size();
		ArrayAdapter adapter = new ArrayAdapter<String>(mActivity, R.layout.my_spinner_item,AppGlobal.arrEqualizerPresets );
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Keeps the saved index inside the list; with only Off present (size 1) and a saved value
		// of 4, the index becomes 0.
		if(confEqualizer >= nSize) confEqualizer = nSize - 1;
		spinner.setSelection(confEqualizer);
		
		

		final Spinner spinnerReverb = (Spinner) seekBarBassBoostLayout.findViewById(R.id.spinnerDiaReverb);
		spinnerReverb.setOnItemSelectedListener(	new AdapterView.OnItemSelectedListener() {

			@Override public void onItemSelected(AdapterView<?> arg0, View view, int pos,long arg3) {
				if(inputConfReverb != pos ) {
					isEffectsNDKSeted = true;
					inputConfReverb = pos ;
					JNIRunFunc(213,inputConfReverb);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {								}
		});

		ArrayAdapter adapterReverb = 	ArrayAdapter.createFromResource(mActivity, R.array.arrReverbPreset, R.layout.my_spinner_item);
		adapterReverb.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerReverb.setAdapter(adapterReverb);
		spinnerReverb.setSelection(confReverb);

		builder.setView(seekBarBassBoostLayout);
		builder.setPositiveButton(R.string.diaOk, new DialogInterface.OnClickListener() 	{
				public void onClick(DialogInterface dialog, int whichButton) {
						// Each working value that differs is copied into the saved settings.
						// Dismissing does not trigger the cancel listener, so the previewed values
						// stay in the engine.
						if(inputConfBassBoost != confBassBoost) {
							confBassBoost = inputConfBassBoost;
							isSettingChanged = true;
						}
						
						if(inputConfEqualizer != confEqualizer) {
							confEqualizer = inputConfEqualizer;
							isSettingChanged = true;
						}
						
						if(inputConfReverb != confReverb) {	
							confReverb = inputConfReverb;
							isSettingChanged = true;
						}				
						dialog.dismiss();
					}   
			});
		
		builder.setNegativeButton(R.string.diaCancel, new DialogInterface.OnClickListener() 	{
			public void onClick(DialogInterface dialog, int whichButton) {
					// Uses cancel rather than dismiss so that the cancel listener runs and undoes
					// the preview.
					dialog.cancel();
				}
			});

		// Cancel, the back key and a touch outside all cancel the dialog.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() 	{
			public void onCancel(DialogInterface dialog) {
					// restore the saved effects in the native engine
					if(true == isEffectsNDKSeted) {
						isEffectsNDKSeted = false;
						JNIRunFunc(211,confBassBoost);
						JNIRunFunc(212,confEqualizer);
						JNIRunFunc(213,confReverb);
					}
				}
			});

		builder.show();

	}

	/**
	 * Only asks on Marshmallow and later, using request code 101. It includes phone state, which
	 * IsCheckPermissionsRec does not test.
	 */
	public static void ShowPermissionsReq() {


		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.READ_PHONE_STATE}, 101);
		}

	}

	/**
	 * Returns false as soon as either the record-audio or the modify-audio-settings permission is
	 * missing; phone state is checked separately.
	 */
	public static boolean IsCheckPermissionsRec() {


		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) return true;

		if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) return false;
		if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED) return false;

		return true;
	}

	public static boolean IsCheckPermissionsPhoneState(Context context) {


		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) return true;

		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) return true;
		return false;
	}

	/**
	 * When a permission is missing it shows a toast, starts the request and returns false, so the
	 * caller has to stop there. The grant arrives later through the activity's permission-result
	 * callback.
	 */
	public static boolean PermissionRecStart() {

		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) return true;

		if(false == IsCheckPermissionsRec()) {
			AppGlobal.ShowToast(mActivity, mActivity.getString(R.string.permission_required));
			ShowPermissionsReq();
			return false;
		}

		return true;
	}

}
