/*
 * Checks the Java helpers that the engine reaches through JNI against Robolectric shadows: asset
 * offsets in the packaged file, sound slots in SoundPlayer, storage checks before a download, and
 * how DownloadAssistant switches networks. Each test starts from the FF73D activity that setUp
 * builds after adding an accelerometer to the shadow sensor manager. Sound slots are read from the
 * static SoundPlayer.players array, so they can be checked after another activity is built.
 */
package com.ixtatec.osdk.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import com.ixtatec.osdk.android.ff73d.FF73D;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The calls that the engine makes into Java through JNI, on the activity as Robolectric starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest
{
    private ActivityStub activity;

    @Before
    public void setUp()
    {
        // The sensor is added before buildActivity, so the activity finds it when it starts.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        activity = Robolectric.buildActivity(FF73D.class).setup().get();
    }

    @Test
    public void assetLookupGivesWhereTheAssetSitsInThePackage() throws Exception
    {
        // The result is a pair: the asset's byte offset inside the package file, then its length
        // in bytes.
        long[] click = activity.getFileDescriptorOffsetLength("snd/click.ogg");

        // Reading click[1] bytes at offset click[0] of the raw package file must give the asset's
        // text. So the offset points into the package and the asset's bytes are stored there as
        // they are.
        assertTrue(click[0] > 0);
        byte[] stored = new byte[(int) click[1]];
        try (RandomAccessFile apk = new RandomAccessFile("target/ff73d.ap_", "r"))
        {
            apk.seek(click[0]);
            apk.readFully(stored);
        }
        assertEquals("click sound\n", new String(stored, StandardCharsets.US_ASCII));

        // An asset that is not in the package gives {0, 0} rather than an exception.
        assertArrayEquals(new long[] { 0, 0 }, activity.getFileDescriptorOffsetLength("snd/none.ogg"));
    }

    @Test
    public void soundsLoadPlayStopAndFreeTheirSlots()
    {
        // Every shadow player reports media 1000 ms long with no preparation delay, so loads
        // succeed and playback can advance.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SoundPlayer sounds = activity.mSoundPlayer;

        // A missing file gives 0 both times, so 0 marks failure and a failed load takes no slot.
        assertEquals(0, sounds.soundLoad("snd/none.ogg"));
        assertEquals(0, sounds.soundLoad("snd/none.ogg"));

        int click = sounds.soundLoad("snd/click.ogg");
        assertEquals(1, click);
        // The same file named in other case gets the existing slot rather than a new one.
        assertEquals(click, sounds.soundLoad("SND/Click.OGG"));
        // Slots are handed out from 1 upward, in load order.
        assertEquals(2, sounds.soundLoad("snd/boom.ogg"));
        // An activity created again keeps the loaded sounds playable.
        Robolectric.buildActivity(FF73D.class).setup();
        // Loading boom again after the second activity still gives 2, so the slot and its player
        // survived.
        assertEquals(2, sounds.soundLoad("snd/boom.ogg"));
        assertNotNull(SoundPlayer.players[2]);

        // With 1 as the second argument the player does not loop; adjustLoop with 0, below, turns
        // looping on.
        sounds.soundPlay(click, 1, 0.5f);
        assertTrue(sounds.isSoundPlaying(click));
        assertFalse(SoundPlayer.players[click].isLooping());
        // Idling the main looper for 300 ms lets the shadow player's position move past 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(SoundPlayer.players[click].getCurrentPosition() > 0);

        sounds.soundStop(click);
        assertTrue(sounds.isSoundStopped(click));
        // Stop leaves the position at 0 only once the looper has run its pending work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, SoundPlayer.players[click].getCurrentPosition());

        sounds.adjustLoop(click, 0);
        assertTrue(SoundPlayer.players[click].isLooping());

        // With both slots freed, the next load takes the lowest free slot, 1, not 3.
        sounds.soundDestroy(click);
        sounds.soundDestroy(2);
        assertEquals(1, sounds.soundLoad("snd/boom.ogg"));
    }

    @Test
    public void downloadNeedsAMountedCardAndMakesItsFolder()
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Without mounted external storage the check gives ERR_NO_SD_CARD.
        assertEquals(ActivityStub.ERR_NO_SD_CARD, activity.CheckAssetDownloadState());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        // The app's files folder under external storage, which must not exist yet.
        File files = new File(storage, "Android/data/com.ixtatec.osdk.android.ff73d/files");
        assertFalse(files.exists());
        // The first mounted check creates the folder and asks for a download. A second check gives
        // BEGIN_DOWNLOAD again, so a folder that already exists is not an error.
        assertEquals(ActivityStub.BEGIN_DOWNLOAD, activity.CheckAssetDownloadState());
        assertTrue(files.isDirectory());
        assertEquals(ActivityStub.BEGIN_DOWNLOAD, activity.CheckAssetDownloadState());

        // 1408 blocks of 4096 bytes are 5.5 MB.
        ShadowStatFs.registerStats(storage, 2000, 1408, 1408);
        // 1408 × 4096 = 5767168 bytes, which is 5.5 MB, but 5.0 comes back. So free space is
        // rounded down to whole megabytes.
        assertEquals(5.0f, activity.getSdCardFreeSpaceMB(), 0f);
    }

    @Test
    public void wifiIsLockedAndTurnedOnOnlyWhenNotConnected()
    {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        // One assistant is reused while the test changes the shadow network state between calls.
        DownloadAssistant assistant = new DownloadAssistant(activity);

        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        // Already connected on Wi-Fi: activateWifi succeeds without taking a wifi lock.
        assertTrue(assistant.activateWifi());
        assertEquals(0, shadowOf(wifi).getActiveLockCount());

        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        wifi.setWifiEnabled(false);
        // Disconnected with Wi-Fi off: activateWifi turns Wi-Fi on and holds one lock until
        // releaseWifi.
        assertTrue(assistant.activateWifi());
        assertTrue(wifi.isWifiEnabled());
        assertEquals(1, shadowOf(wifi).getActiveLockCount());
        assistant.releaseWifi();
        assertEquals(0, shadowOf(wifi).getActiveLockCount());
        // Connected now: no lock is taken, so the released one is not released again.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        assertTrue(assistant.activateWifi());
        assistant.releaseWifi();

        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));
        // activateGprs follows the mobile network's state: true when connected, false when
        // disconnected.
        assertTrue(assistant.activateGprs());
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
        assertFalse(assistant.activateGprs());
        // A device without a mobile radio.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // No network info for the mobile type gives false rather than an exception.
        assertFalse(assistant.activateGprs());
    }

    /**
     * The detailed and coarse states both match connected. The 0 is the subtype, and true marks
     * the network available.
     */
    private static NetworkInfo network(int type, boolean connected)
    {
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }
}
