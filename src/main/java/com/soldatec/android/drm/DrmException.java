/*
 * Checked exception carrying only a reason text, declared by ISoldatecDrm setup methods.
 */
package com.soldatec.android.drm;

public final class DrmException extends Exception
{
    public DrmException(String reason)
    {
        super(reason);
    }
}
