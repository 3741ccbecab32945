/*
 * Wraps a byte array as a Glide Resource, so raw bytes can pass through Glide's pipeline. The
 * array's length is reported as the resource size.
 */
package com.telraren.eitvplay.image;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

public class ByteArrayFetcher implements Resource<byte[]> {
    private final byte[] data;

    public ByteArrayFetcher(byte[] data) {
        // A null array is refused at once with a NullPointerException.
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    public void recycle() {
    }

    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        // Hands back the same array that was wrapped, not a copy.
        return data;
    }

    @Override
    public int getSize() {
        return data.length;
    }
}
