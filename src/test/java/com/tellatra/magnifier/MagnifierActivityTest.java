/*
 * Drives MagnifierActivity under Robolectric through its lifecycle with ActivityController and
 * checks its screen, its camera use and its title-bar actions. Views are found by position in
 * mContainer, whose first child is the title bar and whose second is the body holding the preview
 * and the seek bar. The private camera field is read by reflection because pause and resume
 * release and replace it. The shadow camera records preview, release and autofocus state. The fake
 * surface holder never creates a surface by itself, so tests that need a preview fire
 * surfaceCreated by hand.
 */
package com.tellatra.magnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tellatra.magnifier.view.Preview;

@RunWith(RobolectricTestRunner.class)
public class MagnifierActivityTest {

    private ActivityController<MagnifierActivity> controller;
    private MagnifierActivity activity;

    /** Creates the activity that the manifest's launcher intent names, as the launcher does. */
    private void create() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails early if the manifest's launcher entry names another activity, since the intent
        // built here is the one the launcher would send.
        assertEquals(MagnifierActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(MagnifierActivity.class, intent).create();
        activity = controller.get();
    }

    /**
     * Runs create through visible; after this the tests expect mCamera to hold an open camera.
     */
    private void launch() {
        create();
        controller.start().resume().visible();
    }

    private ViewGroup titleBar() {
        return (ViewGroup) activity.mContainer.getChildAt(0);
    }

    private ViewGroup body() {
        return (ViewGroup) activity.mContainer.getChildAt(1);
    }

    private Camera camera() {
        // Read it again after any pause or resume, since those release the camera and put a new
        // one in the field.
        return ReflectionHelpers.getField(activity, "mCamera");
    }

