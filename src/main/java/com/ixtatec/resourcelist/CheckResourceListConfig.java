/*
 * Checks a directory against its resource list and prints each missing entry, numbered from 1. It
 * returns true only when nothing is missing. Entries with a wrong checksum count as missing and
 * are deleted by the ResourceChecker call.
 */
package com.ixtatec.resourcelist;

import java.io.File;
import java.util.ArrayList;

public class CheckResourceListConfig {
	CheckResourceListConfig(){}
	
	ResourceChecker reschecker = new ResourceChecker();
	
	public static boolean checkResourcesListConfig(File dir){
		ArrayList<String> missingFiles = ResourceChecker.getNeededResources(dir);
		int size = missingFiles.size();
		
		// For example, no missing entries print "0 missingFiles."; two print "2 missingFiles :"
		// followed by two numbered lines.
		System.out.println(size + " missingFiles" + ((size > 0)? " :" : "."));
		for (int i = 0; i < size; ++i)
			System.out.println("\t" + (i+1) + ". " + missingFiles.get(i));
		
		return missingFiles.isEmpty();	// return true or false based upon whether list of missing res is empty or not.
	}

	
	
	public static void main(String[] args){
	    File thisdir = new File(".");
	    
	    if (!ResourceChecker.resourcesListConfigExists(thisdir)){
	        System.out.println(ResourceChecker.RESOURCE_LIST + " doesn't exist!");
	    }
	    else{
	    	checkResourcesListConfig(thisdir);
	    }
	}
	
}
