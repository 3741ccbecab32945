/*
 * Lets Glide read a ByteBuffer again from its start. Each rewindAndGet moves the position back to
 * 0 and returns the same buffer, so each reader sees the bytes from the start. The Factory builds
 * one rewinder for each ByteBuffer.
 */
package com.telraren.eitvplay.image;

import com.bumptech.glide.load.data.DataRewinder;

import java.nio.ByteBuffer;

public class ByteBufferRewinder implements DataRewinder<ByteBuffer> {
    private final ByteBuffer buffer;

    public ByteBufferRewinder(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public ByteBuffer rewindAndGet() {
        // Only the position is reset; the limit stays as it was, so bytes past it remain
        // unreadable.
        buffer.position(0);
        return buffer;
    }

    @Override
    public void cleanup() {
    }

    public static class Factory implements DataRewinder.Factory<ByteBuffer> {

        @Override
        public DataRewinder<ByteBuffer> build(ByteBuffer data) {
            return new ByteBufferRewinder(data);
        }

        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

    }
}
