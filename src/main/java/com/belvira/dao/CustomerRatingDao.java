/*
 * Maps CustomerRating to the keyless CUSTOMER_RATING table, in the same shape as AddressDao but
 * with all three columns nullable, so bindValues and both readEntity methods check each field for
 * null. Key methods return null because the key type is Void, and a customer's ratings are fetched
 * by Customer_fID through a lazily built, per-thread query. No DaoSession is kept, as the entity
 * has no relations to resolve.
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
 * DAO for table "CUSTOMER_RATING".
*/
public class CustomerRatingDao extends AbstractDao<CustomerRating, Void> {

    public static final String TABLENAME = "CUSTOMER_RATING";

    /**
     * Properties of entity CustomerRating.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 are the createTable column order and the cursor offsets; bind positions
         * are one higher.
         */
        public final static Property RatingValue = new Property(0, Double.class, "ratingValue", false, "RATING_VALUE");
        public final static Property Customer_fID = new Property(1, String.class, "Customer_fID", false, "CUSTOMER_F_ID");
        public final static Property Rating_fID = new Property(2, String.class, "Rating_fID", false, "RATING_F_ID");
    };

    /**
     * Shared by all callers after the first build; each call works on a per-thread copy.
     */
    private Query<CustomerRating> customer_CustomerRatingListQuery;

    public CustomerRatingDao(DaoConfig config) {
        super(config);
    }
    
    public CustomerRatingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is NOT NULL and there is no key or unique constraint, so several ratings for
        // one customer and criterion are all kept.
        db.execSQL("CREATE TABLE " + constraint + "'CUSTOMER_RATING' (" + //
                "'RATING_VALUE' REAL," + // 0: ratingValue
                "'CUSTOMER_F_ID' TEXT," + // 1: Customer_fID
                "'RATING_F_ID' TEXT);"); // 2: Rating_fID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CUSTOMER_RATING'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CustomerRating entity) {
        // Clearing first makes each null field below stay SQL NULL rather than keep the previous
        // entity's value.
        stmt.clearBindings();
 
        Double ratingValue = entity.getRatingValue();
        if (ratingValue != null) {
            // A rating with ratingValue null and both ids set binds only positions 2 and 3,
            // leaving RATING_VALUE NULL.
            stmt.bindDouble(1, ratingValue);
        }
 
        String Customer_fID = entity.getCustomer_fID();
        if (Customer_fID != null) {
            stmt.bindString(2, Customer_fID);
        }
 
        String Rating_fID = entity.getRating_fID();
        if (Rating_fID != null) {
            stmt.bindString(3, Rating_fID);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public CustomerRating readEntity(Cursor cursor, int offset) {
        // Null columns become null fields, so a NULL RATING_VALUE reads back as a null Double, not
        // 0.
        CustomerRating entity = new CustomerRating( //
            cursor.isNull(offset + 0) ? null : cursor.getDouble(offset + 0), // ratingValue
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Customer_fID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // Rating_fID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CustomerRating entity, int offset) {
        // Overwrites all three fields of the given entity, nulls included.
        entity.setRatingValue(cursor.isNull(offset + 0) ? null : cursor.getDouble(offset + 0));
        entity.setCustomer_fID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRating_fID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(CustomerRating entity, long rowId) {
        // rowId is dropped; there is no key field to set.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(CustomerRating entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "CustomerRatingList" to-many relationship of Customer. */
    public List<CustomerRating> _queryCustomer_CustomerRatingList(String Customer_fID) {
        // Locks this DAO so concurrent first calls build the query only once.
        synchronized (this) {
            if (customer_CustomerRatingListQuery == null) {
                QueryBuilder<CustomerRating> queryBuilder = queryBuilder();
                // The null here is a placeholder for parameter 0, set per call below.
                queryBuilder.where(Properties.Customer_fID.eq(null));
                customer_CustomerRatingListQuery = queryBuilder.build();
            }
        }
        Query<CustomerRating> query = customer_CustomerRatingListQuery.forCurrentThread();
        query.setParameter(0, Customer_fID);
        return query.list();
    }

}
