package re.touchwa.saporedimare.model;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One server method call: its name, its positional parameters and an optional JSON body.
 * contentType names the kind of content asked for; TWRAsyncTask parses replies by method.
 */
public class Request {
    private String method;
    private ArrayList<String> params;
    private JSONObject body;
    private String contentType = "";

    public Request(String method, ArrayList<String> params) {
        this.method = method;
        this.params = params != null ? params : new ArrayList<String>();
    }

    public String getMethod() {
        return method;
    }

    public ArrayList<String> getParams() {
        return params;
    }

    public JSONObject getBody() {
        return body;
    }

    public void setBody(JSONObject body) {
        this.body = body;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
