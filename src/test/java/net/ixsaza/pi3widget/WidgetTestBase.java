package net.ixsaza.pi3widget;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import net.ixsaza.informant.InformantStubProvider;
import net.ixsaza.launcher.WidgetHost;
import net.ixsaza.pi3widget.model.BaseModel;
import net.ixsaza.pi3widget.prefs.Prefs;
import net.ixsaza.pi3widget.shared.CalendarInfoCache;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared set-up of the widget tests: a fresh stand-in of the Informant app, and the widget's
 * process-wide caches emptied, as in a new process.
 */
public abstract class WidgetTestBase {
	protected static final int WIDGET = 7;
	protected Context mContext;
	protected Prefs mPrefs;

	@Before
	public void setUpWidget() throws Exception {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		InformantStubProvider.install();
		mContext = RuntimeEnvironment.getApplication();
		WidgetHost.registerDataFilters(mContext);
		clearStatic(Prefs.class, "mSingleton");
		clearStatic(CalendarInfoCache.class, "msSingleton");
		clearStatic(CalendarInfoCache.class, "msDemoSingleton");
		InformantWidgetProvider.mWidgetsData.clear();
		// The launcher has bound the widget, so its updates are drawn.
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(mContext, PIWidgetProvider4x4.class);
		info.initialLayout = R.layout.appwidget_loading;
		shadowOf(AppWidgetManager.getInstance(mContext)).addBoundWidget(WIDGET, info);
		mPrefs = Prefs.getInstance(mContext);
		mPrefs.setInt("opacity", WIDGET, 100);
		mPrefs.setInt("fontSize", WIDGET, 100);
		mPrefs.setBoolean("showEvents", WIDGET, true);
		mPrefs.setBoolean("showTasks", WIDGET, true);
		mPrefs.setBoolean("showNotes", WIDGET, true);
	}

	private static void clearStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	protected void seed(String json) throws Exception {
		InformantStubProvider.seed(mContext.getContentResolver(), json.replace('\'', '"'));
	}

	/** Runs the main looper until the condition holds, for work that ends in a broadcast. */
	protected static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Seeds the stand-in with the sample data file. */
	protected void seedSample() throws Exception {
		InformantStubProvider.seed(mContext.getContentResolver(),
				new String(Files.readAllBytes(Paths.get("stubs/sample-data.json")), StandardCharsets.UTF_8));
	}

	/** The shown view whose text is the given one, under root, or null. */
	protected static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	protected static ArrayList<String> titles(ArrayList<BaseModel> models) {
		ArrayList<String> titles = new ArrayList<String>();
		for (BaseModel model : models)
			titles.add(model.getTitle().toString());
		return titles;
	}
}
