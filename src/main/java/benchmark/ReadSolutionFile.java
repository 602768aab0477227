package benchmark;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads a file line by line; close() is the reader's own.
 */
public class ReadSolutionFile extends BufferedReader {
	public ReadSolutionFile(String fileName) throws IOException {
		super(new FileReader(fileName));
	}

	/**
	 * Returns the next line, or null at the end of the file.
	 */
	public String getNextLine() throws IOException {
		return readLine();
	}
}
