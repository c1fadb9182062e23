/*
 * Provides a memberless abstract class that cannot be instantiated by itself.
 */
package com.talbetra.remoteconnect;

public abstract class WatermarkLayerBase {}
