package com.brirodex.mobile.sdk.storage;

/**
 * Codes of different groups share values; -1 is the custom profile, the bots label and the
 * session-end trigger, so a value means nothing without its group.
 */
public class BrirodexConsts {

    public static final int STORE = 1;
    public static final int SEND = 0;
    public static final int CLEAR = 2;

    public static final int LABEL_UNKNOWN = 0;
    public static final int LABEL_HUMAN = 1;
    public static final int LABEL_BOTS = -1;
    public static final int LABEL_CLICK_WORKER = 2;

    public static final int PROFILE_A = 2;
    public static final int PROFILE_CUSTOM = -1;
    public static final int PROFILE_DEFAULT = 1;

    public static final int CONTEXT_TRIGGER_SESSION_END = -1;
    public static final int CONTEXT_TRIGGER_MANUAL = 3;


}
