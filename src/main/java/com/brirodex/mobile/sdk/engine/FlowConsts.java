/*
 * Holds named integer stage codes, each a distinct value between 1 and 8.
 */
package com.brirodex.mobile.sdk.engine;

public class FlowConsts {
    public static final int STAGE_ADD_CACHED_EVENT = 6;
    public static final int STAGE_ADD_EVENT = 5;
    public static final int STAGE_BOOST_MODE = 7;
    public static final int STAGE_CONTINUE_CONTEXT = 3;
    public static final int STAGE_END_CONTEXT = 2;
    public static final int STAGE_NEW_CONTEXT = 1;
    public static final int STAGE_UPDATE_CACHE = 8;
}
