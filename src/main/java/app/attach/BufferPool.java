package app.attach;

import java.util.ArrayList;

/**
 * Reuses the buffers models pack into when they are written to the database: obtain hands out an
 * empty buffer of at least the asked size, release takes it back. getFreeBuffer and putFreeBuffer
 * are the same two calls under the names other callers use.
 */
public class BufferPool {

    /** At most this many free buffers are kept. */
    private static final int MAX_FREE = 8;

    private final ArrayList<BufferHandle> free = new ArrayList<>();

    public synchronized BufferHandle obtain(int size) {
        for (int i = 0; i < free.size(); i++) {
            BufferHandle handle = free.get(i);
            if (handle.buffer.capacity() >= size) {
                free.remove(i);
                handle.reset();
                return handle;
            }
        }
        return new BufferHandle(size);
    }

    public synchronized void release(BufferHandle handle) {
        if (handle != null && free.size() < MAX_FREE && !free.contains(handle)) {
            handle.reset();
            free.add(handle);
        }
    }

    public BufferHandle getFreeBuffer(int size) {
        return obtain(size);
    }

    public void putFreeBuffer(BufferHandle handle) {
        release(handle);
    }
}
