/*
 * Groups shared constants in the companion objects of nested interfaces: negative client error
 * codes for effect failures, the request path for authentication, and rotation angles.
 */
package com.galravan.beauty

class Constants {

    interface ClientErrorCode {
        companion object {
            //特效算法资源下载失败
            const val CVDownloadError = -1001
            //特效鉴权失败
            const val AuthError = -1002
            //特效鉴权校验失败
            const val AuthDecodeError = -1003
            //渲染线程销毁出错
            const val DestroyThreadError = -1004
            //特效渲染出错
            const val RenderError = -1005
        }
    }

    interface NetAction {
        companion object {
            //鉴权网络请求的 Action
            const val Authentication = "/video/common/moduleAuth"
        }
    }

    /**
     * Values are degrees in steps of 90, from 0 up to 270.
     */
    interface RotationDegree {
        companion object {
            const val Degree0 = 0
            const val Degree90 = 90
            const val Degree180 = 180
            const val Degree270 = 270
        }
    }
}
