/*
 * Immutable pair of a package name and a process id, whose identity is the package alone.
 */
package com.eldetix.auto.advancedtaskkillerfree.util;

public class RunningAppInfo {
    private String packageName;
    private int pid;
    public RunningAppInfo(String packageName,int pid){
        this.packageName =packageName;
        this.pid =pid;
    }
    public int getPid(){
        return pid;
    }
    public String getPackageName(){
        return packageName;
    }
    /**
     * equals and hashCode both use only the package name, so two processes of one package count as
     * one entry in a HashSet. A null package name throws.
     */
    public boolean equals(Object o){
        if(o instanceof RunningAppInfo ){
            RunningAppInfo that = (RunningAppInfo)o;
            return this.packageName.equals(that.getPackageName());
        }
        return false;
    }

    public int hashCode(){
        return packageName.hashCode();
    }
}
