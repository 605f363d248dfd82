/*
 * Builds a settings screen where the user picks a widget display mode, a settings toggle, an
 * opacity and a font size for one app widget id, then hands off to a mode-specific activity.
 * Values start from the saved instance state, or else from per-widget Prefs over fixed defaults,
 * and refreshLabels mirrors the fields into the row labels after each change. Nothing is written
 * to Prefs until the mode activity returns RESULT_OK. At that point onActivityResult stores the
 * common and mode-specific values, reports the widget id back as the result, and broadcasts the
 * widget update action.
 */
package net.ixsaza.pi3widget.configure;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.ixsaza.pi3widget.R;
import net.ixsaza.pi3widget.controls.BaseItemView;
import net.ixsaza.pi3widget.prefs.Prefs;
import net.ixsaza.pi3widget.shared.Utils;
import net.ixsaza.pi3widget.InformantWidget;

/**
 * Holds the chosen values in plain fields that the click handlers, onSaveInstanceState and
 * onActivityResult all read and write, so they always reflect the latest choice on screen.
 */
public class MainActivity extends Activity{
	
	/**
	 * Text size passed to each BaseItemView row built here; it is public, so other classes may
	 * read it.
	 */
	public static final int FONT_SIZE = 19;
	/**
	 * Step between offered font-size percentages; it also sets how many entries SIZES holds.
	 */
	private static final int FONT_SIZE_INC = 5;
	
	BaseItemView mModeView;
	BaseItemView mShowSettingsView;
	BaseItemView mOpacityView;
	BaseItemView mFontSizeView;
	
	int mMode;
	int mOpacity;
	int mFontSize;
	boolean mShowSettings;
	int mAppWidgetId;
	
    /**
     * Checkbox images taken from the theme in onCreate; both stay null if the theme attribute is
     * missing, and then the settings row shows no image.
     */
    Drawable mCheckBoxOff;
    Drawable mCheckBoxOn;
    
    private static final int SIZE_FROM = 50;
    private static final int SIZE_TO = 150;
    /**
     * Sized as (150 - 50) / 5 + 1 = 21 entries, covering 50%, 55%, and so on up to 150%.
     */
    private static final int[] SIZES = new int[(SIZE_TO - SIZE_FROM) / FONT_SIZE_INC + 1];
    private static CharSequence[] SIZE_LABELS_CS = new CharSequence[SIZES.length];
    
