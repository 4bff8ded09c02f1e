/*
 * Lists installed packages, reports running apps and services, and stops the background processes
 * of other apps. Installed apps come from PackageManager, or from parsing the output of the pm
 * shell command when that call throws. killRunningApplications picks one source of candidate
 * packages by platform level: usage stats, running services, the processes library or the
 * ActivityManager process list. It drops this app and the home launcher and hands each remaining
 * name to killProcess, which applies the saved prevent list and then calls a kill method on
 * ActivityManager by reflection. Most failures are printed and swallowed, so callers get partial
 * or empty results rather than exceptions.
 */
package com.eldetix.auto.advancedtaskkillerfree.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jaredrummler.android.processes.ProcessManager;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppInfoUtil {


    /**
     * Returns the PackageManager list when that call succeeds. Otherwise it stores
     * KEY_SHELL_COMMAND as true and builds the list from shell output. An error during the
     * fallback stops reading and returns what was collected so far, which may be an empty list.
     */
    public static  List<ApplicationInfo>  getInstalledAppPackages(Context context){
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> appsBeanList = null;
        try {
            appsBeanList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        }catch (Exception e){
            // Fall back to listing packages through the shell
            PreferenceUtil.saveIntoPreference(context,Constants.KEY_SHELL_COMMAND,true);
            e.printStackTrace();
            appsBeanList = new ArrayList<>();
            Process process = null;
            BufferedReader bufferedReader = null;
            try {
                process = Runtime.getRuntime().exec("pm list packages");
                bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = bufferedReader.readLine()) != null)
                {
                    // Each output line has the form package:name, and the text after the first
                    // colon is the package. For example, package:com.example.foo gives
                    // com.example.foo. A line with no colon gives indexOf -1, so the whole line is
                    // used.
                    String pkg = line.substring(line.indexOf(':') + 1);
                    // A package that PackageManager cannot resolve throws here, which ends the
                    // loop and drops every later line.
                    ApplicationInfo packageInfo = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
                    appsBeanList.add(packageInfo);
                }
                // Output is read to the end before waiting, so the shell is not left blocked on a
                // full output pipe.
                process.waitFor();
            }catch (Exception ex){
                ex.printStackTrace();
            }
            finally {
                if(bufferedReader!=null) {
                    try {
                        bufferedReader.close();
                    }catch (IOException io){
                        io.printStackTrace();
                    }
                }
                // Ends the shell process and closes its other streams.
                if(process!=null)
                    process.destroy();
            }
        }
        return appsBeanList;
    }

    /**
     * Uses the same shell parsing as the fallback above, but the -3 flag limits pm to third-party
     * packages. There is no PackageManager path here, and an error returns the entries read so
     * far.
     */
    public static  List<ApplicationInfo>  getInstalledThirdPartyAppPackages(Context context){
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> appsBeanList = new ArrayList<>();
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            process = Runtime.getRuntime().exec("pm list packages -3");
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null)
            {
                String pkg = line.substring(line.indexOf(':') + 1);
                ApplicationInfo packageInfo = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
                appsBeanList.add(packageInfo);
            }
            process.waitFor();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        finally {
            if(bufferedReader!=null) {
                try {
                    bufferedReader.close();
                }catch (IOException io){
                    io.printStackTrace();
                }
            }
            // Ends the shell process and closes its other streams.
            if(process!=null)
                process.destroy();
        }
        return appsBeanList;
    }


    @SuppressLint("NewApi")
    public static Set<String> getRunningApplicationByLib(Context context){
        Set<String> runningApps = new HashSet<>();
        List<AndroidAppProcess> processes = ProcessManager.getRunningAppProcesses();
        Collections.sort(processes, new ProcessManager.ProcessComparator());
        for (AndroidAppProcess appProcess : processes) {
            runningApps.add(appProcess.getPackageName());
        }
        return runningApps;
    }

    @SuppressLint("NewApi")
    public static Set<String> getRunningService(Context context){
        Set<String> runningPackages = new HashSet<>();
        // Asks for at most 200 running services and adds each service's component package, so a
        // package with several services appears once.
        List<ActivityManager.RunningServiceInfo> serviceInfoList = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)) .getRunningServices(200);
        for(ActivityManager.RunningServiceInfo runningServiceInfo:serviceInfoList){
            runningPackages.add(runningServiceInfo.service.getPackageName());
        }
        return runningPackages;
    }

    @SuppressLint("NewApi")
    public static List<AndroidAppProcess>  getRunningAppProcessByLib(Context context){
        // Returns the library's process list sorted with its own comparator, keeping one entry per
        // process rather than one per package.
        List<AndroidAppProcess> processes = ProcessManager.getRunningAppProcesses();
        Collections.sort(processes, new ProcessManager.ProcessComparator());
        return  processes;
    }




    @SuppressLint("NewApi")
    public static List<ActivityManager.RunningServiceInfo> getRunningServiceInfoList(Context context){
        // Caps the result at 200 services, as in getRunningService.
        return ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)) .getRunningServices(200);
    }
    @SuppressLint("NewApi")
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfoList(Context context){
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.getRunningAppProcesses();
    }

    @SuppressLint("NewApi")
    public static void killRunningApplications(Context context){
        // Fetched once so that every branch can skip the launcher package. A null home package
        // turns that check off.
        String homePackageName = TaskKillUtil.getHomePackage(context);
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Exactly one branch runs, chosen by platform level. O and above use usage stats, N to
        // N_MR1 use running services, LOLLIPOP to M use the processes library, and anything lower
        // uses the ActivityManager process list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Without usage-access permission nothing is killed and the kill time is not saved.
            if(TaskKillUtil.hasUsageStatsPermission(context)) {
                List<UsageStats> listUsageStats = TaskKillUtil.getUsedApplications(context, TaskKillUtil.USAGE_STATS_TIME);
                // The current time is stored as the last kill time before killing begins, and only
                // on this branch.
                PreferenceUtil.saveIntoPreference(context, Constants.KEY_TASK_KILL_TIME,System.currentTimeMillis());
                for (UsageStats usageStats : listUsageStats) {
                    String packageName = usageStats.getPackageName();
                    // This app's own package is skipped here by exact match, and killProcess then
                    // applies its wider check.
                    if (!context.getPackageName().equals(packageName)) {
                        if (homePackageName == null || !homePackageName.equals(packageName)) {
                            killProcess(context,packageName);
                        }
                    }
                }
            }
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            // Errors here and in the two branches below are caught and printed, and they end the
            // loop early. The usage-stats branch has no such catch, so its errors reach the
            // caller.
            try {
                List<ActivityManager.RunningServiceInfo> serviceInfoList = activityManager.getRunningServices(200);
                for (ActivityManager.RunningServiceInfo runningServiceInfo : serviceInfoList) {
                    String packageName = runningServiceInfo.service.getPackageName();
                    if (!context.getPackageName().equals(packageName)) {
                        if (homePackageName == null || !homePackageName.equals(packageName)) {
                            killProcess(context,packageName);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            try {
                List<AndroidAppProcess> processes = ProcessManager.getRunningAppProcesses();
                Collections.sort(processes, new ProcessManager.ProcessComparator());
                for (AndroidAppProcess appProcess : processes) {
                    String packageName = appProcess.getPackageName();
                    if (!context.getPackageName().equals(packageName)) {
                        if (homePackageName == null || !homePackageName.equals(packageName)) {
                            killProcess(context,packageName);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            try {
               List<ActivityManager.RunningAppProcessInfo> mRunningAppProcesses = activityManager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : mRunningAppProcesses) {
                    // The process name stands in for the package name. A process with a suffixed
                    // name, such as com.example:remote, is passed on with that suffix.
                    String packageName = runningAppProcessInfo.processName;
                    if (!context.getPackageName().equals(packageName)) {
                        if (homePackageName == null || !homePackageName.equals(packageName)) {
                            killProcess(context,packageName);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Skips any name containing this app's package name, and, while the prevent switch is on,
     * each saved prevented package. A null name passes this check. The method
     * is looked up by reflection: killBackgroundProcesses first, then restartPackage. Errors from
     * the call are ignored.
     */
    public static void killProcess(Context context,String packageName){
        // The prevent list applies only while KEY_TK_PREVENT is true. A match is an exact string
        // comparison against the saved array.
        if (SharedPrefUtil.getInstance(context).getBooleanValue(Constants.KEY_TK_PREVENT, false)
                && Arrays.asList(TaskKillUtil.getSavedPreventedApps(context)).contains(packageName)) {
            return;
        }
        // For example, if this app is com.x.app, then com.x.app and com.x.app:remote are both
        // skipped, while com.y goes on to the kill call.
        if (packageName == null || !packageName.contains(context.getPackageName())) {
            ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            Method method = null;
            try {
                // getMethod only finds public methods, declared on the manager's class or
                // inherited from a superclass.
                method = manager.getClass().getMethod("killBackgroundProcesses", String.class);
            } catch (NoSuchMethodException e) {
                try {
                    method = manager.getClass().getMethod("restartPackage", String.class);
                } catch (NoSuchMethodException ex) {
                    ex.printStackTrace();
                }
            }
           // Exceptions thrown inside the kill call arrive wrapped in InvocationTargetException,
           // so they are ignored along with access and argument errors.
           try {
                method.invoke(manager, packageName);
           }catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e){

           }
        }
    }
}
