package nl.lantaro.icn.configuration;

/**
 * Unchecked failure of the central configuration: its settings file or its data source.
 */
public class ConfigException extends RuntimeException {
	/**
	 * Kept fixed so serialized exceptions stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	public ConfigException(String message) {
		super(message);
	}

	public ConfigException(String message, Throwable cause) {
		super(message, cause);
	}
}
