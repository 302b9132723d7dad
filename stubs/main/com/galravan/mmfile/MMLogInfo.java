/* Stand-in for the vendor's log-file library (not available): the common info handed to
 * MMFileConfig.Builder.commonInfo; kept, not written. */
package com.galravan.mmfile;

import java.util.ArrayList;
import java.util.List;

public class MMLogInfo {
    final List<String> names;
    final String info;

    public MMLogInfo(List<String> names, String info) {
        this.names = new ArrayList<>(names);
        this.info = info;
    }
}
