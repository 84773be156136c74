package re.touchwa.saporedimare.model;

import com.google.zxing.BarcodeFormat;

import re.touchwa.saporedimare.util.BarcodeGenerator;

/** A coupon of the customer: description, HTML text, code and the barcode type it is drawn in. */
public class Coupon implements java.io.Serializable {
    private String description = "";
    private String text = "";
    private String code = "";
    private int barcodeType = 1;

    public String getDescription() {
        return description;
    }

    public String getText() {
        return text;
    }

    public String getCode() {
        return code;
    }

    public BarcodeFormat getBarcodeFormat() {
        return BarcodeGenerator.formatOfType(barcodeType);
    }
}
