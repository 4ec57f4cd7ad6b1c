// Stand-in for kotlin-reflect's DeclarationDescriptor of a child deserialization context
// (app.crashlytics.store.SettingsStore's deserializer role, createChildOf).
package app.descriptors.impl

import app.descriptors.DeclarationAnnotations

interface DescriptorsChild : DeclarationAnnotations
