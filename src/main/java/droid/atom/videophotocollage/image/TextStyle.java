package droid.atom.videophotocollage.image;

/**
 * The settings a text sticker was drawn with, kept under its tag so it can be edited again.
 * The collage editor uses tag, text, alpha and fontIndex; the video maker textTag, sampleText,
 * textAlpha and textStyleIndex; both use the rest.
 */
public class TextStyle {
    /**
     * Key that links this style back to its sticker.
     */
    public String tag;
    public String text;
    public float alpha;
    public int fontIndex;

    /**
     * The video maker's counterparts of tag, text, alpha and fontIndex, in that order.
     */
    public String textTag;
    public String sampleText;
    public float textAlpha;
    public int textStyleIndex;

    public int textColor;
    public int shadowColor;
    public float shadowOffset;
    public int textSize;
    public int gradientIndex;
    public int patternIndex;
    /** "color", "gradient" or "pattern". */
    public String fillMode;
}
