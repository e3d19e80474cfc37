/*
 * A plain enum of four named constants, with no fields or methods.
 */
package com.valteria.courier.zxing.android;

public enum IntentSource {

  NATIVE_APP_INTENT,

  PRODUCT_SEARCH_LINK,

  ZXING_LINK,

  NONE

}
