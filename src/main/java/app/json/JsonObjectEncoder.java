package app.json;

import app.json.encoding.EncodingException;
import app.json.encoding.FieldDescriptor;
import app.json.encoding.ObjectEncoder;
import app.json.encoding.ObjectEncoderContext;
import app.json.encoding.ValueEncoder;
import app.json.encoding.ValueEncoderContext;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Writes values and fields straight into one JsonWriter; lookups in objectEncoders and
 * valueEncoders use the exact runtime class, so subclasses do not match.
 */
public final class JsonObjectEncoder implements ObjectEncoderContext, ValueEncoderContext {
    public final Map objectEncoders;
    public final Map valueEncoders;
    public final ObjectEncoder fallbackEncoder;
    public final boolean open;
    public final JsonWriter writer;
    public final boolean skipNulls;

    public JsonObjectEncoder(
            Writer writer,
            HashMap objectEncoders,
            HashMap valueEncoders,
            MapEntryEncoder mapEntryEncoder,
            boolean skipNulls) {
        this.open = true;
        this.writer = new JsonWriter(writer);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = mapEntryEncoder;
        this.skipNulls = skipNulls;
    }

    @Override // app.json.encoding.ObjectEncoderContext
    public final ObjectEncoderContext add(FieldDescriptor fieldDescriptor, Object obj)
            throws IOException {
        // Object fields go through encodeField, so skipNulls applies to them; the primitive
        // overloads below always write both name and value.
        encodeField(obj, fieldDescriptor.name);
        return this;
    }

    @Override // app.json.encoding.ObjectEncoderContext
    public final ObjectEncoderContext add(FieldDescriptor fieldDescriptor, boolean z)
            throws IOException {
        String str = fieldDescriptor.name;
        ensureOpen();
        // JsonWriter needs the name before the value inside an object, so these two writes must
        // stay in this order.
        this.writer.name(str);
        ensureOpen();
        this.writer.value(z);
        return this;
    }

    @Override // app.json.encoding.ValueEncoderContext
    public final ValueEncoderContext add(String str) throws IOException {
        ensureOpen();
        this.writer.value(str);
        return this;
    }

    @Override // app.json.encoding.ValueEncoderContext
    public final ValueEncoderContext add(boolean z) throws IOException {
        ensureOpen();
        this.writer.value(z);
        return this;
    }

    @Override // app.json.encoding.ObjectEncoderContext
    public final ObjectEncoderContext add(FieldDescriptor fieldDescriptor, double d)
            throws IOException {
        String str = fieldDescriptor.name;
        ensureOpen();
        this.writer.name(str);
        ensureOpen();
        this.writer.value(d);
        return this;
    }

    @Override // app.json.encoding.ObjectEncoderContext
    public final ObjectEncoderContext add(FieldDescriptor fieldDescriptor, long j)
            throws IOException {
        String str = fieldDescriptor.name;
        ensureOpen();
        this.writer.name(str);
        ensureOpen();
        this.writer.value(j);
        return this;
    }

    @Override // app.json.encoding.ObjectEncoderContext
    public final ObjectEncoderContext add(FieldDescriptor fieldDescriptor, int i) throws IOException {
        String str = fieldDescriptor.name;
        ensureOpen();
        this.writer.name(str);
        ensureOpen();
        this.writer.value(i);
        return this;
    }

