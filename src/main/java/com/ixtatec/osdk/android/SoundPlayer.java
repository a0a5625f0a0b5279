/*
 * Keeps asset sounds in static MediaPlayer slots paired with the static filenames array, where
 * "empty" marks a free slot. soundLoad hands out a slot index as the handle, and the play, stop,
 * query and adjust methods index players by it, doing nothing on an empty slot. Handles outside
 * 0–19 throw ArrayIndexOutOfBoundsException. Both arrays are static, so every instance shares
 * them, while act is replaced by each constructor. The soundPrepare, soundInitialise,
 * isSoundPaused, adjustPosition and adjustPitch methods only log and return fixed values.
 */
package com.ixtatec.osdk.android;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;

public class SoundPlayer
{
	
	/**
	 * Gates every dbgprint call; while false nothing is printed.
	 */
	private boolean DEBUG = false;
	
	private void dbgprint(String out)
	{
		if (DEBUG)
		{
		System.out.println(out);
		}
	}
	
	public boolean running = true;
	
	public static final int MAX_SOUNDS = 20;
	
	public static String[] filenames = new String[]
	  { "empty", "empty", "empty", "empty", "empty",
		"empty", "empty", "empty", "empty", "empty",
		"empty", "empty", "empty", "empty", "empty",
		"empty", "empty", "empty", "empty", "empty"
	  };
	
	/**
	 * soundLoad opens assets through the most recently constructed activity.
	 */
	public static Activity act;
	public static MediaPlayer players[];

	public SoundPlayer(Activity activity, String[] filelist)
	{
		act = activity;
		
		// Kept when the activity is created again, so they stay paired with the static filenames.
		if (players == null)
			players = new MediaPlayer[MAX_SOUNDS];
	}

