/*
 * Keeps the app's local ORMLite database in step with data loaded from elsewhere and hands it back
 * to callers, through static methods that all share one DatabaseHelper held in a static field.
 * initDataBaseHelper must run before any other call, because every method reaches its DAOs through
 * that field; releaseDataBaseHelper sets it back to null. Most writers upsert each row of a list,
 * while writeOffers and writeBonuses diff the incoming list against stored rows and report which
 * ids changed. checkStatus and checkStatusByTag compare a fresh Status with the stored singleton
 * row (id 1) to decide which cached tables to wipe and reload. Nested lists that a column cannot
 * hold are flattened to strings or byte arrays on write and rebuilt on read, and most methods
 * catch their own exceptions and return an empty list, null, zero or false instead of throwing.
 */
package com.allator.dao;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.allator.beans.AMap;
import com.allator.beans.AvailableFavorite;
import com.allator.beans.BeaconInfo;
import com.allator.beans.Bonus;
import com.allator.beans.BonusDetails;
import com.allator.beans.DiscountCard;
import com.allator.beans.Favorite;
import com.allator.beans.FeedBackType;
import com.allator.beans.MapOverlay;
import com.allator.beans.Offer;
import com.allator.beans.OfferDetails;
import com.allator.beans.OfferType;
import com.allator.beans.Place;
import com.allator.beans.PlaceCategory;
import com.allator.beans.PlaceDetails;
import com.allator.beans.PlaceMap;
import com.allator.beans.PlaceType;
import com.allator.beans.Point;
import com.allator.beans.PushMessage;
import com.allator.beans.ReceiptStatus;
import com.allator.beans.ServiceData;
import com.allator.beans.ServiceOrder;
import com.allator.beans.ServiceOrderDetails;
import com.allator.beans.Status;
import com.allator.beans.Transaction;
import com.allator.beans.TransactionEvent;
import com.allator.beans.TransactionType;
import com.allator.beans.UserInfo;
import com.allator.beans.VirtBeacon;
import com.allator.beans.Yabonus;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class DaoUtils {
    private static String TAG = DaoUtils.class.getName();
    /**
     * Shared helper behind every DAO lookup. It is null until initDataBaseHelper runs and again
     * after releaseDataBaseHelper; a call made in that window fails on the dereference and lands
     * in the method's catch, or throws to the caller in readMap and the search methods, which
     * fetch their DAO outside the try.
     */
    private static DatabaseHelper dbHelper;

    /**
     * Synchronized, and guarded by the null check, so repeated or concurrent calls build the
     * helper only once. The helper class is registered with OpenHelperManager before getHelper so
     * the manager knows which type to construct.
     */
    public synchronized static void initDataBaseHelper(Context context) {
        if (dbHelper == null) {
            OpenHelperManager.setOpenHelperClass(DatabaseHelper.class);
            dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Log.w(TAG, "dbHelper is created");
        }
    }

    /**
     * Releases the manager's reference and clears the field even if init never ran; every other
     * method then has no helper until init is called again.
     */
    public synchronized static void releaseDataBaseHelper() {
        OpenHelperManager.releaseHelper();
        dbHelper = null;
        Log.w(TAG, "dbHelper is released. it is null now.");
    }

    /**
     * Returns the field as it stands, which is null before init or after release.
     */
    public static DatabaseHelper getDbHelper() {
        return dbHelper;
    }

    /**
     * Replaces all push messages, then stores each beacon info together with its push message and
     * its virtual beacons. Beacon infos and beacons are upserted, so rows missing from the new
     * list stay in their tables.
     */
    public static void writeBeaconInfo(List<BeaconInfo> beaconInfoList) {
        try {
            RuntimeExceptionDao<BeaconInfo, Integer> beaconInfoDao = dbHelper.getBeaconInfoDao();
            RuntimeExceptionDao<VirtBeacon, Integer> beaconDao = dbHelper.getBeaconDao();
            RuntimeExceptionDao<PushMessage, Integer> pushDao = dbHelper.getPushDao();
            // Push rows are wiped first, so afterwards only the messages carried by this batch
            // remain.
            pushDao.deleteBuilder().delete();
            for (BeaconInfo beaconInfo : beaconInfoList) {
                // The info's push message is written ahead of the info row that holds it.
                pushDao.createOrUpdate(beaconInfo.getPl());
                beaconInfoDao.createOrUpdate(beaconInfo);
                if (beaconInfo.getBcns() != null) {
                    for (VirtBeacon virtBeacon : beaconInfo.getBcns()) {
                        // Sets the back reference so each stored beacon is linked to its parent
                        // info row.
                        virtBeacon.setBinfo(beaconInfo);
                        beaconDao.createOrUpdate(virtBeacon);
                    }
                }
            }

        } catch (Exception e) {
            // Failures here are only logged, not sent to Crashlytics as in the other writers; rows
            // written before the failure are kept.
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Returns every stored beacon info, or an empty list if the query throws.
     */
    public static List<BeaconInfo> readBeaconInfo() {
        try {
            return dbHelper.getBeaconInfoDao().queryForAll();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * Syncs stored offers with the server list and returns the ids of offers that were new or
     * changed, in server order; it returns null if an exception occurs before the array is built.
     * The caller's list is modified: changed offers are removed from it, leaving only the
     * unchanged ones.
     */
    public static int[] writeOffers(List<Offer> offerList) {
        int[] updateOfferIds = null;
        try {
            Log.i(TAG, "write offers. received size= " + offerList.size());
            RuntimeExceptionDao<Offer, Integer> offerDao = dbHelper.getOfferDao();
            QueryBuilder<Offer, Integer> offerBuilder = offerDao.queryBuilder();
            // Loads only the title column, plus the id that ORMLite adds, which is enough to key
            // rows by id; compare below therefore sees stored offers with just those two fields
            // filled.
            offerBuilder.selectColumns("title");
            List<Offer> offersFromDB = offerDao.query(offerBuilder.prepare());
            // Two sparse arrays index stored and incoming offers by id, so each side can be looked
            // up from the other.
            SparseArray<Offer> offersFromDBSparse = new SparseArray<>(offersFromDB.size());
            SparseArray<Offer> offersFromServerSparse = new SparseArray<>(offerList.size());
            for (Offer offer : offersFromDB) {
                offersFromDBSparse.put(offer.getId(), offer);
            }
            for (Offer offer : offerList) {
                offersFromServerSparse.put(offer.getId(), offer);
            }
            LinkedList<Offer> changedOffers = new LinkedList<>();
            // An offer counts as changed when no stored row has its id or compare reports a
            // difference.
            for (Offer offerFromServer : offerList) {
                Offer offer = offersFromDBSparse.get(offerFromServer.getId());
                if (offer == null || !offer.compare(offerFromServer))
                    changedOffers.add(offerFromServer);
            }
             // Stored offers whose id is absent from the server list are deleted; for example,
             // stored {1,2,3} against server {2,3,4} deletes offer 1.
             for (Offer offerFromDB : offersFromDB) {
                int serverIndex = offersFromServerSparse.indexOfKey(offerFromDB.getId());
                if (serverIndex < 0) {
                    offerDao.deleteById(offerFromDB.getId());
                }
            }
            // Continuing the example, if offer 3 differs then changedOffers is [3,4], the method
            // returns [3,4], and offerList is left holding only offer 2.
            offerList.removeAll(changedOffers);
            updateOfferIds = new int[changedOffers.size()];
            int index = 0;
            for (Offer offer : changedOffers) {
                // New and changed offers are written in full with createOrUpdate.
                offerDao.createOrUpdate(offer);
                updateOfferIds[index] = offer.getId();
                index++;
            }
            // Offers that compare as unchanged still get each listed column rewritten by an UPDATE
            // keyed on their id.
            UpdateBuilder<Offer, Integer> updateBuilder = offerDao.updateBuilder();
            for (Offer offer : offerList) {
                // reset clears the columns and where clause left from the previous iteration, so
                // each update targets only the current id.
                updateBuilder.reset();
                // Title and text go in as SelectArg, so they are bound as statement arguments
                // rather than pasted into the SQL text.
                updateBuilder.updateColumnValue("title", new SelectArg(offer.getTitle()));
                updateBuilder.updateColumnValue("created", offer.getCreated());
                updateBuilder.updateColumnValue("periodFrom", offer.getPeriodFrom());
                updateBuilder.updateColumnValue("periodTo", offer.getPeriodTo());
                updateBuilder.updateColumnValue("image", offer.getImage());
                updateBuilder.updateColumnValue("width", offer.getWidth());
                updateBuilder.updateColumnValue("height", offer.getHeight());
                updateBuilder.updateColumnValue("campaignId", offer.getCampaignId());
                updateBuilder.updateColumnValue("text", new SelectArg(offer.getText()));
                updateBuilder.updateColumnValue("placeId", offer.getPlaceId());
                updateBuilder.updateColumnValue("imageLarge", offer.getImageLarge());
                updateBuilder.updateColumnValue("widthLarge", offer.getWidthLarge());
                updateBuilder.updateColumnValue("heightLarge", offer.getHeightLarge());
                updateBuilder.updateColumnValue("priority", offer.getPriority());
                updateBuilder.updateColumnValue("offerTypeId", offer.getOfferTypeId());
                updateBuilder.updateColumnValue("onmap", offer.getOnmap());
                updateBuilder.where().idEq(offer.getId());
                updateBuilder.update();
            }
            Log.i(TAG, "offers are written");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return updateOfferIds;
    }

    /**
     * Upserts each transaction event by its id; a failure stops the loop but keeps the rows
     * already written.
     */
    public static void writeTransactionEvents(List<TransactionEvent> transactionEvents) {
        try {
            Log.i(TAG, "write transaction events");
            RuntimeExceptionDao<TransactionEvent, Integer> transactionDao = dbHelper.getTransactionEventDao();
            for (TransactionEvent transactionEvent : transactionEvents) {
                transactionDao.createOrUpdate(transactionEvent);
            }
            Log.i(TAG, "transaction events are written");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Upserts each receipt status; as with the other list writers, rows absent from the list are
     * left in place.
     */
    public static void writeReceiptStatusList(List<ReceiptStatus> receiptStatusList) {
        try {
            Log.i(TAG, "write receipt statuses");
            RuntimeExceptionDao<ReceiptStatus, Integer> receiptStatusDao = dbHelper.getReceiptStatusDao();
            for (ReceiptStatus receiptStatus : receiptStatusList) {
                receiptStatusDao.createOrUpdate(receiptStatus);
            }
            Log.i(TAG, "receipt statuses are written");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Upserts each transaction type; a failure midway keeps the earlier rows.
     */
    public static void writeTransactionTypes(List<TransactionType> transactionTypes) {
        try {
            Log.i(TAG, "write transaction types");
            RuntimeExceptionDao<TransactionType, Integer> transactionTypeDao = dbHelper.getTransactionTypeDao();
            for (TransactionType transactionType : transactionTypes) {
                transactionTypeDao.createOrUpdate(transactionType);
            }
            Log.i(TAG, "transaction types are written");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns offers filtered by placeId, offerTypeId and catId, sorted with the highest priority
     * first and then the newest created first. A zero or negative argument turns that filter off.
     */
    public static List<Offer> readOffers(int offerTypeId, int placeId, int catId) {
        List<Offer> offers = new ArrayList<>();
        try {
            RuntimeExceptionDao<Offer, Integer> offerOrmLiteDao = dbHelper.getOfferDao();
            QueryBuilder<Offer, Integer> qb = offerOrmLiteDao.queryBuilder();
            Where<Offer, Integer> where = qb.where();
            Where<Offer, Integer> placeWhere = null, offerTypeWhere = null;
            // Each eq returns the same Where instance, so placeWhere and offerTypeWhere are one
            // object; when both filters apply, and() joins the two clauses just added.
            if (placeId > 0)
                placeWhere = where.eq("placeId", placeId);
            if (offerTypeId > 0)
                offerTypeWhere = where.eq("offerTypeId", offerTypeId);
            if (placeWhere != null && offerTypeWhere != null) {
                where.and(placeWhere, offerTypeWhere);
            }
            offers = qb.query();
            // The category filter runs in memory: an offer is kept only if its placeId belongs to
            // a place whose catId equals catId.
            if (catId > 0) {
                // first read places by catId
                RuntimeExceptionDao<Place, Integer> placeOrmDao = dbHelper.getPlaceDao();
                List<Place> places = placeOrmDao.queryForEq("catId", catId);
                // Map keyed by placeId; with several offers at one place the last one wins, but
                // only the keys are used below.
                HashMap<Integer, Offer> offerMap = new HashMap<>();
                for (Offer offer : offers) {
                    offerMap.put(offer.getPlaceId(), offer);
                }
                // Removing the category's places leaves keys only for places outside it; for
                // example, offers at places 5 and 8 with place 5 in the category leave key 8, so
                // the offer at place 8 is dropped below.
                for (Place p : places) {
                    offerMap.remove(p.getId());
                }
                Iterator<Offer> iterator = offers.iterator();
                while (iterator.hasNext())
                    if (offerMap.containsKey(iterator.next().getPlaceId()))
                        iterator.remove();
            }
            // Priority 3 sorts before priority 1; for equal priorities the later created date
            // comes first, and equal dates return 1 rather than 0.
            Collections.sort(offers, new Comparator<Offer>() {
                @Override
                public int compare(Offer offer1, Offer offer2) {
                    int result = offer2.getPriority() - offer1.getPriority();
                    if (result == 0)
                        result = offer1.getCreated().after(offer2.getCreated()) ? -1 : 1;
                    return result;
                }
            });

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return offers;
    }

    /**
     * Returns the offers of one place in the same priority-then-created order; a query failure
     * leaves an empty list, which the sort passes through unchanged.
     */
    public static List<Offer> readOffers(int placeId) {
        List<Offer> offers = new ArrayList<>();
        try {
            RuntimeExceptionDao<Offer, Integer> offerOrmLiteDao = dbHelper.getOfferDao();
            QueryBuilder<Offer, Integer> qb = offerOrmLiteDao.queryBuilder();
            Where<Offer, Integer> where = qb.where();
            offers = where.eq("placeId", placeId).query();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        Collections.sort(offers, new Comparator<Offer>() {
            @Override
            public int compare(Offer o1, Offer o2) {
                int result = o2.getPriority() - o1.getPriority();
                if (result == 0)
                    result = o1.getCreated().after(o2.getCreated()) ? -1 : 1;
                return result;
            }
        });

        return offers;
    }

    /**
     * Returns the first offer whose promo column is 1, or null when none exists or the query
     * throws; with several promo offers, the database decides which comes first.
     */
    public static Offer readPromoOffer() {
        Offer promoOffer = null;
        try {
            RuntimeExceptionDao<Offer, Integer> offerOrmLiteDao = dbHelper.getOfferDao();
            QueryBuilder<Offer, Integer> qb = offerOrmLiteDao.queryBuilder();
            Where<Offer, Integer> where = qb.where();
            promoOffer = where.eq("promo", 1).queryForFirst();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return promoOffer;
    }

    /**
     * Returns the offers of a place with onmap set to 1, unsorted, or an empty list on failure.
     */
    public static List<Offer> readBubbles(int placeId) {
        List<Offer> bubbles = new ArrayList<>();
        try {
            RuntimeExceptionDao<Offer, Integer> offerOrmLiteDao = dbHelper.getOfferDao();
            QueryBuilder<Offer, Integer> qb = offerOrmLiteDao.queryBuilder();
            Where<Offer, Integer> where = qb.where();
            bubbles = where.eq("placeId", placeId).and().eq("onmap", 1).query();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return bubbles;
    }

    /**
     * Replaces the whole bonus table with the given list. Priorities come from list position (the
     * first bonus gets 0, the next 1), so the incoming order becomes the stored order.
     */
    public static void replaceBonuses(List<Bonus> bonuses) {
        int i = 0;
        for (Bonus b : bonuses) {
            b.setPriority(i++);
        }
        try {
            Log.i(TAG, "write bonuses. received size= " + bonuses.size());
            RuntimeExceptionDao<Bonus, Integer> bonusDao = dbHelper.getBonusDao();
            // Every row is deleted first, so bonuses missing from the list disappear, and plain
            // create is enough on the emptied table.
            bonusDao.deleteBuilder().delete();
            for (Bonus bonus : bonuses) {
                bonusDao.create(bonus);
            }
            Log.i(TAG, "bonuses are written");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Diffs the incoming bonuses against stored rows like writeOffers: absent ids are deleted, new
     * or changed bonuses are upserted and their cached details removed, and unchanged ones get
     * their columns updated in place. It returns the ids of new or changed bonuses, or null if it
     * fails before the array exists, and cuts the caller's list down to the unchanged bonuses.
     */
    public static int[] writeBonuses(List<Bonus> bonuses) {
        int i = 0;
        // Priority comes from position in the incoming list, so the third bonus gets 2;
        // readBonuses(int) later pages on these values.
        for (Bonus b : bonuses) {
            b.setPriority(i++);
        }
        int[] updateBonusIds = null;
        try {
            Log.i(TAG, "write bonuses. received size= " + bonuses.size());
            RuntimeExceptionDao<Bonus, Integer> bonusDao = dbHelper.getBonusDao();
            QueryBuilder<Bonus, Integer> bonusBuilder = bonusDao.queryBuilder();
            // Only the title column, plus the id, is loaded from stored rows for the comparison.
            bonusBuilder.selectColumns("title");
            List<Bonus> bonusesFromDB = bonusDao.query(bonusBuilder.prepare());

            SparseArray<Bonus> bonusesFromDBSparse = new SparseArray<>(bonusesFromDB.size());
            SparseArray<Bonus> bonusesFromServerSparse = new SparseArray<>(bonuses.size());
            for (Bonus bonus : bonusesFromDB) {
                bonusesFromDBSparse.put(bonus.getId(), bonus);
            }
            for (Bonus bonus : bonuses) {
                bonusesFromServerSparse.put(bonus.getId(), bonus);
            }
            LinkedList<Bonus> changedBonuses = new LinkedList<>();
            for (Bonus bonusFromServer : bonuses) {
                Bonus bonus = bonusesFromDBSparse.get(bonusFromServer.getId());
                if (bonus == null || !bonus.compare(bonusFromServer))
                    changedBonuses.add(bonusFromServer);
            }
            // Stored bonuses whose id no longer appears in the incoming list are deleted by id.
            for (Bonus bonusFromDB : bonusesFromDB) {
                int serverIndex = bonusesFromServerSparse.indexOfKey(bonusFromDB.getId());
                if (serverIndex < 0) {
                    bonusDao.deleteById(bonusFromDB.getId());
                }
            }
            bonuses.removeAll(changedBonuses);
            updateBonusIds = new int[changedBonuses.size()];
            int index = 0;
            RuntimeExceptionDao<BonusDetails, Integer> detailsDao = dbHelper.getBonusDetailsDao();
            DeleteBuilder<BonusDetails, Integer> delBuilder = detailsDao.deleteBuilder();

            for (Bonus b : changedBonuses) {
                bonusDao.createOrUpdate(b);
                updateBonusIds[index] = b.getId();
                // Deletes the BonusDetails row whose id equals the bonus id, so the details of a
                // changed bonus are fetched again. where() starts a fresh clause each time, so
                // setWhere replaces the previous iteration's condition.
                delBuilder.setWhere(delBuilder.where().idEq(b.getId()));
                delBuilder.delete();
                index++;
            }

            // Updates each unchanged bonus by id; title and placeTitle are bound as arguments
            // rather than pasted into the SQL.
            UpdateBuilder<Bonus, Integer> updateBuilder = bonusDao.updateBuilder();
            for (Bonus bonus : bonuses) {
                updateBuilder.updateColumnValue("title", new SelectArg(bonus.getTitle()));
                updateBuilder.updateColumnValue("created", bonus.getCreated());
                updateBuilder.updateColumnValue("price", bonus.getPrice());
                updateBuilder.updateColumnValue("issuerId", bonus.getIssuerId());
                updateBuilder.updateColumnValue("periodFrom", bonus.getPeriodFrom());
                updateBuilder.updateColumnValue("periodTo", bonus.getPeriodTo());
                updateBuilder.updateColumnValue("image", bonus.getImage());
                updateBuilder.updateColumnValue("placeTitle", new SelectArg(bonus.getPlaceTitle()));
                updateBuilder.updateColumnValue("available", bonus.getAvailable());
                updateBuilder.updateColumnValue("priority", bonus.getPriority());
                updateBuilder.updateColumnValue("bonusTypeId", bonus.getBonusTypeId());
                updateBuilder.where().idEq(bonus.getId());
                updateBuilder.update();
            }
            Log.i(TAG, "bonuses are written");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return updateBonusIds;
    }

    /**
     * Returns one page of five bonuses chosen by stored priority, then sorts them with the highest
     * priority first; for example, page 2 covers priorities 10 to 14. This relies on priorities
     * being the 0-based positions set by writeBonuses or replaceBonuses.
     */
    public static List<Bonus> readBonuses(int page) {
        List<Object[]> result;
        List<Bonus> bonuses = new ArrayList<>();
        try {
            RuntimeExceptionDao<Bonus, Integer> bonusDao = dbHelper.getBonusDao();
            int offset = page * 5;
            // A raw query with an explicit DataType per column returns each row as typed objects
            // in SELECT order, which the Bonus(Object[]) constructor consumes, so the column list
            // and the type array must stay aligned.
            GenericRawResults<Object[]> rawResults =
                    bonusDao.queryRaw("SELECT id, title, created, price, issuerId, periodFrom, periodTo, image, placeTitle, available, priority, bonusTypeId from bonus WHERE priority>= ? AND priority< ? ORDER BY priority",
                            new DataType[]{DataType.INTEGER, DataType.STRING, DataType.DATE_LONG, DataType.INTEGER, DataType.INTEGER, DataType.DATE_LONG, DataType.DATE_LONG, DataType.STRING, DataType.STRING, DataType.INTEGER, DataType.INTEGER, DataType.INTEGER},
                            String.valueOf(offset), String.valueOf(offset + 5));

            result = rawResults.getResults(); // here we get the results of the query
            // All rows are read into memory before close releases the underlying cursor.
            rawResults.close();

            for (Object[] resultArray : result) {
                bonuses.add(new Bonus(resultArray));
            }
            Collections.sort(bonuses, new Comparator<Bonus>() {
                @Override
                public int compare(Bonus b1, Bonus b2) {
                    int result = b2.getPriority() - b1.getPriority();
                    if (result == 0) {
                        result = b1.getCreated().after(b2.getCreated()) ? -1 : 1;
                    }
                    return result;
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return bonuses;
    }

    /**
     * Returns all bonuses in ascending priority, which is the incoming order and the reverse of
     * the paged reader; equal priorities put the later created bonus first.
     */
    public static List<Bonus> readBonuses() {
        List<Bonus> bonuses = new ArrayList<>();
        try {
            RuntimeExceptionDao<Bonus, Integer> bonusDao = dbHelper.getBonusDao();
            bonuses = bonusDao.queryForAll();
            Collections.sort(bonuses, new Comparator<Bonus>() {
                @Override
                public int compare(Bonus b1, Bonus b2) {
                    int result = b1.getPriority() - b2.getPriority();
                    if (result == 0) {
                        result = b1.getCreated().after(b2.getCreated()) ? -1 : 1;
                    }
                    return result;
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return bonuses;
    }

    /**
     * Row count of the bonus table, or 0 on failure, so 0 does not tell an empty table from an
     * error.
     */
    public static long countBonuses() {
        try {
            RuntimeExceptionDao<Bonus, Integer> bonusDao = dbHelper.getBonusDao();
            return bonusDao.countOf();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }

    /**
     * Row count of the service order table, or 0 on failure.
     */
    public static long countOrders() {
        try {
            RuntimeExceptionDao<ServiceOrder, Integer> orderDao = dbHelper.getServiceOrderDao();
            return orderDao.countOf();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }

    /**
     * Upserts each feedback type by its id.
     */
    public static void writeFeedbackTypes(List<FeedBackType> feedBackTypeList) {
        try {
            RuntimeExceptionDao<FeedBackType, Integer> feedTypeDao = dbHelper.getFeedTypeDao();
            for (FeedBackType feedBackType : feedBackTypeList) {
                feedTypeDao.createOrUpdate(feedBackType);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Upserts places after flattening each place's category id list into a comma string; for
     * example, cats [3, 7] is stored as "3,7" with catId set to 7, the last id. A place without
     * cats keeps whatever categories and catId it already holds.
     */
    public static void writePlaces(List<Place> itemList) {
        try {
            String categories;
            Log.i(TAG, "write places. received size= " + itemList.size());
            RuntimeExceptionDao<Place, Integer> placeDao = dbHelper.getPlaceDao();
            for (Place place : itemList) {
                categories = "";
                if (place.getCats() != null) {
                    for (int catId : place.getCats()) {
                        categories += catId + ",";
                        place.setCatId(catId);
                    }
                    // Strips the trailing comma; an empty cats list leaves the empty string.
                    if (categories.length() > 1)
                        categories = categories.substring(0, categories.length() - 1);
                    place.setCategories(categories);
                }
                placeDao.createOrUpdate(place);
            }
            Log.i(TAG, "places are written");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Reads all places and rebuilds each place's cats list from the comma string, so "3,7" gives
     * [3, 7] and an empty string gives an empty list. A null string or a non-numeric token throws,
     * and the catch then returns an empty list instead of the partial result.
     */
    public static List<Place> readPlaces() {
        List<Place> list;
        try {
            RuntimeExceptionDao<Place, Integer> placeDao = dbHelper.getPlaceDao();
            list = placeDao.queryForAll();
            for (Place place : list) {
                List<Integer> catList = new ArrayList<>();
                StringTokenizer stringTokenizer = new StringTokenizer(place.getCategories(), ",");
                while (stringTokenizer.hasMoreTokens()) {
                    int catId = Integer.valueOf(stringTokenizer.nextToken());
                    catList.add(catId);
                }
                place.setCats(catList);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Returns only the places whose category string contains categoryId, parsing it as readPlaces
     * does; filtering happens in memory after every row is loaded.
     */
    public static List<Place> readPlacesIncludedCategoryOnly(int categoryId) {
        List<Place> list;
        try {
            RuntimeExceptionDao<Place, Integer> placeDao = dbHelper.getPlaceDao();
            list = placeDao.queryForAll();
            Iterator<Place> iterator = list.iterator();
            while (iterator.hasNext()) {
                Place place = iterator.next();
                List<Integer> catList = new ArrayList<>();
                StringTokenizer stringTokenizer = new StringTokenizer(place.getCategories(), ",");
                while (stringTokenizer.hasMoreTokens()) {
                    int catId = Integer.valueOf(stringTokenizer.nextToken());
                    catList.add(catId);
                }
                place.setCats(catList);
                boolean included = false;
                for (Integer catId : catList) {
                    // catId is an Integer compared with an int, so it is unboxed and compared by
                    // value.
                    if (catId == categoryId) {
                        included = true;
                        break;
                    }
                }
                if (!included)
                    iterator.remove();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Inverse of the method above: drops places whose cats list contains categoryId and keeps the
     * rest.
     */
    public static List<Place> readPlacesExcludedCategory(int categoryId) {
        List<Place> list;
        try {
            RuntimeExceptionDao<Place, Integer> placeDao = dbHelper.getPlaceDao();
            list = placeDao.queryForAll();
            Iterator<Place> iterator = list.iterator();
            while (iterator.hasNext()) {
                Place place = iterator.next();
                List<Integer> catList = new ArrayList<>();
                StringTokenizer stringTokenizer = new StringTokenizer(place.getCategories(), ",");
                while (stringTokenizer.hasMoreTokens()) {
                    int catId = Integer.valueOf(stringTokenizer.nextToken());
                    catList.add(catId);
                }
                place.setCats(catList);
                // contains boxes categoryId to an Integer and matches with equals, so values are
                // compared, not references.
                if (catList.contains(categoryId))
                    iterator.remove();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Returns one place with its cats rebuilt. A missing id makes queryForId return null, the
     * dereference then throws, and the catch returns null.
     */
    public static Place readPlace(int placeId) {
        Place p = null;
        try {
            RuntimeExceptionDao<Place, Integer> placeDao = dbHelper.getPlaceDao();
            p = placeDao.queryForId(placeId);
            List<Integer> catList = new ArrayList<>();
            StringTokenizer stringTokenizer = new StringTokenizer(p.getCategories(), ",");
            while (stringTokenizer.hasMoreTokens()) {
                int catId = Integer.valueOf(stringTokenizer.nextToken());
                catList.add(catId);
            }
            p.setCats(catList);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            p = null;
        }
        return p;
    }

    /**
     * Upserts each place type by its id.
     */
    public static void writePlaceTypes(List<PlaceType> placeTypes) {
        try {
            Log.i(TAG, "write place types");
            RuntimeExceptionDao<PlaceType, Integer> placeTypeDao = dbHelper.getPlaceTypeDao();
            for (PlaceType placeType : placeTypes) {
                placeTypeDao.createOrUpdate(placeType);
            }
            Log.i(TAG, "place types are written");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Upserts each offer type by its id.
     */
    public static void writeOfferTypes(List<OfferType> offerTypes) {
        try {
            Log.i(TAG, "write offer types");
            RuntimeExceptionDao<OfferType, Integer> offerTypeDao = dbHelper.getOfferTypeDao();
            for (OfferType offerType : offerTypes) {
                offerTypeDao.createOrUpdate(offerType);
            }
            Log.i(TAG, "offer types are written");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Upserts each place category by its id; categories missing from the list stay stored.
     */
    public static void writePlaceCategories(List<PlaceCategory> itemList) {
        try {
            Log.i(TAG, "write place categories. received size= " + itemList.size());
            RuntimeExceptionDao<PlaceCategory, Integer> placeCatDao = dbHelper.getPlaceCategoryDao();
            for (PlaceCategory placeCategory : itemList) {
                placeCatDao.createOrUpdate(placeCategory);
            }
            Log.i(TAG, "place categories are written");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns every stored place category, or an empty list on failure.
     */
    public static List<PlaceCategory> readPlaceCategories() {
        List<PlaceCategory> list;
        try {
            RuntimeExceptionDao<PlaceCategory, Integer> placeCatDao = dbHelper.getPlaceCategoryDao();
            list = placeCatDao.queryForAll();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Upserts the user row, which is keyed by a String id.
     */
    public static void createOrUpdateUserInfo(UserInfo userInfo) {
        try {
            Log.i(TAG, "create or update user info");
            RuntimeExceptionDao<UserInfo, String> userInfoDao = dbHelper.getUserDao();
            userInfoDao.createOrUpdate(userInfo);
            Log.i(TAG, "user info is updated");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns the stored user for the device id, or null when no row exists; the fresh UserInfo is
     * returned only if the lookup throws.
     */
    public static UserInfo getUserInfo(String devId) {
        UserInfo ui = new UserInfo();
        try {
            RuntimeExceptionDao<UserInfo, String> userInfoDao = dbHelper.getUserDao();
            ui = userInfoDao.queryForId(devId);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return ui;
    }

    /**
     * Clears the static session fields on UserInfo first, then overwrites the stored row with a
     * blank UserInfo that carries only the device id.
     */
    public static void clearUserInfo(String devId) {
        try {
            UserInfo.MSISDN = 0;
            UserInfo.AUTH_KEY = null;
            UserInfo.USER_ID = 0;
            RuntimeExceptionDao<UserInfo, String> userInfoDao = dbHelper.getUserDao();
            UserInfo ui = new UserInfo();
            ui.setDeviceId(devId);
            userInfoDao.createOrUpdate(ui);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Status lives in a single row with id 1; this returns null when that row is absent or the
     * lookup fails.
     */
    public static Status readStatus() {
        try {
            RuntimeExceptionDao<Status, Integer> statusDao = dbHelper.getStatusDao();
            return statusDao.queryForId(1);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    /**
     * Saves the given status under whatever id it carries; the readers here only look at id 1.
     */
    public static void writeStatus(Status status) {
        try {
            RuntimeExceptionDao<Status, Integer> statusDao = dbHelper.getStatusDao();
            statusDao.createOrUpdate(status);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Marks one section of the stored status as finished loading. If no status row exists yet, one
     * is created with id 1 and hideMaster true before the flag is set, so update below always has
     * a row to change.
     */
    public static void updateStatus(Status.TAG tag) {
        try {
            Log.i(TAG, "update status for " + tag.name());
            RuntimeExceptionDao<Status, Integer> statusOrmDao = dbHelper.getStatusDao();
            Status status = statusOrmDao.queryForId(1);
            if (status == null) {
                status = new Status();
                status.setId(1);
                status.setHideMaster(true);
                statusOrmDao.createOrUpdate(status);
            }
            // A tag without a case changes no flag, but the row is still written back.
            switch (tag) {
                case OFFERS:
                    status.setOffersUpdatedDone(true);
                    Log.i(TAG, "setOffersUpdatedDone");
                    break;
                case PLACES:
                    status.setPlacesUpdatedDone(true);
                    Log.i(TAG, "setPlacesUpdatedDone");
                    break;
                case BONUS:
                    status.setBonusUpdatedDone(true);
                    Log.i(TAG, "setBonusUpdatedDone");
                    break;
                case PLACE_CATEGORY:
                    status.setPlacecatUpdatedDone(true);
                    Log.i(TAG, "setPlacecatUpdatedDone");
                    break;
                case GEOMES:
                    status.setGeomesUpdatedDone(true);
                    Log.i(TAG, "setGeomesUpdatedDone");
                    break;
                case FLOOR1:
                    status.setMap1UpdatedDone(true);
                    Log.i(TAG, "setMap1UpdatedDone");
                    break;
                case FLOOR2:
                    status.setMap2UpdatedDone(true);
                    Log.i(TAG, "setMap2UpdatedDone");
                    break;
                case FLOOR3:
                    status.setMap3UpdatedDone(true);
                    Log.i(TAG, "setMap3UpdatedDone");
                    break;
                case FLOOR4:
                    status.setMap4UpdatedDone(true);
                    Log.i(TAG, "setMap4UpdatedDone");
                    break;
                case FLOOR5:
                    status.setMap5UpdatedDone(true);
                    Log.i(TAG, "setMap5UpdatedDone");
                    break;
                case FLOOR6:
                    status.setMap6UpdatedDone(true);
                    Log.i(TAG, "setMap6UpdatedDone");
                    break;
                default:
                    break;
            }
            statusOrmDao.update(status);
            Log.i(TAG, "status for " + tag.name() + " is updated");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("DaoUtils", e.getMessage());
        }
    }

    /**
     * Upserts one offer details row; checkStatus and checkStatusByTag clear this table when offers
     * must be reloaded.
     */
    public static void createOrUpdateOfferDetails(OfferDetails offerDetails) {
        try {
            RuntimeExceptionDao<OfferDetails, Integer> offerDetailsOrmDao = dbHelper.getOfferDetailsDao();
            offerDetailsOrmDao.createOrUpdate(offerDetails);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Upserts one bonus details row; writeBonuses deletes a bonus's details when that bonus
     * changes.
     */
    public static void createOrUpdateBonusDetails(BonusDetails bonusDetails) {
        try {
            RuntimeExceptionDao<BonusDetails, Integer> bonusDetailsOrmDao = dbHelper.getBonusDetailsDao();
            bonusDetailsOrmDao.createOrUpdate(bonusDetails);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Upserts one place details row; checkStatus clears this table together with places.
     */
    public static void createOrUpdatePlaceDetails(PlaceDetails placeDetails) {
        try {
            RuntimeExceptionDao<PlaceDetails, Integer> placeDetailsOrmDao = dbHelper.getPlaceDetailsDao();
            placeDetailsOrmDao.createOrUpdate(placeDetails);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Upserts each available favorite by its id.
     */
    public static void writeAvailabledFavorites(List<AvailableFavorite> availableFavorites) {
        try {
            RuntimeExceptionDao<AvailableFavorite, Integer> favoriteDao = dbHelper.getFavoriteDao();
            for (AvailableFavorite favorite : availableFavorites) {
                favoriteDao.createOrUpdate(favorite);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Upserts each of the user's favorites by its id.
     */
    public static void writeUserFavorites(List<Favorite> favoriteList) {
        try {
            RuntimeExceptionDao<Favorite, Integer> userFavoriteDao = dbHelper.getUserFavoriteDao();
            for (Favorite favorite : favoriteList) {
                userFavoriteDao.createOrUpdate(favorite);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns all available favorites, or an empty list on failure.
     */
    public static List<AvailableFavorite> readAvailabledFavorites() {
        List<AvailableFavorite> favorites = new ArrayList<>();
        try {
            RuntimeExceptionDao<AvailableFavorite, Integer> favoriteDao = dbHelper.getFavoriteDao();
            favorites = favoriteDao.queryForAll();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return favorites;
    }

    /**
     * Returns favorites stored with like set to true; readDislikedFavorites reads the false ones
     * from the same table.
     */
    public static List<Favorite> readLikedFavorites() {
        List<Favorite> liked = new ArrayList<>();
        try {
            RuntimeExceptionDao<Favorite, Integer> userFavoriteDao = dbHelper.getUserFavoriteDao();
            liked = userFavoriteDao.queryForEq("like", true);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return liked;
    }

    public static List<Favorite> readDislikedFavorites() {
        List<Favorite> disliked = new ArrayList<>();
        try {
            RuntimeExceptionDao<Favorite, Integer> userFavoriteDao = dbHelper.getUserFavoriteDao();
            disliked = userFavoriteDao.queryForEq("like", false);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return disliked;
    }

    /**
     * Upserts a single available favorite.
     */
    public static void createOrUpdateAvailableFavorite(AvailableFavorite favorite) {
        try {
            RuntimeExceptionDao<AvailableFavorite, Integer> favoriteDao = dbHelper.getFavoriteDao();
            favoriteDao.createOrUpdate(favorite);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Upserts a single user favorite; removeFavorite deletes by the same id.
     */
    public static void addOrUpdateFavorite(Favorite favorite) {
        try {
            RuntimeExceptionDao<Favorite, Integer> userFavoriteDao = dbHelper.getUserFavoriteDao();
            userFavoriteDao.createOrUpdate(favorite);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Deletes the user favorite with this id; a missing id deletes nothing.
     */
    public static void removeFavorite(int id) {
        try {
            RuntimeExceptionDao<Favorite, Integer> userFavoriteDao = dbHelper.getUserFavoriteDao();
            userFavoriteDao.deleteById(id);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds a liked favorite from the place details' id, title and favorite logo and upserts it,
     * so the place id doubles as the favorite id.
     */
    public static void createFavorite(PlaceDetails placeDetails) {
        try {
            RuntimeExceptionDao<Favorite, Integer> userFavoriteDao = dbHelper.getUserFavoriteDao();
            Favorite f = new Favorite(placeDetails.getId(), placeDetails.getTitle(), placeDetails.getFavLogo(), true);
            userFavoriteDao.createOrUpdate(f);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns the favorite with this id, or null when it is absent or the lookup fails.
     */
    public static Favorite readFavorite(int id) {
        try {
            RuntimeExceptionDao<Favorite, Integer> userFavoriteDao = dbHelper.getUserFavoriteDao();
            return userFavoriteDao.queryForId(id);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    /**
     * Compares the fresh server status with the stored one and returns the tags whose data must be
     * reloaded, wiping the matching cached tables along the way. For each section, if the stored
     * timestamp is non-null, not older than the new one, and its done flag is set, the new status
     * inherits done as true; otherwise the cached rows are deleted and the tag is added. With no
     * stored status every tag is returned, and on an exception the tags found so far are returned.
     */
    public static List<Status.TAG> checkStatus(Status status) throws SQLException {
        // recordException with a plain Exception logs a non-fatal event that marks which path ran;
        // execution carries on.
        FirebaseCrashlytics.getInstance().recordException(new Exception("check status object"));
        List<Status.TAG> reloadTags = new LinkedList<>();
        RuntimeExceptionDao<Status, Integer> statusOrmDao = null;
        try {
            statusOrmDao = dbHelper.getStatusDao();
            RuntimeExceptionDao<AMap, Integer> mapOrmDao = dbHelper.getMapDao();
            Status oldStatus = statusOrmDao.queryForId(1);
            // Forcing id 1 makes the final createOrUpdate replace the stored singleton row.
            status.setId(1);
            if (oldStatus != null) {
                FirebaseCrashlytics.getInstance().recordException(new Exception("old status is not null"));
                // hideMaster carries over from the stored row so that a status refresh does not
                // reset it.
                status.setHideMaster(oldStatus.isHideMaster());
                // For example, a stored geomesUpd equal to the new one with geomesUpdatedDone true
                // keeps the beacon infos, while a newer incoming value or an unfinished earlier
                // load deletes them and adds GEOMES.
                if (oldStatus.getGeomesUpd() != null && oldStatus.getGeomesUpd().compareTo(status.getGeomesUpd()) >= 0 && oldStatus.isGeomesUpdatedDone()) {
                    status.setGeomesUpdatedDone(true);
                } else {
                    RuntimeExceptionDao<BeaconInfo, Integer> geomOrmDao = dbHelper.getBeaconInfoDao();
                    geomOrmDao.deleteBuilder().delete();
                    reloadTags.add(Status.TAG.GEOMES);
                    FirebaseCrashlytics.getInstance().recordException(new Exception("geomes have to be reloaded"));
                }
                Log.i(TAG, "old status exists");
                if (oldStatus.getPlacecatUpd() != null && oldStatus.getPlacecatUpd().compareTo(status.getPlacecatUpd()) >= 0 && oldStatus.isPlacecatUpdatedDone()) {
                    status.setPlacecatUpdatedDone(true);
                } else {
                    RuntimeExceptionDao<PlaceCategory, Integer> placeCategoryOrmDao = dbHelper.getPlaceCategoryDao();
                    placeCategoryOrmDao.deleteBuilder().delete();
                    reloadTags.add(Status.TAG.PLACE_CATEGORY);
                    Log.i(TAG, "place categories have to be reloaded");
                }
                if (oldStatus.getOffersUpdated() != null && oldStatus.getOffersUpdated().compareTo(status.getOffersUpdated()) >= 0 && oldStatus.isOffersUpdatedDone()) {
                    status.setOffersUpdatedDone(true);
                } else {
                    reloadTags.add(Status.TAG.OFFERS);
                    // Only offer details are cleared; the offer rows are left for writeOffers to
                    // diff.
                    RuntimeExceptionDao<OfferDetails, Integer> offerDetailsOrmDao = dbHelper.getOfferDetailsDao();
                    offerDetailsOrmDao.deleteBuilder().delete();
                    Log.i(TAG, "offers have to be reloaded");
                    FirebaseCrashlytics.getInstance().recordException(new Exception("offers have to be reloaded"));
                }
                // Places depend on the map timestamp together with placesUpdatedDone, and when
                // stale both places and place details are cleared.
                if (oldStatus.getMapUpdated() != null && oldStatus.getMapUpdated().compareTo(status.getMapUpdated()) >= 0 && oldStatus.isPlacesUpdatedDone()) {
                    status.setPlacesUpdatedDone(true);
                } else {
                    RuntimeExceptionDao<Place, Integer> placeOrmDao = dbHelper.getPlaceDao();
                    RuntimeExceptionDao<PlaceDetails, Integer> placeDetailsOrmDao = dbHelper.getPlaceDetailsDao();
                    placeOrmDao.deleteBuilder().delete();
                    placeDetailsOrmDao.deleteBuilder().delete();
                    reloadTags.add(Status.TAG.PLACES);
                    Log.i(TAG, "places have to be reloaded");
                    FirebaseCrashlytics.getInstance().recordException(new Exception("places have to be reloaded"));
                }
                if (oldStatus.getBonusUpdated() != null && oldStatus.getBonusUpdated().compareTo(status.getBonusUpdated()) >= 0 && oldStatus.isBonusUpdatedDone()) {
                    status.setBonusUpdatedDone(true);
                } else {
                    // Only bonus details are cleared here; the bonus rows are left for
                    // writeBonuses to diff.
                    reloadTags.add(Status.TAG.BONUS);
                    RuntimeExceptionDao<BonusDetails, Integer> bonusDetailsOrmDao = dbHelper.getBonusDetailsDao();
                    bonusDetailsOrmDao.deleteBuilder().delete();
                    Log.i(TAG, "bonuses have to be reloaded");
                    FirebaseCrashlytics.getInstance().recordException(new Exception("bonuses have to be reloaded"));
                }
                if (oldStatus.getMapFloor1() != null && oldStatus.getMapFloor1().compareTo(status.getMapFloor1()) >= 0 && oldStatus.isMap1UpdatedDone()) {
                    status.setMap1UpdatedDone(true);
                } else {
                    reloadTags.add(Status.TAG.FLOOR1);
                    // Deletes only the maps whose floor column is 1.
                    DeleteBuilder<AMap, Integer> deleteBuilder = mapOrmDao.deleteBuilder();
                    deleteBuilder.where().eq("floor", 1);
                    deleteBuilder.delete();
                    Log.i(TAG, "map on the floor 1 has to be reloaded");
                }
                // For floors 2 to 6 the test is written the other way round and also needs the
                // tag's ordinal to be below 1, that is, to be the first constant of Status.TAG.
                // When that part is false the reload branch is skipped and the floor is marked
                // done whatever its timestamps say.
                if (Status.TAG.FLOOR2.ordinal() < 1 && (oldStatus.getMapFloor2() == null || oldStatus.getMapFloor2().compareTo(status.getMapFloor2()) < 0 || !oldStatus.isMap2UpdatedDone())) {
                    reloadTags.add(Status.TAG.FLOOR2);
                    DeleteBuilder<AMap, Integer> deleteBuilder = mapOrmDao.deleteBuilder();
                    deleteBuilder.where().eq("floor", 2);
                    deleteBuilder.delete();
                    Log.i(TAG, "map on the floor 2 has to be reloaded");
                } else {
                    status.setMap2UpdatedDone(true);
                }
                if (Status.TAG.FLOOR3.ordinal() < 1 && (oldStatus.getMapFloor3() == null || oldStatus.getMapFloor3().compareTo(status.getMapFloor3()) < 0 || !oldStatus.isMap3UpdatedDone())) {
                    reloadTags.add(Status.TAG.FLOOR3);
                    DeleteBuilder<AMap, Integer> deleteBuilder = mapOrmDao.deleteBuilder();
                    deleteBuilder.where().eq("floor", 3);
                    deleteBuilder.delete();
                    Log.i(TAG, "map on the floor 3 has to be reloaded");
                } else {
                    status.setMap3UpdatedDone(true);
                }

                if (Status.TAG.FLOOR4.ordinal() < 1 && (oldStatus.getMapFloor4() == null || oldStatus.getMapFloor4().compareTo(status.getMapFloor4()) < 0 || !oldStatus.isMap4UpdatedDone())) {
                    reloadTags.add(Status.TAG.FLOOR4);
                    DeleteBuilder<AMap, Integer> deleteBuilder = mapOrmDao.deleteBuilder();
                    deleteBuilder.where().eq("floor", 4);
                    deleteBuilder.delete();
                    Log.i(TAG, "map on the floor 4 has to be reloaded");
                } else {
                    status.setMap4UpdatedDone(true);
                }

                if (Status.TAG.FLOOR5.ordinal() < 1 && (oldStatus.getMapFloor5() == null || oldStatus.getMapFloor5().compareTo(status.getMapFloor5()) < 0 || !oldStatus.isMap5UpdatedDone())) {
                    reloadTags.add(Status.TAG.FLOOR5);
                    DeleteBuilder<AMap, Integer> deleteBuilder = mapOrmDao.deleteBuilder();
                    deleteBuilder.where().eq("floor", 5);
                    deleteBuilder.delete();
                    Log.i(TAG, "map on the floor 5 has to be reloaded");
                } else {
                    status.setMap5UpdatedDone(true);
                }

                if (Status.TAG.FLOOR6.ordinal() < 1 && (oldStatus.getMapFloor6() == null || oldStatus.getMapFloor6().compareTo(status.getMapFloor6()) < 0 || !oldStatus.isMap6UpdatedDone())) {
                    reloadTags.add(Status.TAG.FLOOR6);
                    DeleteBuilder<AMap, Integer> deleteBuilder = mapOrmDao.deleteBuilder();
                    deleteBuilder.where().eq("floor", 6);
                    deleteBuilder.delete();
                    Log.i(TAG, "map on the floor 6 has to be reloaded");
                } else {
                    status.setMap6UpdatedDone(true);
                }
            } else {
                // Arrays.asList gives a fixed-size list, so callers cannot add or remove tags on
                // this result.
                reloadTags = Arrays.asList(Status.TAG.values());
                FirebaseCrashlytics.getInstance().recordException(new Exception("reload all"));
            }
            // The new status is saved as row 1 even while sections still need reloading; their
            // done flags keep the values the incoming object already had until updateStatus marks
            // them.
            statusOrmDao.createOrUpdate(status);
            Log.i(TAG, "new status object is written but substatuses perhaps are not");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return reloadTags;
    }

    /**
     * A lighter check for one tag, OFFERS or BONUS, that returns true when that section must be
     * reloaded. Every done flag on the new status is first set to true and hideMaster is carried
     * over; only the checked section's flag is cleared on reload. Any other tag, or a missing
     * stored status, gives false, and if the first phase throws it returns false without saving.
     */
    public static boolean checkStatusByTag(Status status, Status.TAG tag) throws SQLException {
        Log.i(TAG, "check status object by tag");
        boolean reload = true;
        RuntimeExceptionDao<Status, Integer> statusOrmDao = null;
        try {
            statusOrmDao = dbHelper.getStatusDao();
            Status oldStatus = statusOrmDao.queryForId(1);
            // Forcing id 1 makes the save below overwrite the stored singleton row.
            status.setId(1);
            if (oldStatus != null)
                status.setHideMaster(oldStatus.isHideMaster());
            status.setPlacecatUpdatedDone(true);
            status.setMap1UpdatedDone(true);
            status.setMap2UpdatedDone(true);
            status.setMap3UpdatedDone(true);
            status.setMap4UpdatedDone(true);
            status.setMap5UpdatedDone(true);
            status.setMap6UpdatedDone(true);
            status.setPlacecatUpdatedDone(true);
            status.setPlacesUpdatedDone(true);
            status.setOffersUpdatedDone(true);
            status.setBonusUpdatedDone(true);
            if (oldStatus != null) {
                switch (tag) {
                    case OFFERS:
                        // A null stored offersUpdated throws here, and the catch then returns
                        // false without saving the status.
                        if (oldStatus.getOffersUpdated().compareTo(status.getOffersUpdated()) >= 0 && oldStatus.isOffersUpdatedDone()) {
                            reload = false;
                            break;
                        }
                        // Offer details are deleted inside the switch when a reload is due; bonus
                        // details are deleted in the second phase instead.
                        RuntimeExceptionDao<OfferDetails, Integer> offerDetailsOrmDao = dbHelper.getOfferDetailsDao();
                        offerDetailsOrmDao.deleteBuilder().delete();
                        break;
                    case BONUS:
                        if (oldStatus.getBonusUpdated().compareTo(status.getBonusUpdated()) >= 0 && oldStatus.isBonusUpdatedDone())
                            reload = false;
                        break;
                    default:
                        reload = false;
                        break;
                }
            } else {
                reload = false;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        try {
            // On reload the checked section's done flag goes back to false until updateStatus
            // marks it again; any tag other than BONUS that reaches here is OFFERS, since every
            // other tag sets reload to false.
            if (reload) {
                if (tag == Status.TAG.BONUS) {
                    RuntimeExceptionDao<BonusDetails, Integer> bonusDetailsOrmDao = dbHelper.getBonusDetailsDao();
                    bonusDetailsOrmDao.deleteBuilder().delete();
                    status.setBonusUpdatedDone(false);
                    Log.i(TAG, "bonuses have to be reloaded");
                } else {
                    status.setOffersUpdatedDone(false);
                    Log.i(TAG, "offers have to be reloaded");
                }
            }
            statusOrmDao.createOrUpdate(status);
            Log.i(TAG, "new status object is written but substatuses may need to be updated");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return reload;
    }

    /**
     * Synchronized so that maps written from different threads do not interleave. It stores the
     * map with its border packed into bytes, then each overlay and each place outline linked back
     * to that map.
     */
    public synchronized static void writeMap(AMap map) {
        try {
            Log.i(TAG, "write map, floor: " + map.getFloor());
            RuntimeExceptionDao<AMap, Integer> mapDao = dbHelper.getMapDao();
            RuntimeExceptionDao<PlaceMap, Integer> placeMapDao = dbHelper.getPlaceMapDao();
            RuntimeExceptionDao<MapOverlay, String> overlayDao = dbHelper.getOverlayDao();
            Log.i(TAG, "start convert map border coords");
            byte[] borderByte = convertMapData(map.getBorderCoords());
            Log.i(TAG, "end convert map border coords");
            // The packed bytes are set before createOrUpdate so they are part of the stored map
            // row.
            map.setDbcoords(borderByte);
            mapDao.createOrUpdate(map);
            for (MapOverlay mapOverlay : map.getOverlay()) {
                // setMap before each write stores the link to the parent map in the overlay row.
                mapOverlay.setMap(map);
                overlayDao.createOrUpdate(mapOverlay);
            }
            Log.i(TAG, "start convert placemaps coords");
            for (PlaceMap placeMap : map.getPlaces()) {
                placeMap.setMap(map);
                // Each place outline is packed the same way as the border before its row is
                // written.
                byte[] pBytes = convertMapData(placeMap.getCoords());
                placeMap.setDbcoords(pBytes);
                placeMapDao.createOrUpdate(placeMap);
            }
            Log.i(TAG, "end convert placemaps coords");
            Log.i(TAG, "map is written, floor: " + map.getFloor());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Uses the floor number as the primary key and returns null if no row matches. Unlike most
     * methods here it has no try, so a runtime failure reaches the caller.
     */
    public static AMap readMap(int floor) {
        RuntimeExceptionDao<AMap, Integer> mapDao = dbHelper.getMapDao();
        return mapDao.queryForId(floor);
    }

    /**
     * Re-saves every place outline of the map as the objects stand; coordinates are not re-packed,
     * so dbcoords keeps whatever each object already holds.
     */
    public static void updatePlaceMapWithPlaceLogo(AMap map) {
        try {
            Log.i(TAG, "update placeMaps with logo images, floor: " + map.getFloor());
            RuntimeExceptionDao<PlaceMap, Integer> placeMapDao = dbHelper.getPlaceMapDao();
            for (PlaceMap placeMap : map.getPlaces()) {
                placeMapDao.createOrUpdate(placeMap);
            }
            Log.i(TAG, "placeMaps are updated, floor: " + map.getFloor());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Upserts one place outline as given, without re-packing its coordinates.
     */
    public static void updatePlaceMap(PlaceMap placeMap) {
        try {
            RuntimeExceptionDao<PlaceMap, Integer> placeMapDao = dbHelper.getPlaceMapDao();
            placeMapDao.createOrUpdate(placeMap);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Packs each point as two 4-byte floats, x then y, in ByteBuffer's default big-endian order: 8
     * bytes per point, so 3 points give 24 bytes. The FloatBuffer is a view that writes straight
     * into dbCoords, which is why the wrapped array is returned.
     */
    private static byte[] convertMapData(List<Point> list) {
        byte[] dbCoords = new byte[8 * list.size()];
        FloatBuffer floatBuffer = ByteBuffer.wrap(dbCoords).asFloatBuffer();
        for (Point point : list) {
            floatBuffer.put(point.getX());
            floatBuffer.put(point.getY());
        }
        return dbCoords;
    }

    /**
     * Returns places whose title contains the text anywhere, using LIKE with % on both sides, so
     * "caf" becomes "%caf%"; any % or _ inside the input also acts as a wildcard. The DAO is
     * fetched outside the try, so a missing helper throws to the caller.
     */
    public static List<Place> searchByTitle(String tagOrTitle) {
        List<Place> result = new ArrayList<>();
        String query = "%" + tagOrTitle + "%";
        RuntimeExceptionDao<Place, Integer> placeOrmDao = dbHelper.getPlaceDao();
        try {
            QueryBuilder<Place, Integer> qb = placeOrmDao.queryBuilder();
            Where<Place, Integer> where = qb.where();
            where.like("title", query);
            PreparedQuery<Place> pq = qb.prepare();
            List<Place> foundPlaces = placeOrmDao.query(pq);
            result.addAll(foundPlaces);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return result;
    }

    /**
     * Same as searchByTitle but matches the tags column; only SQLException is caught.
     */
    public static List<Place> searchByTags(String tagOrTitle) {
        List<Place> result = new ArrayList<>();
        String query = "%" + tagOrTitle + "%";
        RuntimeExceptionDao<Place, Integer> placeOrmDao = dbHelper.getPlaceDao();
        try {
            QueryBuilder<Place, Integer> qb = placeOrmDao.queryBuilder();
            Where<Place, Integer> where = qb.where();
            where.like("tags", query);
            PreparedQuery<Place> pq = qb.prepare();
            List<Place> foundPlaces = placeOrmDao.query(pq);
            result.addAll(foundPlaces);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return result;
    }

    /**
     * Keys places by id so that a place found by several searches appears once; a later put
     * replaces the earlier object.
     */
    private static void addPlace(HashMap<Integer, Place> result, List<Place> places) {
        for (Place p : places) {
            result.put(p.getId(), p);
        }
    }

    /**
     * Union of four searches: place title, place tags, and the places of offers whose title or
     * text match. Results are deduplicated by place id and returned in HashMap order, which is
     * unspecified.
     */
    public static List<Place> search(String tagOrTitle) {
        List<Place> result = new ArrayList<>();
        HashMap<Integer, Place> res = new HashMap<>();
        String query = "%" + tagOrTitle + "%";
        RuntimeExceptionDao<Place, Integer> placeOrmDao = dbHelper.getPlaceDao();
        RuntimeExceptionDao<Offer, Integer> offerOrmDao = dbHelper.getOfferDao();
        try {
            QueryBuilder<Place, Integer> qb = placeOrmDao.queryBuilder();
            Where<Place, Integer> where = qb.where();

            where.like("title", query);
            PreparedQuery<Place> pq = qb.prepare();
            List<Place> foundPlaces = placeOrmDao.query(pq);
            addPlace(res, foundPlaces);
            where = qb.where();
            where.like("tags", query);
            pq = qb.prepare();
            foundPlaces = placeOrmDao.query(pq);
            addPlace(res, foundPlaces);

            QueryBuilder<Offer, Integer> qboffer = offerOrmDao.queryBuilder();
            Where<Offer, Integer> whereOffer = qboffer.where();

            Place p;
            whereOffer.like("title", query);
            PreparedQuery<Offer> poffer = qboffer.prepare();
            // Offer rows are streamed through an iterator and each offer's place is looked up by
            // id; offers whose place no longer exists are skipped.
            Iterator<Offer> iterator = offerOrmDao.iterator(poffer);
            while (iterator.hasNext()) {
                Offer o = iterator.next();
                p = placeOrmDao.queryForId(o.getPlaceId());
                if (p != null) {
                    res.put(p.getId(), p);
                }
            }
            // A fresh where clause again, so this pass matches offer text alone.
            whereOffer = qboffer.where();
            whereOffer.like("text", query);
            poffer = qboffer.prepare();
            iterator = offerOrmDao.iterator(poffer);
            while (iterator.hasNext()) {
                Offer o = iterator.next();
                p = placeOrmDao.queryForId(o.getPlaceId());
                if (p != null) {
                    res.put(p.getId(), p);
                }
            }

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        result.addAll(res.values());
        return result;
    }

    /**
     * Service data is a singleton: the id is forced to 1 so each store overwrites the same row.
     */
    public static void storeServiceData(ServiceData serviceData) {
        serviceData.setId(1);
        try {
            dbHelper.getServiceDataDao().createOrUpdate(serviceData);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Reads the singleton service data row, or null when absent or on failure.
     */
    public static ServiceData readServiceData() {
        try {
            return dbHelper.getServiceDataDao().queryForId(1);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    /**
     * Yabonus is kept as a singleton row too, with its id forced to 1 before the upsert.
     */
    public static void storeYabonus(Yabonus yabonus) {
        try {
            yabonus.setId(1);
            dbHelper.getYabonusDao().createOrUpdate(yabonus);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Reads the singleton Yabonus row, or null when absent or on failure.
     */
    public static Yabonus readYabonus() {
        try {
            RuntimeExceptionDao<Yabonus, Integer> dao = dbHelper.getYabonusDao();
            return dao.queryForId(1);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    /**
     * Upserts a transaction by its id; isTransactionExists checks the same table.
     */
    public static void storeTransaction(Transaction transaction) {
        try {
            dbHelper.getTransactionDao().createOrUpdate(transaction);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * True only when a transaction row with this id exists; lookup failures report false.
     */
    public static boolean isTransactionExists(int id) {
        try {
            return dbHelper.getTransactionDao().queryForId(id) != null;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Returns all service orders, or an empty list on failure.
     */
    public static List<ServiceOrder> readServiceOrders() {
        List<ServiceOrder> list;
        try {
            RuntimeExceptionDao<ServiceOrder, Integer> orderDao = dbHelper.getServiceOrderDao();
            list = orderDao.queryForAll();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Upserts each service order; orders missing from the list stay stored.
     */
    public static void writeServiceOrders(List<ServiceOrder> orders) {
        try {
            RuntimeExceptionDao<ServiceOrder, Integer> orderDao = dbHelper.getServiceOrderDao();
            for (ServiceOrder order : orders) {
                orderDao.createOrUpdate(order);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns the details of one order, or null when absent or on failure.
     */
    public static ServiceOrderDetails readServiceOrderDetails(int orderId) {
        ServiceOrderDetails orderDetails = null;
        try {
            RuntimeExceptionDao<ServiceOrderDetails, Integer> orderDetailsDao = dbHelper.getServiceOrderDetailsDao();
            orderDetails = orderDetailsDao.queryForId(orderId);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return orderDetails;
    }

    /**
     * Upserts one order's details; deleteServiceOrderDetails removes them by the same id.
     */
    public static void writeServiceOrderDetails(ServiceOrderDetails serviceOrderDetails) {
        try {
            RuntimeExceptionDao<ServiceOrderDetails, Integer> orderDetailsDao = dbHelper.getServiceOrderDetailsDao();
            orderDetailsDao.createOrUpdate(serviceOrderDetails);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Returns cached place details for the id, or null when absent or on failure.
     */
    public static PlaceDetails readPlaceDetails(int placeId) {
        PlaceDetails pd = null;
        try {
            RuntimeExceptionDao<PlaceDetails, Integer> dao = dbHelper.getPlaceDetailsDao();
            pd = dao.queryForId(placeId);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return pd;
    }

    /**
     * Returns cached bonus details for the id, or null when absent, after a change removed them,
     * or on failure.
     */
    public static BonusDetails readBonusDetails(int bonusId) {
        BonusDetails bd = null;
        try {
            RuntimeExceptionDao<BonusDetails, Integer> dao = dbHelper.getBonusDetailsDao();
            bd = dao.queryForId(bonusId);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return bd;
    }

    /**
     * Stores the card with its category titles joined by a vertical bar, so titles A and B become
     * "A|B"; passing null deletes every stored card instead.
     */
    public static void writeDiscountCard(DiscountCard discountCard) {
        try {
            RuntimeExceptionDao<DiscountCard, Integer> dao = dbHelper.getCardDao();
            if (discountCard != null) {
                String catTitles = "";
                for (DiscountCard.Cat cat : discountCard.getCats()) {
                    catTitles = catTitles + cat.title + "|";
                }
                // Strips the trailing separator; an empty cats list leaves the empty string.
                catTitles = catTitles.length() > 0 ? catTitles.substring(0, catTitles.length() - 1) : catTitles;
                discountCard.setStrcat(catTitles);
                dao.createOrUpdate(discountCard);
            } else {
                dao.deleteBuilder().delete();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Looks the card up by its subscriberId column, not its primary key, takes the first match and
     * rebuilds the cats list from the stored string, each Cat holding only its title. It returns
     * null when nothing matches or on failure; if the stored string is null the tokenizer throws
     * after dc is set, so the card comes back with its cats as loaded.
     */
    public static DiscountCard getDiscountCard(int cardId) {
        DiscountCard dc = null;
        try {
            RuntimeExceptionDao<DiscountCard, Integer> dao = dbHelper.getCardDao();
            List<DiscountCard> list = dao.queryForEq("subscriberId", cardId);
            if (list != null && list.size() > 0) {
                dc = list.get(0);
                StringTokenizer stringTokenizer = new StringTokenizer(dc.getStrcat(), "|");
                List<DiscountCard.Cat> catList = new ArrayList<>();
                while (stringTokenizer.hasMoreTokens()) {
                    String catTitle = stringTokenizer.nextToken();
                    DiscountCard.Cat cat = new DiscountCard.Cat();
                    cat.title = catTitle;
                    catList.add(cat);
                }
                dc.setCats(catList);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return dc;
    }

    /**
     * Deletes the details row by its id; a null argument throws inside the try and is recorded.
     */
    public static void deleteServiceOrderDetails(ServiceOrderDetails serviceOrderDetails) {
        try {
            RuntimeExceptionDao<ServiceOrderDetails, Integer> serviceOrderDetailsDao = dbHelper.getServiceOrderDetailsDao();
            serviceOrderDetailsDao.deleteById(serviceOrderDetails.getId());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
