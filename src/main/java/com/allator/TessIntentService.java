/*
 * Recognizes text in a saved photo with Tesseract. onHandleIntent copies the "recipe" trained data
 * from assets into dataDir/tessdata, decodes the bitmap named by the "filename" extra from
 * app-private storage, and calls recognize. recognize starts TessBaseAPI with dataDir as its root,
 * reads the UTF-8 text, ends the engine and deletes the copied data and its folder. It then sends
 * a local broadcast whose action is the TessResult name and whose "data" extra holds the text. On
 * failure the broadcast carries no "data" extra, so receivers must allow for it being absent.
 */
package com.allator;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.googlecode.tesseract.android.TessBaseAPI;
import com.allator.loaders.ActionsEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sends made photo to tesseract
 */
public class TessIntentService extends IntentService {
    public TessIntentService() {
        super("TessIntentService");
    }

    public static final String TAG = TessIntentService.class.getName();

    private void copyTessData(final String dataName) {
        // Tesseract looks for tessdata/<language>.traineddata under the root given to init, so the
        // file must land in dataDir/tessdata.
        String destinationFolder = getApplicationInfo().dataDir + "/tessdata";
        File f = new File(destinationFolder);
        // The return value is ignored; if the folder already exists the copy simply goes ahead.
        f.mkdir();
        AssetManager assetManager = getAssets();
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = assetManager.open("tessdata/" + dataName);
            File outFile = new File(destinationFolder, dataName);
            // An existing file is never overwritten. After a successful run recognize deletes it,
            // so the next intent copies it again; after a failed run the old copy is reused.
            if (!outFile.exists()) {
                out = new FileOutputStream(outFile);
                byte[] buffer = new byte[1024];
                int read;
                // The file is copied in 1024-byte chunks until read returns -1 at the end of the
                // asset.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        copyTessData("recipe.traineddata");
        String filename = intent.getStringExtra("filename");
        Bitmap bm = null;
        FileInputStream fis = null;
        try {
            // openFileInput reads from the app's private files directory, so the extra must be a
            // bare file name, not a path.
            fis = openFileInput(filename);
            bm = BitmapFactory.decodeStream(fis);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // bm stays null if opening or decoding failed, and it is still passed to recognize.
        recognize(bm);
    }

    private void recognize(Bitmap bm) {
        String result;
        TessBaseAPI baseApi = null;
        try {
            baseApi = new TessBaseAPI();
            String dataPath = getApplicationInfo().dataDir;
            // "recipe" is the language name, and it must match the copied recipe.traineddata file.
            baseApi.init(new File(dataPath).getAbsolutePath(), "recipe");
            baseApi.setImage(bm);
            result = baseApi.getUTF8Text();
            Log.i("crop", result);
            // The engine is ended before its data file is deleted. The folder delete then succeeds
            // only if it is empty.
            baseApi.end();
            new File(dataPath + "/tessdata/recipe.traineddata").delete();
            new File(dataPath + "/tessdata").delete();
            Intent intent = new Intent(ActionsEnum.TessResult.name());
            intent.putExtra("data", result);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (baseApi != null)
                baseApi.end();
            // This failure broadcast uses the same action as the success path, but it has no
            // "data" extra and the copied data is left in place.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ActionsEnum.TessResult.name()));
        }
    }


}
