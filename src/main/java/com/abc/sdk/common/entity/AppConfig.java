package com.abc.sdk.common.entity;

/**
 * Display modes of the login screens. The defaults show the ordinary screens.
 */
public class AppConfig {

    public static class Flags {
        /** 0 hides the head image or logo. */
        public static int headMode = 1;
        /** 1 shows the title bar with the login title, 0 hides it. */
        public static int titleMode = 0;
        /** 1 hides the contact row. */
        public static int contactMode = 0;
        /** 0 hides the user terms row. */
        public static int termsEnabled = 1;
        public static int mode = 0;
        /** 2 when the init reply's "v" is non-zero, else 0. */
        public static int switchState = 0;
    }
}
