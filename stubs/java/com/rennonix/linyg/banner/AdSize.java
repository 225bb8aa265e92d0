// Stand-in for the linyg ad SDK: banner size.
package com.rennonix.linyg.banner;

public class AdSize {
	public static final AdSize FIT_SCREEN = new AdSize();

	private AdSize() {}
}
