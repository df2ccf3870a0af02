/*
 * Holds custom permission names as string constants, so callers can refer to each one by field
 * instead of repeating its literal text.
 */
package com.hg.fruitstar.ws;

public final class Manifest {

    /**
     * The nested class lets code read each name as Manifest.permission.NAME.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.fruit1956.veg.ws.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.fruit1956.veg.ws.permission.MIPUSH_RECEIVE";
        public static final String PROCESS_PUSH_MSG = "com.fruit1956.veg.ws.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER = "com.fruit1956.veg.ws.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER = "com.fruit1956.veg.ws.permission.PUSH_WRITE_PROVIDER";
    }
}
