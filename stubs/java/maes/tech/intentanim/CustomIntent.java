/*
 * Stand-in for the intent animation library (maes.tech.intentanim), which no registry here serves:
 * the one transition the app asks for, from the stubs' own anim resources.
 */
package maes.tech.intentanim;

import android.app.Activity;
import android.content.Context;

public class CustomIntent {

    public static void customType(Context context, String animationType) {
        if ("right-to-left".equals(animationType)) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
}
