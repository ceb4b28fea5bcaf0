/*
 * Collects one operation's named inputs and builds its output as a list of rows. setOutput fills
 * the shared current row, commitRow snapshots it, and getRows hands all snapshots to the host.
 */
package SeldeRo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One operation's inputs, read case-insensitively, and the output rows it commits.
 */
public class OperationParams {
	/**
	 * The case-insensitive comparator makes "Filename" and "filename" one key. When the source map
	 * holds both, the one that comes later in its iteration order wins, and a null key throws.
	 */
	private final Map<String, Object> inputs = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final Row output = new Row();
	private final List<Map<String, String>> rows = new ArrayList<>();

	public OperationParams(Map<String, ?> inputs) {
		this.inputs.putAll(inputs);
	}

	/**
	 * @return the input as text, null when it is absent or no text.
	 */
	public String getString(String name) {
		Object value = inputs.get(name);
		return value instanceof String ? (String) value : null;
	}

	public Object getObject(String name) {
		return inputs.get(name);
	}

	/**
	 * Sets a field of the current row.
	 */
	public void setOutput(String name, String value) {
		output.put(name, value);
	}

	public Row getOutput() {
		return output;
	}

	/**
	 * Appends a copy of the current row to the rows; its fields stay set.
	 */
	public void commitRow() {
		// The copy matters because the current row keeps changing afterwards; storing it directly
		// would make every committed row show its latest fields.
		rows.add(new LinkedHashMap<>(output));
	}

	/**
	 * @return the committed rows, for the host.
	 */
	public List<Map<String, String>> getRows() {
		return rows;
	}

	/**
	 * The fields of the row being built.
	 */
	public static class Row extends LinkedHashMap<String, String> {
		/**
		 * Empties the fields whose names match the mask.
		 */
		public void clear(String mask) {
			// Matching is case-sensitive and covers the whole name, so the mask "File*" removes
			// "Filename" and "FilePath" but not "filename".
			keySet().removeIf(name -> Util.matchesWildcard(mask, name));
		}
	}
}