    /**
     * Checks run in a fixed order: null, Number, arrays, Collection, Map, object encoders, value
     * encoders, enums, then the fallback. A registered encoder for a Collection or Map type is
     * never reached, while one for an enum type overrides the name or number output.
     */
    public final JsonObjectEncoder encodeValue(Object obj) throws IOException {
        if (obj == null) {
            this.writer.nullValue();
            return this;
        }
        if (obj instanceof Number) {
            Number number = (Number) obj;
            this.writer.value(number);
            return this;
        }
        boolean isArray = obj.getClass().isArray();
        JsonWriter jsonWriter = this.writer;
        if (isArray) {
            // byte arrays become one Base64 string rather than a JSON array of numbers.
            if (!(obj instanceof byte[])) {
                jsonWriter.beginArray();
                if (obj instanceof int[]) {
                    for (int i : (int[]) obj) {
                        jsonWriter.value(i);
                    }
                } else if (obj instanceof long[]) {
                    for (long j : (long[]) obj) {
                        ensureOpen();
                        jsonWriter.value(j);
                    }
                } else if (obj instanceof double[]) {
                    for (double d : (double[]) obj) {
                        jsonWriter.value(d);
                    }
                } else if (obj instanceof boolean[]) {
                    for (boolean z : (boolean[]) obj) {
                        jsonWriter.value(z);
                    }
                } else {
                    if (obj instanceof Number[]) {
                        for (Number number2 : (Number[]) obj) {
                            encodeValue(number2);
                        }
                    } else {
                        // Any other array, including nested arrays, recurses element by element.
                        for (Object obj2 : (Object[]) obj) {
                            encodeValue(obj2);
                        }
                    }
                }
                jsonWriter.endArray();
                return this;
            }
            byte[] bArr = (byte[]) obj;
            ensureOpen();
            // Flag 2 is Base64.NO_WRAP, so the string has no line breaks inside the JSON value.
            jsonWriter.value(Base64.encodeToString(bArr, 2));
            return this;
        }
        if (obj instanceof Collection) {
            Collection collection = (Collection) obj;
            jsonWriter.beginArray();
            Iterator it = collection.iterator();
            while (it.hasNext()) {
                encodeValue(it.next());
            }
            jsonWriter.endArray();
            return this;
        }
        if (obj instanceof Map) {
            jsonWriter.beginObject();
            Map map = (Map) obj;
            // Each entry becomes a field named by its key; a non-String key fails the cast and
            // surfaces as an EncodingException that names the key and its type.
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                Object key = entry.getKey();
                try {
                    encodeField(entry.getValue(), (String) key);
                } catch (ClassCastException e) {
                    throw new EncodingException(
                            String.format(
                                    "Only String keys are currently supported in maps, got %s of"
                                        + " type %s instead.",
                                    key, key.getClass()),
                            e);
                }
            }
            jsonWriter.endObject();
            return this;
        }
        ObjectEncoder objectEncoder = (ObjectEncoder) this.objectEncoders.get(obj.getClass());
        if (objectEncoder != null) {
            // Object encoders write only fields, so the braces are opened and closed here around
            // them.
            jsonWriter.beginObject();
            objectEncoder.encode(obj, this);
            jsonWriter.endObject();
            return this;
        }
        ValueEncoder valueEncoder = (ValueEncoder) this.valueEncoders.get(obj.getClass());
        if (valueEncoder != null) {
            // Value encoders write a bare value with no surrounding object.
            valueEncoder.encode(obj, this);
            return this;
        }
        if (obj instanceof Enum) {
            // IntEnum constants are written as their number; other enums as their name, so
            // renaming a constant changes the output.
            if (obj instanceof IntEnum) {
                IntEnum intEnum = (IntEnum) obj;
                int number3 = intEnum.getNumber();
                ensureOpen();
                jsonWriter.value(number3);
            } else {
                String name = ((Enum) obj).name();
                ensureOpen();
                jsonWriter.value(name);
            }
            return this;
        }
        // Fallback encoder gets the same braces as a registered object encoder.
        jsonWriter.beginObject();
        this.fallbackEncoder.encode(obj, this);
        jsonWriter.endObject();
        return this;
    }

    public final JsonObjectEncoder encodeField(Object obj, String str) throws IOException {
        // With skipNulls a null field is dropped entirely, name included; without it the name is
        // written followed by JSON null.
        boolean z = this.skipNulls;
        JsonWriter jsonWriter = this.writer;
        if (z) {
            if (obj == null) {
                return this;
            }
            ensureOpen();
            jsonWriter.name(str);
            encodeValue(obj);
            return this;
        }
        ensureOpen();
        jsonWriter.name(str);
        if (obj == null) {
            jsonWriter.nullValue();
            return this;
        }
        encodeValue(obj);
        return this;
    }

    /**
     * Throws IllegalStateException whenever open is false; every write is meant to be preceded by
     * this check.
     */
    public final void ensureOpen() {
        if (this.open) {
            return;
        }
        throw new IllegalStateException(
                "Parent context used since this context was created. Cannot use this context"
                        + " anymore.");
    }
}
