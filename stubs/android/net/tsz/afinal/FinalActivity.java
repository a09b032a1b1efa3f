package net.tsz.afinal;

import android.app.Activity;

import java.lang.reflect.Field;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Stands for afinal's FinalActivity (the afinal library is not served by any registry).
 * setContentView(int) injects every field annotated @ViewInject(id=...) in the activity's class
 * hierarchy with findViewById(id).
 */
public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initInjectedView(this);
	}

	private static void initInjectedView(Activity activity) {
		Class<?> c = activity.getClass();
		while (c != null && c != FinalActivity.class) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(activity, activity.findViewById(inject.id()));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
			c = c.getSuperclass();
		}
	}
}
