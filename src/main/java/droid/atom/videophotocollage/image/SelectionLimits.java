package droid.atom.videophotocollage.image;

/**
 * How many photos the gallery has picked, counting repeats, and how many it may pick.
 */
public class SelectionLimits {
    /**
     * Repeats add to this: picking one path twice counts two.
     */
    public static int selectedCount;
    public static int maxCount;

    public static void setMaxCount(int count) {
        maxCount = count;
    }
}
