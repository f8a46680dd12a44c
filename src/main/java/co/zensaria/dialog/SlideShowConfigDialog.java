/*
 * Lets the user choose slide show settings (looping, showing descriptions and seconds per slide)
 * and passes them to the host activity when Start is pressed. The seek bar works in an offset
 * range. Its progress of 0 to 55 maps to 5 to 60 seconds by adding TIME_SLIDER_MIN, both when the
 * label is refreshed and when the result is sent.
 */
package co.zensaria.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import co.zensaria.R;

public class SlideShowConfigDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener, DialogInterface.OnClickListener {

	private static final int TIME_SLIDER_MIN = 5;
	private static final int TIME_SLIDER_MAX = 60;
	private static final int DEFAULT_TIME = 10;
	private TextView timeTextView;
	private CheckBox loopCheckBox;
	private CheckBox descriptionCheckBox;
	private SeekBar timeSeekBar;
	private OnSlideShowConfiguredListener onSlideShowConfiguredListener;
	private String secondsText;

	public SlideShowConfigDialog() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The listener is the host activity, so a dialog the system recreates finds it again.
		this.onSlideShowConfiguredListener = (OnSlideShowConfiguredListener) getActivity();
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle(R.string.dialog_config_title);

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_slide_show_config, null);

		this.loopCheckBox = (CheckBox) view.findViewById(R.id.loop_checkbox);
		this.loopCheckBox.setChecked(true);
		this.descriptionCheckBox = (CheckBox) view.findViewById(R.id.description_checkbox);
		this.timeSeekBar = (SeekBar) view.findViewById(R.id.time_seekbar);
		// The maximum is 60 − 5 = 55 because SeekBar progress starts at 0; the minimum is added
		// back when the value is read.
		this.timeSeekBar.setMax(TIME_SLIDER_MAX - TIME_SLIDER_MIN);
		this.timeSeekBar.setOnSeekBarChangeListener(this);
		this.timeTextView = (TextView) view.findViewById(R.id.time_textview);
		this.secondsText = getResources().getString(R.string.seconds);

		alertDialogBuilder.setView(view).setPositiveButton(R.string.dialog_config_start, this);
		// Progress 10 − 5 = 5 shows the default of 10 seconds. This runs after the listener, text
		// view and secondsText are in place, because the change from 0 to 5 calls
		// onProgressChanged, which writes the label.
		this.timeSeekBar.setProgress(DEFAULT_TIME - TIME_SLIDER_MIN);
		return alertDialogBuilder.create();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// For example, progress 25 gives 30 seconds, shown as "30" followed by a space and the
		// seconds string.
		int time = progress + TIME_SLIDER_MIN;
		this.timeTextView.setText(time + " " + this.secondsText);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// do nothing
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// do nothing
	}

	public interface OnSlideShowConfiguredListener {

		void onStartConfiguredSlideShow(boolean loop, boolean description, int time);
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// Only the positive button is registered, so which needs no check; the time sent is again
		// progress plus 5.
		if (this.onSlideShowConfiguredListener != null) {
			this.onSlideShowConfiguredListener.onStartConfiguredSlideShow(this.loopCheckBox.isChecked(), this.descriptionCheckBox.isChecked(), this.timeSeekBar.getProgress() + TIME_SLIDER_MIN);
		}
	}
}
