/*
 * Lets the user configure the day mode of one app widget and hands the chosen options back to the
 * caller as a result intent. onCreate loads defaults, then prefs stored for the widget id, or the
 * saved instance state, builds a scrolling list of toggle rows and selectors, and refreshes their
 * indicators. Each click flips a field and calls refreshLabels, so the fields are the single
 * source of truth for the UI. Finish checks the selection and returns the options; Back closes
 * without setting a result.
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

public class ModeDayActivity extends Activity {

	/**
	 * Text size passed to every BaseItemView row built in onCreate.
	 */
	public static final int FONT_SIZE = 19;
	
	// ui objects
	BaseItemView mShowTasksView;
	BaseItemView mShowEventsView;
	BaseItemView mShowNotesView;
	BaseItemView mTasksLogicView;
	BaseItemView mHidePastEventsView;
	BaseItemView mCompactModeView;
	BaseItemView mCalendarSelector;
	/**
	 * Off and on images of the theme's multiple-choice indicator, shown at the end of each boolean
	 * row by refreshLabels.
	 */
	Drawable mCheckBoxOff;
	Drawable mCheckBoxOn;
	
	// data
	boolean mShowTasks;
	boolean mShowEvents;
	boolean mShowNotes;
	boolean mHidePastEvents;
	boolean mCompactMode;
	int mAppWidgetId;
	/**
	 * One of the InformantWidget.TASKS_LOGIC_* values; any value other than
	 * TASKS_LOGIC_IN_PROGRESS is labelled as due only.
	 */
	int mTasksLogic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // get checked state drawables
        TypedArray aThemeAttrs = getTheme().obtainStyledAttributes(new int[] {
    			android.R.attr.listChoiceIndicatorMultiple
    	});
        if(aThemeAttrs != null && aThemeAttrs.length() > 0) {
        	// mutate keeps the state changes below from altering other drawables loaded from the
        	// same theme resource.
        	Drawable aDrawable = aThemeAttrs.getDrawable(0).mutate();
        	aDrawable.setState(new int[] {android.R.attr.state_enabled});
        	// getCurrent returns the child image for the state just set, so calling it once per
        	// state gives two separate drawables.
        	mCheckBoxOff = aDrawable.getCurrent();
        	aDrawable.setState(new int[] {android.R.attr.state_checked, android.R.attr.state_enabled});
        	mCheckBoxOn = aDrawable.getCurrent();
        }
        // The TypedArray is recycled even when it holds no entries, since it was obtained either
        // way.
        if (aThemeAttrs != null) {
    		aThemeAttrs.recycle();
    	}

		// UI
		final LinearLayout aMainLayout = new LinearLayout(this);
		aMainLayout.setOrientation(LinearLayout.VERTICAL);
		final int aMargin = Utils.scale(this, 5);
		
		// title
		aMainLayout.addView(Utils.getTextView(this, R.string.label_day_info));
		// separator
		aMainLayout.addView(Utils.getSeparatorView(this));
		
		// default data
		if (savedInstanceState == null) {
			// A fresh start begins from these defaults, and each one is overridden only when the
			// widget's prefs already hold that key.
			mShowTasks = true;
			mShowEvents = true;
			mShowNotes = true;
			mHidePastEvents = false;
			mCompactMode = false;
	        mTasksLogic = InformantWidget.TASKS_LOGIC_IN_PROGRESS;
	    	// The widget id comes from the launching intent here; after a restart it comes from
	    	// the saved bundle instead.
	    	Bundle aExtras = getIntent().getExtras();
	        mAppWidgetId = aExtras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
	        // restore existing settings
	        Prefs aPrefs = Prefs.getInstance(this);
	        if (aPrefs.contains("showTasks", mAppWidgetId)) {
	        	mShowTasks = aPrefs.getBoolean("showTasks", mAppWidgetId);
	        }
	        if (aPrefs.contains("showEvents", mAppWidgetId)) {
	        	mShowEvents = aPrefs.getBoolean("showEvents", mAppWidgetId);
	        }
	        if (aPrefs.contains("showNotes", mAppWidgetId)) {
	        	mShowNotes = aPrefs.getBoolean("showNotes", mAppWidgetId);
	        }
	        if (aPrefs.contains("tasksLogic", mAppWidgetId)) {
	        	mTasksLogic = aPrefs.getInt("tasksLogic", mAppWidgetId);
	        }
	        if (aPrefs.contains("hidePastEvents", mAppWidgetId)) {
	        	mHidePastEvents = aPrefs.getBoolean("hidePastEvents", mAppWidgetId);
	        }
	        // The same key strings are used for prefs, the saved bundle and the result extras, so
	        // a renamed key must change in all three places.
	        if (aPrefs.contains("compactModeKey", mAppWidgetId)) {
	        	mCompactMode = aPrefs.getBoolean("compactModeKey", mAppWidgetId);
	        }
		} else {
	        // restore instance state
	        mShowTasks = savedInstanceState.getBoolean("showTasks");
	        mShowEvents = savedInstanceState.getBoolean("showEvents");
	        mShowNotes = savedInstanceState.getBoolean("showNotes");
	        mTasksLogic = savedInstanceState.getInt("tasksLogic");
	        mHidePastEvents = savedInstanceState.getBoolean("hidePastEvents");
	        mCompactMode = savedInstanceState.getBoolean("compactModeKey");
	        mAppWidgetId = savedInstanceState.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
		}
		
		// show tasks
		mShowTasksView = new BaseItemView(this, null, false, FONT_SIZE, 0);
		mShowTasksView.getLeftTextView().setText(R.string.label_show_tasks);
		aMainLayout.addView(mShowTasksView);
		mShowTasksView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShowTasks = !mShowTasks;
				refreshLabels();
			}
		});
		// separator
		aMainLayout.addView(Utils.getSeparatorView(this));
		
		// show events
		mShowEventsView = new BaseItemView(this, null, false, FONT_SIZE, 0);
		mShowEventsView.getLeftTextView().setText(R.string.label_show_events);
		aMainLayout.addView(mShowEventsView);
		mShowEventsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShowEvents = !mShowEvents;
				refreshLabels();
			}
		});
		// separator
		aMainLayout.addView(Utils.getSeparatorView(this));
		
		// show notes
		mShowNotesView = new BaseItemView(this, null, false, FONT_SIZE, 0);
		mShowNotesView.getLeftTextView().setText(R.string.label_show_notes);
		aMainLayout.addView(mShowNotesView);
		mShowNotesView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShowNotes = !mShowNotes;
				refreshLabels();
			}
		});
		// separator
		aMainLayout.addView(Utils.getSeparatorView(this));
		
		// hide past events
		mHidePastEventsView = new BaseItemView(this, null, false, FONT_SIZE, 0);
		mHidePastEventsView.getLeftTextView().setText(R.string.label_hide_past_events);
		aMainLayout.addView(mHidePastEventsView);
		mHidePastEventsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHidePastEvents = !mHidePastEvents;
				refreshLabels();				
			}
		});
		// separator
		aMainLayout.addView(Utils.getSeparatorView(this));
		
		// compact mode
		mCompactModeView = new BaseItemView(this, null, false, FONT_SIZE, 0);
		mCompactModeView.getLeftTextView().setText(R.string.label_compact_mode);
		aMainLayout.addView(mCompactModeView);
		mCompactModeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCompactMode = !mCompactMode;
				refreshLabels();
			}
		});
		// separator
		aMainLayout.addView(Utils.getSeparatorView(this));
		
		// tasks logic
		mTasksLogicView = new BaseItemView(this, null, false, FONT_SIZE, 0);
		mTasksLogicView.getLeftTextView().setText(R.string.label_tasks_display_logic);
		aMainLayout.addView(mTasksLogicView);
		mTasksLogicView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a single-choice list from aValues and marks the entry equal to
				// mTasksLogic; if none matches, aSelected stays at -1 and no entry is checked.
				AlertDialog.Builder aSelector = new AlertDialog.Builder(ModeDayActivity.this);
				// list index matches the logic value
				int[] aValues = {InformantWidget.TASKS_LOGIC_DUE, InformantWidget.TASKS_LOGIC_IN_PROGRESS};
		        CharSequence[] aItems = new CharSequence[aValues.length];
		        int i = 0;
		        int aSelected = -1;
		        for (int aValue : aValues) {
		        	if (aValue == mTasksLogic) aSelected = i;
		        	aItems[i++] = getString(getSelectedLogicLabel(aValue));
		        }
		        
				aSelector.setTitle(R.string.label_select_value);
				aSelector.setSingleChoiceItems(aItems, aSelected, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
		            	// The dialog closes as soon as an item is picked, so no confirm button is
		            	// needed.
		            	dialog.dismiss();
		            	// Storing the list index as the value works only while aValues is {0, 1}
		            	// in this order.
		            	mTasksLogic = which;
		            	refreshLabels();
					}
				});
				aSelector.show();
			}
		});
		// separator
		aMainLayout.addView(Utils.getSeparatorView(this));
					
		// calendars
		mCalendarSelector = new BaseItemView(this, null, false, FONT_SIZE, 0);
		mCalendarSelector.getLeftTextView().setText(R.string.label_select_visible_calendars);
		aMainLayout.addView(mCalendarSelector);
		mCalendarSelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The calendar screen gets the widget id so it can read and store that widget's
				// calendar choice; the row title is refreshed in onActivityResult.
				Intent aIntent = new Intent(ModeDayActivity.this, CalendarSelector.class);
				aIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
				startActivityForResult(aIntent, InformantWidget.CALENDAR_SELECTOR_REQUEST_CODE);
			}
		});
		// separator
		aMainLayout.addView(Utils.getSeparatorView(this));
		
		// buttons
		RelativeLayout aButtonsLayout = new RelativeLayout(this);
		aButtonsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The buttons sit five margins below the last row.
		aButtonsLayout.setPadding(0, aMargin * 5, 0, 0);
		aMainLayout.addView(aButtonsLayout);
		// - back -
		final Button aBack = new Button(this);
		aBack.setText(R.string.button_back);
		// Each button is the minimum screen side divided by 2.5 wide, so a minimum side of 480
		// gives 192, with Back pinned left and Finish right.
		RelativeLayout.LayoutParams aBackParams = new RelativeLayout.LayoutParams((int)(Utils.getMinScreenSide(this) / 2.5f), RelativeLayout.LayoutParams.WRAP_CONTENT);
		aBackParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		aBack.setLayoutParams(aBackParams);
		aBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the activity's default result,
				// RESULT_CANCELED, so the caller receives no options.
				ModeDayActivity.this.finish();
			}
		});
		aButtonsLayout.addView(aBack);
		// - finish -
		final Button aFinish = new Button(this);
		aFinish.setText(R.string.button_finish);
		RelativeLayout.LayoutParams aFinishParams = new RelativeLayout.LayoutParams((int)(Utils.getMinScreenSide(this) / 2.5f), RelativeLayout.LayoutParams.WRAP_CONTENT);
		aFinishParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		aFinish.setLayoutParams(aFinishParams);
		aFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At least one of events, tasks or notes must be shown; otherwise a message is
				// shown and the activity stays open.
				if (!mShowEvents && !mShowTasks && !mShowNotes) {
					Utils.showDialog(ModeDayActivity.this, R.string.message_no_selected_items);
				} else if (mShowEvents && !CalendarHelper.hasSelectedCalendars(ModeDayActivity.this, mAppWidgetId)) {
					Utils.showDialog(ModeDayActivity.this, R.string.message_enable_calendar);
				} else {
					// The result carries all six options under the same keys used in prefs; the
					// caller is expected to store them.
					Intent aIntent = new Intent();
					aIntent.putExtra("showEvents", mShowEvents);
					aIntent.putExtra("showTasks", mShowTasks);
					aIntent.putExtra("showNotes", mShowNotes);
					aIntent.putExtra("tasksLogic", mTasksLogic);
					aIntent.putExtra("hidePastEvents", mHidePastEvents);
					aIntent.putExtra("compactModeKey", mCompactMode);
					setResult(RESULT_OK, aIntent);
					ModeDayActivity.this.finish();
				}
			}
		});
		aButtonsLayout.addView(aFinish);

		// Both refresh calls must run after every row exists, because they write into those views.
		refreshLabels();
		updateCalendarsList();
		
		// scroll view
		final ScrollView aScroll = new ScrollView(this);
		// Wrapping the list in a ScrollView keeps the buttons reachable on short screens.
		aScroll.addView(aMainLayout);
		setContentView(aScroll);
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // put data
        outState.putBoolean("showTasks", mShowTasks);
        outState.putBoolean("showEvents", mShowEvents);
        outState.putBoolean("showNotes", mShowNotes);
        outState.putInt("tasksLogic", mTasksLogic);
        outState.putBoolean("hidePastEvents", mHidePastEvents);
        outState.putBoolean("compactModeKey", mCompactMode);
        outState.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The calendar title is rebuilt whatever result code came back, since the selection screen
		// may already have stored changes.
		case InformantWidget.CALENDAR_SELECTOR_REQUEST_CODE :
			// update calendars list
			updateCalendarsList();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void updateCalendarsList() {
		// The row label becomes the spanned title CalendarHelper builds for this widget's selected
		// calendars.
		mCalendarSelector.getLeftTextView().setText(CalendarHelper.getCalendarSpannedTitle(this, mAppWidgetId));
	}
	
	/**
	 * Maps a tasks logic value to its label resource; TASKS_LOGIC_IN_PROGRESS gives
	 * label_in_progress and every other value falls to label_due_only.
	 */
	private static int getSelectedLogicLabel(int taskLogic) {
		int resId;
		switch (taskLogic) {
			case InformantWidget.TASKS_LOGIC_IN_PROGRESS: resId = R.string.label_in_progress; break;
			default: resId = R.string.label_due_only; break;
		}
		return resId;
	}

	public void refreshLabels() {
		// Boolean rows show a single space on the right so that the indicator, set as the end
		// compound drawable, has a text view to sit beside.
		mShowTasksView.getRightTextView().setText(" ");
		mShowEventsView.getRightTextView().setText(" ");
		mShowNotesView.getRightTextView().setText(" ");
		mHidePastEventsView.getRightTextView().setText(" ");
		mCompactModeView.getRightTextView().setText(" ");

		// The on or off indicator is chosen from each field, so after any toggle every row again
		// matches the current state.
		mShowTasksView.getRightTextView().setCompoundDrawablesWithIntrinsicBounds(null, null, mShowTasks ? mCheckBoxOn : mCheckBoxOff, null);
		mShowEventsView.getRightTextView().setCompoundDrawablesWithIntrinsicBounds(null, null, mShowEvents ? mCheckBoxOn : mCheckBoxOff, null);
		mShowNotesView.getRightTextView().setCompoundDrawablesWithIntrinsicBounds(null, null, mShowNotes ? mCheckBoxOn : mCheckBoxOff, null);
		mHidePastEventsView.getRightTextView().setCompoundDrawablesWithIntrinsicBounds(null, null, mHidePastEvents ? mCheckBoxOn : mCheckBoxOff, null);
		mCompactModeView.getRightTextView().setCompoundDrawablesWithIntrinsicBounds(null, null, mCompactMode ? mCheckBoxOn : mCheckBoxOff, null);

		// The tasks logic row shows a text label instead of an indicator, taken from
		// getSelectedLogicLabel.
		mTasksLogicView.getRightTextView().setText(getSelectedLogicLabel(mTasksLogic));
	}
}
