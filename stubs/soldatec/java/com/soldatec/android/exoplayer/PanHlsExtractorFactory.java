package com.soldatec.android.exoplayer;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaChunkExtractor;
import com.google.android.exoplayer2.util.TimestampAdjuster;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Soldatec's HLS extractor factory (com.soldatec.android.exoplayer.PanHlsExtractorFactory, part of the
 * vendor's DRM SDK, which can't be had), whose extractors descramble the TS segments of a DRM channel through
 * libpandrm. The stand-in streams are not scrambled: ExoPlayer's default HLS extractors read them.
 */
public class PanHlsExtractorFactory implements HlsExtractorFactory {

    private final HlsExtractorFactory extractors = new DefaultHlsExtractorFactory();

    @Override
    public HlsMediaChunkExtractor createExtractor(Uri uri, Format format, List<Format> muxedCaptionFormats,
                                                  TimestampAdjuster timestampAdjuster, Map<String, List<String>> responseHeaders,
                                                  ExtractorInput sniffingExtractorInput) throws IOException {
        return extractors.createExtractor(uri, format, muxedCaptionFormats, timestampAdjuster, responseHeaders, sniffingExtractorInput);
    }
}
