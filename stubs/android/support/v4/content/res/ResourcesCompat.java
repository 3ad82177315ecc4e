package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * STUB (outside code, not served): stands in for the old support library.
 * ShowcaseView 5.4.3 was built against the old support library and calls this one method.
 * Gradle's Jetifier would rewrite that call to androidx; without Gradle this shim forwards it.
 */
public final class ResourcesCompat {
    private ResourcesCompat() {}

    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return androidx.core.content.res.ResourcesCompat.getDrawable(res, id, theme);
    }
}
