package ui;

/**
 * The colours of the app's theme.
 */
public class ColorTheme {

    /** Background, text, highlight and grid colours of the default (dark) theme. */
    public static final int[] DEFAULT_COLORS = { 0xff101418, 0xffffffff, 0xffffc000, 0xff808080 };
}
