/*
 * Holds one app entry in public fields that only the constructor sets, with no logic of its own;
 * every value is kept as text, including the count and the time.
 */
package com.ralnetec.virtualworld.adapters.items;

public class AppItem {
    public String appId;
    public String appPackage;
    public String appAvatar;
    public String appName;
    public String appInfo;
    public String appCountView;
    public String appTime;

    public AppItem(String appId, String appPackage, String appAvatar, String appName, String appInfo, String appCountView, String appTime)
    {
        this.appId = appId;
        this.appPackage = appPackage;
        this.appAvatar = appAvatar;
        this.appName = appName;
        this.appInfo = appInfo;
        this.appCountView = appCountView;
        this.appTime = appTime;
    }
}
