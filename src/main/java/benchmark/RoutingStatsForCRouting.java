package benchmark;

/**
 * The routing bounding box and the c-routing metric that the c-routing attack uses.
 */
public class RoutingStatsForCRouting {
	public int b_b_rt;
	public double c_routing_metric;
}
