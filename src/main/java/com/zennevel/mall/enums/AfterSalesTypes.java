/*
 * Maps each after-sales mode to a string resource, a numeric type code and a label, and
 * getInstance turns a stored type code back into its constant.
 */
package com.zennevel.mall.enums;

import com.zennevel.mall.R;

/**
 * 售后方式
 */
public enum AfterSalesTypes {
  ReturnMoney(R.string.str_ReturnMoney, 1, "退款"),
  ReturnProduct(R.string.str_ReturnProduct, 2, "退货退款"),
  ChangeProduct(R.string.str_ChangeProduct, 0, "换货");

  private final int resourceId;
  private final int typeCode;
  private final String label;

  public static AfterSalesTypes getInstance(int typeCode) {
    for (AfterSalesTypes types : values()) {
      if (types.typeCode == typeCode) {
        return types;
      }
    }
    // An unmatched code, such as 5, falls back to ChangeProduct, whose code is 0.
    return ChangeProduct;
  }

  AfterSalesTypes(int resId, int type, String label) {
    resourceId = resId;
    typeCode = type;
    this.label = label;
  }

  public int resourceId() {
    return resourceId;
  }

  public String text() {
    return label;
  }

  public int type() {
    return typeCode;
  }
}
