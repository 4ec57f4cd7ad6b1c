package blocks;

/**
 * A child of {@link BlocksLayout}: its width to height ratio, the size in dp its content asks for
 * (0 when it asks for none), and whether it takes a whole row.
 */
public interface BlockView {
    double getRatio();

    double getObjectWidth();

    double getObjectHeight();

    default boolean isWide() {
        return false;
    }
}
