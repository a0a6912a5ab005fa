/*
 * Room database implementation for five tables: ad banners, app descriptions, oil info, reward
 * items and smile messages. createOpenHelper wraps a delegate in RoomOpenHelper; the delegate
 * creates, drops, forwards lifecycle events for and validates the version 1 schema, and the helper
 * is built by the configured factory. createInvalidationTracker registers the same five table
 * names, and clearAllTables empties them in one transaction. The six DAO accessors each build
 * their implementation on first use and then keep returning that one instance. onOpen stores the
 * database handle and starts the invalidation tracker before any user callback sees the database.
 */
package tw.com.calvador.app.model;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tw.com.calvador.app.model.dao.AdBannerDao;
import tw.com.calvador.app.model.dao.AdBannerDao_Impl;
import tw.com.calvador.app.model.dao.AppDescDao;
import tw.com.calvador.app.model.dao.AppDescDao_Impl;
import tw.com.calvador.app.model.dao.OilDao;
import tw.com.calvador.app.model.dao.OilDao_Impl;
import tw.com.calvador.app.model.dao.RawDao;
import tw.com.calvador.app.model.dao.RawDao_Impl;
import tw.com.calvador.app.model.dao.RewardItemDao;
import tw.com.calvador.app.model.dao.RewardItemDao_Impl;
import tw.com.calvador.app.model.dao.SmileMessageDao;
import tw.com.calvador.app.model.dao.SmileMessageDao_Impl;