    static{
    	// Fills each slot at index (i - 50) / 5, so 75 lands at index 5. Each label is drawn at
    	// its own scale, e.g. "75%" at 0.75 of normal size, which previews the size in the dialog.
    	for(int i=SIZE_FROM; i<=SIZE_TO; i+=FONT_SIZE_INC){
    		int index = (i - SIZE_FROM) / FONT_SIZE_INC;
    		SIZES[index] = i;
    		SpannableStringBuilder sb = new SpannableStringBuilder();
    		sb.append(i + "%");
    		sb.setSpan(new RelativeSizeSpan((float)i / 100), 0, sb.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    		SIZE_LABELS_CS[index] = sb;
    	}    	
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        TypedArray a = getTheme().obtainStyledAttributes(new int[] {
                android.R.attr.listChoiceIndicatorMultiple });
        
        // mutate() keeps the state changes from leaking into the drawable shared through the
        // theme. getCurrent() after each setState captures the unchecked and checked images
        // separately.
        if (a != null && a.length() > 0) {
            Drawable d = a.getDrawable(0);
            d = d.mutate();
            d.setState(new int []{android.R.attr.state_enabled});
            mCheckBoxOff = d.getCurrent();
            d.setState(new int []{android.R.attr.state_checked, android.R.attr.state_enabled});
            mCheckBoxOn = d.getCurrent();
        }
        
        if (a != null) {
            // The TypedArray must be recycled once read, whether or not a drawable was found.
            a.recycle();
        }
        
		LinearLayout main = new LinearLayout(this);
		main.setOrientation(LinearLayout.VERTICAL);
		
		int margin = Utils.scale(this, 5);
		
		main.addView(Utils.getTextView(this, R.string.label_main_info));
		
		main.addView(Utils.getSeparatorView(this));
		
		// A fresh launch reads the widget id from the launching intent. Defaults apply to each
		// setting only when Prefs holds no value for that key and widget id, so reconfiguring a
		// widget shows its stored values.
		if(savedInstanceState == null){
			Bundle extras = getIntent().getExtras();
			mAppWidgetId = extras.getInt(	AppWidgetManager.EXTRA_APPWIDGET_ID,
											AppWidgetManager.INVALID_APPWIDGET_ID);
			
			mMode = InformantWidget.MODE_DAY;
			mShowSettings = true;
			mOpacity = 100;
			mFontSize = 100;
			
			Prefs prefs = Prefs.getInstance(this);
			
			if(prefs.contains("mode", mAppWidgetId)){
				mMode = prefs.getInt("mode", mAppWidgetId);
			}
			
			if(prefs.contains("showSettings", mAppWidgetId)){
				mShowSettings = prefs.getBoolean("showSettings", mAppWidgetId);
			}
			
			if(prefs.contains("opacity", mAppWidgetId)){
				mOpacity = prefs.getInt("opacity", mAppWidgetId);
			}
			
			if(prefs.contains("fontSize", mAppWidgetId)){
				mFontSize = prefs.getInt("fontSize", mAppWidgetId);
			}
			
		}else{
			// On recreation the values come from onSaveInstanceState under the same keys,
			// including any changes not yet saved to Prefs.
			mMode = savedInstanceState.getInt("mode");
			mShowSettings = savedInstanceState.getBoolean("showSettings");
			mOpacity = savedInstanceState.getInt("opacity");
			mFontSize = savedInstanceState.getInt("fontSize");
			mAppWidgetId = savedInstanceState.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
		}
		
		//Let's select mode
		mModeView = new BaseItemView(this, null, false, FONT_SIZE, 0);
		mModeView.getLeftTextView().setText(R.string.label_mode);
		main.addView(mModeView);

		mModeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
				
				int[] modes = new int[]{InformantWidget.MODE_DAY, InformantWidget.MODE_AGENDA, InformantWidget.MODE_TASK_LIST, InformantWidget.MODE_MONTH_GRID};
				
				// Stays -1 when mMode matches none of the listed modes, so the dialog opens with
				// nothing checked.
				int selectedIndex = -1;
				
				CharSequence[] sources = new CharSequence[modes.length];
				
				int i = 0;
				for(int m : modes){
					if(m == mMode){
						selectedIndex = i;
					}
					sources[i] = getString(getModeTitle(m));
					i++;
				}
				
				dialog.setTitle(R.string.label_select_mode);
				dialog.setSingleChoiceItems(sources, selectedIndex, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mMode = which;
						refreshLabels();
					}
				});
				dialog.show();
				
			}
		});
		main.addView(Utils.getSeparatorView(this));
		
		//Appearance options
		TextView appearance = Utils.getTextView(this, R.string.label_appearance);
		Typeface tf = appearance.getTypeface();
		tf = Typeface.create(tf, Typeface.BOLD); 
		appearance.setTypeface(tf);
		main.addView(appearance);
		main.addView(Utils.getSeparatorView(this));
		//show Settings:
		mShowSettingsView = new BaseItemView(this, null, false, FONT_SIZE, 0);
		mShowSettingsView.getLeftTextView().setText(R.string.label_show_settings);
		main.addView(mShowSettingsView);
		
		mShowSettingsView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A plain toggle with no dialog; the checkbox image is swapped by refreshLabels.
				mShowSettings = !mShowSettings;
				refreshLabels();
			}
		});
		
		main.addView(Utils.getSeparatorView(this));
		//opacity:
		mOpacityView = new BaseItemView(this, null, false, FONT_SIZE, 0);
		mOpacityView.getLeftTextView().setText(R.string.label_opacity);
		main.addView(mOpacityView);
		
		mOpacityView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
				
				// Fixed 10% steps; a stored opacity that is not a multiple of 10 leaves the dialog
				// with no checked item.
				final int[] opacities = new int[]{0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100}; 
				
				int selectedIndex = -1;
				
				CharSequence[] sources = new CharSequence[opacities.length];
				
				int i = 0;
				for(int s : opacities){
					if(s == mOpacity){
						selectedIndex = i;
					}
					sources[i] = "" + s + "%";
					i++;
				}
				
				dialog.setTitle(R.string.title_opacity);
				dialog.setSingleChoiceItems(sources, selectedIndex, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The list position maps back to a percentage, e.g. position 3 gives 30.
						mOpacity = opacities[which];
						refreshLabels();
					}
				});
				dialog.show();
				
			}
		});
		
		main.addView(Utils.getSeparatorView(this));
		//font size:
		mFontSizeView = new BaseItemView(this, null, false, FONT_SIZE, 0);
		mFontSizeView.getLeftTextView().setText(R.string.label_font_size);
		main.addView(mFontSizeView);
		
		mFontSizeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);

				int selectedIndex = -1;
				
				int i = 0;
				// Finds where the current size sits in SIZES so the prebuilt labels open with it
				// checked; it stays -1 if mFontSize is not on the 5% grid.
				for(int s : SIZES){
					if(s == mFontSize){
						selectedIndex = i;
					}
					i++;
				}
				
				dialog.setTitle(R.string.title_font_size);
				dialog.setSingleChoiceItems(SIZE_LABELS_CS, selectedIndex, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The position indexes SIZES, so position 0 gives 50 and position 20 gives
						// 150.
						mFontSize = SIZES[which];
						refreshLabels();
					}
				});
				dialog.show();
				
			}
		});
		
		main.addView(Utils.getSeparatorView(this));
		
		//We need a bottom layout container to place 'Next' button on the same line as version text view
		RelativeLayout bottomButtons = new RelativeLayout(this);
		bottomButtons.setGravity(Gravity.RIGHT);
		bottomButtons.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The top padding is five times the scaled margin, which separates the button row from the
		// last separator.
		bottomButtons.setPadding(0, 5 * margin, 0, 0);
		main.addView(bottomButtons);
		
		Button bOk = new Button(this);
		bOk.setText(R.string.button_next);
		// The button is sized to the shorter screen side divided by 2.5, e.g. 720 px gives 288 px,
		// so the version label fits beside it on the left.
		RelativeLayout.LayoutParams bllp = new RelativeLayout.LayoutParams((int)(Utils.getMinScreenSide(this)/2.5F), RelativeLayout.LayoutParams.WRAP_CONTENT);
		bllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		bOk.setLayoutParams(bllp);
		bOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goNext();
			}
		});
		bottomButtons.addView(bOk);
		
		StringBuilder sb = new StringBuilder();
		sb.append("v.");
		// If the package lookup fails, the label shows just "v.".
		try{
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			sb.append(pi.versionName);
		}catch(Exception e){
			//do nothing
		}
		
		TextView versionTV = Utils.getTextView(this, sb.toString());
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams((int)(Utils.getMinScreenSide(this)/2.5F), RelativeLayout.LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		versionTV.setLayoutParams(rllp);
		
		bottomButtons.addView(versionTV);		
		
		// Must run after all four item views exist, because refreshLabels writes into each of
		// them.
		refreshLabels();
		
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(main);
		setContentView(scrollView);
	}
	
	/**
	 * Each mode opens its own activity with its own request code, which onActivityResult uses to
	 * choose which extras to store. If mMode matches none of the four modes, the button does
	 * nothing.
	 */
	private void goNext(){
		if(mMode == InformantWidget.MODE_DAY) {
			Intent intent = new Intent(MainActivity.this, ModeDayActivity.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			startActivityForResult(intent, InformantWidget.ACTIVITY_MODE_DAY);
		}else if(mMode == InformantWidget.MODE_AGENDA){
			Intent intent = new Intent(MainActivity.this, ModeAgendaActivity.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			startActivityForResult(intent, InformantWidget.ACTIVITY_MODE_AGENDA);
		}else if(mMode == InformantWidget.MODE_TASK_LIST){
			Intent intent = new Intent(MainActivity.this, ModeTaskListActivity.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			//the source is passed here but not saved after complete
			intent.putExtra("source", InformantWidget.SOURCE_PI_FULL);
			startActivityForResult(intent, InformantWidget.ACTIVITY_MODE_TASK_LIST);
		}else if(mMode == InformantWidget.MODE_MONTH_GRID){
			Intent intent = new Intent(MainActivity.this, ModeMonthGridActivity.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			//the source is passed here but not saved after complete
			intent.putExtra("source", InformantWidget.SOURCE_PI_FULL);
			startActivityForResult(intent, InformantWidget.ACTIVITY_MODE_MONTH_GRID);
		} 
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onCreate when savedInstanceState is not null.
        super.onSaveInstanceState(outState);
        
        outState.putInt("mode", mMode);
        outState.putBoolean("showSettings", mShowSettings);
        outState.putInt("opacity", mOpacity);
        outState.putInt("fontSize", mFontSize);
        outState.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
    }
	
	/**
	 * Called after every change and once at the end of onCreate. The settings row gets a single
	 * space as text so the checkbox, drawn as a right compound drawable, has a text view to sit
	 * in.
	 */
	public void refreshLabels(){
		mModeView.getRightTextView().setText(getModeTitle(mMode));
		mShowSettingsView.getRightTextView().setText(" ");
		mShowSettingsView.getRightTextView().setCompoundDrawablesWithIntrinsicBounds(null, null, mShowSettings ? mCheckBoxOn : mCheckBoxOff, null);
		mOpacityView.getRightTextView().setText("" + mOpacity + "%");
		mFontSizeView.getRightTextView().setText("" + mFontSize + "%");
	}
	
	private int getSourceTitle(int source){
		return source==InformantWidget.SOURCE_PI_FULL ? R.string.label_data_source_pi_full : R.string.label_data_source_pi_demo;
	}
	
	/**
	 * Any value other than day, task list or agenda falls through to the month-grid title.
	 */
	private int getModeTitle(int mode){
		return mode==InformantWidget.MODE_DAY ? R.string.label_mode_day :
			mode==InformantWidget.MODE_TASK_LIST ? R.string.label_mode_task_list :
			mode==InformantWidget.MODE_AGENDA ? R.string.label_mode_agenda : R.string.label_mode_month_grid;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK leaves Prefs untouched and keeps this screen open, so the user
		// can change modes and try again.
		if(resultCode == RESULT_OK){
			Prefs prefs = Prefs.getInstance(this);
			// The four common values are stored for every request code before the mode-specific
			// extras. Each getXxxExtra default is used when the mode activity did not set that
			// key.
			prefs.setInt("mode", mAppWidgetId, mMode);
			prefs.setBoolean("showSettings", mAppWidgetId, mShowSettings);
			prefs.setInt("opacity", mAppWidgetId, mOpacity);
			prefs.setInt("fontSize", mAppWidgetId, mFontSize);
			Log.i("Main Activity", "Save Prefs for id: " + mAppWidgetId);
			
			// Day and agenda share one set of options. Task list stores a filter string and the
			// compact flag, and month grid stores content toggles plus a start-time setting.
			if(requestCode == InformantWidget.ACTIVITY_MODE_DAY || requestCode == InformantWidget.ACTIVITY_MODE_AGENDA ){
				prefs.setBoolean("showTasks", mAppWidgetId, data.getBooleanExtra("showTasks", true));
				prefs.setBoolean("showEvents", mAppWidgetId, data.getBooleanExtra("showEvents", true));
				prefs.setBoolean("showNotes", mAppWidgetId, data.getBooleanExtra("showNotes", true));
				prefs.setBoolean("hidePastEvents", mAppWidgetId, data.getBooleanExtra("hidePastEvents", true));
				prefs.setBoolean("showEmptyDays", mAppWidgetId, data.getBooleanExtra("showEmptyDays", false));
				
				prefs.setBoolean("compactModeKey", mAppWidgetId, data.getBooleanExtra("compactModeKey", false));
				
				prefs.setInt("tasksLogic", mAppWidgetId, data.getIntExtra("tasksLogic", InformantWidget.TASKS_LOGIC_DUE));
				
			}else if(requestCode == InformantWidget.ACTIVITY_MODE_TASK_LIST){
				prefs.setString("taskFilter", mAppWidgetId, data.getStringExtra("taskFilter"));
				prefs.setBoolean("compactModeKey", mAppWidgetId, data.getBooleanExtra("compactModeKey", false));
			}else if(requestCode == InformantWidget.ACTIVITY_MODE_MONTH_GRID){
				prefs.setBoolean("showTasks", mAppWidgetId, data.getBooleanExtra("showTasks", true));
				prefs.setBoolean("showEvents", mAppWidgetId, data.getBooleanExtra("showEvents", true));
				prefs.setBoolean("showNotes", mAppWidgetId, data.getBooleanExtra("showNotes", true));
				prefs.setInt("showStartTimeSetting", mAppWidgetId, data.getIntExtra("showStartTimeSetting", InformantWidget.SHOW_START_TIME_NONE));
			}
			
			
			// The result carries the widget id with RESULT_OK and is set before finish() so it is
			// delivered to the caller. The update broadcast still goes out, because finish() does
			// not end this method.
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			setResult(RESULT_OK, resultValue);
			finish();
			
			Intent intent = new Intent(Utils.getWidgetUpdateAction(this));
			sendBroadcast(intent);
			
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
