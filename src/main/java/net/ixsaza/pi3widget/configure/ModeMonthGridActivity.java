/*
 * Builds a settings screen in code for a month-grid widget, where the user switches tasks, events
 * and notes on or off, picks a start-time display mode and opens the calendar selector. onCreate
 * fills the four values from defaults and then from per-widget Prefs entries, or from the saved
 * instance state when the activity is re-created. onSaveInstanceState writes the same keys back,
 * so rotation keeps edits that have not been returned yet. Each row's click handler changes one
 * field and then calls refreshLabels, which redraws every indicator from the fields. The finish
 * button checks the choices and returns them as result extras; this code does not write Prefs.
 */
package net.ixsaza.pi3widget.configure;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import net.ixsaza.pi3widget.R;
import net.ixsaza.pi3widget.controls.BaseItemView;
import net.ixsaza.pi3widget.prefs.Prefs;
import net.ixsaza.pi3widget.shared.Utils;
import net.ixsaza.pi3widget.InformantWidget;

public class ModeMonthGridActivity extends Activity {
	/**
	 * Text size passed to the constructor of every BaseItemView row on this screen.
	 */
	public static final int FONT_SIZE = 19;

	BaseItemView mShowEventsView;
	BaseItemView mShowTasksView;
	BaseItemView mShowNotesView;
	BaseItemView mShowStartTimeView;
	BaseItemView mCalendarSelector;

	/**
	 * Checked and unchecked frames of the theme's multiple-choice indicator; both stay null if the
	 * theme lookup yields nothing, and the rows then show no icon.
	 */
	Drawable mCheckBoxOn;
	Drawable mCheckBoxOff;

	// Values stored are widget specific
	boolean mShowTasks;
	boolean mShowEvents;
	boolean mShowNotes;
	int mShowStartTime;
	/**
	 * Read from the launching intent on first start and from saved state afterwards; it keys the
	 * Prefs lookups and is handed to CalendarSelector and CalendarHelper.
	 */
	int mAppWidgetId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get checkbox drawable
		int[] attr = { android.R.attr.listChoiceIndicatorMultiple };
		TypedArray a = getTheme().obtainStyledAttributes(attr);
		if (a!= null && a.length()>0) {
			// mutate() keeps the following setState calls from changing a drawable shared with
			// other views. getCurrent() takes the frame for the state just set, so the unchecked
			// frame must be captured before the state is switched to checked.
			Drawable d = a.getDrawable(0).mutate();
			d.setState( new int[] { android.R.attr.state_enabled } );
			mCheckBoxOff = d.getCurrent();
			d.setState( new int[] { android.R.attr.state_checked, android.R.attr.state_enabled } );
			mCheckBoxOn = d.getCurrent();
		}
		// Recycled whether or not it held a value.
		if (a != null)
			a.recycle();
		
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// Get a margin
		int margin = Utils.scale(this, 5);

		// Information
		linearLayout.addView(Utils.getTextView(this, R.string.label_month_grid_info));
		// Spacer
		linearLayout.addView(Utils.getSeparatorView(this));

		// A null bundle means a fresh launch, so values come from Prefs; otherwise the values
		// saved by onSaveInstanceState are used and Prefs is not read.
		if (savedInstanceState==null) {
			// Set some default values
			mShowTasks = true;
			mShowEvents = true;
			mShowNotes = true;
			// These defaults stay whenever Prefs has no key for this widget, so a new widget
			// starts with all three sources on and no start time shown.
			mShowStartTime = InformantWidget.SHOW_START_TIME_NONE;
			// Get id
			mAppWidgetId = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
			// Load stored values, if set
			Prefs prefs = Prefs.getInstance(this);
			// Each key is checked with contains first, so a missing key keeps its default instead
			// of taking a Prefs fallback value.
			if (prefs.contains("showTasks", mAppWidgetId)) {
				mShowTasks = prefs.getBoolean("showTasks", mAppWidgetId);
			}
			if (prefs.contains("showEvents", mAppWidgetId)) {
				mShowEvents = prefs.getBoolean("showEvents", mAppWidgetId);
			}
			if (prefs.contains("showNotes", mAppWidgetId)) {
				mShowNotes = prefs.getBoolean("showNotes", mAppWidgetId);
			}
			if (prefs.contains("showStartTimeSetting", mAppWidgetId)) {
				mShowStartTime = prefs.getInt("showStartTimeSetting", mAppWidgetId);
			}
		} else {
			// Restore state
			mShowTasks = savedInstanceState.getBoolean("showTasks");
			mShowEvents = savedInstanceState.getBoolean("showEvents");
			mShowNotes = savedInstanceState.getBoolean("showNotes");
			mShowStartTime = savedInstanceState.getInt("showStartTimeSetting");
			// The keys read here must match the ones written in onSaveInstanceState.
			mAppWidgetId = savedInstanceState.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
		}

