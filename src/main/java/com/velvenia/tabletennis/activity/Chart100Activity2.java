/*
 * Shows a grid built from the static ChartData.GRID_SONG_INFO2 table, loads its thumbnails on a
 * background thread, and opens the matching YouTube playlist when a cell is tapped. onCreate fills
 * ChartData.songInfoGrid2 and binds a GridAdapter2, then starts GridDataThread. That thread stores
 * each downloaded bitmap in the shared list and sends a package-scoped ".update" broadcast, which
 * chartDataReciever handles on the main thread by refreshing the adapter. onDestroy raises
 * isFinish, recycles the bitmaps and unregisters the receiver. The back key first shows a rating
 * prompt remembered in SharedPreferences and later an exit dialog; the menu shares the store link.
 */
package com.velvenia.tabletennis.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.admixer.AdInfo;
import com.admixer.AdView;
import com.admixer.AdViewListener;
import com.velvenia.tabletennis.R;
import com.velvenia.tabletennis.adapter.CharAdapter;
import com.velvenia.tabletennis.adapter.GridAdapter2;
import com.velvenia.tabletennis.data.ChartData;
import com.velvenia.tabletennis.data.SongInfo;
import com.velvenia.tabletennis.util.Util;

import java.util.ArrayList;

public class Chart100Activity2 extends Activity implements
    AdapterView.OnItemClickListener {
  
  /**
   * Prefix of the store page; the package name is appended to it when sharing.
   */
  public static final String MARKET_HTTP = "https://play.google.com/store/apps/details?id=";
  private static int GRID_STATE = 0;
  private static int LIST_STATE = 1;
  private int mCurrentState;
  private GridView gridView;
  private GridAdapter2 gridAdapter;
  /**
   * Written by onDestroy and read by the download loop after each thumbnail, so the worker quits
   * once the activity is gone.
   */
  private boolean isFinish = false;
  private FrameLayout gridFrameLayout;
  private FrameLayout listFrameLayout;
  private Button selectButton;
  private Button playButton;
  /**
   * A field, so the cancel listener created in onKeyDown can dismiss this exact dialog.
   */
  private EndDialog mEndDialog;
  
  private ListView chartListView = null;
  private LinearLayout linearLayout1;
  private LinearLayout linearLayout2;
  
  private CharAdapter listAdapter;
  
  /**
   * Runs initGridData off the main thread because each thumbnail is a blocking download.
   */
  class GridDataThread extends Thread {
    public void run() {
      initGridData();
    }
  }
  
  /**
   * Walks ChartData.songInfoGrid2 in order, storing each downloaded bitmap on its SongInfo; five
   * rows mean five downloads and up to five broadcasts. setGridData must have filled the list
   * first, which onCreate ensures.
   */
  private void initGridData() {
    for (int i = 0; i < ChartData.songInfoGrid2.size(); i++) {
      ChartData.songInfoGrid2.get(i).thumbnail = Util.downloadBitmap(ChartData.songInfoGrid2.get(i).videoID);
      if(isFinish)
        break;
      // The worker may not touch views, so it signals each new bitmap by broadcast and lets the
      // main thread redraw.
      sendBroadcast(new Intent(getPackageName() + ".update"));
    }
  }
  /**
   * Registered without a handler, so it runs on the main thread; the null check covers an update
   * that arrives before the adapter is set.
   */
  BroadcastReceiver chartDataReciever = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals(getPackageName() + ".update")) {
        if(gridAdapter != null) gridAdapter.notifyDataSetChanged();
      }
    }
  };
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A fresh list on each creation keeps setGridData from adding the rows twice to the shared
    // field.
    ChartData.songInfoGrid2 = new ArrayList<SongInfo>();
    
    // Must come before the findViewById calls, which return null otherwise.
    setContentView(R.layout.song_list_activity2);
    gridFrameLayout = (FrameLayout) findViewById(R.id.chart_grid);
    listFrameLayout = (FrameLayout) findViewById(R.id.chart_list);
    gridView = (GridView) findViewById(R.id.grid);
    chartListView = (ListView) findViewById(R.id.songListView);
    linearLayout1 = (LinearLayout) findViewById(R.id.songLinearLayout1);
    linearLayout2 = (LinearLayout) findViewById(R.id.songLinearLayout2);
    selectButton = (Button) findViewById(R.id.select_all);
    playButton = (Button) findViewById(R.id.play);
    
    // Populates the list and binds the adapter before the thread starts, so the loop sees every
    // row.
    setGridAdapter();
    new GridDataThread().start();
    
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(getPackageName() + ".update");
    // Undone by unregisterReceiver in onDestroy.
    registerReceiver(chartDataReciever, intentFilter);
    
    // Only the grid frame is visible.
    listFrameLayout.setVisibility(View.GONE);
    
    // 廣告程式
    addBannerView();
  }
  @Override
  protected void onResume() {
    if(listAdapter != null) listAdapter.notifyDataSetChanged();
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    // Set first so the download loop breaks at its next check instead of going on through the
    // list.
    isFinish = true;
    // Releases each thumbnail loaded so far; null entries are skipped.
    imageRecycle();
    unregisterReceiver(chartDataReciever);
    super.onDestroy();
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // Returning true in both branches consumes the back key, so leaving happens only through a
    // dialog button.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      SharedPreferences firstPre = getSharedPreferences("information", 0);  
      // With no stored value the default ChartData.INFORMATION is returned and matches, so the
      // rating prompt shows. After the star or end button saves INFORMATION + 1, the exit dialog
      // is used instead. The neutral button saves nothing, so the prompt returns.
      int firstStart = firstPre.getInt("information", ChartData.INFORMATION);
      if (firstStart == ChartData.INFORMATION) {  
        showDialog(1);
      } else {
        // The first listener closes the dialog and stays; the second finishes the activity.
        mEndDialog = new EndDialog(this,getString(R.string.app_end), 
            new View.OnClickListener(){
          public void onClick(View v) {
            mEndDialog.dismiss();
          }
          },
          new View.OnClickListener(){
            public void onClick(View v) {
              finish();
            }
            },linearLayout2);
        mEndDialog.show();
      }
        return true;
    }
    return super.onKeyDown(keyCode, event);
  }
  @Override
  protected Dialog onCreateDialog(int id) {
    // The id is ignored; showDialog builds this rating dialog once and reuses it.
    return new AlertDialog.Builder(this)
            .setIcon(R.drawable.ic_launcher)
            .setTitle(R.string.information_title)
            .setMessage(R.string.information_text)
            .setPositiveButton(R.string.dialog_star, new DialogInterface.OnClickListener(){
              public void onClick(DialogInterface dialog, int whichButton){
                // Opens the store page through a market URI, then saves the answer so the prompt
                // is skipped afterwards.
                startActivity(new Intent(
                    Intent.ACTION_VIEW, 
                    Uri.parse("market://details?id="+ getPackageName())));
                SharedPreferences settings = getSharedPreferences("information", 0);   
                SharedPreferences.Editor editor = settings.edit();   
                editor.putInt("information", ChartData.INFORMATION + 1);   
                editor.commit();
              }
            })
            .setNeutralButton(R.string.dialog_next, new DialogInterface.OnClickListener(){
              public void onClick(DialogInterface dialog, int whichButton){
                Chart100Activity2.this.finish();
              }
            })
            .setNegativeButton(R.string.dialog_end, new DialogInterface.OnClickListener(){
              public void onClick(DialogInterface dialog, int whichButton){
                SharedPreferences settings = getSharedPreferences("information", 0);   
                SharedPreferences.Editor editor = settings.edit();   
                editor.putInt("information", ChartData.INFORMATION + 1);   
                editor.commit();
              }
            }).create();
  }
  /**
   * A recycled bitmap cannot be drawn again, so this is called only from onDestroy.
   */
  private void imageRecycle() {
    for(SongInfo songInfo : ChartData.songInfoGrid2) {
      if(songInfo.thumbnail != null) {
        songInfo.thumbnail.recycle();
      }
    }
  }
  private void setGridAdapter() {
    setGridData();
    gridAdapter = new GridAdapter2(this);
    gridView.setAdapter(gridAdapter);
    gridView.setOnItemClickListener(this);
  }
  
  
  /**
   * Builds one SongInfo per row of GRID_SONG_INFO2 from columns 0 to 2 with no thumbnail, keeping
   * array order so list index equals row index.
   */
  private void setGridData() {
    for(int i = 0; i < ChartData.GRID_SONG_INFO2.length; i++) {
      SongInfo songInfo = new SongInfo(ChartData.GRID_SONG_INFO2[i][0],
          ChartData.GRID_SONG_INFO2[i][1], ChartData.GRID_SONG_INFO2[i][2], null, false);
      ChartData.songInfoGrid2.add(songInfo);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    // Position is used as the row index into GRID_SONG_INFO2; tapping position 0 opens the
    // playlist whose id is in row 0, column 1.
    startActivity(new Intent(Intent.ACTION_VIEW, Uri
        .parse("https://www.youtube.com/playlist?list=" + ChartData.GRID_SONG_INFO2[position][1])));
  }
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // With only one menu item, every selection shares the app name, a newline and the store link.
    String msg = getText(R.string.app_name).toString() + "\n" + 
                MARKET_HTTP + getPackageName();
    senMessage(msg);
    return true;
  }
  private void senMessage(String info) {
    // A plain-text send intent shown through a chooser, so the user picks the receiving app.
    Intent sharingIntent=new Intent(Intent.ACTION_SEND);
    sharingIntent.putExtra(Intent.EXTRA_TEXT,info);
    sharingIntent.setType("text/plain");
    startActivity(Intent.createChooser(sharingIntent,getText(R.string.share)));
  }
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuItem actionItem = menu.add("Action Button");
    // Placed in the action bar when space allows, otherwise in the overflow menu.
    actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    actionItem.setIcon(android.R.drawable.ic_menu_share);
    return true;
  }
  // 廣告
  void addBannerView() {
    // 連接到 AD network
    AdInfo adInfo = new AdInfo("YOUR_ADMIXER_APP_ID");
    adInfo.setDefaultAdTime(0);
    adInfo.setMaxRetryCountInSlot(-1);
    AdView adView = new AdView(this);
    adView.setAdInfo(adInfo, Chart100Activity2.this);
    adView.setAlwaysShowAdView(true);
    // AdViewListener 設定(非必要，可略過)
    adView.setAdViewListener(new AdViewListener() {
      @Override
      public void onReceivedAd(String slotId, AdView adViewListener) {}
      @Override
      public void onFailedToReceiveAd(int rtbRspCode, String str, AdView adViewListener) {}
      @Override
      public void onClickedAd(String slotId, AdView adViewListener) {}
    });
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    adView.setLayoutParams(params);
    // If the layout lacks songLinearLayout1 the banner is not attached and only a debug line is
    // logged.
    if (linearLayout1 != null) {
      linearLayout1.addView(adView);
    } else {
      Log.d("ICAN","ICAN buttonLayout == null ");
    }
  }

}
