// Stand-in for xUtils 2's ViewUtils: sets an activity's @ContentView layout, fills @ViewInject
// fields and binds @OnClick methods by reflection, looking views up by id. A view that is not
// there (yet) leaves its field untouched and its method unbound.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.IntFunction;

public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Sets the layout of the activity's @ContentView once (while its content is still empty, so
     * a second call from a subclass keeps the views already filled in), then injects the
     * activity's own views.
     */
    public static void inject(Activity activity) {
        ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
        if (contentView != null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content == null || content.getChildCount() == 0) {
                activity.setContentView(contentView.value());
            }
        }
        inject(activity, activity::findViewById);
    }

    /** Injects the views found under view into target, e.g. a fragment or a list row's holder. */
    public static void inject(Object target, View view) {
        inject(target, view::findViewById);
    }

    private static void inject(Object target, IntFunction<View> finder) {
        for (Class<?> cls = target.getClass(); cls != null && !isFramework(cls); cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) {
                    continue;
                }
                View view = finder.apply(viewInject.value());
                if (view != null) {
                    try {
                        field.setAccessible(true);
                        field.set(target, view);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            for (Method method : cls.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                method.setAccessible(true);
                for (int id : onClick.value()) {
                    View view = finder.apply(id);
                    if (view != null) {
                        view.setOnClickListener(v -> invoke(method, target, v));
                    }
                }
            }
        }
    }

    private static boolean isFramework(Class<?> cls) {
        String name = cls.getName();
        return name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.");
    }

    private static void invoke(Method method, Object target, View view) {
        try {
            method.invoke(target, view);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
