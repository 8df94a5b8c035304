/*
 * Turns share text templates from a JSON object into a concrete title and description for a show
 * or an episode. The constructor reads the title and description templates from the "videos" and
 * "shows" sections. getShowShare and getEpisodeShare then fill in placeholders on copies of those
 * templates: first the app URL, then the content title, then the content URL. Each call returns a
 * new ShareObj and leaves the stored templates unchanged, because String.replace returns new
 * strings.
 */
package nat.geo.svod.model;

import android.text.TextUtils;

import nat.geo.svod.util.AppConstants;

import org.json.JSONObject;

public class Share {
    /**
     * Placeholder tokens looked for in the templates; every occurrence of a token is replaced, not
     * just the first.
     */
    private String CONST_CONTENT_TITLE = "[CONTENT_TITLE]";
    private String CONST_CONTENT_URL = "[WEB_URL]";
    private String CONST_APP_URL = "[APP_URL]";

    public String videoTitle = "";
    public String videoDescription = "";

    public String showTitle = "";
    public String showDescription = "";

    public Share() {

    }

    public Share(JSONObject item) {
        try {
            // Each section is parsed in its own try block, so a malformed "videos" object still
            // lets "shows" be read. Any field that fails to parse stays empty.
            if (!item.isNull("videos")) {
                JSONObject videosObj = item.getJSONObject("videos");
                // When "title" is absent, a key spelled "tile" is read instead; the description
                // has no such fallback.
                if (videosObj.has("title"))
                    videoTitle = videosObj.getString("title");
                else if (videosObj.has("tile"))
                    videoTitle = videosObj.getString("tile");
                if (videosObj.has("description"))
                    videoDescription = videosObj.getString("description");
            }
        } catch (Exception e) {
        }
        try {
            if (!item.isNull("shows")) {
                JSONObject showsObj = item.getJSONObject("shows");
                if (showsObj.has("title"))
                    showTitle = showsObj.getString("title");
                else if (showsObj.has("tile"))
                    showTitle = showsObj.getString("tile");
                if (showsObj.has("description"))
                    showDescription = showsObj.getString("description");
            }
        } catch (Exception e) {
        }
    }

    public ShareObj getShowShare(Show show) {
        ShareObj result = new ShareObj();
        
        // The app URL placeholder is always filled. The title and URL placeholders are filled only
        // when the show has a non-empty value. For example, the template "Watch [CONTENT_TITLE] at
        // [WEB_URL]" with title "Oceans" and an empty url gives "Watch Oceans at [WEB_URL]".
        result.title = showTitle.replace(CONST_APP_URL, AppConstants.APPLICATION_URL);
        result.description  = showDescription.replace(CONST_APP_URL, AppConstants.APPLICATION_URL);
        
        // show itself must not be null; only its fields are checked for empty or null.
        if(!TextUtils.isEmpty(show.title)){
            result.title = result.title.replace(CONST_CONTENT_TITLE, show.title);
            result.description = result.description.replace(CONST_CONTENT_TITLE, show.title);
        }

        if(!TextUtils.isEmpty(show.url)){
            result.title = result.title.replace(CONST_CONTENT_URL, show.url);
            result.description = result.description.replace(CONST_CONTENT_URL, show.url);
        }
        
        return result;
    }
    
    public ShareObj getEpisodeShare(Episode episode){
        ShareObj result = new ShareObj();

        // Same steps as getShowShare, but starting from the "videos" templates and the episode's
        // title and url.
        result.title = videoTitle.replace(CONST_APP_URL, AppConstants.APPLICATION_URL);
        result.description  = videoDescription.replace(CONST_APP_URL, AppConstants.APPLICATION_URL);

        if(!TextUtils.isEmpty(episode.title)){
            result.title = result.title.replace(CONST_CONTENT_TITLE, episode.title);
            result.description = result.description.replace(CONST_CONTENT_TITLE, episode.title);
        }

        if(!TextUtils.isEmpty(episode.url)){
            result.title = result.title.replace(CONST_CONTENT_URL, episode.url);
            result.description = result.description.replace(CONST_CONTENT_URL, episode.url);
        }

        return result;
    }

    /**
     * Inner, non-static class, so each instance is tied to the Share that created it; the fields
     * stay null until one of the two builders sets them.
     */
    public class ShareObj {
        public String title;
        public String description;
    }

}
