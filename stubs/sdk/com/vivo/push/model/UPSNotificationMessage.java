// Stand-in for the vivo push SDK, written for this app; not the vendor's code.
package com.vivo.push.model;

/**
 * Empty here, unlike the SDK class, which carries the notification's title and content.
 */
public class UPSNotificationMessage {
}
