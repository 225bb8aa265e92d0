/*
 * Static holder for the last download URL that ParamUpdateThread accepted; it is null until then.
 */
package cn.evranex.update;

public class UpdateApp {
	public static String downloadUrl;
}
