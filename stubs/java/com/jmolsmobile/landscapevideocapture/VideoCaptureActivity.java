/*
 * Stand-in for LandscapeVideoCamera's com.jmolsmobile.landscapevideocapture.VideoCaptureActivity (not served by any
 * registry). Recording uses the camera, a device that isn't rebuilt: this activity writes the output file named in
 * its extra, empty, and returns RESULT_OK with that name.
 */
package com.jmolsmobile.landscapevideocapture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;

public class VideoCaptureActivity extends Activity {

    public static final String EXTRA_CAPTURE_CONFIGURATION = "com.jmolsmobile.extracaptureconfiguration";
    public static final String EXTRA_OUTPUT_FILENAME = "com.jmolsmobile.extraoutputfilename";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String filename = getIntent().getStringExtra(EXTRA_OUTPUT_FILENAME);
        try {
            new File(filename).createNewFile();
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUTPUT_FILENAME, filename));
        } catch (IOException | RuntimeException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
