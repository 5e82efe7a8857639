package droid.atom.videophotocollage.image;

/**
 * A picked path with its repeat count, as the gallery keeps them.
 */
public class LabelledIndex {
    public String path;
    /**
     * Times path was picked, so one entry can stand for repeat picks.
     */
    public int count;
}
