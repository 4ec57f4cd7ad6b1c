package app.json.descriptors;

import app.json.encoding.FieldDescriptor;

/**
 * Stand-in for the JSON encoders library's map-entry field names: an entry is written as an
 * object with a "key" and a "value" field.
 */
public final class MapEntryFields {
    public static final FieldDescriptor KEY = FieldDescriptor.of("key");
    public static final FieldDescriptor VALUE = FieldDescriptor.of("value");

    private MapEntryFields() {
    }
}
