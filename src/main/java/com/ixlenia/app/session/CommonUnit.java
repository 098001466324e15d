/*
 * Looks up string resources by name, falling back to the key, and keeps a per-permission grant
 * snapshot in the "MyPreferences" store. savePermission writes that snapshot, and
 * isPermissionChanged later compares it with the live grant state to spot permissions granted then
 * and missing now. Both methods key each entry by its index in Global.PERMISSIONS, so
 * isPermissionChanged finds nothing until savePermission has run.
 */
package com.ixlenia.app.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.ixlenia.app.Global;

public class CommonUnit {
	/**
	 * Returns 0 when nothing matches, because getIdentifier yields 0 for an unknown name or type.
	 */
	public static int getResourcesId(Context _context, String _type, String _name) {
		// looks up a resource id by its type (e.g. "string", "drawable") and name
        Resources resources = _context.getResources();
        String packageName = _context.getPackageName();
        int id = resources.getIdentifier(_name, _type, packageName);
        return id ;
	}
	
	public static String getStringMsg(Context context, String key){
		try {
			// An unknown key makes the id 0, and getString(0) throws, so the catch hands back the
			// key itself as the message.
			return context.getString(CommonUnit.getResourcesId(context, "string", key));
		} catch (Exception e) {
			return key;
		}
	}
	
	public static boolean isPermissionChanged(Context _context){
		// Checks only from API 23 (M) through API 26, below O_MR1; on every other level the method
		// returns false.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
			String[] PERMISSIONS = Global.PERMISSIONS;
			SharedPreferences sharedPreferences = _context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
			for(int i=0 ; i< PERMISSIONS.length; i++){
				// -1 means nothing was saved for index i, and 0 means it was not granted then;
				// only a saved 1 that is now ungranted returns true.
				int value = sharedPreferences.getInt("grant" + i, -1);
				boolean isPermitted = ContextCompat.checkSelfPermission(_context, PERMISSIONS[i]) == PackageManager.PERMISSION_GRANTED;
				if(value == 1 && !isPermitted) return true;
			}
		}
		return false;
	}
	
	public static void savePermission(Context _context){
		SharedPreferences sharedPreferences = _context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		String[] PERMISSIONS = Global.PERMISSIONS;
		for(int i=0 ; i< PERMISSIONS.length; i++){
			boolean isPermitted = ContextCompat.checkSelfPermission(_context, PERMISSIONS[i]) == PackageManager.PERMISSION_GRANTED;
			// Keys are positional ("grant0", "grant1", ...), so reordering Global.PERMISSIONS
			// between save and check would compare different permissions.
			editor.putInt("grant" + i, isPermitted ? 1 : 0);
		}
		// commit writes synchronously, so the snapshot is stored before the method returns.
		editor.commit();
	}
}
