/*
 * Reuses DianleOfferHelpService unchanged under this package's own class name.
 */
package com.rennonix.dunkeng;

import com.dlnetwork.DianleOfferHelpService;

public class YYAdMyService extends DianleOfferHelpService{

}
