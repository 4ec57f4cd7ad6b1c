/*
 * Declares an empty final class that has no fields or methods.
 */
package com.alladex.app.cyrinex.models.files.attach;

public final class AttachmentMeta {}
