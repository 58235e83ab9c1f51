// Stand-in for the Huawei push SDK (HMS Push Kit), written for this app; not the vendor's code.
package com.huawei.hms.push;

/**
 * This class has no fields or getters here, unlike the HMS class, whose getData returns the
 * message payload.
 */
public class RemoteMessage {
}
