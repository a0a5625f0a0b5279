/*
 * Loads the native ff73d library before the base stub's onCreate runs, then prints the absolute
 * path of the external storage directory to standard output.
 */
package com.ixtatec.osdk.android.ff73d;

import android.os.Bundle;
import android.os.Environment;

import com.ixtatec.osdk.android.ActivityStub;

import java.io.File;

public class FF73D extends ActivityStub{
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        System.loadLibrary("ff73d");
        super.onCreate(savedInstanceState);
        File directory=Environment.getExternalStorageDirectory();
        String path=directory.getAbsolutePath();
        System.out.println("getExternalStorageDirectory="+path);
    }  
}
