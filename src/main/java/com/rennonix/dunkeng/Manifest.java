/*
 * Declares a permission name string constant for code to reference.
 */
package com.rennonix.dunkeng;

public final class Manifest {

	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.mile.zhuanqian.permission.JPUSH_MESSAGE";
	}
}
