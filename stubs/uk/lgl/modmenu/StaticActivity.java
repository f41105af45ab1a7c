// Stand-in for the mod-menu library, which no registry serves: it only logs that it was started.
package uk.lgl.modmenu;

import android.content.Context;
import android.util.Log;

public class StaticActivity {
    public static void Start(Context context) {
        Log.d("StaticActivity", "Start " + context.getPackageName());
    }
}
