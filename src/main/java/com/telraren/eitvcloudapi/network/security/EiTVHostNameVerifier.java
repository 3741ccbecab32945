/*
 * Accepts an HTTPS host only when its name contains one of a fixed set of domain strings and the
 * platform's default verifier also accepts the session certificate for that name. Each decision is
 * logged at debug level.
 */
package com.telraren.eitvcloudapi.network.security;

import android.util.Log;

import com.telraren.eitvcloudapi.network.HttpRequester;

import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class EiTVHostNameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // The list is rebuilt on every call, and the first matching entry decides, since any match
        // returns at once.
        List<String> validHosts = new LinkedList<>();
        validHosts.add("api.iugu.com");
        validHosts.add("scontent.xx.fbcdn.net");
        validHosts.add("graph.facebook.com");
        validHosts.add("lh3.googleusercontent.com");
        validHosts.add("crashlytics.com");
        validHosts.add("cloudfront.net");
        validHosts.add("lookaside.facebook.com");
        validHosts.add("googlevideo.com");
        validHosts.add("www.youtube.com");
        validHosts.add("app.kryptool.io");
        validHosts.add("app.vindi.com.br");
        validHosts.add("sandbox-app.vindi.com.br");
        validHosts.add("amazonaws.com");
        validHosts.add("weplaystreaming.dev.br");
        validHosts.add("broadpeak-vcdn.com");
        validHosts.add("eitvcloud.com");
        // Adds a host name built from HttpRequester.SERVER, read anew on each call.
        validHosts.add(HttpRequester.SERVER + ".eitvcloud.com");

        // Matching is by substring, so "d1.cloudfront.net" passes through the "cloudfront.net"
        // entry. A null hostname would throw here.
        for(String validHost: validHosts){
            // The host must be listed and its certificate must match the host name
            if(hostname.contains(validHost) && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)){
                Log.d("EiTVHostNameVerifier", "EiTVHostNameVerifier: hostname: " + hostname + " - ALLOWED!");
                return true;
            }
        }

        // Reached when no entry both matches and passes the certificate check; an empty hostname
        // contains no entry and always ends here.
        Log.d("EiTVHostNameVerifier", "EiTVHostNameVerifier: hostname: " + hostname + " - NOT ALLOWED!");

        return false;
    }
}