	// slot 0 is never used, a return value of 0 means the load failed
	int soundLoad(String filename)
	{
		int ret = 0;
		dbgprint("SoundPlayer.soundLoad(" + filename + ")");
		boolean exists = false;
		// Searches slots 1–19 for a case-insensitive name match, so "Boom.ogg" and "boom.ogg"
		// share one player.
		for (int i = 1; i < players.length; i ++)
		{
			if (filename.equalsIgnoreCase(filenames[i]))
			{
				exists = true;
				dbgprint("SoundPlayer.soundLoad (Sound Already Loaded) return " + i);
				ret = i;
				break;
			}
		}
		
		if (!exists)
		{
			try
			{
				AssetManager am = act.getAssets();
				
				// Takes the lowest null slot; when all of slots 1–19 are occupied the loop finds
				// none and 0 is returned.
				for (int i = 1; i < players.length; i ++)
				{
					if (players[i] == null)
					{
						dbgprint("players[" + i + "] = null");
						AssetFileDescriptor af = am.openFd(filename);
						
						FileDescriptor fd = af.getFileDescriptor();				

						players[i] = new MediaPlayer();
						
						dbgprint("af.getLength() = " + af.getLength());
						dbgprint("af.getDeclaredLength() = " + af.getDeclaredLength());
						dbgprint("af.getStartOffset() = " + af.getStartOffset());
						
						// The descriptor can cover a larger file, so the offset and length bound
						// the asset within it.
						players[i].setDataSource(fd, af.getStartOffset(), af.getLength());
						af.close();
						
						// Preparing synchronously lets soundPlay call start straight away.
						players[i].prepare();
						// The name is recorded only after prepare succeeds, so later loads of the
						// same name find this slot.
						filenames[i] = filename;
						ret = i;
						break;
					}
				}
			
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		dbgprint("SoundPlayer.soundLoad return " + ret);

		return ret;
	}

	int soundPrepare(int frequency, int nrChannels, int sampleBits, int length, ByteBuffer data)
	{
		dbgprint("NOT IMPLEMENTED!!! - SoundPlayer.soundPrepare()");
		return 0;
	}
	
	int soundPlay(int handle, int repeat, float volume)
	{
		dbgprint("SoundPlayer.soundPlay(" + handle + ")");
		
		// Loop and volume are applied before start so they hold from the first sample; a sound
		// already playing only gets these two changes.
		adjustLoop(handle, repeat);
		adjustVolume(handle, volume);
		
		if (players[handle] != null)
		{
			if (!players[handle].isPlaying())
			{
				players[handle].start();
			}
		}
		
		return handle;
	}
	
	void soundStart(int handle)
	{
		dbgprint("SoundPlayer.soundStart(" + handle + ")");
		
		if (players[handle] != null)
		{
			if (!players[handle].isPlaying())
			{
				players[handle].start();
			}
		}
	}
	
	void soundStop(int handle)
	{
		dbgprint("SoundPlayer.soundStop(" + handle + ")");
		
		if (players[handle] != null)
		{
			if (players[handle].isPlaying())
			{
				// pause plus seekTo(0) keeps the player prepared, so a later start replays from
				// the beginning; after stop, MediaPlayer would need prepare again.
				players[handle].pause();
				players[handle].seekTo(0);
			}
		}
	}

	int soundInitialise(int handle)
	{
		dbgprint("NOT IMPLEMENTED!!! - SoundPlayer.soundInitialise(" + handle + ")");
		return 0;
	}
	
	void soundDestroy(int handle)
	{
		dbgprint("SoundPlayer.soundDestroy(" + handle + ")");

		if (players[handle] != null)
		{
			if (players[handle].isPlaying())
			{
				// release frees the player; resetting the slot to "empty" and null lets soundLoad
				// reuse it.
				players[handle].stop();
			}
			
			players[handle].release();
			
			filenames[handle] = "empty";
			players[handle] = null;
		}
	}
	
	boolean isSoundPlaying(int handle)
	{
		dbgprint("SoundPlayer.isSoundPlaying(" + handle + ")");
		boolean ret = false;

		if (players[handle] != null)
		{
			ret = players[handle].isPlaying();
		}
		
		return ret;
	}
	
	boolean isSoundStopped(int handle)
	{
		dbgprint("SoundPlayer.isSoundStopped(" + handle + ")");
		boolean ret = true;
		
		// An empty slot counts as stopped, while isSoundPlaying reports false for it.
		if (players[handle] != null)
		{
			ret = !(players[handle].isPlaying());
		}
		
		return ret;
	}
	
	boolean isSoundPaused(int handle)
	{
		dbgprint("NOT IMPLEMENTED!!! - SoundPlayer.isSoundPaused(" + handle + ") returning FALSE!");
		return false;
	}

	void soundDestroyPlayback(int handle)
	{
		dbgprint("SoundPlayer.soundDestroyPlayback(" + handle + ")");
		
		if (players[handle] != null)
		{
			if (players[handle].isPlaying())
			{
				players[handle].stop();
			}
			
			players[handle].release();
			
			filenames[handle] = "empty";
			players[handle] = null;
		}
	}
	
	
	void adjustLoop(int handle, int repeat)
	{
		dbgprint("SoundPlayer.adjustLoop(" + handle + "," + repeat + ")");

		if (players[handle] != null)
		{
			// repeat 1 plays once; any other value, e.g. 0 or 3, loops until stopped.
			players[handle].setLooping(repeat != 1);
		}

	}

	void adjustPosition(int handle, float x, float y, float z)
	{
		dbgprint("NOT IMPLEMENTED!!! - SoundPlayer.adjustPosition(" + handle + "," + x + "," + y + "," + z + ")");
	}
	
	void adjustVolume(int handle, float volume)
	{
		dbgprint("SoundPlayer.adjustVolume(" + handle + "," + volume + ")");

		if (players[handle] != null)
		{
			// The same volume goes to both channels; MediaPlayer takes 0.0 to 1.0 per channel.
			players[handle].setVolume(volume, volume);
		}
	}

	void adjustPitch(int handle, float pitch)
	{
		dbgprint("NOT IMPLEMENTED!!! - SoundPlayer.adjustPitch(" + handle + "," + pitch + ")");
	}
	
}
