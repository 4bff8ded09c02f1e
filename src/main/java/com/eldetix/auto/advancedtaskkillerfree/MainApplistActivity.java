/*
 * Shows the device's running user apps in a searchable list next to RAM and CPU gauges, and lets
 * the user end those apps or open their system settings pages. On each resume a background task
 * picks a process source by API level. It passes every package it finds through a launch-intent
 * filter into appCache, then sorts the cache by name and copies it into the list the adapter
 * displays. The gauges are painted once in onCreate, then every ten seconds from a worker thread
 * that posts to the UI thread until onDestroy interrupts it. The kill task ends every app in the
 * adapter's filtered list and reports the change in available memory.
 */
package com.eldetix.auto.advancedtaskkillerfree;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.usage.UsageStats;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.eldetix.auto.advancedtaskkillerfree.util.AppCache;
import com.eldetix.auto.advancedtaskkillerfree.util.AppInfo;
import com.eldetix.auto.advancedtaskkillerfree.util.AppInfoUtil;
import com.eldetix.auto.advancedtaskkillerfree.util.Constants;
import com.eldetix.auto.advancedtaskkillerfree.util.FrequencyManager;
import com.eldetix.auto.advancedtaskkillerfree.util.ProcessorManager;
import com.eldetix.auto.advancedtaskkillerfree.util.RunningAppInfo;
import com.eldetix.auto.advancedtaskkillerfree.util.TaskKillUtil;
import com.eldetix.auto.advancedtaskkillerfree.widget.RoundProgressBar;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as the adapter's listener, so the row actions for kill and manage come back to
 * onAppKillSelected and onAppManageSelected here.
 */
public class MainApplistActivity extends AppCompatActivity implements AppListAdapter.AppDataInfoAdapterListener {

