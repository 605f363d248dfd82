/*
 * Builds the RemoteViews row for one calendar event instance in a widget list. The constructor
 * reads the source's past-event style once. createWithEvent then fills list_item_event with
 * colors, a span-styled title, optional start and end times, status icons and a click fill-in
 * intent. It relies on prepareDateTime to write the time text into the shared mBuilderTime. The
 * title and time builders from BaseListItem are cleared and refilled on each call, so one instance
 * can render many rows in turn.
 */
package net.ixsaza.pi3widget.listitems;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import net.ixsaza.pi3contract.shared.UtilsText;
import net.ixsaza.pi3widget.InformantWidgetProvider;
import net.ixsaza.pi3widget.R;
import net.ixsaza.pi3widget.WidgetDataSettings;
import net.ixsaza.pi3widget.model.ModelInstance;
import net.ixsaza.pi3widget.prefs.Prefs;
import net.ixsaza.pi3widget.prefs.ThemePrefs;
import net.ixsaza.pi3widget.shared.Utils;
import net.ixsaza.pi3widget.shared.UtilsDate;

public class EventListItem extends BaseListItem{
  Context mContext;
  ModelInstance mModel;
  /**
   * This mask is ANDed with the text colors of past events: 0xFFFFFFFF keeps a color as is, while
   * 0x60FFFFFF caps alpha at 0x60, so an opaque color becomes about 38% opaque.
   */
  int mPastTransparency;
  boolean mPastItalic;
  
  public EventListItem(Context context, int appWidgetId) {
    super(context, appWidgetId);
    mContext = context;
    
    Prefs prefs = Prefs.getInstance(mContext);
    
    // Mask applied to text colors of past events
    mPastTransparency = 0xFFFFFFFF;
    mPastItalic = false;
    
    int source = prefs.getInt("source", appWidgetId);
    
    // A style value matching none of the cases keeps full opacity and upright text.
    switch (InformantWidgetProvider.getIntPref(mContext, source,
        "styleEventPast")) {
      case Prefs.STYLE_TRANS:
        mPastTransparency = 0x60FFFFFF;
        break;
      case Prefs.STYLE_ITALIC:
        mPastItalic = true;
        break;
      case Prefs.STYLE_TRANS_ITALIC:
        mPastTransparency = 0x60FFFFFF;
        mPastItalic = true;
    }
  }

