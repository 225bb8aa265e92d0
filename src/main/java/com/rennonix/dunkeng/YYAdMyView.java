/*
 * Reuses DianleOfferActivity unchanged under this package's own class name.
 */
package com.rennonix.dunkeng;

import com.dlnetwork.DianleOfferActivity;

public class YYAdMyView extends DianleOfferActivity{

}
