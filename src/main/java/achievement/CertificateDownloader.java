/*
 * Single-method interface; implementers receive a description, file prefix, id and URL as strings.
 */
package achievement;

public interface CertificateDownloader {
    void download(String description, String filePrefix, String id, String url);
}
