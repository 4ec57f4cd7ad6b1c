// Stand-in for the touch listener interface of the zoomable image view library (TouchImageView),
// which no registry serves: told after each zoom or drag of the picture.
package zoom;

public interface ZoomCheckable {
    void loadFullPicture();
}
