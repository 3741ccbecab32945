/*
 * Callback contract that reports user-group plan selections, subscribe requests and cases where a
 * subscription is required to an implementer.
 */
package app.usergroup;

import com.telraren.eitvcloudapi.model.UserGroupInfo;

public interface UserGroupListener {
    void onPlanSelected(UserGroupInfo userGroupInfo, UserGroupInfo.PlanItem selectedPlan);
    void onPlanSubscribe(UserGroupInfo groupInfo, UserGroupInfo.PlanItem selectedPlan);
    void onSubscriptionRequired();
}
