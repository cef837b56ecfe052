/*
 * Home-screen widget provider. For each widget id, it builds RemoteViews in which a tap on the
 * image opens FollowMeMap, passing the emails of every user in FollowMeDatabase joined by ";". It
 * then starts a background task that fetches a map image and pushes it to that widget once the
 * image arrives. Each widget id is updated in turn, overwriting the shared fields.
 */
package com.obnovia.main;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.obnovia.R;
import com.obnovia.provider.FollowMeDatabase;
import com.obnovia.structures.FollowMe.ST_UserModel;
import com.obnovia.utils.BackEnd.HTTP_Sync;

import java.util.ArrayList;

/**
 * Each update stores its context, views, manager and id in fields, and MapImageTask copies those
 * fields when it is created.
 */
public class FollowMapWidget extends AppWidgetProvider {

  private String apiKey;
  private RemoteViews views;
  private Context context;
  private AppWidgetManager manager;
  private int widgetId;
  public void updateWidget(Context ctx, AppWidgetManager appWidgetManager,int appWidgetId){
    apiKey = ctx.getResources().getString(R.string.google_api_key);

    this.context = ctx;
    views = new RemoteViews(ctx.getPackageName(),R.layout.follow_map_widget);
    this.manager = appWidgetManager;
    this.widgetId = appWidgetId;
    // Joins the emails with ";" only between entries, so two users give "a;b" and an empty
    // database gives "".
    String Emails="";
    FollowMeDatabase db = new FollowMeDatabase(context);
    ArrayList<ST_UserModel> randomList = db.getAllNotes();
    for(int i=0;i<randomList.size();i++)
    {
      Emails+=randomList.get(i).getEmail();
      if(i<randomList.size()-1)
        Emails+=";";
    }

    Intent intent = new Intent(context,FollowMeMap.class);
    intent.putExtra("emails",Emails);
    // Uses request code 0 and an immutable PendingIntent for every widget id.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    views.setOnClickPendingIntent(R.id.imgWidget, pendingIntent);
    // The task is created after the fields are set, so its field initializers capture this
    // widget's views, manager and id before the next id overwrites them.
    new MapImageTask().execute();


  }
  public final void setBitmap(RemoteViews views,int id, Bitmap bmp){
    // Stores a copy in ARGB_4444, which uses two bytes per pixel where ARGB_8888 uses four.
    views.setImageViewBitmap(id,bmp.copy(Bitmap.Config.ARGB_4444,false));
  }
  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
  {
    for(int id: appWidgetIds){
      updateWidget(context,appWidgetManager,id);
    }
  }
  @Override
  public void onEnabled(Context context) {
    // Enter relevant functionality for when the first widget is created
  }

  @Override
  public void onDisabled(Context context) {
    // Enter relevant functionality for when the last widget is disabled
  }

  /**
   * Handles the asynchronous loading of the map image
   *
   */
  public class MapImageTask extends AsyncTask<String, Void, Bitmap> {

    Exception error;
    private final RemoteViews taskViews = views;
    private final AppWidgetManager taskManager = manager;
    private final int taskWidgetId = widgetId;

    public Bitmap doInBackground(String... params) {
      try {
        // Requests the image for fixed coordinates, not for any stored user's position.
        return HTTP_Sync.getMapImage(context,
                40.416775,
                -3.703790);
      } catch (Exception e)
      {
        // The error is kept and null is returned, so onPostExecute skips the update and the widget
        // keeps whatever image it showed before.
        error=e;
        return null;
      }
    }

    public void onPostExecute(Bitmap resultImage) {

      if(resultImage!=null) {
        setBitmap(taskViews, R.id.imgWidget, resultImage);
        taskManager.updateAppWidget(taskWidgetId, taskViews);
      }
    }

  }
}
