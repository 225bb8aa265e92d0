package com.rennonix.dunkeng.been;

/**
 * A banner from the banner reply: type 0 downloads the APK at skip_url, type 1 opens it as a page.
 */
public class BannerBean {
	private String title;
	private String image_url;
	private String skip_url;
	private int type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getSkip_url() {
		return skip_url;
	}

	public void setSkip_url(String skip_url) {
		this.skip_url = skip_url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
