/*
 * Integer codes from 100 to 106 for activity results; result() maps a code back to its constant.
 */
package com.zennevel.mall.enums;

public enum IntentResult {
  Image(100),
  Video(101),
  None(102),
  Camera(103),
  Coupon(104),
  Address(105),
  Crop(106);

  private final int codeValue;

  private IntentResult(int code) {
    codeValue = code;
  }

  public static IntentResult result(final int resultCode) {
    for (IntentResult intentResult : values()) {
      if (intentResult.codeValue == resultCode) {
        return intentResult;
      }
    }
    // Any unmatched code, such as 99, becomes None.
    return None;
  }

  public int code() {
    return codeValue;
  }
}
