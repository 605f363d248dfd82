/*
 * Builds the orderings that sort the widget's mixed list of models. eventTaskComparator uses the
 * category preference to choose between two orderings. One simply delegates to commonCompare. The
 * other also places calendar instances above or below tasks, and ranks pairs of tasks through
 * compareTasks using the caller's list of sort fields. Both put weather models after every other
 * model and notes before non-notes, and both rank two notes with compareNotes.
 * timedModelComparator stands apart and orders only by start time; no method here keeps state
 * beyond what a returned comparator captures.
 */
package net.ixsaza.pi3widget.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Comparator;

import net.ixsaza.pi3widget.prefs.TaskSortOrderInfo;
import net.ixsaza.pi3widget.shared.Utils;
import net.ixsaza.pi3widget.prefs.Prefs;

public class ModelComparators {
    /**
     * Orders by ascending start millis. The three-way comparison of the longs avoids the overflow
     * that casting their difference to int could produce.
     */
    @SuppressWarnings("unchecked")
    public static Comparator<BaseTimedModel> timedModelComparator() {
        return new Comparator<BaseTimedModel>() {
            @Override
            public int compare(BaseTimedModel o1, BaseTimedModel o2) {
                return o1.getStartMillis() == o2.getStartMillis() ? 0 :
                        o1.getStartMillis() < o2.getStartMillis() ? -1 : 1;
            }
        };
    }

    /**
     * Shared fallback ordering. Weather always comes last and notes come before everything else
     * that is not weather. Among the remaining models, all-day items come before timed ones, and
     * all-day instances come before all-day tasks. Ties on the date are broken by the compare
     * title.
     */
    private static int commonCompare(BaseModel o1, BaseModel o2) {
        int res;
        boolean o1w = o1 instanceof ModelWeather;
        boolean o2w = o2 instanceof ModelWeather;
        // Two weather models are equal, so the sort leaves their relative order unchanged.
        if (o1w && o2w) {
            res = 0;
        } else if (o1w) {
            res = 1;
        } else if (o2w) {
            res = -1;
        } else {
            boolean o1Note = o1 instanceof ModelNote;
            boolean o2Note = o2 instanceof ModelNote;
            // Neither model is a note; both are ranked by their all-day flag first.
            if (!o1Note && !o2Note) {
                boolean o1Allday = o1.sortAsAllDay();
                boolean o2Allday = o2.sortAsAllDay();
                if (o1Allday == o2Allday) {
                    if (o1Allday) {
                        boolean o1Instance = o1 instanceof ModelInstance;
                        boolean o2Instance = o2 instanceof ModelInstance;
                        // Both models are instances or both are tasks. Any all-day non-instance
                        // that reaches here must be a ModelTask, or the casts below throw
                        // ClassCastException.
                        if (o1Instance == o2Instance) {
                            long o1Date = o1Instance ? o1.getStartMillis() : ((ModelTask) o1).getDate();
                            long o2Date = o2Instance ? o2.getStartMillis() : ((ModelTask) o2).getDate();
                            // Example: two all-day tasks with equal dates fall back to
                            // getCompareTitle, so "Alpha" sorts before "Beta".
                            res = o1Date == o2Date ? o1.getCompareTitle().compareTo(o2.getCompareTitle()) :
                                    o1Date < o2Date ? -1 : 1;
                        } else {
                            // In a mixed pair, the all-day instance sorts before the all-day task.
                            res = o1Instance ? -1 : 1;
                        }
                    } else {
                        // Timed models are compared by getMillis. Equal times fall back to the
                        // compare title.
                        res = o1.getMillis() == o2.getMillis() ? o1.getCompareTitle().compareTo(o2.getCompareTitle()) :
                                o1.getMillis() < o2.getMillis() ? -1 : 1;
                    }
                } else {
                    // The all-day model sorts first, e.g. o1 all-day and o2 timed gives -1.
                    res = o1Allday ? -1 : 1;
                }
            } else {
                // At least one model is a note. A lone note sorts first, and only when both are
                // notes are they cast and ranked by compareNotes.
                res = o1Note && !(o2Note) ? -1 : o2Note && !(o1Note) ? 1 :
                        compareNotes((ModelNote) o1, (ModelNote) o2);
            }
        }
        return res;
    }
    
