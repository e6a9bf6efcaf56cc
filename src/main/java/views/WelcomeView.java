package views;

/**
 * Marker for the screens that receive results from ResponseHandler.
 */
public interface WelcomeView {
}
