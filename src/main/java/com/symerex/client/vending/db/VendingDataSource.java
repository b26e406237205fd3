/*
 * Keeps the vending offers, purchases and stored responses in a local SQLite database behind one
 * shared instance. Every public method first calls open(), which asks VendingDbHelper for the
 * writable database and stores it in the shared database field. Writes then run their deletes or
 * inserts inside a single transaction. Reads query the table and turn each cursor row into a data
 * object through VendingMapper. Writes report success as a boolean, and on any exception they end
 * the transaction without marking it successful, so nothing they did is kept. Reads log failures
 * and return what they have, usually an empty list, and only destroyAllData closes the helper
 * afterwards.
 */
package com.symerex.client.vending.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.symerex.client.rest.data.OfferData;
import com.symerex.client.rest.data.PurchasedData;
import com.symerex.client.vending.constants.VendingConstants;
import com.symerex.client.vending.offers.OfferDetails;
import com.symerex.client.vending.offers.RawOffer;
import com.symerex.client.vending.response.ResponseData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All the database operations are done here.
 */
public class VendingDataSource
{
    private final Logger mLogger = LoggerFactory.getLogger(VendingDataSource.class);

    /**
     * Created lazily by getInstance and never reset by this class, so every caller shares this one
     * helper and one database handle.
     */
    private static VendingDataSource mInstance;

    /**
     * Assigned by open() and reused by every method after it; it stays null until the first open()
     * call, which is why every method opens before touching it.
     */
    private SQLiteDatabase database;
    private VendingDbHelper dbHelper;

    /**
     * Constructor.
     * @param context - application context
     */
    private VendingDataSource(Context context) {
        // Only builds the helper; no database file is opened or created until open() calls
        // getWritableDatabase.
        dbHelper = new VendingDbHelper(context);
    }

    /**
     * Retrieves the singleton instance.
     * @param mAppContext - application context
     * @return VendingDataSource Instance
     */
    public static VendingDataSource getInstance(Context mAppContext)
    {
        // The context passed on the first call is the only one ever used; later calls return the
        // same instance and ignore their argument.
        if (mInstance == null)
        {
            mInstance = new VendingDataSource(mAppContext);
        }
        return mInstance;
    }
  
