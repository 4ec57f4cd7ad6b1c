/*
 * Declares an empty final class that has no fields or methods.
 */
package com.alladex.app.cyrinex.models.base;

public final class BaseModelCompanion {}
