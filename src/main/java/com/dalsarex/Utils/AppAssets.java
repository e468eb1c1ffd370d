/*
 * Caches typefaces for the whole process. init must run before getInstance, which otherwise logs
 * an error and returns null. getTypeface loads fonts/<name>.ttf from assets on the first request
 * for a name and reuses the cached object after that.
 */
package com.dalsarex.Utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppAssets
{
	private AssetManager assetManager;
	private Map<String, Typeface> typefaceMap;
	private static AppAssets instance;
	private static final String TAG = AppAssets.class.getSimpleName();
	
	private AppAssets()
	{
		typefaceMap = new HashMap<String, Typeface>();
	}
	
	public static void init(AssetManager assetManager)
	{
		// Calling init again replaces the instance and drops every cached typeface.
		instance = new AppAssets();
		instance.assetManager = assetManager;
	}
	
	public static AppAssets getInstance()
	{
		if(instance==null)
			Log.e(TAG, "not inited");
		return instance;
	}
	
	public Typeface getTypeface(String name)
	{
		Typeface typeface = typefaceMap.get(name);
		if(typeface==null)
		{
			typeface = Typeface.createFromAsset(assetManager, "fonts/" + name + ".ttf");
			// A null result is not stored, so the next call for this name tries to load it again.
			if(typeface==null)
			{
				Log.e(TAG, "create typeface failed, name = " + name);
			}
			else
			{
				typefaceMap.put(name, typeface);
			}
		}
		
		return typeface;
	}
}