    /**
     * Open the database.
     * @throws SQLException - an SQL exception
     */
    public void open() throws SQLException {
        // SQLiteOpenHelper returns its cached handle when the database is already open, so calling
        // this at the start of every method costs little. The first call creates the tables
        // through VendingDbHelper.onCreate, or rebuilds them through onUpgrade when the stored
        // version is older.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Close the database.
     */
    public void close() {
        // Closes the helper's database. Any later method still works because it calls open()
        // again, which reopens the database.
        dbHelper.close();
    }

    /**
     * Cleans all the db tables.
     */
    public void destroyAllData() {
        // All six tables are emptied in one transaction, so either every table is cleared or, on
        // failure, none is.
        try {
            open();
            database.beginTransaction();

            // delete all the data in the offer table
            database.delete(VendingDbHelper.TABLE_OFFER, "1", null);

            // delete all the data in the purchase table
            database.delete(VendingDbHelper.TABLE_PURCHASE, "1", null);

            // delete all purchases in content table
            database.delete(VendingDbHelper.TABLE_PURCHASE_+VendingConstants.PURCHASE_TABLE.CONTENT.getValue(), "1", null);
            // delete all the purchases in mhd table
            database.delete(VendingDbHelper.TABLE_PURCHASE_+VendingConstants.PURCHASE_TABLE.MHD.getValue(), "1", null);
            // delete all the purchases in expired trial table
            database.delete(VendingDbHelper.TABLE_PURCHASE_+VendingConstants.PURCHASE_TABLE.EXPIRED_TRIAL.getValue(), "1", null);

            // delete all the response data
            database.delete(VendingDbHelper.TABLE_RESPONSE, "1", null);

            // Marking success here is what makes endTransaction commit the deletes. If an
            // exception is thrown before this line, the transaction stays unmarked and
            // endTransaction rolls the deletes back.
            database.setTransactionSuccessful();
        } catch (SQLException sqe) {
            mLogger.error(sqe.getMessage());
        } finally {
            database.endTransaction();
        }
        // Runs only after the transaction has ended; this is the only method in the class that
        // closes the database after using it.
        close();
    }

    /**
     * Inserts a list of offers into the database.
     * @param offers - the offers
     * @return TRUE if the insert was successful
     */
    public synchronized boolean insertOffers(List<OfferData> offers) {
        // begin the transaction
        try {
            // The method is synchronized on the shared instance, so two writers never interleave
            // their transactions on the one database handle.
            open();
            database.beginTransaction();

            // An empty list still opens and commits an empty transaction, and the method returns
            // true.
            for (OfferData data : offers) {
                // VendingMapper turns each offer into column values. With CONFLICT_REPLACE, an
                // offer that collides with a stored row on a unique or primary key replaces that
                // row instead of failing.
                ContentValues values = VendingMapper.toDbValues(data);

                // insert the data into the table
                database.insertWithOnConflict(VendingDbHelper.TABLE_OFFER, null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            mLogger.error(ex.getMessage());
            // Returning from the catch still runs the finally block. Because
            // setTransactionSuccessful was skipped, endTransaction rolls back every offer inserted
            // so far; for example, if the third of five offers throws, none of the five are
            // stored.
            return false;
        } finally {
            // end the transaction
            database.endTransaction();
        }
        return true;
    }

    /**
     * Inserts offer details list into db.
     * @param offerDetails lists to insert
     * @return - a boolean
     */
    public synchronized boolean insertOfferDetails(List<OfferDetails> offerDetails) {
        // Unwraps each OfferDetails to its OfferData and passes the whole list to insertOffers, so
        // all the offers share one transaction and its all-or-nothing result.
        List<OfferData> offerData = new ArrayList<>();
        for (OfferDetails offerDetail : offerDetails) {
            offerData.add(offerDetail.getData());
        }
        return this.insertOffers(offerData);
    }

    /**
     * Removes offer data by the offer id.
     * @param offerId offer id
     * @return TRUE if the removal was successful
     */
    public synchronized boolean removeOfferByOfferId(String offerId) {
        // begin the transaction
        try {
            open();
            database.beginTransaction();

            // The id is bound as a ? argument rather than pasted into the SQL. String.valueOf
            // turns a null id into the text "null", which matches only a row whose id is literally
            // that text.
            database.delete(VendingDbHelper.TABLE_OFFER,
                    OfferTableColumn.OFFER_ID.toString() + " = ?",
                    new String[] {String.valueOf(offerId)});

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            mLogger.error(ex.getMessage());
            return false;
        } finally {
            // end the transaction
            database.endTransaction();
        }
        // Returns true even when no row had that id, because the delete count is never checked.
        return true;
    }

    /**
     * Removes all offer data.
     * @return TRUE if the remove was successful
     */
    public synchronized boolean removeAllOfferData() {
        // begin the transaction
        try {
            open();
            database.beginTransaction();

            // A null where clause deletes every row of the offer table and leaves purchases and
            // responses untouched.
            database.delete(VendingDbHelper.TABLE_OFFER, null, null);

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            mLogger.error(ex.getMessage());
            return false;
        } finally {
            // end the transaction
            database.endTransaction();
        }
        return true;
    }

    /**
     * Gets an offer data by the offer ID.
     * @param offerId the offer ID
     * @return a list of offer data
     */
    public synchronized List<OfferData> getOfferData(String offerId) {
        ArrayList<RawOffer> rawOffers = new ArrayList<>();
        // The RawOffer gets null, an empty list and 0L for its other fields. The list overload
        // reads only getOfferId(), so those values have no effect.
        rawOffers.add(new RawOffer(offerId, null, new ArrayList<>(), 0L));
        return this.getOfferData(rawOffers);
    }

    /**
     * Gets an offer data by the offer ID.
     * @param offers - the list of raw offers
     * @return a list of offer data
     */
    public synchronized List<OfferData> getOfferData(List<RawOffer> offers) {
        StringBuilder selection = new StringBuilder();
        List<String> selectionArgs = new ArrayList<>();

        // A null or empty list leaves the selection empty, and the query then has no WHERE clause,
        // so every offer is returned.
        if ((offers != null) && offers.size() > 0) {
            for (int i = 0; i < offers.size(); i++) {
                String offer_id = offers.get(i).getOfferId();

                // The separator goes before every term except the first. For three offers the
                // selection becomes "OFFER_ID = ? OR OFFER_ID = ? OR OFFER_ID = ?", with the three
                // ids added to selectionArgs in the same order.
                if (selection.length() > 0) {
                    selection.append(" OR ");
                }

                selection.append(OfferTableColumn.OFFER_ID.toString())
                    .append(" = ?");
                selectionArgs.add(String.valueOf(offer_id));
            }
        }

        List<OfferData> offer_list = new ArrayList<>();

        try {
            this.open();
            // Rows come back sorted by offer id, not in the order of the requested list. An id
            // with no matching row is simply absent, and a duplicated id in the request still
            // yields each row only once.
            Cursor cursor = database.query(VendingDbHelper.TABLE_OFFER,
                    OfferTableColumn.nameOfAllColumns(),
                    selection.toString(),
                    selectionArgs.toArray(new String[0]), null, null,
                    OfferTableColumn.OFFER_ID.toString());

            // moveToFirst returns false on an empty result, so the loop is skipped and an empty
            // list is returned.
            if ((cursor != null) && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    OfferData offer_data = VendingMapper.toOfferData(cursor);
                    offer_list.add(offer_data);
                    cursor.moveToNext();
                }
            }
        } catch (SQLException e) {
            // The exception is only logged, and the list built so far is returned to the caller.
            mLogger.error(e.getMessage());
        }

        return offer_list;
    }

    /**
     * Gets an offer details by the offer type.
     * @param offer_type the offer type
     * @return a list of offer data
     */
    public synchronized List<OfferData> getOfferDetailsByType(String offer_type) {
        StringBuilder selection = new StringBuilder();

        // A single bound filter on offer type. The sort is on that same column, which every
        // returned row shares, so the order among the results is left to SQLite.
        selection.append(OfferTableColumn.OFFER_TYPE.toString())
            .append(" = ?");

        List<OfferData> offer_list = new ArrayList<>();

        try {
            this.open();
            Cursor cursor = database.query(VendingDbHelper.TABLE_OFFER,
                    OfferTableColumn.nameOfAllColumns(),
                    selection.toString(),
                    new String[] {String.valueOf(offer_type)}, null, null,
                    OfferTableColumn.OFFER_TYPE.toString());

            if ((cursor != null) && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    OfferData offer_data = VendingMapper.toOfferData(cursor);
                    offer_list.add(offer_data);
                    cursor.moveToNext();
                }
            }
        } catch (SQLException e) {
            mLogger.error(e.getMessage());
        }

        return offer_list;
    }

    /**
     * Returns all the offers in the database.
     * @return a list of offer data
     */
    public synchronized List<OfferData> getAllOfferData() {
        List<OfferData> offer_list = new ArrayList<>();

        try {
            this.open();
            // No selection and no ordering, so every offer row comes back in whatever order SQLite
            // stores them.
            Cursor cursor = database.query(VendingDbHelper.TABLE_OFFER,
                    OfferTableColumn.nameOfAllColumns(),
                    null, null, null, null, null);

            if ((cursor != null) && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    OfferData offer_data = VendingMapper.toOfferData(cursor);
                    offer_list.add(offer_data);
                    cursor.moveToNext();
                }
            }
        } catch (SQLException e) {
            mLogger.error(e.getMessage());
        }

        return offer_list;
    }

