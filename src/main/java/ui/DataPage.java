package ui;

/**
 * A page of the main screen's pager.
 */
public class DataPage {
}
