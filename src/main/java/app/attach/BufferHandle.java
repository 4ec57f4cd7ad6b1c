package app.attach;

import android.util.Log;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * A PackStream over a byte buffer. In counting mode (justCalc) nothing is stored and length adds
 * up the bytes a pack would take, so a buffer of the right size can be taken from the pool.
 * Layout: int 4 bytes, long and double 8 (little-endian), boolean 1 byte, string its UTF-8 length
 * as an int (-1 for null) and the bytes.
 */
public class BufferHandle extends PackStream {

    public ByteBuffer buffer;

    /** Counting mode: only length grows. */
    public boolean justCalc;

    /** The bytes counted in counting mode. */
    public int length;

    /** A stream to count with (see isCounting) or to write to a growing buffer. */
    public BufferHandle() {
        this(64);
    }

    /** An empty stream to write up to capacity bytes (it grows when a model needs more). */
    public BufferHandle(int capacity) {
        buffer = ByteBuffer.allocate(Math.max(capacity, 16)).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** A stream that reads the given bytes, for example a row's blob; null reads as empty. */
    public BufferHandle(byte[] data) {
        buffer = ByteBuffer.wrap(data == null ? new byte[0] : data).order(ByteOrder.LITTLE_ENDIAN);
    }

    public int getSize() {
        return length;
    }

    public void setSize(int size) {
        length = size;
    }

    public boolean isCounting() {
        return justCalc;
    }

    public void setCounting(boolean counting) {
        justCalc = counting;
    }

    /** The bytes written so far. */
    public byte[] toByteArray() {
        byte[] bytes = new byte[buffer.position()];
        System.arraycopy(buffer.array(), buffer.arrayOffset(), bytes, 0, bytes.length);
        return bytes;
    }

    public byte[] rawData() {
        return toByteArray();
    }

    /** Back to an empty stream, for the pool to hand out again. */
    public void reset() {
        buffer.clear();
        justCalc = false;
        length = 0;
    }

    private void ensure(int count) {
        if (buffer.remaining() < count) {
            ByteBuffer larger = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, buffer.position() + count))
                    .order(ByteOrder.LITTLE_ENDIAN);
            buffer.flip();
            larger.put(buffer);
            buffer = larger;
        }
    }

    @Override
    public void writeInt(int value) {
        if (justCalc) {
            length += 4;
        } else {
            ensure(4);
            buffer.putInt(value);
        }
    }

    @Override
    public void writeLong(long value) {
        if (justCalc) {
            length += 8;
        } else {
            ensure(8);
            buffer.putLong(value);
        }
    }

    @Override
    public void writeDouble(double value) {
        if (justCalc) {
            length += 8;
        } else {
            ensure(8);
            buffer.putDouble(value);
        }
    }

    @Override
    public void writeBoolean(boolean value) {
        if (justCalc) {
            length += 1;
        } else {
            ensure(1);
            buffer.put((byte) (value ? 1 : 0));
        }
    }

    @Override
    public void writeString(String value) {
        if (value == null) {
            writeInt(-1);
            return;
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeInt(bytes.length);
        if (justCalc) {
            length += bytes.length;
        } else {
            ensure(bytes.length);
            buffer.put(bytes);
        }
    }

    private RuntimeException failed(String what, boolean exception, Exception cause) {
        if (exception) {
            return new RuntimeException("read " + what + " error", cause);
        }
        Log.e("BufferHandle", "read " + what + " error");
        return null;
    }

    @Override
    public int readInt(boolean exception) {
        try {
            return buffer.getInt();
        } catch (BufferUnderflowException e) {
            RuntimeException error = failed("int", exception, e);
            if (error != null) throw error;
            return 0;
        }
    }

    @Override
    public long readLong(boolean exception) {
        try {
            return buffer.getLong();
        } catch (BufferUnderflowException e) {
            RuntimeException error = failed("long", exception, e);
            if (error != null) throw error;
            return 0;
        }
    }

    @Override
    public double readDouble(boolean exception) {
        try {
            return buffer.getDouble();
        } catch (BufferUnderflowException e) {
            RuntimeException error = failed("double", exception, e);
            if (error != null) throw error;
            return 0;
        }
    }

    @Override
    public boolean readBoolean(boolean exception) {
        try {
            return buffer.get() != 0;
        } catch (BufferUnderflowException e) {
            RuntimeException error = failed("boolean", exception, e);
            if (error != null) throw error;
            return false;
        }
    }

    @Override
    public String readString(boolean exception) {
        int start = buffer.position();
        try {
            int size = buffer.getInt();
            if (size == -1) {
                return null;
            }
            if (size < 0 || size > buffer.remaining()) {
                throw new BufferUnderflowException();
            }
            byte[] bytes = new byte[size];
            buffer.get(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (BufferUnderflowException e) {
            buffer.position(start);
            RuntimeException error = failed("string", exception, e);
            if (error != null) throw error;
            return "";
        }
    }
}
