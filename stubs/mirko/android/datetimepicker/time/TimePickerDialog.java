// Stand-in for the datetimepicker library's TimePickerDialog: a time picker dialog over the platform's TimePicker that calls back onTimeSet.
package mirko.android.datetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class TimePickerDialog extends DialogFragment {
	public interface OnTimeSetListener {
		void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
	}

	private OnTimeSetListener listener;
	private int hourOfDay;
	private int minute;
	private boolean is24HourMode;

	public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
		TimePickerDialog dialog = new TimePickerDialog();
		dialog.listener = listener;
		dialog.hourOfDay = hourOfDay;
		dialog.minute = minute;
		dialog.is24HourMode = is24HourMode;
		return dialog;
	}

	/**
	 * The library builds its radial view and Done button in onCreateView; this stub returns an
	 * AlertDialog from onCreateDialog, whose OK reads the TimePicker.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final RadialPickerLayout picker = new RadialPickerLayout(getActivity());
		picker.setIs24HourView(is24HourMode);
		picker.setCurrentHour(hourOfDay);
		picker.setCurrentMinute(minute);
		return new AlertDialog.Builder(getActivity())
				.setView(picker)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						picker.clearFocus();
						hourOfDay = picker.getCurrentHour();
						minute = picker.getCurrentMinute();
						if (listener != null) {
							listener.onTimeSet(picker, hourOfDay, minute);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
