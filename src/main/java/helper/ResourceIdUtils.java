package helper;

import android.content.Context;

import com.base.basemodule.app.AppContextHolder;

/**
 * Looks up a drawable of the app by its resource name (the effect text views name their fill
 * images this way). 0 when there is none.
 */
public class ResourceIdUtils {

    public static int getResId(String drawableName) {
        Context context = AppContextHolder.appContext;
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }
}