    /**
     * Gets the offer ID's by the type.
     * @param offerType offer type
     * @param purchaseType purchase type
     * @return a list of offer ID's
     */
    public synchronized List<String> getOfferIdsByType(String offerType, String purchaseType) {
        StringBuilder selection = new StringBuilder();

        // Both conditions must hold. offerType binds to the first ? and purchaseType to the
        // second, matching the order of the argument array below.
        selection.append(OfferTableColumn.OFFER_TYPE.toString())
            .append(" = ? AND ");

        selection.append(OfferTableColumn.PURCHASE_TYPE.toString())
            .append(" = ?");

        List<String> offer_list = new ArrayList<>();

        try {
            this.open();
            Cursor cursor = database.query(VendingDbHelper.TABLE_OFFER,
                    OfferTableColumn.nameOfAllColumns(),
                    selection.toString(),
                    new String[] {String.valueOf(offerType), String.valueOf(purchaseType)}, null, null,
                    OfferTableColumn.OFFER_TYPE.toString());

            if ((cursor != null) && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Each full row is mapped to OfferData only to read its offer_id, so the
                    // result holds one id per matching row.
                    OfferData offer_data = VendingMapper.toOfferData(cursor);
                    offer_list.add(offer_data.offer_id);
                    cursor.moveToNext();
                }
            }
        } catch (SQLException e) {
            mLogger.error(e.getMessage());
        }

