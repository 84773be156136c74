/*
 * Contact details, opening hours as one text, and a list of image attachments. Each attachment is
 * shown as one StoreAttachmentFragment page.
 */
package re.touchwa.saporedimare.model;

import java.util.ArrayList;

/** The details of a store: contacts, opening hours and its attachments (images). */
public class StoreDetail implements java.io.Serializable {
    private String phone = "";
    private String email = "";
    private String openingHours = "";
    /**
     * Starts as an empty list, so callers can iterate it without a null check.
     */
    private ArrayList<Attachment> attachments = new ArrayList<>();

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    /** An image of the store. */
    public static class Attachment implements java.io.Serializable {
        /**
         * Addresses the image, with a description used as its content description.
         */
        private String url = "";
        private String description = "";

        public String getUrl() {
            return url;
        }

        public String getDescription() {
            return description;
        }
    }
}
