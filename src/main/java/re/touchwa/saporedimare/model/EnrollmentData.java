package re.touchwa.saporedimare.model;

import java.util.ArrayList;

/** The registration form of the server: sections, each with a footer and its properties. */
public class EnrollmentData implements java.io.Serializable {
    public ArrayList<EnrollmentProperty> sections = new ArrayList<>();

    /** A section of the form. */
    public static class EnrollmentProperty implements java.io.Serializable {
        public String section = "";
        public String footer = "";
        public Property property;
        public ArrayList<Property> properties = new ArrayList<>();
    }

    /** A field of the form; type picks the row RegistrationUtils builds for it. */
    public static class Property implements java.io.Serializable {
        public String name = "";
        public String label = "";
        public String type = "";
        public boolean mandatory;
        public boolean list;
        public String primitive = "";
        public int length = 255;
        public int decimals;
        public String minValue = "";
        public String maxValue = "";
        public boolean enumerated;
        public ArrayList<Item> items = new ArrayList<>();
    }

    /** A choice of a list field, such as a gender. */
    public static class Item implements java.io.Serializable {
        public String name = "";
        public String label = "";
        public int value;
    }
}
