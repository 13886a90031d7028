package com.ixdetor.bestdicefree;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int blotch=0x7f020000;
        public static final int cardboard=0x7f020001;
        public static final int cloud=0x7f020002;
        public static final int concrete=0x7f020003;
        public static final int digits=0x7f020004;
        public static final int felt=0x7f020005;
        public static final int icon=0x7f020006;
        public static final int metal=0x7f020007;
        public static final int numbers=0x7f020008;
        public static final int speckle=0x7f020009;
        public static final int stripe=0x7f02000a;
        public static final int woodgrain=0x7f02000b;
    }
    public static final class raw {
        public static final int clack=0x7f030000;
        public static final int click=0x7f030001;
        public static final int tack=0x7f030002;
        public static final int tick=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
}
