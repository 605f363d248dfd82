/*
 * Checks widget model rules against seeded provider data. The cases are completing and reopening a
 * task, and turning a smart group rule into an SQL selection that a task filter keeps through its
 * text form. Reading note properties, parceling a task and round-tripping recurrence rule text are
 * also covered. Task lists are read by storing a filter in the widget's preferences and loading
 * synchronously, so each read shows the provider's current rows.
 */
package net.ixsaza.pi3widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Parcel;

import com.google.ical.values.Frequency;
import com.google.ical.values.RRule;

import java.util.ArrayList;
import java.util.Arrays;

import net.ixsaza.pi3contract.provider.PIContract;
import net.ixsaza.pi3contract.shared.BiMap;
import net.ixsaza.pi3widget.model.ActionTask;
import net.ixsaza.pi3widget.model.ModelInstance;
import net.ixsaza.pi3widget.model.ModelSmartGroup;
import net.ixsaza.pi3widget.model.ModelTask;
import net.ixsaza.pi3widget.shared.UtilsDate;
import net.ixsaza.pi3widget.shared.UtilsRRule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest extends WidgetTestBase {
	private static final String DATA = "content://net.ixsaza.informant.data/";

	/**
	 * Stores the filter's text form as the widget's taskFilter preference, loads the task list
	 * synchronously and returns its titles.
	 */
	private ArrayList<String> taskList(ModelTask.TaskFilter filter) {
		mPrefs.setString("taskFilter", WIDGET, filter.toString());
		WidgetData data = new WidgetData();
		data.loadTasksListSync(mContext, WIDGET);
		return titles(data.getTasksList());
	}

	@Test
	public void completingATaskMarksItDoneInItsProvider() throws Exception {
		seed("{'" + DATA + "tasks':[{'title':'Pay rent','visible':1,'completed':0,'completedDay':0}]}");
		ModelTask task = (ModelTask) ModelTask.loadTask(mContext, 1, 0);
		// Source 0 sends the update to the non-demo task URI, the one the query below reads.
		ActionTask.complete(mContext, task, 0);
		Cursor c = mContext.getContentResolver().query(PIContract.PITasks.CONTENT_URI, new String[] { "completed", "completedDay" }, null, null, null);
		c.moveToFirst();
		// Completing writes a positive timestamp and today's Julian day.
		assertTrue(c.getLong(0) > 0);
		assertEquals(UtilsDate.getTodayJulianDay(), c.getInt(1));
		c.close();
		// A completed task drops out of the all-active list.
		assertTrue(taskList(new ModelTask.TaskFilter(ModelTask.TaskFilter.FILTER_ALL_ACTIVE)).isEmpty());
		// The check of a completed task opens it again.
		ActionTask.complete(mContext, (ModelTask) ModelTask.loadTask(mContext, 1, 0), 0);
		assertEquals(Arrays.asList("Pay rent"), taskList(new ModelTask.TaskFilter(ModelTask.TaskFilter.FILTER_ALL_ACTIVE)));
	}

	@Test
	public void smartGroupRuleBecomesASelectionThatTheFilterKeepsInItsTextForm() throws Exception {
		// Only the first task is both starred and titled with "Pay": the second is not starred and
		// the third does not start with pay.
		seed("{'" + DATA + "tasks':[{'title':'Pay rent','visible':1,'completed':0,'starred':1,'endDate':0,'endDay':0},"
				+ "{'title':'Pay tax','visible':1,'completed':0,'starred':0,'endDate':'@time+1 09:00','endDay':'@day+1'},"
				+ "{'title':'Call mom','visible':1,'completed':0,'starred':1,'endDate':0,'endDay':0}]}");
		String rule = "{'compoundPredicate':{'type':'AND','subPredicates':["
				+ "{'comparisonPredicate':{'leftExpr':'title','operator':'[=','rightExpr':'PAY'}},"
				+ "{'comparisonPredicate':{'leftExpr':'flagged','operator':'==','rightExpr':'1'}}]}}";
		// Single quotes are turned into double quotes before parsing. The '[=' operator on title
		// becomes a lowercased LIKE with a trailing %, and flagged maps to starred.
		String selection = ModelSmartGroup.getFilterSelection(mContext, rule.replace('\'', '"'));
		assertEquals("((lower(title) LIKE 'pay%') AND (starred=1))", selection);

		// A smart group filter with id 5 carries the selection as its extras. Parsing its toString
		// gives an equal filter with the same extras.
		ModelTask.TaskFilter filter = new ModelTask.TaskFilter(ModelTask.TaskFilter.FILTER_SG, 5);
		filter.setExtras(selection);
		ModelTask.TaskFilter read = new ModelTask.TaskFilter(filter.toString());
		assertEquals(filter, read);
		assertEquals(selection, read.getExtras());
		assertEquals(Arrays.asList("Pay rent"), taskList(read));

		// Dates count from today, which the filter puts in.
		String due = "{'comparisonPredicate':{'leftExpr':'dueDate','operator':'<=','rightExpr':'{{+2day}}'}}";
		filter.setExtras(ModelSmartGroup.getFilterSelection(mContext, due.replace('\'', '"')));
		// The day token {{+2day}} turns into today's Julian day plus 2.1 in the selection.
		assertEquals("(endDate<=" + UtilsDate.getTodayJulianDay() + "+2.1)", filter.getFilterSelection());
		// A rule that can't be read selects nothing.
		assertEquals("0=1", ModelSmartGroup.getFilterSelection(mContext, "{\"comparisonPredicate\":{\"leftExpr\":\"nope\",\"operator\":\"==\",\"rightExpr\":\"1\"}}"));
		// Text that is not a filter falls back to all active tasks.
		assertEquals(ModelTask.TaskFilter.FILTER_ALL_ACTIVE, new ModelTask.TaskFilter("garbage").getType());

		// A "not set" context has no id to map, so the conversion drops it and keeps the rest.
		ModelSmartGroup.PredicateOrList groups = new ModelSmartGroup.PredicateOrList(new JSONObject(("{'compoundPredicate':{'type':'AND','subPredicates':["
				+ "{'comparisonPredicate':{'leftExpr':'context','operator':'==','rightExpr':''}},"
				+ "{'comparisonPredicate':{'leftExpr':'project','operator':'==','rightExpr':'7'}}]}}").replace('\'', '"')));
		BiMap<String, Long> folders = new BiMap<String, Long>();
		folders.put("home", 7L);
		groups.convertDeviceToServer(new BiMap<String, Long>(), folders);
		// Only the project predicate is left, and its id 7 maps back to the key "home".
		assertEquals(1, groups.get(0).size());
		assertEquals("home", groups.get(0).get(0).getRight());
	}

	@Test
	public void notePropertyOnALaterLineAndTaskColorThroughAParcel() throws Exception {
		// The property may sit on any line, and the text after "Name: " up to the end of that line
		// is returned. An empty value gives null.
		assertEquals("a\uff0cb", ModelInstance.getPropertyFromNotes("x\nTags: a\uff0cb\ny", "Tags"));
		assertNull(ModelInstance.getPropertyFromNotes("x\nIcon: \ny", "Icon"));

		seed("{'" + DATA + "tasks':[{'title':'Pay rent','visible':1,'completed':0,'task_color':1193046}]}");
		ModelTask task = (ModelTask) ModelTask.loadTask(mContext, 1, 0);
		Parcel parcel = Parcel.obtain();
		// The color is written to a parcel, read back through CREATOR and comes out unchanged.
		task.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		assertEquals(1193046, ModelTask.CREATOR.createFromParcel(parcel).getColor());
		parcel.recycle();
	}

	@Test
	public void recurrenceRuleTextRoundTrip() {
		RRule rule = UtilsRRule.stringToRRule("FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;UNTIL=20270131");
		// The parsed rule is weekly, every 2 weeks, on two days.
		assertEquals(Frequency.WEEKLY, rule.getFreq());
		String text = UtilsRRule.rruleToString(rule);
		// The text form has no "RRULE:" prefix, and parsing it again keeps the interval and both
		// days.
		assertFalse(text.startsWith("RRULE:"));
		RRule again = UtilsRRule.stringToRRule(text);
		assertEquals(2, again.getInterval());
		assertEquals(2, again.getByDay().size());
		// A date-only end becomes the end of that day.
		assertTrue(text.contains("UNTIL=20270131T235959"));
		// An end that has a time keeps it.
		assertTrue(UtilsRRule.rruleToString(UtilsRRule.stringToRRule("FREQ=DAILY;UNTIL=20270131T100000Z")).contains("UNTIL=20270131T100000"));
		// An unknown frequency and empty text both give null rather than an exception.
		assertNull(UtilsRRule.stringToRRule("FREQ=SOMETIMES"));
		assertNull(UtilsRRule.stringToRRule(""));
	}
}
