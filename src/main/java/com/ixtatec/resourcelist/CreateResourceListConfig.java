package com.ixtatec.resourcelist;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CreateResourceListConfig {
	CreateResourceListConfig(){}
	
	/**
	 * Writes the list into dir itself as a path line, relative to dir, followed by a CRC-32 line
	 * for each file.
	 * Returns false if the file can't be opened or any write fails.
	 */
	public static boolean createResourcesListConfig(File dir){
		boolean result = false;
		
		File reslist = new File(dir, ResourceChecker.RESOURCE_LIST);
		try (FileOutputStream fos = new FileOutputStream(reslist)){
			traverseDirCreate (dir, dir, fos);
			result = true;
		}
		catch (FileNotFoundException e){
			e.printStackTrace();
		}
		catch (IOException e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	static void traverseDirCreate(File root, File dir, FileOutputStream fos) throws IOException
	// recurse through subdirs to load in all files in dir
	{
		File[] files = dir.listFiles();
		for (int i=0; i < files.length; i++){
			System.out.println("files[" + i + "].getPath() = " + files[i].getPath());
			if( files[i].isDirectory() ) {
				traverseDirCreate( root, files[i], fos );
			}
			else {
				// The list file is skipped because it is being written during the walk, so its
				// checksum would not be stable.
				if (!files[i].getName().equals(ResourceChecker.RESOURCE_LIST)){
					// Paths are relative to root, img/a.png, and the checker resolves them against
					// the directory it checks.
					byte[] buffer = (root.toPath().relativize(files[i].toPath()) + "\n").getBytes();
					fos.write(buffer);
					buffer = (ResourceChecker.calcChecksum(files[i]) + "\n").getBytes();
					fos.write(buffer);
				}
			}
		}
	}
}
