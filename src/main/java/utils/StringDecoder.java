package utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Decodes the encoded blobs the server sends inside users and channels (the Soldatec credentials and channel data):
 * Base64 of a UTF-8 JSON text.
 */
public class StringDecoder {

    public static String decode(String encoded) {
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
