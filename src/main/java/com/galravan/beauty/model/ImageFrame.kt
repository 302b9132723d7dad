package com.galravan.beauty.model

/**
 * An image frame held beside the engine's MMFrame in FrameHolder.
 */
class ImageFrame
