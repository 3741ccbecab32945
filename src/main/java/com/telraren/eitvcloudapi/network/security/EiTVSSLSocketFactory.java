/*
 * Wraps the platform's default TLS socket factory so that each socket it creates is limited to TLS
 * 1.2 and 1.3 and is checked by a trust manager that tests the leaf certificate's dates before
 * deferring to the platform trust store. The constructor builds an SSLContext around
 * getTrustManager and keeps that context's factory as the delegate. Each createSocket overload
 * asks the delegate for a socket, restricts its protocols, records it in lastSocket and returns
 * it, so closeLastSocket can later close only the newest one. getTrustManager is public and static
 * so a client builder can pass the same kind of trust manager alongside this factory.
 */
package com.telraren.eitvcloudapi.network.security;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class EiTVSSLSocketFactory  extends SSLSocketFactory {

    /**
     * Set once in the constructor; the cipher suite getters and every createSocket overload
     * forward to it.
     */
    private SSLSocketFactory delegate;
    /**
     * Overwritten by each createSocket call, so only the most recent socket can be closed through
     * closeLastSocket; null until the first socket is created.
     */
    private SSLSocket lastSocket;

    public EiTVSSLSocketFactory() {
        this.delegate = getSslContext().getSocketFactory();
    }

    private void enableTLSOnSocket(SSLSocket socket) {
        if(socket != null) {
            // TLS 1.2 and later only, with the context's default (strong) cipher suites
            List<String> protocols = new ArrayList<>();
            // If the socket supports neither TLSv1.2 nor TLSv1.3, an empty array is set and no
            // protocol stays enabled.
            for (String protocol : socket.getSupportedProtocols()) {
                // Example: supported {TLSv1, TLSv1.1, TLSv1.2, TLSv1.3} gives enabled {TLSv1.2,
                // TLSv1.3}.
                if (protocol.equals("TLSv1.2") || protocol.equals("TLSv1.3")) protocols.add(protocol);
            }
            socket.setEnabledProtocols(protocols.toArray(new String[0]));
            socket.setEnabledCipherSuites(delegate.getDefaultCipherSuites());
        }
    }

    /**
     * Any failure while building the context is rethrown as an unchecked RuntimeException, so the
     * constructor throws instead of returning a factory without a delegate.
     */
    private static SSLContext getSslContext() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; the custom trust manager
            // replaces the context's default one.
            sslContext.init(null, new TrustManager[]{getTrustManager()}, new SecureRandom());
            return sslContext;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns an X509TrustManager that checks for valid dates and for a chain trusted by the platform.
     */
    public static X509TrustManager getTrustManager() {
        // Stays null if the factory lookup or init throws, since both exceptions are only printed.
        TrustManager[] trustManagers = null;
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted CA
            // certificates.
            factory.init((KeyStore) null);
            trustManagers = factory.getTrustManagers();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

        X509TrustManager originalTrustManager = null;

        if (trustManagers != null) {
            // The first entry is cast directly, so a non-X509 manager in that slot would throw
            // ClassCastException.
            originalTrustManager = (X509TrustManager)trustManagers[0];
        }
        final X509TrustManager finalOriginalTrustManager = originalTrustManager;

        return new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] certificates, String s) throws CertificateException {
                if (finalOriginalTrustManager != null) {
                    try {
                        if (certificates != null && certificates.length > 0) {
                            certificates[0].checkValidity();
                        }
                        finalOriginalTrustManager.checkClientTrusted(certificates, s);
                    } catch (CertificateException e) {
                        e.printStackTrace();
                        throw e;
                    }
                }
            }

            public void checkServerTrusted(X509Certificate[] certificates, String s) throws CertificateException {
                if (finalOriginalTrustManager != null) {
                    try {
                        if (certificates != null && certificates.length > 0) {
                            // Only the leaf certificate's dates are checked against the current
                            // time; an expired or not-yet-valid certificate throws a
                            // CertificateException subclass, which the catch below logs.
                            certificates[0].checkValidity();
                        }
                        // Chain building and trust-anchor checks are left to the platform manager.
                        finalOriginalTrustManager.checkServerTrusted(certificates, s);
                    } catch (CertificateException e) {
                        e.printStackTrace();
                        // Rethrown after logging so the handshake still fails; the catch exists
                        // only to print the error.
                        throw e;
                    }
                }
            }

            public X509Certificate[] getAcceptedIssuers() {
                if (finalOriginalTrustManager != null) {
                    return finalOriginalTrustManager.getAcceptedIssuers();
                }

                // An empty array rather than null when no platform manager was obtained.
                return new X509Certificate[0];
            }
        };
    }

    public void closeLastSocket() {
        if(lastSocket != null) {
            try {
                // Linger of 5 seconds makes close block up to that long while unsent data is
                // delivered; lastSocket is not cleared, so a second call closes the same socket
                // again.
                lastSocket.setSoLinger(true, 5);
                lastSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over the already connected socket s; autoClose decides whether closing the
        // TLS socket also closes s.
        lastSocket =  (SSLSocket) this.delegate.createSocket(s, host, port, autoClose);
        enableTLSOnSocket(lastSocket);
        return lastSocket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    /**
     * Same pattern as the layered overload: the delegate connects, then protocols are restricted
     * before the socket is handed back.
     */
    @Override public Socket createSocket(String host, int port) throws IOException {
        lastSocket = (SSLSocket) this.delegate.createSocket(host, port);
        enableTLSOnSocket(lastSocket);
        return lastSocket;
    }

    @Override public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        lastSocket = (SSLSocket) this.delegate.createSocket(host, port, localHost, localPort);
        enableTLSOnSocket(lastSocket);
        return lastSocket;
    }

    @Override public Socket createSocket(InetAddress host, int port) throws IOException {
        lastSocket = (SSLSocket) this.delegate.createSocket(host, port);
        enableTLSOnSocket(lastSocket);
        return lastSocket;
    }

    @Override public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        lastSocket = (SSLSocket) this.delegate.createSocket(address, port, localAddress, localPort);
        enableTLSOnSocket(lastSocket);
        return lastSocket;
    }
}
