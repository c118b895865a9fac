/*
 * Maps OrderItemHist entities to rows of the ORDER_ITEM_HIST SQLite table for the greenDAO base
 * DAO. The column layout is the same as ORDER_ITEM, except that ORDER_HIST_F_ID replaces
 * ORDER_F_ID. Property ordinals, the createTable order, statement indices (ordinal plus one) and
 * cursor offsets (offset plus ordinal) must stay aligned. The DAO keeps no session and does not
 * override attachEntity, so loaded history lines get no DaoSession. Two lazily built, per-thread
 * queries list history lines by product and by history order.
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
 * DAO for table "ORDER_ITEM_HIST".
*/
public class OrderItemHistDao extends AbstractDao<OrderItemHist, String> {

    public static final String TABLENAME = "ORDER_ITEM_HIST";

    /**
     * Properties of entity OrderItemHist.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property SystemID = new Property(0, String.class, "systemID", true, "SYSTEM_ID");
        public final static Property CreatedAt = new Property(1, java.util.Date.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(2, java.util.Date.class, "updatedAt", false, "UPDATED_AT");
        public final static Property Quantity = new Property(3, double.class, "quantity", false, "QUANTITY");
        public final static Property Price = new Property(4, double.class, "price", false, "PRICE");
        public final static Property PriceDef = new Property(5, double.class, "priceDef", false, "PRICE_DEF");
        public final static Property NameProduct = new Property(6, String.class, "nameProduct", false, "NAME_PRODUCT");
        /**
         * Holds the OrderHist systemID, and _queryOrderHist_OrderItemHistList filters on it.
         */
        public final static Property OrderHist_fID = new Property(7, String.class, "OrderHist_fID", false, "ORDER_HIST_F_ID");
        public final static Property Product_fID = new Property(8, String.class, "Product_fID", false, "PRODUCT_F_ID");
    };

    /**
     * Built on first use and reused afterwards; the lock on this DAO guards its creation.
     */
    private Query<OrderItemHist> product_OrderItemHistListQuery;
    private Query<OrderItemHist> orderHist_OrderItemHistListQuery;

    public OrderItemHistDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the base class, and no field keeps it; OrderItemHist has no setter
     * through which to receive it.
     */
    public OrderItemHistDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // For example, with ifNotExists true this runs CREATE TABLE IF NOT EXISTS
        // 'ORDER_ITEM_HIST' (...), which leaves an existing table untouched.
        db.execSQL("CREATE TABLE " + constraint + "'ORDER_ITEM_HIST' (" + //
                "'SYSTEM_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: systemID
                "'CREATED_AT' INTEGER," + // 1: createdAt
                "'UPDATED_AT' INTEGER," + // 2: updatedAt
                "'QUANTITY' REAL NOT NULL ," + // 3: quantity
                "'PRICE' REAL NOT NULL ," + // 4: price
                "'PRICE_DEF' REAL NOT NULL ," + // 5: priceDef
                "'NAME_PRODUCT' TEXT," + // 6: nameProduct
                "'ORDER_HIST_F_ID' TEXT," + // 7: OrderHist_fID
                "'PRODUCT_F_ID' TEXT);"); // 8: Product_fID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, the drop fails when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ORDER_ITEM_HIST'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, OrderItemHist entity) {
        // Needed because the statement is reused: a null name or key skips its bind and must end
        // up NULL, not the previous line's value.
        stmt.clearBindings();
        // systemID must be non-null here, because bindString does not take null and the column is
        // NOT NULL.
        stmt.bindString(1, entity.getSystemID());
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // Dates go in as epoch milliseconds; for example, a Date of 2000 ms is stored as 2000.
            stmt.bindLong(2, createdAt.getTime());
        }
 
        java.util.Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(3, updatedAt.getTime());
        }
        // Always bound, because primitives cannot be null and these columns are NOT NULL.
        stmt.bindDouble(4, entity.getQuantity());
        stmt.bindDouble(5, entity.getPrice());
        stmt.bindDouble(6, entity.getPriceDef());
 
        String nameProduct = entity.getNameProduct();
        if (nameProduct != null) {
            stmt.bindString(7, nameProduct);
        }
 
        String OrderHist_fID = entity.getOrderHist_fID();
        if (OrderHist_fID != null) {
            // Index 8 is ordinal 7 plus one.
            stmt.bindString(8, OrderHist_fID);
        }
 
        String Product_fID = entity.getProduct_fID();
        if (Product_fID != null) {
            stmt.bindString(9, Product_fID);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset+0 is SYSTEM_ID, the text key; offset skips any columns that precede this table's
        // columns in the cursor.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public OrderItemHist readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull because the cursor getters do not return null
        // for a NULL column; the three NOT NULL doubles are read directly.
        OrderItemHist entity = new OrderItemHist( //
            cursor.getString(offset + 0), // systemID
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // createdAt
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // updatedAt
            cursor.getDouble(offset + 3), // quantity
            cursor.getDouble(offset + 4), // price
            cursor.getDouble(offset + 5), // priceDef
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // nameProduct
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // OrderHist_fID
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // Product_fID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OrderItemHist entity, int offset) {
        // Refills an existing instance in place with the same offsets; isEntityUpdateable
        // returning true lets the base DAO use this overload.
        entity.setSystemID(cursor.getString(offset + 0));
        entity.setCreatedAt(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setUpdatedAt(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setQuantity(cursor.getDouble(offset + 3));
        entity.setPrice(cursor.getDouble(offset + 4));
        entity.setPriceDef(cursor.getDouble(offset + 5));
        entity.setNameProduct(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOrderHist_fID(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setProduct_fID(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(OrderItemHist entity, long rowId) {
        // Returns the text systemID, because the SQLite row id is not the key.
        return entity.getSystemID();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(OrderItemHist entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getSystemID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "OrderItemHistList" to-many relationship of Product. */
    public List<OrderItemHist> _queryProduct_OrderItemHistList(String Product_fID) {
        // The lock keeps two threads from building the query at once; the list call itself runs
        // unlocked.
        synchronized (this) {
            if (product_OrderItemHistListQuery == null) {
                QueryBuilder<OrderItemHist> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0, which is set on every call below.
                queryBuilder.where(Properties.Product_fID.eq(null));
                product_OrderItemHistListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so the parameter below does not affect
        // other threads. For example, "P3" lists every history line whose PRODUCT_F_ID is "P3".
        Query<OrderItemHist> query = product_OrderItemHistListQuery.forCurrentThread();
        query.setParameter(0, Product_fID);
        return query.list();
    }

    /** Internal query to resolve the "OrderItemHistList" to-many relationship of OrderHist. */
    public List<OrderItemHist> _queryOrderHist_OrderItemHistList(String OrderHist_fID) {
        synchronized (this) {
            if (orderHist_OrderItemHistListQuery == null) {
                QueryBuilder<OrderItemHist> queryBuilder = queryBuilder();
                // Uses the same placeholder pattern, here on ORDER_HIST_F_ID.
                queryBuilder.where(Properties.OrderHist_fID.eq(null));
                orderHist_OrderItemHistListQuery = queryBuilder.build();
            }
        }
        Query<OrderItemHist> query = orderHist_OrderItemHistListQuery.forCurrentThread();
        query.setParameter(0, OrderHist_fID);
        // Returns all lines of one history order, in no stated order, since the query adds no
        // ordering.
        return query.list();
    }

}
