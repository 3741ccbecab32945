/*
 * Exposes one shared ISoldatecDrm, created when the class loads, through getInst.
 */
package com.soldatec.android.drm;

public abstract class SoldatecDrm
{
    private final static ISoldatecDrm instance = new SoldatecDrmImpl();

    public static ISoldatecDrm getInst()
    {
        return instance;
    }
}
