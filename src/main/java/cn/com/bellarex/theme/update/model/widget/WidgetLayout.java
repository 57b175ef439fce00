/*
 * Holds one WidgetElement per part of the home widget. Each part is written through its setter and
 * read back through its getter. There are no defaults and no checks: every part starts null, and a
 * setter accepts null, so a part is cleared by setting it to null. A getter hands back the stored
 * object itself, so a caller that changes a returned element changes this layout.
 */
package cn.com.bellarex.theme.update.model.widget;

/**
 * The positions of the home widget's parts. A part left null is hidden; the sweet camera button,
 * the average temperature and the divider are shown only by themes that place them.
 */
public class WidgetLayout {
	private WidgetElement bgRect;
	private WidgetElement portrait;
	private WidgetElement portraitAvatar;
	private WidgetElement takePhoto;
	private WidgetElement time;
	private WidgetElement date;
	private WidgetElement weatherIcon;
	private WidgetElement weatherTemperature;
	private WidgetElement city;
	private WidgetElement weatherDescription;
	/**
	 * These three fields have no setter in this class, so callers that go through the setters
	 * cannot place them, and their getters return null unless something writes the fields
	 * directly.
	 */
	private WidgetElement sweetTakePhoto;
	private WidgetElement temperatureAverage;
	private WidgetElement divider;

	public WidgetElement getBgRect() {
		return bgRect;
	}

	public void setBgRect(WidgetElement bgRect) {
		this.bgRect = bgRect;
	}

	public WidgetElement getPortrait() {
		return portrait;
	}

	public void setPortrait(WidgetElement portrait) {
		this.portrait = portrait;
	}

	public WidgetElement getPortraitAvatar() {
		return portraitAvatar;
	}

	public void setPortraitAvatar(WidgetElement portraitAvatar) {
		this.portraitAvatar = portraitAvatar;
	}

	public WidgetElement getTakePhoto() {
		return takePhoto;
	}

	public void setTakePhoto(WidgetElement takePhoto) {
		this.takePhoto = takePhoto;
	}

	public WidgetElement getTime() {
		return time;
	}

	public void setTime(WidgetElement time) {
		this.time = time;
	}

	public WidgetElement getDate() {
		return date;
	}

	public void setDate(WidgetElement date) {
		this.date = date;
	}

	public WidgetElement getWeatherIcon() {
		return weatherIcon;
	}

	public void setWeatherIcon(WidgetElement weatherIcon) {
		this.weatherIcon = weatherIcon;
	}

	public WidgetElement getWeatherTemperature() {
		return weatherTemperature;
	}

	public void setWeatherTemperature(WidgetElement weatherTemperature) {
		this.weatherTemperature = weatherTemperature;
	}

	public WidgetElement getCity() {
		return city;
	}

	public void setCity(WidgetElement city) {
		this.city = city;
	}

	public WidgetElement getWeatherDescription() {
		return weatherDescription;
	}

	public void setWeatherDescription(WidgetElement weatherDescription) {
		this.weatherDescription = weatherDescription;
	}

	public WidgetElement getSweetTakePhoto() {
		return sweetTakePhoto;
	}

	public WidgetElement getTemperatureAverage() {
		return temperatureAverage;
	}

	public WidgetElement getDivider() {
		return divider;
	}
}
