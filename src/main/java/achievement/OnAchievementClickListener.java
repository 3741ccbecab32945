/*
 * Single-method listener interface; each call hands its implementer one Achievement object.
 */
package achievement;

import com.telraren.eitvcloudapi.model.Achievement;

public interface OnAchievementClickListener {
    void onAchievementClick(Achievement achievement);
}
