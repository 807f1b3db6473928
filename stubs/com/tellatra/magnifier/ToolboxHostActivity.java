package com.tellatra.magnifier;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the toolbox app, the host program that runs this plugin inside its own activity.
 * The toolbox is another program and is not here: this does just its host's part. It unpacks the
 * plugin's title-bar art into <filesDir>/<plugin name>/res/drawable-xhdpi/, creates the plugin,
 * hands it this activity, starts it in host mode and forwards the lifecycle calls. It sits in the
 * plugin's package so that it can forward onDestroy, which the plugin keeps protected.
 */
public class ToolboxHostActivity extends Activity {

    static final String[] PLUGIN_IMAGES = { BaseActivity.TITLEBAR_IMG_BACK, BaseActivity.TITLEBAR_IMG_SHARE,
            BaseActivity.TITLEBAR_IMG_FEEDBACK, BaseActivity.TITLEBAR_IMG_HELP };

    BaseActivity mPlugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlugin = new MagnifierActivity();
        unpackPluginImages();
        mPlugin.setActivity(this);
        Bundle bundle = new Bundle();
        bundle.putBoolean(BaseActivity.EXTRA_START_FROM_TOOLBOX, true);
        mPlugin.onCreate(bundle);
    }

    private void unpackPluginImages() {
        File dir = new File(getFilesDir(), mPlugin.getPluginApkname() + "/res/drawable-xhdpi");
        dir.mkdirs();
        for (String image : PLUGIN_IMAGES) {
            int id = ResourceIdHelper.getResourceId(this, "drawable", image.substring(0, image.lastIndexOf(".")));
            try (InputStream in = getResources().openRawResource(id)) {
                Files.copy(in, new File(dir, image).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                throw new IllegalStateException("cannot unpack " + image, e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlugin.onResume();
    }

    @Override
    protected void onPause() {
        mPlugin.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mPlugin.onDestroy();
        super.onDestroy();
    }
}
