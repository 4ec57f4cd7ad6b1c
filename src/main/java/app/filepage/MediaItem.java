package app.filepage;

/**
 * A picture or video preview that a picture view can size and load: its link, its size in dp and
 * width-to-height ratio, and whether it is hidden or blurred (then shown masked).
 */
public interface MediaItem {
    String getURL();

    int getWidth();

    int getHeight();

    double getRatio();

    boolean getHidden();

    boolean getBlurred();
}
