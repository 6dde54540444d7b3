package org.telegram.pay;

/** The user's extra data from TL_hilamg_getUserExtra: the VIP period and the server's time (seconds). */
public class UserExtra {

    public Vip vip;
    public long server_time;

    public static class Vip {
        public long start_time;
        public long valid_time;
    }
}
