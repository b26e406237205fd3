package com.symerex.client.ondemand;

public final class R {
    public static final class string {
        public static final int app_name = 2131231365;
        public static final int carrier = 2131231374;
        public static final int host = 2131231451;
        public static final int http_protocol = 2131231454;
        public static final int http_protocol_secure = 2131231455;
        public static final int port = 2131231607;
        public static final int port_secure = 2131231608;
        public static final int product = 2131231783;
        public static final int secure_host = 2131231797;
        public static final int version = 2131231842;
    }
}
