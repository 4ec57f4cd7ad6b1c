package com.alladex.app.cyrinex.models.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a String field whose value is HTML: BaseModel.setHtmls parses it into a CharSequence
 * ahead of time. RUNTIME retention keeps it visible to reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface HtmlField {}
