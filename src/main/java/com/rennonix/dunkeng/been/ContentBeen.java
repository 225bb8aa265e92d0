/*
 * Bean for one row of a picture list. DataModel fills the content fields from the server's list
 * and from the local collect table, and getAdContent fills the ad fields for the app's own promo
 * row. countOperator changes love and conllet in place after an accepted mark.
 */
package com.rennonix.dunkeng.been;

import android.graphics.drawable.Drawable;

/**
 * One row of a picture list: content (type 0) or an ad (type 1, the ad fields).
 */
public class ContentBeen {
	private String id;
	/**
	 * Set to 1 on the promo row built by DataModel.getAdContent; parsed rows take the server's
	 * "type" value, which is 0 when absent.
	 */
	private int type;
	private String content;
	private String bigimage;
	/**
	 * Width and height are taken as the server gives them and are 0 when absent.
	 */
	private int width;
	private int height;
	/**
	 * Read with optLong from "time", so it is 0 when the reply has none.
	 */
	private long time;
	/**
	 * Moves by one for each accepted love or unlove through DataModel.countOperator.
	 */
	private int love;
	/**
	 * Count of collect marks, read from the JSON key and table column named "collect".
	 */
	private int conllet;
	private int share;
	private int review;
	private String adName;
	private String adContent;
	/**
	 * Resource drawable set only on the promo row; content rows leave it null.
	 */
	private Drawable adLocalImage;
	private String packageName;
	/**
	 * APK URL of the promo row, set by DataModel.getAdContent.
	 */
	private String downloadUrl;
	/**
	 * There is no setter, so this keeps its default of 0.
	 */
	private int adId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBigimage() {
		return bigimage;
	}

	public void setBigimage(String bigimage) {
		this.bigimage = bigimage;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getLove() {
		return love;
	}

	public void setLove(int love) {
		this.love = love;
	}

	public int getConllet() {
		return conllet;
	}

	public void setConllet(int conllet) {
		this.conllet = conllet;
	}

	public int getShare() {
		return share;
	}

	public void setShare(int share) {
		this.share = share;
	}

	public int getReview() {
		return review;
	}

	public void setReview(int review) {
		this.review = review;
	}

	public String getAdName() {
		return adName;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	public String getAdContent() {
		return adContent;
	}

	public void setAdContent(String adContent) {
		this.adContent = adContent;
	}

	public Drawable getAdLocalImage() {
		return adLocalImage;
	}

	public void setAdLocalImage(Drawable adLocalImage) {
		this.adLocalImage = adLocalImage;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int getAdId() {
		return adId;
	}
}
