// Stand-in for the hybrid runtime's distribution interface (org.brivirel.distribution, engine
// side): what the runtime asks the host app's "package" provider.
package org.brivirel.distribution;

import org.brivirel.fetch.FetchResult;

public interface DistributionService {
    FetchResult fetch(String pkg, String versionName, String path);

    DistributionInfo getDistributionInfo(String pkg);

    DistributionStatus getDistributionStatus(String pkg);

    boolean needUpdate(String pkg);
}
