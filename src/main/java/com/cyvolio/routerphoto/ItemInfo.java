package com.cyvolio.routerphoto;

/**
 * Plain holder for a title, version, url and path; every field stays null until its setter runs.
 */
public class ItemInfo {
	private String title;

	private String version;

	private String url;

	private String path;

	public ItemInfo() {

	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
