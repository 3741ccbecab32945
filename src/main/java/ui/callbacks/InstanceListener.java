/*
 * Callback contract that delivers a changed Instance and signals states around it such as loading,
 * emptiness, errors, dismissal and refresh.
 */
package ui.callbacks;

import com.telraren.eitvcloudapi.model.instance.Instance;

public interface InstanceListener {

    void onInstanceChanged(Instance instance);
    void onLoading();
    void onEmpty();
    void onError();
    void onDismiss();
    void onRefresh();

}
