package com.teldezo.guobo.entity;

import org.json.JSONObject;

public class VersionInfo {
	private String version;

	public VersionInfo(JSONObject json) {
		this.version = json.optString("version");
	}

	public String getVersion() {
		return version;
	}
}