        return offer_list;
    }

    /**
     * Gets an offer details by offer ID.
     * @param offerId offer ID
     * @return the offer data
     */
    public synchronized OfferData getOfferDetailsForId(String offerId) {
        StringBuilder selection = new StringBuilder();

        selection.append(OfferTableColumn.OFFER_ID.toString())
            .append(" = ?");

        OfferData offer_data = null;

        try {
            this.open();
            Cursor cursor = database.query(VendingDbHelper.TABLE_OFFER,
                    OfferTableColumn.nameOfAllColumns(),
                    selection.toString(),
                    new String[] {String.valueOf(offerId)}, null, null, null);

            // Only the first row is read. When no offer matches, the method returns null, so
            // callers must check for it.
            if ((cursor != null) && cursor.moveToFirst()) {
                offer_data = VendingMapper.toOfferData(cursor);
            }
        } catch (SQLException e) {
            mLogger.error(e.getMessage());
        }

        return offer_data;
    }

    /**
     * Inserts a purchase entry into the database.
     * @param purchaseList purchase list
     * @return TRUE if the insert succeeded
     */
    public synchronized boolean insertPurchases(List<PurchasedData> purchaseList) {
        // begin the transaction
        try {
            open();
            database.beginTransaction();

            for (PurchasedData data : purchaseList) {
                // Every purchase goes into the main purchase table. With CONFLICT_REPLACE, a row
                // that collides on a unique key overwrites the stored one.
                ContentValues values = VendingMapper.toDbValues(data);

                // insert the data into the table
                database.insertWithOnConflict(VendingDbHelper.TABLE_PURCHASE, null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            mLogger.error(ex.getMessage());
            return false;
        } finally {
            // end the transaction
            database.endTransaction();
        }
        return true;
    }

    /**
     * Inserts purchase entries into the given purchase table.
     * @param table the purchase table suffix
     * @param purchaseList purchase list
     * @return TRUE if the insert succeeded
     */
    public synchronized boolean insertPurchases(String table, List<PurchasedData> purchaseList) {
        // begin the transaction
        try {
            // The table argument is appended to the purchase_ prefix as a table name, not bound as
            // an argument. It must be one of the suffixes whose tables VendingDbHelper.onCreate
            // creates; any other value makes the insert throw, which is logged and returns false.
            open();
            database.beginTransaction();

            for (PurchasedData data : purchaseList) {
                ContentValues values = VendingMapper.toDbValues(data);

                // insert the data into the table
                database.insertWithOnConflict(VendingDbHelper.TABLE_PURCHASE_+table, null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            mLogger.error(ex.getMessage());
            return false;
        } finally {
            // end the transaction
            database.endTransaction();
        }
        return true;
    }

    /**
     * Inserts a single purchase entry into the given purchase table.
     * @param table the purchase table suffix
     * @param purchasedData the purchase
     * @return TRUE if the insert succeeded
     */
    public synchronized boolean insertPurchase(String table, PurchasedData purchasedData) {
        // begin the transaction
        try {
            open();
            database.beginTransaction();

                // Works like the list overload but for a single purchase. It is still wrapped in a
                // transaction, so a failure leaves the table unchanged.
                ContentValues values = VendingMapper.toDbValues(purchasedData);

                // insert the data into the table
                database.insertWithOnConflict(VendingDbHelper.TABLE_PURCHASE_+table, null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);


            database.setTransactionSuccessful();
        } catch (Exception ex) {
            mLogger.error(ex.getMessage());
            return false;
        } finally {
            // end the transaction
            database.endTransaction();
        }
        return true;
    }

    /**
     * Removes purchase data for a given offer ID.
     * @param offerId offer ID
     * @return TRUE if the remove succeeded
     */
    public synchronized boolean removePurchaseDataByOfferId(String offerId) {
        // begin the transaction
        try {
            // Removes the offer's rows from the main purchase table and from all three suffixed
            // tables in one transaction. A failure in any table rolls back the deletes in the
            // others and returns false.
            open();
            database.beginTransaction();

            database.delete(VendingDbHelper.TABLE_PURCHASE,
                    PurchaseTableColumn.OFFER_ID.toString() + " = ?",
                    new String[] {String.valueOf(offerId)});

            // delete all purchases in content table
            database.delete(VendingDbHelper.TABLE_PURCHASE_+VendingConstants.PURCHASE_TABLE.CONTENT.getValue(),
                    PurchaseTableColumn.OFFER_ID.toString() + " = ?",
                    new String[] {String.valueOf(offerId)});

            // delete all the purchases in mhd table
            database.delete(VendingDbHelper.TABLE_PURCHASE_+VendingConstants.PURCHASE_TABLE.MHD.getValue(),
                    PurchaseTableColumn.OFFER_ID.toString() + " = ?",
                    new String[] {String.valueOf(offerId)});

            // delete all the purchases in expired trial table
            database.delete(VendingDbHelper.TABLE_PURCHASE_+VendingConstants.PURCHASE_TABLE.EXPIRED_TRIAL.getValue(),
                    PurchaseTableColumn.OFFER_ID.toString() + " = ?",
                    new String[] {String.valueOf(offerId)});

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            mLogger.error("error removing purchase data by offer id {}: {}", offerId, ex.getMessage());
            return false;
        } finally {
            // end the transaction
            database.endTransaction();
        }
        return true;
    }

    /**
     * Removes all purchases.
     * @return TRUE if the remove succeeded
     */
    public synchronized boolean removeAllPurchases() {
        // begin the transaction
        try {
            open();
            database.beginTransaction();

            // Null where clauses empty all four purchase tables completely, while offers and
            // responses are kept.
            database.delete(VendingDbHelper.TABLE_PURCHASE, null, null);

            // delete all purchases in content table
            database.delete(VendingDbHelper.TABLE_PURCHASE_+VendingConstants.PURCHASE_TABLE.CONTENT.getValue(),
                    null, null);

            // delete all the purchases in mhd table
            database.delete(VendingDbHelper.TABLE_PURCHASE_+VendingConstants.PURCHASE_TABLE.MHD.getValue(),
                    null, null);

            // delete all the purchases in expired trial table
            database.delete(VendingDbHelper.TABLE_PURCHASE_+VendingConstants.PURCHASE_TABLE.EXPIRED_TRIAL.getValue(),
                    null, null);

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            mLogger.error("error removing all purchases: {}", ex.getMessage());
            return false;
        } finally {
            // end the transaction
            database.endTransaction();
        }
        return true;
    }


    /**
     * Removes all purchases from the given purchase table.
     * @param table the purchase table suffix
     * @return TRUE if the remove succeeded
     */
    public synchronized boolean removePurchases(String table) {
        // begin the transaction
        try {
            open();
            database.beginTransaction();

            // Only the one suffixed table is emptied; an unknown suffix makes the delete throw,
            // and the method returns false.
            database.delete(VendingDbHelper.TABLE_PURCHASE_+table, null, null);
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            mLogger.error("error removing purchases table {}: {}", table, ex.getMessage());
            return false;
        } finally {
            // end the transaction
            database.endTransaction();
        }
        return true;
    }

    /**
     * Gets the purchases.
     * @param table - the purchase table suffix
     * @return a list of purchased data
     */
    public synchronized List<PurchasedData> getPurchases(String table) {
        List<PurchasedData> purchase_list = new ArrayList<>();
        try
        {
            this.open();
            // Reads every row of the suffixed table, in no defined order.
            Cursor cursor = database.query(VendingDbHelper.TABLE_PURCHASE_+table,
                    PurchaseTableColumn.nameOfAllColumns(),
                    null,
                    null, null, null, null);

            if ((cursor != null) && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    PurchasedData purchase_data = VendingMapper.toPurchasedData(cursor);
                    purchase_list.add(purchase_data);
                    cursor.moveToNext();
                }
            }
        } catch (SQLiteException e) {
            // SQLiteException, the runtime error Android raises for problems such as a missing
            // table, is caught here too. So an unknown suffix yields an empty list instead of an
            // exception reaching the caller.
            mLogger.error("SQLiteException getting purchases for table {}: {}", table, e.getMessage());
        } catch (SQLException e) {
            mLogger.error("SQLException getting purchases for table {}: {}", table, e.getMessage());
        }

        return purchase_list;
    }


    /**
     * Gets all entries of the purchase table.
     * @return a list of purchased data
     */
    public synchronized List<PurchasedData> getAllPurchases() {
        List<PurchasedData> purchase_list = new ArrayList<>();
        try {
            this.open();
            // Reads only the main purchase table; the suffixed tables are read through
            // getPurchases(table).
            Cursor cursor = database.query(VendingDbHelper.TABLE_PURCHASE,
                    PurchaseTableColumn.nameOfAllColumns(),
                    null,
                    null, null, null, null);

            if ((cursor != null) && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    PurchasedData purchase_data = VendingMapper.toPurchasedData(cursor);
                    purchase_list.add(purchase_data);
                    cursor.moveToNext();
                }
            }
        } catch (SQLException e) {
            mLogger.error("error getting all purchases: {}", e.getMessage());
        }

        return purchase_list;
    }

    /**
     * Gets the purchases for a list of offer IDs.
     * @param offer_ids offer IDs
     * @return a list of purchased data
     */
    public synchronized List<PurchasedData> getPurchaseListByOfferIDs(List<String> offer_ids) {
        StringBuilder selection = new StringBuilder();
        List<String> selectionArgs = new ArrayList<>();
        // Unlike getOfferData, this loop appends the OR after each term except the last, which
        // gives the same shape; for example, two ids give "OFFER_ID = ? OR OFFER_ID = ?". A null
        // or empty list leaves the selection empty, so every purchase is returned.
        if ((offer_ids != null) && offer_ids.size() > 0) {
            for (int i = 0; i < offer_ids.size(); i++) {
                String offer_id = offer_ids.get(i);

                selection.append(PurchaseTableColumn.OFFER_ID.toString())
                    .append(" = ?");
                selectionArgs.add(String.valueOf(offer_id));

                if (i < (offer_ids.size() - 1)) {
                    selection.append(" OR ");
                }
            }
        }

        List<PurchasedData> purchase_list = new ArrayList<>();

        try {
            this.open();
            // Searches only the main purchase table, with results sorted by offer id.
            Cursor cursor = database.query(VendingDbHelper.TABLE_PURCHASE,
                    PurchaseTableColumn.nameOfAllColumns(),
                    selection.toString(),
                    selectionArgs.toArray(new String[0]), null, null,
                    PurchaseTableColumn.OFFER_ID.toString());

            if ((cursor != null) && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    PurchasedData purchase_data = VendingMapper.toPurchasedData(cursor);
                    purchase_list.add(purchase_data);
                    cursor.moveToNext();
                }
            }
        } catch (SQLException e) {
            mLogger.error("error getting purchase list by offer ids: {}", e.getMessage());
        }

        return purchase_list;
    }

    /**
     * Gets the purchases by offer type.
     * @param offer_type offer type
     * @return a list of purchased data
     */
    public synchronized List<PurchasedData> getPurchaseListByOfferType(String offer_type) {
        StringBuilder selection = new StringBuilder();

        // Filters the main purchase table on a single bound offer type.
        selection.append(PurchaseTableColumn.OFFER_TYPE.toString())
            .append(" = ?");

        List<PurchasedData> purchase_list = new ArrayList<>();

        try {
            this.open();
            Cursor cursor = database.query(VendingDbHelper.TABLE_PURCHASE,
                    PurchaseTableColumn.nameOfAllColumns(),
                    selection.toString(),
                    new String[] {String.valueOf(offer_type)}, null, null,
                    PurchaseTableColumn.OFFER_TYPE.toString());

            if ((cursor != null) && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    PurchasedData purchase_data = VendingMapper.toPurchasedData(cursor);
                    purchase_list.add(purchase_data);
                    cursor.moveToNext();
                }
            }
        } catch (SQLException e) {
            mLogger.error("error getting purchase list by offer type {}: {}", offer_type, e.getMessage());
        }

        return purchase_list;
    }

    /**
     * Gets all the trials.
     * @return a list of purchased data
     */
    public synchronized List<PurchasedData> getAllTrials() {
        StringBuilder selection = new StringBuilder();
        // The condition is a literal with no bound argument, so selectionArgs is null. Rows whose
        // trial column is 0 are excluded, and so are rows where it is NULL, because a comparison
        // with NULL is never true in SQLite.
        selection.append(PurchaseTableColumn.HAS_TRIAL.toString())
            .append(" != 0");

        List<PurchasedData> purchase_list = new ArrayList<>();

        try {
            this.open();
            Cursor cursor = database.query(VendingDbHelper.TABLE_PURCHASE,
                    PurchaseTableColumn.nameOfAllColumns(),
                    selection.toString(),
                    null, null, null,
                    PurchaseTableColumn.HAS_TRIAL.toString());

            if ((cursor != null) && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    PurchasedData purchase_data = VendingMapper.toPurchasedData(cursor);
                    purchase_list.add(purchase_data);
                    cursor.moveToNext();
                }
            }
        } catch (SQLException e) {
            mLogger.error("error getting all trials: {}", e.getMessage());
        }

        return purchase_list;
    }


    /**
     * Removes all response data.
     * @return TRUE if the remove succeeded
     */
    public synchronized boolean removeResponseData() {
        // begin the transaction
        try {
            open();
            database.beginTransaction();

            // Empties the whole response table, for every response type.
            database.delete(VendingDbHelper.TABLE_RESPONSE, null, null);

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            mLogger.error(ex.getMessage());
            return false;
        } finally {
            // end the transaction
            database.endTransaction();
        }
        return true;
    }


    /**
     * Inserts Response data into the database.
     * @param responseData response data
     * @return TRUE if the insert succeeded
     */
    public synchronized boolean insertResponseData(ResponseData responseData) {
        try {
            open();
            database.beginTransaction();
            // If the new row collides with a stored response on a unique key, CONFLICT_REPLACE
            // replaces the stored row instead of making the insert fail.
            ContentValues values = VendingMapper.toDbValues(responseData);
            database.insertWithOnConflict(VendingDbHelper.TABLE_RESPONSE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            mLogger.error("error inserting response data: {}", ex.getMessage());
            return false;
        } finally {
            // end the transaction
            database.endTransaction();
        }
        return true;
    }

    /**
     * Retrieves Response data from the database.
     * @param responseType the response type to look up
     * @return response data
     */
    public synchronized ResponseData getResponseData(String responseType) {

        // Starts from an empty ResponseData, so when no row matches or the query fails the caller
        // gets that empty object rather than null.
        ResponseData responseData = new ResponseData();
        StringBuilder selection = new StringBuilder();
        selection.append(ResponseTableColumn.RESPONSE_TYPE.toString())
            .append(" = ?");

        try {
            this.open();
            Cursor cursor = database.query(VendingDbHelper.TABLE_RESPONSE,
                    ResponseTableColumn.nameOfAllColumns(),
                    selection.toString(),
                    new String[] {String.valueOf(responseType)}, null, null, null);
            if ((cursor != null) && cursor.moveToFirst()) {
                // If several rows share the type, only the first one is used.
                responseData = VendingMapper.toResponseData(cursor);
            }
        } catch (SQLException e) {
            mLogger.error("error getting response data: {}", e.getMessage());
        }
        return responseData;
    }

}
