/*
 * Holds one camera filter preset and loads the built-in list from the presets.json asset.
 * getPresets reads the asset through loadPresetsFile, builds each entry with fromJson and numbers
 * it. toJson and set carry only the name, filter and the two flags, while brightness, contrast and
 * saturation start at 50.
 */
package com.pelvavio.tooncam;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterPreset {
	int mId;
	String mName;
	String mFilter = new String();
	boolean mBw = false;
	boolean mFree = false;	
	int mBrightness = 50;
	int mContrast = 50;
	int mSaturation = 50;
	int mWidth;
	int mHeight;
	
	static final boolean DEBUG = false;
	static final String TAG = "Params";	
	
	FilterPreset() {}
	
	static void getPresets(List<FilterPreset> presets) { 
		// Ids continue after the entries already in the list: with 3 presets present and 4 in the
		// file, the new ones get ids 3 to 6.
		int startId = presets.size();

		JSONArray array = loadPresetsFile();
		if (array != null) {
			// One try wraps the whole loop, so an exception stops it and presets already added
			// stay in the list.
			try {
				for (int i=0; i < array.length(); i++) {
					FilterPreset p = fromJson(array.getJSONObject(i));
					p.mId = startId+i;
					presets.add(p);
				}
			} catch (Exception ex) {
				Log.e(TAG, "getPresets", ex);
			} 
		}		
	}
	
	/**
	 * Returns null when the asset cannot be opened, read or parsed, and getPresets then adds
	 * nothing.
	 */
	static JSONArray loadPresetsFile() {
		AssetManager assets = CamApplication.getInstance().getAssets();
		
		InputStream presetStream;
		JSONArray presetsArray = null;
		
		try {
			presetStream = assets.open("presets.json", AssetManager.ACCESS_BUFFER);
			// Read the whole stream into one string
			String jsonString = new Scanner(presetStream).useDelimiter("\\A").next();
			presetStream.close();
			presetsArray = new JSONArray(jsonString);
			
		} catch (Exception ex) {
			Log.e(TAG, "load", ex);
		}
			
		return presetsArray;
	}
	
	static FilterPreset fromJson(JSONObject object) {
		FilterPreset np = new FilterPreset();
		
		try {
			np.mName = object.getString("name");
			np.mFilter = object.getString("filter");
			np.mBw = object.getBoolean("bw");
			np.mFree = object.getBoolean("free");
		} catch (Exception ex) {
			Log.e(TAG, "fromJson", ex);
			
			// A missing key, or a value org.json cannot read as the asked type, makes the result
			// null.
			np = null;
		}
		return np;
	}

	/**
	 * Writes the name argument rather than mName, and leaves out mId and the three adjustments.
	 */
	JSONObject toJson(String name) {
		JSONObject object = new JSONObject();
		try {
			object.put("name", name);
			object.put("filter", mFilter);
			object.put("bw", mBw);
			object.put("free", mFree);
		} catch (Exception ex) {
			Log.e(TAG, "toJson", ex);
		}		
		return object;		
	}
	
	/**
	 * Takes the given id instead of the id of fp.
	 */
	void set(FilterPreset fp, int id) {
		mId = id;
		mName = fp.mName;
		mFilter = fp.mFilter;
		mBw = fp.mBw;
		mFree = fp.mFree;
		
		// Adjustments are reset to defaults.
		mBrightness = 50;
		mContrast = 50;
		mSaturation = 50;
	}

}
