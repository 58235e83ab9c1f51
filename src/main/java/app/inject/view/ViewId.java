/*
 * Runtime retention is needed because ViewInjector reads this annotation by reflection; value is
 * passed to findViewById.
 */
package app.inject.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记需要注入的视图字段，value 为视图 id（由 ViewInjector 通过反射赋值）
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewId {
    int value();
}