    /**
     * Returns the comparator that sorts the event and task list. sortInfo, jdToday and the FC flag
     * are captured for compareTasks. The category preference decides whether instances and tasks
     * are separated into two groups.
     */
    @SuppressWarnings("unchecked")
    public static Comparator<BaseModel> eventTaskComparator(final ArrayList<TaskSortOrderInfo> sortInfo,
            final int jdToday, final int sortOrderCategories, int fcPriorityScheme) {
        // FC letter and digit comparisons in compareTasks apply only when this is true.
        final boolean fcPriority = fcPriorityScheme == Prefs.TASK_IMPORTANCE_FC;
        Comparator<BaseModel> res;
        switch (sortOrderCategories) {
        case Prefs.CALENDAR_TASKS_ABOVE:
        case Prefs.CALENDAR_TASKS_BELOW: {
            // With sign 1 an instance compares greater than a task, so tasks sort above instances;
            // BELOW flips that.
            final int sign = sortOrderCategories == Prefs.CALENDAR_TASKS_ABOVE ? 1 : -1;
            res = new Comparator<BaseModel>() {
                @Override
                public int compare(BaseModel o1, BaseModel o2) {
                    int res;
                    boolean o1w = o1 instanceof ModelWeather;
                    boolean o2w = o2 instanceof ModelWeather;
                    if (o1w && o2w) {
                        res = 0;
                    } else if (o1w) {
                        res = 1;
                    } else if (o2w) {
                        res = -1;
                    } else {
                        boolean o1Note = o1 instanceof ModelNote;
                        boolean o2Note = o2 instanceof ModelNote;
                        if (!o1Note && !o2Note) {
                            boolean o1Instance = o1 instanceof ModelInstance;
                            boolean o2Instance = o2 instanceof ModelInstance;
                            // Example under CALENDAR_TASKS_BELOW (sign -1): an instance against a
                            // task gives -1, so the instance is listed first. Two instances fall
                            // back to commonCompare, and two tasks go to compareTasks.
                            res = o1Instance && !o2Instance ? sign : !o1Instance && o2Instance ? -sign :
                                    !o1Instance && !o2Instance ? compareTasks((ModelTask) o1, (ModelTask) o2, sortInfo,
                                            jdToday, fcPriority) : commonCompare(o1, o2);
                        } else {
                            // Note handling matches commonCompare: lone notes first, note pairs
                            // through compareNotes.
                            res = o1Note && !(o2Note) ? -1 : o2Note && !(o1Note) ? 1 :
                                    compareNotes((ModelNote) o1, (ModelNote) o2);
                        }
                    }
                    return res;
                }
            };
            break;
        }
        // Any other category value mixes instances and tasks using only commonCompare.
        default: {
            res = new Comparator<BaseModel>() {
                @Override
                public int compare(BaseModel o1, BaseModel o2) {
                    return commonCompare(o1, o2);
                }
            };
            break;
        }}
        return res;
    }

