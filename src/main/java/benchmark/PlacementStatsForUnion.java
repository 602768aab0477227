package benchmark;

/**
 * The counts of the placement half of the union attack.
 */
public class PlacementStatsForUnion {
	public int pins;
	public int candidates;
	public int matchesFound;
}
