/*
 * Builds a settings screen in code for a task-list widget, with a task filter and a compact-mode
 * switch. The data source comes from the launching intent; the filter and compact flag come from
 * per-widget Prefs, or from saved state when the activity is re-created. The filter dialog offers
 * the fixed list from getFilters. Its four category entries open a second dialog through
 * selectItem, which loads folders, contexts, tags or smart groups from a content provider through
 * getPairs, using the full or demo tables depending on mSource. The finish button returns the
 * filter string and compact flag as result extras.
 */
package net.ixsaza.pi3widget.configure;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.HashMap;

import net.ixsaza.pi3contract.provider.PIContract;
import net.ixsaza.pi3widget.R;
import net.ixsaza.pi3widget.controls.BaseItemView;
import net.ixsaza.pi3widget.model.ModelTask;
import net.ixsaza.pi3widget.prefs.Prefs;
import net.ixsaza.pi3widget.shared.Utils;
import net.ixsaza.pi3widget.InformantWidget;

public class ModeTaskListActivity extends Activity {
	/**
	 * Text size passed to the constructor of each BaseItemView row on this screen.
	 */
	public static final int FONT_SIZE = 19;

	BaseItemView mFilterView;
	BaseItemView mCompactModeView;
	Drawable mCheckBoxOn;
	Drawable mCheckBoxOff;
	
	//--- Values stored are widget specific
	int mSource;
	/**
	 * Toggled by the compact-mode row; it starts false unless Prefs or saved state holds a value.
	 */
	boolean mCompactMode;
	/**
	 * Current filter. It is turned into a string with toString and rebuilt with the String
	 * constructor whenever it passes through Prefs, saved state or the result intent.
	 */
	ModelTask.TaskFilter mFilter;
	//--- End of widget specific values

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get checkbox drawable
		int[] attr = { android.R.attr.listChoiceIndicatorMultiple };
		TypedArray a = getTheme().obtainStyledAttributes(attr);
		// mutate() keeps setState from changing a shared drawable; the unchecked frame is captured
		// before the state switches to checked. Both fields stay null if the theme gives nothing.
		if (a!= null && a.length()>0) {
			Drawable d = a.getDrawable(0).mutate();
			d.setState( new int[] { android.R.attr.state_enabled } );
			mCheckBoxOff = d.getCurrent();
			d.setState( new int[] { android.R.attr.state_checked, android.R.attr.state_enabled } );
			mCheckBoxOn = d.getCurrent();
		}
		if (a != null)
			a.recycle();
		
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// Get a margin
		int margin = Utils.scale(this, 5);

		// Information
		linearLayout.addView(Utils.getTextView(this, R.string.label_task_list_info));
		// Spacer
		linearLayout.addView(Utils.getSeparatorView(this));

		if (savedInstanceState==null) {
			Bundle b = getIntent().getExtras();
			// The source picks the regular or demo provider tables in getPairs and is passed to
			// every filter description.
			mSource = b.getInt("source");
			// Set some default values
			mFilter = new ModelTask.TaskFilter(ModelTask.TaskFilter.FILTER_ALL_ACTIVE);
			mCompactMode = false;
			// Get values from preferences
			int appWidgetId = b.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
			Prefs prefs = Prefs.getInstance(this);
			if (prefs.contains("taskFilter", appWidgetId)) {
				String f = prefs.getString("taskFilter", appWidgetId);
				mFilter = new ModelTask.TaskFilter(f);
			}
			if (prefs.contains("compactModeKey", appWidgetId)) {
				mCompactMode = prefs.getBoolean("compactModeKey", appWidgetId);
			}
		} else {
			// Restore state
			mSource = savedInstanceState.getInt("source");
			// The keys read here must match the ones written in onSaveInstanceState.
			mFilter = new ModelTask.TaskFilter(savedInstanceState.getString("taskFilter"));
			mCompactMode = savedInstanceState.getBoolean("compactModeKey");
		}

