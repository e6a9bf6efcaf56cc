/*
 * Subclassing Gson's TypeToken keeps the generic type List<Map<String, String>> available at
 * runtime.
 */
package com.dorravik.cherry.mvp.http;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

class StringMapListToken extends TypeToken<List<Map<String, String>>>{
	public StringMapListToken() {
	}
}
