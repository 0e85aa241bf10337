/*
 * Stand-in for LandscapeVideoCamera's com.jmolsmobile.landscapevideocapture.configuration.CaptureConfiguration
 * (not served by any registry): what a recording is asked to be, passed to VideoCaptureActivity as an extra.
 */
package com.jmolsmobile.landscapevideocapture.configuration;

import java.io.Serializable;

public class CaptureConfiguration implements Serializable {

    private final PredefinedCaptureConfigurations.CaptureResolution resolution;
    private final PredefinedCaptureConfigurations.CaptureQuality quality;
    private final int maxDurationSecs;
    private final int maxFilesizeMb;
    private final boolean showTimer;

    public CaptureConfiguration(PredefinedCaptureConfigurations.CaptureResolution resolution, PredefinedCaptureConfigurations.CaptureQuality quality,
                                int maxDurationSecs, int maxFilesizeMb, boolean showTimer) {
        this.resolution = resolution;
        this.quality = quality;
        this.maxDurationSecs = maxDurationSecs;
        this.maxFilesizeMb = maxFilesizeMb;
        this.showTimer = showTimer;
    }
}
