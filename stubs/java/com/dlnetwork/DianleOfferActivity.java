// Stand-in for the Dianle offer-wall SDK: offer wall activity, not rebuilt (empty).
package com.dlnetwork;

import android.app.Activity;

public class DianleOfferActivity extends Activity {}
