// Stand-in for the vallara common helper net.vallara.common.c.a_2: a(Context) gives the permission guarding the autopilot
// broadcasts; null means no permission.
package net.vallara.common.c;

import android.content.Context;

public class a_2 {

    public static String a(Context context) {
        return null;
    }
}