		// Each row shows a fixed label in its left text view, and refreshLabels fills its right
		// text view with the current value.
		mShowTasksView = new BaseItemView(this, null, false, FONT_SIZE, 0);
		mShowTasksView.getLeftTextView().setText(R.string.label_show_tasks);
		linearLayout.addView(mShowTasksView);
		mShowTasksView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShowTasks = !mShowTasks;
				refreshLabels();
			}
		});
		
		// Spacer
		linearLayout.addView(Utils.getSeparatorView(this));

		mShowEventsView = new BaseItemView(this, null, false, FONT_SIZE, 0);
		mShowEventsView.getLeftTextView().setText(R.string.label_show_events);
		linearLayout.addView(mShowEventsView);
		mShowEventsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShowEvents = !mShowEvents;
				refreshLabels();
			}
		});
		
		// Spacer
		linearLayout.addView(Utils.getSeparatorView(this));

		mShowNotesView = new BaseItemView(this, null, false, FONT_SIZE, 0);
		mShowNotesView.getLeftTextView().setText(R.string.label_show_notes);
		linearLayout.addView(mShowNotesView);
		mShowNotesView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShowNotes = !mShowNotes;
				refreshLabels();
			}
		});
		
		// Spacer
		linearLayout.addView(Utils.getSeparatorView(this));

		mShowStartTimeView = new BaseItemView(this, null, false, FONT_SIZE, 0);
		mShowStartTimeView.getLeftTextView().setText(R.string.label_show_start_time);
		linearLayout.addView(mShowStartTimeView);
		mShowStartTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ModeMonthGridActivity.this);
                // Start time modes: none, short, long
                int[] type = { InformantWidget.SHOW_START_TIME_NONE, InformantWidget.SHOW_START_TIME_SHORT, InformantWidget.SHOW_START_TIME_LONG };
                CharSequence[] items = new CharSequence[type.length];
                int i=0;
                // Stays -1 when mShowStartTime matches none of the three modes, and then no item
                // is pre-checked in the dialog.
                int index = -1;
                for (int t : type) {
                	if (t==mShowStartTime)
                		index = i;
                	// items is filled in the same order as type, so a dialog position lines up
                	// with the mode at that index.
                	items[i++] = getString(getSelectedPositionLabel(t));
                }
                builder.setTitle(R.string.label_select_value);
                
                builder.setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
                	@Override
                	public void onClick(DialogInterface dialog, int which) {
                		dialog.dismiss();
                		// which is the tapped row's position in the order of type (0, 1 or 2), and
                		// it is stored as given.
                		mShowStartTime = which;
                		refreshLabels();
                	}
                });
                builder.show();
				
			}
		});
		
		// Spacer
		linearLayout.addView(Utils.getSeparatorView(this));

		// Calendar selector
		mCalendarSelector = new BaseItemView(this, null, false, FONT_SIZE, 0);
		mCalendarSelector.getLeftTextView().setText(R.string.label_select_visible_calendars);
		linearLayout.addView(mCalendarSelector);
		mCalendarSelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs for a result; onActivityResult refreshes this row's title when the selector
				// returns, whatever its result code.
				Intent i = new Intent(ModeMonthGridActivity.this, CalendarSelector.class);
				i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
				startActivityForResult(i, InformantWidget.CALENDAR_SELECTOR_REQUEST_CODE);
			}
		});
		// Spacer
		linearLayout.addView(Utils.getSeparatorView(this));

		// Layout for buttons: THIS is a relative layout
		RelativeLayout buttonsLayout = new RelativeLayout(this);
		buttonsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Top padding of five scaled margins separates the buttons from the last row.
		buttonsLayout.setPadding(0, margin*5, 0, 0);
		linearLayout.addView(buttonsLayout);

		Button cancel = new Button(this);
		cancel.setText(R.string.button_back);
		// Each button is as wide as the shorter screen side divided by 2.5; if getMinScreenSide
		// returns 720, each button gets 288, leaving a gap between the left and right buttons.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Utils.getMinScreenSide(this) / 2.5F),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		cancel.setLayoutParams(params);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Not interested in results
				finish();
			}
		});
		buttonsLayout.addView(cancel);

		Button done = new Button(this);
		done.setText(R.string.button_finish);
		params = new RelativeLayout.LayoutParams((int) (Utils.getMinScreenSide(this) / 2.5F),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		done.setLayoutParams(params);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At least one source has to be selected
				if (!mShowEvents && !mShowTasks && !mShowNotes) {
					// With all three sources off, a message is shown and the screen stays open.
					Utils.showDialog(ModeMonthGridActivity.this, R.string.message_no_selected_items);
					return;
				}
				// Check if calendar is selected
				if (mShowEvents && !CalendarHelper.hasSelectedCalendars(ModeMonthGridActivity.this, mAppWidgetId)) {
					// Showing events also needs at least one calendar selected for this widget, as
					// reported by CalendarHelper.
					Utils.showDialog(ModeMonthGridActivity.this, R.string.message_enable_calendar);
					return;
				}
				// Return
				Intent intent = new Intent();
				// The extra keys match the Prefs keys read in onCreate.
				intent.putExtra("showEvents", mShowEvents);
				intent.putExtra("showTasks", mShowTasks);
				intent.putExtra("showNotes", mShowNotes);
				intent.putExtra("showStartTimeSetting", mShowStartTime);
				// Only this path sets RESULT_OK; the back button finishes without setResult, so
				// the caller gets the default cancelled result.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		buttonsLayout.addView(done);

		// Refresh labels
		refreshLabels();
		
		// Update Calendar
		updateCalendarsList();

		// Wrapping in a ScrollView lets the rows and buttons scroll when they exceed the screen
		// height.
		ScrollView sv = new ScrollView(this);
		sv.addView(linearLayout);

		setContentView(sv);
		
	}

	/**
	 * Redraws every row from the current fields; it uses all four row views, so it may run only
	 * after onCreate has built them. The checkbox rows get a blank text with the indicator drawn
	 * at the right edge.
	 */
	public void refreshLabels() {
		mShowTasksView.getRightTextView().setText(" ");
		mShowEventsView.getRightTextView().setText(" ");
		mShowNotesView.getRightTextView().setText(" ");
		mShowStartTimeView.getRightTextView().setText(" ");
		mShowTasksView.getRightTextView().setCompoundDrawablesWithIntrinsicBounds(null, null, mShowTasks ? mCheckBoxOn : mCheckBoxOff, null);
		mShowEventsView.getRightTextView().setCompoundDrawablesWithIntrinsicBounds(null, null, mShowEvents ? mCheckBoxOn : mCheckBoxOff, null);
		mShowNotesView.getRightTextView().setCompoundDrawablesWithIntrinsicBounds(null, null, mShowNotes ? mCheckBoxOn : mCheckBoxOff, null);
		// Overwrites the blank set above with the label of the current start-time mode.
		mShowStartTimeView.getRightTextView().setText(getSelectedPositionLabel(mShowStartTime));
	}

	/**
	 * Replaces the static label set in onCreate with a title built by CalendarHelper from this
	 * widget's calendar selection.
	 */
	private void updateCalendarsList() {
		mCalendarSelector.getLeftTextView().setText(CalendarHelper.getCalendarSpannedTitle(this, mAppWidgetId));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Set values
		outState.putBoolean("showTasks", mShowTasks);
		outState.putBoolean("showEvents", mShowEvents);
		outState.putBoolean("showNotes", mShowNotes);
		outState.putInt("showStartTimeSetting", mShowStartTime);
		// The widget id is saved too, because the restore branch of onCreate does not read the
		// intent again.
		outState.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the calendar selector's request code is handled; any other result just goes to the
		// superclass.
		switch(requestCode) {
		case InformantWidget.CALENDAR_SELECTOR_REQUEST_CODE:
			updateCalendarsList();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Maps a start-time mode constant to its string resource id; a value that matches none of the
	 * three cases returns 0.
	 */
	private int getSelectedPositionLabel(int position) {
		int label = 0;
		switch (position) {
		case InformantWidget.SHOW_START_TIME_NONE:
			label = R.string.label_none;
			break;
		case InformantWidget.SHOW_START_TIME_SHORT:
			label = R.string.label_show_start_time_short;
			break;
		case InformantWidget.SHOW_START_TIME_LONG:
			label = R.string.label_show_start_time_long;
			break;
		}
		return label;
	}

}
