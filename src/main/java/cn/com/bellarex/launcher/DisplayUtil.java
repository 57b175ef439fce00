package cn.com.bellarex.launcher;

/**
 * The name the message views use for {@link DensityUtil}.
 */
public class DisplayUtil extends DensityUtil {
}
