/*
 * Declares an empty marker annotation that is kept at runtime for reflection.
 */
package com.alladex.app.cyrinex.models.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Cacheable {}
