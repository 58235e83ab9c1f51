/*
 * Fills @ViewId fields by reflection. Every entry point leads to inject(target, root), which walks
 * the target's class chain upward from the concrete class. For each annotated field it looks up
 * the id under root and assigns the view it finds. A missing view leaves the field untouched,
 * while a view of the wrong type throws.
 */
package app.inject.view;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * 按 @ViewId 注解给字段赋值。遍历目标类及其父类（框架类除外）；
 * 找不到对应 id 的视图时字段保持为 null。
 */
public final class ViewInjector {

    private ViewInjector() {
    }

    /** 自定义 View 在 inflate 到自身之后调用，注入它自己的字段 */
    public static void inject(View view) {
        inject(view, view);
    }

    /** 从 Activity 的内容视图中查找 */
    public static void inject(Activity activity) {
        // Searches from the decor view, so any id in the window is found. Call this after
        // setContentView, or the fields stay empty.
        inject(activity, activity.getWindow().getDecorView());
    }

    /** 从 root 中查找视图，赋给 target 的字段（Fragment、Dialog、ViewHolder 等） */
    public static void inject(Object target, View root) {
        if (target == null || root == null) {
            return;
        }
        Class<?> clazz = target.getClass();
        // The walk stops at the first class whose name starts with android., androidx. or java.
        // getDeclaredFields also returns private fields of each app class, which getFields would
        // miss.
        while (clazz != null && !isFrameworkClass(clazz)) {
            for (Field field : clazz.getDeclaredFields()) {
                ViewId viewId = field.getAnnotation(ViewId.class);
                if (viewId != null) {
                    setField(target, field, root.findViewById(viewId.value()));
                }
            }
            clazz = clazz.getSuperclass();
        }
    }

    private static void setField(Object target, Field field, View view) {
        // When no view is found the field keeps its current value, which is null on a new object,
        // rather than being reset.
        if (view == null) {
            return;
        }
        try {
            // Required for private and protected fields.
            field.setAccessible(true);
            field.set(target, view);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // field.set throws this when the view cannot be assigned to the field's type. It is
            // rethrown with the declaring class, field and view type so the layout mismatch is
            // visible. Access errors are only logged.
            throw new IllegalArgumentException("视图类型不匹配: " + field.getDeclaringClass().getName()
                    + "." + field.getName() + " <- " + view.getClass().getName(), e);
        }
    }

    private static boolean isFrameworkClass(Class<?> clazz) {
        String name = clazz.getName();
        return name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.");
    }
}
