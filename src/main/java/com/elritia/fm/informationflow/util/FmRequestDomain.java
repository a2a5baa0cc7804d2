/*
 * Adapter that exposes the app's domain helpers under host-list and host-prefix names; both calls
 * just forward.
 */
package com.elritia.fm.informationflow.util;

import java.util.List;

public final class FmRequestDomain {

    public static List getHostList() {
        return com.elritia.fm.util.FmRequestDomain.getThirdDomains();
    }

    public static String getHostPrefix() {
        return com.elritia.fm.util.FmRequestDomain.getSecondDomain();
    }
}
