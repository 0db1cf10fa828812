// Stand-in for the hybrid runtime's distribution status type (org.brivirel.distribution, engine
// side); the app only returns null for it.
package org.brivirel.distribution;

public class DistributionStatus {
}
