/*
 * Callbacks for ad results; the flow's getAd calls onADError and onADSuccess.
 */
package com.elritia.fm.informationflow;

public interface FmInformationFlowListener {

    public abstract void onError();

    public abstract void onADError();

    public abstract void onADSuccess(InformationFlow informationFlow);

    public abstract void onSuccess();
}
