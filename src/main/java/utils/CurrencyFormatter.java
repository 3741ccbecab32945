package utils;

import android.content.Context;
import android.widget.ImageView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.MultiLanguageText;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;

import java.util.Currency;
import java.util.Locale;

/**
 * The app's small formatting and content helpers: currency, texts by language, file names,
 * locked content, parental rating badges, dates and sizes.
 */
public class CurrencyFormatter {

    /**
     * The symbol of a currency code ("BRL" -> "R$"); the code itself when it isn't a known currency.
     */
    public static String formatCurrency(String currencyCode) {
        // Null or empty gives "", not the code.
        if (currencyCode == null || currencyCode.isEmpty()) {
            return "";
        }
        try {
            // Uppercased with Locale.ROOT, so "brl" works under any device locale. The symbol is
            // written the way the device locale writes it, so the same code may show differently
            // on different devices.
            return Currency.getInstance(currencyCode.toUpperCase(Locale.ROOT)).getSymbol(Locale.getDefault());
        } catch (IllegalArgumentException e) {
            // A code Currency doesn't know is returned as given, in its original case.
            return currencyCode;
        }
    }

    /**
     * The text in the instance's language (the app language: a signed-in user's language replaces it),
     * else in the device language; null when there is none.
     */
    public static String format(MultiLanguageText text, Instance instance) {
        if (text == null) {
            return null;
        }
        String value = null;
        if (instance != null && instance.instanceInfo != null && instance.instanceInfo.language != null) {
            value = textByLanguage(text, instance.instanceInfo.language);
        }
        // An empty text counts as missing, so the device language is tried next.
        if (value == null || value.isEmpty()) {
            value = textByLanguage(text, Locale.getDefault().getLanguage());
        }
        return value;
    }

    private static String textByLanguage(MultiLanguageText text, String lang) {
        // lang must be non-null, because a switch on a null String throws; both callers ensure
        // this. Only the bare codes pt, en, es and de match; "pt-BR" or any other code gives null.
        switch (lang) {
            case "pt":
                return text.pt;
            case "en":
                return text.en;
            case "es":
                return text.es;
            case "de":
                return text.de;
            default:
                return null;
        }
    }

    /**
     * An id as a file name (used for the offline download folders): every character other than
     * a-z, A-Z, 0-9, '-' and '_' becomes '_'. Always the same name for the same id.
     */
    public static String toFileName(String id) {
        // Not one-to-one: "a.b" and "a/b" both become "a_b".
        return id.replaceAll("[^A-Za-z0-9_-]", "_");
    }

    /**
     * Whether a media or channel is locked for this user:
     * private content is locked for a guest (guest list, nobody signed in, or a guest account);
     * restricted content (outside the user's plan) is locked unless the user subscribes to the group shown.
     */
    public static boolean isMediaLocked(boolean guest, boolean restricted, String security, User user, UserGroupInfo userGroup) {
        // A null user or a user without userInfo counts as a guest.
        boolean visitor = guest || user == null || user.userInfo == null || user.userInfo.guest;
        // The match is exact and case-sensitive; a null security is never private.
        if ("private".equals(security) && visitor) {
            return true;
        }
        // Restricted content with no group to show is locked. Unrestricted content is never locked
        // here.
        return restricted && (userGroup == null || !userGroup.subscribed);
    }

    /**
     * Shows the parental rating badge ("L", "10", "12", "14", "16", "18"), the self-rated one when autoClassification.
     * The last flag tells the player's side list from the other lists; the badge is the same in both.
     */
    public static void setParentalRatingIcon(ImageView view, String rating, boolean autoClassification, boolean playerList) {
        int resId;
        // rating must be non-null. Any value not listed, including "L", gets the L badge.
        switch (rating) {
            case "10":
                resId = autoClassification ? R.drawable.parental_rating_a10 : R.drawable.parental_rating_10;
                break;
            case "12":
                resId = autoClassification ? R.drawable.parental_rating_a12 : R.drawable.parental_rating_12;
                break;
            case "14":
                resId = autoClassification ? R.drawable.parental_rating_a14 : R.drawable.parental_rating_14;
                break;
            case "16":
                resId = autoClassification ? R.drawable.parental_rating_a16 : R.drawable.parental_rating_16;
                break;
            case "18":
                resId = autoClassification ? R.drawable.parental_rating_a18 : R.drawable.parental_rating_18;
                break;
            default:
                resId = autoClassification ? R.drawable.parental_rating_al : R.drawable.parental_rating_l;
                break;
        }
        view.setImageResource(resId);
    }

    /**
     * The locale's numeric date pattern (day, month, 4-digit year), e.g. "dd/MM/yyyy" in pt-BR.
     */
    public static String getDatePattern(Locale locale) {
        // A skeleton: the fields are reordered for the locale, e.g. "MM/dd/yyyy" in en-US.
        return android.text.format.DateFormat.getBestDateTimePattern(locale, "ddMMyyyy");
    }

    /**
     * The height that keeps a width x height image's aspect ratio at targetWidth.
     */
    public static int scaleHeight(int width, int height, int targetWidth) {
        // Example: 1920x1080 at 640 gives 360. Computed in float, so large sizes don't overflow
        // int. width must not be zero.
        return Math.round((float) height * targetWidth / width);
    }

    public static int dpToPx(Context context, int dp) {
        // Example: 16dp at density 2.75 gives 44px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
