// Stand-in for the outside waterfall gallery library: reuses LoveImageActivity (the 美女 category list).
package com.yiyu.waterfall;

import com.rennonix.dunkeng.ui.view.LoveImageActivity;

public class WaterFallActivity extends LoveImageActivity {
}
