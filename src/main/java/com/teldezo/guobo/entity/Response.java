package com.teldezo.guobo.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Scanner;

public class Response {
	private HttpURLConnection mConnection;

	public Response(HttpURLConnection connection) {
		this.mConnection = connection;
	}

	public InputStream asStream() throws WenboException {
		try {
			return mConnection.getInputStream();
		} catch(IOException e) {
			throw new WenboException(e);
		}
	}

	public JSONObject asJSONObject() throws WenboException {
		Scanner scanner = new Scanner(asStream(), "UTF-8").useDelimiter("\\A");
		try {
			return new JSONObject(scanner.hasNext() ? scanner.next() : "");
		} catch(JSONException e) {
			throw new WenboException(e);
		} finally {
			scanner.close();
		}
	}
}
