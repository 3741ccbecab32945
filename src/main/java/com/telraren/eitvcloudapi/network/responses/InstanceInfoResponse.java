/*
 * Pairs an InstanceInfo with the success flag held in RequestResponse; both are set once in the
 * constructor and read afterwards only through getters.
 */
package com.telraren.eitvcloudapi.network.responses;

import com.telraren.eitvcloudapi.model.instance.InstanceInfo;

public class InstanceInfoResponse extends RequestResponse {

    private InstanceInfo instanceInfo;

    public InstanceInfoResponse(final InstanceInfo instanceInfo, final boolean succeed) {
        super(succeed);
        this.instanceInfo = instanceInfo;
    }

    public InstanceInfo getInstanceInfo() {
        return instanceInfo;
    }
}
