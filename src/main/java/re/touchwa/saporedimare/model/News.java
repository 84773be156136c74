/*
 * A titled item with text, two image addresses and a date, all strings that default to empty.
 */
package re.touchwa.saporedimare.model;

/** A news item, promotion or content page of the server. */
public class News implements java.io.Serializable {
    private String title = "";
    private String text = "";
    /**
     * The list image is kept apart from imageUrl; the promotion page shows imageUrl.
     */
    private String listImageUrl = "";
    private String imageUrl = "";
    private String date = "";

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getListImageUrl() {
        return listImageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDate() {
        return date;
    }
}
