/*
 * Declares an empty final class that has no fields or methods.
 */
package com.alladex.app.cyrinex.models.user;

public final class UserSettings {}
