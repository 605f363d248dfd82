/*
 * Lets the user start a new event, task or note for the widget's configured source by firing an
 * ACTION_EDIT intent at a content URI built from InformantWidgetProvider.getSourcePath. onCreate
 * reads the widget id and loads that widget's preferences. When task-list mode or a single enabled
 * item type leaves only one choice, it launches that editor at once and finishes. Otherwise it
 * shows a ListView whose adapter uses each label's string resource id as the item id, and the
 * click listener dispatches on that id. The widget id survives recreation through
 * onSaveInstanceState.
 */
package net.ixsaza.pi3widget.configure;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.ixsaza.pi3widget.InformantWidgetProvider;
import net.ixsaza.pi3widget.R;
import net.ixsaza.pi3widget.prefs.Prefs;
import net.ixsaza.pi3widget.shared.Utils;
import net.ixsaza.pi3widget.prefs.ThemePrefs;
import net.ixsaza.pi3widget.InformantWidget;

public class NewItemSelector extends Activity{
  
  /**
   * The widget whose preferences drive every lookup here; it is INVALID_APPWIDGET_ID when the
   * launching intent carried no id.
   */
  int mAppWidgetId;  
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // Find the widget id from the intent. 
    if (savedInstanceState == null){
      Intent intent = getIntent();
      Bundle extras = intent.getExtras();
      mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 
              AppWidgetManager.INVALID_APPWIDGET_ID);    
    }
    else{
      // After recreation the id comes from the bundle that onSaveInstanceState wrote under the
      // same key.
      mAppWidgetId = savedInstanceState.getInt("appWidgetId");
    }
              
    final Prefs prefs = Prefs.getInstance(this);
    // All preferences are read per widget id; source selects the data provider used in every
    // content URI below.
    final int source = prefs.getInt("source", mAppWidgetId);
    
    int bgColor = InformantWidgetProvider.getColor(this, source, ThemePrefs.COLOR_BG_MAIN);
    final int textColor = Utils.getContrastColor(bgColor);
    
    // The dialog theme follows the brightness of the source's main background color, so the list
    // matches the widget's look; textColor is the contrast color used for the list labels.
    if (Utils.isLight(bgColor)){
      super.setTheme(android.R.style.Theme_Holo_Light_Dialog);
    } else {
      super.setTheme(android.R.style.Theme_Holo_Dialog);
    }
    
    int mode = prefs.getInt("mode", mAppWidgetId);
    
    boolean showEvents = prefs.getBoolean("showEvents", mAppWidgetId);
    boolean showTasks = prefs.getBoolean("showTasks", mAppWidgetId);
    boolean showNotes = prefs.getBoolean("showNotes", mAppWidgetId);
    
    // In mode 2, or if only one item type is displayed, skip the selection and
    // go straight to the edit screen.
    if (mode == InformantWidget.MODE_TASK_LIST || (showTasks && !showNotes && !showEvents)){
      createNewTask(prefs, source);
      finish();
      return;
    }
    if (showEvents && !showTasks && !showNotes){
      createNewEvent(source);
      finish();
      return;
    }
    if (showNotes && !showTasks && !showEvents){
      createNewNote(source);
      finish();
      return;
    }
    
    // If more than one item needs to be selected, display a list control
    final ListView view = new ListView(this);
    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    
    // Holds string resource ids in a fixed order: events, tasks, notes. With no flag set and
    // task-list mode off, the list stays empty and nothing can be picked.
    final ArrayList<Integer> itemsList = new ArrayList<Integer>();
    
    if (showEvents){
      itemsList.add(R.string.label_event);
    }
    if (showTasks){
      itemsList.add(R.string.label_task);
    }
    if (showNotes){
      itemsList.add(R.string.label_note);
    }
    
    view.setAdapter(getAdapter(itemsList, textColor));
    setContentView(view);
    
    view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // id is the value from the adapter's getItemId, which is the label's resource id, so
        // matching works whatever position the label ended up at.
        if (id == R.string.label_event){
          createNewEvent(source);
          finish();
        } else if (id == R.string.label_task){
          createNewTask(prefs, source);
          finish();
        } else if (id == R.string.label_note){
          createNewNote(source);
          finish();
        }
      }
    });
  } 
  
  /**
   * The widget's taskFilter preference travels with the edit intent as an extra of the same name,
   * but only when it is non-empty; the target URI ends in /tasks under the source path.
   */
  void createNewTask(Prefs prefs, int source){
    String filter = prefs.getString("taskFilter", mAppWidgetId);
    
    Intent intent = new Intent(Intent.ACTION_EDIT);
    intent.setData(Uri.parse("content://"+InformantWidgetProvider.getSourcePath(source)+"/tasks"));
    
    if (filter != null && !filter.equals("")) {
      intent.putExtra("taskFilter", filter);
    }
    startActivity(intent);
  }
  
  /**
   * Same pattern without extras; events and notes differ only in the last path segment.
   */
  void createNewEvent(int source){
    Intent intent = new Intent(Intent.ACTION_EDIT);
    intent.setData(Uri.parse("content://"+InformantWidgetProvider.getSourcePath(source)+"/events"));
    startActivity(intent);
  }
  
  void createNewNote(int source){
    Intent intent = new Intent(Intent.ACTION_EDIT);
    intent.setData(Uri.parse("content://"+InformantWidgetProvider.getSourcePath(source)+"/notes"));
    startActivity(intent);
  }
  
  
  @Override
  protected void onSaveInstanceState(final Bundle outState) {
      super.onSaveInstanceState(outState);
      // Read back in onCreate whenever savedInstanceState is non-null.
      outState.putInt("appWidgetId", mAppWidgetId);
  }
  
  /**
   * Each Integer in items serves as both the item and its id. getView reuses a recycled row when
   * given one and otherwise inflates selection_list_item, then sets the label from the resource id
   * and applies textColor.
   */
  private BaseAdapter getAdapter(final ArrayList<Integer> items, final int textColor){
    final LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
    return new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }
        
        @Override
        public Object getItem(final int i) {
            return items.get(i);
        }
        
        @Override
        public long getItemId(final int i) {
            return items.get(i);
        }
        
        @Override
        public View getView(final int i, final View view, final ViewGroup viewGroup) {
          View newView;
          
          if (view == null){
            newView = inflater.inflate(R.layout.selection_list_item, null);
          }
          else {
            newView = view;
          }
          TextView textView = (TextView)newView.findViewById(R.id.textTitle);
          textView.setText(items.get(i));
          textView.setTextColor(textColor);
          return newView;
        }
    };
 
  }

}
