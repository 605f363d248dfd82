/*
 * Stand-in for the launcher that hosts the widget (a host program that can't be had here), run
 * under Robolectric:
 *   mvn -q test -Dtest=WidgetHost -Dsize=4x4 -Dmode=day -Ddata=stubs/sample-data.json
 * It seeds the Informant stand-in with the data file, places a widget of the given size and mode
 * (day, agenda, tasks or grid) through the real provider classes, binds its list to the real
 * RemoteViewsService factory, prints what the widget shows and writes target/widget-SIZE-MODE.png.
 */
package net.ixsaza.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.ixsaza.informant.InformantStubProvider;
import net.ixsaza.pi3widget.R;
import net.ixsaza.pi3widget.prefs.Prefs;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetHost {
	public static final List<String> MODES = Arrays.asList("day", "agenda", "tasks", "grid");
	public static final int WIDGET_ID = 1;
	private static final String[] SERVICES = { "net.ixsaza.pi3widget.InformantWidgetDayService",
			"net.ixsaza.pi3widget.InformantWidgetAgendaService", "net.ixsaza.pi3widget.InformantWidgetTaskListService" };

	@Test
	public void run() throws Exception {
		String size = System.getProperty("size", "4x4");
		String mode = System.getProperty("mode", "day");
		// The device's clock shows the real time.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		InformantStubProvider.install();
		Context context = RuntimeEnvironment.getApplication();
		registerDataFilters(context);
		InformantStubProvider.seed(context.getContentResolver(),
				new String(Files.readAllBytes(Paths.get(System.getProperty("data", "stubs/sample-data.json"))), StandardCharsets.UTF_8));
		View widget = place(context, size, MODES.indexOf(mode));
		System.out.println("Widget " + size + ", mode " + mode);
		for (String line : describe(widget))
			System.out.println(line);
		String png = "target/widget-" + size + "-" + mode + ".png";
		String[] cells = size.split("x");
		draw(widget, 160 * Integer.parseInt(cells[0]), 160 * Integer.parseInt(cells[1]), png);
		System.out.println("Picture: " + png);
	}

	/**
	 * Robolectric hands manifest receivers the broadcasts whose filters name actions alone. This
	 * registers the receivers' filters that also name data, as the system reads them from the
	 * manifest, so broadcasts with data reach them too.
	 */
	public static void registerDataFilters(Context context) throws Exception {
		org.w3c.dom.Document manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("AndroidManifest.xml"));
		String pkg = manifest.getDocumentElement().getAttribute("package");
		NodeList receivers = manifest.getElementsByTagName("receiver");
		for (int r = 0; r < receivers.getLength(); r++) {
			Element receiver = (Element) receivers.item(r);
			String name = receiver.getAttribute("android:name");
			NodeList filters = receiver.getElementsByTagName("intent-filter");
			for (int f = 0; f < filters.getLength(); f++) {
				Element element = (Element) filters.item(f);
				NodeList data = element.getElementsByTagName("data");
				if (data.getLength() == 0)
					continue;
				IntentFilter filter = new IntentFilter();
				NodeList actions = element.getElementsByTagName("action");
				for (int a = 0; a < actions.getLength(); a++)
					filter.addAction(((Element) actions.item(a)).getAttribute("android:name"));
				for (int d = 0; d < data.getLength(); d++) {
					Element item = (Element) data.item(d);
					if (item.hasAttribute("android:scheme"))
						filter.addDataScheme(item.getAttribute("android:scheme"));
					if (item.hasAttribute("android:host"))
						filter.addDataAuthority(item.getAttribute("android:host"), null);
					if (item.hasAttribute("android:mimeType"))
						filter.addDataType(item.getAttribute("android:mimeType"));
				}
				context.registerReceiver((BroadcastReceiver) Class.forName(name.startsWith(".") ? pkg + name : name)
						.getDeclaredConstructor().newInstance(), filter);
			}
		}
	}

	/**
	 * Places the widget as a launcher does: the configured prefs, the provider's update and
	 * options broadcasts, then the list bound to its RemoteViewsService. Returns the drawn widget.
	 */
	public static View place(Context context, String size, int mode) throws Exception {
		if (mode < 0)
			throw new IllegalArgumentException("mode must be one of " + MODES);
		String[] cells = size.split("x");
		ComponentName provider = new ComponentName(context, "net.ixsaza.pi3widget.PIWidgetProvider" + size);
		Prefs prefs = Prefs.getInstance(context);
		prefs.setInt("mode", WIDGET_ID, mode);
		prefs.setInt("opacity", WIDGET_ID, 100);
		prefs.setInt("fontSize", WIDGET_ID, 100);
		prefs.setBoolean("showSettings", WIDGET_ID, true);
		prefs.setBoolean("showEvents", WIDGET_ID, true);
		prefs.setBoolean("showTasks", WIDGET_ID, true);
		prefs.setBoolean("showNotes", WIDGET_ID, true);
		prefs.setInt("tasksLogic", WIDGET_ID, 1);
		if (!prefs.contains("taskFilter", WIDGET_ID))
			prefs.setString("taskFilter", WIDGET_ID, "20:0:");

		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = provider;
		info.initialLayout = R.layout.appwidget_loading;
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		shadowOf(manager).addBoundWidget(WIDGET_ID, info);

		Bundle options = new Bundle();
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 74 * Integer.parseInt(cells[0]));
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 74 * Integer.parseInt(cells[1]));
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setComponent(provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { WIDGET_ID }));
		return refresh(context);
	}

	/**
	 * Lets the widget's pending work run, then fills its list from the list service as a launcher
	 * does when told that the list's data changed. Returns the drawn widget.
	 */
	public static View refresh(Context context) throws Exception {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int mode = Prefs.getInstance(context).getInt("mode", WIDGET_ID);
		// Until the background loads are done and the main thread has handled what they sent.
		java.util.concurrent.ThreadPoolExecutor loads = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
			Thread.sleep(20);
		} while ((loads.getActiveCount() > 0 || !loads.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle())
				&& System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
		View widget = shadowOf(manager).getViewFor(WIDGET_ID);
		if (mode != 3) {
			Intent intent = new Intent().setClassName(context, SERVICES[mode]).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID);
			@SuppressWarnings("unchecked")
			RemoteViewsService service = Robolectric.buildService(
					(Class<RemoteViewsService>) Class.forName(SERVICES[mode]), intent).create().get();
			RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(intent);
			factory.onCreate();
			factory.onDataSetChanged();
			final ArrayList<View> rows = new ArrayList<View>();
			ListView list = (ListView) widget.findViewById(R.id.models_list);
			// As a launcher's list adapter does: each row is marked as a list item, so its fill-in
			// intents go through the list's template, and sits in a frame of its own.
			java.lang.reflect.Method addFlags = RemoteViews.class.getMethod("addFlags", int.class);
			for (int i = 0; i < factory.getCount(); i++) {
				RemoteViews row = factory.getViewAt(i);
				addFlags.invoke(row, 2 /* FLAG_WIDGET_IS_COLLECTION_CHILD */);
				android.widget.FrameLayout frame = new android.widget.FrameLayout(context);
				frame.addView(row.apply(context, frame));
				rows.add(frame);
			}
			list.setAdapter(new BaseAdapter() {
				public int getCount() { return rows.size(); }
				public Object getItem(int position) { return rows.get(position); }
				public long getItemId(int position) { return position; }
				public View getView(int position, View convertView, ViewGroup parent) { return rows.get(position); }
			});
			list.setTag(R.id.models_list, rows);
			layout(widget, 640, 640);
		}
		return widget;
	}

	private static boolean isShown(View view) {
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	/** The texts the widget shows: the header, then each row or grid cell, in order. */
	@SuppressWarnings("unchecked")
	public static List<String> describe(View widget) {
		ArrayList<String> lines = new ArrayList<String>();
		lines.add("Header: " + texts(widget.findViewById(R.id.header_button)));
		if (isShown(widget.findViewById(R.id.grid_view))) {
			ViewGroup grid = (ViewGroup) widget.findViewById(R.id.grid_view);
			lines.add("Weekdays: " + texts(grid.getChildAt(0)));
			for (int week = 1; week < grid.getChildCount(); week++) {
				ViewGroup days = (ViewGroup) grid.getChildAt(week);
				if (!isShown(days))
					continue;
				for (int day = 0; day < days.getChildCount(); day++)
					lines.add("Cell " + week + "." + (day + 1) + ": " + texts(days.getChildAt(day)));
			}
		} else {
			ArrayList<View> rows = (ArrayList<View>) widget.findViewById(R.id.models_list).getTag(R.id.models_list);
			for (int i = 0; rows != null && i < rows.size(); i++)
				lines.add("Row " + (i + 1) + ": " + texts(rows.get(i)));
		}
		return lines;
	}

	/** The shown texts of a view and its children, joined with " | ". */
	public static String texts(View view) {
		ArrayList<String> texts = new ArrayList<String>();
		collect(view, texts);
		return String.join(" | ", texts);
	}

	private static void collect(View view, List<String> texts) {
		if (view == null || view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0)
				texts.add(text.toString().trim());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	/**
	 * Taps a list row where the view with the given id is, as the user of the launcher does.
	 */
	@SuppressWarnings("unchecked")
	public static void tapRow(View widget, int row, int viewId) {
		ListView list = (ListView) widget.findViewById(R.id.models_list);
		View frame = ((ArrayList<View>) list.getTag(R.id.models_list)).get(row);
		View target = frame.findViewById(viewId);
		if (target == ((ViewGroup) frame).getChildAt(0))
			list.performItemClick(frame, row, row);
		else
			target.performClick();
	}

	private static void layout(View widget, int width, int height) {
		widget.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		widget.layout(0, 0, width, height);
	}

	private static void draw(View widget, int width, int height, String file) throws Exception {
		layout(widget, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		widget.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
