/*
 * Maps Route_Customer entities to the two-column ROUTE__CUSTOMER table for greenDAO. Static
 * methods create and drop the table, bindValues writes an entity into an insert or update
 * statement, and the readEntity pair turns a cursor row back into an entity. The table has no
 * primary key, so every key hook returns null. The two _query methods find all pairings for one
 * route or one customer; each builds its query once and reuses it. attachEntity gives loaded
 * entities the session so getCustomer can work.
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
 * DAO for table "ROUTE__CUSTOMER".
*/
public class Route_CustomerDao extends AbstractDao<Route_Customer, Void> {

    public static final String TABLENAME = "ROUTE__CUSTOMER";

    /**
     * Properties of entity Route_Customer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The index matches the cursor offset read in readEntity. The false argument marks neither
         * column as primary key, which is why the DAO's key type is Void.
         */
        public final static Property Route_fID = new Property(0, String.class, "Route_fID", false, "ROUTE_F_ID");
        public final static Property Customer_fID = new Property(1, String.class, "Customer_fID", false, "CUSTOMER_F_ID");
    };

    private DaoSession daoSession;

    /**
     * Built on first use by the matching _query method under the DAO's lock, then reused for every
     * later call.
     */
    private Query<Route_Customer> route_Route_CustomerListQuery;
    private Query<Route_Customer> customer_Route_CustomerListQuery;

    public Route_CustomerDao(DaoConfig config) {
        super(config);
    }
    
    public Route_CustomerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating an existing table does nothing instead of raising an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ROUTE__CUSTOMER' (" + //
                "'ROUTE_F_ID' TEXT," + // 0: Route_fID
                "'CUSTOMER_F_ID' TEXT);"); // 1: Customer_fID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ROUTE__CUSTOMER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Route_Customer entity) {
        // Resets every parameter to NULL first, so a null field skipped below is stored as NULL
        // instead of a value left from the previous bind.
        stmt.clearBindings();
 
        String Route_fID = entity.getRoute_fID();
        if (Route_fID != null) {
            // Statement parameters count from 1, while readEntity's cursor offsets count from 0.
            stmt.bindString(1, Route_fID);
        }
 
        String Customer_fID = entity.getCustomer_fID();
        if (Customer_fID != null) {
            stmt.bindString(2, Customer_fID);
        }
    }

    @Override
    protected void attachEntity(Route_Customer entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // Without a primary key there is nothing to read, return or assign after an insert.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Route_Customer readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so the same code reads rows
        // whose columns do not begin at index 0.
        Route_Customer entity = new Route_Customer( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // Route_fID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // Customer_fID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Route_Customer entity, int offset) {
        entity.setRoute_fID(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCustomer_fID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Route_Customer entity, long rowId) {
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Route_Customer entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "Route_CustomerList" to-many relationship of Route. */
    public List<Route_Customer> _queryRoute_Route_CustomerList(String Route_fID) {
        synchronized (this) {
            if (route_Route_CustomerListQuery == null) {
                QueryBuilder<Route_Customer> queryBuilder = queryBuilder();
                // eq(null) is a placeholder; each call replaces it as parameter 0.
                queryBuilder.where(Properties.Route_fID.eq(null));
                route_Route_CustomerListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the shared query, so setting the
        // parameter cannot disturb a concurrent call.
        Query<Route_Customer> query = route_Route_CustomerListQuery.forCurrentThread();
        query.setParameter(0, Route_fID);
        return query.list();
    }

    /** Internal query to resolve the "Route_CustomerList" to-many relationship of Customer. */
    public List<Route_Customer> _queryCustomer_Route_CustomerList(String Customer_fID) {
        synchronized (this) {
            if (customer_Route_CustomerListQuery == null) {
                QueryBuilder<Route_Customer> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Customer_fID.eq(null));
                customer_Route_CustomerListQuery = queryBuilder.build();
            }
        }
        Query<Route_Customer> query = customer_Route_CustomerListQuery.forCurrentThread();
        query.setParameter(0, Customer_fID);
        return query.list();
    }

}
