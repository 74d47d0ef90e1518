/*
 * Lets a sensor kind report its integer type code through getType().
 */
package com.brirodex.mobile.sdk.model;

public interface ISensorType {
    int getType();
}
