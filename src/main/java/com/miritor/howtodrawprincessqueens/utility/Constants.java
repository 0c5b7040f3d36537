/*
 * Shared constants and mutable static state: numeric codes for grid modes, store and web link
 * strings, a bundle key name, hidden folder names with matching current-path slots, and an array
 * of image names.
 */
package com.miritor.howtodrawprincessqueens.utility;

public class Constants {

    /**
     * The four grid codes run 1 to 4, so the value 0 matches none of them.
     */
    public final static int GRID_NO = 1;
    public final static int GRID_BOX = 2;
    public final static int GRID_9_BOX = 3;
    public final static int GRID_X_STYLE = 4;

    /**
     * The market: scheme targets the Play Store app on the device, while the https entries open in
     * a browser; URL_2 and URL_4 hold identical strings.
     */
    public final static String URL_1 = "market://details?id=com.miritor.howtodrawprincessqueens";
    public final static String URL_2 = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";

    public final static String URL_3 = "https://www.drawing-studio.example/?com.miritor.howtodrawprincessqueens";
    public final static String URL_4 = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";

    public static String BUNDLE_KEY_LOAD_IMAGE = "Image_Array";

    /**
     * The current paths and the two type strings below start empty and are non-final statics, so
     * any code can reassign them and every reader sees the change.
     */
    public static String current_path = "";
    public static String current_path_template = "";
    public static String current_path_outline = "";

    /**
     * A leading dot marks these folders as hidden on Unix-like file systems such as Android's.
     */
    public static String app_folder_name=".tpshowtodrawprincessqueens";
    public static String app_folder_name_template=".drawingtemplate";
    public static String app_folder_name_outline=".drawingoutline";

    public static String GridIntentType = "";
    public static String AddClosedType = "";

    /**
     * The array holds 24 names, and each index equals its two-digit suffix; for example,
     * Imagetype[7] is "image_image07".
     */
    public static String[] Imagetype={
            "image_image00",
            "image_image01",
            "image_image02",
            "image_image03",
            "image_image04",
            "image_image05",
            "image_image06",
            "image_image07",
            "image_image08",
            "image_image09",
            "image_image10",
            "image_image11",
            "image_image12",
            "image_image13",
            "image_image14",
            "image_image15",
            "image_image16",
            "image_image17",
            "image_image18",
            "image_image19",
            "image_image20",
            "image_image21",
            "image_image22",
            "image_image23"};

}
