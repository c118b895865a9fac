/*
 * Collects the DAO classes of schema version 3 and creates or drops all of their tables in one
 * call. The OpenHelper subclasses hook these into SQLiteOpenHelper: the first open of a new
 * database file creates every table, and DevOpenHelper reacts to any version change by dropping
 * every table and creating them again, which loses all stored rows. The constructor registers each
 * DAO class, and the resulting configs are what newSession uses to build DaoSession objects over
 * the same database.
 */
package com.belvira.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 3): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper as the database version. An existing file stored at version 2
     * triggers onUpgrade(db, 2, 3) the next time it is opened.
     */
    public static final int SCHEMA_VERSION = 3;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, existing tables keep their rows and only missing tables are
        // added. With false, any table that already exists makes the call throw partway through
        // the list.
        ManagerDao.createTable(db, ifNotExists);
        RouteDao.createTable(db, ifNotExists);
        CustomerDao.createTable(db, ifNotExists);
        AddressDao.createTable(db, ifNotExists);
        TelephoneDao.createTable(db, ifNotExists);
        DiscountsDao.createTable(db, ifNotExists);
        CustomerRatingDao.createTable(db, ifNotExists);
        RatingDao.createTable(db, ifNotExists);
        OrderDao.createTable(db, ifNotExists);
        OrderHistDao.createTable(db, ifNotExists);
        PaymentTypeDao.createTable(db, ifNotExists);
        OrderItemDao.createTable(db, ifNotExists);
        OrderItemHistDao.createTable(db, ifNotExists);
        OrderItemRatingDao.createTable(db, ifNotExists);
        UnitDao.createTable(db, ifNotExists);
        ProductDao.createTable(db, ifNotExists);
        FolderDao.createTable(db, ifNotExists);
        ManagerLogDao.createTable(db, ifNotExists);
        ManagerLocationDao.createTable(db, ifNotExists);
        MessageDao.createTable(db, ifNotExists);
        Folder_ProductDao.createTable(db, ifNotExists);
        Route_CustomerDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, tables that were never created are skipped instead of raising an
        // error.
        ManagerDao.dropTable(db, ifExists);
        RouteDao.dropTable(db, ifExists);
        CustomerDao.dropTable(db, ifExists);
        AddressDao.dropTable(db, ifExists);
        TelephoneDao.dropTable(db, ifExists);
        DiscountsDao.dropTable(db, ifExists);
        CustomerRatingDao.dropTable(db, ifExists);
        RatingDao.dropTable(db, ifExists);
        OrderDao.dropTable(db, ifExists);
        OrderHistDao.dropTable(db, ifExists);
        PaymentTypeDao.dropTable(db, ifExists);
        OrderItemDao.dropTable(db, ifExists);
        OrderItemHistDao.dropTable(db, ifExists);
        OrderItemRatingDao.dropTable(db, ifExists);
        UnitDao.dropTable(db, ifExists);
        ProductDao.dropTable(db, ifExists);
        FolderDao.dropTable(db, ifExists);
        ManagerLogDao.dropTable(db, ifExists);
        ManagerLocationDao.dropTable(db, ifExists);
        MessageDao.dropTable(db, ifExists);
        Folder_ProductDao.dropTable(db, ifExists);
        Route_CustomerDao.dropTable(db, ifExists);
    }
    
    /**
     * Left abstract because it supplies only onCreate. Each subclass must provide its own
     * onUpgrade.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Uses false because onCreate runs only for a new, empty database, where none of the
            // tables exist yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Tables must be dropped before onCreate runs. Otherwise its plain CREATE TABLE
            // statements would fail on the tables that are still there.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Each registered DAO class gets an entry in daoConfigMap. A DAO left out here has no config,
     * so newSession cannot provide it.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ManagerDao.class);
        registerDaoClass(RouteDao.class);
        registerDaoClass(CustomerDao.class);
        registerDaoClass(AddressDao.class);
        registerDaoClass(TelephoneDao.class);
        registerDaoClass(DiscountsDao.class);
        registerDaoClass(CustomerRatingDao.class);
        registerDaoClass(RatingDao.class);
        registerDaoClass(OrderDao.class);
        registerDaoClass(OrderHistDao.class);
        registerDaoClass(PaymentTypeDao.class);
        registerDaoClass(OrderItemDao.class);
        registerDaoClass(OrderItemHistDao.class);
        registerDaoClass(OrderItemRatingDao.class);
        registerDaoClass(UnitDao.class);
        registerDaoClass(ProductDao.class);
        registerDaoClass(FolderDao.class);
        registerDaoClass(ManagerLogDao.class);
        registerDaoClass(ManagerLocationDao.class);
        registerDaoClass(MessageDao.class);
        registerDaoClass(Folder_ProductDao.class);
        registerDaoClass(Route_CustomerDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Uses the session identity scope: within one session, loading the same key returns the
        // same cached entity instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the scope, for example IdentityScopeType.None to turn off entity
        // caching for this session.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
