/*
 * Describes one sort key as a field index plus an ascending flag, and converts lists of these to
 * and from a comma-separated "field:asc" string. Subclasses pass a SortOrderCreator so that copy
 * and stringToArray build the right subclass.
 */
package net.ixsaza.pi3widget.prefs;

import java.util.ArrayList;

public abstract class BaseSortOrderInfo {
	public static interface SortOrderCreator {
		public BaseSortOrderInfo create(int field, boolean asc);
	}

	public int mFieldIndex;
	public boolean mAsc;

	public BaseSortOrderInfo(int field, boolean asc) {
		mFieldIndex = field;
		mAsc = asc;
	}

	abstract int[] getAscLabels();

	abstract int[] getDescLabels();

	public int getLabel() {
		return mAsc ? getAscLabels()[mFieldIndex] : getDescLabels()[mFieldIndex];
	}

	@Override
	public boolean equals(Object o) {
		boolean retVal = false;

		// Two entries are equal when their runtime class names and field indexes match. The
		// direction is ignored, so ascending and descending on one field compare equal.
		if (o.getClass().getName().equals(getClass().getName())) {
			BaseSortOrderInfo info = (BaseSortOrderInfo) o;
			if (info.mFieldIndex == mFieldIndex) {
				retVal = true;
			}
			else {
				retVal = false;
			}
		}

		return retVal;
	}

	public static ArrayList<?> copy(ArrayList<?> order, SortOrderCreator creator) {
		ArrayList<BaseSortOrderInfo> copy = new ArrayList<BaseSortOrderInfo>();
		for (BaseSortOrderInfo field : (ArrayList<BaseSortOrderInfo>) order) {
			copy.add(creator.create(field.mFieldIndex, field.mAsc));
		}
		return copy;
	}

	/**
	 * Example: title ascending then date descending gives "0:true,2:false", and an empty list
	 * gives "".
	 */
	public static String arrayToString(ArrayList<?> vSortOrder) {
		StringBuffer sb = new StringBuffer();

		for (int iSort = 0; iSort < vSortOrder.size(); iSort++) {
			if (iSort != 0) {
				sb.append(",");
			}
			BaseSortOrderInfo info = (BaseSortOrderInfo) vSortOrder.get(iSort);
			sb.append(Integer.toString(info.mFieldIndex));
			sb.append(":");
			sb.append(Boolean.toString(info.mAsc));
		}
		return sb.toString();
	}

	public static ArrayList<?> stringToArray(String str, SortOrderCreator creator) {
		String[] vPairs = str.split(",");
		ArrayList<BaseSortOrderInfo> vSortOrder = new ArrayList<BaseSortOrderInfo>();
		for (String s : vPairs) {
			String[] vPair = s.split(":");
			// A piece without exactly one colon is skipped, so "" yields an empty list.
			// Integer.parseInt throws on a non-numeric field, and any text other than "true" (in
			// any case) parses as false.
			if (vPair.length == 2) {
				vSortOrder.add(creator.create(Integer.parseInt(vPair[0]), Boolean
						.parseBoolean(vPair[1])));
			}
		}
		return vSortOrder;
	}
}
