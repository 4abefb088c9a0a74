/*
 * Replacement of the xUtils 2 library (com.lidroid.xutils), written for this app: only what the app uses.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;
import com.lidroid.xutils.view.annotation.event.OnLongClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Sets the @ViewInject fields and wires the @OnClick, @OnLongClick and @OnFocusChange methods of a
 * handler and of its superclasses up to the Android framework classes. Views are looked up by id
 * in the activity's window or in the given root view; ids not found are skipped.
 */
public class ViewUtils {

	public static void inject(Activity activity) {
		// Unlike xUtils 2, whose inject also reads a @ContentView annotation on the class and sets
		// the activity's layout from it, this stub sets no layout. The activity must call
		// setContentView before this call; otherwise none of the ids is found in the decor view,
		// and every field and listener is skipped.
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(Object handler, View root) {
		for (Class<?> c = handler.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				View view = inject == null ? null : root.findViewById(inject.value());
				if (view != null) {
					try {
						field.setAccessible(true);
						field.set(handler, view);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
			for (Method method : c.getDeclaredMethods()) {
				OnClick click = method.getAnnotation(OnClick.class);
				OnLongClick longClick = method.getAnnotation(OnLongClick.class);
				OnFocusChange focusChange = method.getAnnotation(OnFocusChange.class);
				if (click == null && longClick == null && focusChange == null) {
					continue;
				}
				method.setAccessible(true);
				Listener listener = new Listener(handler, method);
				for (View view : views(root, click == null ? null : click.value())) {
					view.setOnClickListener(listener);
				}
				for (View view : views(root, longClick == null ? null : longClick.value())) {
					view.setOnLongClickListener(listener);
				}
				for (View view : views(root, focusChange == null ? null : focusChange.value())) {
					view.setOnFocusChangeListener(listener);
				}
			}
		}
	}

	private static boolean isFramework(Class<?> c) {
		String name = c.getName();
		return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
	}

	private static List<View> views(View root, int[] ids) {
		List<View> views = new ArrayList<View>();
		if (ids != null) {
			for (int id : ids) {
				View view = root.findViewById(id);
				if (view != null) {
					views.add(view);
				}
			}
		}
		return views;
	}

	/** Calls the annotated method with the listener's arguments. */
	private static class Listener implements View.OnClickListener, View.OnLongClickListener,
			View.OnFocusChangeListener {
		private final Object handler;
		private final Method method;

		Listener(Object handler, Method method) {
			this.handler = handler;
			this.method = method;
		}

		private Object invoke(Object... args) {
			try {
				return method.invoke(handler, args);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(cause);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public void onClick(View v) {
			invoke(v);
		}

		@Override
		public boolean onLongClick(View v) {
			return Boolean.TRUE.equals(invoke(v));
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			invoke(v, hasFocus);
		}
	}
}
