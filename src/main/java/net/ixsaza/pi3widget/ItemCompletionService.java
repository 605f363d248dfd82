/*
 * Short-lived activity that marks a task or note complete from the URI in its intent, then asks
 * all widgets to refresh. The last three path parts, read from the end, give the widget id, item
 * id and item type. The widget id selects the source pref, the item is loaded and completed in an
 * AsyncTask, and onPostExecute sends the update broadcast. finish() is called right after the task
 * is started, without waiting for it.
 */
package net.ixsaza.pi3widget;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import net.ixsaza.pi3widget.model.ActionNote;
import net.ixsaza.pi3widget.model.ActionTask;
import net.ixsaza.pi3widget.model.ModelNote;
import net.ixsaza.pi3widget.model.ModelTask;
import net.ixsaza.pi3widget.prefs.Prefs;
import net.ixsaza.pi3widget.shared.Utils;

public class ItemCompletionService extends Activity {
  public static final String
      TASK_COMPLETION_TAG = "taskCompletion",
      NOTE_COMPLETION_TAG = "noteCompletion";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    new AsyncTask<Void, Void, Boolean>()
    {
      @Override
      protected Boolean doInBackground( Void... params)
      {
        // Example: a URI ending in /taskCompletion/42/7 gives widgetID 7, itemID 42 and modelType
        // taskCompletion; a non-numeric part makes parseInt throw.
        String str = getIntent().getData().toString();

        int lastPos = str.lastIndexOf("/");
        int widgetID = Integer.parseInt(str.substring(lastPos+1, str.length()));
        str = str.substring(0, lastPos); // str = .../{item_type}/{id}
        lastPos = str.lastIndexOf("/");
        int itemID = Integer.parseInt(str.substring(lastPos+1, str.length()));
        str = str.substring(0, lastPos); // str = .../{item_type}
        String modelType = str.substring(str.lastIndexOf("/")+1, str.length());

        int source = Prefs.getInstance(ItemCompletionService.this)
            .getInt("source", widgetID);

        // Any other item type completes nothing but still returns true, so the update broadcast is
        // sent anyway.
        if(modelType.equals(TASK_COMPLETION_TAG))
        {
          ModelTask tm = (ModelTask) ModelTask.loadTask(ItemCompletionService.this, itemID, source);
          ActionTask.complete(ItemCompletionService.this, tm, source);
        } else if(modelType.equals(NOTE_COMPLETION_TAG))
        {
          ModelNote nm = (ModelNote) ModelNote.loadNote(ItemCompletionService.this, itemID, source);
          // Notes get a flag that is true only for the demo source, while tasks above receive the
          // source value itself.
          ActionNote.complete(ItemCompletionService.this, nm, source == InformantWidget.SOURCE_PI_DEMO);
        }
        return true;
      }

      @Override
      protected void onPostExecute(Boolean result)
      {
        // Updating the widgets
        final Intent updateAllIntent = new Intent(Utils.getWidgetUpdateAction(ItemCompletionService.this));
        ItemCompletionService.this.sendBroadcast(updateAllIntent);
      }
    }.execute();

    finish();
  }

}
