/*
 * Loads the bundled area.json asset off the main thread and turns it into a three-level tree of
 * provinces, cities and counties. Each node is a HashMap with "add" and "code", and above the
 * county level it also holds an "include" list of its children. The worker thread hands the tree
 * back through a Handler created by loadAreas, which passes it to the callback. On a read or parse
 * failure the callback is not called at all.
 */
package com.galnovia.jcnsyh.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.ValueCallback;

import com.galnovia.jcnsyh.base.BaseAction;
import com.galnovia.jcnsyh.utils.AppState;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class AreaLoader extends BaseAction {

	public AreaLoader(Context context) {
		super(context);
	}

	@SuppressLint("HandlerLeak")
	public void loadAreas(final ValueCallback<ArrayList<HashMap<String, Object>>> callback) {
		// A no-argument Handler binds to the looper of the thread that calls loadAreas, so callers
		// need to be on a looper thread such as the main one, and the callback then runs there.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// -1 marks a failed load, and no result is delivered then.
				if(msg.what != -1){
					sendResult(callback, (ArrayList<HashMap<String, Object>>) msg.getData().getSerializable("data"));
				}
			}
		};
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = new Message();
				// Stays -1 unless every level parses; the finally block sends the message either
				// way, so the handler sees -1 after any IOException or JSONException.
				msg.what = -1;
				try {
					InputStream stream = context.getAssets().open("area.json");
					JSONArray areaJson = new JSONArray(AppState.readStream(stream));
					ArrayList<HashMap<String, Object>> provinceList = new ArrayList<HashMap<String,Object>>();
					for(int i = 0; i < areaJson.length(); i++){
						HashMap<String, Object> provinceItem = new HashMap<String, Object>();
						provinceItem.put("add", areaJson.getJSONObject(i).getString("add"));
						provinceItem.put("code", areaJson.getJSONObject(i).getString("code"));
						ArrayList<HashMap<String, Object>> cityList = new ArrayList<HashMap<String,Object>>();
						// Every province and city needs a "subadd" array, even an empty one, or
						// getJSONArray throws and the whole load fails.
						JSONArray cityJson = areaJson.getJSONObject(i).getJSONArray("subadd");
						for(int j = 0; j < cityJson.length(); j++){
							HashMap<String, Object> cityItem = new HashMap<String, Object>();
							cityItem.put("add", cityJson.getJSONObject(j).getString("add"));
							cityItem.put("code", cityJson.getJSONObject(j).getString("code"));
							ArrayList<HashMap<String, Object>> countyList = new ArrayList<HashMap<String, Object>>();
							JSONArray countyJson = cityJson.getJSONObject(j).getJSONArray("subadd");
							for(int k = 0; k < countyJson.length(); k++){
								HashMap<String, Object> countyItem = new HashMap<String, Object>();
								countyItem.put("add", countyJson.getJSONObject(k).getString("add"));
								countyItem.put("code", countyJson.getJSONObject(k).getString("code"));
								countyList.add(countyItem);
							}
							cityItem.put("include", countyList);
							cityList.add(cityItem);
						}
						provinceItem.put("include", cityList);
						provinceList.add(provinceItem);
					}
					Bundle dataBundle = new Bundle();
					dataBundle.putSerializable("data", provinceList);
					msg.setData(dataBundle);
					msg.what = 1;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

}