/**
 * Concrete SmileDatabase that Room instantiates. The six DAO fields below start null and are
 * filled lazily by the accessor methods at the end of the class.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SmileDatabase_Impl extends SmileDatabase {
  // The DAO fields are volatile so the unsynchronized null check in each accessor sees a fully
  // constructed instance once another thread has published it under the lock.
  private volatile RawDao _rawDao;

  private volatile AppDescDao _appDescDao;

  private volatile AdBannerDao _adBannerDao;

  private volatile OilDao _oilDao;

  private volatile RewardItemDao _rewardItemDao;

  private volatile SmileMessageDao _smileMessageDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is constructed with version 1. RoomOpenHelper compares the hash stored in
    // room_master_table with the hashes passed after this delegate to choose between creating,
    // migrating or validating the schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every CREATE uses IF NOT EXISTS, so repeating it over existing tables does nothing. Each
        // primary key is a NOT NULL TEXT column, and primitive-typed columns such as ad_sorting
        // are NOT NULL while text columns may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ad_banner_table` (`ad_id` TEXT NOT NULL, `ad_name` TEXT, `ad_img_url` TEXT, `ad_link_url` TEXT, `ad_sorting` INTEGER NOT NULL, PRIMARY KEY(`ad_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `app_desc_table` (`app_desc_id` TEXT NOT NULL, `app_desc_content` TEXT, PRIMARY KEY(`app_desc_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `oil_info_table` (`oil_id` TEXT NOT NULL, `oil_name` TEXT, `oil_price` REAL NOT NULL, `oil_icon_res` INTEGER NOT NULL, `oil_bg_color` TEXT, PRIMARY KEY(`oil_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `reward_item_table` (`rw_item_id` TEXT NOT NULL, `rw_item_name` TEXT, `rw_item_desc` TEXT, `rw_item_img_url` TEXT, `smilePointStr` TEXT, `rw_item_s_point` INTEGER NOT NULL, `openPointStr` TEXT, `rw_item_op_point` INTEGER NOT NULL, `rw_item_prepaid` TEXT, `rw_item_sorting` INTEGER NOT NULL, PRIMARY KEY(`rw_item_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `smile_msg_table` (`smi_msg_id` TEXT NOT NULL, `smi_message` TEXT, `smi_url` TEXT, `messageDate` TEXT, `expirationDate` TEXT, `smi_time` INTEGER NOT NULL, `smi_expiration_time` INTEGER NOT NULL, `smi_type` INTEGER NOT NULL, `smi_sorting` INTEGER NOT NULL, `smi_read` INTEGER NOT NULL, PRIMARY KEY(`smi_msg_id`))");
        // room_master_table is created alongside the entity tables, but dropAllTables never
        // removes it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 plus INSERT OR REPLACE keeps exactly one row, so recreating the schema
        // overwrites the stored hash rather than adding a second row. The value must equal the
        // first hash string given to RoomOpenHelper below, or later opens would report a mismatch.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0d00c6add4051dbb44c5a7bf20d78b7f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the five entity tables, for a destructive migration, and then tells each
        // registered callback that data was discarded.
        _db.execSQL("DROP TABLE IF EXISTS `ad_banner_table`");
        _db.execSQL("DROP TABLE IF EXISTS `app_desc_table`");
        _db.execSQL("DROP TABLE IF EXISTS `oil_info_table`");
        _db.execSQL("DROP TABLE IF EXISTS `reward_item_table`");
        _db.execSQL("DROP TABLE IF EXISTS `smile_msg_table`");
        // mCallbacks may be null when no callbacks were registered, so each forwarding loop guards
        // against that first.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Nothing is created here, because the tables come from createAllTables. This method only
        // forwards the event to user callbacks in registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be assigned before the tracker is initialised and before callbacks run,
        // so both work against the database that has just been opened.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes FTS sync triggers through the library before any migration steps run on this
        // database.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Checks each table in a fixed order: ad_banner, app_desc, oil_info, reward_item, smile_msg.
      // For each one it builds the expected TableInfo, reads the actual table with TableInfo.read
      // and compares them. The first mismatch returns an invalid result immediately, so later
      // tables are not checked.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Column arguments are name, SQL type, notNull, primary-key position, default value and
        // origin. For example, ad_id is TEXT, notNull and position 1, the single-column key.
        // ad_sorting is INTEGER, notNull and position 0, so it is not part of the key. The map
        // capacity equals the column count, here 5.
        final HashMap<String, TableInfo.Column> _columnsAdBannerTable = new HashMap<String, TableInfo.Column>(5);
        _columnsAdBannerTable.put("ad_id", new TableInfo.Column("ad_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdBannerTable.put("ad_name", new TableInfo.Column("ad_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdBannerTable.put("ad_img_url", new TableInfo.Column("ad_img_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdBannerTable.put("ad_link_url", new TableInfo.Column("ad_link_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdBannerTable.put("ad_sorting", new TableInfo.Column("ad_sorting", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty foreign-key and index sets mean the table on disk must also have no foreign keys
        // or indices for equals to pass.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdBannerTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAdBannerTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAdBannerTable = new TableInfo("ad_banner_table", _columnsAdBannerTable, _foreignKeysAdBannerTable, _indicesAdBannerTable);
        final TableInfo _existingAdBannerTable = TableInfo.read(_db, "ad_banner_table");
        if (! _infoAdBannerTable.equals(_existingAdBannerTable)) {
          // The failure message names the table and its entity class, then prints the expected and
          // found descriptions for comparison.
          return new RoomOpenHelper.ValidationResult(false, "ad_banner_table(tw.com.calvador.app.model.entity.AD).\n"
                  + " Expected:\n" + _infoAdBannerTable + "\n"
                  + " Found:\n" + _existingAdBannerTable);
        }
        // Same check for app_desc_table, which has two columns: a NOT NULL TEXT key and nullable
        // content.
        final HashMap<String, TableInfo.Column> _columnsAppDescTable = new HashMap<String, TableInfo.Column>(2);
        _columnsAppDescTable.put("app_desc_id", new TableInfo.Column("app_desc_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppDescTable.put("app_desc_content", new TableInfo.Column("app_desc_content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppDescTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppDescTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppDescTable = new TableInfo("app_desc_table", _columnsAppDescTable, _foreignKeysAppDescTable, _indicesAppDescTable);
        final TableInfo _existingAppDescTable = TableInfo.read(_db, "app_desc_table");
        if (! _infoAppDescTable.equals(_existingAppDescTable)) {
          return new RoomOpenHelper.ValidationResult(false, "app_desc_table(tw.com.calvador.app.model.entity.AppDescription).\n"
                  + " Expected:\n" + _infoAppDescTable + "\n"
                  + " Found:\n" + _existingAppDescTable);
        }
        // oil_info_table declares oil_price as REAL and oil_icon_res as INTEGER, both notNull, so
        // a table with either column nullable or differently typed fails validation.
        final HashMap<String, TableInfo.Column> _columnsOilInfoTable = new HashMap<String, TableInfo.Column>(5);
        _columnsOilInfoTable.put("oil_id", new TableInfo.Column("oil_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOilInfoTable.put("oil_name", new TableInfo.Column("oil_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOilInfoTable.put("oil_price", new TableInfo.Column("oil_price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOilInfoTable.put("oil_icon_res", new TableInfo.Column("oil_icon_res", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOilInfoTable.put("oil_bg_color", new TableInfo.Column("oil_bg_color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOilInfoTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOilInfoTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOilInfoTable = new TableInfo("oil_info_table", _columnsOilInfoTable, _foreignKeysOilInfoTable, _indicesOilInfoTable);
        final TableInfo _existingOilInfoTable = TableInfo.read(_db, "oil_info_table");
        if (! _infoOilInfoTable.equals(_existingOilInfoTable)) {
          return new RoomOpenHelper.ValidationResult(false, "oil_info_table(tw.com.calvador.app.model.entity.OilInfo).\n"
                  + " Expected:\n" + _infoOilInfoTable + "\n"
                  + " Found:\n" + _existingOilInfoTable);
        }
        // reward_item_table has ten columns; only rw_item_id is part of the primary key.
        final HashMap<String, TableInfo.Column> _columnsRewardItemTable = new HashMap<String, TableInfo.Column>(10);
        _columnsRewardItemTable.put("rw_item_id", new TableInfo.Column("rw_item_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRewardItemTable.put("rw_item_name", new TableInfo.Column("rw_item_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRewardItemTable.put("rw_item_desc", new TableInfo.Column("rw_item_desc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRewardItemTable.put("rw_item_img_url", new TableInfo.Column("rw_item_img_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // smilePointStr and openPointStr use names without the rw_item_ prefix. Validation matches
        // names exactly, so they must stay identical to the CREATE statement above.
        _columnsRewardItemTable.put("smilePointStr", new TableInfo.Column("smilePointStr", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRewardItemTable.put("rw_item_s_point", new TableInfo.Column("rw_item_s_point", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRewardItemTable.put("openPointStr", new TableInfo.Column("openPointStr", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRewardItemTable.put("rw_item_op_point", new TableInfo.Column("rw_item_op_point", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRewardItemTable.put("rw_item_prepaid", new TableInfo.Column("rw_item_prepaid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRewardItemTable.put("rw_item_sorting", new TableInfo.Column("rw_item_sorting", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRewardItemTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRewardItemTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRewardItemTable = new TableInfo("reward_item_table", _columnsRewardItemTable, _foreignKeysRewardItemTable, _indicesRewardItemTable);
        final TableInfo _existingRewardItemTable = TableInfo.read(_db, "reward_item_table");
        if (! _infoRewardItemTable.equals(_existingRewardItemTable)) {
          return new RoomOpenHelper.ValidationResult(false, "reward_item_table(tw.com.calvador.app.model.entity.RewardItem).\n"
                  + " Expected:\n" + _infoRewardItemTable + "\n"
                  + " Found:\n" + _existingRewardItemTable);
        }
        // smile_msg_table holds five NOT NULL INTEGER columns, from smi_time through smi_read, and
        // five TEXT columns that include the key.
        final HashMap<String, TableInfo.Column> _columnsSmileMsgTable = new HashMap<String, TableInfo.Column>(10);
        _columnsSmileMsgTable.put("smi_msg_id", new TableInfo.Column("smi_msg_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmileMsgTable.put("smi_message", new TableInfo.Column("smi_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmileMsgTable.put("smi_url", new TableInfo.Column("smi_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmileMsgTable.put("messageDate", new TableInfo.Column("messageDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmileMsgTable.put("expirationDate", new TableInfo.Column("expirationDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmileMsgTable.put("smi_time", new TableInfo.Column("smi_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmileMsgTable.put("smi_expiration_time", new TableInfo.Column("smi_expiration_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmileMsgTable.put("smi_type", new TableInfo.Column("smi_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmileMsgTable.put("smi_sorting", new TableInfo.Column("smi_sorting", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmileMsgTable.put("smi_read", new TableInfo.Column("smi_read", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSmileMsgTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSmileMsgTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSmileMsgTable = new TableInfo("smile_msg_table", _columnsSmileMsgTable, _foreignKeysSmileMsgTable, _indicesSmileMsgTable);
        final TableInfo _existingSmileMsgTable = TableInfo.read(_db, "smile_msg_table");
        if (! _infoSmileMsgTable.equals(_existingSmileMsgTable)) {
          return new RoomOpenHelper.ValidationResult(false, "smile_msg_table(tw.com.calvador.app.model.entity.SmileMessage).\n"
                  + " Expected:\n" + _infoSmileMsgTable + "\n"
                  + " Found:\n" + _existingSmileMsgTable);
        }
        // Reached only when all five tables matched their expected definitions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "0d00c6add4051dbb44c5a7bf20d78b7f", "2d7fc395eba1807d1da8728c270e51bf");
    // The helper configuration takes the context and database name from the Room configuration and
    // installs the RoomOpenHelper callback built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory supplied in the configuration creates the actual SQLite helper, and Room uses
    // the returned helper for all database access.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The shadow-table and view maps are empty, so the tracker watches only the five listed tables
    // directly.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the created tables, since observers and DAO queries are tied to them
    // when changes are reported.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ad_banner_table","app_desc_table","oil_info_table","reward_item_table","smile_msg_table");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread unless the database configuration allows it.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five DELETEs share one transaction. If any statement throws, setTransactionSuccessful
      // is skipped and endTransaction rolls every deletion back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ad_banner_table`");
      _db.execSQL("DELETE FROM `app_desc_table`");
      _db.execSQL("DELETE FROM `oil_info_table`");
      _db.execSQL("DELETE FROM `reward_item_table`");
      _db.execSQL("DELETE FROM `smile_msg_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The finally block runs whether or not the deletes succeeded. The FULL checkpoint copies
      // write-ahead-log content into the main file, and the returned cursor is closed right away.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot run VACUUM inside a transaction, so it is skipped while an outer transaction
      // is still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports, so Room can
    // check them against the converters supplied to the builder.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AppDescDao.class, AppDescDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AdBannerDao.class, AdBannerDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OilDao.class, OilDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RawDao.class, RawDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RewardItemDao.class, RewardItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SmileMessageDao.class, SmileMessageDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Returns an empty set because this database declares no auto-migration specs.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Returns an empty list, so no automatic migrations are available for any version step.
    return Arrays.asList();
  }

  // Double-checked lazy creation: the fast path returns the published instance without locking. On
  // null, the method locks this, checks again so that two racing threads still build only one
  // AppDescDao_Impl, and returns the instance while holding the lock.
  @Override
  public AppDescDao appDescDao() {
    if (_appDescDao != null) {
      return _appDescDao;
    } else {
      synchronized(this) {
        if(_appDescDao == null) {
          _appDescDao = new AppDescDao_Impl(this);
        }
        return _appDescDao;
      }
    }
  }

  // Same lazy single-instance pattern for the ad banner DAO, sharing the database monitor with the
  // other accessors.
  @Override
  public AdBannerDao adBannerDao() {
    if (_adBannerDao != null) {
      return _adBannerDao;
    } else {
      synchronized(this) {
        if(_adBannerDao == null) {
          _adBannerDao = new AdBannerDao_Impl(this);
        }
        return _adBannerDao;
      }
    }
  }

  // Same pattern for the oil DAO; every call after the first returns the instance created here.
  @Override
  public OilDao oilDao() {
    if (_oilDao != null) {
      return _oilDao;
    } else {
      synchronized(this) {
        if(_oilDao == null) {
          _oilDao = new OilDao_Impl(this);
        }
        return _oilDao;
      }
    }
  }

  // Same pattern for the raw DAO, which is constructed with this database like the others.
  @Override
  public RawDao rawDao() {
    if (_rawDao != null) {
      return _rawDao;
    } else {
      synchronized(this) {
        if(_rawDao == null) {
          _rawDao = new RawDao_Impl(this);
        }
        return _rawDao;
      }
    }
  }

  // Same pattern for the reward item DAO.
  @Override
  public RewardItemDao rewardItemDao() {
    if (_rewardItemDao != null) {
      return _rewardItemDao;
    } else {
      synchronized(this) {
        if(_rewardItemDao == null) {
          _rewardItemDao = new RewardItemDao_Impl(this);
        }
        return _rewardItemDao;
      }
    }
  }

  // Same pattern for the smile message DAO; locking on this means only one accessor at a time can
  // be building its first instance.
  @Override
  public SmileMessageDao smileMessageDao() {
    if (_smileMessageDao != null) {
      return _smileMessageDao;
    } else {
      synchronized(this) {
        if(_smileMessageDao == null) {
          _smileMessageDao = new SmileMessageDao_Impl(this);
        }
        return _smileMessageDao;
      }
    }
  }
}
