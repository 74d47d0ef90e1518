/*
 * Declares a pair of callbacks for entering and leaving boost mode.
 */
package com.brirodex.mobile.sdk.engine.listeners;

public interface OnBoostListener {

    abstract public void enterBoostMode();

    abstract public void exitBoostMode();
}
