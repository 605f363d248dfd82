/*
 * Shared base for widget list rows built as RemoteViews. It holds per-widget state taken at
 * construction (widget id, 24-hour setting, current year, starred drawable) plus reusable span
 * builders. It also provides helpers for text color, icon visibility and the fill-in intents
 * attached to rows. Completion intents point at this package's own content URIs carrying the item
 * id and widget id, while launch intents point at the source's tasks or notes URI.
 */
package net.ixsaza.pi3widget.listitems;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.widget.RemoteViews;

import net.ixsaza.pi3widget.InformantWidgetProvider;
import net.ixsaza.pi3widget.R;
import net.ixsaza.pi3widget.model.ModelNote;
import net.ixsaza.pi3widget.model.ModelTask;
import net.ixsaza.pi3widget.shared.Utils;
import net.ixsaza.pi3widget.prefs.Prefs;

public class BaseListItem {
  public static final int TITLE_TEXT_SIZE = 20;
  public static final int OTHER_TEXT_SIZE = 13;
  
  static final int[] ICON_IDS = new int[] {
    R.id.iconTag1,
    R.id.iconTag2,
    R.id.iconTag3,
    R.id.iconTag4,
    R.id.iconTag5,
  };
  
  int mAppWidgetId;
  
  boolean mIs24;
  
  int mBgColor = 0x0;
  
  int mIconBlackColor;
  int mIconWhiteColor;
  
  int mCurrentYear;
  
  Drawable mStarred;
  Time mTime = new Time();
  
  /**
   * Both builders are reused between rows, so callers clear text and spans before building.
   */
  SpannableStringBuilder mBuilderTitle = new SpannableStringBuilder();
  SpannableStringBuilder mBuilderTime = new SpannableStringBuilder();
    
  public BaseListItem (Context context, int appWidgetId){
    mAppWidgetId = appWidgetId;
    mIs24 = DateFormat.is24HourFormat(context);
    mStarred = context.getResources().getDrawable(R.drawable.icon_list_starred);
    mTime.setToNow();
    
    // The year is taken once at construction, so an item kept across a year change keeps the old
    // value.
    mCurrentYear = mTime.year;
  }
  
  /**
   * For ITEM_COLOR_TEXT the item color is adjusted by Utils.makeColorContrast against the
   * background. For ITEM_COLOR_BG, Utils.pickContrastColor chooses from the given text color and
   * the item color. Any other setting returns textColor unchanged.
   */
  public int getTextColor(int itemColorSettings, int baseBgColor, int baseItemColor, int textColor){
    if (itemColorSettings == Prefs.ITEM_COLOR_TEXT) {
      textColor = Utils.makeColorContrast(baseBgColor, baseItemColor);
    } else if (itemColorSettings == Prefs.ITEM_COLOR_BG) {
      textColor = Utils.pickContrastColor(baseBgColor, textColor, baseItemColor);
    }
    return textColor;
  }
  
  /**
   * GONE frees the icon's space instead of leaving a gap, and the color filter is only set on
   * visible icons.
   */
  public void prepareIcon(RemoteViews layout, int id, boolean drawIcon, int iconColor){
    layout.setInt(id, "setVisibility", drawIcon ? View.VISIBLE : View.GONE);
    if (drawIcon){
      layout.setInt(id, "setColorFilter", iconColor);
    }
  }
  
  public Intent getTaskCompletionIntent(int source, ModelTask task) {    
    Intent fillInIntent = new Intent();
    // The path is taskCompletion/<task id>/<widget id>; for example, task 42 on widget 7 ends in
    // /taskCompletion/42/7.
    Uri data = Uri.parse("content://net.ixsaza.pi3widget/taskCompletion" +
        "/" + task.mId +
        "/" + mAppWidgetId);
    fillInIntent.setData(data);
    return fillInIntent;
  }
  
  public static Intent getLaunchTaskFillInIntent(Context context, int source, long id){
    Intent fillInIntent = new Intent();
    String path = "content://" + InformantWidgetProvider.getSourcePath(source) + "/tasks";
    // An id of 0 leaves the URI at the tasks collection instead of a single task.
    if (id != 0) {
      path = path + "/" + id;
    }
    Uri data = Uri.parse(path);
    fillInIntent.setData(data);
    fillInIntent.setAction(Intent.ACTION_VIEW);
    return fillInIntent;
  }
  
  public Intent getNoteCompletionIntent(int source, ModelNote note) {
    Intent fillInIntent = new Intent();
    Uri data = Uri.parse("content://net.ixsaza.pi3widget/noteCompletion" +
        "/" + note.mId +
        "/" + mAppWidgetId);
    fillInIntent.setData(data);
    return fillInIntent;
  }
  
  public static Intent getLaunchNoteFillInIntent(Context context, int source, long id){
    Intent fillInIntent = new Intent();
    String path = "content://" + InformantWidgetProvider.getSourcePath(source) + "/notes";
    // As with tasks, id 0 targets the notes collection rather than one note.
    if (id != 0) {
      path = path + "/" + id;
    }
    Uri data = Uri.parse(path);
    fillInIntent.setData(data);
    fillInIntent.setAction(Intent.ACTION_VIEW);
    return fillInIntent;
  } 
  
}
