/*
 * Declares the DRM client's API: setup through init overloads, then login credentials or an
 * activation code, server calls whose results reach an ICasFunctionCaller, stream URL lookups, and
 * transport-stream descrambling and chunk decryption. Setup, teardown and credential methods may
 * throw DrmException.
 */
package com.soldatec.android.drm;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

public interface ISoldatecDrm
{
    /**
     * Fixed code strings for local conditions: failed login, malformed URL or answer, I/O failure,
     * unknown error, missing initialization, repersonalization needed or forced, and a busy
     * responsible server.
     */
    public static final String LOCAL_ERROR_COULD_NOT_LOG_IN = "could_not_log_in";
    public static final String LOCAL_ERROR_MALFORMED_URL_EXCEPTION = "malformed_url_exception";
    public static final String LOCAL_ERROR_IO_EXCEPTION = "io_exception";
    public static final String LOCAL_ERROR_MALFORMED_ANSWER = "malformed_answer";
    public static final String LOCAL_ERROR_UNKOWN_ERROR = "unknown_error";
    public static final String LOCAL_ERROR_DRM_NOT_INITIALIZED = "drm_not_initialized";
    public static final String LOCAL_ERROR_HASHMISMATCH_REPERSONALIZE = "hash_mismatch_repersonalize";
    public static final String LOCAL_ERROR_FORCE_REPERSONALIZATION = "force_repersonalize";
    public static final String LOCAL_BUSY_UPDATING_RESPONSIBLE_SERVER = "busy_responsible_server";

    /**
     * The first overload takes an API token. The others take a pans value with software name and
     * version, and the last also an int appBehaviorFlags, the same type getAppBehaviorFlags
     * returns.
     */
    void init(Context context, String eitvUserGroup, String language, String hardwareId, String apiToken) throws DrmException;
    void init(Context context, String pans, String eitvUserGroup, String language, String hardwareId, String softwareName, String softwareVersion) throws DrmException;
    void init(Context context, String pans, String eitvUserGroup, String language, String hardwareId, String softwareName, String softwareVersion, int appBehaviorFlags) throws DrmException;
    int getAppBehaviorFlags();

    void destroy() throws DrmException;
    void deinit() throws DrmException;
    boolean isInitialized();
    List<String> getServerUrls();

    boolean isLoginCredentialsSet();
    boolean isActivationCodeSet();
    boolean isPersonalized();

    void setLoginCredentials(String email, String password) throws DrmException;
    void setActivationCode(String code) throws DrmException;
    String getBoxMAC();
    String getBoxSerial();

    void verifyLoginCredentials(ICasFunctionCaller callback, String eventId, int connectionTimeout, int readTimeout);

    /**
     * Each overload adds arguments to the one before: a server URL with connect and read timeouts
     * in milliseconds, then a repersonalize-if-needed flag. All return void, so results come only
     * through the callback.
     */
    void callCasFunction(ICasFunctionCaller callback, String function_name, HashMap<String, String> json_object);
    void callCasFunction(ICasFunctionCaller callback, String function_name, HashMap<String, String> json_object, String server_url, int connect_timeout_ms, int read_timeout_ms);
    void callCasFunction(ICasFunctionCaller callback, String function_name, HashMap<String, String> json_object, String server_url, int connect_timeout_ms, int read_timeout_ms, boolean repersonalize_if_necessary);

    String getTopLevelStreamM3u8Url(String eventId);
    String getTopLevelCatchupM3u8Url(int startTimeStamp);
    String getTopLevelVodM3u8Url(int programCleardownId);
    String getVersion();
    String getResponsibleServer();

    /**
     * Descrambler and chunk-decryption methods return int and share an int id between their open,
     * data and close calls.
     */
    int openTSDescrambler(String eventId, int caSystemId);
    int enqueueDequeueTSDescrData(int descramblerId, byte[] tsData, int nrOfBytes);
    int closeTSDescrambler(int descramblerId);

    int openDecryptChunkStream(int caSystemId);
    int decryptChunkStream(int descryptId, int dataPoolSize, byte[] dataPool, int tailSize, byte[] tail, boolean isTsAlignedHint);
    int decryptChunk(int descryptId, byte[] chunk, byte[] iv);
    int closeDecryptChunkStream(int descryptId);
}
