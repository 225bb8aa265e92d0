/*
 * Plain bean for one recommended app. DataModel.paramsAPP fills it from the "id", "name", "icon",
 * "url", "package" and "description" entries of each list item.
 */
package com.rennonix.dunkeng.been;

/**
 * A recommended app: its icon, name and the APK to download.
 */
public class APP {
	private String id;
	private String name;
	private String icon;
	private String url;
	/**
	 * Filled from the JSON key "package".
	 */
	private String packageName;
	private String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
