package com.talbetra.remoteconnect;

/**
 * Status of TransferSyncService: whether a start was handled (the service went foreground) and
 * whether a stop request was honoured. Reset when the service is destroyed.
 */
public final class TransferSyncLifecycle {
    private volatile boolean started;
    private volatile boolean stopHonoured;

    void startHandled() {
        started = true;
        stopHonoured = false;
    }

    void stopHandled() {
        started = false;
        stopHonoured = true;
    }

    void reset() {
        started = false;
        stopHonoured = false;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isStopHonoured() {
        return stopHonoured;
    }
}
