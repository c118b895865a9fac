/*
 * Shared settings for the image grid: the column count, the padding, the album folder path and the
 * accepted file extensions.
 */
package info.androidhive.imageslider.helper;

import java.util.Arrays;
import java.util.List;

public class AppConstant {
    public static final int NUM_OF_COLUMNS = 3;
    public static final int GRID_PADDING = 8;

    public static final String PHOTO_ALBUM = "AraqichData/ProductImage";

    // supported file formats
    public static final List<String> FILE_EXTN = Arrays.asList("jpg", "jpeg", "png");
}
