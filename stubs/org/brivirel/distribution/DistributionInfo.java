// Stand-in for the hybrid runtime's distribution info type (org.brivirel.distribution, engine
// side); the app only returns null for it.
package org.brivirel.distribution;

public class DistributionInfo {
}
