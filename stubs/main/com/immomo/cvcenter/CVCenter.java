/* Stand-in for the vendor's CV center library (not available): prepareDetector fetches the
 * detector's models through ModelResourceManager on a background thread and answers
 * {type: loaded}. Type 1 needs mmcv_android_fa_model and mmcv_android_facedetect_model; other
 * types are unknown and answer false. */
package com.immomo.cvcenter;

import android.content.Context;

import com.immomo.cvcenter.interfaces.DetectorListener.OnDetectorPreparedListener;
import com.immomo.resdownloader.ResourceCallbackAdapter;
import com.immomo.resdownloader.manager.ModelResourceManager;
import com.immomo.resdownloader.utils.SDKConfig;
import com.mm.mmutil.task.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

public final class CVCenter {
    private static final CVCenter INSTANCE = new CVCenter();

    private CVCenter() {
    }

    public static CVCenter getInstance() {
        return INSTANCE;
    }

    /** Nothing to set up here: models are fetched when a detector is prepared. */
    public void init(Context context, SDKConfig config) {
    }

    public void prepareDetector(OnDetectorPreparedListener listener, int type) {
        ThreadUtils.execute(1, () -> {
            boolean[] loaded = {false};
            if (type == 1) {
                ModelResourceManager.getInstance().loadSource(new ResourceCallbackAdapter() {
                    @Override
                    public void onSuccess() {
                        loaded[0] = true;
                    }
                }, "mmcv_android_fa_model", "mmcv_android_facedetect_model");
            }
            Map<Integer, Boolean> map = new HashMap<>();
            map.put(type, loaded[0]);
            if (listener != null) {
                listener.onPrepared(map);
            }
        });
    }
}
