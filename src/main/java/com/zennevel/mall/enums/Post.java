/*
 * Delivery types, each with the integer that getType() returns.
 */
package com.zennevel.mall.enums;

/**
 * 快递类型
 *
 */
public enum Post {
  SF(1),
  NORMAL(2);

  private int type;

  Post(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }
}
