/*
 * A purchased product with its time, detail and recipe links and an image, all strings that
 * default to empty.
 */
package re.touchwa.saporedimare.model;

/** A purchase of the customer, with its product links. */
public class Purchase implements java.io.Serializable {
    private String product = "";
    /**
     * The time is kept as text, not parsed.
     */
    private String when = "";
    private String productDetails = "";
    private String productRecipe = "";
    private String image = "";

    public String getProduct() {
        return product;
    }

    public String getWhen() {
        return when;
    }

    public String getProductDetails() {
        return productDetails;
    }

    public String getProductRecipe() {
        return productRecipe;
    }

    public String getImage() {
        return image;
    }
}
