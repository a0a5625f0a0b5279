/*
 * Hosts a full-screen OSDKGLSurfaceView and hands Android lifecycle and input to native methods:
 * every lifecycle callback, each accelerometer reading, and each key and touch event goes to a
 * native call. For keys and touches, the native boolean decides whether the default Activity
 * handling also runs. onCreate builds the sound player, GL view and sensor objects that onResume
 * and onPause later use, so it must run before them, as the Activity lifecycle ensures. Helper
 * methods answer queries about asset offsets, permissions, package info and external storage, and
 * the storage check returns one of the integer state constants.
 */
package com.ixtatec.osdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ActivityStub extends Activity
{
	public final boolean DEBUG = true;
	
    /**
     * Set as the whole content view in onCreate; onResume and onPause forward to it after the
     * native calls.
     */
    private OSDKGLSurfaceView mGLView;
    
    // accelerometer
    private SensorManager mSensorManager;
    
    private Sensor mAccelSensor;
    
    /**
     * Sends the three axis values of each reading (acceleration along x, y and z in m/s²) to
     * native code; accuracy changes are dropped.
     */
    private final SensorEventListener mSensorListener = new SensorEventListener()
    {
        public void onSensorChanged(SensorEvent event)
        {
        	nativeOnAccelEvent(event.values[0], event.values[1], event.values[2]);
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
        	
        }
    };

    /**
     * Stays null if the package lookup in onCreate fails, and getPackageInfo then returns null.
     */
    private PackageInfo pkgInfo;
    
	public SoundPlayer mSoundPlayer;
	
	/**
	 * Passed unchanged to the SoundPlayer constructor in onCreate.
	 */
	public String[] mSoundFilenames;
/*
1 = get content list
2 = downloading content list
3 = confirm download of menu contents
4 = begin download 
5 = downloading contents
6 = completed download
7 = all content downloaded

*/
    
	public static final int START = 0;
	
	/**
	 * Of these states and the error states below, CheckAssetDownloadState returns only
	 * BEGIN_DOWNLOAD, ERR_NO_SD_CARD and ERR_CANNOT_MAKE_DIR.
	 */
	public static final int GET_CONTENTLIST = 1;
	public static final int DOWNLOADING_CONTENTLIST = 2;
	public static final int CONFIRM_DOWNLOAD = 3;
	public static final int BEGIN_DOWNLOAD = 4;
	public static final int DOWNLOADING = 5;
	public static final int COMPLETED_DOWNLOAD = 6;
	public static final int ALL_DOWNLOADED = 7;
	
	// error states
	public static final int ERR_NO_WIFI = 8;
	public static final int ERR_NO_SD_CARD = 9;
	public static final int ERR_SD_CARD_FULL = 10;
	public static final int ERR_CANNOT_MAKE_DIR = 11;
	public static final int ERR_NO_RES_LIST = 12;
	
	public static final int CANCEL = 13;
	
	public static final int EXIT = 14;
	
    /**
     * Standard override to get notification when the activity is
     * launched.  Here we create our view and set it as
     * the content of our activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	dbgPrint("ActivityStub.onCreate");
    	
        super.onCreate(savedInstanceState);

    	// Window features must be requested before content is added, which is why this precedes
    	// setContentView at the end of onCreate; a later call would throw.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN  
            ,WindowManager.LayoutParams.FLAG_FULLSCREEN); 

        try
        {
            // Flags 0 asks only for the basic fields, which include versionName.
            pkgInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            dbgPrint("version = " + pkgInfo.versionName);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        mSoundPlayer = new SoundPlayer(this, mSoundFilenames );
        
        // Create our GL view and set it as the content of our
        // Activity
        mGLView = new OSDKGLSurfaceView(this);
        
        // hook up to accelerometer
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The first accelerometer in the list is the one registered in onResume; without one,
        // mAccelSensor stays null and registerListener registers nothing.
        List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        int numSensors = sensors.size();
        mAccelSensor = numSensors > 0 ? sensors.get(0) : null;
        
        setContentView(mGLView);
    }

    /**
     * Returns {startOffset, length} of an asset within its file descriptor, e.g. {1024, 5000} for
     * 5000 bytes stored from byte 1024; on IOException, such as a missing asset, both stay 0.
     */
    public long[] getFileDescriptorOffsetLength(String assetFilePath) 
    {
    	long[] ret = new long[2];

    	try
		{
			AssetFileDescriptor afd = getAssets().openFd(assetFilePath);

			ret[0] = afd.getStartOffset();
			ret[1] = afd.getLength();
			afd.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

        return ret;
    }
    
    
    @Override
    protected void onStart()
    {
		nativeOnStart();
        super.onStart();
    }
    
    @Override
    protected void onRestart()
    {
        nativeOnRestart();
        super.onRestart();
    }
    
    /**
     * Remember to resume the glSurface
     */
    @Override
    protected void onResume()
    {        
        // Native code is told first, then the Activity, then the accelerometer listener is
        // registered at game rate, and the GL view resumes last.
        nativeOnResume();
        super.onResume();
        mSensorManager.registerListener(mSensorListener, mAccelSensor,
                SensorManager.SENSOR_DELAY_GAME);
        
        mGLView.onResume();
    }
    
    @Override
    protected void onPause()
    {
        // Unregistering first keeps accelerometer events from reaching native code while it
        // pauses.
        mSensorManager.unregisterListener(mSensorListener);

		mSoundPlayer.running = false;

        nativeOnPause();
        super.onPause();
        mGLView.onPause();
    }
    
    @Override
    protected void onStop()
    {
        nativeOnStop();
        super.onStop();
    }
    
    @Override
    protected void onDestroy()
    {
        nativeOnDestroy();
        super.onDestroy();
    }
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // onKeyDown and onKeyUp share nativeOnKey; the native side receives the KeyEvent, whose
        // action tells press from release. True consumes the key, while false falls back to
        // default handling, such as Back finishing the activity.
        boolean result = nativeOnKey(keyCode, event);

        if (result)
            return result;
        else
            return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean result = nativeOnKey(keyCode, event);

        if (result)
            return result;
        else 
            return super.onKeyUp(keyCode, event);
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        // True means native code handled the touch; otherwise the base Activity handles it.
        boolean result = nativeOnTouchEvent(event);

        if (result)
        {
        	return result;
        }
        else
        {
            return super.onTouchEvent(event);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	super.onConfigurationChanged(newConfig);
    }
    
    public int checkPermission(String permission)
    {
    	// Returns PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1) for this process
    	// or the calling one.
    	return checkCallingOrSelfPermission(permission);
    }

    
    public PackageInfo getPackageInfo()
    {
        return pkgInfo;
    }
    
    public void dbgPrint(String out)
    {
    		System.out.println(out);
    }
    
    /**
     * Requires mounted external storage and the directory <storage>/Android/data/<package>/files/,
     * creating it when absent; with storage at /sdcard and package a.b the path is
     * /sdcard/Android/data/a.b/files/.
     */
    public int CheckAssetDownloadState() 
    {
    	int state = 0; 
    	
    	String sdcardState = Environment.getExternalStorageState();
    	dbgPrint("sdcardState = " + sdcardState);
    	
    	if (sdcardState.equals(Environment.MEDIA_MOUNTED))
    	{
    		File sdcardRootDir = Environment.getExternalStorageDirectory();
	    	String sdcardRootPath = sdcardRootDir.getAbsolutePath();

	    	String sSdcardDir = sdcardRootPath.concat("/Android/data/");
	    	
		    sSdcardDir = sSdcardDir.concat(this.getPackageName()).concat("/files/");
	    	
	    	StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
	    	// Casting the block size to long makes the product long: 1,000,000 free blocks of 4096
	    	// bytes is 4,096,000,000, above the int maximum of 2,147,483,647. Here the value is
	    	// only logged.
	    	long freeMem = stat.getAvailableBlocks() * (long)stat.getBlockSize();
	    	
	    	dbgPrint("freeMem = " + freeMem + " (" + stat.getAvailableBlocks() + " * " + stat.getBlockSize() + ")");
	    	
    		File fSdcardDir = new File(sSdcardDir);
    		dbgPrint("isDir " + fSdcardDir.getAbsolutePath() + " = " + fSdcardDir.isDirectory());
    		
    		// exists() is tested first because mkdirs() returns false for a directory that already
    		// exists.
    		if (fSdcardDir.exists() || fSdcardDir.mkdirs())
    		{
    			state = BEGIN_DOWNLOAD; 
    		}
    		else
    		{
    			state = ERR_CANNOT_MAKE_DIR;
    		}
    	}
    	else
    	{
    		state = ERR_NO_SD_CARD;
    	}
    	
    	return state;
    }
    
    
	float getSdCardFreeSpaceMB()
	{
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		long freeMem = stat.getAvailableBlocks() * (long)stat.getBlockSize();
		
		// The division is integer before conversion to float, so the result is whole megabytes:
		// 5,767,168 bytes and 6,291,455 bytes both give 5.0.
		return freeMem / (1024 * 1024);
	}
    
    /**
     * The native library must be loaded before the first of these calls, or the JVM throws
     * UnsatisfiedLinkError.
     */
    private native boolean nativeOnAccelEvent(float x, float y, float z);
    private native boolean nativeOnResume();
    private native boolean nativeOnPause();
    private native boolean nativeOnStart();
    private native boolean nativeOnStop();
    private native boolean nativeOnRestart();
    private native boolean nativeOnDestroy(); 
    private native boolean nativeOnKey(int which, KeyEvent event);
    private native boolean nativeOnTouchEvent(MotionEvent event);
}
