package co.ronash.pushe;

import android.content.Context;

/** Stand-in for the push service's client: it connects to no server and receives nothing. */
public class Pushe {
    public static void initialize(Context context, boolean showDialog) {
    }
}
