/*
 * Resolves a content id to a playable stream in two network steps and reports the result to a
 * VideoLoadInterface. A JSON request to videoPlatformUrl plus the id yields a SMIL document URL. A
 * second request fetches that document, and its video src (with the stored token appended) and
 * optional .srt subtitle src go to loadingSuccess. When the SMIL has no video src, geo-block
 * details parsed from it go to loadingFailed(String[]), while network or JSON failures call
 * loadingFailed(). All requests share one tag in RequestManager's queue, so each new load cancels
 * any pending one first.
 */
package VideoPlayer.loader;

import VideoPlayer.interfaces.VideoLoadInterface;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import nat.geo.svod.util.generic.RequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VideoLoader {

    private static final String VIDEO_TAG = "video";
    private static final String CONTENT_TAG = "content";
    private static final String VIDEO_XML_TAG = "video";
    private static final String TOKEN_TAG = "hdnea";
    private static final String SUBTITLE_TAG = "textstream";
    private static final String VIDEO_REQUEST_TAG = "video";
    /**
     * A content element is taken only if its width attribute equals one of these strings exactly,
     * e.g. "640" matches but "1920" does not.
     */
    private final static String[] FALLBACK_WIDTHS = {"400","480","640","720","960","1280"};
    private String securityToken;
    private String videoPlatformUrl;
    private VideoLoadInterface listener;

    private static final String VIDEO_TEXTSTREAM_TAG = "textstream";

    public VideoLoader(String videoPlatformUrl, VideoLoadInterface listener) {
        this.videoPlatformUrl = videoPlatformUrl;
        this.listener = listener;
    }

    /**
     * Static and tag-based, so it cancels pending requests tagged "video" from every VideoLoader
     * sharing RequestManager's queue, including SMIL requests.
     */
    public static void cancelRequests() {
        RequestManager.getRequestQueue().cancelAll(VIDEO_REQUEST_TAG);
    }

    /**
     * The token is stored before the request goes out because the SMIL step, which runs later,
     * reads it. Cancelling first keeps an earlier load from reporting after this one.
     */
    public void startLoadVideo(String contentID, String token) {
        this.securityToken = token;
        cancelRequests();
        loadVideo(contentID);
    }

    /**
     * Leaves securityToken unchanged, so it holds whatever the last startLoadVideo stored, or null
     * if none.
     */
    public void startLoadClip(String contentID) {
        cancelRequests();
        loadVideo(contentID);
    }

    private void loadVideo(String contentID) {
        Log.e("_DEBUG_P","VideoLoader loadVideo from: " + videoPlatformUrl + contentID + "?form=json");
        // The URL is plain concatenation, e.g. base "B/" and id "42" give "B/42?form=json", so
        // videoPlatformUrl must already end with whatever separator precedes the id.
        StringRequest request = new StringRequest(videoPlatformUrl + contentID + "?form=json", createMyReqSuccessListener(), createMyReqErrorListener());
        request.setShouldCache(false);
        request.setTag(VIDEO_REQUEST_TAG);
        RequestManager.getRequestQueue().add(request);
    }

    private Response.Listener<String> createMyReqSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("_DEBUG_P","loadVideo response" + response);
                    JSONObject responseOBJ = new JSONObject(response);
                    // For a response that wraps items in an entries array, the first entry is
                    // used. An empty array makes getJSONObject(0) throw JSONException, which ends
                    // in loadingFailed().
                    if(!responseOBJ.has("media$content") && responseOBJ.has("entries")) {
                        responseOBJ = responseOBJ.getJSONArray("entries").getJSONObject(0);
                    }
                    if(responseOBJ.has("media$content")) {
                        JSONArray videos = responseOBJ.getJSONArray("media$content");
                        if(videos.length() > 0) {
                            // Only the first media$content item is used. A missing plfile$url
                            // throws JSONException and also ends in loadingFailed().
                            String videoUrl = videos.getJSONObject(0).getString("plfile$url");
                            Log.e("_DEBUG_P",videoUrl);
                            loadSmilUrl(videoUrl);
                        }
                        else if(listener != null) listener.loadingFailed();
                    }
                    else {

                        if(listener != null) listener.loadingFailed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(listener != null) listener.loadingFailed();
                }
            }
        };
    }

    /**
     * Shared by the JSON and SMIL requests, so a network error at either step reports the
     * no-argument loadingFailed().
     */
    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("_DEBUG_P","loadVideo error " + error.getMessage());
                if(listener != null) listener.loadingFailed();
            }
        };
    }

    private void loadSmilUrl(String smilUrlString){
        StringRequest request = new StringRequest(smilUrlString,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response is parsed twice, once per tag. The subtitle search yields a
                        // src only when it ends in .srt, otherwise null.
                        String videoUrlString = parseXMLForTag(VIDEO_TAG,response);
                        String subtitleUrlString = parseXMLForTag(SUBTITLE_TAG,response);
                        Log.e("_DEBUG_P","loadSmilUrl videoUrl " + videoUrlString);
                        Log.e("_DEBUG_P","loadSmilUrl subtitleUrl " + subtitleUrlString);
                        if(!TextUtils.isEmpty(videoUrlString))
                        {
                            // The token is joined with '&', so it becomes one more query parameter
                            // after any the src already has.
                            if (securityToken != null) {
                                videoUrlString = videoUrlString + "&hdnea=" + securityToken;
                            }
                            listener.loadingSuccess(videoUrlString, subtitleUrlString);
                        }
                        else
                        {
                            // The geo-block parse returns {url, message} only when the document
                            // flags an exception, else {null, null}. Either way the array is
                            // passed on.
                            String[] blockedResult = parseXMLForGeoBlocked(response);

                            listener.loadingFailed(blockedResult);
                        }
                    }
                }, createMyReqErrorListener());
        request.setTag(VIDEO_REQUEST_TAG);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * xml is the SMIL body. Returns the first matching attribute for
     * searchedTag. It returns null when no tag matches or parsing fails, because each exception is
     * logged and falls through to the final return.
     */
    private String parseXMLForTag(String searchedTag, String xml) {
        String videoUrl = null;
        try {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8");

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {
                    String tag = xpp.getName();
                    // Content elements count only in a CONTENT_TAG search. The first one whose
                    // width equals any FALLBACK_WIDTHS entry wins, whatever that entry's place in
                    // the list, e.g. 1280 then 640 in document order returns the 1280 url.
                    if(CONTENT_TAG.equals(tag) && searchedTag.equals(CONTENT_TAG)){
                        for(int i = 0; i < FALLBACK_WIDTHS.length; i++) {
                            if(xpp.getAttributeValue(null,"width").equals(FALLBACK_WIDTHS[i]))
                            {
                                videoUrl = xpp.getAttributeValue(null, "url");
                                return videoUrl;
                            }
                        }
                    }
                    // VIDEO_TAG and VIDEO_XML_TAG are both "video", so a VIDEO_TAG search returns
                    // the src of the first video element.
                    if (VIDEO_XML_TAG.equals(tag) && searchedTag.equals(VIDEO_XML_TAG)) {
                        videoUrl = xpp.getAttributeValue(null, "src");
                        return videoUrl;
                    }
                    if (SUBTITLE_TAG.equals(tag) && searchedTag.equals(SUBTITLE_TAG)) {
                        videoUrl = xpp.getAttributeValue(null, "src");
                        // Only .srt subtitles are kept, compared case-insensitively, e.g. "a.SRT"
                        // is returned and "a.vtt" becomes null. The search stops at the first
                        // textstream either way.
                        if(!TextUtils.isEmpty(videoUrl) && !videoUrl.toLowerCase().endsWith(".srt"))
                            videoUrl = null;
                        return videoUrl;
                    }

                }
                eventType = xpp.next();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return videoUrl;
    }

    /**
     * Walks the whole document, so for repeated ref elements the last one's src and abstract win.
     * The result always has two slots: index 0 the ref src, index 1 its abstract.
     */
    private String[] parseXMLForGeoBlocked(String xml)
    {
        String blockedMessage= null;
        // Starts empty rather than null so the final check is false when no isException param
        // exists.
        String blockedExceptionStr = "";
        String searchedTag = "ref";
        String blockedURL = null;

        try {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8");

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG)
                {
                    String tag = xpp.getName();
                    if(tag.equals(searchedTag))
                    {
                        blockedURL = xpp.getAttributeValue(null,"src");
                        blockedMessage = xpp.getAttributeValue(null,"abstract");
                    }
                    if(tag.equals("param"))
                    {
                        // The flag comes from a param named isException in any case; its value
                        // must equal "true", ignoring case, for the ref details to be returned.
                        if(xpp.getAttributeValue(null,"name").equalsIgnoreCase("isException"))
                        {
                            blockedExceptionStr = xpp.getAttributeValue(null,"value");
                        }
                    }
                }
                eventType = xpp.next();
            }

            if (blockedExceptionStr.equalsIgnoreCase("true")) {
                return new String[]{blockedURL, blockedMessage};
            } else {
                return new String[]{null, null};
            }


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Parse and encoding failures give the same {null, null} as a document without the flag.
        return new String[]{null, null};
    }
}
