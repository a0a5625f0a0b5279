/*
 * Drives FF73D through Robolectric and checks what reaches the engine by reading the lines printed
 * to System.out. setUp tees System.out into a buffer and adds an accelerometer to the shadow
 * sensor manager. engineHeard keeps only the printed lines that start with "native", in order. The
 * tests compare those lines with the lifecycle, sensor, key and touch calls they expect.
 */
package com.ixtatec.osdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixtatec.osdk.android.ff73d.FF73D;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class FF73DTest
{
    /**
     * The real console is kept so that tearDown can restore it. heard collects a copy of every
     * byte written during a test.
     */
    private final PrintStream console = System.out;
    private final ByteArrayOutputStream heard = new ByteArrayOutputStream();
    private Sensor accelerometer;

    @Before
    public void setUp()
    {
        // dbgPrint, which the stand-in engine reports through, writes to System.out.
        System.setOut(new PrintStream(new OutputStream()
        {
            public void write(int b)
            {
                console.write(b);
                heard.write(b);
            }
        }, true));

        // Kept in a field so tilt can build events for it and one test can remove it again.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
    }

    @After
    public void tearDown()
    {
        // Restoring System.out keeps later tests from writing into this test's buffer.
        System.setOut(console);
    }

    @Test
    public void startsFullScreenWithTheGLViewAndTheManifestsVersion()
    {
        ActivityController<FF73D> controller = Robolectric.buildActivity(FF73D.class).setup();
        FF73D activity = controller.get();

        Window window = activity.getWindow();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of the content frame is the GL surface view, so the activity uses it as
        // its content.
        assertTrue(content.getChildAt(0) instanceof OSDKGLSurfaceView);
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        // FLAG_FULLSCREEN is tested as a single bit, because other window flags may be set too.
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("1.0", activity.getPackageInfo().versionName);

        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
        assertTrue(heard.toString().contains("nativeOnDestroy"));
    }

    @Test
    public void theEngineHearsEachLifecycleStepInOrder()
    {
        ActivityController<FF73D> controller = Robolectric.buildActivity(FF73D.class).setup();
        controller.pause();
        // Pausing clears the sound player's running flag.
        assertFalse(controller.get().mSoundPlayer.running);

        // setup already started and resumed the activity, so the list begins with nativeOnStart
        // and nativeOnResume. restart adds a second start and resume.
        controller.stop().restart().resume().pause().stop().destroy();

        assertEquals(Arrays.asList("nativeOnStart", "nativeOnResume", "nativeOnPause", "nativeOnStop",
                "nativeOnRestart", "nativeOnStart", "nativeOnResume", "nativeOnPause", "nativeOnStop",
                "nativeOnDestroy"), engineHeard());
    }

    @Test
    public void tiltReachesTheEngineOnlyWhileResumed()
    {
        ActivityController<FF73D> controller = Robolectric.buildActivity(FF73D.class).setup();
        SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);

        // The event sent while resumed reaches the engine with its three floats, printed without a
        // trailing .0 (as -2 for -2f). The event sent after pause is not heard.
        shadowOf(sensors).sendSensorEventToListeners(tilt(1.5f, -2f, 9.75f));
        controller.pause();
        shadowOf(sensors).sendSensorEventToListeners(tilt(3f, 3f, 3f));

        List<String> heard = engineHeard();
        assertTrue(heard.contains("nativeOnAccelEvent(1.5, -2, 9.75)"));
        assertFalse(heard.contains("nativeOnAccelEvent(3, 3, 3)"));
    }

    @Test
    public void keysAndTouchesReachTheEngineAndBackFinishes()
    {
        FF73D activity = Robolectric.buildActivity(FF73D.class).setup().get();

        // A touch down at (10, 20) is heard as action 0 with those coordinates.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        // KEYCODE_BACK is 4. The down (action 0) alone does not finish the activity. Both the down
        // and the up (action 1) reach the engine, and the up finishes the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        List<String> heard = engineHeard();
        assertTrue(heard.contains("nativeOnTouchEvent(action 0, 10, 20)"));
        assertTrue(heard.contains("nativeOnKey(4, action 0)"));
        assertTrue(heard.contains("nativeOnKey(4, action 1)"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDeviceWithoutAnAccelerometerStartsToo()
    {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The sensor is removed from the shared shadow manager before the activity is built, so
        // the activity starts with no accelerometer.
        shadowOf(sensors).removeSensor(accelerometer);

        Robolectric.buildActivity(FF73D.class).setup().pause();

        // Start, resume and pause still reach the engine, and no other line with the native prefix
        // is printed.
        assertEquals(Arrays.asList("nativeOnStart", "nativeOnResume", "nativeOnPause"), engineHeard());
    }

    private SensorEvent tilt(float x, float y, float z)
    {
        // The values are x, y and z, in the order the engine prints them.
        return SensorEventBuilder.newBuilder(accelerometer, new float[] { x, y, z }).build();
    }

    private List<String> engineHeard()
    {
        List<String> lines = new ArrayList<String>();
        // Splitting on \R accepts any line ending. Keeping only lines that start with native means
        // other console output cannot upset the comparisons.
        for (String line : heard.toString().split("\\R"))
        {
            if (line.startsWith("native"))
            {
                lines.add(line);
            }
        }
        return lines;
    }
}
