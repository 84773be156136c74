/*
 * Turns a Gson reply shaped root.message into an org.json object with sliderTiles, tiles and
 * showSlider keys. It returns false in place of that object when the message can't be read.
 */
package re.touchwa.saporedimare.request;

import android.content.Context;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class TWRRefreshTile {
    Context mContext;

    public TWRRefreshTile(Context context) {
        mContext = context;
    }

    public Object getContent(JsonObject rootObject) {

        // "root" is read outside the try block, so a reply without a "root" object throws to the
        // caller instead of returning false.
        JsonObject root = rootObject.get("root").getAsJsonObject();
        try {

            JsonObject message = root.get("message").getAsJsonObject();
            if (message != null) {
                JSONArray sliderTiles;
                // A JSON null tile list becomes an empty array. An absent key makes get() return
                // null, and the resulting exception is caught below and yields false.
                if (!message.get("sliderTiles").isJsonNull()) {
                    sliderTiles = new JSONArray(message.get("sliderTiles").getAsJsonArray().toString());
                } else {
                    sliderTiles = new JSONArray();
                }
                JSONArray tiles;
                if (!message.get("tiles").isJsonNull()) {
                    tiles = new JSONArray(message.get("tiles").getAsJsonArray().toString());
                } else {
                    tiles = new JSONArray();
                }
                // showSlider is passed on as a string, whatever JSON type the server sent.
                String showSlider = message.get("showSlider").getAsString();
                JSONObject response = new JSONObject();
                response.put("sliderTiles", sliderTiles);
                response.put("tiles", tiles);
                response.put("showSlider", showSlider);
                return response;
            } else {
                return false;
            }


        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
