/*
 * Picks one ImprovementChecker at construction and then answers isSupported by asking that checker
 * each time.
 */
package com.zaltavia.statistics.core;

import android.content.Context;

public class ImprovementSourceSelector {

    private ImprovementChecker source;

    public ImprovementSourceSelector(Context context) {
        /**
         * 依次检查amigo、provider，都不可用时使用service
         */
        AmigoImprovementChecker amigo = new AmigoImprovementChecker(context);
        boolean checkAvailable = amigo.checkImprovementEnabled();
        if (checkAvailable) {
            source = amigo;
        } else {
            ProviderImprovementChecker provider = new ProviderImprovementChecker(context);
            checkAvailable = provider.checkImprovementEnabled();
            if (checkAvailable) {
                source = provider;
            } else {
                // The service checker is the last fallback and is used without calling its
                // checkImprovementEnabled.
                source = new ServiceImprovementChecker(context);
            }
        }
    }

    /**
     * Calls checkImprovement on every call; the checker chosen in the constructor is never
     * changed.
     */
    public boolean isSupported() {
        return source.checkImprovement();
    }
}
