/*
 * ArrayList of InformationFlow ads with an index getter that just delegates to get and throws for
 * an index out of range.
 */
package com.elritia.fm.informationflow;

import java.util.ArrayList;

final class AdList extends ArrayList<InformationFlow> {

    InformationFlow getFlow(int i) {
        return get(i);
    }
}
