/*
 * Stand-in for LandscapeVideoCamera's com.jmolsmobile.landscapevideocapture.configuration.PredefinedCaptureConfigurations
 * (not served by any registry): the resolution and quality that MainActivity asks for.
 */
package com.jmolsmobile.landscapevideocapture.configuration;

public class PredefinedCaptureConfigurations {

    public enum CaptureResolution {
        RES_480P
    }

    public enum CaptureQuality {
        MEDIUM
    }
}
