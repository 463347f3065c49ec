/*
 * Holds app-wide settings: the application name that Bridge uses as its log tag, the package name,
 * sensor landscape orientation and a GLES2 flag.
 */
package com.belritia.cougarsim;

import android.content.pm.ActivityInfo;

class Globals {

	public static String sApplicationName 				= "CougarSimulator";
	public static String sPackageName 					= "com.belritia.cougarsim";
	public static int iNativeScreenOrientation 			= ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
	
	public static boolean bUseGLES2						= true;
	

}   // class Globals
