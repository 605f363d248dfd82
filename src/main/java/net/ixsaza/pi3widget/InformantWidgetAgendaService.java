package net.ixsaza.pi3widget;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import net.ixsaza.pi3widget.model.BaseModel;
import net.ixsaza.pi3widget.prefs.Prefs;

/**
 * Serves the rows of an agenda widget: the coming days, each under its day header.
 */
public class InformantWidgetAgendaService extends InformantWidgetDayService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new AgendaFactory(this.getApplicationContext(), intent);
	}

	/**
	 * Days without items are left out unless the widget's showEmptyDays pref is on; then they show
	 * their header alone.
	 */
	public static class AgendaFactory extends DayFactory {
		protected AgendaFactory(Context context, Intent intent) {
			super(context, intent);
		}

		@Override
		protected void load(WidgetData widgetData) {
			widgetData.loadAgendaDataSync(mContext, mAppWidgetId);
		}

		@Override
		protected void buildRows() {
			boolean showEmptyDays = Prefs.getInstance(mContext).getBoolean("showEmptyDays", mAppWidgetId);
			ArrayList<ArrayList<BaseModel>> days = mData.getModelDayList();
			for (int i = 0; i < days.size(); i++) {
				int jDay = mData.mFirstJulianDay + i;
				if (days.get(i).isEmpty() && !showEmptyDays)
					continue;
				addRow(null, jDay);
				for (BaseModel model : days.get(i)) {
					addRow(model, jDay);
				}
			}
		}
	}
}
