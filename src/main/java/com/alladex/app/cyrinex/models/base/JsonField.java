package com.alladex.app.cyrinex.models.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * RUNTIME retention keeps json() readable through reflection at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonField {
    String json() default "";
}
