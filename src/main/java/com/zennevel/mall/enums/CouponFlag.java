/*
 * Coupon states, each carrying the integer that flag() returns.
 */
package com.zennevel.mall.enums;

/**
 * 优惠券状态
 */
public enum CouponFlag {
  Normal(0),
  Used(1),
  Fail(2),
  Disable(3);

  private final int flagValue;

  private CouponFlag(int value) {
    flagValue = value;
  }

  public int flag() {
    return flagValue;
  }
}
