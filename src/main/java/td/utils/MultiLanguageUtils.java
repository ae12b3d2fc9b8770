/*
 * Takes the current activity from AppActivity and turns underscores into hyphens, so "zh_TW"
 * parses as "zh-TW". It then updates the application resources' configuration and the JVM default
 * locale; an empty tag or a missing activity changes nothing.
 */
package td.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.m2.m2frame.AppActivity;

import java.util.Locale;

/**
 * The game's language switch: applies the language tag (e.g. "en", "zh-TW") to the app's
 * resources.
 */
public class MultiLanguageUtils {
    public static void selectLanguage(String language) {
        Activity activity = AppActivity.getActivity();
        if (activity == null || TextUtils.isEmpty(language)) {
            return;
        }
        Locale locale = Locale.forLanguageTag(language.replace('_', '-'));
        Resources resources = activity.getApplicationContext().getResources();
        // The locale is set on a copy, and the copy is then passed to updateConfiguration.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        Locale.setDefault(locale);
    }

}
