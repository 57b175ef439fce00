/*
 * Four image names for the search widget, held in private fields with getters only. Nothing here
 * assigns them, so a caller must handle each being null.
 */
package cn.com.bellarex.theme.update.data.model;

/**
 * The image names a theme gives the search widget (files in the theme folder, without ".png").
 */
public class ThemeSkinInfo {
	private String normalIconName;
	private String backgroundName;
	private String voiceNormalName;
	private String voicePressedName;

	public String getNormalIconName() {
		return normalIconName;
	}

	public String getBackgroundName() {
		return backgroundName;
	}

	public String getVoiceNormalName() {
		return voiceNormalName;
	}

	public String getVoicePressedName() {
		return voicePressedName;
	}
}
