/*
 * Tests drive the attack from two ends: whole runs of Run.main with stdin and stdout redirected
 * and the candidates file read back, and direct calls to RoutingPlacementCombined, Proximity and
 * Run.writeMachineLearningCSV on small infiles written into a temporary folder. Each direct test
 * first empties the static ID map through load, since every RoutingPlacementCombined shares it.
 * The expected counts follow from tile arithmetic: a detail coordinate divided by the tile size,
 * e.g. 140 / 32 = tile 4.
 */
package attack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import benchmark.Benchmark;
import benchmark.PlacementStatsForUnion;
import benchmark.Proximity;
import benchmark.RoutingPlacementCombined;
import benchmark.RoutingStatsForCRouting;
import benchmark.WriteSolutionFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RunTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String file(String name, String... lines) throws Exception {
		File file = new File(folder.getRoot(), name);
		// Files.write ends every line with a line separator, so the infile parses like one written
		// by hand.
		Files.write(file.toPath(), Arrays.asList(lines));
		return file.getPath();
	}

	/** Runs the task with System.in set to input and returns what it printed. */
	private String printed(String input, Task task) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(input.getBytes()));
		System.setOut(new PrintStream(bytes, true));
		// Restoring in finally keeps a failing task from leaving System.in and System.out
		// redirected for later tests.
		try {
			task.run();
		}
		finally {
			System.setIn(in);
			System.setOut(out);
		}
		return bytes.toString();
	}

	private interface Task {
		void run() throws Exception;
	}

	/** The candidates file's lines, each as the vpin ID then the set of its candidates. */
	private List<String> candidates(String outfile) throws Exception {
		List<String> lines = new ArrayList<String>();
		for(String line : Files.readAllLines(Paths.get(outfile))) {
			List<String> ids = Arrays.asList(line.split(" "));
			// The TreeSet makes the comparison independent of candidate order and sorts IDs as
			// strings, so "10" would come before "2".
			lines.add(ids.get(0) + " " + new TreeSet<String>(ids.subList(1, ids.size())));
		}
		return lines;
	}

	@Test
	public void runWritesTheCandidatesOfTheExample() throws Exception {
		final String infile = new File(folder.getRoot(), "sampleCGRIP.split2VpinLvl_8.out").getPath();
		Files.copy(Paths.get("examples/sampleCGRIP.split2VpinLvl_8.out"), Paths.get(infile));
		String outfile = infile + ".candidatesPerNetSplitLvl_8.out";

		// A lone empty line accepts the offered box of 8.
		String out = printed("\n", () -> Run.main(new String[] {infile}));
		assertTrue(out, out.contains("20 20 9 32 32"));
		assertTrue(out, out.contains("routing bounding box of 8 "));
		assertEquals(Arrays.asList("1 [2]", "2 [1]", "3 [4, 6]", "4 [3, 6]", "5 []", "6 [3, 4]"), candidates(outfile));

		// "abc" is rejected with the prompt repeated, then 1 shrinks the box so vpins 3 and 4 lose
		// their candidates.
		out = printed("abc\n1\n", () -> Run.main(new String[] {infile}));
		assertTrue(out, out.contains("Please only enter an integer value"));
		assertEquals(Arrays.asList("1 [2]", "2 [1]", "3 []", "4 []", "5 []", "6 []"), candidates(outfile));

		// the input ends before a line: the offered box is kept
		out = printed("", () -> Run.main(new String[] {infile}));
		assertEquals(Arrays.asList("1 [2]", "2 [1]", "3 [4, 6]", "4 [3, 6]", "5 []", "6 [3, 4]"), candidates(outfile));
	}

	@Test
	public void runPrintsTheUsageOnBadInput() throws Exception {
		final String missing = new File(folder.getRoot(), "missing_8.out").getPath();
		final String badFirstLine = file("bad_8.out", "20 20 9 x 32");
		final String level9 = file("level_9.out", "20 20 9 32 32");
		String[][] args = {{}, {missing}, {badFirstLine}, {level9}};
		String[] messages = {"Usage: ", "No such file", "For input string: \"x\"", "Bad split level: 9"};
		for(int i=0; i<args.length; i++) {
			final String[] arg = args[i];
			String out = printed("", () -> Run.main(arg));
			// None of the bad inputs reaches "End"; only the first three print the usage, while a
			// readable file at split level 9 gets its own message.
			assertTrue(out, out.contains(messages[i]) && !out.contains("End"));
			assertEquals(out, i < 3, out.contains("Usage: "));
		}
		// No open descriptor of this process may still point at the file whose first line failed
		// to parse, so the reader must be closed on that path too.
		for(File fd : new File("/proc/self/fd").listFiles()) {
			assertFalse(badFirstLine, fd.getCanonicalPath().equals(new File(badFirstLine).getCanonicalPath()));
		}
	}

	private RoutingPlacementCombined load(Benchmark bench, String infile, String IOfile) throws Exception {
		// The map is static, so without clearing it IDs from an earlier test would still resolve.
		RoutingPlacementCombined.clearHapsMap();
		return new RoutingPlacementCombined(bench, 3, infile, IOfile, false, 0, 0);
	}

	@Test
	public void candidatesAreClippedAtTheGridsEdge() throws Exception {
		Benchmark bench = new Benchmark("3 3 9 10 10");
		// With 10-unit tiles the points sit in tiles (0,0) and (2,2); a box of 5 would run past
		// the 3 by 3 grid, so the loop bounds are clipped to 0..2 and each point still sees the
		// other.
		String infile = file("edge_2.out", "3 3 9 10 10", "1 0 0 2 5 0 0 1", "2 29 29 1 5 29 29 1");
		RoutingPlacementCombined rtpl = load(bench, infile, null);
		String outfile = infile + ".candidates";
		Proximity.runAttackCRouting(5, rtpl.splitsRouting, rtpl.proxArrayRouting, 3, 3, 10, 10, 1.0, new boolean[4], outfile);
		assertEquals(Arrays.asList("1 [2]", "2 [1]"), candidates(outfile));
	}

	@Test
	public void theDefaultBoxIsTheAverageTileBoxToTheMatchRoundedUp() throws Exception {
		// tiles (0,0) and (1,2): the box is 2 both ways, not 70 detail units, and an average of 2 stays 2
		String infile = file("box_2.out", "20 20 9 32 32", "1 0 0 2 5 0 0 1", "2 35 70 1 5 35 70 1");
		RoutingStatsForCRouting stats = new RoutingStatsForCRouting();
		load(new Benchmark(20, 20, 9, 32, 32), infile, null).setBBStats(stats);
		assertEquals(2, stats.b_b_rt);
	}

	@Test
	public void theFiltersChooseWhichVpinsAreCounted() throws Exception {
		// 1 IO; 2 and 6 WL 0; 3 cell area 0; 4 a fraglet; all matches are candidates
		String infile = file("filters_2.out", "20 20 9 32 32", "1 10 10 2 5 10 10 4", "2 20 20 1 0 20 20 4", "3 30 30 4 5 30 30 0",
				"4 40 40 3 5 -1 -1 0", "5 50 50 6 5 50 50 4", "6 60 60 5 0 60 60 4");
		RoutingPlacementCombined rtpl = load(new Benchmark(20, 20, 9, 32, 32), infile, file("io.out", "1"));
		boolean[][] filters = {{false, false, false, false}, {true, false, false, false}, {false, true, false, false}, {false, false, true, false}, {false, false, false, true}};
		// With no filter the fraglet 4 is dropped, giving 5; IO leaves only 1; WL > 0 drops 2, 6
		// and 4; cell area > 0 drops 3 and 4; the last keeps all 6.
		String[] counted = {"5 of 5", "1 of 1", "3 of 3", "4 of 4", "6 of 6"};
		for(int i=0; i<filters.length; i++) {
			final boolean[] filter = filters[i];
			String out = printed("", () -> Proximity.runAttackCRouting(20, rtpl.splitsRouting, rtpl.proxArrayRouting, 20, 20, 32, 32, 1.0, filter, null));
			assertTrue(out, out.contains(counted[i] + " filtered vpins"));
		}
	}

	private static final String[] NO_FRAGLETS = {"20 20 9 32 32", "1 100 100 2 40 90 90 12", "2 130 110 1 25 140 100 8", "3 400 400 4 0 400 400 10", "4 500 420 3 60 520 410 6"};

	@Test
	public void theUnionAddsThePlacementPairsToTheRoutingCandidates() throws Exception {
		final RoutingPlacementCombined rtpl = load(new Benchmark(20, 20, 9, 32, 32), file("union_2.out", NO_FRAGLETS), file("io.out", "2", "3"));
		final PlacementStatsForUnion stats = new PlacementStatsForUnion();
		// Pins 1 and 2 sit in tiles (2,2) and (4,3), within 3, so each pin pairs with the other;
		// pins 3 and 4 are 4 tiles apart in x and pair with nothing. With a routing box of 0 every
		// vpin is alone in its tile, so only the placement pairs find the matches of vpins 1 and
		// 2.
		String out = printed("", () -> Proximity.runAttackUNIONRT(Proximity.startAttackUNIONPL(3, rtpl.firstLayerPins, rtpl.proxArrayPlacement, 20, 20, 32, 32, stats),
				0, rtpl.splitsRouting, rtpl.proxArrayRouting, 20, 20, 32, 32, stats));
		assertEquals(2, stats.matchesFound);
		assertTrue(out, out.contains("found for 2 of 4 vpins"));
	}

	@Test
	public void writeMachineLearningCSVWritesARowPerVpin() throws Exception {
		RoutingPlacementCombined rtpl = load(new Benchmark(20, 20, 9, 32, 32), file("csv_2.out", NO_FRAGLETS), file("io.out", "2", "3"));
		// Each pin's placement congestion is 1 for pins 1 and 2 and 0 for pins 3 and 4. Every vpin
		// has one routing candidate within 3 tiles (tiles (3,3) and (4,3), (12,12) and (15,13)),
		// so one divided by the metric 2.0 gives 0.5. Pin type is 1 for the IO vpins 2 and 3.
		Proximity.runAttackCOUNTPLACE(3, rtpl.firstLayerPins, rtpl.proxArrayPlacement, 20, 20, 32, 32);
		Proximity.runAttackCRouting(3, rtpl.splitsRouting, rtpl.proxArrayRouting, 20, 20, 32, 32, 2.0, new boolean[4], null);
		String csv = new File(folder.getRoot(), "result.csv").getPath();
		WriteSolutionFile file = new WriteSolutionFile(csv);
		Run.writeMachineLearningCSV(file, rtpl);
		file.close();
		// The trailing empty string expects the file to end with one blank line.
		assertEquals(Arrays.asList("Vpin ID,X coordinate,Y coordinate,Wirelength,Pin Type,Cell Area,Pin X coordinate,Pin Y coordinate,CongestionCrouting,CongestionPlacement,Matching Vpin ID",
				"1,100,100,40,0,12,90,90,0.5,1.0,2", "2,130,110,25,1,8,140,100,0.5,1.0,1", "3,400,400,0,1,10,400,400,0.5,0.0,4", "4,500,420,60,0,6,520,410,0.5,0.0,3", ""),
				Files.readAllLines(Paths.get(csv)));
	}
}
