package app.usergroup;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.telraren.centuryplay.R;
import com.telraren.eitvplay.EitvApplication;

import dialogs.DialogUtils;

public final class UserGroupListenerHelper {
    // The user already holds a plan and the instance allows only one: tells the user (the listener is the
    // screen, an activity or a fragment)
    public static void notifySubscriptionRequired(UserGroupListener listener) {
        Context context = listener instanceof Fragment ? ((Fragment) listener).getContext() : (Context) listener;
        DialogUtils.showErrorDialog(context, EitvApplication.getApplication().getCurrentInstance(),
                context.getString(R.string.cannot_subscribe_more_than_one));
    }
}
