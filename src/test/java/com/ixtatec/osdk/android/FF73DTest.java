package com.ixtatec.osdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixtatec.osdk.android.ff73d.FF73D;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class FF73DTest
{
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

        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
    }

    @After
    public void tearDown()
    {
        System.setOut(console);
    }

    @Test
    public void startsFullScreenWithTheGLViewAndTheManifestsVersion()
    {
        ActivityController<FF73D> controller = Robolectric.buildActivity(FF73D.class).setup();
        FF73D activity = controller.get();

        Window window = activity.getWindow();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof OSDKGLSurfaceView);
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("1.0", activity.getPackageInfo().versionName);

        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
        assertTrue(heard.toString().contains("nativeOnDestroy"));
    }
}
