package theme;

import com.norlatra.mjasiriamali.R;

/** The app's themes: style ids in picker order, and the names stored under theme_app. */
public final class ThemeUtils {
    public static int[] themeValues() {
        return new int[]{R.style.AppTheme, R.style.AppTheme_Dark};
    }

    public static String themeName(int theme) {
        return theme == R.style.AppTheme_Dark ? "dark" : "light";
    }
}
