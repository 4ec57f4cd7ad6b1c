package app.json;

import app.json.descriptors.MapEntryFields;
import app.json.encoding.EncodingException;
import app.json.encoding.FieldDescriptor;
import app.json.encoding.ObjectEncoder;
import app.json.encoding.ObjectEncoderContext;

import java.io.IOException;
import java.util.Map;

/**
 * Encoder whose behaviour is picked by kind: only 1 writes a map entry; every other kind rejects
 * the value with an EncodingException.
 */
public final class MapEntryEncoder implements ObjectEncoder {
    public final int kind;

    public MapEntryEncoder(int i) {
        this.kind = i;
    }

    @Override // app.json.encoding.ObjectEncoder
    public final void encode(Object obj, Object obj2) throws IOException {
        // Kinds 0 and default both throw, naming the value's class so the caller can see which
        // type lacks an encoder.
        switch (this.kind) {
            case 0:
                ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) obj2;
                throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
            case 1:
                Map.Entry entry = (Map.Entry) obj;
                ObjectEncoderContext objectEncoderContext2 = (ObjectEncoderContext) obj2;
                // Key is written before value, so the JSON object always lists the key field
                // first.
                Object key = entry.getKey();
                FieldDescriptor fieldDescriptor = MapEntryFields.KEY;
                objectEncoderContext2.add(fieldDescriptor, key);
                Object value = entry.getValue();
                FieldDescriptor fieldDescriptor2 = MapEntryFields.VALUE;
                objectEncoderContext2.add(fieldDescriptor2, value);
                return;
            default:
                ObjectEncoderContext objectEncoderContext3 = (ObjectEncoderContext) obj2;
                throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
        }
    }
}
