/*
 * Single-method callback that is handed one event.
 */
package com.brirodex.mobile.sdk.engine.listeners;

import com.brirodex.mobile.sdk.events.UnEvent;

public interface OnUpdateCacheListener {
    void onUpdateCache(UnEvent unEvent);
}
