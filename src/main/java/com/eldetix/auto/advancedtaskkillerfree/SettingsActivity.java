/*
 * Settings screen that stores four task-kill toggles and lets the user choose which installed apps
 * are kept from being killed. onCreate looks up the views and attaches the adapter, and
 * setSwitches restores each switch from shared preferences and routes later toggles through
 * onCheckedChanged, which writes the new state back. Every onResume starts AppLoadingTask, which
 * builds the installed-app list off the UI thread, marks apps already in the saved prevented list
 * and seeds checkedList with them. Row toggles from the adapter then add or remove package names
 * in checkedList, and onClickSave persists that list and closes the screen.
 */
package com.eldetix.auto.advancedtaskkillerfree;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.eldetix.auto.advancedtaskkillerfree.util.AppInfo;
import com.eldetix.auto.advancedtaskkillerfree.util.Constants;
import com.eldetix.auto.advancedtaskkillerfree.util.SharedPrefUtil;
import com.eldetix.auto.advancedtaskkillerfree.util.TaskKillUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SettingsActivity extends AppCompatActivity implements PreventAppListAdapter.OnItemClickListener,CompoundButton.OnCheckedChangeListener {
    PreventAppListAdapter listAdapter;
    RecyclerView appListView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ProgressBar mLoadingProgress;
    private SwitchCompat swScreenOff,swPowerConn,swPowerDisconn,swPrevent;
    Button btnSave;
    // Synchronized: the reload in AppLoadingTask adds to it while the UI thread edits and saves it.
    List<String> checkedList = Collections.synchronizedList(new ArrayList<String>());
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Safe to dereference only because the toolbar was installed as the action bar just above;
        // swapping these two steps would leave no action bar to configure.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.action_settings);

        // This activity implements PreventAppListAdapter.OnItemClickListener, so row toggles come
        // back to onItemClick.
        listAdapter =new PreventAppListAdapter(this,this);

        mLoadingProgress = findViewById(R.id.progresss);
        appListView = findViewById(R.id.recycler_view);
        appListView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        appListView.setLayoutManager(mLayoutManager);

        btnSave = findViewById(R.id.btn_save);



        // Must run after appListView and btnSave are looked up, because it calls onCheckedChanged
        // for the prevent switch, which sets their visibility and would hit null fields if called
        // earlier.
        setSwitches();

        appListView.setAdapter(listAdapter);
        MobileAds.initialize(this, getString(R.string.ad_id));
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void setSwitches() {
        swScreenOff = findViewById(R.id.sw_tk_scr_off);
        swPowerConn = findViewById(R.id.sw_tk_ch_connected);
        swPowerDisconn = findViewById(R.id.sw_tk_ch_disconnected);
        swPrevent = findViewById(R.id.sw_tk_prevent);

        // A missing key reads as false, so on a fresh install every switch starts off.
        swScreenOff.setChecked(SharedPrefUtil.getInstance(SettingsActivity.this).getBooleanValue(
                Constants.KEY_TK_SCR_OFF,false));
        swPowerConn.setChecked(SharedPrefUtil.getInstance(SettingsActivity.this).getBooleanValue(
                Constants.KEY_TK_CH_CONN,false));
        swPowerDisconn.setChecked(SharedPrefUtil.getInstance(SettingsActivity.this).getBooleanValue(
                Constants.KEY_TK_CH_DISCONN,false));
        swPrevent.setChecked(SharedPrefUtil.getInstance(SettingsActivity.this).getBooleanValue(
                Constants.KEY_TK_PREVENT,false));

        // Listeners are attached only after the saved states are applied, so restoring the
        // switches does not fire onCheckedChanged and write the same values back.
        swScreenOff.setOnCheckedChangeListener(this);
        swPowerConn.setOnCheckedChangeListener(this);
        swPowerDisconn.setOnCheckedChangeListener(this);
        swPrevent.setOnCheckedChangeListener(this);
        // Shows or hides the list and Save for the saved state too, not only on a toggle.
        onCheckedChanged(swPrevent, swPrevent.isChecked());

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The app list is rebuilt on every resume, not once in onCreate, so it reflects apps
        // installed or removed while the screen was away.
        new AppLoadingTask().execute();
    }

    private void loadAndShowAppList(){

    }

    @Override
    public void onItemClick(int position,boolean isChecked) {

        // The position indexes the adapter's current data; only the package name is kept in
        // checkedList.
        AppInfo item = listAdapter.getItemObj(position);
        if(isChecked)
        {
            Log.d("TaskKill","Adding into checked list = "+item.packageName);
            checkedList.add(item.packageName);

        }
        else
        {
            Log.d("TaskKill","Removing from checked list = "+item.packageName);
            // The argument is a String, so this is remove(Object) by value, not removal by index.
            checkedList.remove(item.packageName);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // An id matching none of the cases is ignored.
        switch (buttonView.getId()){
            case R.id.sw_tk_scr_off:
                SharedPrefUtil.getInstance(SettingsActivity.this).setValue(
                        Constants.KEY_TK_SCR_OFF,isChecked);
                break;
            case R.id.sw_tk_ch_connected:
                SharedPrefUtil.getInstance(SettingsActivity.this).setValue(
                        Constants.KEY_TK_CH_CONN,isChecked);
                break;
            case R.id.sw_tk_ch_disconnected:
                SharedPrefUtil.getInstance(SettingsActivity.this).setValue(
                        Constants.KEY_TK_CH_DISCONN,isChecked);
                break;
            case R.id.sw_tk_prevent:
                SharedPrefUtil.getInstance(SettingsActivity.this).setValue(
                        Constants.KEY_TK_PREVENT,isChecked);
                // With prevent off, the list and Save are hidden, so row edits can only be saved
                // while prevent is enabled.
                appListView.setVisibility(isChecked?View.VISIBLE:View.GONE);
                btnSave.setVisibility(isChecked?View.VISIBLE:View.GONE);
                break;
        }
    }

    private class AppLoadingTask extends AsyncTask<Void,Void,List<AppInfo>>{
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                mLoadingProgress.setVisibility(View.VISIBLE);

            }

            @Override
            protected List<AppInfo> doInBackground(Void... params) {
                // Runs on a worker thread; icon and label loading here keeps the UI responsive.
                PackageManager pm = getPackageManager();
                List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                // Contains checks against this list are linear, once per installed package.
                List<String> savedApps = Arrays.asList(TaskKillUtil.getSavedPreventedApps(SettingsActivity.this));
                List<AppInfo> appList = new ArrayList<>();
                for (ApplicationInfo packageInfo : packages) {

                    AppInfo info = new AppInfo();
                    info.appName = packageInfo.loadLabel(pm).toString();
                    info.icon = packageInfo.loadIcon(pm);
                    info.packageName = packageInfo.packageName;

                    // Tests the system bit of the flags; a package with that bit set gets the
                    // "System app" label.
                    if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        info.isSystem = "System app";
                    } else {
                        info.isSystem = "Non system app";
                    }
                    info.isSelected = savedApps.contains(packageInfo.packageName);
                    // Reloaded on every resume, so avoid adding the same package twice
                    if (info.isSelected && !checkedList.contains(packageInfo.packageName))
                        checkedList.add(packageInfo.packageName);
                    // Apps whose label equals their package name are left out of the list, but a
                    // saved one was already added to checkedList above, so saving keeps it
                    // prevented.
                    if(!packageInfo.packageName.equals(info.appName))
                        appList.add(info);
                }
                return appList;
            }

            @Override
            protected void onPostExecute(List<AppInfo> item) {
                mLoadingProgress.setVisibility(View.GONE);
                // Runs on the UI thread; the adapter needs notifyDataSetChanged after setData to
                // redraw the rows.
                listAdapter.setData(item);
                listAdapter.notifyDataSetChanged();
                super.onPostExecute(item);
            }
        }

    public void onClickSave(View v){
        Log.d("TaskKill","Saving checked list, size = "+checkedList.size());
        // Holds the list's own lock for the whole save, so a reload still running in
        // AppLoadingTask cannot add entries while the list is written out.
        synchronized (checkedList) {
            TaskKillUtil.savePreventedPackages(SettingsActivity.this,
                    checkedList);
        }
        Toast.makeText(SettingsActivity.this,"Settings saved!",Toast.LENGTH_SHORT).show();
        // Saving also closes the screen, so the toast is the only confirmation the user sees here.
        finish();

    }
}
