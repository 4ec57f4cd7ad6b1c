package app.json.encoding;

/**
 * Stand-in for the JSON encoders library's FieldDescriptor: the name a field is written under.
 */
public final class FieldDescriptor {
    public final String name;

    private FieldDescriptor(String name) {
        this.name = name;
    }

    public static FieldDescriptor of(String name) {
        return new FieldDescriptor(name);
    }
}
