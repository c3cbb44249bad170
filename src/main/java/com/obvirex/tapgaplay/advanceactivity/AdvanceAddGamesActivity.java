/*
 * Lists the user-installed, launchable apps on the device so the user can pick games, marking
 * those already stored in the app database, and shows an adaptive banner ad above them. onCreate
 * wires the views, posts the banner load, shows a blocking progress dialog and starts GetDBList.
 * That task reads the saved games and installed apps off the main thread, marks matches and stores
 * the result in preInstalledGameList; its main-thread callback then sorts that list, binds the
 * adapter and dismisses the dialog. Typing in the search box narrows the adapter's list through
 * filter, while preInstalledGameList keeps every app.
 */
package com.obvirex.tapgaplay.advanceactivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvirex.tapgaplay.R;
import com.obvirex.tapgaplay.advanceadapter.AdvanceSelectAppAdapter;
import com.obvirex.tapgaplay.advanceapp.AdvanceApplication;
import com.obvirex.tapgaplay.advancemodel.AdvanceGameAppModel;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdvanceAddGamesActivity extends AppCompatActivity {
   /**
    * Static so the background task can reach it through the class; each showProgress call replaces
    * it with a new dialog.
    */
   public static Dialog progress;
   private FrameLayout adContainerView;
   private AdView adView;
   /**
    * Filled by GetDBList on a worker thread from the database DAO; may be null or empty.
    */
   List<AdvanceGameAppModel> databaseGameList = new ArrayList<>();
   LinearLayout layoutSearch;
   /**
    * The full candidate list; filter never shrinks it and only hands subsets to the adapter, so
    * clearing the search restores every app.
    */
   List<AdvanceGameAppModel> preInstalledGameList = new ArrayList<>();
   AdvanceSelectAppAdapter pickAppAdapter;
   SharedPreferences prefs;
   RecyclerView rcAdd;
   Toolbar toolbar;
   TextView txtEmpty;
   EditText txtSearch;

   /**
    * Runs posted to the ad container so its measured width can size the banner; any earlier child
    * views are removed first.
    */
   private void loadBanner() {
      this.adView = new AdView(this);
      this.adView.setAdUnitId(this.getString(R.string.banner_ad_games));
      this.adContainerView.removeAllViews();
      this.adContainerView.addView(this.adView);
      AdSize adSize = this.getAdSize();
      this.adView.setAdSize(adSize);
      AdRequest request = new AdRequest.Builder().build();
      this.adView.loadAd(request);
   }

   // Marks installed apps that are already stored in the database as added and selected
   private void checkGameIsInDB(List<AdvanceGameAppModel> savedGames, List<AdvanceGameAppModel> installedGames) {
      // Compares each saved game with each installed app, so the cost is saved count times
      // installed count; package names match ignoring case, so a saved "com.a.Game" marks an
      // installed "com.a.game".
      for(int i = 0; i < savedGames.size(); ++i) {
         AdvanceGameAppModel savedGame = savedGames.get(i);

         for(int j = 0; j < installedGames.size(); ++j) {
            AdvanceGameAppModel installedGame = installedGames.get(j);
            if (savedGame.getAppPackage().equalsIgnoreCase(installedGame.getAppPackage())) {
               installedGame.setGameAlreadyAdded(true);
               installedGame.setSelected(true);
            }
         }
      }

      // The marked objects are the same ones in installedGames, so the flags set above are visible
      // through this field.
      this.preInstalledGameList = installedGames;
   }

   public void closeKeyboard(EditText editText) {
      InputMethodManager inputManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
      inputManager.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
      editText.setFocusable(false);
      editText.setFocusableInTouchMode(true);
      editText.clearFocus();
   }

   /**
    * Turns the container width from pixels into dp for the anchored adaptive banner, e.g. 1080 px
    * at density 2.625 gives (int) 411.43 = 411 dp.
    */
   private AdSize getAdSize() {
      Display display = this.getWindowManager().getDefaultDisplay();
      DisplayMetrics metrics = new DisplayMetrics();
      display.getMetrics(metrics);
      float density = metrics.density;
      float adWidthPixels = this.adContainerView.getWidth();
      // A container not yet laid out reports 0, so the full screen width is used instead.
      if (adWidthPixels == 0.0F) {
         adWidthPixels = metrics.widthPixels;
      }

      int adWidth = (int)(adWidthPixels / density);
      return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
   }

   // Collects launchable, non-system apps other than this one
   private ArrayList<AdvanceGameAppModel> getInstalledAppList() {
      ArrayList<AdvanceGameAppModel> apps = new ArrayList<>();
      PackageManager packageManager = this.getPackageManager();
      List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(PackageManager.GET_GIDS);

      // Each model gets the current time as its id and the app label as its name.
      for(int i = 0; i < installedApplications.size(); ++i) {
         ApplicationInfo info = installedApplications.get(i);
         Intent launchIntent = packageManager.getLaunchIntentForPackage(info.packageName);
         // System and updated system apps are left out, and so are apps with no launch intent.
         if (launchIntent != null && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 && (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !info.packageName.equalsIgnoreCase(this.getPackageName())) {
            AdvanceGameAppModel model = new AdvanceGameAppModel();
            model.setId(System.currentTimeMillis());
            model.setAppName(packageManager.getApplicationLabel(info).toString());
            model.setAppPackage(info.packageName);
            apps.add(model);
         }
      }

      return apps;
   }

   public void hideSoftKeyboard() {
      this.txtSearch.clearFocus();
      InputMethodManager inputManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
      inputManager.hideSoftInputFromWindow(this.txtSearch.getApplicationWindowToken(), 0);
   }

   private void initView() {
      this.rcAdd = this.findViewById(R.id.rcvAllApps);
      this.toolbar = this.findViewById(R.id.layoutActionBar);
      this.txtSearch = this.findViewById(R.id.txtSearch);
      this.txtEmpty = this.findViewById(R.id.txtEmpty);
      this.layoutSearch = this.findViewById(R.id.layoutSearch);
   }

   /**
    * Sorts in place with String.compareTo, which is case-sensitive, so "Zoo" sorts before "apple"
    * because uppercase letters have lower codes.
    */
   private void loadRecyclerView() {
      this.rcAdd.setLayoutManager(new LinearLayoutManager(this));
      Collections.sort(this.preInstalledGameList, new Comparator<AdvanceGameAppModel>() {
         public int compare(AdvanceGameAppModel first, AdvanceGameAppModel second) {
            return first.getAppName().compareTo(second.getAppName());
         }
      });
      // The adapter is built on the sorted full list; later searches replace its contents through
      // updateList.
      this.pickAppAdapter = new AdvanceSelectAppAdapter(this, this.preInstalledGameList);
      this.rcAdd.setAdapter(this.pickAppAdapter);
   }

   /**
    * The dialog cannot be cancelled by the user, so it stays until GetDBList finishes or the
    * activity is destroyed.
    */
   private void showProgress() {
      View view = this.getLayoutInflater().inflate(R.layout.advance_progress_dialog, null);
      progress = new Dialog(this);
      progress.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      progress.setCancelable(false);
      progress.setContentView(view);
      progress.show();
   }

   private void toolbarSetup() {
      this.setSupportActionBar(this.toolbar);
      this.getSupportActionBar().setHomeAsUpIndicator(this.getResources().getDrawable(R.drawable.ic_back));
      this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      this.getSupportActionBar().setDisplayShowTitleEnabled(false);
      this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            AdvanceAddGamesActivity.this.onBackPressed();
         }
      });
   }

   /**
    * Matches case-insensitively by substring, e.g. "clash" keeps "Clash Royale"; an empty query
    * matches every app and so restores the full list.
    */
   void filter(String query) {
      ArrayList<AdvanceGameAppModel> filtered = new ArrayList<>();
      for (AdvanceGameAppModel model : this.preInstalledGameList) {
         if (model.getAppName().toLowerCase().contains(query.toLowerCase())) {
            filtered.add(model);
         }
      }

      // The empty message shows only for a non-empty query with no hits.
      if (filtered.size() == 0 && query.length() > 0) {
         this.txtEmpty.setVisibility(View.VISIBLE);
      } else {
         this.txtEmpty.setVisibility(View.GONE);
      }

      // Only the adapter's list changes, and notifyDataSetChanged redraws all rows.
      this.pickAppAdapter.updateList(filtered);
      this.pickAppAdapter.notifyDataSetChanged();
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.advance_activity_add_games);
      this.adContainerView = this.findViewById(R.id.ad_view_container);
      // Posting defers the banner until the container has been measured, so getAdSize can read its
      // real width.
      this.adContainerView.post(this::loadBanner);
      this.initView();
      this.toolbarSetup();
      this.prefs = this.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
      this.layoutSearch.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            AdvanceAddGamesActivity.this.txtSearch.requestFocus();
            InputMethodManager inputManager = (InputMethodManager)AdvanceAddGamesActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(AdvanceAddGamesActivity.this.txtSearch, 0);
         }
      });
      this.txtSearch.addTextChangedListener(new TextWatcher() {
         // Every edit, including clearing the text in onBackPressed, reruns the filter.
         public void afterTextChanged(Editable editable) {
            AdvanceAddGamesActivity.this.filter(editable.toString());
         }

         public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
         }

         public void onTextChanged(CharSequence sequence, int start, int before, int count) {
         }
      });
      this.txtSearch.setSingleLine();
      this.txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
         public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // Returning false leaves the event unconsumed, so the keyboard's default handling for
            // the action still runs after focus is cleared.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
               AdvanceAddGamesActivity.this.txtSearch.clearFocus();
            }

            return false;
         }
      });
      // The dialog is shown before the task starts, so it is already set when onPostExecute
      // dismisses it.
      this.showProgress();
      new GetDBList().execute();
   }

   public void onBackPressed() {
      // RESULT_CANCELED is set whichever branch runs.
      this.setResult(RESULT_CANCELED);
      // A first back press with a query only clears it, which through the text watcher restores
      // the full list and hides the keyboard; a back press with an empty box leaves the screen.
      if (this.txtSearch.getText().toString().length() > 0) {
         this.txtSearch.setText("");
         this.closeKeyboard(this.txtSearch);
         this.hideSoftKeyboard();
      } else {
         super.onBackPressed();
      }
   }

   public void onDestroy() {
      // adView stays null if the posted loadBanner has not run yet, hence the checks here and in
      // onPause and onResume.
      if (this.adView != null) {
         this.adView.destroy();
      }

      // A recreated screen shows its own dialog, so this one must not outlive its window.
      if (progress != null) {
         progress.dismiss();
      }
      super.onDestroy();
   }

   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == android.R.id.home) {
         this.onBackPressed();
         return true;
      } else {
         return super.onOptionsItemSelected(item);
      }
   }

   public void onPause() {
      // Pausing the banner while the screen is hidden stops its refresh; onResume restarts it.
      if (this.adView != null) {
         this.adView.pause();
      }

      super.onPause();
   }

   public void onResume() {
      super.onResume();
      if (this.adView != null) {
         this.adView.resume();
      }

   }

   /**
    * doInBackground runs on a worker thread and onPostExecute on the main thread, so the views are
    * only touched after the lists have been built.
    */
   private class GetDBList extends AsyncTask {
      List<AdvanceGameAppModel> tempInstalledGames = new ArrayList<>();

      protected Object doInBackground(Object[] params) {
         AdvanceAddGamesActivity.this.databaseGameList = AdvanceApplication.getInstance().getDatabase().getGameAppModelDao().getAll();
         this.tempInstalledGames = AdvanceAddGamesActivity.this.getInstalledAppList();
         // With a null or empty saved list no app is marked, and the installed list is used as is;
         // otherwise checkGameIsInDB assigns the field itself.
         if (AdvanceAddGamesActivity.this.databaseGameList != null) {
            if (AdvanceAddGamesActivity.this.databaseGameList.size() > 0) {
               AdvanceAddGamesActivity.this.checkGameIsInDB(AdvanceAddGamesActivity.this.databaseGameList, this.tempInstalledGames);
               return null;
            }
         }

         AdvanceAddGamesActivity.this.preInstalledGameList = this.tempInstalledGames;
         return null;
      }

      /**
       * Binding happens here so the RecyclerView is filled only once preInstalledGameList holds
       * the finished list.
       */
      protected void onPostExecute(Object result) {
         super.onPostExecute(result);
         AdvanceAddGamesActivity.this.loadRecyclerView();
         AdvanceAddGamesActivity.progress.dismiss();
      }

      protected void onPreExecute() {
         super.onPreExecute();
      }
   }
}
