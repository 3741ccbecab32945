package utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Identificador do aparelho enviado ao servidor, derivado do id da instalacao
 */
public class DeviceIdHelper {

    /**
     * Lowercase hex of the SHA-256 of the UTF-8 bytes: always 64 characters, and the same for the
     * same id. "%02x" keeps leading zeros and gives two digits for negative bytes.
     */
    public static String encode(String id) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(id.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
