/*
 * Runs each content loader against the replacement server and checks what the loader's parsing
 * hands on, either to its listener or into AppData. The test instance is the listener for every
 * loader. Each callback stores its result in one map under its own key, and await idles until that
 * key is there and then takes it out. The region must be picked first: geolocate clears the saved
 * region so the geolocation answer decides it, and launch runs it before the launch data, which
 * the list and detail loaders rely on. After each test the server's location and providers answer
 * are reset. launchFreshInstall lets other test classes reach the same starting state.
 */
package nat.geo.svod.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.AppHost;
import nat.geo.svod.R;
import nat.geo.svod.User;
import nat.geo.svod.interfaces.Listener_Clip_Details_Loader;
import nat.geo.svod.interfaces.Listener_Clips_Loader;
import nat.geo.svod.interfaces.Listener_Episode_Details_Loader;
import nat.geo.svod.interfaces.Listener_FreeEpisodes_Loader;
import nat.geo.svod.interfaces.Listener_GeoLocation_Loader;
import nat.geo.svod.interfaces.Listener_Home_Loader;
import nat.geo.svod.interfaces.Listener_Launch_Loader;
import nat.geo.svod.interfaces.Listener_Providers_Load;
import nat.geo.svod.interfaces.Listener_Search_Loader;
import nat.geo.svod.interfaces.Listener_Show_Details_Loader;
import nat.geo.svod.interfaces.Listener_Shows_Loader;
import nat.geo.svod.model.Clip;
import nat.geo.svod.model.Episode;
import nat.geo.svod.model.GeoLocation;
import nat.geo.svod.model.MenuItem;
import nat.geo.svod.model.Search;
import nat.geo.svod.model.Share;
import nat.geo.svod.model.Show;
import nat.geo.svod.model.home.Home;
import nat.geo.svod.model.home.HomeCategory;
import nat.geo.svod.model.home.Promo;
import nat.geo.svod.util.AppConstants.ContentType;
import nat.geo.svod.util.AppData;
import nat.geo.svod.util.AppManager;
import nat.geo.svod.util._Current;
import server.ReplacementServer;

/**
 * The content loaders against the replacement server: each answer goes through the loader's own
 * parsing to its listener (or into AppData).
 */
