/*
 * Returns fixed build constants as strings: a build number, a build timestamp and a version name.
 */
package com.melravo.sdk;

public class BuildInfo {
    static public String getBuildNumber() {
        return "1012004".toString();
    }
    static public String getBuildDate() {
        return "Wed Nov 18 18:15:09 IST 2020".toString();
    }
    static public String getVersionName() { return "1.12.4"; }
}
