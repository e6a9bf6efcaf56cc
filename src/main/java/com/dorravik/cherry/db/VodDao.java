/*
 * Persists categories, channels, EPG events and EPG dates in one xUtils SQLite database kept under
 * the app's files directory, through a single DbManager created when the class loads. Before
 * saving, Category and Channel list fields are flattened into JSON strings (slangs, schannels) by
 * a shared Gson, and the query methods parse those strings back into langs and channels on the
 * loaded objects. Each method catches database errors itself, so callers see null, false, zero or
 * nothing rather than an exception. The update methods delete by key and then insert, so they
 * depend on the delete and add methods below using the same key columns.
 */
package com.dorravik.cherry.db;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.dorravik.cherry.app.StartApplication;
import com.dorravik.cherry.bean.EpgDate;
import com.dorravik.cherry.bean.Event;
import com.dorravik.cherry.mvp.beanResult.Category;
import com.dorravik.cherry.mvp.beanResult.Channel;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class VodDao {
    public static final String DB_NAME_USER_VOD = "small_live1.db";
    public static final String TAG = "VodDao";
    /**
     * Opened once when the class loads and shared by every method; it is null if getDbManager
     * could not open the database.
     */
    private static DbManager db = getDbManager(DB_NAME_USER_VOD);

    private VodDao() {
    }

    /**
     * Created by newInstances; the class keeps all its state in static fields, so the instance
     * itself holds none.
     */
    private static VodDao tableOperate;

    public static boolean chmodPath(String absolutePath) {
        // The update's folder and apk are opened to all, as the installer reads them.
        return chmodPath(absolutePath, "777");
    }

    /**
     * Runs chmod -R with the given mode as a child process and waits for it to finish; returns
     * true only when the exit status is 0, and false when it is non-zero or when starting or
     * waiting throws.
     */
    public static boolean chmodPath(String absolutePath, String mode) {
        try {
            Process p = Runtime.getRuntime().exec(new String[]{"chmod", "-R", mode, absolutePath});
            p.waitFor();
            return p.exitValue() == 0;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the CacheFile directory inside the app's files directory, creating it and setting
     * its mode when it is missing; getDbManager uses it as the database directory.
     */
    public static String getCachePath() {
        File dir = StartApplication.getInstance().getFilesDir();
        File file = new File(dir + "/CacheFile");
        if (!file.exists() || file.isFile()) {
            file.mkdirs();
            chmodPath(file.getAbsolutePath(), "700"); // the database is the app's alone
        }
        String sdPath = file.getAbsolutePath();
        return sdPath;
    }

    /**
     * Builds a version-1 config for the named database in the cache directory and asks xUtils for
     * its manager; returns null when opening throws a DbException.
     */
    public static DbManager getDbManager(String dbName) {
        DbManager.DaoConfig config = null;
        try {
            config = new DbManager.DaoConfig()
                    .setDbName(dbName)
                    .setDbDir(new File(getCachePath()))
                    .setDbOpenListener(new DbManager.DbOpenListener() {
                        @Override
                        public void onDbOpened(DbManager db) {
                            // Write-ahead logging lets reads run while a write is in progress on
                            // the same database.
                            db.getDatabase().enableWriteAheadLogging();
                        }
                    });
            config.setDbVersion(1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            return x.getDb(config);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Serializes the slangs and schannels strings written by the add and update methods, and
     * parses them again in the query methods.
     */
    private static Gson tableGson = new Gson();

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static VodDao newInstances() {
        if (tableOperate == null) {
            tableOperate = new VodDao();
        }
        return tableOperate;
    }

    /**
     * Serializes each category's langs map into slangs and its channels list into schannels, then
     * saves the whole list with a single saveOrUpdate. When langs or channels is null or empty,
     * the matching string field is left as it already was.
     */
    public void addAllCategorys(List<Category> categoryArrayList) {
        try {
            for (int i = 0; i < categoryArrayList.size(); i++) {
                Category category = categoryArrayList.get(i);
                if (category.getLangs() != null && !category.getLangs().isEmpty()) {
                    Type mapType = new TypeToken<LinkedTreeMap<String, String>>() {
                    }.getType();
                    category.setSlangs(tableGson.toJson(category.getLangs(), mapType));
                }

                if (category.getChannels() != null && !category.getChannels().isEmpty()) {
                    Type stringArrayList = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    category.setSchannels(tableGson.toJson(category.getChannels(), stringArrayList));
                }
            }
            db.saveOrUpdate(categoryArrayList);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only langs is serialized for channels; unlike categories, there is no list of children to
     * flatten.
     */
    public void addAllChannels(List<Channel> channelArrayList) {
        try {
            for (int i = 0; i < channelArrayList.size(); i++) {
                Channel channel = channelArrayList.get(i);
                if (channel.getLangs() != null && !channel.getLangs().isEmpty()) {
                    channel.setSlangs(tableGson.toJson(channel.getLangs()));
                }
            }
            // Keeps the favourite flag of channels that are already stored.
            List<Channel> favChannels = db.selector(Channel.class).where("state", "=", 1).findAll();
            if (favChannels != null) {
                for (int i = 0; i < channelArrayList.size(); i++) {
                    // List.contains compares with Channel's equals, so whether a stored favourite
                    // matches an incoming channel depends on how Channel defines equality.
                    if (favChannels.contains(channelArrayList.get(i))) {
                        channelArrayList.get(i).setState(1);
                    }
                }
            }
            db.saveOrUpdate(channelArrayList);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void addAllEpg(List<Event> eventArrayList) {
        try {
            // A DbException is caught and discarded here, so callers get no signal that the save
            // failed.
            db.saveOrUpdate(eventArrayList);
        } catch (DbException e) {
        }

    }

    public void addAllEpgDate(List<EpgDate> epgDateArrayList) {
        try {
            db.saveOrUpdate(epgDateArrayList);
        } catch (DbException e) {
        }

    }

    /**
     * Applies the same langs and channels serialization as addAllCategorys to one category, then
     * inserts it or updates it in place.
     */
    public void addCategory(Category category) {
        try {
            if (category.getLangs() != null && !category.getLangs().isEmpty()) {
                Type mapType = new TypeToken<LinkedTreeMap<String, String>>() {
                }.getType();
                category.setSlangs(tableGson.toJson(category.getLangs(), mapType));
            }

            if (category.getChannels() != null && !category.getChannels().isEmpty()) {
                Type stringArrayList = new TypeToken<ArrayList<String>>() {
                }.getType();
                category.setSchannels(tableGson.toJson(category.getChannels(), stringArrayList));
            }
            db.saveOrUpdate(category);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void addChannel(Channel channel) {
        try {
            if (channel.getLangs() != null && !channel.getLangs().isEmpty()) {
                channel.setSlangs(tableGson.toJson(channel.getLangs()));
            }
            db.saveOrUpdate(channel);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses replace, which overwrites a row with a conflicting key, while the other tables use
     * saveOrUpdate; errors are discarded, as in addAllEpg.
     */
    public void addEpg(Event event) {
        try {
            db.replace(event);
        } catch (DbException e) {
        }

    }

    public void addEpgDate(EpgDate epgDate) {
        try {
            db.saveOrUpdate(epgDate);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 both for an empty table and when the count query fails.
     */
    public long countAllChannels() {
        long count = 0;
        try {
            count = db.selector(Channel.class).count();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    public void deleteCategory(String category_id) {
        try {
            db.delete(Category.class,
                    WhereBuilder.b("category_id", "=", category_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every Category row; the result is true whenever no exception was thrown, even if the
     * table was already empty.
     */
    public boolean deleteCategoryAll() {
        boolean deleted = false;
        try {
            db.delete(Category.class);
            deleted = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleted;
    }

    public void deleteChannel(String channel_id) {
        try {
            db.delete(Channel.class,
                    WhereBuilder.b("channel_id", "=", channel_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public boolean deleteChannelAll() {
        boolean deleted = false;
        try {
            db.delete(Channel.class);
            deleted = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleted;
    }

    public void deleteEpgDate(EpgDate epgDate) {

        try {
            // An EpgDate is identified here by the pair of epg_id and date, so only rows matching
            // both values are removed.
            db.delete(EpgDate.class,
                    WhereBuilder.b("epg_id", "=", epgDate.getEpg_id())
                            .and("date", "=", epgDate.getDate()));
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    public void deleteEvent(Event event) {
        try {
            // An Event is identified by the pair of epg_id and start time.
            db.delete(Event.class,
                    WhereBuilder.b("epg_id", "=", event.getEpg_id())
                            .and("start", "=", event.getStart()));
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes events that ended before startTime; with startTime 1000, an event ending at 999 is
     * deleted, while one ending at exactly 1000 stays.
     */
    public void deleteOldEpg(long startTime) {

        try {
            db.delete(Event.class, WhereBuilder.b("end", "<", startTime));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    // 查询
    public List<EpgDate> queryAllEpgDates() {

        // Stays null if the query throws.
        List<EpgDate> epgDates = null;
        try {
            epgDates = db.selector(EpgDate.class).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return epgDates;
    }

    public List<Event> queryAllEpgs() {

        List<Event> epgs = null;
        try {
            epgs = db.selector(Event.class).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return epgs;
    }

    /**
     * Loads all categories and, on the same objects, rebuilds langs from slangs and channels from
     * schannels, so callers get usable fields without parsing them again.
     */
    public List<Category> queryCategoryAll() {

        List<Category> result = null;
        try {
            List<Category> categorys = db.selector(Category.class).findAll();

            result = categorys;
            if (categorys != null) {
                for (int i = 0; i < categorys.size(); i++) {


                    Category category = categorys.get(i);
                    if (category.getSlangs() != null
                            && !category.getSlangs().isEmpty()) {
                        // Values are read as Object, so any JSON number in slangs comes back as a
                        // Double rather than a string.
                        Type type = new TypeToken<LinkedTreeMap<String, Object>>() {
                        }.getType();
                        category.setLangs(tableGson.fromJson(category.getSlangs(), type));
                    }

                    if (category.getSchannels() != null
                            && !category.getSchannels().isEmpty()) {
                        Type stringArrayList = new TypeToken<ArrayList<String>>() {
                        }.getType();

                        category.setChannels(tableGson.fromJson(category.getSchannels(), stringArrayList));
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Loads all channels and rebuilds each one's langs from slangs, as queryCategoryAll does for
     * categories.
     */
    public List<Channel> queryChannelAll() {

        List<Channel> result = null;
        try {
            List<Channel> channels = db.selector(Channel.class).findAll();
            result = channels;
            if (channels != null) {
                for (int i = 0; i < channels.size(); i++) {
                    Channel channel = channels.get(i);

                    if (channel.getSlangs() != null && !channel.getSlangs().isEmpty()) {
                        Type type = new TypeToken<LinkedTreeMap<String, Object>>() {
                        }.getType();
                        channel.setLangs(tableGson.fromJson(channel.getSlangs(), type));
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds LIKE patterns around keyWord; for keyWord news they are %news%, news% and %news, so
     * any fname containing news matches. Unlike queryChannelAll, the results are returned without
     * rebuilding langs.
     */
    public List<Channel> queryChannelByFullName(String keyWord) {
        List<Channel> result = null;
        try {
            List<Channel> channels = db.selector(Channel.class)
                    .where("fname", "like", "%" + keyWord + "%")
                    .or("fname", "like", keyWord + "%")
                    .or("fname", "like", "%" + keyWord).findAll();
            result = channels;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /****
     * 通过节目epg ID获取第一个匹配的节目
     *
     * @param epgId
     * @return 匹配的节目，没有或出错时为null
     */
    public Event queryEpgByEpgId(String epgId) {
        Event found = null;
        try {
            Event event = db.selector(Event.class).where("epg_id", "=", epgId)
                    .findFirst();

            found = event;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return found;
    }

    /**
     * Looks up one EpgDate by the same epg_id and date pair that deleteEpgDate uses; returns null
     * when nothing matches or the query fails.
     */
    public EpgDate queryEpgDate(String epgId, String date) {
        EpgDate epgDate = null;
        try {
            epgDate = db.selector(EpgDate.class)
                    .where("epg_id", "=", epgId).and("date", "=", date)
                    .findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return epgDate;
    }

    /**
     * Favourites are channels with state 1, the flag that addAllChannels carries over when the
     * channel list is reloaded; their langs are rebuilt from slangs as in queryChannelAll.
     */
    public List<Channel> queryFavChBeans() {

        List<Channel> favChBeans = null;
        try {
            List<Channel> channels = db.selector(Channel.class).where("state", "=", 1).findAll();
            favChBeans = channels;
            if (channels != null) {
                for (int i = 0; i < channels.size(); i++) {
                    Channel channel = channels.get(i);

                    if (channel.getSlangs() != null
                            && !channel.getSlangs().isEmpty()) {
                        Type type = new TypeToken<LinkedTreeMap<String, Object>>() {
                        }.getType();
                        channel.setLangs(
                                tableGson.fromJson(channel.getSlangs(), type));
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return favChBeans;
    }


    public void updateCategory(Category category) {
        // Deletes by category_id and then inserts with save. Unlike addCategory, this does not
        // update in place; langs and channels are serialized first, so fresh slangs and schannels
        // are what get stored.
        deleteCategory(category.getCategory_id());
        try {
            if (category.getLangs() != null && !category.getLangs().isEmpty()) {
                // Serializes with Gson's default handling of the runtime type, without the
                // explicit type token that addCategory passes.
                category.setSlangs(tableGson.toJson(category.getLangs()));
            }
            if (category.getChannels() != null && !category.getChannels().isEmpty()) {
                category.setSchannels(tableGson.toJson(category.getChannels()));
            }
            db.save(category);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the rows with this channel_id, then saves the passed object through addChannel,
     * which also serializes langs again; the state flag stored afterwards is whatever the passed
     * object carries.
     */
    public void updateChannel(Channel channel) {
        deleteChannel(channel.getChannel_id());
        addChannel(channel);
    }

    /**
     * Deletes by the epg_id and date pair, then saves the given object with saveOrUpdate.
     */
    public void updateEpgDate(EpgDate epgDate) {
        deleteEpgDate(epgDate);
        addEpgDate(epgDate);

    }

    /**
     * Deletes by epg_id and start, then writes through addEpg; because addEpg discards errors, a
     * failed write after the delete is not reported.
     */
    public void updateEvent(Event event) {
        deleteEvent(event);
        addEpg(event);

    }

}
