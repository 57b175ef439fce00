/*
 * Plain holder for the theme in use, split into six parts: theme info, weather icons, home widget
 * layout and images, search widget skin, and app icons. Only the layout has a setter, so it is the
 * one part a caller can fill. The nested types have only getters over private fields that nothing
 * here assigns. A new instance therefore starts empty, and every reader must handle null parts.
 */
package cn.com.bellarex.theme.update.data.model;

import cn.com.bellarex.theme.update.model.widget.ThemeInfo;
import cn.com.bellarex.theme.update.model.widget.WidgetLayout;

/**
 * The configuration of the theme in use. Only the built-in themes exist, so every part is null
 * except the home widget layout, which the widget sets for the built-in theme and reads back.
 * Image names are files in the theme folders, without ".png".
 */
public class ThemeConfig {
	/**
	 * These six fields are private, and apart from homeWidgetLayout none has a setter; nothing in
	 * this class assigns them.
	 */
	private ThemeInfo themeInfo;
	private WeatherPics weatherPics;
	/**
	 * The only part that changes: null on a fresh config until setHomeWidgetLayout runs, and then
	 * holding the very object that was passed in.
	 */
	private WidgetLayout homeWidgetLayout;
	private HomeWidgetPics homeWidgetPics;
	private ThemeSkinInfo skinInfo;
	private IconConfig iconConfig;

	/**
	 * Each getter here returns the field as stored, with no copy and no default.
	 */
	public ThemeInfo getThemeInfo() {
		return themeInfo;
	}

	public WeatherPics getWeatherPics() {
		return weatherPics;
	}

	/**
	 * A caller reading this before anything was set gets null.
	 */
	public WidgetLayout getHomeWidgetLayout() {
		return homeWidgetLayout;
	}

	/**
	 * Accepts null, which clears the layout. A later call replaces the earlier layout outright
	 * with no merge.
	 */
	public void setHomeWidgetLayout(WidgetLayout homeWidgetLayout) {
		this.homeWidgetLayout = homeWidgetLayout;
	}

	public HomeWidgetPics getHomeWidgetPics() {
		return homeWidgetPics;
	}

	public ThemeSkinInfo getSkinInfo() {
		return skinInfo;
	}

	public IconConfig getIconConfig() {
		return iconConfig;
	}


	/** The weather icons, one for each weather code and one for the night. */
	public static class WeatherPics {
		/**
		 * Thirty-one numbered icon names, starting at 1, kept as separate fields rather than an
		 * array, so choosing one by number means switching over the getters.
		 */
		private String weatherPic1;
		private String weatherPic2;
		private String weatherPic3;
		private String weatherPic4;
		private String weatherPic5;
		private String weatherPic6;
		private String weatherPic7;
		private String weatherPic8;
		private String weatherPic9;
		private String weatherPic10;
		private String weatherPic11;
		private String weatherPic12;
		private String weatherPic13;
		private String weatherPic14;
		private String weatherPic15;
		private String weatherPic16;
		private String weatherPic17;
		private String weatherPic18;
		private String weatherPic19;
		private String weatherPic20;
		private String weatherPic21;
		private String weatherPic22;
		private String weatherPic23;
		private String weatherPic24;
		private String weatherPic25;
		private String weatherPic26;
		private String weatherPic27;
		private String weatherPic28;
		private String weatherPic29;
		private String weatherPic30;
		private String weatherPic31;
		/**
		 * Kept outside the numbered run, so a loop from weatherPic1 to weatherPic31 does not reach
		 * it.
		 */
		private String weatherPicNight;

		/**
		 * Like every getter below, returns the stored name unchanged, or null when the field was
		 * never assigned.
		 */
		public String getWeatherPic1() {
			return weatherPic1;
		}

		public String getWeatherPic2() {
			return weatherPic2;
		}

		public String getWeatherPic3() {
			return weatherPic3;
		}

		public String getWeatherPic4() {
			return weatherPic4;
		}

		public String getWeatherPic5() {
			return weatherPic5;
		}

		public String getWeatherPic6() {
			return weatherPic6;
		}

		public String getWeatherPic7() {
			return weatherPic7;
		}

		public String getWeatherPic8() {
			return weatherPic8;
		}

		public String getWeatherPic9() {
			return weatherPic9;
		}

		public String getWeatherPic10() {
			return weatherPic10;
		}

		public String getWeatherPic11() {
			return weatherPic11;
		}

		public String getWeatherPic12() {
			return weatherPic12;
		}

		public String getWeatherPic13() {
			return weatherPic13;
		}

