package com.telraren.eitvplay.player;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;

/**
 * Reads a downloaded media (its file:// playlist and segments) from the device's storage.
 */
public class OfflineDataSourceFactory implements DataSource.Factory {

    @Override
    public DataSource createDataSource() {
        // Each call returns a new FileDataSource, so no reader is shared between loads.
        return new FileDataSource();
    }
}
