// Stand-in for the Umeng social SDK: share platforms the app lists.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA { SINA, WEIXIN, WEIXIN_CIRCLE, QZONE, QQ }
