/*
 * Assigns annotated fields by reflection from a view tree, either an activity's decor view or any
 * given root, walking up from the target's runtime class.
 */
package com.lorbefen.mall.utils;

import android.app.Activity;
import android.view.View;

import com.lorbefen.mall.annotation.ViewInject;

import java.lang.reflect.Field;

/**
 * Fills @ViewInject fields (of the class and its superclasses) with the views of their ids.
 */
public class InjectUtils {

    public static void injectViews(Activity activity) {
        injectViews(activity, activity.getWindow().getDecorView());
    }

    public static void injectViews(Object target, View root) {
        // Stops before Object; a subclass's fields are set before those of its superclasses.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) continue;
                try {
                    field.setAccessible(true);
                    // An id not found under root sets the field to null; a view of an incompatible
                    // type makes Field.set throw IllegalArgumentException, which is not caught
                    // here.
                    field.set(target, root.findViewById(inject.value()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
