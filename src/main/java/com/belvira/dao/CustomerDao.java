/*
 * Maps Customer entities to rows of the SQLite table CUSTOMER through greenDAO's AbstractDao,
 * keyed by the text column SYSTEM_ID. On writes, bindValues copies the entity's getters into a
 * prepared statement; on reads, both readEntity methods turn one cursor row, starting at a given
 * column offset, into a Customer. The DDL in createTable, the ordinals in Properties and the
 * indexes used by the bind and read code must all follow the same column order (0 to 20), so
 * adding or moving a column means changing all of them. Dates are stored as epoch milliseconds in
 * INTEGER columns, and any null field is stored as SQL NULL. Two extra methods add a query by save
 * type through the session and a raw-SQL rewrite of a customer's primary key.
 */
package com.belvira.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvira.db.DBManager;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 
 * DAO for table "CUSTOMER".
*/
public class CustomerDao extends AbstractDao<Customer, String> {

    /**
     * Besides createTable and dropTable, changeCustomerIDFromOldIdToNew builds its raw UPDATE from
     * this name, so it must stay equal to the table name in the DDL.
     */
    public static final String TABLENAME = "CUSTOMER";

    /**
     * Properties of entity Customer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first constructor argument is the zero-based column ordinal: readEntity reads it at
         * offset + ordinal, and bindValues binds it at ordinal + 1 because statement parameters
         * are one-based. The true flag marks SystemID as the primary key.
         */
        public final static Property SystemID = new Property(0, String.class, "systemID", true, "SYSTEM_ID");
        public final static Property OrderNumber = new Property(1, Long.class, "orderNumber", false, "ORDER_NUMBER");
        /**
         * Date properties are stored as their getTime() millisecond value, so CREATED_AT holds an
         * INTEGER, not a date string.
         */
        public final static Property CreatedAt = new Property(2, java.util.Date.class, "createdAt", false, "CREATED_AT");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property UpdatedAt = new Property(4, java.util.Date.class, "updatedAt", false, "UPDATED_AT");
        public final static Property Director = new Property(5, String.class, "director", false, "DIRECTOR");
        public final static Property TaxPayerID = new Property(6, String.class, "taxPayerID", false, "TAX_PAYER_ID");
        public final static Property Category = new Property(7, String.class, "category", false, "CATEGORY");
        public final static Property LastOrderAmount = new Property(8, Double.class, "lastOrderAmount", false, "LAST_ORDER_AMOUNT");
        public final static Property LastOrderDate = new Property(9, java.util.Date.class, "lastOrderDate", false, "LAST_ORDER_DATE");
        public final static Property DiscountPer = new Property(10, Double.class, "discountPer", false, "DISCOUNT_PER");
        public final static Property CashDebt = new Property(11, Double.class, "cashDebt", false, "CASH_DEBT");
        public final static Property TransferDebt = new Property(12, Double.class, "transferDebt", false, "TRANSFER_DEBT");
        public final static Property OtherDebt = new Property(13, Double.class, "otherDebt", false, "OTHER_DEBT");
        public final static Property AmountDebt = new Property(14, Double.class, "amountDebt", false, "AMOUNT_DEBT");
        /**
         * saveType is the column filtered by getCustomerBySaveType. It is stored as INTEGER and
         * read back with getInt.
         */
        public final static Property saveType = new Property(15, Integer.class, "saveType", false, "SAVE_TYPE");
        public final static Property contractNumber = new Property(16, String.class, "contractNumber", false, "CONTRACT_NUMBER");
        public final static Property contractDate = new Property(17, java.util.Date.class, "contractDate", false, "CONTRACT_DATE");
        public final static Property bankName = new Property(18, String.class, "bankName", false, "BANK_NAME");
        public final static Property bankNumber = new Property(19, String.class, "bankNumber", false, "BANK_NUMBER");
        /**
         * The property name namelegal, the column NAME_LEGAL and the entity accessors getNameLegal
         * and setNameLegal all refer to the same field.
         */
        public final static Property namelegal = new Property(20, String.class, "namelegal", false, "NAME_LEGAL");
    }

    /**
     * Stays null when the one-argument constructor is used. In that case attachEntity hands null
     * to every entity, and getCustomerBySaveType throws.
     */
    private DaoSession daoSession;


    public CustomerDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session so that attachEntity and getCustomerBySaveType can reach it later.
     */
    public CustomerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement starts with CREATE TABLE IF NOT EXISTS 'CUSTOMER',
        // so running it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CUSTOMER' (" + //
                "'SYSTEM_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: systemID
                "'ORDER_NUMBER' INTEGER," + // 1: orderNumber
                "'CREATED_AT' INTEGER," + // 2: createdAt
                "'NAME' TEXT," + // 3: name
                "'UPDATED_AT' INTEGER," + // 4: updatedAt
                "'DIRECTOR' TEXT," + // 5: director
                "'TAX_PAYER_ID' TEXT," + // 6: taxPayerID
                "'CATEGORY' TEXT," + // 7: category
                "'LAST_ORDER_AMOUNT' REAL," + // 8: lastOrderAmount
                "'LAST_ORDER_DATE' INTEGER," + // 9: lastOrderDate
                "'DISCOUNT_PER' REAL," + // 10: discountPer
                "'CASH_DEBT' REAL," + // 11: cashDebt
                "'TRANSFER_DEBT' REAL," + // 12: transferDebt
                "'OTHER_DEBT' REAL," + // 13: otherDebt
                "'AMOUNT_DEBT' REAL," + // 14: amountDebt
                "'SAVE_TYPE' INTEGER," + // 15: saveType
                "'CONTRACT_NUMBER' TEXT," + // 16: contractNumber
                "'CONTRACT_DATE' INTEGER," + // 17: contractDate
                "'BANK_NAME' TEXT," + // 18: bankName
                "'BANK_NUMBER' TEXT," + // 19: bankNumber
                "'NAME_LEGAL' TEXT);"); // 20: namelegal
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CUSTOMER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Customer entity) {
        // The statement is reused between entities, and every null field below skips its bind.
        // Without clearing first, the previous entity's value would stay bound and be written in
        // place of NULL.
        stmt.clearBindings();
 
        // The key is bound without a null check. Android's bindString rejects null, so SystemID
        // must be set before insert or update.
        stmt.bindString(1, entity.getSystemID());
 
        // Each nullable column is bound only when it has a value. For example, a null orderNumber
        // leaves parameter 2 unbound, and the cleared binding makes it NULL.
        Long orderNumber = entity.getOrderNumber();
        if (orderNumber != null) {
            stmt.bindLong(2, orderNumber);
        }
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // Stores the instant as milliseconds since the epoch, so new Date(1000) is saved as
            // 1000, and readEntity rebuilds it with new Date(1000).
            stmt.bindLong(3, createdAt.getTime());
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        java.util.Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(5, updatedAt.getTime());
        }
 
        String director = entity.getDirector();
        if (director != null) {
            stmt.bindString(6, director);
        }
 
        String taxPayerID = entity.getTaxPayerID();
        if (taxPayerID != null) {
            stmt.bindString(7, taxPayerID);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(8, category);
        }
 
        Double lastOrderAmount = entity.getLastOrderAmount();
        if (lastOrderAmount != null) {
            stmt.bindDouble(9, lastOrderAmount);
        }
 
        java.util.Date lastOrderDate = entity.getLastOrderDate();
        if (lastOrderDate != null) {
            stmt.bindLong(10, lastOrderDate.getTime());
        }
 
        Double discountPer = entity.getDiscountPer();
        if (discountPer != null) {
            stmt.bindDouble(11, discountPer);
        }
 
        Double cashDebt = entity.getCashDebt();
        if (cashDebt != null) {
            stmt.bindDouble(12, cashDebt);
        }
 
        Double transferDebt = entity.getTransferDebt();
        if (transferDebt != null) {
            stmt.bindDouble(13, transferDebt);
        }
 
        Double otherDebt = entity.getOtherDebt();
        if (otherDebt != null) {
            stmt.bindDouble(14, otherDebt);
        }
 
        Double amountDebt = entity.getAmountDebt();
        if (amountDebt != null) {
            stmt.bindDouble(15, amountDebt);
        }
 
        Integer saveType = entity.getSaveType();
        if (saveType != null) {
            // The Integer is widened to long for bindLong, and readEntity narrows it back with
            // getInt.
            stmt.bindLong(16, saveType);
        }
 
        String contractNumber = entity.getContractNumber();
        if (contractNumber != null) {
            stmt.bindString(17, contractNumber);
        }
 
        java.util.Date contractDate = entity.getContractDate();
        if (contractDate != null) {
            stmt.bindLong(18, contractDate.getTime());
        }
 
        String bankName = entity.getBankName();
        if (bankName != null) {
            stmt.bindString(19, bankName);
        }
 
        String bankNumber = entity.getBankNumber();
        if (bankNumber != null) {
            stmt.bindString(20, bankNumber);
        }
 
        String namelegal = entity.getNameLegal();
        if (namelegal != null) {
            // Parameter 21 is ordinal 20 plus one, the last column of the table.
            stmt.bindString(21, namelegal);
        }
    }

    @Override
    protected void attachEntity(Customer entity) {
        // After the base class has attached the entity, the entity also gets this DAO's session.
        // It is null when the DAO was built without one.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this table's first column, so the primary key sits at
        // offset + 0.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Customer readEntity(Cursor cursor, int offset) {
        // Argument i comes from column offset + i, in Properties order. isNull is checked first
        // because cursor number getters return 0 for NULL, which would turn an empty CASH_DEBT
        // into 0.0 instead of null. SYSTEM_ID is read without a check because the DDL declares it
        // NOT NULL.
        Customer entity = new Customer( //
            cursor.getString(offset + 0), // systemID
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // orderNumber
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // createdAt
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // updatedAt
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // director
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // taxPayerID
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // category
            cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8), // lastOrderAmount
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // lastOrderDate
            cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10), // discountPer
            cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11), // cashDebt
            cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12), // transferDebt
            cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13), // otherDebt
            cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14), // amountDebt
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // saveType
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // contractNumber
            cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)), // contractDate
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // bankName
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // bankNumber
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20) // namelegal
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Customer entity, int offset) {
        // Overwrites every field of an existing instance in place, using the same offsets as the
        // constructor path. A column that is NULL in the row resets the field to null.
        entity.setSystemID(cursor.getString(offset + 0));
        entity.setOrderNumber(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCreatedAt(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdatedAt(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setDirector(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTaxPayerID(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCategory(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLastOrderAmount(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setLastOrderDate(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setDiscountPer(cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10));
        entity.setCashDebt(cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11));
        entity.setTransferDebt(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
        entity.setOtherDebt(cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13));
        entity.setAmountDebt(cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14));
        entity.setSaveType(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setContractNumber(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setContractDate(cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)));
        entity.setBankName(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setBankNumber(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setNameLegal(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Customer entity, long rowId) {
        // The SQLite rowId is ignored because the key is the caller-supplied SYSTEM_ID text, which
        // the insert leaves unchanged.
        return entity.getSystemID();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Customer entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getSystemID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update and refresh calls on Customer entities.
        return true;
    }
    
    
    /**
     * Returns a new, modifiable list of customers whose SAVE_TYPE equals the argument, or an empty
     * list if none match. It needs a session (the two-argument constructor), because the query
     * runs through the session's CustomerDao. For example, SaveType 1 becomes WHERE SAVE_TYPE = 1,
     * and rows where SAVE_TYPE is NULL never match.
     */
    public List<Customer> getCustomerBySaveType(int SaveType) {
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        CustomerDao targetDao = daoSession.getCustomerDao();
        List<Customer> customerList = new ArrayList<Customer>();
       QueryBuilder qb = targetDao.queryBuilder();
        qb.where(Properties.saveType.eq(SaveType));
        // Copies the query result into the local ArrayList, which is what the caller receives.
        customerList.addAll(qb.list());
         return customerList;
    }
    
    /**
     * Renames a primary key directly in the CUSTOMER table through DBManager, bypassing this DAO.
     * Only this table changes: entities already loaded in a session and other tables are not
     * touched by this code. If newId already belongs to another row, the primary key constraint
     * makes SQLite reject the update.
     */
    public void changeCustomerIDFromOldIdToNew(String oldId, String newId) {
        Property Customer_SystemID = CustomerDao.Properties.SystemID;
        String Customer_SystemID_str = Customer_SystemID.columnName;
        // Both ids are quoted after escaping. For example, newId N1 and oldId O'1 give UPDATE
        // CUSTOMER SET SYSTEM_ID = 'N1' WHERE  SYSTEM_ID = 'O''1'. A null id turns into the text
        // null inside the quotes.
        String sql = "UPDATE " + TABLENAME + " SET " + Customer_SystemID_str + " = '" + escapeSqlLiteral(newId) + "' WHERE  " + Customer_SystemID_str + " = '" + escapeSqlLiteral(oldId) + "'";
        DBManager.p("ssssssssssssssql = " + sql);
        DBManager.getInstance().runBySQL(sql);

    }

    /** Doubles single quotes so the value stays inside a quoted SQL literal. */
    private static String escapeSqlLiteral(String value) {
        // For example, O'Neil becomes O''Neil. Null passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }
    
    

}
