/*
 * Stand-in for the outside valve of this name, which is not available here: Tomcat's own
 * StuckThreadDetectionValve does the detection.
 */
package argo.server.valves;

import org.apache.catalina.valves.StuckThreadDetectionValve;

public class LenaStuckThreadDetectionValve extends StuckThreadDetectionValve {
}
