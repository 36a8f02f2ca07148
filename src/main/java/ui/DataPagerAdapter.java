package ui;

/**
 * The adapter of the main screen's pages.
 */
public class DataPagerAdapter {
}
