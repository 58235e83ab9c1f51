/*
 * Payment methods, each with the integer that value() returns.
 */
package com.zennevel.mall.enums;

/**
 * 支付方式
 */
public enum PayWay {
  AliPay(2),
  WXPay(1);

  private final int way;

  private PayWay(int way) {
    this.way = way;
  }

  public int value() {
    return way;
  }
}
