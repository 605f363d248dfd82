/*
 * Shows a scrollable settings screen for a widget's agenda mode, with six toggle rows, a
 * task-logic chooser, a calendar picker row, and Back and Finish buttons. On first launch the
 * choices start from defaults and are then overridden by any per-widget values stored in Prefs.
 * After the activity is recreated, they come from the saved instance state instead. Every click
 * only changes fields and calls refreshLabels, which redraws all rows from those fields. Finish
 * checks the choices and hands them back to the caller as result extras under the same keys used
 * for prefs and instance state.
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

public class ModeAgendaActivity extends Activity {

	/**
	 * Text size handed to every BaseItemView row built in onCreate.
	 */
	public static final int FONT_SIZE = 19;

	int mAppWidgetId;
	/**
	 * Working copy of the choices; clicks change it only in memory, and it leaves the activity
	 * only through the Finish result.
	 */
	boolean mShowTasks, mShowEvents, mShowNotes, mShowEmptyDays, mHidePastEvents, mCompactMode;
	/**
	 * Normally one of the InformantWidget.TASKS_LOGIC_* values; getSelectedLogicLabel shows any
	 * other value with the due-only label.
	 */
	int mTasksLogic;

	/**
	 * Both stay null when the theme attribute yields no entries, and the rows then show no
	 * checkbox image.
	 */
	Drawable mCheckBoxOn;
	Drawable mCheckBoxOff;

	BaseItemView mShowTasksView;
	BaseItemView mTasksLogicView;
	BaseItemView mShowEventsView;
	BaseItemView mCompactModeView;
	BaseItemView mShowNotesView;
	BaseItemView mShowEmptyDaysView;
	BaseItemView mHidePastEventsView;
	BaseItemView mCalendarSelector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Take the checked and unchecked checkbox drawables from the current theme
		TypedArray a =
				getTheme().obtainStyledAttributes(new int[]{android.R.attr.listChoiceIndicatorMultiple});
		if (a != null && a.length() > 0) {
			// mutate() gives this drawable its own state, so the setState calls below do not alter
			// instances shared elsewhere; getCurrent() captures the image for each state as a
			// separate drawable.
			Drawable f = a.getDrawable(0).mutate();
			f.setState(new int[]{android.R.attr.state_enabled});
			mCheckBoxOff = f.getCurrent();
			f.setState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled});
			mCheckBoxOn = f.getCurrent();
		}
		// The TypedArray is recycled only after the drawables have been read from it.
		if (a != null) a.recycle();

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);

		int p = Utils.scale(this, 5);
		ll.addView(Utils.getTextView(this, R.string.label_agenda_info));
		ll.addView(Utils.getSeparatorView(this));
		// A fresh start applies defaults and then prefs, while a recreation restores the
		// in-progress choices from the bundle, so unsaved toggles survive things such as rotation.
		if (savedInstanceState == null) {
			mShowTasks = true;
			mShowEvents = true;
			mShowNotes = true;
			mShowEmptyDays = false;
			mHidePastEvents = false;
			mCompactMode = false;
			mTasksLogic = InformantWidget.TASKS_LOGIC_IN_PROGRESS;

			Bundle extras = getIntent().getExtras();
			// The widget id keys both the prefs lookups and the calendar selection for this
			// screen.
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);

			Prefs prefs = Prefs.getInstance(this);
			// Each stored value replaces its default only when a pref exists for this widget, so a
			// new widget keeps the defaults set above.
			if (prefs.contains("showTasks", mAppWidgetId))
				mShowTasks = prefs.getBoolean("showTasks", mAppWidgetId);
			if (prefs.contains("showEvents", mAppWidgetId))
				mShowEvents = prefs.getBoolean("showEvents", mAppWidgetId);
			if (prefs.contains("showNotes", mAppWidgetId))
				mShowNotes = prefs.getBoolean("showNotes", mAppWidgetId);
			if (prefs.contains("showEmptyDays", mAppWidgetId))
				mShowEmptyDays = prefs.getBoolean("showEmptyDays", mAppWidgetId);
			if (prefs.contains("tasksLogic", mAppWidgetId))
				mTasksLogic = prefs.getInt("tasksLogic", mAppWidgetId);
			if (prefs.contains("hidePastEvents", mAppWidgetId))
				mHidePastEvents = prefs.getBoolean("hidePastEvents", mAppWidgetId);
			if (prefs.contains("compactModeKey", mAppWidgetId))
				mCompactMode = prefs.getBoolean("compactModeKey", mAppWidgetId);
		} else {
			// These keys match the ones written in onSaveInstanceState.
			mShowTasks = savedInstanceState.getBoolean("showTasks");
			mShowEvents = savedInstanceState.getBoolean("showEvents");
			mShowNotes = savedInstanceState.getBoolean("showNotes");
			mShowEmptyDays = savedInstanceState.getBoolean("showEmptyDays");
			mTasksLogic = savedInstanceState.getInt("tasksLogic");
			mHidePastEvents = savedInstanceState.getBoolean("hidePastEvents");
			mCompactMode = savedInstanceState.getBoolean("compactModeKey");
			mAppWidgetId = savedInstanceState.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
		}

		mShowTasksView = new BaseItemView(this, null, false, FONT_SIZE, 0);
		mShowTasksView.getLeftTextView().setText(R.string.label_show_tasks);
		ll.addView(mShowTasksView);
		// Each toggle row flips its own field and redraws all rows; nothing is stored until
		// Finish.
		mShowTasksView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShowTasks = !mShowTasks;
				refreshLabels();
			}
		});
		ll.addView(Utils.getSeparatorView(this));

		mShowEventsView = new BaseItemView(this, null, false, FONT_SIZE, 0);
		mShowEventsView.getLeftTextView().setText(R.string.label_show_events);
		ll.addView(mShowEventsView);
		mShowEventsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShowEvents = !mShowEvents;
				refreshLabels();
			}
		});
		ll.addView(Utils.getSeparatorView(this));

		mShowNotesView = new BaseItemView(this, null, false, FONT_SIZE, 0);
		mShowNotesView.getLeftTextView().setText(R.string.label_show_notes);
		ll.addView(mShowNotesView);
		mShowNotesView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShowNotes = !mShowNotes;
				refreshLabels();
			}
		});
		ll.addView(Utils.getSeparatorView(this));

		mShowEmptyDaysView = new BaseItemView(this, null, false, FONT_SIZE, 0);
		mShowEmptyDaysView.getLeftTextView().setText(R.string.label_show_empty_days);
		ll.addView(mShowEmptyDaysView);
		mShowEmptyDaysView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShowEmptyDays = !mShowEmptyDays;
				refreshLabels();
			}
		});
		ll.addView(Utils.getSeparatorView(this));

		mHidePastEventsView = new BaseItemView(this, null, false, FONT_SIZE, 0);
		mHidePastEventsView.getLeftTextView().setText(R.string.label_hide_past_events);
		ll.addView(mHidePastEventsView);
		mHidePastEventsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHidePastEvents = !mHidePastEvents;
				refreshLabels();
			}
		});
		ll.addView(Utils.getSeparatorView(this));

		mCompactModeView = new BaseItemView(this, null, false, FONT_SIZE, 0);
		mCompactModeView.getLeftTextView().setText(R.string.label_compact_mode);
		ll.addView(mCompactModeView);
		mCompactModeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCompactMode = !mCompactMode;
				refreshLabels();
			}
		});
		ll.addView(Utils.getSeparatorView(this));

		mTasksLogicView = new BaseItemView(this, null, false, FONT_SIZE, 0);
		mTasksLogicView.getLeftTextView().setText(R.string.label_tasks_display_logic);
		ll.addView(mTasksLogicView);
		mTasksLogicView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog.Builder adb = new AlertDialog.Builder(ModeAgendaActivity.this);
				// The dialog lists the two logic values in this order; index stays -1, leaving no
				// item checked, when the current value matches neither.
				int[] array = new int[]{InformantWidget.TASKS_LOGIC_DUE, InformantWidget.TASKS_LOGIC_IN_PROGRESS};
				int index = -1;
				CharSequence[] items = new CharSequence[array.length];
				for (int i = 0, len = array.length; i < len; i++) {
					if (array[i] == mTasksLogic) index = i;
					items[i] = getString(getSelectedLogicLabel(array[i]));
				}
				adb.setTitle(R.string.label_select_value);
				// Picking an item closes the dialog at once and redraws the rows with the new
				// value.
				adb.setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mTasksLogic = which;
						refreshLabels();
					}
				});
				adb.show();
			}
		});
		ll.addView(Utils.getSeparatorView(this));

		// This row has no fixed label; updateCalendarsList fills its left text.
		mCalendarSelector = new BaseItemView(this, null, false, FONT_SIZE, 0);
		ll.addView(mCalendarSelector);
		mCalendarSelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selector is told which widget to edit, and its return is recognised in
				// onActivityResult by this request code.
				Intent i = new Intent(ModeAgendaActivity.this, CalendarSelector.class);
				i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
				startActivityForResult(i, InformantWidget.CALENDAR_SELECTOR_REQUEST_CODE);
			}
		});
		ll.addView(Utils.getSeparatorView(this));

		RelativeLayout rl = new RelativeLayout(this);
		rl.setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		rl.setPadding(0, p * 5, 0, 0);
		ll.addView(rl);

		Button btnBack = new Button(this);
		btnBack.setText(R.string.button_back);
		// Each button is the shorter screen side divided by 2.5, truncated (1080 px gives 432).
		// One button is pinned left and the other right.
		int width = (int) (Utils.getMinScreenSide(this) / 2.5f);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		btnBack.setLayoutParams(rlp);
		btnBack.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the result at RESULT_CANCELED, so the caller
				// receives no choices.
				finish();
			}
		});
		rl.addView(btnBack);

		Button btnFinish = new Button(this);
		btnFinish.setText(R.string.button_finish);
		rlp = new RelativeLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnFinish.setLayoutParams(rlp);
		btnFinish.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order: at least one of events, tasks or notes must be on, and
				// if events are on the widget must have a selected calendar. For example, tasks
				// alone pass without any calendar check.
				if (!mShowEvents && !mShowTasks && !mShowNotes) {
					Utils.showDialog(ModeAgendaActivity.this, R.string.message_no_selected_items);
				} else if (mShowEvents && !CalendarHelper.hasSelectedCalendars(ModeAgendaActivity.this, mAppWidgetId)) {
					Utils.showDialog(ModeAgendaActivity.this, R.string.message_enable_calendar);
				} else {
					// The extra keys are the same as the prefs and instance-state keys, so the
					// caller can store them directly under those names.
					Intent ret = new Intent();
					ret.putExtra("showEvents", mShowEvents);
					ret.putExtra("showTasks", mShowTasks);
					ret.putExtra("showNotes", mShowNotes);
					ret.putExtra("showEmptyDays", mShowEmptyDays);
					ret.putExtra("tasksLogic", mTasksLogic);
					ret.putExtra("hidePastEvents", mHidePastEvents);
					ret.putExtra("compactModeKey", mCompactMode);
					setResult(RESULT_OK, ret);
					finish();
				}
			}
		});
		rl.addView(btnFinish);

		// This must come after every row is created, because refreshLabels and updateCalendarsList
		// dereference all the row fields.
		refreshLabels();
		updateCalendarsList();

		ScrollView sv = new ScrollView(this);
		sv.addView(ll);
		setContentView(sv);
	}

	/**
	 * Rebuilds the calendar row's title through CalendarHelper for the current widget id; it runs
	 * at start and again after the selector returns.
	 */
	private void updateCalendarsList() {
		mCalendarSelector.getLeftTextView().setText(CalendarHelper.getCalendarSpannedTitle(this, mAppWidgetId));
	}

	/**
	 * Saves the working copy and the widget id so that onCreate can restore them instead of
	 * re-reading prefs.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("showTasks", mShowTasks);
		outState.putBoolean("showEvents", mShowEvents);
		outState.putBoolean("showNotes", mShowNotes);
		outState.putBoolean("showEmptyDays", mShowEmptyDays);
		outState.putInt("tasksLogic", mTasksLogic);
		outState.putBoolean("hidePastEvents", mHidePastEvents);
		outState.putBoolean("compactModeKey", mCompactMode);
		outState.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The title is rebuilt for any result code, so a cancelled selector just redraws the
		// current selection.
		if (requestCode == InformantWidget.CALENDAR_SELECTOR_REQUEST_CODE) {
			updateCalendarsList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Redraws every row from the fields: the six toggle rows get a checked or unchecked image on
	 * the right, and the logic row gets its label text. It is called once from onCreate and again
	 * after each change.
	 */
	public void refreshLabels() {
		// The right text is only a space; each toggle's state is shown solely by the image placed
		// beside it.
		mShowTasksView.getRightTextView().setText(" ");
		mShowEventsView.getRightTextView().setText(" ");
		mShowNotesView.getRightTextView().setText(" ");
		mShowEmptyDaysView.getRightTextView().setText(" ");
		mHidePastEventsView.getRightTextView().setText(" ");
		mCompactModeView.getRightTextView().setText(" ");

		mShowTasksView.getRightTextView().setCompoundDrawablesWithIntrinsicBounds(null, null, mShowTasks ? mCheckBoxOn
				: mCheckBoxOff, null);
		mShowEventsView.getRightTextView().setCompoundDrawablesWithIntrinsicBounds(null, null, mShowEvents ? mCheckBoxOn
				: mCheckBoxOff, null);
		mShowNotesView.getRightTextView().setCompoundDrawablesWithIntrinsicBounds(null, null, mShowNotes ? mCheckBoxOn
				: mCheckBoxOff, null);
		mShowEmptyDaysView.getRightTextView().setCompoundDrawablesWithIntrinsicBounds(null, null, mShowEmptyDays ? mCheckBoxOn
				: mCheckBoxOff, null);
		mHidePastEventsView.getRightTextView().setCompoundDrawablesWithIntrinsicBounds(null, null, mHidePastEvents ? mCheckBoxOn
				: mCheckBoxOff, null);
		mCompactModeView.getRightTextView().setCompoundDrawablesWithIntrinsicBounds(null, null, mCompactMode ? mCheckBoxOn
				: mCheckBoxOff, null);

		mTasksLogicView.getRightTextView().setText(getSelectedLogicLabel(mTasksLogic));
	}

	/**
	 * Maps a logic value to its label resource; any value other than the two known constants falls
	 * back to the due-only label.
	 */
	private static int getSelectedLogicLabel(int pos) {
		switch (pos) {
			case InformantWidget.TASKS_LOGIC_DUE:
				return R.string.label_due_only;
			case InformantWidget.TASKS_LOGIC_IN_PROGRESS:
				return R.string.label_in_progress;
		}
		return R.string.label_due_only;
	}
}
