/*
 * Turns an asynchronous CAS call into a blocking one: a caller thread calls waitForCallback while
 * another thread delivers an outcome through onFailure, onSuccess or onTimeout, which store it
 * under this object's monitor and wake the waiter. Call reset before reusing an instance, because
 * any stored outcome makes the next wait return at once.
 */
package com.soldatec.android.drm;

import org.json.JSONObject;

public class CasFunctionCallback implements ICasFunctionCaller
{
    private CasError casError;
    private JSONObject answer;
    private boolean timedOut = false;

    public CasError getCasError()
    {
        return casError;
    }

    public JSONObject getAnswer()
    {
        return answer;
    }

    public boolean hasTimedOut()
    {
        return timedOut;
    }

    public void reset()
    {
        casError = null;
        answer = null;
        timedOut = false;
    }


    public void waitForCallback()
    {
        synchronized (this)
        {
            try
            {
                // The condition is rechecked after every wakeup, so a null passed to onSuccess or
                // onFailure sets nothing and the wait goes on.
                while (casError == null && answer == null && !timedOut)
                {
                    wait();
                }
            }
            catch (InterruptedException e)
            {
                // On interrupt the flag is restored and the method returns, possibly with no
                // outcome stored.
                Thread.currentThread().interrupt();
            }
        }
    }


    @Override
    public void onFailure(CasError casError)
    {
        synchronized (this)
        {
            this.casError = casError;
            notify();
        }
    }

    @Override
    public void onSuccess(JSONObject answer)
    {
        synchronized (this)
        {
            this.answer = answer;
            notify();
        }
    }

    @Override
    public void onTimeout()
    {
        synchronized (this)
        {
            timedOut = true;
            notify();
        }
    }
}