@RunWith(RobolectricTestRunner.class)
public class LoadersTest implements Listener_GeoLocation_Loader, Listener_Launch_Loader, Listener_Providers_Load,
        Listener_Home_Loader, Listener_FreeEpisodes_Loader, Listener_Shows_Loader, Listener_Show_Details_Loader,
        Listener_Episode_Details_Loader, Listener_Clips_Loader, Listener_Clip_Details_Loader, Listener_Search_Loader {

    private final AppHost host = new AppHost();
    /**
     * The base URL from the app's resources; the launch settings checked below are expected to be
     * built on it.
     */
    private final String server = RuntimeEnvironment.getApplication().getString(R.string.server_url);
    /**
     * Success and failure callbacks use different keys, so waiting for a success that failed ends
     * with the assertion printing the failure that came instead.
     */
    private final Map<String, Object> answers = new HashMap<>();

    @After
    public void defaultLocation() {
        // The replacement server's answers are static, so they are reset here to keep a changed
        // region or providers answer from leaking into later tests.
        ReplacementServer.setLocation(null);
        ReplacementServer.setProvidersAnswer(null);
    }

    @Test
    public void geoLocationAndLaunchStoreTheServersAnswersInAppData() {
        ReplacementServer.setLocation("mx");
        geolocate();
        assertEquals("mx", _Current.getRegion().urlCode);
        // The geolocation answer lists 2 regions, and its "mx" location is the one made current.
        assertEquals(2, AppData.getAllRegions().size());

        // Both requests are started before either is awaited; answers wait in the map until taken,
        // so the order of the two awaits does not matter.
        LaunchLoader.start(this);
        new ProvidersLoader(this).start();
        await("launch");
        await("providers");
        assertEquals("mx", AppData.getCountry().code);
        assertEquals(server + "/media/", AppData.getSettings().videoPlatformUrl);
        assertEquals(server + "/token/", AppData.getSettings().tokenDomain);
        assertEquals(server + "/web/terms.html", AppData.getWebviews().termsAndConditions);
        assertEquals("PG", AppData.getPGRatingById(2).name);
        assertEquals(1, AppData.getGenderByName("Male").id);
        assertTrue(AppData.getAllowedSections().hasSection(ContentType.SHOWS));
        assertTrue(AppData.getAllowedSections().hasSection(ContentType.GENRE));
        List<String> menu = new ArrayList<>();
        for (MenuItem item : AppData.getMenuItems()) {
            menu.add(item.title + ":" + item.contentType);
        }
        // Each entry is title:contentType, in the order the server lists the menu.
        assertEquals("[Home:HOME, Nature:CATEGORY, Science:CATEGORY, History:CATEGORY, Clips:CLIPS]", menu.toString());
        // Providers are those of the region the geolocation chose.
        assertNotNull(AppData.getProviderByCode("fibrasur"));
        assertNull(AppData.getProviderByCode("cablenorte"));
    }

    @Test
    public void providersWithoutEntriesReachTheFailureListener() {
        launch();
        // The object has no entries, which the providers loader reports through its failure
        // callback.
        ReplacementServer.setProvidersAnswer("{}");
        new ProvidersLoader(this).start();
        await("providersFailed");
    }

    @Test
    public void aLocationWithoutRegionsSetsNone() throws Exception {
        // With no saved region to fall back on, a location alone, with no regions listed, picks
        // nothing.
        PreferenceManager.getDefaultSharedPreferences(AppManager.getContext()).edit().remove("countryUrl").commit();
        assertFalse(new GeoLocation(new JSONObject("{\"location\": \"es\"}")).setCurrentRegion());
    }

    @Test
    public void regionsWithoutALocationSetNone() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(AppManager.getContext()).edit().remove("countryUrl").commit();
        // The reverse case: regions are listed, but there is no location to choose among them.
        assertFalse(new GeoLocation(new JSONObject("{\"entries\": [{\"urlCode\": \"es\", \"name\": \"Spain\"}]}")).setCurrentRegion());
    }

    @Test
    public void listLoadersTakeTheirAnswersFromTheServer() throws Exception {
        launch();
        // The home index orders the rows for a guest.
        _Current.setAccount(null);

        HomeLoader.start(this);
        Home home = (Home) await("home");
        List<String> promos = new ArrayList<>();
        for (Promo promo : home.promos) {
            promos.add(promo.title);
        }
        // Promos keep the server's order for a guest.
        assertEquals("[Subscribe, Deep Space, Wild Rivers]", promos.toString());
        HomeCategory nature = home.categories.get(0);
        assertEquals("Nature", nature.category.name);
        // The first category row is Nature, with its shows in server order.
        assertEquals("[Wild Rivers, Night Hunters]", titles(nature.shows));
        assertEquals(4, home.clips.size());

        FreeEpisodesLoader.start(this);
        List<Integer> free = new ArrayList<>();
        // Answers are stored as Object, so each list is cast back to its type here.
        for (Episode episode : (ArrayList<Episode>) await("freeEpisodes")) {
            free.add(episode.id);
        }
        // 102's free window has closed.
        assertEquals("[101, 301]", free.toString());

        // The two calls differ only in the second parameter; "-2" yields two shows and "3" only
        // one of them.
        ShowsLoader.start(ShowsLoader.getRequestParams("11", "-2"), this);
        assertEquals("[Deep Space, Ancient Cities]", titles((ArrayList<Show>) await("shows")));
        ShowsLoader.start(ShowsLoader.getRequestParams("11", "3"), this);
        assertEquals("[Ancient Cities]", titles((ArrayList<Show>) await("shows")));

        ClipsLoader.start(this);
        assertEquals(4, ((ArrayList<Clip>) await("clips")).size());

        // SearchActivity form-encodes the keyword before it starts the loader.
        SearchLoader.start(this, URLEncoder.encode("deep SPACE", "UTF-8"));
        // The keyword's case differs from the show title's and it still matches; no clip matches
        // it.
        Search search = (Search) await("search");
        assertEquals("[Deep Space]", titles(search.shows));
        assertEquals(0, search.clips.size());
        // Sent without encoding, since a single lower-case word reads the same either way; it
        // finds the clip Salmon Leap.
        SearchLoader.start(this, "leap");
        assertEquals("Salmon Leap", ((Search) await("search")).clips.get(0).title);
    }

    @Test
    public void detailLoadersTakeTheirAnswersFromTheServer() {
        launch();

        // Show 3 comes back with its one season of two episodes and a related show.
        ShowDetailsLoader.start(this, 3);
        Show show = (Show) await("showDetails");
        assertEquals("Deep Space", show.title);
        assertEquals(1, show.seasons.size());
        assertEquals(2, show.seasons.get(0).episodes.size());
        assertEquals("[Ancient Cities]", titles(show.relatedShows));

        // Episode 301 is also in the free-episodes list above, and its details mark it free.
        EpisodeDetailsLoader.start(this, 301);
        Episode episode = (Episode) await("episodeDetails");
        assertEquals("First Light", episode.title);
        assertEquals("Deep Space", episode.showTitle);
        assertTrue(episode.isFree);

        // Clips are requested by a string id; the clip links back to show 3.
        ClipDetailsLoader.start(this, "c2");
        Clip clip = (Clip) await("clipDetails");
        assertEquals("Launch Day", clip.title);
        assertEquals(3, clip.showId);
    }

    @Test
    public void aShowKeepsItsTypeThroughAParcel() {
        launch();
        ShowsLoader.start(ShowsLoader.getRequestParams("11", "-2"), this);
        Show show = ((ArrayList<Show>) await("shows")).get(0);
        Parcel parcel = Parcel.obtain();
        show.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is rewound before the CREATOR reads the
        // same bytes back.
        parcel.setDataPosition(0);
        assertEquals(show.type, Show.CREATOR.createFromParcel(parcel).type);
    }

    @Test
    public void aShareConfigWithoutShowTextsSharesAShowWithEmptyTexts() throws Exception {
        // The config carries texts only under videos, so a show has none of its own.
        Share share = new Share(new JSONObject("{\"videos\": {\"title\": \"Watching [CONTENT_TITLE]\", \"description\": \"[WEB_URL]\"}}"));
        Share.ShareObj shared = share.getShowShare(new Show(new JSONObject("{\"title\": \"Deep Space\"}")));
        // The concatenation is empty only if both parts are empty strings; a null would print as
        // "null".
        assertEquals("", shared.title + shared.description);
    }

    /** As on a fresh install: no region is saved, so the geolocation's answer picks it. */
    private void geolocate() {
        // commit() writes at once, so the removal is in place before the loader's answer is
        // handled.
        PreferenceManager.getDefaultSharedPreferences(AppManager.getContext()).edit().remove("countryUrl").commit();
        GeoLocationLoader.start(this);
        // True means the answer set a current region, which the later loaders request for.
        assertTrue(((GeoLocation) await("geo")).setCurrentRegion());
    }

    private void launch() {
        geolocate();
        LaunchLoader.start(this);
        await("launch");
    }

    /** The region and launch data from the server, as a fresh install's start brings them. */
    public static void launchFreshInstall() {
        // A fresh instance with its own host and map; the caller keeps only what the loaders left
        // in _Current and AppData.
        new LoadersTest().launch();
    }

    /** Idles the main looper until the listener got the named answer. */
    private Object await(String key) {
        // until gives up after 30 s of app time, so the assertion reports a missing answer along
        // with those that did arrive.
        User.until(host, () -> answers.containsKey(key));
        assertTrue("no answer " + key + ", got " + answers, answers.containsKey(key));
        // Removing the answer lets the same key be awaited again for the next request, as the
        // repeated shows and search calls need.
        return answers.remove(key);
    }

    private static String titles(List<Show> shows) {
        List<String> titles = new ArrayList<>();
        for (Show show : shows) {
            titles.add(show.title);
        }
        return titles.toString();
    }

    @Override public void onGeoLocationLoaded(GeoLocation geoLocation) { answers.put("geo", geoLocation); }
    @Override public void onGeoLocationFailed(String error) { answers.put("geoFailed", error); }
    /**
     * These callbacks carry no data; true only marks that they came.
     */
    @Override public void onLaunchLoaded() { answers.put("launch", true); }
    @Override public void onLaunchFailed(String error) { answers.put("launchFailed", error); }
    @Override public void listener_providers_load_success() { answers.put("providers", true); }
    @Override public void listener_providers_load_failed(String error) { answers.put("providersFailed", error); }
    @Override public void onHomeLoaded(Home home) { answers.put("home", home); }
    @Override public void onHomeFailed(String error) { answers.put("homeFailed", error); }
    @Override public void onFreeEpisodesLoaded(ArrayList<Episode> freeEpisodes) { answers.put("freeEpisodes", freeEpisodes); }
    @Override public void onFreeEpisodesFailed(String error) { answers.put("freeEpisodesFailed", error); }
    @Override public void onShowsLoaded(ArrayList<Show> shows) { answers.put("shows", shows); }
    @Override public void onShowsFailed(String error) { answers.put("showsFailed", error); }
    @Override public void onShowDetailsLoaded(Show show) { answers.put("showDetails", show); }
    @Override public void onShowDetailsFailed(String error) { answers.put("showDetailsFailed", error); }
    @Override public void onEpisodeDetailsLoaded(Episode episode) { answers.put("episodeDetails", episode); }
    @Override public void onEpisodeDetailsFailed(String error) { answers.put("episodeDetailsFailed", error); }
    @Override public void onClipsLoaded(ArrayList<Clip> clips) { answers.put("clips", clips); }
    @Override public void onClipsFailed(String error) { answers.put("clipsFailed", error); }
    @Override public void onClipDetailsLoaded(Clip clip) { answers.put("clipDetails", clip); }
    @Override public void onClipDetailsFailed(String error) { answers.put("clipDetailsFailed", error); }
    @Override public void onSearchLoaded(Search search) { answers.put("search", search); }
    @Override public void onSearchFailed(String error) { answers.put("searchFailed", error); }
}
