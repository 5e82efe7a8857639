package droid.atom.videophotocollage.image;

import droid.atom.videophotocollage.R;

import java.util.ArrayList;

/**
 * State shared between the screens and the resource lists the editors offer.
 */
public class AppConstants {

    /** The gallery's picks, each path with its repeat count. */
    public static final ArrayList<LabelledIndex> selectedItems = new ArrayList<LabelledIndex>();
    /** The picks expanded into one path per repeat, read by the collage editor. */
    public static final ArrayList<String> selectedPaths = new ArrayList<String>();
    /** The ticked saved collages, which become the video maker's slides. */
    public static final ArrayList<String> selectedCollages = new ArrayList<String>();
    /** The decoded slides, in the order the video uses. */
    public static final ArrayList<ImageItem> collageItems = new ArrayList<ImageItem>();
    /**
     * Like the lists above, these are final, so screens share one list that is cleared and
     * refilled and never replaced.
     */
    public static final ArrayList<TextStyle> textStyles = new ArrayList<TextStyle>();
    public static final ArrayList<String> previewItems = new ArrayList<String>();

    /** The audio saved in the music list, picked up by the video maker on resume. */
    public static String pendingAudioPath;
    public static boolean audioEnabled;
    /** -1 means nothing stored. */
    public static int ringtoneIndex = -1;
    /**
     * Starts at the first entry.
     */
    public static int selectedAudioIndex = 0;

    /**
     * These are ARGB values, all fully opaque since each alpha byte is FF; black and white come
     * first.
     */
    public static final int[] colors = {0xFF000000, 0xFFFFFFFF, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0,
            0xFF3F51B5, 0xFF2196F3, 0xFF00BCD4, 0xFF4CAF50, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFF9800,
            0xFF795548, 0xFF9E9E9E};

    /**
     * Relative paths, one per font choice; the list index is the font's number.
     */
    public static final String[] fontPaths = {"fonts/font_1.ttf", "fonts/font_2.ttf", "fonts/font_3.ttf",
            "fonts/font_4.ttf"};

    public static final int[] gradients = {R.drawable.gradient_1, R.drawable.gradient_2, R.drawable.gradient_3,
            R.drawable.gradient_4};

    public static final int[] textPatterns = {R.drawable.pattern_1, R.drawable.pattern_2, R.drawable.pattern_3,
            R.drawable.pattern_4};

    /** Index 0 is "no frame". */
    public static final int[] frames = {R.drawable.frame_none, R.drawable.frame_1, R.drawable.frame_2,
            R.drawable.frame_3};
    /** Index 0 is "no filter". */
    public static final int[] overlayResIds = {R.drawable.filter_none, R.drawable.filter_1, R.drawable.filter_2,
            R.drawable.filter_3};
    /** Index 0 opens the colour picker. */
    public static final int[] backgrounds = {R.drawable.bg_picker, R.drawable.bg_1, R.drawable.bg_2,
            R.drawable.bg_3, R.drawable.bg_4};
    /** One icon for each ratio that applyRatio knows, 0 to 6. */
    public static final int[] ratioIcons = {R.drawable.ratio_1, R.drawable.ratio_2, R.drawable.ratio_3,
            R.drawable.ratio_4, R.drawable.ratio_5, R.drawable.ratio_6, R.drawable.ratio_7};

    /**
     * The order of these arrays must match stickerCategoryIcons, whose entry i is the icon for
     * category i.
     */
    public static final int[] stickersFirstCategory = {R.drawable.sticker_1_1, R.drawable.sticker_1_2};
    public static final int[] stickersSecondCategory = {R.drawable.sticker_2_1, R.drawable.sticker_2_2};
    public static final int[] stickersThirdCategory = {R.drawable.sticker_3_1, R.drawable.sticker_3_2};
    public static final int[] stickersFourthCategory = {R.drawable.sticker_4_1, R.drawable.sticker_4_2};
    public static final int[] stickersFifthCategory = {R.drawable.sticker_5_1, R.drawable.sticker_5_2};
    public static final int[] stickersSixthCategory = {R.drawable.sticker_6_1, R.drawable.sticker_6_2};
    /**
     * There are six icons, one for each category array above, in the same order.
     */
    public static final int[] stickerCategoryIcons = {R.drawable.sticker_category_1, R.drawable.sticker_category_2,
            R.drawable.sticker_category_3, R.drawable.sticker_category_4, R.drawable.sticker_category_5,
            R.drawable.sticker_category_6};
    /** The video maker's stickers: every category's. */
    public static final int[] stickerResIds = {R.drawable.sticker_1_1, R.drawable.sticker_1_2,
            R.drawable.sticker_2_1, R.drawable.sticker_2_2, R.drawable.sticker_3_1, R.drawable.sticker_3_2,
            R.drawable.sticker_4_1, R.drawable.sticker_4_2, R.drawable.sticker_5_1, R.drawable.sticker_5_2,
            R.drawable.sticker_6_1, R.drawable.sticker_6_2};

    /** Collage layouts for each photo count, with their picker icons at the same indexes. */
    public static final int[] layoutsTwoPhotos = {R.layout.collage_2_1, R.layout.collage_2_2};
    /**
     * The same rule applies for each count: every layouts array and its icons array must keep
     * equal length and order.
     */
    public static final int[] layoutsThreePhotos = {R.layout.collage_3_1, R.layout.collage_3_2};
    public static final int[] layoutsFourPhotos = {R.layout.collage_4_1, R.layout.collage_4_2};
    public static final int[] layoutsFivePhotos = {R.layout.collage_5_1, R.layout.collage_5_2};
    public static final int[] layoutsSixPhotos = {R.layout.collage_6_1, R.layout.collage_6_2};
    public static final int[] layoutsSevenPhotos = {R.layout.collage_7_1, R.layout.collage_7_2};
    public static final int[] layoutsEightPhotos = {R.layout.collage_8_1, R.layout.collage_8_2};
    /**
     * Index i here is the picker icon for index i of layoutsTwoPhotos.
     */
    public static final int[] layoutIconsTwoPhotos = {R.drawable.layout_icon_2_1, R.drawable.layout_icon_2_2};
    public static final int[] layoutIconsThreePhotos = {R.drawable.layout_icon_3_1, R.drawable.layout_icon_3_2};
    public static final int[] layoutIconsFourPhotos = {R.drawable.layout_icon_4_1, R.drawable.layout_icon_4_2};
    public static final int[] layoutIconsFivePhotos = {R.drawable.layout_icon_5_1, R.drawable.layout_icon_5_2};
    public static final int[] layoutIconsSixPhotos = {R.drawable.layout_icon_6_1, R.drawable.layout_icon_6_2};
    public static final int[] layoutIconsSevenPhotos = {R.drawable.layout_icon_7_1, R.drawable.layout_icon_7_2};
    public static final int[] layoutIconsEightPhotos = {R.drawable.layout_icon_8_1, R.drawable.layout_icon_8_2};
}
