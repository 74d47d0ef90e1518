/*
 * Called on EventManager's event thread after a session's flows end.
 */
package com.brirodex.mobile.sdk.managers;

public interface OnSessionEnd {

    void onEnd();

}
