/*
 * Pairs a city's id with its name, both filled by deserialization.
 */
package cn.galdedex.bean;

import java.io.Serializable;

/**
 * A supported city from getAllCity. Serializable because the whole list is saved under "Allcity"
 * by SaveObjectTools.
 */
public class CityData implements Serializable {
	/**
	 * Fixed so that lists saved earlier still deserialize; changing it makes them fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String value;

	public String getId() {
		return id;
	}

	/**
	 * The city name, which may end in "市".
	 */
	public String getValue() {
		return value;
	}
}
