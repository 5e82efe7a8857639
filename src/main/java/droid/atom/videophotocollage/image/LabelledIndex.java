package droid.atom.videophotocollage.image;

/**
 * A text with a number; the gallery keeps a picked path with its repeat count.
 */
public class LabelledIndex {
    public String text;
    public int index;
}
