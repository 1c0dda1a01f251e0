/*
 * Mutable holder for one row of the configuration table, with a key, value, description and two
 * flags. Configuration builds one per row it reads and reads each field back when it writes rows.
 */
package nl.lantaro.icn.configuration;

public class ConfigurationEntry {
	private String key;
	private String value;
	private String description;
	/**
	 * The flags are read from the table with Boolean.valueOf on the column text, so any text other
	 * than "true" (case ignored) becomes false.
	 */
	private Boolean evaluate;
	private Boolean expose;

	public ConfigurationEntry(String key, String value, Boolean evaluate, Boolean expose, String description){
		this.key = key;
		this.value = value;
		this.evaluate = evaluate;
		this.expose = expose;
		this.description = description;
	}
	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public Boolean getEvaluate() {
		return evaluate;
	}
	public void setEvaluate(Boolean evaluate) {
		this.evaluate = evaluate;
	}
	public Boolean getExpose() {
		return expose;
	}
	public void setExpose(Boolean expose) {
		this.expose = expose;
	}
	public String getDescription() {
		return this.description;
	}
	
	public void setDescription(String newDescription) {
		this.description = newDescription;
	}
	
}
