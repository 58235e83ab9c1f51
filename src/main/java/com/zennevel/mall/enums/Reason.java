/*
 * After-sales reasons with ids 0 to 5 in declaration order, each paired with its display text.
 */
package com.zennevel.mall.enums;

/**
 * 售后原因
 *
 */
public enum Reason {
  A(0, "质量问题"),
  B(1, "发错货"),
  C(2, "商品损坏"),
  D(3, "大小/颜色/型号等不合适"),
  E(4, "商家缺货"),
  F(5, "其他");

  private int id;
  private String text;

  private Reason(int id, String text) {
    this.id = id;
    this.text = text;
  }

  public int getId() {
    return id;
  }

  public String getText() {
    return text;
  }
}
