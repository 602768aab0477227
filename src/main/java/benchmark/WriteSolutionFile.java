package benchmark;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes a file line by line; close() is the writer's own.
 */
public class WriteSolutionFile extends PrintWriter {
	public WriteSolutionFile(String fileName) throws IOException {
		super(fileName);
	}

	public void writeNextLine(String line) {
		println(line);
	}
}
