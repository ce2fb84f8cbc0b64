package com.teldezo.guobo.entity;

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
		try {
			Scanner scanner = new Scanner(asStream(), "UTF-8").useDelimiter("\\A");
			String body = scanner.hasNext() ? scanner.next() : "";
			scanner.close();
			return new JSONObject(body);
		} catch(Exception e) {
			throw new WenboException(e);
		}
	}
}
