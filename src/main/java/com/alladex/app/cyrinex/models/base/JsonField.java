package com.alladex.app.cyrinex.models.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RUNTIME retention keeps json() readable through reflection at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
// On a field: a Kotlin property's annotation then lands on its backing field, where the parser reads it.
@Target(ElementType.FIELD)
public @interface JsonField {
    String json() default "";
}
