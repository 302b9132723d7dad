/* Stand-in for the vendor's log-file library (not available): the common info handed to
 * MMFileConfig.Builder.commonInfo; nothing here writes it, so it is not kept. */
package com.galravan.mmfile;

import java.util.List;

public class MMLogInfo {
    public MMLogInfo(List<String> names, String info) {
    }
}
