package benchmark;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The proximity attacks: a point's candidates are the other points near it in its own proximity array.
 */
public class Proximity {

	/**
	 * Returns the other points of the point's own proximity array whose tile lies within bb tiles of
	 * its own in x and in y, clipped to the grid of x by y tiles.
	 */
	static ArrayList<Point> candidates(Point point, int bb, ArrayList<Point>[][] proxArray, int x, int y, int tileX, int tileY) {
		ArrayList<Point> candidates = new ArrayList<Point>();
		int pointTileX = point.x_detail / tileX;
		int pointTileY = point.y_detail / tileY;
		for(int i=Math.max(0, pointTileX - bb); i<=Math.min(x - 1, pointTileX + bb); i++) {
			for(int j=Math.max(0, pointTileY - bb); j<=Math.min(y - 1, pointTileY + bb); j++) {
				for(Point other : proxArray[i][j]) {
					if(other != point) {
						candidates.add(other);
					}
				}
			}
		}
		return candidates;
	}

	/**
	 * First pass: sets the c-routing metric to the average number of candidates per vpin.
	 */
	public static void runAttackCRouting(int bb, PointList splits, ArrayList<Point>[][] proxArray, int x, int y, int tileX, int tileY, RoutingStatsForCRouting stats) {
		int total = 0;
		int found = 0;
		for(Point vpin : splits.list) {
			ArrayList<Point> candidates = candidates(vpin, bb, proxArray, x, y, tileX, tileY);
			total += candidates.size();
			if(candidates.contains(vpin.actualMatch)) {
				found++;
			}
		}
		stats.c_routing_metric = (double) total / splits.list.size();
		System.out.println("c-routing metric (candidates per vpin): " + stats.c_routing_metric);
		System.out.println("Actual match among the candidates: " + found + " of " + splits.list.size());
	}

	/**
	 * Second pass: sets each vpin's routing congestion to its number of candidates / metric and,
	 * unless outfileName is null, writes a line per vpin: its ID, then its candidates' IDs. The
	 * filters choose which vpins are counted: [0] IO only, [1] WL > 0 only, [2] cell area > 0 only,
	 * [3] fraglets too.
	 */
	public static void runAttackCRouting(int bb, PointList splits, ArrayList<Point>[][] proxArray, int x, int y, int tileX, int tileY, double metric, boolean[] filters, String outfileName) throws IOException {
		WriteSolutionFile outfile = outfileName == null ? null : new WriteSolutionFile(outfileName);
		int counted = 0;
		int found = 0;
		for(Point vpin : splits.list) {
			ArrayList<Point> candidates = candidates(vpin, bb, proxArray, x, y, tileX, tileY);
			vpin.congestionRouting = candidates.size() / metric;
			if(outfile != null) {
				StringBuilder line = new StringBuilder().append(vpin.splitID);
				for(Point candidate : candidates) {
					line.append(' ').append(candidate.splitID);
				}
				outfile.writeNextLine(line.toString());
			}
			if((filters[0] && vpin.io != 1) || (filters[1] && vpin.wireLength <= 0) || (filters[2] && vpin.cellArea <= 0) || (!filters[3] && vpin.firstLayerVpinMatch == null)) {
				continue;
			}
			counted++;
			if(candidates.contains(vpin.actualMatch)) {
				found++;
			}
		}
		if(outfile != null) {
			outfile.close();
		}
		System.out.println("Actual match among the candidates: " + found + " of " + counted + " filtered vpins");
	}

	/**
	 * Sets each layer-one pin's placement congestion to its number of candidates.
	 */
	public static void runAttackCOUNTPLACE(int bb, PointList pins, ArrayList<Point>[][] proxArray, int x, int y, int tileX, int tileY) {
		for(Point pin : pins.list) {
			pin.congestionPlacement = candidates(pin, bb, proxArray, x, y, tileX, tileY).size();
		}
	}

	/**
	 * Returns, for each layer-one pin, a map from the vpin of each candidate pin to the pin's own vpin.
	 */
	public static ArrayList<HashMap<Point, Point>> startAttackUNIONPL(int bb, PointList pins, ArrayList<Point>[][] proxArray, int x, int y, int tileX, int tileY, PlacementStatsForUnion stats) {
		ArrayList<HashMap<Point, Point>> union = new ArrayList<HashMap<Point, Point>>();
		for(Point pin : pins.list) {
			HashMap<Point, Point> pairs = new HashMap<Point, Point>();
			for(Point candidate : candidates(pin, bb, proxArray, x, y, tileX, tileY)) {
				pairs.put(candidate.firstLayerVpinMatch, pin.firstLayerVpinMatch);
			}
			stats.pins++;
			stats.candidates += pairs.size();
			if(pairs.containsKey(pin.firstLayerVpinMatch.actualMatch)) {
				stats.matchesFound++;
			}
			union.add(pairs);
		}
		return union;
	}

	/**
	 * A vpin's union is its routing candidates within bb together with the vpins that placement
	 * paired with it.
	 */
	public static void runAttackUNIONRT(ArrayList<HashMap<Point, Point>> union, int bb, PointList splits, ArrayList<Point>[][] proxArray, int x, int y, int tileX, int tileY, PlacementStatsForUnion stats) {
		HashMap<Point, HashSet<Point>> paired = new HashMap<Point, HashSet<Point>>();
		for(HashMap<Point, Point> pairs : union) {
			for(Map.Entry<Point, Point> pair : pairs.entrySet()) {
				paired.computeIfAbsent(pair.getKey(), k -> new HashSet<Point>()).add(pair.getValue());
			}
		}
		int found = 0;
		for(Point vpin : splits.list) {
			HashSet<Point> vpinUnion = new HashSet<Point>(candidates(vpin, bb, proxArray, x, y, tileX, tileY));
			if(paired.containsKey(vpin)) {
				vpinUnion.addAll(paired.get(vpin));
			}
			if(vpinUnion.contains(vpin.actualMatch)) {
				found++;
			}
		}
		System.out.println("Placement: " + stats.pins + " first layer pins, " + stats.candidates + " candidates, match among them for " + stats.matchesFound);
		System.out.println("Union: actual match found for " + found + " of " + splits.list.size() + " vpins");
	}
}
