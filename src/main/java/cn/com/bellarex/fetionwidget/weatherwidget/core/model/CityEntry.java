/*
 * An immutable holder for a city's name, code and region, with the region's two codes in a nested
 * class; it only stores what it is given.
 */
package cn.com.bellarex.fetionwidget.weatherwidget.core.model;

/**
 * A city of the region list with its code and the codes of the areas above it. The weather
 * service names a city as region.provinceCode + "." + region.cityCode + "." + code + ".".
 */
public class CityEntry {

	/** The codes of the areas a city lies in: its country and its province. */
	public static class Region {
		private final String provinceCode;
		private final String cityCode;

		public Region(String provinceCode, String cityCode) {
			// CityParser passes the country code as the first argument and the province code as
			// the second.
			this.provinceCode = provinceCode;
			this.cityCode = cityCode;
		}

		public String getProvinceCode() {
			return provinceCode;
		}

		public String getCityCode() {
			return cityCode;
		}
	}

	private final String name;
	private final String code;
	private final Region region;

	public CityEntry(String name, String code, Region region) {
		this.name = name;
		this.code = code;
		this.region = region;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public Region getRegion() {
		return region;
	}
}
