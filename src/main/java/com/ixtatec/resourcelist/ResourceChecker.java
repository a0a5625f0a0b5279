/*
 * Verifies a directory against resourcelist.config, a text file whose lines alternate between a
 * relative path and its CRC-32. The lines are read into an array, and each path is resolved and
 * kept inside the directory. Each file is then checked for existence and for a matching checksum.
 * Files with a different checksum are deleted and reported as missing, like absent ones. main
 * takes -create or -compare plus an optional directory, which defaults to the current one, and
 * hands off to CreateResourceListConfig or CheckResourceListConfig.
 */
package com.ixtatec.resourcelist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class ResourceChecker {
	ResourceChecker(){}
	
    /**
     * The creator skips files with this name while listing, so the list never records its own
     * checksum.
     */
    public static final String RESOURCE_LIST = "resourcelist.config";
    
    /**
     * When true, every entry check and checksum calculation prints trace lines.
     */
    private static boolean DEBUG = true;

    // reads all lines of resourcelist.config: alternating file path and checksum
    private static String[] parseResourcesListConfig(File fSdcardDir){
    	ArrayList<String> lines = new ArrayList<String>();
    	File reslist = new File(fSdcardDir, RESOURCE_LIST);
    	
	  	Scanner scanner  = null;
	  	try {
			scanner = new Scanner (reslist);
			while (scanner.hasNextLine()){
			    lines.add(scanner.nextLine());	  
			}
		}
		catch (FileNotFoundException e){
			// A missing list leaves the array empty, so getNeededResources reports nothing missing
			// instead of failing.
			e.printStackTrace();
		}
	  	finally{
	  		// The Scanner constructor can throw before assignment, so scanner may still be null
	  		// here.
	  		if( scanner != null) scanner.close();
	  	}
	  	
    	return lines.toArray(new String[lines.size()]);
    }
    
    public static boolean resourcesListConfigExists(File fSdcardDir){
    	File reslist = new File(fSdcardDir, RESOURCE_LIST);
    	return reslist.exists();
    }
    
    /**
     * Reads the whole file through a CRC32-updating stream and returns the unsigned 32-bit value
     * as a long, 0 to 4294967295. If opening or reading fails, it returns 0.
     */
    public static long calcChecksum (File file){
    	long checksum = 0;
    	
    	try (CheckedInputStream cis = new CheckedInputStream (
    				new FileInputStream(file), new CRC32())) {
    		long fileSize = file.length();
    		
    		byte[] buf = new byte[128];// Can change buffer size
    		while(cis.read(buf) >= 0) {
    			// Just read to the end of the file
    			// Update the CRC-32 value
    		}
    		checksum = cis.getChecksum().getValue();
    		if (DEBUG) System.out.println("CalcChecksum " + file.getPath() + ": size(" + fileSize + ") = " + checksum);
    	}
    	catch(FileNotFoundException e)
    	{
    		System.err.println("File " + file.getPath()+ " not found.");
    	}
    	catch(IOException e)
    	{
    		e.printStackTrace();
    	}
    	
    	return checksum;
    }
    

    /**
     * Expects lines in pairs, with a path relative to fSdcardDir at each even index and its decimal
     * checksum after it. An odd line count or a non-numeric checksum throws.
     */
    public static ArrayList<String> getNeededResources (File fSdcardDir){
        String [] reslist = parseResourcesListConfig(fSdcardDir);
        ArrayList<String> missingFiles = new ArrayList<String>(10);
        
        for (int i = 0; i < reslist.length; i = i+2){
        	if (DEBUG)
        		System.out.println("reslist[" + i + "] = " + reslist[i]);
        	
        	// A listed path such as "../other/x" resolves outside the directory and is caught by
        	// the next check.
        	File resfile = new File(fSdcardDir, reslist[i]);
        	if (!isInsideDir(fSdcardDir, resfile)){
        		System.out.println("reslist[" + i + "] is outside " + fSdcardDir.getPath() + " - skipped.");
        		continue;
        	}
            if ( resfile.exists()){
            	if (DEBUG) System.out.println("reslist[" + i + "] exists.");
                long checksum = calcChecksum(resfile);
                if (DEBUG) {
                	System.out.println("calculated checksum = " + checksum);
                	System.out.println("read checksum       = " + reslist[i+1]);
            	}
                // The stored line must parse as a decimal long. For example, computed 305419896
                // against stored "305419897" deletes the file and lists it.
                if (checksum != Long.parseLong(reslist[i+1])){	// checksum mismatch - delete the file and report it as missing
                	boolean res = resfile.delete();
                	System.out.println("CheckSum different - delete " + reslist[i] + " = " + (res? "successful":"failed"));
                	missingFiles.add(reslist[i]);
                }
            } else{	// missing resource
            	if (DEBUG) System.out.println("reslist[" + i + "] NOT FOUND!");
            	missingFiles.add(reslist[i]);
            }
        }
        
        return missingFiles;
    }
    
    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The separator is appended
     * so that base /data/res does not accept /data/res2/x. The directory itself also fails, and an
     * IOException rejects the entry.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        }
        catch (IOException e) {
            return false;
        }
    }

    /**
     * For example, " -Dir = foo " becomes "dir". Input with no '=' throws
     * StringIndexOutOfBoundsException.
     */
    private static String getArgName(String fullArg) {
        String s = fullArg.trim();
        return s.substring(
        		s.indexOf('-')+1,
        		s.indexOf('=')).trim().toLowerCase();
    }

    /**
     * For example, "-dir= /tmp " gives "/tmp". With no '=', indexOf returns -1, so the whole
     * trimmed string is returned.
     */
    private static String getArgValue(String fullArg) {
        String s = fullArg.trim();
        return s.substring(s.indexOf('=')+1).trim();
    }

    public static void main(String[] args) throws Exception {
    	boolean create = false, compare = false;
    	try{
    		String argName = args[0]; 
    		if ( argName.equals("-create") ){
    			if (compare)
    				throw new IllegalArgumentException("Cannot compare and create " + RESOURCE_LIST + " at same time!");
    			create = true;
    		}
    		else if (argName.equals("-compare"))
    			compare = true;
    		else throw new IllegalArgumentException("Unrecognised command-line parameter: " + argName);
    	}
    	catch (Exception e){
    		// Any failure here, including an empty args array, prints the usage text and returns
    		// without touching files.
    		e.printStackTrace();
            System.out.println("\nUsage: java ResourceChecker -create DIR\n  or    java ResourceChecker -compare DIR\nargs:" +
            		"\n\t-create < DIR >    Creates a " + RESOURCE_LIST + " file from the files in the DIRectory argument" +
            		"\n\t-compare < DIR >   Compares the " + RESOURCE_LIST + " with the files in the files in the same directory and outputs list of missing files.");
            return;
    	}
    	File dir ;
    	if (args.length > 1){
    		dir = new File(args[1]);
    		if (!dir.exists() || !dir.isDirectory()){
    			System.out.println("\nError: The directory '" + args[1] + "' doesn't exist.");
    			System.exit(-1);
    		}
    	}else 
    		dir = new File(".");
    	
        // create is tested first, so a new list is written even when none exists yet. compare
        // needs an existing list.
        if ( create )
        	CreateResourceListConfig.createResourcesListConfig(dir);
        else if (!resourcesListConfigExists(dir))
        	System.out.println(RESOURCE_LIST + " doesn't exist!");
        else if (compare)
        	CheckResourceListConfig.checkResourcesListConfig(dir);
    }
}
