/*
 * Declares an empty final class that has no fields or methods.
 */
package com.alladex.app.cyrinex.models.services;

public final class ServiceConfig {}
