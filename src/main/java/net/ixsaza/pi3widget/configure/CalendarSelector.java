/*
 * Shows one row per Informant calendar, with a color badge and a check box, and a Done footer that
 * finishes with RESULT_OK. A box is ticked when CalendarHelper reports that calendar visible for
 * this widget. Toggling it writes the inverse into the hide pref, so the prefs record hidden
 * calendars, not shown ones.
 */
package net.ixsaza.pi3widget.configure;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;

import net.ixsaza.pi3contract.shared.ParcelableEntity;
import net.ixsaza.pi3widget.R;
import net.ixsaza.pi3widget.prefs.Prefs;

/**
 * Lists the Informant calendars with their color and a check box; unticking one hides its events
 * from the widget named by EXTRA_APPWIDGET_ID. Each change is stored at once.
 */
public class CalendarSelector extends ListActivity {
	int mAppWidgetId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the extra, the id is INVALID_APPWIDGET_ID, and prefs are still read and written
		// under that id.
		mAppWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		View done = getLayoutInflater().inflate(R.layout.selection_calendar_done, null);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		getListView().addFooterView(done);

		final ArrayList<ParcelableEntity> calendars = CalendarHelper.getCalendars(this);
		setListAdapter(new ArrayAdapter<ParcelableEntity>(this, R.layout.selection_calendar_item, calendars) {
			@Override
			public View getView(int position, View row, ViewGroup parent) {
				if (row == null) {
					row = getLayoutInflater().inflate(R.layout.selection_calendar_item, parent, false);
				}
				final ParcelableEntity calendar = getItem(position);
				Integer color = calendar.getEntityValues().getAsInteger("calendar_color");
				// Full alpha is ORed in so the badge is always opaque; a calendar without a color
				// gets 0, a transparent badge.
				row.findViewById(R.id.calendar_color_badge).setBackgroundColor(color == null ? 0 : 0xff000000 | color);
				CheckBox check = (CheckBox) row.findViewById(R.id.calendar_check_box);
				// Rows are recycled, so the old listener is removed before setChecked. Otherwise,
				// restoring this calendar's state would fire the previous calendar's listener and
				// overwrite its pref.
				check.setOnCheckedChangeListener(null);
				check.setText(calendar.getEntityValues().getAsString("calendar_displayName"));
				check.setChecked(!CalendarHelper.isHidden(CalendarSelector.this, mAppWidgetId, calendar));
				check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton button, boolean checked) {
						// Unticking stores true under this calendar's hide key, and ticking stores
						// false.
						Prefs.getInstance(CalendarSelector.this).setBoolean(
								CalendarHelper.getHiddenCalendarKey(calendar.getEntityValues().getAsString("_id")),
								mAppWidgetId, !checked);
					}
				});
				return row;
			}
		});
	}
}