    /**
     * Walks sortInfo in order, and the first field whose result is non-zero after applying its
     * direction decides. If every field ties, or sortInfo is empty, the result is 0. Each case
     * below yields the ascending result, and a task "having" the flag sorts after one without it.
     */
    public static int compareTasks(ModelTask o1, ModelTask o2, ArrayList<TaskSortOrderInfo> sortInfo,
            int jdToday, boolean fcPriority) {
        for (TaskSortOrderInfo sortInfoItem : sortInfo) {
            int res = 0;
            switch (sortInfoItem.mFieldIndex) {
            case TaskSortOrderInfo.FIELD_TITLE: { // title
                // Case-insensitive title order. Both titles must be non-null, or toString throws.
                res = o1.getTitle().toString().compareToIgnoreCase(o2.getTitle().toString());
                break;
            }
            case TaskSortOrderInfo.FIELD_STARRED: { // starred
                // Example: ascending, a starred task against an unstarred one gives 1, so the
                // starred one goes later.
                res = o1.isStarred() == o2.isStarred() ? 0 : o1.isStarred() ? 1 : -1;
                break;
            }
            case TaskSortOrderInfo.FIELD_DATE: { // due day
                int o1d = o1.getDay();
                int o2d = o2.getDay();
                // Due day decides first. Only on the same day are exact millis compared, and only
                // when both tasks carry a time.
                if (o1d > o2d) {
                    res = 1;
                } else if (o1d < o2d) {
                    res = -1;
                } else if (o1.getDateWithTime() && o2.getDateWithTime()) {
                    long o1m = o1.getDate();
                    long o2m = o2.getDate();
                    if (o1m > o2m) {
                        res = 1;
                    } else if (o1m < o2m) {
                        res = -1;
                    }
                } else if (o1.getDateWithTime() != o2.getDateWithTime()) {
                    res = o1.getDateWithTime() ? 1 : -1;
                }
                break;
            }
            case TaskSortOrderInfo.FIELD_IMPORTANCE: { // importance
                int o1i = o1.getImportance();
                int o2i = o2.getImportance();
                // Lower importance sorts first. FC letter and digit break ties only under the FC
                // scheme.
                if (o1i < o2i) {
                    res = -1;
                } else if (o1i > o2i) {
                    res = 1;
                } else if (fcPriority) {
                    long o1ifc = Utils.fcToLetter(o1.mFCPriority);
                    long o2ifc = Utils.fcToLetter(o2.mFCPriority);
                    // Here a smaller letter value gives 1 and sorts later; the digit comparison
                    // below does the same.
                    if (o1ifc < o2ifc) {
                        res = 1;
                    } else if (o2ifc < o1ifc) {
                        res = -1;
                    } else {
                        o1ifc = Utils.fcToDigit(o1.mFCPriority);
                        o2ifc = Utils.fcToDigit(o2.mFCPriority);
                        if (o1ifc < o2ifc) {
                            res = 1;
                        } else if (o2ifc < o1ifc) {
                            res = -1;
                        }
                    }
                }
                break;
            }
            case TaskSortOrderInfo.FIELD_COMPLETED: { // completed
                res = o1.isCompleted() == o2.isCompleted() ? 0 : o1.isCompleted() ? 1 : -1;
                break;
            }
            case TaskSortOrderInfo.FIELD_UNDATED: { // tasks without due date
                // A date of 0 counts as undated. Example: ascending, an undated task against a
                // dated one gives 1, so undated tasks sort last.
                res = (o1.getDate() == 0) == (o2.getDate() == 0) ? 0 : o1.getDate() == 0 ? 1 : -1;
                break;
            }
            case TaskSortOrderInfo.FIELD_OVERDUE: { // overdue
                // Overdue status is judged against the caller's jdToday.
                res = o1.isOverdue(jdToday) == o2.isOverdue(jdToday) ? 0 : o1.isOverdue(jdToday) ? 1 : -1;
                break;
            }
            case TaskSortOrderInfo.FIELD_NEXT_ACTION: { // next action
                res = o1.isNextAction() == o2.isNextAction() ? 0 : o1.isNextAction() ? 1 : -1;
                break;
            }
            case TaskSortOrderInfo.FIELD_START_DATE: { // start day
                // Same pattern as the due-day case, using the start day and start millis.
                int o1d = o1.getStartDay();
                int o2d = o2.getStartDay();
                if (o1d > o2d) {
                    res = 1;
                } else if (o1d < o2d) {
                    res = -1;
                } else if (o1.getStartDateWithTime() && o2.getStartDateWithTime()) {
                    long o1m = o1.getStartMillis();
                    long o2m = o2.getStartMillis();
                    if (o1m > o2m) {
                        res = 1;
                    } else if (o1m < o2m) {
                        res = -1;
                    }
                } else if (o1.getStartDateWithTime() != o2.getStartDateWithTime()) {
                    res = o1.getStartDateWithTime() ? 1 : -1;
                }
                break;
            }
            case TaskSortOrderInfo.FIELD_DUE_DATE: { // end day
                // Same pattern as the due-day case, using the end day and end millis.
                int o1d = o1.getEndDay();
                int o2d = o2.getEndDay();
                if (o1d > o2d) {
                    res = 1;
                } else if (o1d < o2d) {
                    res = -1;
                } else if (o1.getEndDateWithTime() && o2.getEndDateWithTime()) {
                    long o1m = o1.getEndMillis();
                    long o2m = o2.getEndMillis();
                    if (o1m > o2m) {
                        res = 1;
                    } else if (o1m < o2m) {
                        res = -1;
                    }
                } else if (o1.getEndDateWithTime() != o2.getEndDateWithTime()) {
                    res = o1.getEndDateWithTime() ? 1 : -1;
                }
                break;
            }
            case TaskSortOrderInfo.FIELD_HAS_TIME: { // due date with time
                // Tasks with a timed due date sort after those without. The day itself is not
                // considered here.
                if (o1.getDateWithTime() != o2.getDateWithTime()) {
                    res = o1.getDateWithTime() ? 1 : -1;
                }
                break;
            }
            case TaskSortOrderInfo.FIELD_FC_LETTER: { // FC priority letter
                // Without the FC scheme this field always ties, and the next field decides.
                if (fcPriority) {
                    long fcLetter1 = Utils.fcToLetter(o1.mFCPriority);
                    long fcLetter2 = Utils.fcToLetter(o2.mFCPriority);
                    if (fcLetter1 < fcLetter2) {
                        res = -1;
                    } else if (fcLetter2 < fcLetter1) {
                        res = 1;
                    }
                }
                break;
            }
            case TaskSortOrderInfo.FIELD_FC_NUMBER: { // FC priority digit
                if (fcPriority) {
                    long fcDigit1 = Utils.fcToDigit(o1.mFCPriority);
                    long fcDigit2 = Utils.fcToDigit(o2.mFCPriority);
                    if (fcDigit1 < fcDigit2) {
                        res = -1;
                    } else if (fcDigit2 < fcDigit1) {
                        res = 1;
                    }
                }
                break;
            }
            case TaskSortOrderInfo.FIELD_HAS_FC: { // has FC priority
                // Only presence is compared: a task with a non-empty FC priority sorts after one
                // with none.
                if (TextUtils.isEmpty(o1.mFCPriority) != TextUtils.isEmpty(o2.mFCPriority)) {
                    res = !TextUtils.isEmpty(o1.mFCPriority) ? 1 : -1;
                }
                break;
            }}
            // A descending field negates the ascending result before the tie check.
            if (!sortInfoItem.mAsc) {
                res = -res;
            }
            // A non-zero result ends the walk; later fields only break ties.
            if (res != 0) {
                return res;
            }
        }
        return 0;
    }
    
    /**
     * Orders notes by pin date when both are pinned, and otherwise by title. If only one note is
     * pinned, the pin is ignored and the titles decide.
     */
    public static int compareNotes(ModelNote o1, ModelNote o2) {
        // A pin date of 0 means not pinned. Both notes must be pinned for the pin dates to count.
        if (o1.mPinDate != 0 && o2.mPinDate != 0) {
            if (o1.mPinDate > o2.mPinDate) {
                return 1;
            } else if (o1.mPinDate < o2.mPinDate) {
                return -1;
            }
        }
        // Also reached when both pin dates are equal and non-zero.
        return Utils.compare(o1.getTitle(), o2.getTitle());
    }
}
