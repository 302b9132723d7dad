/*
 * On download success, looks up the fa and face-detect model files and passes their absolute paths
 * to the holder's listener. Nothing happens when no listener is set.
 */
package com.mm.beauty.model

import com.galravan.mdlog.MDLog
import com.immomo.resdownloader.ResourceCallbackAdapter
import com.immomo.resdownloader.manager.ModelResourceManager

class ModelResourceCallback(val holder: ModelPathHolder) : ResourceCallbackAdapter() {

    override fun onSuccess() {
        if (holder.listener != null) {

            val faFilePath = ModelResourceManager.getInstance().getResource("mmcv_android_fa_model")
            val fdFilePath =
                ModelResourceManager.getInstance().getResource("mmcv_android_facedetect_model")

            // Both files must exist; if either is null or missing, an error is logged and the
            // listener is not called.
            if (fdFilePath == null || !fdFilePath.exists() || faFilePath == null || !faFilePath.exists()) {
                MDLog.e("CVCENTER_", "MMCV模型加载失败")
                return
            } else {
                holder.listener?.setModelPaths(faFilePath.absolutePath, fdFilePath.absolutePath)
            }

        }
    }
}