		public String getWeatherPic14() {
			return weatherPic14;
		}

		public String getWeatherPic15() {
			return weatherPic15;
		}

		public String getWeatherPic16() {
			return weatherPic16;
		}

		public String getWeatherPic17() {
			return weatherPic17;
		}

		public String getWeatherPic18() {
			return weatherPic18;
		}

		public String getWeatherPic19() {
			return weatherPic19;
		}

		public String getWeatherPic20() {
			return weatherPic20;
		}

		public String getWeatherPic21() {
			return weatherPic21;
		}

		public String getWeatherPic22() {
			return weatherPic22;
		}

		public String getWeatherPic23() {
			return weatherPic23;
		}

		public String getWeatherPic24() {
			return weatherPic24;
		}

		public String getWeatherPic25() {
			return weatherPic25;
		}

		public String getWeatherPic26() {
			return weatherPic26;
		}

		public String getWeatherPic27() {
			return weatherPic27;
		}

		public String getWeatherPic28() {
			return weatherPic28;
		}

		public String getWeatherPic29() {
			return weatherPic29;
		}

		public String getWeatherPic30() {
			return weatherPic30;
		}

		public String getWeatherPic31() {
			return weatherPic31;
		}

		public String getWeatherPicNight() {
			return weatherPicNight;
		}
	}

	/** The home widget's images. */
	public static class HomeWidgetPics {
		/**
		 * Five independent image names, any of which may be null, so each must be checked before
		 * it is loaded.
		 */
		private String bgRectPic;
		private String portraitAvatarPic;
		private String dividerPic;
		/**
		 * takePhotoPic and takePhotoPressedPic are separate fields; a missing takePhotoPressedPic
		 * does not fall back to takePhotoPic here.
		 */
		private String takePhotoPic;
		private String takePhotoPressedPic;

		public String getBgRectPic() {
			return bgRectPic;
		}

		public String getPortraitAvatarPic() {
			return portraitAvatarPic;
		}

		public String getDividerPic() {
			return dividerPic;
		}

		public String getTakePhotoPic() {
			return takePhotoPic;
		}

		public String getTakePhotoPressedPic() {
			return takePhotoPressedPic;
		}
	}

	/** The app icons. */
	public static class IconConfig {
		/**
		 * Twenty-one icon names, one field per icon. Matching an app to its field is left to the
		 * caller, and no field holds a default.
		 */
		private String calculatorIcon;
		private String clockIcon;
		private String fileIcon;
		private String musicIcon;
		private String emailIcon;
		private String mapIcon;
		private String calendarIcon;
		private String galleryIcon;
		private String phoneIcon;
		private String contactsIcon;
		private String cameraIcon;
		private String settingsIcon;
		private String messageIcon;
		private String browserIcon;
		private String chatIcon;
		private String friendsIcon;
		private String fetionSettingIcon;
		private String bulkSmsIcon;
		private String userInfoIcon;
		private String themeIcon;
		private String deskSettingsIcon;

		/**
		 * A plain field read, as for every getter of this class; nothing is turned into a path
		 * here.
		 */
		public String getCalculatorIcon() {
			return calculatorIcon;
		}

		public String getClockIcon() {
			return clockIcon;
		}

		public String getFileIcon() {
			return fileIcon;
		}

		public String getMusicIcon() {
			return musicIcon;
		}

		public String getEmailIcon() {
			return emailIcon;
		}

		public String getMapIcon() {
			return mapIcon;
		}

		public String getCalendarIcon() {
			return calendarIcon;
		}

		public String getGalleryIcon() {
			return galleryIcon;
		}

		public String getPhoneIcon() {
			return phoneIcon;
		}

		public String getContactsIcon() {
			return contactsIcon;
		}

		public String getCameraIcon() {
			return cameraIcon;
		}

		public String getSettingsIcon() {
			return settingsIcon;
		}

		public String getMessageIcon() {
			return messageIcon;
		}

		public String getBrowserIcon() {
			return browserIcon;
		}

		public String getChatIcon() {
			return chatIcon;
		}

		public String getFriendsIcon() {
			return friendsIcon;
		}

		public String getFetionSettingIcon() {
			return fetionSettingIcon;
		}

		public String getBulkSmsIcon() {
			return bulkSmsIcon;
		}

		public String getUserInfoIcon() {
			return userInfoIcon;
		}

		public String getThemeIcon() {
			return themeIcon;
		}

		public String getDeskSettingsIcon() {
			return deskSettingsIcon;
		}
	}
}
