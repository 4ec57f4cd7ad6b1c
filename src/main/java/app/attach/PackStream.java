package app.attach;

/**
 * The binary stream the models save themselves to (pack) and restore themselves from (unpack).
 * A model reads its values back in the order it wrote them; the stream carries no names.
 * Each read takes a flag: true throws when the data runs out or is bad, false logs it and returns
 * the type's empty value. Several names stand for the same value kind (writeInt, writeInt32 and
 * putInt; writeBoolean and writeBool; readString and getString): the models call all of them.
 */
public abstract class PackStream {

    public abstract void writeInt(int value);

    public abstract void writeLong(long value);

    public abstract void writeDouble(double value);

    public abstract void writeBoolean(boolean value);

    /** A null string is written as length -1 and read back as null. */
    public abstract void writeString(String value);

    public abstract int readInt(boolean exception);

    public abstract long readLong(boolean exception);

    public abstract double readDouble(boolean exception);

    public abstract boolean readBoolean(boolean exception);

    public abstract String readString(boolean exception);

    public void writeInt32(int value) {
        writeInt(value);
    }

    public void putInt(int value) {
        writeInt(value);
    }

    public void writeBool(boolean value) {
        writeBoolean(value);
    }

    public void putString(String value) {
        writeString(value);
    }

    public int readInt32(boolean exception) {
        return readInt(exception);
    }

    public int getInt(boolean exception) {
        return readInt(exception);
    }

    public boolean readBool(boolean exception) {
        return readBoolean(exception);
    }

    public String getString(boolean exception) {
        return readString(exception);
    }

    // The one-letter names some models pack under: h, i, f, j write an int, a long, a boolean
    // and a string; c, d, a, e read them back.
    public void h(int value) {
        writeInt(value);
    }

    public void i(long value) {
        writeLong(value);
    }

    public void f(boolean value) {
        writeBoolean(value);
    }

    public void j(String value) {
        writeString(value);
    }

    public int c(boolean exception) {
        return readInt(exception);
    }

    public long d(boolean exception) {
        return readLong(exception);
    }

    public boolean a(boolean exception) {
        return readBoolean(exception);
    }

    public String e(boolean exception) {
        return readString(exception);
    }
}
