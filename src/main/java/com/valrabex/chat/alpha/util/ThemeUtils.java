package com.valrabex.chat.alpha.util;

import android.app.Activity;

/**
 * Applies the theme chosen in the theme list. Themes are sets of drawables and colours held by
 * QPocketThemeElementsList, which never reloads by itself; the screens read it when they build.
 */
public class ThemeUtils {

	/**
	 * Loads the applied theme (or the default) into QPocketThemeElementsList. Runs before
	 * super.onCreate and from a background thread; returns setup's result.
	 */
	public static Boolean onActivityCreateSetTheme(Activity act) {
		return QPocketThemeElementsList.get(act).setup(act);
	}

	/**
	 * Restarts the activity with its intent, so it builds again with the loaded theme.
	 */
	public static void changeToTheme(Activity act) {
		act.finish();
		act.startActivity(act.getIntent());
		act.overridePendingTransition(0, 0);
	}
}
