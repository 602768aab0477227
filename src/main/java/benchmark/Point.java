package benchmark;

/**
 * A vpin, where the layout is cut at its split layer, or the layer-one pin that its wire reaches.
 */
public class Point {
	public int splitID;
	/** The vpin that this vpin truly joins above the split; for a layer-one pin, that vpin's pin. */
	public Point actualMatch;
	int x_detail;
	int y_detail;
	int wireLength;
	int io;
	int cellArea;
	boolean layerOne;
	/** For a vpin its layer-one pin (null for a fraglet); for a layer-one pin its vpin. */
	Point firstLayerVpinMatch;
	double congestionRouting;
	double congestionPlacement;

	Point(int splitID, int x_detail, int y_detail) {
		this.splitID = splitID;
		this.x_detail = x_detail;
		this.y_detail = y_detail;
	}

	public int getX_detail() {
		return x_detail;
	}

	public int getY_detail() {
		return y_detail;
	}

	public int getWireLengthFromVpintoLayerOne() {
		return wireLength;
	}

	public int getIo() {
		return io;
	}

	public int getCellAreaOnLayerOne() {
		return cellArea;
	}

	public Point getFirstLayerVpinMatch() {
		return firstLayerVpinMatch;
	}

	public Point getLayerOnePointOnly() {
		return layerOne ? this : firstLayerVpinMatch;
	}

	public double getCongestionRouting() {
		return congestionRouting;
	}

	public double getCongestionPlacement() {
		return congestionPlacement;
	}
}