  public RemoteViews createWithEvent(ModelInstance model, WidgetDataSettings widgetSettings, int julianDay) {
    Prefs prefs = Prefs.getInstance(mContext);
    int source = prefs.getInt("source", mAppWidgetId);

    int baseBgColor = Utils.getDayColor(mContext, julianDay, source);
    
    mModel = model;
    
    // Icon colors are the widget text and background colors with alpha capped at 0x60.
    mIconBlackColor = widgetSettings.mTextColor & 0x60FFFFFF;
    mIconWhiteColor = widgetSettings.mBgColor & 0x60FFFFFF;
    
    RemoteViews layout =
        new RemoteViews(mContext.getPackageName(), R.layout.list_item_event);
    
    // Two lines of the longest possible time string. For timed events the view is made INVISIBLE,
    // so it reserves the width of the time column without showing.
    layout.setTextViewText(R.id.leftTimePlaceholder, 
        UtilsDate.getLongestTime(mIs24, false) + "\n" +
        UtilsDate.getLongestTime(mIs24, false));
    
    int fontSize = prefs.getInt("fontSize", mAppWidgetId);
    // Integer arithmetic truncates before the float conversion: fontSize 110 gives 1430/100 = 14
    // here and 2200/100 = 22 for the title.
    float fontOther = fontSize * OTHER_TEXT_SIZE/100;
    
    // RemoteViews.setTextViewTextSize exists only from API 16, so on older platforms the layout's
    // own sizes stay.
    if (Utils.isAPI(16)){
      layout.setTextViewTextSize(R.id.textTitle, TypedValue.COMPLEX_UNIT_SP, fontSize * TITLE_TEXT_SIZE/100);

      layout.setTextViewTextSize(R.id.leftTimePlaceholder, TypedValue.COMPLEX_UNIT_SP, fontOther);      
      layout.setTextViewTextSize(R.id.textTime, TypedValue.COMPLEX_UNIT_SP, fontOther);
    }
    
    int itemColorSettings;
    if (model.drawAsAllDay()){
      itemColorSettings = widgetSettings.mEventDayColor;
    } else {
      itemColorSettings = widgetSettings.mEventRegColor;
    }
    
    // All-day events use the day color setting and others the regular one; only ITEM_COLOR_BADGE
    // shows the left badge and its placeholder.
    int colorModeButtonPlaceholder = itemColorSettings == Prefs.ITEM_COLOR_BADGE ? View.VISIBLE : View.GONE;
    
    int transparency = model.isPast() ? mPastTransparency : 0xFFFFFFFF;
    boolean italic = model.isPast() ? mPastItalic : false;
    
    layout.setViewVisibility(R.id.leftBadgePlaceholder, colorModeButtonPlaceholder);
    layout.setViewVisibility(R.id.leftBadge,
        itemColorSettings == Prefs.ITEM_COLOR_BADGE ? View.VISIBLE : View.GONE);
    
    int baseItemColor = model.getColor();
    if (itemColorSettings == Prefs.ITEM_COLOR_BADGE) {
      layout.setInt(R.id.leftBadge, "setBackgroundColor", baseItemColor);
    }
    
    int textColor = getTextColor(itemColorSettings, baseBgColor, baseItemColor, widgetSettings.mTextColor);
    layout.setInt(R.id.separator, "setBackgroundColor", textColor);
    // The brightness of the text color, flipped when the source theme is not light, picks which of
    // the two icon colors is used.
    boolean isLight = Utils.isLight(textColor);
    if (!ThemePrefs.isLight(mContext, source)){
      isLight = !isLight;
    }
    
    int iconColor = isLight ? mIconWhiteColor : mIconBlackColor;
    
    // The row background is the event's color in ITEM_COLOR_BG mode and the day color otherwise.
    // The opacity mask is applied only to what is drawn, and mBgColor keeps the unmasked value.
    mBgColor = itemColorSettings == Prefs.ITEM_COLOR_BG ? baseItemColor : baseBgColor;
    layout.setInt(R.id.event_container, "setBackgroundColor", mBgColor & widgetSettings.mOpacity);
     
    mBuilderTitle.clear();
    mBuilderTitle.clearSpans();
    // julianDay 0 means the row is not tied to one day. The title then starts with the short start
    // date at 80% size, and prepareDateTime prints both times.
    if (julianDay == 0) {
      mBuilderTitle.append(UtilsDate.dateToShortString(mContext, model.startMillis));
      mBuilderTitle.setSpan(new RelativeSizeSpan(0.8f), 0, mBuilderTitle.length(),
          Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      mBuilderTitle.append(" ");
    }
    
    mBuilderTitle.append(UtilsText.emojiToString(model.mEventIcon));
    mBuilderTitle.append(UtilsText.emojiToString(model.mTagIcon));

    mBuilderTitle.append(model.getDisplayTitle(mContext));

    if (!TextUtils.isEmpty(model.location)) {
      // Only the appended " (location)" part is shrunk to 85%.
      int len = mBuilderTitle.length();
      mBuilderTitle.append(" (");
      mBuilderTitle.append(model.location);
      mBuilderTitle.append(")");
      mBuilderTitle.setSpan(new RelativeSizeSpan(0.85f), len, mBuilderTitle
          .length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }
    if (italic) {
      mBuilderTitle.setSpan(new StyleSpan(Typeface.ITALIC), 0,
          mBuilderTitle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    layout.setTextViewText(R.id.textTitle, new SpannedString(mBuilderTitle));
    layout.setTextColor(R.id.textTitle, textColor & transparency);

    // All-day events hide both the time and its placeholder, so the title takes the full width.
    if (!model.drawAsAllDay()){
      layout.setTextColor(R.id.textTime, textColor & transparency);
      layout.setViewVisibility(R.id.textTime, View.VISIBLE);
      layout.setViewVisibility(R.id.leftTimePlaceholder, View.INVISIBLE);
      prepareDateTime(mContext, julianDay, model, source);
      layout.setTextViewText(R.id.textTime, new SpannedString(mBuilderTime));
      
    }
    else{
      layout.setViewVisibility(R.id.textTime, View.GONE);
      layout.setViewVisibility(R.id.leftTimePlaceholder, View.GONE);
    }
    
    prepareIcon(layout, R.id.iconAlarm, model.hasAlarm(), iconColor);
    prepareIcon(layout, R.id.iconNote, model.hasNote(), iconColor);
    prepareIcon(layout, R.id.iconRepeat, model.isRepeating(), iconColor);
    prepareIcon(layout, R.id.iconLoc, false, iconColor);
    prepareIcon(layout, R.id.iconAttach, model.hasAttachments(mContext), iconColor);
    
    // The event id, start and end millis and source go into the fill-in intent that is merged with
    // the list's click template when the row is tapped.
    layout.setOnClickFillInIntent(R.id.event_container,
        InformantWidgetProvider.getLaunchFillInIntent(mContext, model.mId,
            model.getStartMillis(), model.getEndMillis(), source));

    return layout;
  }
  
  /**
   * Writes two lines into mBuilderTime: the start time or "...", then the end time or "...". With
   * the local-timezone option off and a timed event, days come from absolute millis; otherwise the
   * model's startDay and endDay are used. For an event running from the evening of day 100 to the
   * morning of day 101 shown under day 101, the start is not on that day, so the text is "..."
   * followed by the end time.
   */
  private void prepareDateTime(Context context, int julianDay, ModelInstance model, int source){
    mBuilderTime.clear();
    mBuilderTime.clearSpans();
    
    boolean convertTimezone = InformantWidgetProvider.getBooleanPref(context, source, "calendarLocalTimezone");
    
    int sourceEventStartDay = convertTimezone || model.allDay ?
        model.startDay : UtilsDate.getJulianDay(model.getStartAbsoluteMillis());
    
    int sourceEventEndDay = convertTimezone || model.allDay ?
        model.endDay : UtilsDate.getJulianDay(model.getEndAbsoluteMillis());

    if ((sourceEventStartDay == julianDay || julianDay == 0)){
      UtilsDate.minutesToTimeString(mIs24, mBuilderTime, convertTimezone ? model.getStartTime() : model.getStartAbsoluteTime(), false);
    } else {
      mBuilderTime.append("...");
    }
    mBuilderTime.append("\n");
    if ((sourceEventEndDay == julianDay || julianDay == 0)){
      UtilsDate.minutesToTimeString(mIs24, mBuilderTime, convertTimezone ? model.getEndTime() : model.getEndAbsoluteTime(), false);
    } else {
      mBuilderTime.append("...");
    }
  }

}
