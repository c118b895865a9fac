/*
 * Maps Telephone entities to the keyless TELEPHONE table for greenDAO. Its CUSTOMER_F_ID column is
 * NOT NULL, while NUMBER and TYPE may be NULL. bindValues and the two readEntity methods translate
 * between fields and columns in the same order: number, type, customer ID. Every key hook returns
 * null. _queryCustomer_TelephoneList lists a customer's numbers through a query built once and
 * copied per thread, and attachEntity gives loaded entities the session.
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
 * DAO for table "TELEPHONE".
*/
public class TelephoneDao extends AbstractDao<Telephone, Void> {

    public static final String TABLENAME = "TELEPHONE";

    /**
     * Properties of entity Telephone.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Number = new Property(0, String.class, "number", false, "NUMBER");
        /**
         * Declared as Integer.class, so a missing type is stored and read back as NULL rather than
         * 0.
         */
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property Customer_fID = new Property(2, String.class, "Customer_fID", false, "CUSTOMER_F_ID");
    };

    private DaoSession daoSession;

    /**
     * Created on the first _queryCustomer_TelephoneList call under the DAO's lock and reused after
     * that.
     */
    private Query<Telephone> customer_TelephoneListQuery;

    public TelephoneDao(DaoConfig config) {
        super(config);
    }
    
    public TelephoneDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'TELEPHONE' (" + //
                "'NUMBER' TEXT," + // 0: number
                "'TYPE' INTEGER," + // 1: type
                "'CUSTOMER_F_ID' TEXT NOT NULL );"); // 2: Customer_fID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TELEPHONE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Telephone entity) {
        // Clearing first turns each unbound parameter into NULL, so a null number or type never
        // inherits the previous entity's value.
        stmt.clearBindings();
 
        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(1, number);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // bindLong widens the Integer type; readEntity narrows it back with getInt.
            stmt.bindLong(2, type);
        }
        // Bound without a null check. The column is NOT NULL and SQLiteStatement.bindString throws
        // on null, so Customer_fID must be set before an insert or update.
        stmt.bindString(3, entity.getCustomer_fID());
    }

    @Override
    protected void attachEntity(Telephone entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No primary key, so there is nothing to read here, return from getKey or assign after
        // insert.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Telephone readEntity(Cursor cursor, int offset) {
        Telephone entity = new Telephone( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // number
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
            cursor.getString(offset + 2) // Customer_fID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Telephone entity, int offset) {
        entity.setNumber(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setCustomer_fID(cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Telephone entity, long rowId) {
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Telephone entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "TelephoneList" to-many relationship of Customer. */
    public List<Telephone> _queryCustomer_TelephoneList(String Customer_fID) {
        synchronized (this) {
            if (customer_TelephoneListQuery == null) {
                QueryBuilder<Telephone> queryBuilder = queryBuilder();
                // eq(null) is a placeholder that each call replaces as parameter 0 with the
                // customer ID.
                queryBuilder.where(Properties.Customer_fID.eq(null));
                customer_TelephoneListQuery = queryBuilder.build();
            }
        }
        // A per-thread copy, so setting the parameter here cannot race with another thread's call.
        Query<Telephone> query = customer_TelephoneListQuery.forCurrentThread();
        query.setParameter(0, Customer_fID);
        return query.list();
    }

}
