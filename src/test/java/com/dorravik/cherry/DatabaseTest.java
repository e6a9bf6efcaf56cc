/*
 * Exercises VodDao against the app's SQLite cache under Robolectric. Server category and channel
 * answers, parsed with Gson, are stored, read back, replaced and updated. Channel favourites are
 * marked through the state field. EPG day rows and programmes are written, overwritten and aged
 * out, and the database file's place and folder permissions are checked. All tests share one
 * database, so emptyTheCache runs before and after each test to keep the tests independent of each
 * other.
 */
package com.dorravik.cherry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorravik.cherry.app.StartApplication;
import com.dorravik.cherry.bean.EpgDate;
import com.dorravik.cherry.bean.Event;
import com.dorravik.cherry.db.VodDao;
import com.dorravik.cherry.mvp.beanResult.Category;
import com.dorravik.cherry.mvp.beanResult.Channel;
import com.dorravik.cherry.mvp.beanResult.GetChannelsResult;
import com.dorravik.cherry.mvp.beanResult.GetColumnsResult;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.DbManager;
import org.xutils.x;

/** Issue 8: the app's SQLite cache through VodDao, as the app's handlers call it. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /** Answers of the category and channel requests, parsed as the network layer does. */
    private static final String CATEGORIES = "{\"ver\":2,\"data\":["
            + "{\"category_id\":\"news\",\"name\":\"News\",\"index\":1,\"lock\":0,"
            + "\"channels\":[\"cherry-news\",\"world-docs\"],\"langs\":{\"en-US\":\"News\",\"fr-FR\":\"Infos\"}},"
            + "{\"category_id\":\"movies\",\"name\":\"Movies\",\"index\":2,\"lock\":1,\"channels\":[\"movie-nights\"]}]}";
    /**
     * Two channels with different full names, one with a langs map and one without, so the
     * full-name search and the per-language names can be told apart.
     */
    private static final String CHANNELS = "{\"ver\":3,\"data\":["
            + "{\"channel_id\":\"cherry-news\",\"number\":\"1\",\"name\":\"Cherry News\",\"url\":\"http-hls\","
            + "\"epg_id\":\"news\",\"full_name\":\"Cherry News HD\",\"langs\":{\"fr-FR\":\"Cherry Infos\"}},"
            + "{\"channel_id\":\"movie-nights\",\"number\":\"4\",\"name\":\"Movie Nights\",\"url\":\"http-ts\","
            + "\"epg_id\":\"movies\",\"full_name\":\"Movie Nights\"}]}";

    /**
     * A fresh instance comes with each test object, but the stored rows still carry over between
     * tests, which is why every test empties them first.
     */
    private final VodDao dao = VodDao.newInstances();

    /** The database outlives a test (VodDao opens it once): each starts and leaves it empty. */
    @Before
    @After
    public void emptyTheCache() {
        dao.deleteChannelAll();
        dao.deleteCategoryAll();
        // Every programme lies before Long.MAX_VALUE, so this cutoff removes them all.
        dao.deleteOldEpg(Long.MAX_VALUE);
        // Removes the single day row that the EPG test writes for epg id news on 20240301.
        dao.deleteEpgDate(epgDate("20240301", ""));
    }

    @Test
    public void serverCategoriesAndChannelsAreRebuiltFromTheCache() {
        // Both lists go in as a batch, and the assertions below prove that the nested channels
        // list and the langs map survive the round trip through the table.
        dao.addAllCategorys(new Gson().fromJson(CATEGORIES, GetColumnsResult.class).getData());
        dao.addAllChannels(new Gson().fromJson(CHANNELS, GetChannelsResult.class).getData());

        List<Category> categories = dao.queryCategoryAll();
        assertEquals(2, categories.size());
        // The order of the query's rows is not checked here, so the category is picked by id
        // rather than by position.
        Category news = categories.get(0).getCategory_id().equals("news") ? categories.get(0) : categories.get(1);
        assertEquals("Infos", news.getLangs().get("fr-FR"));
        assertEquals(List.of("cherry-news", "world-docs"), news.getChannels());

        List<Channel> channels = dao.queryChannelAll();
        assertEquals(2, channels.size());
        Channel cherry = channels.get(0).getChannel_id().equals("cherry-news") ? channels.get(0) : channels.get(1);
        // Only Cherry News carries langs, and its French name must come back from the stored
        // column.
        assertEquals("Cherry Infos", cherry.getLangs().get("fr-FR"));
        assertEquals("http-hls", cherry.getUrl());
        // the search runs on the stored column of full_name
        assertEquals(List.of(cherry), dao.queryChannelByFullName("News"));

        // the next answer drops "movies": the app empties the table before storing it
        assertTrue(dao.deleteCategoryAll());
        // subList(0, 1) keeps only news, so after this store the table must hold just that one
        // row, with no movies row left over from before.
        dao.addAllCategorys(new Gson().fromJson(CATEGORIES, GetColumnsResult.class).getData().subList(0, 1));
        assertEquals(List.of("news"), dao.queryCategoryAll().stream().map(Category::getCategory_id).toList());

        // a category changed in place is stored with its new channels and names
        Category changed = dao.queryCategoryAll().get(0);
        changed.setChannels(List.of("world-docs"));
        changed.setLangs(Map.of("fr-FR", "Actualités"));
        // updateCategory writes the whole row back, so both the edited channels list and the
        // replaced langs map are read back from storage rather than from the object held here.
        dao.updateCategory(changed);
        assertEquals(List.of("world-docs"), dao.queryCategoryAll().get(0).getChannels());
        assertEquals("Actualités", dao.queryCategoryAll().get(0).getLangs().get("fr-FR"));
    }

    @Test
    public void favouritesAreMarkedAndSurviveAChannelRefresh() {
        dao.addAllChannels(new Gson().fromJson(CHANNELS, GetChannelsResult.class).getData());
        Channel movies = dao.queryChannelAll().stream()
                .filter(c -> c.getChannel_id().equals("movie-nights")).findFirst().get();

        movies.setState(1); // MENU on a channel row
        dao.updateChannel(movies);
        // queryFavChBeans returns only the channels whose state is 1, and Movie Nights is the only
        // one.
        assertEquals(List.of(movies), dao.queryFavChBeans());

        // the next channel answer carries no favourite flag
        dao.addAllChannels(new Gson().fromJson(CHANNELS, GetChannelsResult.class).getData());
        // Storing the same two channels again with state unset must keep the stored favourite, and
        // the size check below shows that no duplicate rows were added.
        assertEquals(List.of(movies), dao.queryFavChBeans());
        assertEquals(2, dao.queryChannelAll().size());

        // Setting state back to 0 and updating drops the channel from the favourites query.
        movies.setState(0);
        dao.updateChannel(movies);
        assertTrue(dao.queryFavChBeans().isEmpty());
    }

    @Test
    public void epgDaysAndProgrammesAreStoredReplacedAndAged() {
        long now = System.currentTimeMillis();
        dao.updateEpgDate(epgDate("20240301", "etag-1"));
        // The starts lie 8 days, 6 days and 0 days back, so the 7-day cutoff used later falls
        // between the first two.
        dao.addEpg(event(now - TimeUnit.DAYS.toMillis(8), "Old News"));
        dao.addEpg(event(now - TimeUnit.DAYS.toMillis(6), "Recent News"));
        dao.addEpg(event(now, "Morning Briefing"));

        // the day changed on the server: new etag, and a programme with the same start changed
        dao.updateEpgDate(epgDate("20240301", "etag-2"));
        // This has the same start as Morning Briefing, and the test expects it to replace that
        // programme, leaving three titles rather than four.
        dao.addEpg(event(now, "Breaking News"));

        // Two writes for news on 20240301 leave one row holding the later etag, so updateEpgDate
        // replaces the row for that epg id and day.
        assertEquals("etag-2", dao.queryEpgDate("news", "20240301").getEtag());
        // A day that was never stored reads back as null.
        assertNull(dao.queryEpgDate("news", "20240302"));
        assertEquals(1, dao.queryAllEpgDates().stream().filter(d -> d.getEpg_id().equals("news")).count());
        assertEquals(List.of("Old News", "Recent News", "Breaking News"), titles(dao.queryAllEpgs()));

        // The cutoff is now minus 7 days: Old News (start and end about 8 days back) is removed,
        // and Recent News (6 days back) stays.
        dao.deleteOldEpg(now - TimeUnit.DAYS.toMillis(7)); // as MainActivity at start
        assertEquals(List.of("Recent News", "Breaking News"), titles(dao.queryAllEpgs()));
    }

    @Test
    public void theDatabaseLivesUnderTheAppsFilesFolder() throws IOException {
        StartApplication app = StartApplication.getInstance();
        assertTrue(x.app() instanceof StartApplication); // x.Ext.init from the application
        File dir = new File(app.getFilesDir(), "CacheFile");
        // The cache path resolves to CacheFile inside getFilesDir().
        assertEquals(dir.getAbsolutePath(), VodDao.getCachePath());
        DbManager db = VodDao.getDbManager(VodDao.DB_NAME_USER_VOD);
        // The user database lives in that folder and already exists on disk once the DbManager has
        // opened it.
        assertEquals(new File(dir, "small_live1.db").getAbsolutePath(), db.getDatabase().getPath());
        assertTrue(new File(dir, "small_live1.db").exists());
        // the app's data is its own: no other user or app may read or change it
        assertEquals(PosixFilePermissions.fromString("rwx------"), Files.getPosixFilePermissions(dir.toPath()));
    }

    /**
     * Day rows here always belong to epg id news; only the day and the etag vary.
     */
    private static EpgDate epgDate(String day, String etag) {
        EpgDate d = new EpgDate();
        d.setEpg_id("news");
        d.setDate(day);
        d.setEtag(etag);
        return d;
    }

    /**
     * Every programme lasts 90 minutes, belongs to news and is filed under 20240301 whatever its
     * start, so only the start and the title tell them apart.
     */
    private static Event event(long start, String title) {
        Event e = new Event();
        e.setEpg_id("news");
        e.setStart(start);
        e.setEnd(start + TimeUnit.MINUTES.toMillis(90));
        e.setTitle(title);
        e.setDate("20240301");
        return e;
    }

    private static List<String> titles(List<Event> events) {
        List<String> titles = new ArrayList<>();
        // Sorting by start keeps the check independent of the order in which queryAllEpgs returns
        // rows, so titles read oldest first.
        events.stream().sorted((a, b) -> Long.compare(a.getStart(), b.getStart())).forEach(e -> titles.add(e.getTitle()));
        return titles;
    }
}
