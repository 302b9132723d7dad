/* Stand-in for the vendor's resource-download library (not available): the app settings handed
 * to CVCenter.init. */
package com.immomo.resdownloader.utils;

public abstract class SDKConfig {
    public abstract String getAppId();
}
