package attack;

import benchmark.Benchmark;
import benchmark.PlacementStatsForUnion;
import benchmark.Point;
import benchmark.Proximity;
import benchmark.ReadSolutionFile;
import benchmark.RoutingPlacementCombined;
import benchmark.RoutingStatsForCRouting;
import benchmark.WriteSolutionFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

public class Run {
	public static final boolean DEBUG = false;

	/**
	 * This is a custom runner for the proximity attack.
	 * 
	 * Only one argument is accepted at execution: INFILE.
	 * It does not run the union model, just calculates the c-routing data.
	 * The benchmark parameters are read from the first line of the infile and the
	 * split level from the character just before ".out" in its name.
	 * example: "java -d64 -Xmx8g -jar Run.jar superblue1CGRIP.split2VpinLvl_8.out"
	 * 
	 * The 9 and 14 argument forms below are unreachable, as any argument count other
	 * than 1 prints the usage and returns:
	 * 
	 * bench_x = (int) x dimension of the game area
	 * bench_y = (int) y dimension of the game area
	 * bench_z = (int) number of layers in this benchmark
	 * bench_tileX = (int) number of horizontal tiles
	 * bench_tileY = (int) number of vertical tiles
	 * inFilename = (string) filename to read in from, i.e. "superblue1/superblue1.split2VpinLvl_8.out"
	 * BBRT = (int) routing bounding box
	 * BBPL = (int) placement bounding box
	 * crouting metric = (double) congestion metric for the crouting attack.
	 * 							   -1 runs the union before the crouting attack
	 * IOfile = (string) IO file name; when given, a machine learning CSV is written
	 *                   to inFilename + "result.csv"
	 * filterIO = filter for stats used to obtain the optimal mappings
	 * filterWL = filter for stats used to obtain the optimal mappings
	 * filterLP = filter for stats used to obtain the optimal mappings
	 * filterFN = filter for stats used to obtain the optimal mappings
	 * 					1 = apply the filter
	 * 					0 = don't
	 */
	public static void main(String[] args) throws Exception {
		// These -1 values stay in place on the one-argument path. That is why the c-routing branch
		// takes its dimensions from bench and not from these variables.
		int bench_x = -1;
		int bench_y = -1;
		int bench_z = -1;
		int bench_tileX = -1;
		int bench_tileY = -1;
		String inFilename = "";
		String IOfileName = null;
		int splitLevel = -1;

		int bbRT = -1;
		int bbPL = -1;
		// Only the 9- and 14-argument forms set this to false; on the single-file path the
		// c-routing-only branch always runs.
		boolean croutingONLY = true;
		double cRoutingMetric = -1;
		boolean[] filters = new boolean[4];
		Benchmark bench = null;

		if (args.length != 1) {
			System.out.println("Usage: ");
			System.out.println("Run inFile");
			System.out.println("java -d64 -Xmx8g -jar Run.jar superblue1CGRIP.split2VpinLvl_8.out");
			return;
		}
		
		if (args.length == 1) {
			try {
				inFilename = args[0];
				// In the c-routing-only branch these fixed boxes are not used; the routing box
				// there comes from rt_stats and can be changed by the user.
				bbRT = 4;
				bbPL = 4;
				
				// The split level is the single character just before ".out", so
				// "superblue1CGRIP.split2VpinLvl_8.out" gives 8. A name without ".out" makes the
				// index -2, and substring throws into the catch below. A two-digit level such as
				// "_10.out" would read only "0".
				int indexOfSplitLevel = inFilename.indexOf(".out") - 1;
				String splitLevel_string = inFilename.substring(indexOfSplitLevel, indexOfSplitLevel + 1);
				splitLevel = Integer.parseInt(splitLevel_string);
				System.out.println("Split level read as: " + splitLevel_string);
				// The level is kept one higher than the digit in the file name, so file digits 0
				// to 8 pass the check below, and 9 becomes 10 and is rejected. The output name
				// later subtracts the 1 again.
				splitLevel++; //offset of 1
				if(splitLevel < 1 || splitLevel > 9) {
					System.out.println("Bad split level: " + splitLevel_string + ", infile name must end in X.out, where X is split level");
					return;
				}
				
				cRoutingMetric = -1;
				IOfileName = null;
				//if set to 1 apply the following filter for stats used to collect
				//optimal mappings. 0 else
				filters[0] = false; //io only filter
				filters[1] = false; //wl only filter
				filters[2] = false; //layer pin count filter
				filters[3] = false; //dont ignore fraglets filter
				
				
				
				System.out.println("loading benchmark parameters: ");
				// Only the first line of the infile is read here, to build the benchmark
				// parameters; the file is closed again before the attack reloads it.
				ReadSolutionFile file = new ReadSolutionFile(inFilename);
				try {
					String nodeline = file.getNextLine();
					bench = new Benchmark(nodeline);
				}
				finally {
					file.close();
				}
				System.out.print(bench.getX() + " ");
				System.out.print(bench.getY() + " ");
				System.out.print(bench.getZ() + " ");
				System.out.print(bench.getTileX() + " ");
				System.out.println(bench.getTileY() + " ");
				file = null;
			}
			catch(Exception e) {
				System.out.println(e.getMessage());
				System.out.println("Usage: ");
				System.out.println("Run inFile");
				System.out.println("java -d64 -Xmx8g -jar Run.jar superblue1CGRIP.split2VpinLvl_8.out");
				return;
			}
		}
		else if (args.length == 9) {
			try {
				bench_x = Integer.parseInt(args[0]);
				bench_y = Integer.parseInt(args[1]);
				bench_z = Integer.parseInt(args[2]);
				bench_tileX = Integer.parseInt(args[3]);
				bench_tileY = Integer.parseInt(args[4]);
				inFilename = args[5];
				croutingONLY = false;
				bbRT = Integer.parseInt(args[6]);
				bbPL = Integer.parseInt(args[7]);
				
				int indexOfSplitLevel = inFilename.indexOf(".out") - 1;
				String splitLevel_string = inFilename.substring(indexOfSplitLevel, indexOfSplitLevel + 1);
				splitLevel = Integer.parseInt(splitLevel_string);
				System.out.println("Split level read as: " + splitLevel_string);
				splitLevel++; //offset of 1
				if(splitLevel < 1 || splitLevel > 9) {
					System.out.println("Bad split level: " + splitLevel_string + ", infile name must end in X.out, where X is split level");
					return;
				}
				
				cRoutingMetric = Double.parseDouble(args[8]); //I think it's ok to be negative
				IOfileName = null;
				//if set to 1 apply the following filter for stats used to collect
				//optimal mappings. 0 else
				filters[0] = false; //io only filter
				filters[1] = false; //wl only filter
				filters[2] = false; //layer pin count filter
				filters[3] = false; //dont ignore fraglets filter
				
				bench = new Benchmark(bench_x, bench_y, bench_z, bench_tileX, bench_tileY);
			}
			catch(Exception e) {
				System.out.println("Usage: ");
				System.out.println("Run bench_x bench_y bench_z\ttileX tileY inFile BBRT BBPL crouting_metric");
				System.out.println("java -d64 -Xmx2048M attack/run 704 516 9 32 32 superblue1/split2VpinLvl_4.out 60 56 1.6[or -1 if unknown]");
				return;
			}
		}
		else if (args.length == 14) {
			try {
				bench_x = Integer.parseInt(args[0]);
				bench_y = Integer.parseInt(args[1]);
				bench_z = Integer.parseInt(args[2]);
				bench_tileX = Integer.parseInt(args[3]);
				bench_tileY = Integer.parseInt(args[4]);
				inFilename = args[5];
				croutingONLY = false;
				bbRT = Integer.parseInt(args[6]);
				bbPL = Integer.parseInt(args[7]);
				
				int indexOfSplitLevel = inFilename.indexOf(".out") - 1;
				String splitLevel_string = inFilename.substring(indexOfSplitLevel, indexOfSplitLevel + 1);
				splitLevel = Integer.parseInt(splitLevel_string);
				System.out.println("Split level read as: " + splitLevel_string);
				splitLevel++; //offset of 1
				if(splitLevel < 1 || splitLevel > 9) {
					System.out.println("Bad split level: " + splitLevel_string + ", infile name must end in X.out, where X is split level");
					return;
				}
				
				cRoutingMetric = Double.parseDouble(args[8]); //I think it's ok to be negative
				IOfileName = args[9];
				//if set to 1 apply the following filter for stats used to collect
				//optimal mappings. 0 else
				filters[0] = Integer.parseInt(args[10]) == 1; //io only filter
				filters[1] = Integer.parseInt(args[11]) == 1; //wl only filter
				filters[2] = Integer.parseInt(args[12]) == 1; //layer pin count filter
				filters[3] = Integer.parseInt(args[13]) == 1; //dont ignore fraglets filter
				
				bench = new Benchmark(bench_x, bench_y, bench_z, bench_tileX, bench_tileY);
			}
			catch(Exception e) {
				System.out.println("Usage: ");
				System.out.println("Run bench_x bench_y bench_z\ttileX tileY inFile BBRT BBPL crouting_metric IOfile filterIO filterWL filterLP filterFN");
				System.out.println("java -d64 -Xmx8g attack/run 704 516 9 32 32 superblue1/superblue1.split2VpinLvl_8.out 113 209 1.6[or -1 if unknown] superblue1IO.out 0 0 0 0");
				return;
			}
		}
		
		RoutingPlacementCombined rtpl = null;
		WriteSolutionFile machineLearningCSV = null;
		
		if(IOfileName != null) {
			machineLearningCSV = new WriteSolutionFile(inFilename + "result.csv");
		}
		
		// The union runs only when the metric is exactly -1, which is how a "-1" argument parses,
		// so the equality test on a double holds for that input.
		if(!croutingONLY && cRoutingMetric == -1) {
			// The haps map is cleared before every RoutingPlacementCombined is built, so each load
			// starts from the same static state.
			RoutingPlacementCombined.clearHapsMap();
			rtpl = new RoutingPlacementCombined(bench, splitLevel, inFilename, IOfileName, false, 0, 0);
			rtpl.printAveBBInfo();
			//run the union
			System.out.println("union. First layer pins" + rtpl.firstLayerPins.list.size());
			PlacementStatsForUnion placeData = new PlacementStatsForUnion();
			ArrayList<HashMap<Point, Point>> union = Proximity.startAttackUNIONPL(bbPL, rtpl.firstLayerPins, rtpl.proxArrayPlacement, bench_x, bench_y, bench_tileX, bench_tileY, placeData);
			Proximity.runAttackUNIONRT(union, bbRT, rtpl.splitsRouting, rtpl.proxArrayRouting, bench_x, bench_y, bench_tileX, bench_tileY, placeData);
			System.out.println("done with Union");
			System.out.println("About to run crouting attack");
			
			// Dropping the reference lets the union data be collected before the next full load of
			// the infile.
			rtpl = null;
			RoutingPlacementCombined.clearHapsMap();
		}
		
		//now run the crouting attack
		
		if(IOfileName != null) {
			System.out.println("Filtering: \nIO\tWL\tLP\tFN");
			System.out.println(filters[0] + "\t" + filters[1] + "\t" + filters[2] + "\t" + filters[3]);
		}
		
		if(croutingONLY) {
			RoutingStatsForCRouting rt_stats = new RoutingStatsForCRouting();
			RoutingPlacementCombined.clearHapsMap();
			rtpl = new RoutingPlacementCombined(bench, splitLevel, inFilename, IOfileName, false, 0, 0);
			// rt_stats supplies the default routing box offered below and the c-routing metric
			// used in the second pass.
			rtpl.setBBStats(rt_stats);
			
			System.out.print("Use routing bounding box of " + rt_stats.b_b_rt + " [Enter] or enter other value for routing bounding box: ");
			Scanner scan = new Scanner(System.in);
			String user_input = scan.hasNextLine() ? scan.nextLine() : null;
			boolean stayHere = true;
			// An empty line or the end of the input keeps the default box. Input that is not an
			// integer prompts again until an integer, an empty line or the end of the input is given.
			while(stayHere) {
				if(user_input == null || "".equals(user_input)) {
					stayHere = false;
				}
				else {
					try {
						rt_stats.b_b_rt = Integer.parseInt(user_input);
						stayHere = false;
					}
					catch(Exception e) {
						System.out.print("Please only enter an integer value or press [Enter] to use " + rt_stats.b_b_rt + ": ");
						user_input = scan.hasNextLine() ? scan.nextLine() : null;
					}
				}
			}
			
			//dont filter results for ML data set
			Proximity.runAttackCRouting(rt_stats.b_b_rt, rtpl.splitsRouting, rtpl.proxArrayRouting, bench.getX(), bench.getY(), bench.getTileX(), bench.getTileY(), rt_stats);
			
			// Subtracting the offset restores the file digit, so "_8.out" produces
			// ".candidatesPerNetSplitLvl_8.out".
			String outfileName = inFilename + ".candidatesPerNetSplitLvl_" + (splitLevel - 1) + ".out";
			// The second pass uses the metric gathered by the first pass, applies the filters and
			// writes the candidates file.
			Proximity.runAttackCRouting(rt_stats.b_b_rt, rtpl.splitsRouting, rtpl.proxArrayRouting, bench.getX(), bench.getY(), bench.getTileX(), bench.getTileY(), rt_stats.c_routing_metric, filters, outfileName);
		}
		else {
			RoutingPlacementCombined.clearHapsMap();
			rtpl = new RoutingPlacementCombined(bench, splitLevel, inFilename, IOfileName, false, 0, 0);
			String outfileName = null;
			Proximity.runAttackCOUNTPLACE(bbPL, rtpl.firstLayerPins, rtpl.proxArrayPlacement, bench_x, bench_y, bench_tileX, bench_tileY);
			Proximity.runAttackCRouting(bbRT, rtpl.splitsRouting, rtpl.proxArrayRouting, bench_x, bench_y, bench_tileX, bench_tileY, cRoutingMetric, filters, outfileName);
			System.out.println("done with crouting");
		}
		
		
		System.out.println("\n\nEnd");
		
		// rtpl is always set by one of the two attack branches above, so the CSV writer receives a
		// loaded object.
		if(machineLearningCSV != null) {
			writeMachineLearningCSV(machineLearningCSV, rtpl);
			machineLearningCSV.close();
		}
		
	}
	
