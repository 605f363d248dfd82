/*
 * Turns smart-group filter rules, stored as JSON trees of compound AND/OR predicates over
 * comparison predicates, into SQLite selection strings, editor choice lists and styled display
 * text. getFilterSelection walks the tree recursively and maps each rule field through the
 * parallel FIELDS, LOCAL_FIELDS and FIELD_TYPES arrays, rendering every comparison with
 * formatField, formatOperator and formatValue; a rule that is empty or fails to parse yields
 * "0=1". PredicateOrList, PredicateAndList and ComparisonPredicate hold a rule as an editable
 * OR-of-ANDs model that can be rebuilt with toJson, remapped between server keys and device ids,
 * and rendered by toCS. ComparisonPredicate.editStart and editFinish translate stored date
 * operators to and from editor-only operators, so an edit has to be bracketed by both calls.
 * getCompPredicate, getOtherPredicate and assemblePredicates split off and re-attach a leading
 * "completed date is not set" clause.
 */
package net.ixsaza.pi3widget.model;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.ixsaza.pi3contract.provider.PIContract;
import net.ixsaza.pi3contract.shared.BiMap;
import net.ixsaza.pi3widget.R;
import net.ixsaza.pi3widget.shared.ModelPIOTask;
import net.ixsaza.pi3widget.shared.PIOUtils;
import net.ixsaza.pi3widget.shared.Utils;
import net.ixsaza.pi3widget.shared.UtilsDate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelSmartGroup {
    
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_COMP_DATE = "compDate";
    public static final String FIELD_START_DATE = "startDate";
    public static final String FIELD_DUE_DATE = "dueDate";
    public static final String FIELD_CREATED_DATE = "createdDate";
    public static final String FIELD_ACTION = "action";
    public static final String FIELD_PRIORITY = "priority";
    public static final String FIELD_FLAGGED = "flagged";
    public static final String FIELD_COMPLETE = "complete";
    public static final String FIELD_PROJECT = "project";
    public static final String FIELD_CONTEXT = "context";
    
    // Rule field names and the matching local column names
    public final static String[] FIELDS = {"title", "compDate", "startDate",
        "dueDate", "createdDate", "action", "priority", "flagged", "complete", "project", "context"};
    /**
     * Index i in FIELDS, LOCAL_FIELDS, FIELD_LABELS, FIELD_TYPES, NULL_OPERATORS and
     * OPERATOR_NAMES always refers to the same field, so all of these arrays must stay in the same
     * order; for example rule field "dueDate" at index 3 becomes the column "endDate".
     */
    public final static String[] LOCAL_FIELDS = {"title", "completed", "startDate",
        "endDate", "createdDate", "action", "importance", "starred", "progress", "folderId", "contextId"};
    
    /**
     * Positions in the parallel field arrays; getFieldIndex returns one of these for a rule field
     * name.
     */
    public static final int INDEX_TITLE = 0;
    public static final int INDEX_COMP_DATE = 1;
    public static final int INDEX_START_DATE = 2;
    public static final int INDEX_DUE_DATE = 3;
    public static final int INDEX_CREATED_DATE = 4;
    public static final int INDEX_ACTION = 5;
    public static final int INDEX_PRIORITY = 6;
    public static final int INDEX_FLAGGED = 7;
    public static final int INDEX_COMPLETE = 8;
    public static final int INDEX_PROJECT = 9;
    public static final int INDEX_CONTEXT = 10;
    
    /**
     * Display label per field index, used for the bold field name in toCS and by getDisplayLeft.
     */
    public final static int[] FIELD_LABELS = {
        R.string.label_sg_title, R.string.label_sg_completed_date, R.string.label_sg_start_date, R.string.label_sg_due_date,
        R.string.label_sg_created_date, R.string.label_sg_action, R.string.label_sg_importance, R.string.label_sg_starred,
        R.string.label_sg_progress, R.string.label_sg_folder, R.string.label_sg_context};
    
    /**
     * The value type of a field decides how formatValue writes the right side into SQL and how
     * getDisplayRight shows it.
     */
    public final static int VALUE_TYPE_STRING = 1;
    public final static int VALUE_TYPE_NUMBER = 2;
    public final static int VALUE_TYPE_DATE = 3;
    public final static int VALUE_TYPE_BOOLEAN = 4;
    public final static int VALUE_TYPE_FOLDER_UID = 5;
    public final static int VALUE_TYPE_CONTEXT_UID = 6;
    
    /**
     * Value type per field index; for example index 7 (flagged) is boolean, so its value is
     * written as a plain number.
     */
    public final static int[] FIELD_TYPES = {
        VALUE_TYPE_STRING, VALUE_TYPE_DATE, VALUE_TYPE_DATE, VALUE_TYPE_DATE,
        VALUE_TYPE_DATE, VALUE_TYPE_NUMBER, VALUE_TYPE_NUMBER, VALUE_TYPE_BOOLEAN,
        VALUE_TYPE_NUMBER, VALUE_TYPE_FOLDER_UID, VALUE_TYPE_CONTEXT_UID};
    
    // Operator codes used in rules
    public final static String OPERATOR_EQUAL = "==";
    public final static String OPERATOR_BEGINS = "[=";
    public final static String OPERATOR_ENDS = "=]";
    public final static String OPERATOR_CONTAINS = "[=...=]";
    /**
     * The "today" operators, together with OPERATOR_IS_IN_EXACTLY, OPERATOR_WAS_EXACTLY and the
     * two "between" variants, exist only while editing: editFinish turns them back into plain
     * comparisons against a "{{...}}" interval, and formatOperator throws on them.
     */
    public final static String OPERATOR_TODAY = "=={{0day}}";
    public final static String OPERATOR_BEFORE_TODAY = "<{{0day}}";
    public final static String OPERATOR_ON_OR_BEFORE_TODAY = "<={{0day}}";
    public final static String OPERATOR_AFTER_TODAY = ">{{0day}}";
    public final static String OPERATOR_ON_OR_AFTER_TODAY = ">={{0day}}";
    public final static String OPERATOR_IS_WITHIN_THE_NEXT = "between+";    // Translate to between with dynamic values
    public final static String OPERATOR_WAS_WITHIN_THE_LAST = "between-";   // Translate to between with dynamic values
    /**
     * Editor-only forms of "==" with a signed interval: editFinish rewrites "==+" with 3 days into
     * "==" with "{{+3day}}", and "==-" into "==" with "{{-3day}}".
     */
    public final static String OPERATOR_IS_IN_EXACTLY = "==+";
    public final static String OPERATOR_WAS_EXACTLY = "==-";
    public final static String OPERATOR_LESS = "<";
    public final static String OPERATOR_LE = "<=";
    public final static String OPERATOR_GREATER = ">";
    public final static String OPERATOR_GE = ">=";
    /**
     * Editor form of "== empty"; editFinish turns it back into OPERATOR_EQUAL with an empty right
     * value.
     */
    public final static String OPERATOR_NOT_SET = "==0";
    public final static String OPERATOR_NE = "!=";
    
    /**
     * These codes appear in stored rules rather than in the editor lists; "between" carries a
     * two-element JSON array as its right side, and "in" is rejected by formatOperator.
     */
    public static final String OPERATOR_LIKE = "like";
    public static final String OPERATOR_MATCHES = "matches";
    public static final String OPERATOR_BETWEEN = "between";
    public static final String OPERATOR_IN = "in";
    
    /**
     * Maps a field index to its ordered list of (operator code, label resource) choices;
     * getPossibleOperators, getDisplayOperator and toCS all look operators up here.
     */
    public final static SparseArray<List<Pair<String, Integer>>> OPERATOR_NAMES = new SparseArray<List<Pair<String, Integer>>>();
    static {
        // Title
        OPERATOR_NAMES.put(INDEX_TITLE, Arrays.asList(new Pair[] {
            new Pair<String, Integer>(OPERATOR_EQUAL, R.string.label_sg_is_equal),
            new Pair<String, Integer>(OPERATOR_BEGINS, R.string.label_sg_begins),
            new Pair<String, Integer>(OPERATOR_ENDS, R.string.label_sg_ends),
            new Pair<String, Integer>(OPERATOR_CONTAINS, R.string.label_sg_contains)
        }));
        // Dates
        List<Pair<String, Integer>> dateList = Arrays.asList(new Pair[] {
            new Pair<String, Integer>(OPERATOR_EQUAL, R.string.label_sg_is_on),
            new Pair<String, Integer>(OPERATOR_TODAY, R.string.label_sg_is_today),
            new Pair<String, Integer>(OPERATOR_BEFORE_TODAY, R.string.label_sg_is_before_today),
            new Pair<String, Integer>(OPERATOR_ON_OR_BEFORE_TODAY, R.string.label_sg_is_on_or_before_today),
            new Pair<String, Integer>(OPERATOR_AFTER_TODAY, R.string.label_sg_is_after_today),
            new Pair<String, Integer>(OPERATOR_ON_OR_AFTER_TODAY, R.string.label_sg_is_on_or_after_today),
            new Pair<String, Integer>(OPERATOR_IS_WITHIN_THE_NEXT, R.string.label_sg_is_within_the_next),
            new Pair<String, Integer>(OPERATOR_WAS_WITHIN_THE_LAST, R.string.label_sg_was_within_the_last),
            new Pair<String, Integer>(OPERATOR_IS_IN_EXACTLY, R.string.label_sg_is_in_exactly),
            new Pair<String, Integer>(OPERATOR_WAS_EXACTLY, R.string.label_sg_was_in_exactly),
            new Pair<String, Integer>(OPERATOR_LESS, R.string.label_sg_is_before),
            new Pair<String, Integer>(OPERATOR_LE, R.string.label_sg_is_on_or_before),
            new Pair<String, Integer>(OPERATOR_GREATER, R.string.label_sg_is_after),
            new Pair<String, Integer>(OPERATOR_GE, R.string.label_sg_is_on_or_after)
        });
        // The same list object is registered for all four date fields, so changing it changes the
        // choices of each of them.
        OPERATOR_NAMES.put(INDEX_COMP_DATE, dateList);
        OPERATOR_NAMES.put(INDEX_START_DATE, dateList);
        OPERATOR_NAMES.put(INDEX_DUE_DATE, dateList);
        OPERATOR_NAMES.put(INDEX_CREATED_DATE, dateList);
        // Action
        List<Pair<String, Integer>> equalOrNot = Arrays.asList(new Pair[] {
            new Pair<String, Integer>(OPERATOR_EQUAL, R.string.label_sg_is_equal),
            new Pair<String, Integer>(OPERATOR_NE, R.string.label_sg_is_not_equal)
        });
        // equalOrNot is shared in the same way by action, starred, folder and context.
        OPERATOR_NAMES.put(INDEX_ACTION, equalOrNot);
        // Importance
        OPERATOR_NAMES.put(INDEX_PRIORITY, Arrays.asList(new Pair[] {
            new Pair<String, Integer>(OPERATOR_EQUAL, R.string.label_sg_is_equal),
            new Pair<String, Integer>(OPERATOR_NE, R.string.label_sg_is_not_equal),
            new Pair<String, Integer>(OPERATOR_GREATER, R.string.label_sg_is_more_important),
            new Pair<String, Integer>(OPERATOR_LESS, R.string.label_sg_is_less_important)
        }));
        // Starred
        OPERATOR_NAMES.put(INDEX_FLAGGED, equalOrNot);
        // Progress
        OPERATOR_NAMES.put(INDEX_COMPLETE, Arrays.asList(new Pair[] {
            new Pair<String, Integer>(OPERATOR_EQUAL, R.string.label_sg_is_equal),
            new Pair<String, Integer>(OPERATOR_LESS, R.string.label_sg_is_less),
            new Pair<String, Integer>(OPERATOR_LE, R.string.label_sg_is_less_or_equal),
            new Pair<String, Integer>(OPERATOR_GREATER, R.string.label_sg_is_greater),
            new Pair<String, Integer>(OPERATOR_GE, R.string.label_sg_is_greater_or_equal)
        }));
        // Folder
        OPERATOR_NAMES.put(INDEX_PROJECT, equalOrNot);
        // Context
        OPERATOR_NAMES.put(INDEX_CONTEXT, equalOrNot);
    }
    /**
     * Label for the "is not set" choice per field index; 0 means the field offers no such choice,
     * and getPossibleOperators checks for 0 before adding OPERATOR_NOT_SET.
     */
    public final static int[] NULL_OPERATORS = {
        0, R.string.label_sg_is_not_set, R.string.label_sg_is_not_set, R.string.label_sg_is_not_set, // Title, completed date, start date, due date
        0, R.string.label_sg_is_not_set, 0, 0, 0, R.string.label_sg_is_not_set, R.string.label_sg_is_not_set}; // Created date, action, importance, starred, progress, folder, context

    /**
     * Compound predicate types; getFilterSelection accepts either one in any letter case and
     * writes the type text as given between the sub-selections.
     */
    public final static String PREDICATE_TYPE_AND = "AND";
    public final static String PREDICATE_TYPE_OR = "OR";
    
    /**
     * A zero-day interval that editFinish uses as the "today" bound of between ranges and of the
     * today operators.
     */
    private static final String INTERVAL_TODAY = "{{+0day}}";

    // JSON keys of a rule
    public final static String JSON_COMPOUND_PREDICATE = "compoundPredicate";
    public final static String JSON_SUB_PREDICATES = "subPredicates";
    public final static String JSON_TYPE = "type"; // type is AND or OR
    public final static String JSON_COMPARISON_PREDICATE = "comparisonPredicate";
    public final static String JSON_LEFT_EXPR = "leftExpr";
    public final static String JSON_OPERATOR = "operator";
    public final static String JSON_RIGHT_EXPR = "rightExpr";

    // Placeholder for today's date in generated selections
    public static final String JD_TODAY = "%JD_TODAY%";
    
    /**
     * Fills the two parallel lists with the operator codes and labels offered for a field: first
     * OPERATOR_NOT_SET when NULL_OPERATORS has a label for it, then the OPERATOR_NAMES entries in
     * order. For "priority" this gives ==, !=, >, <; for "dueDate" it gives ==0 followed by the 14
     * date operators. An unknown field makes getFieldIndex throw, and the catch leaves both lists
     * unchanged.
     */
    public static void getPossibleOperators(String fieldName, ArrayList<String> operators, ArrayList<Integer> labels) {
        try {
            int fieldIndex = getFieldIndex(fieldName);
            if (NULL_OPERATORS[fieldIndex] != 0) {
                operators.add(OPERATOR_NOT_SET);
                labels.add(NULL_OPERATORS[fieldIndex]);
            }
            for (Pair<String, Integer> op : OPERATOR_NAMES.get(fieldIndex)) {
                operators.add(op.first);
                labels.add(op.second);
            }
        } catch (Exception e) {
        }
    }
    /**
     * Fills the value and label lists for a field's right-hand side. values2 and labels2 are
     * filled only for date fields, with the interval unit choice "0" for days and "1" for weeks,
     * the same encoding mRightExtra uses in intervalToString. Values are strings; for action,
     * importance and starred they are array positions. A failure part way through stops filling
     * and is swallowed, so the lists may be partly filled.
     */
    public static void getPossibleValues(Context context, String fieldName, ArrayList<String> values, ArrayList<CharSequence> labels,
            ArrayList<String> values2, ArrayList<CharSequence> labels2) {
        try {
            int fieldIndex = getFieldIndex(fieldName);
            switch (fieldIndex) {
            case INDEX_COMP_DATE:
            case INDEX_START_DATE:
            case INDEX_DUE_DATE:
            case INDEX_CREATED_DATE:
                values2.add("0");
                labels2.add(context.getText(R.string.label_days));
                values2.add("1");
                labels2.add(context.getText(R.string.label_weeks));
                // For date fields the main list holds the interval count 0 to 29, paired with the
                // unit chosen from values2.
                for (int i = 0; i < 30; i++) {
                    values.add(String.valueOf(i));
                    labels.add(""+i);
                }
                break;
            case INDEX_ACTION:
                // The stored value is the position in LABELS_ACTION, so a rule value "2" is shown
                // with LABELS_ACTION[2].
                for (int i = 0; i < ModelTask.LABELS_ACTION.length; i++) {
                    values.add(String.valueOf(i));
                    labels.add(context.getString(ModelTask.LABELS_ACTION[i]));
                }
                break;
            case INDEX_PRIORITY:
                for (int i = 0; i < ModelTask.LABELS_IMPORTANCE.length; i++) {
                    values.add(String.valueOf(i));
                    labels.add(context.getString(ModelTask.LABELS_IMPORTANCE[i]));
                }
                break;
            case INDEX_FLAGGED:
                // Starred offers exactly two values, "0" shown as no and "1" shown as yes.
                for (int i = 0; i <= 1; i++) {
                    values.add(String.valueOf(i));
                    labels.add(context.getString(i == 0 ? R.string.label_no : R.string.label_yes));
                }
                break;
            case INDEX_COMPLETE:
                // Progress offers 101 values, "0" to "100", each labelled with a percent sign.
                for (int i = 0; i <= 100; i++) {
                    values.add(String.valueOf(i));
                    labels.add(i + "%");
                }
                break;
            case INDEX_PROJECT:
            case INDEX_CONTEXT:
                boolean isProject = (fieldIndex == INDEX_PROJECT);
                // One builder is reused for every row; it is cleared before each title is
                // appended.
                SpannableStringBuilder buffer = new SpannableStringBuilder();
                Utils.scale(context, 20);
                // Columns are _id, the title and account_type; only rows whose taskCalendarId
                // belongs to a calendar with visible=1 are returned. Folders are sorted by title
                // and contexts by title ignoring case.
                Cursor c = context.getContentResolver().query(isProject ? PIContract.PIFolders.CONTENT_URI : PIContract.PIContexts.CONTENT_URI, new String[] {
                        "_id", (isProject ? "folder_title" : "context_title"), "account_type"}
                    ,"taskCalendarId IN (SELECT _id FROM calendars WHERE visible=1)"
                    , null, (isProject ? "folder_title" : "context_title COLLATE NOCASE"));
                // A null cursor or an empty result leaves both lists empty.
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            buffer.clear();
                            buffer.clearSpans();
                            buffer.append(c.getString(1));
                            // The builder is copied into a SpannedString so that clearing it for
                            // the next row does not change labels already added.
                            labels.add(new SpannedString(buffer));
                            values.add(c.getString(0));
                        } while (c.moveToNext());
                    }
                    c.close();
                }
                break;
            }
        } catch (Exception e) {
        }
    }
    /**
     * Entry point for a stored rule string. An empty rule, unparseable JSON, or any exception
     * while building (unknown field, operator or value, or a NumberFormatException from a
     * malformed date or id) is logged and gives "0=1", a selection that matches no rows.
     */
    public static String getFilterSelection(Context context, String rule) {
        String retVal = "0=1";
        if (TextUtils.isEmpty(rule)) return retVal;
        try {
            JSONObject json = new JSONObject(rule);
            retVal = getFilterSelection(context, json);
        } catch (Exception e) {
            Log.e("InformantWidget", "Smart group parsing problem", e);
            retVal = "0=1";
        }
        return retVal;
    }
    
    /**
     * Recursive walk of the rule tree. A compound predicate becomes its sub-selections joined by
     * the type and wrapped in parentheses; a comparison becomes "(column operator value)". For an
     * AND of title "[=" "Ab" and priority "==" "2" the result is "((lower(title) LIKE 'ab%') AND
     * (importance=2))". An object without either key, or without the required inner keys, gives an
     * empty string.
     */
    public static String getFilterSelection(Context context, JSONObject json) throws JSONException {
        if (json.has(JSON_COMPOUND_PREDICATE)) {
            JSONObject predicate = json.getJSONObject(JSON_COMPOUND_PREDICATE);
            if (predicate.has(JSON_TYPE) && predicate.has(JSON_SUB_PREDICATES)) {
                StringBuffer buf = new StringBuffer();
                String type = predicate.getString(JSON_TYPE);
                // Only AND and OR may be joined into the selection
                if (!PREDICATE_TYPE_AND.equalsIgnoreCase(type) && !PREDICATE_TYPE_OR.equalsIgnoreCase(type)) {
                    throw new JSONException("Invalid predicate type");
                }
                JSONArray subpredicates = predicate.getJSONArray(JSON_SUB_PREDICATES);
                for (int i = 0; i < subpredicates.length(); i++) {
                    // The separator goes only in front of the second and later sub-selections, so
                    // a single sub-predicate is wrapped without any AND or OR.
                    if (buf.length() != 0) {
                        buf.append(" ");
                        buf.append(type);
                        buf.append(" ");
                    }
                    buf.append(getFilterSelection(context, subpredicates.getJSONObject(i)));
                }
                buf.insert(0, "(");
                buf.append(")");
                return buf.toString();
            }
        } else if (json.has(JSON_COMPARISON_PREDICATE)) {
            JSONObject predicate = json.getJSONObject(JSON_COMPARISON_PREDICATE);
            if (predicate.has(JSON_OPERATOR) && predicate.has(JSON_LEFT_EXPR) && predicate.has(JSON_RIGHT_EXPR)) {
                StringBuffer buf = new StringBuffer();
                buf.append("(");
                int fieldIndex = getFieldIndex(predicate.getString(JSON_LEFT_EXPR));
                String operator = predicate.getString(JSON_OPERATOR);
                // The right side may be a plain string or a JSON array; an array is turned into
                // SQL only for the between operator.
                JSONArray rightExpressions = predicate.optJSONArray(JSON_RIGHT_EXPR);
                if (rightExpressions == null) {
                    String rightExpr = predicate.getString(JSON_RIGHT_EXPR);
                    buf.append(formatField(fieldIndex, operator));
                    buf.append(formatOperator(operator, rightExpr, fieldIndex));
                    formatValue(context, buf, rightExpr, operator, fieldIndex);
                } else {
                    // Rewrite "between" statements into a pair of range comparisons for sqlite
                    if (operator.equals(OPERATOR_BETWEEN)) {
                        buf.append("(");
                        // Example: dueDate between ["{{+0day}}","{{+3day}}"] becomes
                        // "((endDate>=%JD_TODAY%+0.0 AND endDate<=%JD_TODAY%+3.1))"; the first
                        // element is the lower bound and the second the upper, and any further
                        // elements are ignored.
                        String value = rightExpressions.getString(0);
                        buf.append(formatField(fieldIndex, OPERATOR_GE));
                        buf.append(formatOperator(OPERATOR_GE, value, fieldIndex));
                        formatValue(context, buf, value, OPERATOR_GE, fieldIndex);
                        buf.append(" AND ");
                        value = rightExpressions.getString(1);
                        buf.append(formatField(fieldIndex, OPERATOR_LE));
                        buf.append(formatOperator(OPERATOR_LE, value, fieldIndex));
                        formatValue(context, buf, value, OPERATOR_LE, fieldIndex);
                        buf.append(")");
                    }
                }
                buf.append(")");
                return buf.toString();
            }
        }
        return "";
    }
    
    /**
     * Linear, case-sensitive lookup of a rule field name in FIELDS. An unknown or null name throws
     * JSONException, which makes callers fall into their catch blocks: getFilterSelection(String)
     * then returns "0=1" and the display helpers return null.
     */
    private static int getFieldIndex(String fieldName) throws JSONException {
        for (int i = 0; i < FIELDS.length; i++) {
            if (FIELDS[i].equals(fieldName)) return i;
        }
        throw new JSONException("Invalid field");
    }
    /**
     * String columns are wrapped in lower() because formatValue lowercases string literals, which
     * together make title comparisons ignore case.
     */
    private static String formatField(int fieldIndex, String operator) {
        if (FIELD_TYPES[fieldIndex] == VALUE_TYPE_STRING) {
            return "lower(" + LOCAL_FIELDS[fieldIndex] + ")";
        } else {
            return LOCAL_FIELDS[fieldIndex];
        }
    }
    /**
     * Maps a rule operator to SQL text. With an empty right value on a string field, == and !=
     * become IS NULL and IS NOT NULL and formatValue then writes nothing, so title == "" gives
     * "(lower(title) IS NULL)". For other types an empty value stays "=" and is compared with 0.
     * Between must already have been split by the caller, and the editor-only operators are not
     * recognised, so all of them throw.
     */
    private static String formatOperator(String operator, String rightExpr, int fieldIndex) throws JSONException {
        if (operator.equals(OPERATOR_EQUAL)) {
            if (TextUtils.isEmpty(rightExpr) && FIELD_TYPES[fieldIndex] == VALUE_TYPE_STRING) return " IS NULL";
            else return "=";
        } else if (operator.equals(OPERATOR_NE)) {
            if (TextUtils.isEmpty(rightExpr) && FIELD_TYPES[fieldIndex] == VALUE_TYPE_STRING) return " IS NOT NULL";
            else return "!=";
        } else if (operator.equals(OPERATOR_LESS)) {
            return "<";
        } else if (operator.equals(OPERATOR_LE)) {
            return "<=";
        } else if (operator.equals(OPERATOR_GREATER)) {
            return ">";
        } else if (operator.equals(OPERATOR_GE)) {
            return ">=";
        } else if (operator.equals(OPERATOR_MATCHES)) {
            return " MATCH ";
        } else if (operator.equals(OPERATOR_LIKE) || operator.equals(OPERATOR_BEGINS) || operator.equals(OPERATOR_ENDS) ||
                operator.equals(OPERATOR_CONTAINS)) {
            return " LIKE ";
        } else if (operator.equals(OPERATOR_IN)) {
            throw new JSONException("Invalid operator");
        } else if (operator.equals(OPERATOR_BETWEEN)) {
            throw new JSONException("Invalid operator");
        }
        throw new JSONException("Invalid operator");
    }
    /**
     * Appends the right-hand value as an SQL literal according to the field's value type. Errors
     * are thrown as JSONException or NumberFormatException and end in "0=1" through the String
     * overload.
     */
    private static void formatValue(Context context, StringBuffer buffer, String rightExpr, String operator, int fieldIndex) throws JSONException {
        int fieldType = FIELD_TYPES[fieldIndex];
        switch (fieldType) {
        case VALUE_TYPE_STRING:
            if (!TextUtils.isEmpty(rightExpr)) {
                buffer.append('\'');
                // Ends and contains put a % wildcard in front and begins and contains put one at
                // the end, so contains "O'Brien" is written as '%o''brien%'.
                if (operator.equals(OPERATOR_ENDS) || operator.equals(OPERATOR_CONTAINS)) buffer.append('%');
                for (char c : rightExpr.toCharArray()) {
                    // A quote is doubled because that is how SQL writes a quote inside a string
                    // literal; without it the value would end the literal early.
                    if (c == '\'') {
                        buffer.append('\'');
                        buffer.append('\'');
                    } else if (Character.isUpperCase(c)) {
                        buffer.append(Character.toLowerCase(c));
                    } else {
                        buffer.append(c);
                    }
                }
                if (operator.equals(OPERATOR_BEGINS) || operator.equals(OPERATOR_CONTAINS)) buffer.append('%');
                buffer.append('\'');
            }
            break;
        case VALUE_TYPE_BOOLEAN:
        case VALUE_TYPE_NUMBER:
            // An empty number or boolean compares as 0, so starred == "" gives "(starred=0)".
            if (TextUtils.isEmpty(rightExpr)) buffer.append("0");
            // Only plain numbers may go into the selection
            else if (!rightExpr.matches("-?\\d+(\\.\\d+)?")) throw new JSONException("Invalid value");
            else buffer.append(rightExpr);
            break;
        case VALUE_TYPE_DATE:
            // An empty date compares as 0; a value starting with "{{" is a relative interval
            // counted from today.
            if (TextUtils.isEmpty(rightExpr)) buffer.append("0");
            else if (rightExpr.startsWith("{{")) {
                // All digits are joined into the count, and the sign comes only from whether a "-"
                // appears anywhere; units other than "day" are multiplied by 7, so "{{-2wek}}"
                // gives 14. A "{{" value without digits makes parseInt throw.
                float dateVal = Integer.parseInt(rightExpr.replaceAll("[^\\d]", ""));
                if (!rightExpr.contains("day")) dateVal *= 7;
                // For <= and > the bound is raised by 0.1, so a value up to a tenth past the
                // whole-number bound still passes <= and fails >. Example: <= {{+2day}} on dueDate
                // gives endDate<=%JD_TODAY%+2.1, <= {{-2day}} gives endDate<=%JD_TODAY%-1.9, and
                // == {{-3wek}} gives endDate=%JD_TODAY%-21.0.
                if (operator.equals(OPERATOR_LE) || operator.equals(OPERATOR_GREATER)) dateVal += rightExpr.contains("-") ? -0.1f : 0.1f;
                // The offset is a float, so even a whole number is written with a fraction, as in
                // %JD_TODAY%+0.0.
                buffer.append(JD_TODAY);
                if (rightExpr.contains("-")) buffer.append("-");
                else buffer.append("+");
                buffer.append(dateVal);
            } else buffer.append(PIOUtils.stringToDate(rightExpr, true));
            break;
        case VALUE_TYPE_FOLDER_UID:
        case VALUE_TYPE_CONTEXT_UID:
            // Folder and context values are numeric ids written as a long; empty gives 0, and
            // non-numeric text makes parseLong throw.
            long val = 0;
            if (TextUtils.isEmpty(rightExpr)) val = 0;
            else val = Long.parseLong(rightExpr);
            buffer.append(val);
            break;
        default:
            throw new JSONException("Invalid value type");
        }
    }
    
    /**
     * Returns 0 when the rule is a compound with exactly two sub-predicates whose first is the
     * comparison compDate == "" (completed date not set), and 1 otherwise. The compound type is
     * not checked. Unparseable rules, rules without a compound, and a first sub-predicate that is
     * not a comparison all fall through, or are caught, and return 1.
     */
    public static int getCompPredicate(String rule) {
        int retVal = 1;
        try {
            JSONObject json = new JSONObject(rule);
            if (json.has(JSON_COMPOUND_PREDICATE)) {
                JSONObject predicate = json.getJSONObject(JSON_COMPOUND_PREDICATE);
                JSONArray subpredicates = predicate.getJSONArray(JSON_SUB_PREDICATES);
                if (subpredicates.length() == 2) {
                    predicate = subpredicates.getJSONObject(0).getJSONObject(JSON_COMPARISON_PREDICATE);
                    if (predicate.has(JSON_LEFT_EXPR) && predicate.has(JSON_RIGHT_EXPR) &&
                            predicate.has(JSON_OPERATOR)) {
                        String left = predicate.getString(JSON_LEFT_EXPR);
                        String right = predicate.getString(JSON_RIGHT_EXPR);
                        String operator = predicate.getString(JSON_OPERATOR);
                        // All three must match: the field is compDate, the right value is empty
                        // and the operator is "==".
                        if (left.equals(FIELDS[INDEX_COMP_DATE]) && TextUtils.isEmpty(right) && operator.equals(OPERATOR_EQUAL))
                            retVal = 0;
                    }
                }
            }
        }  catch (Exception e) {
        }
        return retVal;
    }
    /**
     * Strips the leading "completed date not set" clause found by getCompPredicate: when that
     * returns 0, the JSON text of the last sub-predicate is returned; otherwise the rule comes
     * back unchanged. A parse failure in the second pass gives null.
     */
    public static String getOtherPredicate(String rule) {
        if (getCompPredicate(rule) != 1) {
            String retVal = null;
            try {
                JSONObject json = new JSONObject(rule);
                if (json.has(JSON_COMPOUND_PREDICATE)) {
                    JSONObject predicate = json.getJSONObject(JSON_COMPOUND_PREDICATE);
                    JSONArray subpredicates = predicate.getJSONArray(JSON_SUB_PREDICATES);
                    retVal = subpredicates.getJSONObject(subpredicates.length() - 1).toString();
                }
            }  catch (Exception e) {
            }
            rule = retVal;
        }
        return rule;
    }
    /**
     * Inverse of getOtherPredicate. compPredicate 1 returns the rule unchanged; an empty rule
     * gives null. Value 0 builds an AND compound of compDate == "" followed by the rule; any other
     * value wraps the rule alone in an AND compound. So assemblePredicates(getCompPredicate(r),
     * getOtherPredicate(r)) rebuilds the two-part structure of r.
     */
    public static String assemblePredicates(int compPredicate, String rule) {
        if (compPredicate != 1) {
            if (TextUtils.isEmpty(rule)) rule = null;
            else {
                try {
                    JSONObject json = new JSONObject();
                    JSONArray subpredicates = new JSONArray();
                    if (compPredicate == 0) {
                        JSONObject predicate = new JSONObject();
                        predicate.put(JSON_LEFT_EXPR, FIELDS[INDEX_COMP_DATE]);
                        predicate.put(JSON_OPERATOR, OPERATOR_EQUAL);
                        predicate.put(JSON_RIGHT_EXPR, "");
                        JSONObject subpredicate = new JSONObject();
                        subpredicate.put(JSON_COMPARISON_PREDICATE, predicate);
                        subpredicates.put(subpredicate);
                    }
                    // The remaining rule must itself be a JSON object; otherwise the failure is
                    // logged and null is returned.
                    JSONObject subpredicate = new JSONObject(rule);
                    subpredicates.put(subpredicate);
                    JSONObject predicate = new JSONObject();
                    predicate.put(JSON_SUB_PREDICATES, subpredicates);
                    predicate.put(JSON_TYPE, PREDICATE_TYPE_AND);
                    json.put(JSON_COMPOUND_PREDICATE, predicate);
                    rule = json.toString();
                } catch (Exception e) {
                    Log.e("InformantWidget", "Assemble predicate problem", e);
                    rule = null;
                }
            }
        }
        return rule;
    }
    /**
     * Builds the display text for a stored rule via PredicateOrList.toCS; an empty rule, a parse
     * failure, or text that comes out empty all give the label_none string.
     */
    public static CharSequence formatDisplayRule(Context context, String rule) {
        CharSequence retVal = null;
        if (!TextUtils.isEmpty(rule)) {
            try {
                JSONObject json = new JSONObject(rule);
                PredicateOrList orList = new PredicateOrList(json);
                retVal = orList.toCS(context);
            } catch (Exception e) {
            }
        }
        if (TextUtils.isEmpty(retVal))
            retVal = context.getString(R.string.label_none);
                    
        return retVal;
    }
    // Static class for wrapping state for group editing
    static public class PredicateOrList extends ArrayList<PredicateAndList> {
        /**
         * An empty OR list; parseRule adds one empty AND list to it so that editing has a group to
         * start from.
         */
        public PredicateOrList() {
        }

        /**
         * A top-level AND compound becomes a single AND list. For any other type each
         * sub-predicate is parsed as an AND list, so the children of an OR must themselves be AND
         * compounds; a bare comparison directly under the OR throws.
         */
        public PredicateOrList(JSONObject rule) throws JSONException {
            JSONObject predicate = rule.getJSONObject(JSON_COMPOUND_PREDICATE);
            if (predicate.getString(JSON_TYPE).equals(PREDICATE_TYPE_AND)) {
                add(new PredicateAndList(rule));
            } else {
                JSONArray andList = predicate.getJSONArray(JSON_SUB_PREDICATES);
                for (int i = 0; i < andList.length(); i++) {
                    add(new PredicateAndList(andList.getJSONObject(i)));
                }
            }
        }
        /**
         * Delegates to each AND list, which drops comparisons whose folder or context cannot be
         * mapped.
         */
        public void convertServerToDevice(BiMap<String, Long> contexts, BiMap<String, Long> folders) {
            for (PredicateAndList andList : this) {
                andList.convertServerToDevice(contexts, folders);
            }
        }
        public void convertDeviceToServer(BiMap<String, Long> contexts, BiMap<String, Long> folders) {
            for (PredicateAndList andList : this) {
                andList.convertDeviceToServer(contexts, folders);
            }
        }

        /**
         * Zero AND lists give null, one gives that AND compound without an OR wrapper, and more
         * give an OR compound of them; this mirrors how the constructor accepts both shapes. Any
         * exception also gives null.
         */
        public JSONObject toJson() {
            JSONObject retVal = null;
            try {
                if (size() == 0) retVal = null;
                else if (size() == 1) retVal = get(0).toJson();
                else {
                    JSONArray subpredicates = new JSONArray();
                    for (PredicateAndList andList : this) {
                        subpredicates.put(andList.toJson());
                    }
                    JSONObject predicate = new JSONObject();
                    predicate.put(JSON_SUB_PREDICATES, subpredicates);
                    predicate.put(JSON_TYPE, PREDICATE_TYPE_OR);
                    retVal = new JSONObject();
                    retVal.put(JSON_COMPOUND_PREDICATE, predicate);
                }
            } catch (Exception e) {
                retVal = null;
            }
            return retVal;
        }

        /**
         * AND lists are separated by a newline, the "or" label at 80 percent size, and another
         * newline.
         */
        public CharSequence toCS(Context context) throws JSONException {
            SpannableStringBuilder buffer = new SpannableStringBuilder();
            for (int i = 0; i < size(); i++) {
                if (i != 0) {
                    buffer.append("\n");
                    CharSequence label = context.getText(R.string.label_or);
                    buffer.append(label);
                    buffer.setSpan(new RelativeSizeSpan(0.8f), buffer.length() - label.length(), buffer.length()
                            , Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    buffer.append("\n");
                }
                PredicateAndList andList = get(i);
                andList.toCS(buffer, context);
            }
            return buffer;
        }
    }
    /**
     * One conjunction of comparison predicates, stored in JSON as an AND compound.
     */
    static public class PredicateAndList extends ArrayList<ComparisonPredicate> {
        public PredicateAndList() {
        }
        /**
         * Only the OR type is rejected here; any other type string is read as AND, and every
         * sub-predicate must be a comparison predicate or its constructor throws.
         */
        public PredicateAndList(JSONObject rule) throws JSONException {
            JSONObject predicate = rule.getJSONObject(JSON_COMPOUND_PREDICATE);
            if (predicate.getString(JSON_TYPE).equals(PREDICATE_TYPE_OR)) {
                throw new JSONException("AND predicate type expected");
            }
            JSONArray andList = predicate.getJSONArray(JSON_SUB_PREDICATES);
            for (int i = 0; i < andList.length(); i++) {
                add(new ComparisonPredicate(andList.getJSONObject(i)));
            }
        }
        public void convertServerToDevice(BiMap<String, Long> contexts, BiMap<String, Long> folders) {
            // The loop runs backwards so that remove(i) does not shift the elements not yet
            // visited.
            for (int i = size() - 1; i >= 0; i--) {
                ComparisonPredicate predicate = get(i);
                if (!predicate.convertServerToDevice(contexts, folders)) remove(i);
            }
        }
        public void convertDeviceToServer(BiMap<String, Long> contexts, BiMap<String, Long> folders) {
            for (int i = size() - 1; i >= 0; i--) {
                ComparisonPredicate predicate = get(i);
                if (!predicate.convertDeviceToServer(contexts, folders)) remove(i);
            }
        }
        /**
         * An empty list gives null; otherwise an AND compound of each comparison's JSON.
         */
        public JSONObject toJson() throws JSONException {
            JSONObject retVal = null;
            if (isEmpty())
                retVal = null;
            else {
                JSONArray subpredicates = new JSONArray();
                for (ComparisonPredicate predicate : this) {
                    subpredicates.put(predicate.toJson());
                }
                JSONObject predicate = new JSONObject();
                predicate.put(JSON_SUB_PREDICATES, subpredicates);
                predicate.put(JSON_TYPE, PREDICATE_TYPE_AND);
                retVal = new JSONObject();
                retVal.put(JSON_COMPOUND_PREDICATE, predicate);
            }
            return retVal;
        }
        /**
         * Comparisons are joined by spaces around the "and" label shown at 80 percent size.
         */
        public void toCS(SpannableStringBuilder buffer, Context context) throws JSONException {
            for (int i = 0; i < size(); i++) {
                if (i != 0) {
                    buffer.append(" ");
                    CharSequence label = context.getText(R.string.label_and);
                    buffer.append(label);
                    buffer.setSpan(new RelativeSizeSpan(0.8f), buffer.length() - label.length(), buffer.length()
                            , Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    buffer.append(" ");
                }
                ComparisonPredicate predicate = get(i);
                predicate.toCS(buffer, context);
            }
        }
    }
    /**
     * A single field, operator and right value. Between holds its two bounds in mRight and
     * mRightExtra; during editing the same fields hold an interval count and a unit code instead.
     */
    static public class ComparisonPredicate {
        /**
         * Rule field name, one of FIELDS, not the local column name.
         */
        String       mLeft;
        String       mOperator;
        String       mRight;
        /**
         * Upper bound of a between range in stored form; between editStart and editFinish it holds
         * "0" for days or "1" for weeks.
         */
        String       mRightExtra;

        public String getLeft() { return mLeft; }
        /**
         * Each setter stores the value and returns true only when it differs from the old one
         * according to Utils.equals.
         */
        public boolean setLeft(String val) {
            boolean change = !Utils.equals(mLeft, val);
            mLeft = val;
            return change;
        }
        public String getOperator() { return mOperator; }
        public boolean setOperator(String val) {
            boolean change = !Utils.equals(mOperator, val);
            mOperator = val;
            return change;
        }
        public String getRight() { return mRight; }
        public boolean setRight(String val) {
            boolean change = !Utils.equals(mRight, val);
            mRight = val;
            return change;
        }
        public String getRightExtra() { return mRightExtra; }
        public boolean setRightExtra(String val) {
            boolean change = !Utils.equals(mRightExtra, val);
            mRightExtra = val;
            return change;
        }

        /**
         * Parsing failures are swallowed and leave left, operator and right null, which makes
         * toJson return null.
         */
        public ComparisonPredicate(String rule) {
            try {
                JSONObject json = new JSONObject(rule);
                init(json);
            } catch (Exception e) {
                mLeft = null;
                mOperator = null;
                mRight = null;
            }
        }
        public ComparisonPredicate(JSONObject json) throws JSONException {
            init(json);
        }
        /**
         * The right side is either a string or an array whose first two elements become mRight and
         * mRightExtra.
         */
        private void init(JSONObject json) throws JSONException {
            json = json.getJSONObject(JSON_COMPARISON_PREDICATE);
            mLeft = json.getString(JSON_LEFT_EXPR);
            mOperator = json.getString(JSON_OPERATOR);
            JSONArray ranges = json.optJSONArray(JSON_RIGHT_EXPR);
            if (ranges == null) {
                mRight = json.getString(JSON_RIGHT_EXPR);
            } else {
                mRight = ranges.getString(0);
                mRightExtra = ranges.getString(1);
            }
        }
        
        /**
         * False for the not-set and today operators, which need no right-hand value from the
         * editor.
         */
        public boolean isBinary() {
            return !OPERATOR_NOT_SET.equals(mOperator) && !OPERATOR_TODAY.equals(mOperator) && !OPERATOR_BEFORE_TODAY.equals(mOperator)
                    && !OPERATOR_ON_OR_BEFORE_TODAY.equals(mOperator) && !OPERATOR_AFTER_TODAY.equals(mOperator)
                    && !OPERATOR_ON_OR_AFTER_TODAY.equals(mOperator);
        }
        
        /**
         * True only for the four date fields; an unknown field gives false.
         */
        public boolean isDate() {
            boolean retVal = false;
            try {
                int fieldIndex = getFieldIndex(mLeft);
                if (FIELD_TYPES[fieldIndex] == VALUE_TYPE_DATE) return true;
            } catch (Exception e) {
            }
            return retVal;
        }
        
        /**
         * True for the four editor-only interval operators, whose right value is a count plus a
         * unit.
         */
        public boolean isEditDateInterval() {
            boolean retVal = false;
            try {
                if (OPERATOR_IS_WITHIN_THE_NEXT.equals(mOperator) || OPERATOR_WAS_WITHIN_THE_LAST.equals(mOperator)
                        || OPERATOR_IS_IN_EXACTLY.equals(mOperator) || OPERATOR_WAS_EXACTLY.equals(mOperator)) 
                    retVal = true;
            } catch (Exception e) {
            }
            return retVal;
        }
        public boolean isString() {
            boolean retVal = false;
            try {
                int fieldIndex = getFieldIndex(mLeft);
                if (FIELD_TYPES[fieldIndex] == VALUE_TYPE_STRING)
                    retVal = true;
            } catch (Exception e) {
            }
            return retVal;
        }
        /**
         * An empty right value gives 0 rather than being parsed.
         */
        public long getRightAsDate() {
            long retVal = 0;
            if (!TextUtils.isEmpty(mRight))
                retVal = PIOUtils.stringToDate(mRight, true);
            return retVal;
        }
        public void setRightAsDate(long date) {
            mRight = PIOUtils.dateToString(date, true);
        }
        /**
         * Converts stored form to editor form. == "" becomes ==0. A between with bounds becomes an
         * interval: ["{{+0day}}","{{+3day}}"] gives "is within the next" with mRight "3" and
         * mRightExtra "0", and ["{{-2wek}}","{{+0day}}"] gives "was within the last", "2", "1". A
         * single interval of zero maps comparisons to today operators; a nonzero one such as
         * "{{-3wek}}" gives "was exactly" with "3" and "1".
         */
        public void editStart() {
            if (OPERATOR_EQUAL.equals(mOperator) && TextUtils.isEmpty(mRight))
                mOperator = OPERATOR_NOT_SET;
            else if (!TextUtils.isEmpty(mRight) && mRight.startsWith("{{")) {
                // Any non-empty mRightExtra is treated as a range, and only the first bound
                // decides its direction: a "-" in it means a past range, and otherwise the count
                // is taken from the upper bound.
                boolean intervalText = !TextUtils.isEmpty(mRightExtra);
                if (intervalText) {
                    if (mRight.contains("-")) {
                        mOperator = OPERATOR_WAS_WITHIN_THE_LAST;
                        mRightExtra = (mRight.contains("day") ? "0" : "1");
                        mRight = mRight.replaceAll("[^\\d]", "");
                    } else {
                        mOperator = OPERATOR_IS_WITHIN_THE_NEXT;
                        mRight = mRightExtra.replaceAll("[^\\d]", "");
                        mRightExtra = (mRightExtra.contains("day") ? "0" : "1");
                    }
                } else {
                    // The unit is recorded even for a zero offset; a zero offset with an operator
                    // outside the five listed keeps both its operator and its "{{...}}" text.
                    int dateVal = Integer.parseInt(mRight.replaceAll("[^\\d]", ""));
                    if (mRight.contains("-")) dateVal *= -1;
                    mRightExtra = (mRight.contains("day") ? "0" : "1");
                    if (dateVal == 0) {
                        if (OPERATOR_EQUAL.equals(mOperator)) mOperator = OPERATOR_TODAY;
                        else if (OPERATOR_LESS.equals(mOperator)) mOperator = OPERATOR_BEFORE_TODAY;
                        else if (OPERATOR_LE.equals(mOperator)) mOperator = OPERATOR_ON_OR_BEFORE_TODAY;
                        else if (OPERATOR_GREATER.equals(mOperator)) mOperator = OPERATOR_AFTER_TODAY;
                        else if (OPERATOR_GE.equals(mOperator)) mOperator = OPERATOR_ON_OR_AFTER_TODAY;
                    } else {
                        mRight = "" + Math.abs(dateVal);
                        if (dateVal > 0) mOperator = OPERATOR_IS_IN_EXACTLY;
                        else mOperator = OPERATOR_WAS_EXACTLY;
                    }
                }
            }
        }
        /**
         * Converts editor form back to stored form, reversing editStart. "Is within the next" with
         * "3" and "0" becomes between ["{{+0day}}","{{+3day}}"]. The today operators store
         * "{{+0day}}" and keep any unit left in mRightExtra, which toJson ignores for non-between
         * operators.
         */
        public void editFinish() {
            if (OPERATOR_NOT_SET.equals(mOperator)) {
                mOperator = OPERATOR_EQUAL;
                mRight = "";
            } else if (OPERATOR_WAS_WITHIN_THE_LAST.equals(mOperator)) {
                mOperator = OPERATOR_BETWEEN;
                // intervalToString reads mRightExtra as the unit, so it has to run before
                // mRightExtra is overwritten with the today bound.
                mRight = intervalToString(-Integer.parseInt(mRight));
                mRightExtra = INTERVAL_TODAY;
            } else if (OPERATOR_IS_WITHIN_THE_NEXT.equals(mOperator)) {
                mOperator = OPERATOR_BETWEEN;
                // Here the upper bound is built from mRight first, and only then is mRight
                // replaced by the today bound.
                mRightExtra = intervalToString(Integer.parseInt(mRight));
                mRight = INTERVAL_TODAY;
            } else if (OPERATOR_IS_IN_EXACTLY.equals(mOperator)) {
                mOperator = OPERATOR_EQUAL;
                mRight = intervalToString(Integer.parseInt(mRight));
            } else if (OPERATOR_WAS_EXACTLY.equals(mOperator)) {
                mOperator = OPERATOR_EQUAL;
                mRight = intervalToString(-Integer.parseInt(mRight));
            } else if (OPERATOR_TODAY.equals(mOperator)) {
                mOperator = OPERATOR_EQUAL;
                mRight = INTERVAL_TODAY;
            } else if (OPERATOR_BEFORE_TODAY.equals(mOperator)) {
                mOperator = OPERATOR_LESS;
                mRight = INTERVAL_TODAY;
            } else if (OPERATOR_ON_OR_BEFORE_TODAY.equals(mOperator)) {
                mOperator = OPERATOR_LE;
                mRight = INTERVAL_TODAY;
            } else if (OPERATOR_AFTER_TODAY.equals(mOperator)) {
                mOperator = OPERATOR_GREATER;
                mRight = INTERVAL_TODAY;
            } else if (OPERATOR_ON_OR_AFTER_TODAY.equals(mOperator)) {
                mOperator = OPERATOR_GE;
                mRight = INTERVAL_TODAY;
            }
        }
        /**
         * Builds "{{", the sign of the argument, the digits held in mRight, the unit and "}}";
         * only the sign of the argument is used. With mRight "2", mRightExtra "1" and interval -2
         * the result is "{{-2wek}}"; zero gets "+".
         */
        private String intervalToString(int interval) {
            return "{{" + (interval >= 0 ? "+" : "-") + mRight + (mRightExtra.equals("0") ? "day" : "wek") + "}}";
        }
        /**
         * Uses the singular label when the count is 1, so "1" with unit "0" shows one day and "2"
         * with unit "1" shows two weeks.
         */
        private String intervalToDisplayString(Context context, int interval) {
            if (mRightExtra.equals("0")) return interval + " " + context.getString(interval == 1 ? R.string.label_day : R.string.label_days);
            else return interval + " " + context.getString(interval == 1 ? R.string.label_week : R.string.label_weeks);
        }
        /**
         * For context and project comparisons, replaces the server key in mRight with the device
         * id from the map; an unknown key returns false, and the caller then removes the
         * predicate. Other fields are left unchanged and return true.
         */
        public boolean convertServerToDevice(BiMap<String, Long> contexts, BiMap<String, Long> folders) {
            if ("context".equals(mLeft)) {
                if (!contexts.containsKey(mRight)) return false;
                mRight = String.valueOf(contexts.get(mRight));
            } else if ("project".equals(mLeft)) {
                if (!folders.containsKey(mRight)) return false;
                mRight = String.valueOf(folders.get(mRight));
            }
            return true;
        }
        /**
         * Reverse mapping: mRight must parse as a long id present in the map, otherwise false is
         * returned and the predicate is dropped by the caller.
         */
        public boolean convertDeviceToServer(BiMap<String, Long> contexts, BiMap<String, Long> folders) {
            long value;
            if ("context".equals(mLeft)) {
                try {
                    value = Long.parseLong(mRight);
                    if (!contexts.containsValue(value)) return false;
                    mRight = contexts.getKeyByValue(value);
                } catch (Exception e) {
                    return false;
                }
            } else if ("project".equals(mLeft)) {
                try {
                    value = Long.parseLong(mRight);
                    if (!folders.containsValue(value)) return false;
                    mRight = folders.getKeyByValue(value);
                } catch (Exception e) {
                    return false;
                }
            }
            return true;
        }
        /**
         * Returns null while any of left, operator or right is missing. The right side is written
         * as an array only for between with a non-empty upper bound; otherwise mRightExtra is left
         * out.
         */
        public JSONObject toJson() throws JSONException {
            JSONObject retVal = null;
            if (mLeft == null || mRight == null || mOperator == null) return retVal;
            JSONObject predicate = new JSONObject();
            predicate.put(JSON_LEFT_EXPR, mLeft);
            predicate.put(JSON_OPERATOR, mOperator);
            if (TextUtils.isEmpty(mRightExtra) || !OPERATOR_BETWEEN.equals(mOperator)) predicate.put(JSON_RIGHT_EXPR, mRight);
            else {
                JSONArray array = new JSONArray();
                array.put(mRight);
                array.put(mRightExtra);
                predicate.put(JSON_RIGHT_EXPR, array);
            }
            retVal = new JSONObject();
            retVal.put(JSON_COMPARISON_PREDICATE, predicate);
            return retVal;
        }
        /**
         * Exceptions are swallowed, so the text built up to the failing point is returned.
         */
        public CharSequence toCS(Context context) {
            SpannableStringBuilder buffer = new SpannableStringBuilder();
            try {
                toCS(buffer, context);
            } catch (Exception e) {
            }
            return buffer;
        }
        /**
         * Null for an empty or unknown field name.
         */
        public CharSequence getDisplayLeft(Context context) {
            String retVal = null;
            if (mLeft == null || TextUtils.isEmpty(mLeft)) return retVal;
            try {
                int fieldIndex = getFieldIndex(mLeft);
                retVal = context.getString(FIELD_LABELS[fieldIndex]);
            } catch (Exception e) {
            }
            return retVal;
        }
        /**
         * Not-set shows the field's "is not set" label, between shows "is in", and other codes are
         * looked up in OPERATOR_NAMES, falling back to the raw code. An unknown field leaves the
         * result null.
         */
        public CharSequence getDisplayOperator(Context context) {
            String retVal = null;
            if (mOperator == null) return retVal;
            try {
                int fieldIndex = getFieldIndex(mLeft);
                if (mOperator.equals(OPERATOR_NOT_SET)) {
                    retVal = context.getString(NULL_OPERATORS[fieldIndex]);
                } else if (mOperator.equals(OPERATOR_BETWEEN)) {
                    retVal = context.getString(R.string.label_sg_is_in);
                }
                else {
                    List<Pair<String, Integer>> allOperators = OPERATOR_NAMES.get(fieldIndex);
                    for (Pair<String, Integer> operator : allOperators) {
                        if (operator.first.equals(mOperator)) {
                            retVal = context.getString(operator.second);
                            break;
                        }
                    }
                    // If above code fails, just show operator
                    if (retVal == null) retVal = mOperator; 
                }
            } catch (Exception e) {
            }
            return retVal;
        }
        /**
         * For the four interval operators, an empty count defaults to "1" and an empty unit to "0"
         * (days), stored into the fields themselves, so showing the value also initialises it.
         * Other operators use getDisplayRight on mRight.
         */
        public CharSequence getEditDisplayRight(Context context) {
            CharSequence retVal = null;
            if (OPERATOR_WAS_WITHIN_THE_LAST.equals(mOperator) || OPERATOR_WAS_EXACTLY.equals(mOperator)) {
                if (TextUtils.isEmpty(mRight)) mRight = "1";
                if (TextUtils.isEmpty(mRightExtra)) mRightExtra = "0";
                retVal = intervalToDisplayString(context, Integer.parseInt(mRight));
            } else if (OPERATOR_IS_WITHIN_THE_NEXT.equals(mOperator) || OPERATOR_IS_IN_EXACTLY.equals(mOperator)) {
                if (TextUtils.isEmpty(mRight)) mRight = "1";
                if (TextUtils.isEmpty(mRightExtra)) mRightExtra = "0";
                retVal = intervalToDisplayString(context, Integer.parseInt(mRight));
            } else {
                retVal = getDisplayRight(context, mRight);
            }
            return retVal;
        }
        /**
         * Formats a right value by the type of mLeft, not of the value. Strings are quoted, action
         * and importance use their label arrays, importance first going through
         * ModelPIOTask.priorityServerToDevice, and folder and context show as empty text. Any
         * parse or lookup failure gives null.
         */
        public CharSequence getDisplayRight(Context context, String rightVal) {
            CharSequence retVal = null;
            if (rightVal == null) return retVal;
            CharSequence strVal;
            try {
                int fieldIndex = getFieldIndex(mLeft);
                int fieldType = FIELD_TYPES[fieldIndex];
                switch (fieldType) {
                case VALUE_TYPE_STRING:
                    strVal = "\"" + rightVal + "\"";
                    break;
                case VALUE_TYPE_DATE:
                    // A relative date with zero count shows the today label; otherwise the sign,
                    // the count and the unit, so "{{-3wek}}" shows "-3" followed by the weeks
                    // label.
                    if (rightVal.startsWith("{{")) {
                        int dateVal = Integer.parseInt(rightVal.replaceAll("[^\\d]", ""));
                        if (dateVal == 0) strVal = context.getString(R.string.label_today);
                        else {
                            SpannableStringBuilder buffer = new SpannableStringBuilder();
                            if (rightVal.contains("+")) buffer.append("+");
                            else buffer.append("-");
                            buffer.append(dateVal + "");
                            buffer.append(" ");
                            if (rightVal.contains("day")) buffer.append(context.getText(dateVal == 1 ? R.string.label_day : R.string.label_days));
                            else buffer.append(context.getText(dateVal == 1 ? R.string.label_week : R.string.label_weeks));

                            strVal = buffer;
                        }
                    } else {
                        // Absolute dates show as a short date followed by hours and minutes.
                        long date = PIOUtils.stringToDate(rightVal, true);
                        strVal = UtilsDate.dateToShortString(context, date) + " " + UtilsDate.dateToHoursMinutesStr(context, date);
                    }
                    break;
                case VALUE_TYPE_NUMBER:
                    switch (fieldIndex) {
                    case INDEX_ACTION:
                        strVal = context.getString(ModelTask.LABELS_ACTION[Integer.parseInt(rightVal)]);
                        break;
                    case INDEX_PRIORITY:
                        int priority = ModelPIOTask.priorityServerToDevice(Integer.parseInt(rightVal));
                        strVal = context.getString(ModelTask.LABELS_IMPORTANCE[priority]);
                        break;
                    default:
                        strVal = rightVal;
                        break;
                    }
                    break;
                case VALUE_TYPE_BOOLEAN:
                    try {
                        // Only the value 1 shows yes; any other number, or text that does not
                        // parse, shows no.
                        strVal = context.getString(Integer.parseInt(rightVal) == 1 ? R.string.label_yes : R.string.label_no);
                    } catch (Exception e) {
                        strVal = context.getString(R.string.label_no);
                    }
                    break;
                case VALUE_TYPE_FOLDER_UID:
                case VALUE_TYPE_CONTEXT_UID:
                    strVal = new SpannableStringBuilder();
                    break;
                default:
                    strVal = rightVal;
                }
            } catch (Exception e) {
                return retVal;
            }
            return strVal;
        }
        /**
         * Appends the bold field label, then either the field's "is not set" label or the operator
         * label and the value in bold. A range appears as "{low, high}", for example due date, "is
         * in", "{today, +3 days}". An unknown field throws before anything is appended.
         */
        public void toCS(SpannableStringBuilder buffer, Context context) throws JSONException {
            int fieldIndex = getFieldIndex(mLeft);
            // User field name in bold
            CharSequence label = context.getString(FIELD_LABELS[fieldIndex]);
            buffer.append(label);
            buffer.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), buffer.length() - label.length(), buffer.length()
                    , Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            buffer.append(" ");

            // An empty right value always shows the "is not set" label, whatever the operator.
            if (TextUtils.isEmpty(mRight)) {
                buffer.append(context.getString(NULL_OPERATORS[fieldIndex]));
            } else {
                boolean found = false;
                if (!mOperator.equals(OPERATOR_BETWEEN)) {
                    List<Pair<String, Integer>> allOperators = OPERATOR_NAMES.get(fieldIndex);
                    for (Pair<String, Integer> operator : allOperators) {
                        if (operator.first.equals(mOperator)) {
                            buffer.append(context.getString(operator.second));
                            found = true;
                            break;
                        }
                    }
                    // If above code fails, just show operator
                    if (!found) buffer.append(mOperator);
                } else {
                    // Display between as "is in"
                    buffer.append(context.getString(R.string.label_sg_is_in));
                }
                buffer.append(" ");
                // User field right value in bold
                int pos = buffer.length();
                // Any non-empty mRightExtra is shown as a pair, whether or not the operator is
                // between.
                if (TextUtils.isEmpty(mRightExtra)) {
                    CharSequence value = getDisplayRight(context, mRight);
                    buffer.append(value);
                } else {
                    buffer.append("{");
                    buffer.append(getDisplayRight(context, mRight));
                    buffer.append(", ");
                    buffer.append(getDisplayRight(context, mRightExtra));
                    buffer.append("}");
                }
                buffer.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), pos, buffer.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
    }
    /**
     * Parses a stored rule into the editing model. An empty rule, or one that fails to parse
     * (logged at info level), gives an OR list holding one empty AND list, so the editor always
     * has a group to add comparisons to.
     */
    public static PredicateOrList parseRule(String rule) {
        PredicateOrList orList;
        if (!TextUtils.isEmpty(rule)) {
            try {
                JSONObject json = new JSONObject(rule);
                orList = new PredicateOrList(json);
                return orList;
            } catch (Exception e) {
                Log.i("InformantWidget", "Parse error", e);
            }
        }
        orList = new PredicateOrList();
        PredicateAndList andList = new PredicateAndList();
        orList.add(andList);
        return orList;
    } 
    
    
}
