/*
 * Static checks on text. matches requires the regular expression to cover the whole input, and the
 * other string checks build on it or on a find anywhere in the text; every string check gives
 * false for null.
 */
package cn.com.bellarex.util;

import java.util.regex.Pattern;

/**
 * Text checks. A null input never matches.
 */
public class RegexUtil
{
	public static boolean matches(String regex, String input)
	{
		// Pattern.matches needs the whole input to match, so "12a" fails "[0-9]+" even though it
		// starts with digits.
		return input != null && Pattern.matches(regex, input);
	}

	/** Digits only, at least one. */
	public static boolean isNumeric(String input)
	{
		return matches("[0-9]+", input);
	}

	/** An ASCII letter. */
	public static boolean isLetter(char c)
	{
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	/** A CJK unified ideograph. */
	public static boolean isChinese(char c)
	{
		return c >= '\u4e00' && c <= '\u9fa5';
	}

	public static boolean containsChinese(String input)
	{
		return input != null && Pattern.compile("[\u4e00-\u9fa5]").matcher(input).find();
	}

	/** Neither a letter, a digit nor a Chinese character. */
	public static boolean isSpecialCharacter(String input)
	{
		// An empty string matches the star pattern, so it counts as having no special character.
		return input != null && !matches("[a-zA-Z0-9\u4e00-\u9fa5]*", input);
	}
}
