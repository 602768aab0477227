package benchmark;

/**
 * The benchmark parameters: a routing grid of x by y tiles and z layers, each tile tileX by
 * tileY detail units.
 */
public class Benchmark {
	private int x;
	private int y;
	private int z;
	private int tileX;
	private int tileY;

	public Benchmark(int x, int y, int z, int tileX, int tileY) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.tileX = tileX;
		this.tileY = tileY;
	}

	/**
	 * Parses the first line of an infile: "x y z tileX tileY".
	 */
	public Benchmark(String line) {
		String[] values = line.trim().split("\\s+");
		x = Integer.parseInt(values[0]);
		y = Integer.parseInt(values[1]);
		z = Integer.parseInt(values[2]);
		tileX = Integer.parseInt(values[3]);
		tileY = Integer.parseInt(values[4]);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public int getTileX() {
		return tileX;
	}

	public int getTileY() {
		return tileY;
	}
}
