// Stand-in for the Xiaomi push SDK (MiPush), written for this app; not the vendor's code.
package com.xiaomi.mipush.sdk;

/**
 * Empty here, unlike the SDK class, which carries the message content and title.
 */
public class MiPushMessage {
}
