// Stand-in for the datetimepicker library's RadialPickerLayout: the picker view of TimePickerDialog, here the platform's TimePicker.
package mirko.android.datetimepicker.time;

import android.content.Context;
import android.widget.TimePicker;

public class RadialPickerLayout extends TimePicker {

	public RadialPickerLayout(Context context) {
		super(context);
	}
}
