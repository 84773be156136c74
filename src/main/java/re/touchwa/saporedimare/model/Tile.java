/*
 * A tile built from server JSON. setTile reads the main fields, and setTileText, when given a
 * non-null object, reads the secondary text. Colours go through parseColor with the current value
 * as fallback, and font names through fonts, which splits a comma list. Getters hand the values to
 * the dashboard and slider views.
 */
package re.touchwa.saporedimare.model;

import android.graphics.Color;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dashboard or slider tile: its size type, the command it runs with its value, title and
 * subtitle texts with colours, sizes and fonts, text position, image and badge count.
 */
public class Tile implements java.io.Serializable {
    private String type = "";
    private String commandType = "";
    private String value = "";
    private String title = "";
    /**
     * Defaults are white text with size 16 for the title and 14 for the secondary text; they stay
     * in place when the JSON omits or mangles these values.
     */
    private int color = Color.WHITE;
    private float fontSize = 16;
    private ArrayList<String> fontList = new ArrayList<>();
    private String textPos = "";
    private String image = "";
    private boolean showNumberOfItems;
    private String numberOfItems = "";
    private boolean pager;
    private String textValue = "";
    private int textColor = Color.WHITE;
    private float textFontSize = 14;
    private ArrayList<String> textFontList = new ArrayList<>();

    /**
     * optString gives "" and optBoolean gives false for absent keys. Colour and size keep their
     * current values when missing or unparsable, so calling setTile on a fresh Tile leaves white
     * and 16.
     */
    public void setTile(JSONObject tile) {
        type = tile.optString("type");
        commandType = tile.optString("commandType");
        value = tile.optString("value");
        title = tile.optString("title");
        color = parseColor(tile.optString("color"), color);
        fontSize = (float) tile.optDouble("fontSize", fontSize);
        fontList = fonts(tile.optString("font"));
        textPos = tile.optString("textPos");
        image = tile.optString("image");
        showNumberOfItems = tile.optBoolean("showNumberOfItems");
        numberOfItems = tile.optString("numberOfItems");
        pager = tile.optBoolean("pager");
    }

    /**
     * A null object is ignored, leaving the secondary text at its defaults.
     */
    public void setTileText(JSONObject text) {
        if (text == null) return;
        textValue = text.optString("value");
        textColor = parseColor(text.optString("color"), textColor);
        textFontSize = (float) text.optDouble("fontSize", textFontSize);
        textFontList = fonts(text.optString("font"));
    }

    /**
     * "#FF0000" parses to red. An empty or malformed string makes Color.parseColor throw, and the
     * fallback is returned instead.
     */
    private static int parseColor(String color, int fallback) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * " Arial, Roboto " is not blank, so spaces are stripped to "Arial,Roboto" and the result is
     * [Arial, Roboto]. A blank string gives an empty list.
     */
    private static ArrayList<String> fonts(String fonts) {
        ArrayList<String> list = new ArrayList<>();
        if (!fonts.trim().isEmpty()) list.addAll(Arrays.asList(fonts.replace(" ", "").split(",")));
        return list;
    }

    public String getType() { return type; }
    public String getCommandType() { return commandType; }
    public String getValue() { return value; }
    public String getTitle() { return title; }
    public int getColor() { return color; }
    public float getFontSize() { return fontSize; }
    /**
     * Returns the tile's own list, so changes made by a caller alter the tile.
     */
    public List<String> getFontList() { return fontList; }
    public String getTextPos() { return textPos; }
    public String getImage() { return image; }
    public boolean getShowNumberOfItems() { return showNumberOfItems; }
    public String getNumberOfItems() { return numberOfItems; }
    public boolean getPager() { return pager; }
    public String getTextValue() { return textValue; }
    public int getTextColor() { return textColor; }
    public float getTextFontSize() { return textFontSize; }
    public List<String> getTextFontList() { return textFontList; }
}
