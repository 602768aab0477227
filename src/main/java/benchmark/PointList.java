package benchmark;

import java.util.ArrayList;

/**
 * The points of one kind: the vpins, or the layer-one pins.
 */
public class PointList {
	public ArrayList<Point> list = new ArrayList<Point>();
}
