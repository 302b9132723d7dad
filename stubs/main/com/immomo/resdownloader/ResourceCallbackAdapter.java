/* Stand-in for the vendor's resource-download library (not available): told by
 * ModelResourceManager.loadSource when every named resource was obtained. */
package com.immomo.resdownloader;

public class ResourceCallbackAdapter {
    public void onSuccess() {
    }
}
