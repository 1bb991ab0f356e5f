package share;

/**
 * The text the share page shows: set before the page opens, read by the page.
 */
public class ShareContent {
    public static String title;
    public static String content;
}