    private final static String TAG = MainApplistActivity.class.getSimpleName();
    private AppListAdapter mAdapter;
    private RecyclerView recyclerView;
    private Button btnSelection;
    private ProgressBar spinner;
    private SearchView searchView;
    RoundProgressBar mRamProgressBar;
    RoundProgressBar mCpuProgressBar;
    PackageManager mPackageManager;
    /**
     * Backing list for the adapter; it is only cleared and refilled, never reassigned, so the
     * instance handed to the adapter in onCreate stays the one being filled.
     */
    private List<AppInfo> appDataList;
    /**
     * Filled by prepareAppInfoInList on the collection task's worker thread; the UI thread reads
     * it in onPostExecute after doInBackground has finished.
     */
    private AppCache appCache;
    /**
     * Set by both refreshGraph and startInfoGet; KillTask also reads it for its before-and-after
     * memory readings.
     */
    private ActivityManager mgrActivity;
    private ProcessorManager mgrProcessor;
    private FrequencyManager mgrFrequency;
    private final TaskKillReceiver taskKillReceiver = new TaskKillReceiver();
    /**
     * Ticker started by startInfoGet; onDestroy interrupts it to end its loop.
     */
    private Thread infoThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applist_main);

        spinner = findViewById(R.id.progressBar1);
        mRamProgressBar = findViewById(R.id.ram_usage_progress);
        mCpuProgressBar = findViewById(R.id.cpu_usage_progress);
        mPackageManager = getPackageManager();

        btnSelection = findViewById(R.id.btnShow);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle(R.string.toolbar_title);

        recyclerView = findViewById(R.id.recycler_view);
        // A fresh empty list goes to the adapter here; setDataList later fills this same object.
        appDataList = new ArrayList<>();
        mAdapter = new AppListAdapter(this, appDataList, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        appCache = new AppCache();

        refreshGraph();
        startInfoGet();

        MobileAds.initialize(this,
                getString(R.string.ad_id));

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Registered here and unregistered in onDestroy, so the receiver stays paired with the
        // activity's lifetime.
        registerReceiver(taskKillReceiver, TaskKillReceiver.getIntentFilter());
    }

    @Override
    protected void onDestroy() {
        // The interrupt wakes the ticker from sleep with InterruptedException, which ends its run
        // method; without it the loop would keep posting gauge updates after the activity is gone.
        unregisterReceiver(taskKillReceiver);
        infoThread.interrupt();
        super.onDestroy();
    }

    private void checkPermissions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            AppOpsManager appOps = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), getPackageName());
            if (mode != AppOpsManager.MODE_ALLOWED) {
                new AlertDialog.Builder(this).setTitle(R.string.enable_usage_stats_title)
                        .setMessage(getString(R.string.enable_usage_stats_message))
                        .setPositiveButton(R.string.enable_usage_stats_ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                            }
                        }).setCancelable(false).create().show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From Android O on, the list comes from usage statistics, so the collection task runs
        // only once usage access is granted. Otherwise a dialog that back and outside taps cannot
        // dismiss sends the user to the usage access settings, and returning from there resumes
        // this activity and checks again.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (!TaskKillUtil.hasUsageStatsPermission(this)) {
                new AlertDialog.Builder(this).setTitle(R.string.enable_usage_stats_title)
                        .setMessage(getString(R.string.enable_usage_stats_message))
                        .setPositiveButton(R.string.enable_usage_stats_ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                            }
                        }).setCancelable(false).create().show();
            } else {
                // THREAD_POOL_EXECUTOR lets the collection run in parallel with other AsyncTasks
                // instead of queuing behind them on the default serial executor.
                new TaskAppDataInfoCollection().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        } else {
            // Before Honeycomb, executeOnExecutor does not exist, so plain execute is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new TaskAppDataInfoCollection().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                new TaskAppDataInfoCollection().execute();
        }
    }

    @Override
    public void onAppSelected(AppInfo appInfo) {

    }

    @Override
    public void onAppKillSelected(AppInfo appInfo) {
        // Only the process is ended; the entry stays in appDataList and the adapter just redraws.
        AppInfoUtil.killProcess(this, appInfo.packageName);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAppManageSelected(AppInfo appInfo) {
        // Opens the system app details page; the package URI built from the package name selects
        // which app it shows.
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", appInfo.packageName, null));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Replaces the contents in place; a null argument leaves both the current list and the screen
     * unchanged.
     */
    protected void setDataList(ArrayList<AppInfo> datalist) {
        if (datalist != null) {
            appDataList.clear();
            appDataList.addAll(datalist);

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Turns usage-stats entries into list entries; UsageStats carries no pid, so each
     * RunningAppInfo gets 0. Names go into a HashSet first so entries equal under RunningAppInfo's
     * equals are looked up once, and a name the package manager does not know is skipped through
     * the caught NameNotFoundException.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void prepareRunningTaskForOreo(PackageManager pm, List<UsageStats> runningTaskList) {
        Set<RunningAppInfo> runningPackages = new HashSet<>();
        for (UsageStats usageStats : runningTaskList) {
            runningPackages.add(new RunningAppInfo(usageStats.getPackageName(), 0));
        }
        for (RunningAppInfo runningAppData : runningPackages) {
            String pName = runningAppData.getPackageName();
            PackageManager packageManager = getApplicationContext().getPackageManager();
            ApplicationInfo appinfo = null;
            try {
                appinfo = packageManager.getApplicationInfo(pName, 0);
                prepareAppInfoInList(pm, appinfo, runningAppData.getPid());
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }

    /**
     * Keeps a package only if it has a launch intent and is not this app itself. It then fills an
     * AppInfo marked running with the given pid and adds it to appCache. Example: a
     * launcher-visible browser with pid 4321 is added, while a package with no launch intent is
     * dropped.
     */
    private void prepareAppInfoInList(PackageManager pm, ApplicationInfo appInfo, int pid) {

        String packageName = getPackageName();
        if (isNonSystemApp(appInfo.packageName) && !appInfo.packageName.equals(packageName)) {
            AppInfo info = new AppInfo();
            CharSequence name = appInfo.loadLabel(pm);
            info.packageName = appInfo.packageName;
            info.appInfo = appInfo;
            info.appName = name.toString();
            info.isRunning = true;
            info.pid = pid;
            appCache.addAppInfo(info);
        }
    }

    /**
     * Follows the same lookup-and-filter path as prepareRunningTaskForOreo, but each package name
     * comes from a running service's component and the pid is that service's process id.
     */
    private void getRunningServiceIntoList(PackageManager pm,
                                           List<ActivityManager.RunningServiceInfo> runningServiceInfoList) {
        Set<RunningAppInfo> runningPackages = new HashSet<>();
        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfoList) {
            runningPackages.add(new RunningAppInfo(runningServiceInfo.service.getPackageName(), runningServiceInfo.pid));
        }
        for (RunningAppInfo runningAppData : runningPackages) {
            String pName = runningAppData.getPackageName();
            PackageManager packageManager = getApplicationContext().getPackageManager();
            ApplicationInfo appinfo = null;
            try {
                appinfo = packageManager.getApplicationInfo(pName, 0);
                prepareAppInfoInList(pm, appinfo, runningAppData.getPid());
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }


    /**
     * Variant for the oldest branch: each key pairs the process name with its pid, and a name the
     * package manager cannot resolve is skipped.
     */
    private void getRunningAppProcessInfoList(PackageManager pm, List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList) {
        Set<RunningAppInfo> runningPackages = new HashSet<>();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessInfoList) {
            runningPackages.add(new RunningAppInfo(runningAppProcessInfo.processName, runningAppProcessInfo.pid));
        }
        for (RunningAppInfo runningAppData : runningPackages) {
            PackageManager pkgmgr = getApplicationContext().getPackageManager();
            ApplicationInfo appinfo = null;
            try {
                appinfo = pkgmgr.getApplicationInfo(runningAppData.getPackageName(), 0);
                prepareAppInfoInList(pm, appinfo, runningAppData.getPid());
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }

    /**
     * Variant for Lollipop through Marshmallow, fed by the AndroidAppProcess library's process
     * list; each process's package name and pid go through the same set and lookup.
     */
    private void getRunningProcessIntoList(PackageManager pm, List<AndroidAppProcess> runningAppProcess) {
        Set<RunningAppInfo> runningPackages = new HashSet<>();
        for (AndroidAppProcess appProcess : runningAppProcess) {
            runningPackages.add(new RunningAppInfo(appProcess.getPackageName(), appProcess.pid));
        }
        for (RunningAppInfo runningAppData : runningPackages) {
            PackageManager pkgmgr = getApplicationContext().getPackageManager();
            ApplicationInfo appinfo = null;
            try {
                appinfo = pkgmgr.getApplicationInfo(runningAppData.getPackageName(), 0);
                prepareAppInfoInList(pm, appinfo, runningAppData.getPid());
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }

    /**
     * Starts KillTask, which ends the apps and then reports freed memory; it uses the thread pool
     * where the API allows, as onResume does.
     */
    public void onShowButtonClick(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new KillTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new KillTask(this).execute();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        // Removes the default width cap so the expanded search field can stretch across the
        // toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                mAdapter.getFilter().filter(query);
                // Returning false lets the SearchView also carry out its default submit handling
                // after the filter is applied.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                mAdapter.getFilter().filter(query);
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean retValue = true;
        switch (item.getItemId()) {
            // The SearchView action view handles its own expansion, so the item is consumed with
            // nothing more to do.
            case R.id.action_search:
                break;
            case R.id.action_settings:
                Intent launch = new Intent(this, SettingsActivity.class);
                startActivity(launch);
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    public void onBackPressed() {
        // close search view on back button pressed
        if (!searchView.isIconified()) {
            // An expanded search field is collapsed first; only a second back press leaves the
            // activity.
            searchView.setIconified(true);
            return;
        }
        super.onBackPressed();

    }

    /**
     * Unchecks each selected entry in the list returned by getFilteredList, then redraws the rows.
     */
    private void clearSelectedItem() {
        List<AppInfo> stList = mAdapter.getFilteredList();
        for (int i = 0; i < stList.size(); i++) {
            AppInfo dataInfo = stList.get(i);
            if (dataInfo.isSelected()) {
                dataInfo.setSelected(false);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    boolean isUserApp(ApplicationInfo ai) {
        int mask = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        return (ai.flags & mask) == 0;

    }


    /**
     * Treats a package as listable when the package manager returns a launch intent for it; a
     * package without one gives false.
     */
    boolean isNonSystemApp(String packageName) {
        Intent intent = mPackageManager.getLaunchIntentForPackage(packageName);
        if (intent == null) return false;
        return true;
    }

    /**
     * Reads memory once and turns bytes into whole megabytes by dividing by 1048576 (2^20).
     * Example: totalMem 3221225472 and availMem 1073741824 give 3072 and 1024 MB, so allocated is
     * 2048 and p is 66.67. The bar then shows 66 and the caption reads 2048MB/3072MB.
     */
    private void refreshGraph() {
        // Memory Stats
        mgrActivity = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        mgrProcessor = new ProcessorManager();
        mgrFrequency = new FrequencyManager();
        ActivityManager.MemoryInfo memInformation = new ActivityManager.MemoryInfo();
        mgrActivity.getMemoryInfo(memInformation);

        long lngFree = memInformation.availMem / 1048576L;
        long lngTotal = memInformation.totalMem / 1048576L;
        long allocated = lngTotal - lngFree;
        double p = ((double) allocated / lngTotal) * 100;

        mRamProgressBar.setProgress((int) p);
        String s = Long.valueOf(allocated).toString() + "MB/" + Long.valueOf(lngTotal).toString() + "MB";
        mRamProgressBar.setSecondLine(s);
        // CPU Stats
        Double dblPercent = this.mgrProcessor.getUsage();
        String strClock = this.mgrFrequency.getFrequency();

        // The CPU gauge changes only for a positive reading; otherwise it keeps its previous value
        // and caption.
        if (dblPercent > 0) {
            mCpuProgressBar.setProgress(dblPercent.intValue());
            mCpuProgressBar.setSecondLine("@ " + strClock);
        }
    }

    /**
     * Recreates the managers and starts the background ticker. Each tick repeats the refreshGraph
     * calculation, with extra logging, inside runOnUiThread, because the gauges are views and must
     * be changed on the main thread.
     */
    public void startInfoGet() {
        mgrActivity = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        mgrProcessor = new ProcessorManager();
        mgrFrequency = new FrequencyManager();

        infoThread = new Thread() {
            @Override
            public void run() {
                try {
                    // The first update comes 10 s after start, which is why onCreate paints once
                    // through refreshGraph before this runs. The loop ends when onDestroy interrupts
                    // the thread.
                    while (!isInterrupted()) {
                        // The sleep comes before each update, so ticks land at 10, 20, 30 seconds
                        // and so on; an interrupt during the sleep jumps to the catch and ends the
                        // thread.
                        Thread.sleep(10000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityManager.MemoryInfo memInformation =
                                        new ActivityManager.MemoryInfo();
                                mgrActivity.getMemoryInfo(memInformation);
                                long lngFree = memInformation.availMem / 1048576L;
                                long lngTotal = memInformation.totalMem / 1048576L;
                                long allocated = lngTotal - lngFree;
                                double p = ((double) allocated / lngTotal) * 100;
                                Log.i("HH", "lngFree " + lngFree);
                                Log.i("HH", "lngTotal " + lngTotal);
                                Log.i("HH", "" + p);
                                Log.i("HH", "after" + (int) p);
                                mRamProgressBar.setProgress((int) p);
                                String s = Long.valueOf(allocated).toString() + "MB/" + Long.valueOf(lngTotal).toString() + "MB";
                                mRamProgressBar.setSecondLine(s);
                                // CPU Stats
                                Double dblPercent = mgrProcessor.getUsage();
                                String strClock = mgrFrequency.getFrequency();

                                if (dblPercent > 0) {
                                    mCpuProgressBar.setProgress(dblPercent.intValue());
                                    mCpuProgressBar.setSecondLine("@ " + strClock);
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                }
            }
        };

        infoThread.start();
    }

    /**
     * Ends apps in the background behind a progress dialog and measures available memory in MB
     * before and after, using the outer mgrActivity for both readings.
     */
    private class KillTask extends AsyncTask<Void, Void, Void> {
        private ActivityManager activityMngr = (ActivityManager)
                getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        private ProgressDialog dialog;
        long preAvlMem;
        ActivityManager.MemoryInfo memInformation;

        public KillTask(MainApplistActivity activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog.setMessage("Task killing is ongoing, please wait.");

            dialog.show();
            memInformation = new ActivityManager.MemoryInfo();
            mgrActivity.getMemoryInfo(memInformation);
            // Baseline taken on the UI thread just before the kills start.
            preAvlMem = memInformation.availMem / 1048576L;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Each entry returned by getFilteredList is passed to killProcess whatever its
            // selected flag; a failure for one package is logged and the loop moves on to the
            // next.
            List<AppInfo> stList = mAdapter.getFilteredList();
            for (int i = 0; i < stList.size(); i++) {
                AppInfo dataInfo = stList.get(i);
                try {
                    AppInfoUtil.killProcess(MainApplistActivity.this, dataInfo.packageName);
                } catch (Exception e) {
                    Log.d("FF", "Exception = " + e.getMessage());
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            try {
                // Exceptions from dismissing are swallowed so the cancel path always reaches
                // super.onCancelled.
                if (dialog.isShowing())
                    dialog.dismiss();
            } catch (Exception e) {
            }

            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

            memInformation = new ActivityManager.MemoryInfo();
            mgrActivity.getMemoryInfo(memInformation);
            long postAvlMem = memInformation.availMem / 1048576L;

            try {
                clearSelectedItem();
            } catch (Exception e) {

            } finally {
                // Dismissal sits in finally so the dialog closes even when clearing the selection
                // throws.
                try {
                    if (dialog.isShowing())
                        dialog.dismiss();
                } catch (Exception e) {

                }
            }
            // The gauges are redrawn right away instead of waiting for the next ten-second tick.
            refreshGraph();

            // A positive value means more memory is free after the kills. Example: 1200 MB before
            // and 1350 MB after gives 150, shown as "150MB is freed". A difference of 1 or less,
            // including a drop, shows the already-optimized message instead.
            long releasedMem = postAvlMem - preAvlMem;

            if (releasedMem > 1) {
                Toast.makeText(MainApplistActivity.this, releasedMem + "MB is freed", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(MainApplistActivity.this, "Memory is already optimized", Toast.LENGTH_LONG).show();
            }

        }
    }

    public void onClickCacheClean(View v) {
        Toast.makeText(this, "Opening system UI,it may vary device to device. Please select Storage cleaner or cached data to clean", Toast.LENGTH_LONG).show();
        // Opens the system storage settings; the toast warns that this screen differs from device
        // to device.
        Intent i = new Intent(android.provider.Settings.ACTION_INTERNAL_STORAGE_SETTINGS, null);
        startActivity(i);
    }

    /**
     * Rebuilds appCache off the main thread; the spinner is shown in onPreExecute and hidden again
     * by onPostExecute or onCancelled.
     */
    class TaskAppDataInfoCollection extends AsyncTask<String, Integer, Exception> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            spinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected Exception doInBackground(String... params) {
            // Cleared first so each run lists only what that run finds.
            appCache.clear();
            PackageManager pm = getPackageManager();
            List<ActivityManager.RunningAppProcessInfo> mRunningAppProcesses;
            // Branch order matters: Nougat's two levels are checked first, then Oreo and later,
            // then Lollipop through Marshmallow, and anything older falls to the ActivityManager
            // process list. Example: API 25 takes the running-service path, API 23 the library
            // path and API 19 the last branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                getRunningServiceIntoList(pm, AppInfoUtil.getRunningServiceInfoList(MainApplistActivity.this));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                List<UsageStats> listUsageStats = TaskKillUtil.getUsedApplications(MainApplistActivity.this, TaskKillUtil.USAGE_STATS_TIME);
                prepareRunningTaskForOreo(pm, listUsageStats);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                getRunningProcessIntoList(pm, AppInfoUtil.getRunningAppProcessByLib(MainApplistActivity.this));
            } else {
                mRunningAppProcesses = AppInfoUtil.getRunningAppProcessInfoList(MainApplistActivity.this);
                getRunningAppProcessInfoList(pm, mRunningAppProcesses);
            }
            // Always returns null, so onPostExecute never receives an exception from here.
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            spinner.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);
            // When nothing was collected, the earlier list stays on screen unchanged; otherwise
            // the entries are sorted by name ascending and copied into appDataList.
            if (appCache != null && appCache.getAppsCount() > 0) {
                appCache.reOrder(Constants.SORT_BY_NAME, Constants.SORT_ORDER_ASC);
                setDataList(appCache.generateLocalList());
            }
            spinner.setVisibility(View.GONE);

        }
    }

}
