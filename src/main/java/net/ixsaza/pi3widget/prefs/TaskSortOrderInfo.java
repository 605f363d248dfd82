/*
 * Sort-order entry for tasks. It defines fourteen field codes, a creator so the base class's copy
 * and string parsing produce TaskSortOrderInfo objects, and the default ordering. The static
 * wrappers only narrow the base class's wildcard lists to this type.
 */
package net.ixsaza.pi3widget.prefs;

import java.util.ArrayList;

public class TaskSortOrderInfo extends BaseSortOrderInfo {
	public static final int FIELD_TITLE = 0;
	public static final int FIELD_STARRED = 1;
	public static final int FIELD_DATE = 2;
	public static final int FIELD_IMPORTANCE = 3;
	public static final int FIELD_COMPLETED = 4;
	public static final int FIELD_UNDATED = 5;
	public static final int FIELD_OVERDUE = 6;
	public static final int FIELD_NEXT_ACTION = 7;
	public static final int FIELD_START_DATE = 8;
	public static final int FIELD_DUE_DATE = 9;
	public static final int FIELD_HAS_TIME = 10;
	public static final int FIELD_FC_LETTER = 11;
	public static final int FIELD_FC_NUMBER = 12;
	public static final int FIELD_HAS_FC = 13;

	/**
	 * One past FIELD_HAS_FC, which is the number of codes 0 through 13. It must grow when a field
	 * is added.
	 */
	public static final int _FIELDS_COUNT = 14;

	public TaskSortOrderInfo(int field, boolean asc) {
		super(field, asc);
	}

	/**
	 * Shared by copy and stringToArray so that BaseSortOrderInfo builds TaskSortOrderInfo objects
	 * rather than the base type.
	 */
	public static SortOrderCreator msCreator = new SortOrderCreator() {
		@Override
		public BaseSortOrderInfo create(int field, boolean asc) {
			return new TaskSortOrderInfo(field, asc);
		}
	};

	@Override
	int[] getAscLabels() {
		return null;
	}

	@Override
	int[] getDescLabels() {
		return null;
	}

	public static ArrayList<TaskSortOrderInfo> copy(ArrayList<TaskSortOrderInfo> field) {
		// The unchecked cast holds because msCreator only ever returns TaskSortOrderInfo objects.
		return (ArrayList<TaskSortOrderInfo>) BaseSortOrderInfo.copy(field, msCreator);
	}

	public static ArrayList<TaskSortOrderInfo> stringToArray(String str) {
		// Example: "2:false,0:true" gives date descending then title ascending. Malformed pieces
		// are dropped as in the base method.
		return (ArrayList<TaskSortOrderInfo>) BaseSortOrderInfo.stringToArray(str, msCreator);
	}

	/**
	 * Builds a fresh list on each call with every field once, in code order. Title and the two FC
	 * fields ascend and the rest descend, so arrayToString of the result begins
	 * "0:true,1:false,2:false".
	 */
	public static ArrayList<TaskSortOrderInfo> getDefault() {
		ArrayList<TaskSortOrderInfo> sort = new ArrayList<TaskSortOrderInfo>();
		sort.add(new TaskSortOrderInfo(TaskSortOrderInfo.FIELD_TITLE, true));
		sort.add(new TaskSortOrderInfo(TaskSortOrderInfo.FIELD_STARRED, false));
		sort.add(new TaskSortOrderInfo(TaskSortOrderInfo.FIELD_DATE, false));
		sort.add(new TaskSortOrderInfo(TaskSortOrderInfo.FIELD_IMPORTANCE, false));
		sort.add(new TaskSortOrderInfo(TaskSortOrderInfo.FIELD_COMPLETED, false));
		sort.add(new TaskSortOrderInfo(TaskSortOrderInfo.FIELD_UNDATED, false));
		sort.add(new TaskSortOrderInfo(TaskSortOrderInfo.FIELD_OVERDUE, false));
		sort.add(new TaskSortOrderInfo(TaskSortOrderInfo.FIELD_NEXT_ACTION, false));
		sort.add(new TaskSortOrderInfo(TaskSortOrderInfo.FIELD_START_DATE, false));
		sort.add(new TaskSortOrderInfo(TaskSortOrderInfo.FIELD_DUE_DATE, false));
		sort.add(new TaskSortOrderInfo(TaskSortOrderInfo.FIELD_HAS_TIME, false));
		sort.add(new TaskSortOrderInfo(TaskSortOrderInfo.FIELD_FC_LETTER, true));
		sort.add(new TaskSortOrderInfo(TaskSortOrderInfo.FIELD_FC_NUMBER, true));
		sort.add(new TaskSortOrderInfo(TaskSortOrderInfo.FIELD_HAS_FC, false));
		return sort;
	}
}