	/**
	 * Writes a header with 11 columns, then one row per routing split point, then a blank line.
	 * Each point must have a first-layer match, a layer-one point and an actual match, or building
	 * its row throws.
	 */
	public static void writeMachineLearningCSV(WriteSolutionFile file, RoutingPlacementCombined rtpl) {
		Point cur;
		String line = "";
		
		line = "Vpin ID,X coordinate,Y coordinate,Wirelength,Pin Type,Cell Area,Pin X coordinate,Pin Y coordinate,CongestionCrouting,CongestionPlacement,Matching Vpin ID";
		file.writeNextLine(line);
		
		for(int i=0; i<rtpl.splitsRouting.list.size(); i++) {
			cur = rtpl.splitsRouting.list.get(i);
			line = "";
			line += cur.splitID + ",";
			line += cur.getX_detail() + ",";
			line += cur.getY_detail() + ",";
			line += cur.getWireLengthFromVpintoLayerOne() + ",";
			line += cur.getIo() + ",";
			line += cur.getCellAreaOnLayerOne() + ",";
			line += cur.getFirstLayerVpinMatch().getX_detail() + ",";
			line += cur.getFirstLayerVpinMatch().getY_detail() + ",";
			line += cur.getCongestionRouting() + ",";
			line += cur.getLayerOnePointOnly().getCongestionPlacement() + ",";
			line += cur.actualMatch.splitID;
			
			file.writeNextLine(line);
		}
		file.writeNextLine("");
	}
	
}
