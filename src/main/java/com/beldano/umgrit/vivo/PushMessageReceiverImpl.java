/*
 * Subclasses the push SDK's receiver base class without overriding anything.
 */
package com.beldano.umgrit.vivo;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {
}
