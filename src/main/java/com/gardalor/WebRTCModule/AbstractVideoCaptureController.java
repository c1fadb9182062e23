package com.gardalor.WebRTCModule;

import org.webrtc.VideoCapturer;

/**
 * A video track's capture controller; the WebRTC module's capture code creates the concrete ones
 * and hands them to RcpTorchHolder.put.
 */
public abstract class AbstractVideoCaptureController {
    public abstract VideoCapturer getVideoCapturer();
}
