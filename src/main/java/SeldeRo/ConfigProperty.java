/*
 * Holds a configuration setting name. hasName compares without regard to case, and a null argument
 * gives false.
 */
package SeldeRo;

/**
 * The name of a client configuration setting.
 */
public class ConfigProperty {
	private final String name;

	public ConfigProperty(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean hasName(String other) {
		return name.equalsIgnoreCase(other);
	}
}
