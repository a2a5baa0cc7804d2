/*
 * FmLayout links the RAM, ROM and service sources through nextSource. The last link's nextSource
 * stays null, so a subclass must check it before handing on.
 */
package com.elritia.fm.controller.adsmogoconfigsource;

import com.elritia.fm.itl.FmConfigInterface;

/**
 * One link of the configuration chain (RAM, ROM, service): a source that finds nothing hands on
 * to nextSource.
 */
public abstract class BaseConfigSource {
    protected FmConfigInterface configInterface;
    public BaseConfigSource nextSource;

    public BaseConfigSource(FmConfigInterface configInterface) {
        this.configInterface = configInterface;
    }

    public abstract void refreshConfig();
}
