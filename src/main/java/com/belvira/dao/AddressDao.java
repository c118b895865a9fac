/*
 * Maps Address to the keyless ADDRESS table for greenDAO's AbstractDao: createTable sets the
 * schema, bindValues writes one entity into a statement, and both readEntity methods read it back
 * by the same column positions. The key type is Void and every key method returns null, so rows
 * are found by column values instead, as _queryCustomer_AddressList does for a customer's
 * addresses.
 */
package com.belvira.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "ADDRESS".
*/
public class AddressDao extends AbstractDao<Address, Void> {

    public static final String TABLENAME = "ADDRESS";

    /**
     * Properties of entity Address.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 4 follow the column order of createTable and are the cursor offsets read
         * by readEntity; bind positions are ordinal plus one.
         */
        public final static Property Address = new Property(0, String.class, "address", false, "ADDRESS");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property MapLat = new Property(2, double.class, "mapLat", false, "MAP_LAT");
        public final static Property MapLng = new Property(3, double.class, "mapLng", false, "MAP_LNG");
        public final static Property Customer_fID = new Property(4, String.class, "Customer_fID", false, "CUSTOMER_F_ID");
    };

    /**
     * Handed to every entity in attachEntity.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use and reused for every customer.
     */
    private Query<Address> customer_AddressListQuery;

    public AddressDao(DaoConfig config) {
        super(config);
    }
    
    public AddressDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ADDRESS' (" + //
                "'ADDRESS' TEXT," + // 0: address
                "'TYPE' INTEGER," + // 1: type
                "'MAP_LAT' REAL NOT NULL ," + // 2: mapLat
                "'MAP_LNG' REAL NOT NULL ," + // 3: mapLng
                "'CUSTOMER_F_ID' TEXT NOT NULL );"); // 4: Customer_fID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ADDRESS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Address entity) {
        // The statement is reused for each entity, so clearing leaves a null address or type as
        // SQL NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(1, address);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }
        // Positions are primitives and always bound; 0,0 stands for an unknown place.
        stmt.bindDouble(3, entity.getMapLat());
        stmt.bindDouble(4, entity.getMapLng());
        stmt.bindString(5, entity.getCustomer_fID());
    }

    @Override
    protected void attachEntity(Address entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The table has no key column, so there is no key to read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Address readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor: 0 for a plain query, later
        // when other columns come first.
        Address entity = new Address( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // address
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
            cursor.getDouble(offset + 2), // mapLat
            cursor.getDouble(offset + 3), // mapLng
            cursor.getString(offset + 4) // Customer_fID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Address entity, int offset) {
        entity.setAddress(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setMapLat(cursor.getDouble(offset + 2));
        entity.setMapLng(cursor.getDouble(offset + 3));
        entity.setCustomer_fID(cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Address entity, long rowId) {
        // rowId is ignored, as the entity has no key field to fill.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Address entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "AddressList" to-many relationship of Customer. */
    public List<Address> _queryCustomer_AddressList(String Customer_fID) {
        // The lock makes two first calls build the query only once.
        synchronized (this) {
            if (customer_AddressListQuery == null) {
                QueryBuilder<Address> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; each call sets it to the wanted id.
                queryBuilder.where(Properties.Customer_fID.eq(null));
                customer_AddressListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter does not
        // change another thread's query.
        Query<Address> query = customer_AddressListQuery.forCurrentThread();
        query.setParameter(0, Customer_fID);
        return query.list();
    }

}
