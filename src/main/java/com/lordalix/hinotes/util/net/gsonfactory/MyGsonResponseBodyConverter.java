/*
 * Converts a response body to T with Gson after trimming the JSON. It reads the body as text and
 * logs it. When the top-level object has a non-empty "message", only "code" and "message" are
 * parsed and "data" is dropped; otherwise the original text is parsed unchanged. A body that is
 * not a JSON object is also passed through unchanged after the parse error is printed.
 */
package com.lordalix.hinotes.util.net.gsonfactory;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.lordalix.hinotes.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

public class MyGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
	private final Gson gson;
	private final TypeAdapter<T> adapter;

	MyGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
		this.gson = gson;
		this.adapter = adapter;
	}

	@Override public T convert(ResponseBody value) throws IOException {
		// The body is read fully into memory here, so it cannot be read again from the stream
		// below.
		String resReturn =value.string();
		LogUtil.e("RetrofitLog", "retrofitBack=" + resReturn);
		try {
			JSONObject jsonObject =  new JSONObject(resReturn);
			Iterator<String> keys = jsonObject.keys();
			//获取到JsomObject的key,因为下面直接操作jsonobject会出现异常，所以这里创建一个list获取到需要删除的key，然后再进行删除操作
			List<String> keyList = new ArrayList<>();
			while (keys.hasNext()){
				String key = keys.next();
				keyList.add(key);
			}
			for (String key : keyList) {
				if(!key.equals("code")&&!key.equals("data")&&!key.equals("message")){
					jsonObject.remove(key);
				}
			}
			// Only this branch writes back to resReturn, so the key removal above takes effect
			// only here. For example, {"code":"E1","message":"bad","data":{},"x":1} becomes
			// {"code":"E1","message":"bad"}, while a blank message leaves the original text, "x"
			// included.
			if(jsonObject.has("message")&&!jsonObject.getString("message").equals("")){
				jsonObject.remove("data");
				resReturn = jsonObject.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}


		MediaType contentType = value.contentType();
		// Without a content type, or with one that names no charset, UTF-8 is used.
		Charset charset=contentType != null ? contentType.charset(Util.UTF_8): Util.UTF_8;
		// The bytes are encoded and decoded with the response
		// charset.
		ByteArrayInputStream inputStream = new ByteArrayInputStream(resReturn.getBytes(charset));
		InputStreamReader reader = new InputStreamReader(inputStream,charset);
		JsonReader jsonReader = gson.newJsonReader(reader);
		try {
			return adapter.read(jsonReader);
		} finally {
			// The body is closed in finally, so it is released even if Gson throws.
			value.close();
		}
	}
}
