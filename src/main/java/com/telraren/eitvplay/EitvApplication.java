/*
 * Application subclass holding app-wide session state (instance, user, profile, guide, menu item,
 * flags), reached through the static getApplication once onCreate has run. Its setters mirror
 * values elsewhere: setProfile pushes the profile id into HttpRequester, setUser updates the
 * static currentUser, and setInstance updates the static currentInstanceInfo. getCurrentInstance
 * lazily restores the instance from ConfigurationData when none is set. Static helpers log to
 * Crashlytics and fetch the Firebase messaging token before confirming notification delivery
 * through HttpRequester.
 */
package com.telraren.eitvplay;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvcloudapi.model.Profile;
import com.telraren.eitvcloudapi.model.ProfileList;
import com.telraren.eitvcloudapi.model.instance.EitvMenuItem;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.instance.InstanceInfo;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import configuration.ConfigurationData;

public class EitvApplication extends Application {

    private Profile profile;
    private Instance instance;
    private Guide guide;
    private User user;
    private EitvMenuItem menuItem;

    /**
     * Assigned in onCreate, so getApplication returns null before that.
     */
    private static EitvApplication application;
    private ProfileList profileList;
    private boolean ready = false;

    /**
     * Static mirrors kept in step by setInstance and setUser, readable without the Application
     * object.
     */
    public static InstanceInfo currentInstanceInfo;
    public static User currentUser;

    public static void logEvent(String origin, String message) {
        FirebaseCrashlytics.getInstance().log(origin + " - " + message);
    }

    public static void recordException(Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    public static EitvApplication getApplication() {
		return application;
	}

	private boolean pendingSync= false;

    /**
     * Asynchronous: the token is requested and the listener runs later. type "received" or
     * "opened" picks which confirmation is sent for deliveryId.
     */
    public static void requestDeviceToken(final String type,final String deliveryId){
        Log.d("NotificationsReceipt","FirebaseDeviceToken Null ** requesting again");

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // On failure nothing is stored and no confirmation is sent.
                if (!task.isSuccessful()) {
                    Log.w("Firebase-getDevicetoken", "Fetching FCM registration token failed", task.getException());
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();

                // The token is stored in HttpRequester before the confirmation request is made.
                HttpRequester.setFirebaseDeviceToken(token);
                HttpRequester.setAppVersion(String.valueOf(200045));
                Log.d("Firebase-getDevicetoken",token);


                // Any type other than the two handled values only stores the token.
                if (type.equals("received"))
                    HttpRequester.confirmReceiveNotification(null,deliveryId);
                else if (type.equals("opened"))
                    HttpRequester.confirmOpenNotification(null,deliveryId);

            }
        });
    }

    /**
     * Reads the static currentUser, which only setUser changes.
     */
    public static boolean isUserLoggedIn(){
        if(currentUser != null)
            return true;
        else
            return false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so secondary dex files are loadable before onCreate and
        // the classes it touches.
        MultiDex.install(this);
    }

    public Guide getGuide() {
        return guide;
    }

    public Instance getCurrentInstance() {
        if(instance == null){
            ConfigurationData configurationData = ConfigurationData.getInstance();
            // If ConfigurationData has no instance either, null is returned; otherwise a
            // breadcrumb is logged and setInstance runs with the stored value.
            if(configurationData != null){
                logEvent(getClass().getSimpleName(),"instance null **** ConfigurationData not null");
                setInstance(configurationData.instance);
            }
        }
        return instance;
    }

    public User getCurrentUser() {
        return user;
    }

    public EitvMenuItem getMenuItem() {
        return menuItem;
    }

    public Profile getProfile()  {
        return profile;
    }


    public ProfileList getProfileList() {
        return profileList;
    }

    public boolean isReady() {
        return ready;
    }

    public void setGuide(Guide guide) {
        this.guide = guide;
    }

    public void setInstance(Instance instance) {
	    // Only while no instance is set, the whole current call stack is joined with ";" (e.g.
	    // ";a;b;c") and saved as a Crashlytics custom key; setting null re-arms this for the next
	    // call.
	    if(this.instance==null) {
            String traceValues =  "";

            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            for(StackTraceElement traceElement : stackTrace){
                traceValues = traceValues + ";" + traceElement.toString();
            }
            FirebaseCrashlytics.getInstance().setCustomKey("SetCurrentInstance",traceValues);
        }
        this.instance = instance;
        // A null instance leaves currentInstanceInfo at its previous value.
        if(instance != null) {
            currentInstanceInfo = instance.instanceInfo;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        application = this;
        // Firebase is initialised before HttpRequester receives the Application.
        FirebaseApp.initializeApp(this);

        //Inizializzo la classe delle HttpRequester
        HttpRequester.setApplication(this);
    }

	public void setMenuItem(EitvMenuItem menuItem) {
        this.menuItem = menuItem;
	}

    public void setReady(boolean ready) {
        this.ready = ready;
	}

    public void setProfile(Profile profile) {
        if(profile == null){
            // A null profile clears the HttpRequester profile id to an empty string, not null.
            HttpRequester.setUserProfileId("");
            this.profile = null;
        }
        else{
            HttpRequester.setUserProfileId(profile.id);
            this.profile = profile;
        }
    }

    public void setProfileList(ProfileList profileList) {
        this.profileList = profileList;
    }

    public void setUser(User user) {
        this.user = user;
        // Keeps the static currentUser in step so isUserLoggedIn reflects this change.
        currentUser = user;
	}

    /**
     * Plain flag, only set and read through the two methods below.
     */
    private boolean sessionFlag = false;

    public void setSessionFlag(final boolean sessionFlag){
        this.sessionFlag = sessionFlag;
    }

    public boolean isSessionFlag(){
        return sessionFlag;
    }
}
