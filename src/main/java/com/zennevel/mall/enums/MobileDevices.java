/*
 * Device brands, looked up by exact, case-sensitive constant name.
 */
package com.zennevel.mall.enums;

public enum MobileDevices {
  HUAWEI,
  HONOR,
  VIVO,
  OPPO,
  XIAOMI,
  OTHER;

  public static MobileDevices getInstance(String name) {
    for (MobileDevices value : values()) {
      if (value.name().equals(name)) {
        return value;
      }
    }
    // An unmatched name, including null or "Huawei", gives OTHER.
    return OTHER;
  }
}
