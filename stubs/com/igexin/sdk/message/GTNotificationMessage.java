/* Plain stand-in for the Getui push SDK (com.igexin.sdk): only the members that the app calls. */
package com.igexin.sdk.message;

/** A notification event; the app reads nothing from it. */
public class GTNotificationMessage {
}