    /** Destroys the activity, which lets its camera go, then moves the seek bar. */
    private String toastOfSeekBarWithoutCamera() {
        controller.pause().stop().destroy();
        ((SeekBar) body().getChildAt(1)).setProgress(1);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Calls surfaceCreated on each callback registered with the fake holder, which includes the
     * Preview because its constructor adds itself; this stands in for the system creating the
     * surface.
     */
    private static void fireSurfaceCreated(Preview preview) {
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
    }

    @Test
    public void launchShowsTitleBarOverPreviewAndSeekBar() {
        launch();
        assertEquals("Magnifier", ((TextView) titleBar().getChildAt(3)).getText().toString());
        // Each pair is a button id and the drawable resource that its background bitmap must have
        // been decoded from.
        int[][] icons = { { BaseActivity.ID_BTN_BACK, R.drawable.titlebar_back },
                { BaseActivity.ID_BTN_SHARE, R.drawable.titlebar_share },
                { BaseActivity.ID_BTN_FEEDBACK, R.drawable.titlebar_feedback },
                { BaseActivity.ID_BTN_HELP, R.drawable.titlebar_help } };
        for (int[] icon : icons) {
            BitmapDrawable image = (BitmapDrawable) titleBar().findViewById(icon[0]).getBackground();
            assertEquals(icon[1], shadowOf(image).getCreatedFromResId());
        }
        assertEquals(Color.WHITE, ((ColorDrawable) body().getBackground()).getColor());
        assertTrue(body().getChildAt(0) instanceof Preview);
        // A max of 5 gives the bar six steps, 0 to 5, which the zoom test maps onto the camera's
        // max zoom.
        assertEquals(5, ((SeekBar) body().getChildAt(1)).getMax());
    }

    @Test
    public void previewShowsTheOpenedCameraWhicheverComesFirst() {
        launch();
        Preview preview = (Preview) body().getChildAt(0);
        fireSurfaceCreated(preview);
        assertTrue(shadowOf(camera()).isPreviewing());
        assertSame(preview.getHolder(), shadowOf(camera()).getPreviewDisplay());
        // Destroying the surface must stop the preview but keep the camera.
        preview.surfaceDestroyed(preview.getHolder());
        assertFalse(shadowOf(camera()).isPreviewing());

        // This activity is only created, so the surface exists before the camera, and the preview
        // must start once the camera arrives on resume.
        create();
        preview = (Preview) body().getChildAt(0);
        fireSurfaceCreated(preview);
        controller.start().resume();
        assertTrue(shadowOf(camera()).isPreviewing());
        assertSame(preview.getHolder(), shadowOf(camera()).getPreviewDisplay());
    }

    @Test
    public void seekBarZoomsAndAutofocuses() {
        launch();
        Camera.Parameters parameters = camera().getParameters();
        // With max-zoom at 30, the expected zoom equals progress times 30 divided by the bar's max
        // of 5: a progress of 2 gives 12, and 5 gives 30.
        parameters.set("max-zoom", 30);
        camera().setParameters(parameters);
        SeekBar seekBar = (SeekBar) body().getChildAt(1);

        seekBar.setProgress(2);
        assertEquals(12, camera().getParameters().getZoom());
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
        // A failed focus must leave the picture format unset; only the successful focus below sets
        // JPEG.
        shadowOf(camera()).invokeAutoFocusCallback(false, camera());
        assertEquals(ImageFormat.UNKNOWN, camera().getParameters().getPictureFormat());

        seekBar.setProgress(5);
        assertEquals(30, camera().getParameters().getZoom());
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        assertEquals(ImageFormat.JPEG, camera().getParameters().getPictureFormat());
    }

    @Test
    public void seekBarWithoutCameraShowsToast() {
        launch();
        assertEquals("Your camera cannot autofocus.", toastOfSeekBarWithoutCamera());
    }

    @Test
    public void backFinishes() {
        launch();
        titleBar().findViewById(BaseActivity.ID_BTN_BACK).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsText() {
        launch();
        titleBar().findViewById(BaseActivity.ID_BTN_SHARE).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/*", intent.getType());
        // In the string array, slots 3 and 4 are the share subject and text, slot 6 is the
        // feedback URL, and slots 0 to 2 feed the help broadcast.
        assertEquals(activity.getStringArray()[3], intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getStringArray()[4], intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void feedbackViewsUrl() {
        launch();
        titleBar().findViewById(BaseActivity.ID_BTN_FEEDBACK).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getStringArray()[6], intent.getDataString());
    }

    @Test
    public void helpBroadcastsStringsAndDisplaySize() {
        launch();
        // The test clicks the title bar's first child instead of looking up ID_BTN_HELP, and
        // expects that click to send the help broadcast.
        titleBar().getChildAt(0).performClick();
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Takes the newest broadcast, in case others were sent earlier.
        Intent intent = broadcasts.get(broadcasts.size() - 1);
        assertEquals("tooxbox.action.JUMP_HELP", intent.getAction());
        assertEquals(activity.getStringArray()[0], intent.getStringExtra("appName"));
        assertEquals(activity.getStringArray()[1], intent.getStringExtra("helpText"));
        assertEquals(activity.getStringArray()[2], intent.getStringExtra("appDescribe"));
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), intent.getIntExtra("width", -1));
        assertEquals(activity.getWindowManager().getDefaultDisplay().getHeight(), intent.getIntExtra("height", -1));
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseLocaleShowsChineseStrings() {
        launch();
        assertEquals("放大镜", ((TextView) titleBar().getChildAt(3)).getText().toString());
        assertEquals("您的手机不能自动对焦", toastOfSeekBarWithoutCamera());
    }

    @Test
    public void pauseReleasesCameraResumeReopensItAndDestroyReleasesIt() {
        launch();
        fireSurfaceCreated((Preview) body().getChildAt(0));
        Camera camera = camera();
        // Pausing must release the camera; resume then opens a new one, which previews at once
        // because the surface still exists.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        controller.resume();
        assertFalse(shadowOf(camera()).isReleased());
        assertTrue(shadowOf(camera()).isPreviewing());
        // Read again, since resume replaced the camera that was released above.
        camera = camera();
        controller.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
    }
}
