/*
 * Callback the picture list adapter uses to report an operation type and item to PictureMain.
 */
package com.rennonix.dunkeng.ui.view;

import com.rennonix.dunkeng.been.ContentBeen;

public interface PictureOnOperate {

	public void onOperate(int operateType , ContentBeen content);
}
