/*
 * Supplies a HandlerRegistry to whoever asks for one.
 */
package app.util;

public interface HandlerProvider {
    HandlerRegistry provideHandler();
}
