package benchmark;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The vpins of an infile and their layer-one pins, each filed by tile into a proximity array.
 */
public class RoutingPlacementCombined {
	/** From vpin ID to vpin, for joining each vpin to its actualMatch and the IO file's IDs to their vpins. */
	public static HashMap<Integer, Point> hapsMap = new HashMap<Integer, Point>();

	public PointList splitsRouting = new PointList();
	public PointList firstLayerPins = new PointList();
	public ArrayList<Point>[][] proxArrayRouting;
	public ArrayList<Point>[][] proxArrayPlacement;
	private Benchmark bench;

	/**
	 * Loads the vpins of inFilename, a line "ID X Y MATCH WL PINX PINY AREA" each after the
	 * benchmark line; PINX PINY is "-1 -1" for a fraglet. IOfileName, when not null, holds one
	 * IO vpin ID a line. Every caller passes false, 0, 0 for the last three, which change nothing here.
	 */
	@SuppressWarnings("unchecked")
	public RoutingPlacementCombined(Benchmark bench, int splitLevel, String inFilename, String IOfileName, boolean flag, int option1, int option2) throws IOException {
		this.bench = bench;
		proxArrayRouting = new ArrayList[bench.getX()][bench.getY()];
		proxArrayPlacement = new ArrayList[bench.getX()][bench.getY()];
		for(int i=0; i<bench.getX(); i++) {
			for(int j=0; j<bench.getY(); j++) {
				proxArrayRouting[i][j] = new ArrayList<Point>();
				proxArrayPlacement[i][j] = new ArrayList<Point>();
			}
		}

		ArrayList<Integer> matchIDs = new ArrayList<Integer>();
		ReadSolutionFile file = new ReadSolutionFile(inFilename);
		String line = file.getNextLine(); // the benchmark parameters
		while((line = file.getNextLine()) != null) {
			if(line.trim().isEmpty()) {
				continue;
			}
			String[] values = line.trim().split("\\s+");
			Point vpin = new Point(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]));
			matchIDs.add(Integer.parseInt(values[3]));
			vpin.wireLength = Integer.parseInt(values[4]);
			vpin.cellArea = Integer.parseInt(values[7]);
			add(vpin, splitsRouting, proxArrayRouting);
			hapsMap.put(vpin.splitID, vpin);
			int pinX = Integer.parseInt(values[5]);
			if(pinX != -1) {
				Point pin = new Point(vpin.splitID, pinX, Integer.parseInt(values[6]));
				pin.layerOne = true;
				pin.firstLayerVpinMatch = vpin;
				vpin.firstLayerVpinMatch = pin;
				add(pin, firstLayerPins, proxArrayPlacement);
			}
		}
		file.close();

		for(int i=0; i<splitsRouting.list.size(); i++) {
			Point vpin = splitsRouting.list.get(i);
			vpin.actualMatch = hapsMap.get(matchIDs.get(i));
			if(vpin.firstLayerVpinMatch != null) {
				vpin.firstLayerVpinMatch.actualMatch = vpin.actualMatch.firstLayerVpinMatch;
			}
		}

		if(IOfileName != null) {
			file = new ReadSolutionFile(IOfileName);
			while((line = file.getNextLine()) != null) {
				if(!line.trim().isEmpty()) {
					hapsMap.get(Integer.parseInt(line.trim())).io = 1;
				}
			}
			file.close();
		}
	}

	private void add(Point point, PointList points, ArrayList<Point>[][] proxArray) {
		points.list.add(point);
		proxArray[point.x_detail / bench.getTileX()][point.y_detail / bench.getTileY()].add(point);
	}

	public static void clearHapsMap() {
		hapsMap.clear();
	}

	/**
	 * Returns the average and the largest box of the points to their actualMatch: max(|dx|, |dy|)
	 * between their tiles. A layer-one pin whose vpin's match is a fraglet has no match and is left out.
	 */
	private double[] bbInfo(ArrayList<Point> points) {
		double sum = 0;
		int largest = 0;
		int count = 0;
		for(Point p : points) {
			if(p.actualMatch == null) {
				continue;
			}
			int bb = Math.max(Math.abs(p.x_detail / bench.getTileX() - p.actualMatch.x_detail / bench.getTileX()),
					Math.abs(p.y_detail / bench.getTileY() - p.actualMatch.y_detail / bench.getTileY()));
			sum += bb;
			largest = Math.max(largest, bb);
			count++;
		}
		return new double[] {sum / count, largest};
	}

	/**
	 * Sets the routing bounding box to the average box of the vpins to their actualMatch, rounded up.
	 */
	public void setBBStats(RoutingStatsForCRouting stats) {
		stats.b_b_rt = (int) Math.ceil(bbInfo(splitsRouting.list)[0]);
	}

	public void printAveBBInfo() {
		double[] routing = bbInfo(splitsRouting.list);
		double[] placement = bbInfo(firstLayerPins.list);
		System.out.println("Vpins: average bounding box " + routing[0] + ", largest " + (int) routing[1]);
		System.out.println("First layer pins: average bounding box " + placement[0] + ", largest " + (int) placement[1]);
	}
}
