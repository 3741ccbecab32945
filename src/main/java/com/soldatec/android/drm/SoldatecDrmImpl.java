/*
 * Bridges a Java DRM API to a native library. The static block loads the library, and most public
 * methods forward directly to native declarations. The private methods cvr, r and w are called
 * back from native code to do HTTP requests and to read, write or delete chunk files in
 * app-private storage. init checks the environment and its inputs, stores the Context in
 * appContext and then calls nativeInit; appContext is reset to null if nativeInit fails. The
 * chunk-file helpers and destroy name their files from a source id and the responsible server id
 * supplied by native code, so they need appContext from a successful init.
 */
package com.soldatec.android.drm;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

final class SoldatecDrmImpl implements ISoldatecDrm{

		
	/**
	 * Assigned by init and reset to null when nativeInit fails; r, w and destroy use it to reach
	 * the app's private files, and getResponsibleServer returns an empty string while it is null.
	 */
	private Context appContext = null;

	
	static {
        // A load failure is only logged, so the class itself still loads; any later call to a
        // native method would then throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("pandrm");
        } catch (Throwable e) {
        	Log.e("PanDRMImpl", "Cannot load the native DRM library", e);
        }
    }
	
	
	/**
	 * Tests if an emulator is used instead a real ( native ) device
	 * 
	 * returns true if an emulator is used instead of a real device 
	 */
	public static boolean isEmulator() {
	    // Any single match of these build properties counts as an emulator; init rejects the
	    // device on a match unless flag bit 1 is passed.
	    return Build.FINGERPRINT.startsWith("generic")
	            || Build.FINGERPRINT.startsWith("unknown")
	            || Build.MODEL.contains("google_sdk")
	            || Build.MODEL.contains("Emulator")
	            || Build.MODEL.contains("Android SDK built for x86")
	            || Build.MANUFACTURER.contains("Genymotion")
	            || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
	            || "google_sdk".equals(Build.PRODUCT);
	}
	
	
	
	/**
	 * Will send the given url and postData to the server and will return the server response.
	 * Called from native code.
	 * 
	 * @param url The url as utf8 
	 * @param postData The post data as utf8. 
	 * 				   If this is empty a GET request will be send instead of a POST request
	 * @return The server's answer as utf8 
	 */
	private byte[] cvr(byte[] url, byte[] postData) {

		// Declared outside the try so the finally block can close whatever was opened before a
		// failure.
		HttpURLConnection connection = null;
        OutputStream os = null;
        DataInputStream inStream = null;
        BufferedWriter writer = null;
	
        try {
        	// A null or empty url yields null, the same result the native caller gets for every
        	// network failure caught below.
        	if (url == null) return null;
        	if (url.length <= 0 ) return null;
        	
        	// Decoded with the platform default charset, which is UTF-8 on Android, matching the
        	// UTF-8 input described above.
        	String sUrl = new String(url);
        	String sPostData = postData != null ? new String(postData) : "";
            URL murl = new URL(sUrl);
            connection = (HttpURLConnection) murl.openConnection();
            
            // Only a non-empty body switches to POST; otherwise the connection keeps its default
            // GET method.
            if (postData!=null && postData.length > 0) {
	            connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);
	            connection.setRequestProperty ("Accept-Charset", "UTF-8");
	            connection.setRequestProperty ("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
	            // A chunk length of 0 lets the platform choose its default chunk size, so the body
	            // length need not be known before sending.
	            connection.setChunkedStreamingMode(0);
	   
	            os = connection.getOutputStream();
	            writer = new BufferedWriter(new OutputStreamWriter(os));
	            // Two newlines are appended to the body, and closing the writer here ends the
	            // request body before the response is read.
	            writer.write(sPostData + "\n\n");
	            writer.flush();
	            writer.close();
            }

            inStream = new DataInputStream(connection.getInputStream());
            
            // The \A delimiter matches only at the start of input, so one next() call returns the
            // whole stream as a single token; an empty response leaves hasNext false and gives an
            // empty string.
            Scanner s = new Scanner(inStream).useDelimiter("\\A");
            String sRetString = (s.hasNext() ? s.next() : "");

            // HttpURLConnection throws IOException from getInputStream for status codes 400 and
            // above, so such responses come back to the native caller as null rather than as
            // bytes.
            return sRetString.getBytes();

        } catch (MalformedURLException e) {
            // Each caught failure is printed and falls through to the null return after the
            // finally block runs.
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
        	
        	// Each close sits in its own try so one failure does not stop the others; on the POST
        	// path the writer is already closed, and closing it again has no effect.
        	try { if (inStream != null) inStream.close(); } catch (Exception e) {}
        	
        	try { if (os != null) os.close(); } catch (Exception e) {}
        	
        	try { if (writer != null) writer.close(); } catch (Exception e) {}
        	
            // Runs on success and failure alike, releasing the connection after the streams are
            // closed.
            if (connection != null) connection.disconnect();
            
        }
        
        return null;        
	}

	
	
	/**
	 * Reads the chunk file of sourceId for the responsible server. Called from native code.
	 * @param sourceId 
	 * @param chunk Will contain the file data
	 * @param dataLength Size of chunk
	 * @return Returns 0 on success, otherwise an error code
	 */
	private int r(int sourceId, byte[] chunk, int dataLength) {
		
		// A non-positive length counts as success with nothing read.
		if (dataLength <= 0) return 0;
		// Error 6 means the buffer cannot hold the requested bytes. Other codes here: 1 file
		// missing, 2 I/O error or no responsible server, 3 end of file before dataLength bytes, 4
		// timeout.
		if (chunk.length < dataLength) return 6;
		
		// The 30 second limit is measured from entry and checked only after each read returns, so
		// a single blocking read is not cut short.
		long timeoutTimer = System.currentTimeMillis();
		long timeout = 30 * 1000; // 30 s 
		// ms / 1000 = s
		
		FileInputStream inputStream = null;
		
		try {

			
			String responsibleServerId = nativeGetResponsibleServerId();
			if ( responsibleServerId.isEmpty() ) return 2;
			// For example, sourceId 2 with responsible server id "abc" gives ".pd2_abc" in the
			// app's private files directory, the same name w writes and destroy deletes.
			String filename = ".pd"+sourceId+"_"+responsibleServerId;
			
			inputStream = appContext.openFileInput(filename);
			
			int bytesRead = 0;
			int offset = 0;
			
			// Loops because read may deliver fewer bytes than requested; it stops once dataLength
			// bytes are in chunk or the stream reports end of file.
			while (bytesRead != -1 && offset < dataLength) {
				
				bytesRead = inputStream.read(chunk, offset, dataLength-offset);
				offset += bytesRead;
				
				if ( (System.currentTimeMillis() - timeoutTimer) > timeout) return 4;    // Timeout: return error code and exit

			}
			
			// A short file is an error, because the caller must receive exactly dataLength bytes.
			if ( bytesRead == -1 ) return 3;    // EOF
			
			return 0;
			
		} catch (FileNotFoundException e) {

			
			// No chunk file exists yet for this source id and server.
			return 1;
			
		} catch (IOException e) {

			
			return 2;  // Generic error
			
		} finally {
			
			try { if (inputStream!=null) inputStream.close(); } catch (Exception e) {}

		}
		
	}
	
	
	
	/**
	 * Write data to the chunk file of sourceId for the responsible server. Called from native code.
	 * @param sourceId Id of the chunk file
	 * @param chunk Represents the data to write
	 * @param dataLength amount of data to write in chunk
	 * @return Returns 0 on success, otherwise an error code
	 */
	private int w(int sourceId, byte[] chunk, int dataLength) {
		
		FileOutputStream outputStream = null;
		
		try {
			
			// A non-positive length asks for the chunk file to be deleted rather than written
			// empty; this path does not check the server id for emptiness.
			if (dataLength<=0) {
				// Delete chunk 
				String filename = ".pd"+sourceId+"_"+nativeGetResponsibleServerId();
				
				appContext.deleteFile(filename);
				return 0;
			}
			
			// Error 5 here, whereas r uses 6 for the same undersized-buffer case.
			if (chunk.length < dataLength) return 5;
			

			String responsibleServerId = nativeGetResponsibleServerId();
			if ( responsibleServerId.isEmpty() ) return 2;
			String filename = ".pd"+sourceId+"_"+responsibleServerId;
			
			
			// MODE_PRIVATE truncates any existing file, so each call replaces the whole chunk
			// instead of appending to it.
			outputStream = appContext.openFileOutput(filename, Context.MODE_PRIVATE);
			outputStream.write(chunk, 0, dataLength);
			
		} catch (FileNotFoundException e) {

			
			return 1;
			
		} catch (IOException e) {

			
			return 2;  // Generic error
			
		} finally {
			
			// The stream is closed on every path, including the early error returns.
			try { if (outputStream!=null) outputStream.close(); } catch (Exception e) {}

		}
		
		return 0;
		
	}
	


    /**
     * Maps a native status code to message text; deinit uses it for its exception message.
     */
    native static String nativeTranslateErrorCode( int code);
    
    static native String nativeGetDrmVersion();
   
    /**
     * Returns 0 on success; init passes the prefixed device id and the package name along with its
     * validated inputs, and the two discovery values may be null.
     */
    native private int nativeInit( String deviceId
                             , String vendor
                             , String branding
                             , String appVersion
                             , String minOsVersion
                             , String packageName
                             , String discoveryMode
                             , String discoveryHint
                             );

    native private int nativeDeinit();

    native private boolean nativeVerifyLoginCredentials( CasFunctionCallbackBridge callback
                               , String               menuSessId
                               , int                  menuId
                               , int                  level
                               );

    native private boolean nativeSetLoginCredentials( String username
                               , String password
                               );
    
    native private boolean nativeSetActivationCode( String activationCode
                               );
    
    
    native private boolean nativeIsInitialized();
    native private boolean nativeIsLoginCredentialsSet();
    native private boolean nativeIsPersonalized();
    native private boolean nativeIsActivationCodeSet();
    
    native static int nativeOpenTSDescrambler( String localUrl
                              , int redundantLog
                              );

    /**
     * The descrHandle taken by this and the chunk decryption calls below is passed through
     * unchanged by the public wrappers.
     */
    native static int nativeEnqueueDequeueTSDescrData( int    descrHandle
                              , byte[] inout_Data
                              , int inDataLength
                              );

    native static int nativeCloseTSDescrambler( int descrHandle
                               );

    native static int nativeDecryptChunk( int descrHandle
                         , byte[] dataInOut
                         , byte[] outParam
                         );

    native static int nativeOpenDecryptChunkStream( int descrHandle
                                 );

    native static int nativeDecryptChunkStream( int descrHandle
                               , int cmd
                               , byte[] data
                               , int dataLength
                               , byte[] outParam
                               , boolean initLastChunk
                               );
    
    native static int nativeCloseDecryptChunkStream( int descrHandle
                                  );

    native static String nativeGetBoxSerial();
    native static String nativeGetBoxMAC();

    /**
     * Declared void, so results reach the caller through the CasFunctionCallbackBridge rather than
     * a return value.
     */
    private native void nativeCallCASFunction(
            CasFunctionCallbackBridge callback,
            String function,
            String paramsJson,
            String menuSessId,
            int menuId,
            int level,
            boolean genSession
    );
    
    native static String nativeGetTopLevelStreamM3U8URL(String streamIdStr);
    
    native static String nativeGetTopLevelVODM3U8URL(int vodId);

    native static String nativeGetTopLevelCatchupM3U8URL(int timestamp);
    
    /**
     * Its result forms part of every chunk file name used by r, w and destroy.
     */
    native static String nativeGetResponsibleServerId();
    native static String nativeGetResponsibleServer();
    native static String nativeGetServerUrls();


	@Override
	public int getAppBehaviorFlags() {
		// Reads the flags field of the AppBehaviorFlags singleton each time it is called.
		return AppBehaviorFlags.getInstance().flags;
	}


	@Override
	public void callCasFunction(ICasFunctionCaller callback,
			String casFunction, HashMap<String, String> casFunctionParams,
			String menuSessId, int menuId, int level) {
		// Delegates to the full overload with genSession false.
		callCasFunction(callback, casFunction, casFunctionParams, menuSessId, menuId, level, false);
	}


	@Override
	public void callCasFunction(ICasFunctionCaller callback,
			String casFunction, HashMap<String, String> casFunctionParams) {
		// Defaults are no menu session, menuId -1, level 0 and genSession false.
		callCasFunction(callback, casFunction, casFunctionParams, null, -1, 0, false);
	}


	@Override
	public void callCasFunction(ICasFunctionCaller callback,
			String casFunction, HashMap<String, String> casFunctionParams,
			String menuSessId, int menuId, int level, boolean genSession) {

        // A null params map leaves the object empty, so native code receives "{}" in that case.
        JSONObject json = new JSONObject();
        if (casFunctionParams != null) {
            try {
                for (Map.Entry<String, String> entry : casFunctionParams.entrySet())
                    json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                // On a conversion failure the method returns without calling native code, so the
                // callback is never invoked.
                Log.e("PanDRMImpl","Exception converting params as json: "+e.getMessage());
                return;
            }
        }
        

		// Wraps the caller's interface in the bridge type that native code calls back into.
		CasFunctionCallbackBridge cb = new CasFunctionCallbackBridge(callback);
		nativeCallCASFunction(cb, casFunction, json.toString(), menuSessId, menuId, level, genSession);	
	}


	@Override
	public void destroy() throws DrmException {
		
		// Requires appContext from a successful init, because the chunk files live in that
		// context's storage.
		if (appContext == null) throw new DrmException("Not initialized");
		
		String suffix = "_"+nativeGetResponsibleServerId();
		// Deletes the chunk files for source ids 0 through 4 of the current responsible server,
		// then deinitializes native code, which may throw.
		appContext.deleteFile(".pd0"+suffix);
		appContext.deleteFile(".pd1"+suffix);
		appContext.deleteFile(".pd2"+suffix);
		appContext.deleteFile(".pd3"+suffix);
		appContext.deleteFile(".pd4"+suffix);
		deinit();
		
	}


	@Override
	public List<String> getServerUrls() {
		// Native code returns all URLs as one space-separated string, so "a b" becomes [a, b];
		// Arrays.asList gives a fixed-size list.
		return Arrays.asList( nativeGetServerUrls().split(" ") );
	}


	@Override
	public String getResponsibleServer() {
		// Before init, an empty string is returned without calling native code.
		if (appContext == null) return "";
		return nativeGetResponsibleServer();
	}


	@Override
	public String getTopLevelCatchupM3u8Url(int cpTimestamp) {
		return nativeGetTopLevelCatchupM3U8URL(cpTimestamp);
	}


	@Override
	public String getTopLevelStreamM3u8Url(String streamId) {
		return nativeGetTopLevelStreamM3U8URL(streamId);
	}


	@Override
	public String getTopLevelVodM3u8Url(int vodId) {
		return nativeGetTopLevelVODM3U8URL(vodId);
	}


	@Override
	public String getBoxSerial() {
		return nativeGetBoxSerial();
	}


	@Override
	public String getBoxMAC() {
		return nativeGetBoxMAC();
	}


	@Override
	public int closeDecryptChunkStream(int descrHandle) {
		return nativeCloseDecryptChunkStream(descrHandle);
	}


	@Override
	public int closeTSDescrambler(int descrHandle) {
		return nativeCloseTSDescrambler(descrHandle);
	}


	@Override
	public int decryptChunk(int descrHandle, byte[] dataInOut, byte[] outParam) {
		return nativeDecryptChunk(descrHandle, dataInOut, outParam);
	}


	@Override
	public int decryptChunkStream(int descrHandle, int cmd, byte[] data,
			int dataLength, byte[] outParam, boolean initLastChunk) {
		return nativeDecryptChunkStream(descrHandle, cmd, data, dataLength, outParam, initLastChunk);
	}


	@Override
	public void deinit() throws DrmException {
		
		// Any non-zero status becomes a DrmException carrying the translated message.
		int status = nativeDeinit();
		if ( status != 0) {
			throw new DrmException(nativeTranslateErrorCode(status));
		}
		
	}


	@Override
	public int enqueueDequeueTSDescrData(int descrHandle, byte[] inoutData,
			int inDataLen) {
		return nativeEnqueueDequeueTSDescrData(descrHandle, inoutData, inDataLen);
	}


	@Override
	public String getVersion() {
		return nativeGetDrmVersion();
	}


	@Override
	public void init(Context androidContext, String vendor, String branding,
			String appVersion, String minOsVersion) throws DrmException {
		// Passes no discovery values and flags 0, so every environment check applies.
		init( androidContext,  vendor,  branding,  appVersion,  minOsVersion, null, null, 0 );
	}


	@Override
	public void init(Context context, String vendor, String branding,
			String appVersion, String minOsVersion, String discoveryMode, String discoveryKeyHint) throws DrmException {
		init( context, vendor, branding, appVersion, minOsVersion, discoveryMode, discoveryKeyHint, 0 );
	}

	
	/**
	 * @return return prefixed Android Id for current user
	 */
	String getDeviceId(Context context) {
	    // Appends the Android ID to a fixed prefix; the result is the deviceId that init passes to
	    // nativeInit.
	    return "22414e44524f49442d554449443a2020" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	
	@Override
	public synchronized void init(Context context, String vendor, String branding,
			String appVersion, String minOsVersion, String discoveryMode, String discoveryKeyHint, int flags) throws DrmException {
	
		if (context == null) throw new DrmException("Context is null");

		
		// synchronized only serializes init calls on this instance; these checks reject a second
		// init until deinit has run.
		if (isInitialized()) throw new DrmException("Already initialized, use deinit() to deinitialize");
		if (isPersonalized()) throw new DrmException("Already personalized, use deinit() to deinitialize");
		
		// flag 1 allows running on an emulator
		if ( (flags & 1) == 0 ) {
			// Rejections for emulator, debuggable app and compromised environment use "1", "2" and
			// "3" as the exception message.
			if (isEmulator()) throw new DrmException("1");
		}
		
		// flag 2 allows a debuggable app
		if ( (flags & 2) == 0 ) {
			// Bit value 2 of ApplicationInfo.flags is FLAG_DEBUGGABLE, so debuggable builds are
			// refused unless flag bit 2 is passed.
			if ((context.getApplicationInfo().flags & 2) > 0) throw new DrmException("2");
		}
		
		// flag 4 allows an insecure environment
		if ( (flags & 4) == 0 ) {
			if (SecurityChecks.isCompromised()) throw new DrmException("3");
		}
		
		
		// Validate input 
		if (vendor == null || "".equals(vendor) ) {
			throw new DrmException("Vendor missing");
		}
		
		if (branding == null || "".equals(branding) ) {
			throw new DrmException("Branding missing");
		}

		if (appVersion == null || "".equals(appVersion) )  {
			throw new DrmException("App Version missing");
		}
		
		if (minOsVersion == null || "".equals(minOsVersion) ) {
			throw new DrmException("Min OS Version missing");
		}
		
		// vendor, branding and appVersion must each be 1 to 20 letters, digits, '-', '_' or '.';
		// for example "v1.2_x" passes and "a b" fails on the space.
		if ( !vendor.matches("^[a-zA-Z0-9-_\\.]{1,20}$")) {
			throw new DrmException("Invalid vendor input. Has to match /^[a-zA-Z0-9-_\\.]{1,20}$/");
		}
		
		if ( !branding.matches("^[a-zA-Z0-9-_\\.]{1,20}$")) {
			throw new DrmException("Invalid branding input. Has to match /^[a-zA-Z0-9-_\\.]{1,20}$/");
		}
		
		if ( !appVersion.matches("^[a-zA-Z0-9-_\\.]{1,20}$") ) {
			throw new DrmException("Invalid appVersion input. Has to match /^[a-zA-Z0-9-_\\.]{1,20}$/");
		}
		
		// minOsVersion and the two optional discovery values accept up to 50 of the same
		// characters.
		if ( !minOsVersion.matches("^[a-zA-Z0-9-_\\.]{1,50}$") ) {
			throw new DrmException("Invalid minOsVersion input. Has to match /^[a-zA-Z0-9-_\\.]{1,20}$/");
		}
		
		// Null discovery values skip validation and reach nativeInit as null.
		if (discoveryMode != null) {
			if ( !discoveryMode.matches("^[a-zA-Z0-9-_\\.]{1,50}$")) {
				throw new DrmException("Invalid discoveryMode input. Has to match /^[a-zA-Z0-9-_\\.]{1,20}$/");
			}
		}
		
		if (discoveryKeyHint != null) {
			if ( !discoveryKeyHint.matches("^[a-zA-Z0-9-_\\.]{1,50}$")) {
				throw new DrmException("Invalid discoveryHint input. Has to match /^[a-zA-Z0-9-_\\.]{1,20}$/");
			}
		}
		
		
		// Stored before nativeInit and reset below if it fails, so after a failed init
		// getResponsibleServer returns an empty string and destroy throws.
		appContext = context;
		
		
		// Get the package name
		String packageName = context.getPackageName();
		
		// Build unique deviceId
		String deviceId = getDeviceId(context);

		
		// A non-zero status aborts init with the raw code in the message, not a translated one as
		// in deinit.
		int status = nativeInit(deviceId, vendor, branding, appVersion, minOsVersion, packageName, discoveryMode, discoveryKeyHint);
		if ( status != 0) {
			appContext = null;
			throw new DrmException("Error "+status+" creating native object");
		}
		
	}


	@Override
	public boolean isActivationCodeSet() {
		return nativeIsActivationCodeSet();
	}
	

	@Override
	public boolean isPersonalized() {
		return nativeIsPersonalized();
	}


	@Override
	public boolean isInitialized() {
		return nativeIsInitialized();
	}


	@Override
	public boolean isLoginCredentialsSet() {
		return nativeIsLoginCredentialsSet();
	}


	@Override
	public int openDecryptChunkStream(int descrHandle) {
		return nativeOpenDecryptChunkStream(descrHandle);
	}


	@Override
	public int openTSDescrambler(String localUrl, int redundantLog) {
		return nativeOpenTSDescrambler(localUrl, redundantLog);
	}


	
	@Override
	public void setActivationCode(String activationCode) throws DrmException {
		// A false result from native code is turned into an exception.
		if (!nativeSetActivationCode(activationCode)) throw new DrmException("Activation code not set");
	}


	@Override
	public void setLoginCredentials(String username, String password) throws DrmException {
		// Any false result is reported as the module not being initialized.
		if (!nativeSetLoginCredentials(username, password)) throw new DrmException("DRM module not initialized");
	}


	@Override
	public void verifyLoginCredentials(ICasFunctionCaller callback,
			String menuSessId, int menuId, int level) {
		
		// The outcome reaches the caller through the bridge callback, as it does in
		// callCasFunction.
		CasFunctionCallbackBridge cb = new CasFunctionCallbackBridge(callback);
		nativeVerifyLoginCredentials(cb, menuSessId, menuId, level);
		
	}

	

}