		linearLayout.addView(Utils.getTextView(this, R.string.label_show_tasks_from));
		mFilterView = new BaseItemView(this, null, false, FONT_SIZE, 0);
		mFilterView.getLeftTextView().setText(R.string.label_filter);
		linearLayout.addView(mFilterView);
		// Action for filters
		mFilterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ModeTaskListActivity.this);
				// Declared final so the click handler indexes the same array whose order filled
				// items.
				final ModelTask.TaskFilter[] filters = getFilters();
				//--- Need to populate entries
				final CharSequence[] items = new CharSequence[filters.length];
				int i = 0;
				for (ModelTask.TaskFilter f : filters) {
					switch (f.getType()) {
					case ModelTask.TaskFilter.FILTER_FOLDER:
						// Folder: this one needs a label
						items[i] = "> " + ModeTaskListActivity.this.getString(R.string.label_folder) + "...";
						break;
					case ModelTask.TaskFilter.FILTER_CONTEXT:
						// Context: this one needs a label
						items[i] = "> " + ModeTaskListActivity.this.getString(R.string.label_context) + "...";
						break;
					case ModelTask.TaskFilter.FILTER_TAG:
						// Tag: this one needs a label
						items[i] = "> " + ModeTaskListActivity.this.getString(R.string.label_tag) + "...";
						break;
					case ModelTask.TaskFilter.FILTER_SG:
						// Smart group: this one needs a label
						items[i] = "> " + ModeTaskListActivity.this.getString(R.string.label_smart_group) + "...";
						break;
					default:
						// Get title, pass also source
						items[i] = f.getDescription(ModeTaskListActivity.this, mSource);
						break;
					}
					i++;
				}
				builder.setTitle(R.string.title_filters);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Select new filter
						ModelTask.TaskFilter filter = filters[which];
						// Some filters need a new selection
						switch (filter.getType()) {
						case ModelTask.TaskFilter.FILTER_FOLDER:
						case ModelTask.TaskFilter.FILTER_CONTEXT:
						case ModelTask.TaskFilter.FILTER_TAG:
						case ModelTask.TaskFilter.FILTER_SG:
							// New filter category, need a new filter
							selectItem(filter.getType());
							break;
						default:
							// Fixed filters are taken as they are, with no further choice.
							mFilter = filter;
						}
						// Labels
						refreshLabels();
					}
				});
				builder.show();
			}
		});
		// Spacer
		linearLayout.addView(Utils.getSeparatorView(this));

		mCompactModeView = new BaseItemView(this, null, false, FONT_SIZE, 0);
		mCompactModeView.getLeftTextView().setText(R.string.label_compact_mode);
		linearLayout.addView(mCompactModeView);
		mCompactModeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the flag and redraws the indicator; nothing is stored until the finish
				// button returns the result.
				mCompactMode = !mCompactMode;
				refreshLabels();
			}
		});
		// Spacer
		linearLayout.addView(Utils.getSeparatorView(this));
		
		// Layout for buttons: THIS is a relative layout
		RelativeLayout buttonsLayout = new RelativeLayout(this);
		buttonsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		buttonsLayout.setPadding(0, margin*5, 0, 0);
		linearLayout.addView(buttonsLayout);

		Button cancel = new Button(this);
		cancel.setText(R.string.button_back);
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
				// Return
				Intent intent = new Intent();
				// The extra keys match the Prefs keys read in onCreate.
				intent.putExtra("taskFilter", mFilter.toString());
				intent.putExtra("compactModeKey", mCompactMode);
				// Only this button sets RESULT_OK; the back button finishes with the default
				// cancelled result.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		buttonsLayout.addView(done);

		// Refresh labels
		refreshLabels();
		
		ScrollView sv = new ScrollView(this);
		sv.addView(linearLayout);
		setContentView(sv);
	}
	
	/**
	 * Fixed list of 15 filters in dialog order; the four category types (folder, context, tag,
	 * smart group) lead to selectItem. New instances are built on each call.
	 */
	protected ModelTask.TaskFilter[] getFilters() {
		return new ModelTask.TaskFilter[] {
			new ModelTask.TaskFilter(ModelTask.TaskFilter.FILTER_INBOX),
			new ModelTask.TaskFilter(ModelTask.TaskFilter.FILTER_STARRED),
			new ModelTask.TaskFilter(ModelTask.TaskFilter.FILTER_NEXT_ACTION),
			new ModelTask.TaskFilter(ModelTask.TaskFilter.FILTER_FOLDER),
			new ModelTask.TaskFilter(ModelTask.TaskFilter.FILTER_CONTEXT),
			new ModelTask.TaskFilter(ModelTask.TaskFilter.FILTER_TAG),
			new ModelTask.TaskFilter(ModelTask.TaskFilter.FILTER_ALL_ACTIVE),
			new ModelTask.TaskFilter(ModelTask.TaskFilter.FILTER_IN_PROGRESS),
			new ModelTask.TaskFilter(ModelTask.TaskFilter.FILTER_OVERDUE),
			new ModelTask.TaskFilter(ModelTask.TaskFilter.FILTER_TODAY_TOMORROW),
			new ModelTask.TaskFilter(ModelTask.TaskFilter.FILTER_UNDATED),
			new ModelTask.TaskFilter(ModelTask.TaskFilter.FILTER_NOTES),
			new ModelTask.TaskFilter(ModelTask.TaskFilter.FILTER_COMPLETED_TODAY),
			new ModelTask.TaskFilter(ModelTask.TaskFilter.FILTER_COMPLETED),
			new ModelTask.TaskFilter(ModelTask.TaskFilter.FILTER_SG),
		};
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Set values
		outState.putInt("source", mSource);
		// Saved as a string so onCreate can rebuild it with the String constructor.
		outState.putString("taskFilter", mFilter.toString());
		outState.putBoolean("compactModeKey", mCompactMode);
	}
	
	/**
	 * Depends on mFilter, mSource and both row views, so it runs only after onCreate has set all
	 * of them.
	 */
	public void refreshLabels() {
		//--- Filter
		mFilterView.getRightTextView().setText(mFilter.getDescription(this, mSource));
		//--- Compact mode
		mCompactModeView.getRightTextView().setText(" ");
		mCompactModeView.getRightTextView().setCompoundDrawablesWithIntrinsicBounds(null, null, mCompactMode ? mCheckBoxOn : mCheckBoxOff, null);
	}
	
	//------------------------------------------------------------------------------
	private void selectItem(final int type) {
		// Start popup
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Get list
		final ArrayList<Pair<Long, String>> list;
		// Picks the query and dialog title by category; folders are the default branch, so any
		// other type also lists folders.
		switch (type) {
		case ModelTask.TaskFilter.FILTER_CONTEXT:
			list = getContexts();
			builder.setTitle(R.string.title_contexts);
			break;
		case ModelTask.TaskFilter.FILTER_TAG:
			list = getTags();
			builder.setTitle(R.string.title_tags);
			break;
		case ModelTask.TaskFilter.FILTER_SG:
			list = getSmartGroups();
			builder.setTitle(R.string.title_smart_groups);
			break;
		default:
			list = getFolders();
			builder.setTitle(R.string.title_folders);
			break;
		}
		//--- Check for additional extras
		final HashMap<Long, String> map;
		// Only smart groups need an extra value per entry, fetched by a second query on the same
		// table and keyed by _id.
		switch (type) {
		case ModelTask.TaskFilter.FILTER_SG:
			// Get extras
			map = getSmartGroupExtras();
			break;
		default:
			map = null;
		}

		//--- Build list
		final CharSequence[] items = new CharSequence[list.size()];
		int i = 0;
		for (Pair<Long, String> p : list) {
			// items is built in list order, so a dialog position indexes list directly.
			items[i] = p.second;
			i++;
		}
		//--- Create list
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Pair<Long, String> p = list.get(which);
				// The new filter combines the category type with the id of the tapped row.
				mFilter = new ModelTask.TaskFilter(type, p.first);
				// Check for extra, needed for smart groups
				if ((map != null) && (map.containsKey(p.first))) {
					mFilter.setExtras(map.get(p.first));
				}
				refreshLabels();
			}
		});
		builder.show();
	}

	/**
	 * Each of these lookups asks getPairs for the id column followed by one title column, and that
	 * title column also sets the sort order.
	 */
	private ArrayList<Pair<Long, String>> getFolders() {
		// Query
		return getPairs(PIContract.PIFolders.CONTENT_URI, PIContract.PIFolders.CONTENT_URI_DEMO, 
				new String[] { "_id", "folder_title" });
	}

	private ArrayList<Pair<Long, String>> getContexts() {
		// Query
		return getPairs(PIContract.PIContexts.CONTENT_URI, PIContract.PIContexts.CONTENT_URI_DEMO, 
				new String[] { "_id", "context_title" });
	}

	private ArrayList<Pair<Long, String>> getTags() {
		// Query
		return getPairs(PIContract.PITags.CONTENT_URI, PIContract.PITags.CONTENT_URI_DEMO, 
				new String[] { "_id", "tag_title" });
	}

	private ArrayList<Pair<Long, String>> getSmartGroups() {
		// Query
		return getPairs(PIContract.PISmartGroups.CONTENT_URI, PIContract.PISmartGroups.CONTENT_URI_DEMO, 
				new String[] { "_id", "title" });
	}
	
	/**
	 * Builds a map from id to predicate_parsed. If an id came back twice, HashMap.put would keep
	 * the later row's value.
	 */
	private HashMap<Long, String> getSmartGroupExtras() {
		// Query
		ArrayList<Pair<Long, String>> pairs = getPairs(PIContract.PISmartGroups.CONTENT_URI, 
				PIContract.PISmartGroups.CONTENT_URI_DEMO, 
				new String[] { "_id", "predicate_parsed" });
		// Build a map
		HashMap<Long, String> map = new HashMap<Long, String>();
		for (Pair<Long, String> p : pairs) {
			map.put(p.first, p.second);
		}
		// Return
		return map;
	}

	/**
	 * Queries the regular table only when mSource equals SOURCE_PI_FULL and the demo table
	 * otherwise, sorted case-insensitively on fields[1] through SQLite's COLLATE NOCASE. Column 0
	 * is read as a long and column 1 as a string, so fields must list the id first. A null cursor
	 * gives an empty list, and the dialog then has no entries.
	 */
	private ArrayList<Pair<Long, String>> getPairs(Uri tableUri, Uri tableUriDemo, String[] fields) {
		// Query, source 0 uses the regular tables, others the demo ones
		Cursor c = getContentResolver().query(mSource==InformantWidget.SOURCE_PI_FULL ? tableUri : tableUriDemo,
				fields, null, null, fields[1] + " COLLATE NOCASE");
		// Build a list
		ArrayList<Pair<Long, String>> list = new ArrayList<Pair<Long, String>>();
		if (c != null) {
			while (c.moveToNext()) {
				Pair<Long, String> p = new Pair<Long, String>(c.getLong(0), c.getString(1));
				list.add(p);
			}
			// Closed as soon as the rows are copied, so no cursor outlives this call.
			c.close();
		}
		// Return
		return list;
	}
}
