/*
 * Opens and versions the app's SQLite database through ORMLite. onCreate builds one table per bean
 * class, and onUpgrade replays a fixed chain of column additions and table creations. A set of
 * lazy getters hands out one cached RuntimeExceptionDao per bean. The migration methods reach
 * their tables through those same getters, so a getter called during onUpgrade also fills the
 * cache the app uses afterwards. Foreign-key enforcement is switched on in onConfigure, before
 * either create or upgrade runs, and again at the start of onUpgrade.
 */
package com.allator.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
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

import java.sql.SQLException;

/**
 * Every DAO field below starts null and is filled only by its getter (or by a migration that calls
 * the getter), so the helper instance owns one cached DAO per bean for its lifetime.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "m5.db";
	/**
	 * Must match the highest case in the onUpgrade switch: raising it needs a new case placed
	 * above case 25 so that the fall-through reaches the existing migrations.
	 */
	private static final int DATABASE_VERSION = 25;
	
	private RuntimeExceptionDao<Status,Integer> statusRuntimeDao=null;
	private RuntimeExceptionDao<Place, Integer> placeRuntimeDao = null;
	private RuntimeExceptionDao<PlaceDetails, Integer> placeDetailsRuntimeDao = null;
	private RuntimeExceptionDao<PlaceCategory, Integer> placeCategoryRuntimeDao = null;
	private RuntimeExceptionDao<PlaceType, Integer> placeTypeRuntimeDao = null;
	
	private RuntimeExceptionDao<Offer, Integer> offerRuntimeDao = null;
	
	private RuntimeExceptionDao<OfferDetails, Integer> offerDetailsRuntimeDao = null;
	private RuntimeExceptionDao<OfferType, Integer> offerTypeRuntimeDao = null;

	private RuntimeExceptionDao<AMap, Integer> mapRuntimeDao = null;
	private RuntimeExceptionDao<PlaceMap, Integer> placeMapRuntimeDao = null;
	/**
	 * MapOverlay is keyed by a String id, unlike the Integer-keyed beans around it.
	 */
	private RuntimeExceptionDao<MapOverlay,String> overlayRuntimeDao=null;
	
	/**
	 * UserInfo also uses a String primary key.
	 */
	private RuntimeExceptionDao<UserInfo,String> userInfoRuntimeDao=null;

	private RuntimeExceptionDao<FeedBackType,Integer> feedRuntimeDao=null;
	private RuntimeExceptionDao<Bonus,Integer> bonusRuntimeDao=null;
	private RuntimeExceptionDao<BonusDetails,Integer> bonusDetailsRuntimeDao=null;
	
	// transaction
	private RuntimeExceptionDao<TransactionEvent, Integer> transactionEventRuntimeDao = null;
	private RuntimeExceptionDao<TransactionType, Integer> transactionTypeRuntimeDao = null;
	private RuntimeExceptionDao<ReceiptStatus, Integer> receiptStatusRuntimeDao = null;

	private RuntimeExceptionDao<AvailableFavorite, Integer> favoritesRuntimeDao = null;
	private RuntimeExceptionDao<Favorite, Integer> userFavoritesRuntimeDao = null;
	
	private RuntimeExceptionDao<Transaction, Integer> transactionDao = null;
	private RuntimeExceptionDao<ServiceData, Integer> serviceDataDao = null;
	private RuntimeExceptionDao<Yabonus, Integer> yabonusDao = null;
	private RuntimeExceptionDao<ServiceOrder, Integer> serviceOrderDao = null;
	private RuntimeExceptionDao<ServiceOrderDetails, Integer> serviceOrderDetailsDao = null;
	private RuntimeExceptionDao<BeaconInfo, Integer> beaconInfoDao = null;
	private RuntimeExceptionDao<VirtBeacon, Integer> beaconDao = null;
	private RuntimeExceptionDao<PushMessage, Integer> pushDao = null;
	private RuntimeExceptionDao<DiscountCard, Integer> cardDao = null;
	/**
	 * Used by the migration log lines; the lifecycle callbacks build the same name inline.
	 */
	private static final String TAG=DatabaseHelper.class.getName(); 

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Lets a caller choose the file name, cursor factory and version; the version given here is
	 * what onUpgrade later switches on.
	 */
	public DatabaseHelper(Context context, String databaseName,
			SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
	}

	/**
	 * Android calls onConfigure on each open, before onCreate or onUpgrade, so foreign keys are
	 * enforced for the whole connection, including the table creation and migration steps.
	 */
	@Override
	public void onConfigure(SQLiteDatabase db) {
		super.onConfigure(db);
		db.setForeignKeyConstraintsEnabled(true);
	}

	/**
	 * Runs only when the database file does not exist yet. Every table is created with
	 * createTableIfNotExists, so a partially built schema can be rerun without failing on the
	 * tables already there. Any SQLException is logged and rethrown unchecked, which aborts
	 * opening the database instead of leaving it half created.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try
		{
			Log.i(DatabaseHelper.class.getName(), "onCreate");
			// Tables are created in this listed order; a new bean class needs its own line here
			// and, for existing installs, a createTableIfNotExists call in a new upgrade step.
			TableUtils.createTableIfNotExists(connectionSource, Offer.class);
			TableUtils.createTableIfNotExists(connectionSource, OfferDetails.class);
			TableUtils.createTableIfNotExists(connectionSource, OfferType.class);
			
			TableUtils.createTableIfNotExists(connectionSource, Place.class);
			TableUtils.createTableIfNotExists(connectionSource, PlaceDetails.class);
			TableUtils.createTableIfNotExists(connectionSource, PlaceCategory.class);
			TableUtils.createTableIfNotExists(connectionSource, PlaceType.class);
			TableUtils.createTableIfNotExists(connectionSource, Status.class);
			TableUtils.createTableIfNotExists(connectionSource, AMap.class);
			TableUtils.createTableIfNotExists(connectionSource, PlaceMap.class);
			TableUtils.createTableIfNotExists(connectionSource, UserInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, FeedBackType.class);
			TableUtils.createTableIfNotExists(connectionSource, Bonus.class);
			TableUtils.createTableIfNotExists(connectionSource, BonusDetails.class);
			TableUtils.createTableIfNotExists(connectionSource, MapOverlay.class);
			TableUtils.createTableIfNotExists(connectionSource, TransactionEvent.class);
			TableUtils.createTableIfNotExists(connectionSource, TransactionType.class);
			TableUtils.createTableIfNotExists(connectionSource, ReceiptStatus.class);
			
			TableUtils.createTableIfNotExists(connectionSource, AvailableFavorite.class);
			TableUtils.createTableIfNotExists(connectionSource, Favorite.class);
			
			TableUtils.createTableIfNotExists(connectionSource, ServiceData.class);
			TableUtils.createTableIfNotExists(connectionSource, Transaction.class);
			
			TableUtils.createTableIfNotExists(connectionSource, Yabonus.class);
			TableUtils.createTableIfNotExists(connectionSource, ServiceOrderDetails.class);
			TableUtils.createTableIfNotExists(connectionSource, ServiceOrder.class);
			
			TableUtils.createTableIfNotExists(connectionSource, BeaconInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, VirtBeacon.class);
			TableUtils.createTableIfNotExists(connectionSource, PushMessage.class);
			
			TableUtils.createTableIfNotExists(connectionSource, DiscountCard.class);
		}
		catch (SQLException e)
		{
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * The switch looks only at newVersion, not at oldVersion. Upgrading to 25 from 22, for
	 * example, enters at case 25 and runs upd_25, upd_24, upd_23, upd_22, upd_19, upd_18, upd_17,
	 * upd_15 and then upd_1 through upd_7. The steps an install already had then simply fail on
	 * duplicate columns inside their own try blocks. A newVersion of 20 matches no case, so
	 * nothing runs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
		try
		{
			Log.i(DatabaseHelper.class.getName(), "onUpgrade");
			db.setForeignKeyConstraintsEnabled(true);
			// migrations fall through from the target version down; other versions do nothing
			switch (newVersion) {
			
			// No case has a break, so control falls from here through every lower case down to
			// case 13.
			case 25:
				upd_25();
			case 24:
				upd_24();
			case 23:
				upd_23();
			case 22:
				upd_22();
			case 19:
				upd_19();
			case 18:
				upd_18();
			case 17:
				upd_17();
			case 15:
				upd_15();
				
			// Case 13 runs the seven oldest steps in order; upd_1 and upd_7 both touch
			// offer_details and upd_18, reached earlier in the chain, already tries to add the
			// same three columns.
			case 13:
				upd_1();
				upd_2();
				upd_3();
				upd_4();
				upd_5();
				upd_6();
				upd_7();
		}

		}
		catch (Exception e)
		{
			Log.e(DatabaseHelper.class.getName(), "onUpgrade", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Both ALTERs share one try, so if buyurl already exists the trailerUrl ALTER is skipped and
	 * only a stack trace is printed. A null DAO from the getter ends the same way, as a caught
	 * NullPointerException.
	 */
	private void upd_1(){
		try {
			Log.w(TAG, "upgrade offer_details");
			offerDetailsRuntimeDao=getOfferDetailsDao();
			offerDetailsRuntimeDao.executeRaw("ALTER TABLE `offer_details` ADD COLUMN buyurl TEXT;");
			offerDetailsRuntimeDao.executeRaw("ALTER TABLE `offer_details` ADD COLUMN trailerUrl TEXT;");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	/**
	 * Same pattern as upd_1: a failure on vtype skips the venabled ALTER.
	 */
	private void upd_2(){
		try {
			Log.w(TAG, "upgrade status");
			statusRuntimeDao=getStatusDao();
			statusRuntimeDao.executeRaw("ALTER TABLE `status` ADD COLUMN vtype INTEGER;");
			statusRuntimeDao.executeRaw("ALTER TABLE `status` ADD COLUMN venabled INTEGER;");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	private void upd_3(){
		try {
			Log.w(TAG, "upgrade bonus");
			bonusRuntimeDao=getBonusDao();
			bonusRuntimeDao.executeRaw("ALTER TABLE `bonus` ADD COLUMN bonusTypeId INTEGER;");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	/**
	 * The two ALTERs sit in separate try blocks, so bonusTypeId is still attempted when imageExtra
	 * already exists or fails.
	 */
	private void upd_4(){
		try {
			Log.w(TAG, "upgrade bonus_details");
			bonusDetailsRuntimeDao=getBonusDetailsDao();
			bonusDetailsRuntimeDao.executeRaw("ALTER TABLE `bonus_details` ADD COLUMN imageExtra TEXT;");
		} catch (Throwable t) {
			t.printStackTrace();
		}
		try {
			Log.w(TAG, "upgrade bonus_details");
			bonusDetailsRuntimeDao=getBonusDetailsDao();
			bonusDetailsRuntimeDao.executeRaw("ALTER TABLE `bonus_details` ADD COLUMN bonusTypeId INTEGER;");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	private void upd_5(){
		try {
			Log.w(TAG, "upgrade service_order_detail");
			serviceOrderDetailsDao=getServiceOrderDetailsDao();
			serviceOrderDetailsDao.executeRaw("ALTER TABLE `service_order_detail` ADD COLUMN showform INTEGER;");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Adds onmap to the offers table; a duplicate column error is only printed.
	 */
	private void upd_6(){
		try {
			Log.w(TAG, "upgrade offers");
			offerRuntimeDao=getOfferDao();
			offerRuntimeDao.executeRaw("ALTER TABLE `offers` ADD COLUMN onmap INTEGER;");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * buylink is also added by upd_18, which runs first in the fall-through, so on an upgrade to
	 * 18 or later this ALTER normally fails and is printed.
	 */
	private void upd_7(){
		try {
			Log.w(TAG, "upgrade offer_details 2");
			offerDetailsRuntimeDao=getOfferDetailsDao();
			offerDetailsRuntimeDao.executeRaw("ALTER TABLE `offer_details` ADD COLUMN buylink TEXT;");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * vtype and emailConfirm share one try, so emailConfirm is skipped when vtype already exists.
	 */
	private void upd_15(){
		try {
			Log.w(TAG, "upgrade user info");
			userInfoRuntimeDao=getUserDao();
			userInfoRuntimeDao.executeRaw("ALTER TABLE `user_info` ADD COLUMN vtype INTEGER;");
			userInfoRuntimeDao.executeRaw("ALTER TABLE `user_info` ADD COLUMN emailConfirm INTEGER;");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
    
	/**
	 * Three independent blocks: the table creations, the email column, and the offerTypeId column
	 * each fail or succeed without stopping the next. connectionSource is the field inherited from
	 * OrmLiteSqliteOpenHelper, already open during onUpgrade.
	 */
	private void upd_17(){
		try {
			// createTableIfNotExists makes these calls no-ops when onCreate or a later step such
			// as upd_25 already built the tables.
			TableUtils.createTableIfNotExists(connectionSource, Yabonus.class);
			TableUtils.createTableIfNotExists(connectionSource, ServiceOrderDetails.class);
			TableUtils.createTableIfNotExists(connectionSource, ServiceOrder.class);
			TableUtils.createTableIfNotExists(connectionSource, ServiceData.class);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		try {
			Log.w(TAG, "upgrade user info");
			userInfoRuntimeDao=getUserDao();
			userInfoRuntimeDao.executeRaw("ALTER TABLE `user_info` ADD COLUMN email TEXT;");
		} catch (Throwable t) {
			t.printStackTrace();
		}
		try {
			Log.w(TAG, "upgrade offers");
			offerRuntimeDao=getOfferDao();
			offerRuntimeDao.executeRaw("ALTER TABLE `offers` ADD COLUMN offerTypeId INTEGER;");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * The outer try covers the three table creations. The geomesUpdatedDone ALTER and the
	 * offer_details ALTERs each have an inner try, so a failure in one does not skip the other.
	 */
	private void upd_18(){
		try {
			TableUtils.createTableIfNotExists(connectionSource, BeaconInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, VirtBeacon.class);
			
			TableUtils.createTableIfNotExists(connectionSource, PushMessage.class);
			
			try {
				Log.w(TAG, "upgrade status");
				statusRuntimeDao=getStatusDao();
				statusRuntimeDao.executeRaw("ALTER TABLE `status` ADD COLUMN geomesUpdatedDone INTEGER;");
			} catch (Throwable t) {
				t.printStackTrace();
			}			
			
			// All eleven offer_details ALTERs share one try in this order. If scheduleMo already
			// exists, none of the later columns, including trailer, buylink, buyurl and
			// trailerUrl, are attempted here; upd_1 and upd_7 may still add the last three
			// afterwards.
			try {
				Log.w(TAG, "upgrade status");
				offerDetailsRuntimeDao=getOfferDetailsDao();
				offerDetailsRuntimeDao.executeRaw("ALTER TABLE `offer_details` ADD COLUMN scheduleMo TEXT;");
				offerDetailsRuntimeDao.executeRaw("ALTER TABLE `offer_details` ADD COLUMN scheduleTu TEXT;");
				offerDetailsRuntimeDao.executeRaw("ALTER TABLE `offer_details` ADD COLUMN scheduleWe TEXT;");
				offerDetailsRuntimeDao.executeRaw("ALTER TABLE `offer_details` ADD COLUMN scheduleTh TEXT;");
				offerDetailsRuntimeDao.executeRaw("ALTER TABLE `offer_details` ADD COLUMN scheduleFr TEXT;");
				offerDetailsRuntimeDao.executeRaw("ALTER TABLE `offer_details` ADD COLUMN scheduleSa TEXT;");
				offerDetailsRuntimeDao.executeRaw("ALTER TABLE `offer_details` ADD COLUMN scheduleSu TEXT;");
				offerDetailsRuntimeDao.executeRaw("ALTER TABLE `offer_details` ADD COLUMN trailer TEXT;");
				offerDetailsRuntimeDao.executeRaw("ALTER TABLE `offer_details` ADD COLUMN buylink TEXT;");
				offerDetailsRuntimeDao.executeRaw("ALTER TABLE `offer_details` ADD COLUMN buyurl TEXT;");
				offerDetailsRuntimeDao.executeRaw("ALTER TABLE `offer_details` ADD COLUMN trailerUrl TEXT;");

			} catch (Throwable t) {
				t.printStackTrace();
			}			
			
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}	
    
    
	/**
	 * Adds parking to service_data; getServiceDataDao also caches the DAO used later by upd_23 to
	 * upd_25 in the same upgrade.
	 */
	private void upd_19(){
		try {
  			serviceDataDao=getServiceDataDao();
			serviceDataDao.executeRaw("ALTER TABLE `service_data` ADD COLUMN parking TEXT;");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
			
	/**
	 * The yabonus and offers ALTERs share one try, so an existing cashBack column stops cardlink,
	 * promo and promoImage from being attempted in this step.
	 */
	private void upd_22(){
		try {
  			yabonusDao=getYabonusDao();
  			yabonusDao.executeRaw("ALTER TABLE `yabonus` ADD COLUMN cashBack INTEGER;");
  			yabonusDao.executeRaw("ALTER TABLE `yabonus` ADD COLUMN cardlink TEXT;");
  			offerRuntimeDao=getOfferDao();
  			offerRuntimeDao.executeRaw("ALTER TABLE `offers` ADD COLUMN promo INTEGER;");
  			offerRuntimeDao.executeRaw("ALTER TABLE `offers` ADD COLUMN promoImage TEXT;");
			
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
    
	/**
	 * Catches Exception rather than Throwable, unlike the older steps, so an Error raised here
	 * propagates to onUpgrade.
	 */
	private void upd_23(){
		try {
  			serviceDataDao=getServiceDataDao();
  			serviceDataDao.executeRaw("ALTER TABLE `service_data` ADD COLUMN cardLink TEXT;");
		} catch (Exception e) {
 			e.printStackTrace();
		}
	}

	/**
	 * Adds webLink to service_data; a duplicate column exception is only printed.
	 */
	private void upd_24(){
		try {
  			serviceDataDao=getServiceDataDao();
  			serviceDataDao.executeRaw("ALTER TABLE `service_data` ADD COLUMN webLink TEXT;");
		} catch (Exception e) {
 			e.printStackTrace();
		}
	}

	/**
	 * Runs first on an upgrade to 25, so the Transaction and DiscountCard tables exist before any
	 * older step runs. If either creation fails, the receiptButton ALTER in the same try is
	 * skipped.
	 */
	private void upd_25(){
		try {
			TableUtils.createTableIfNotExists(connectionSource, Transaction.class);
			TableUtils.createTableIfNotExists(connectionSource, DiscountCard.class);
  			serviceDataDao=getServiceDataDao();
  			serviceDataDao.executeRaw("ALTER TABLE `service_data` ADD COLUMN receiptButton INTEGER;");
		} catch (Exception e) {
 			e.printStackTrace();
		}
	}
    
	/**
	 * Returns the cached DAO, creating it on first use through getRuntimeExceptionDao. If creation
	 * throws, the exception is printed, the field stays null and null is returned, so callers must
	 * cope with null and the next call tries again. Every getter below follows this same pattern
	 * for its own bean and field.
	 */
	public RuntimeExceptionDao<FeedBackType, Integer> getFeedTypeDao()
	{  
		if (feedRuntimeDao == null)
		{
			try
			{
				feedRuntimeDao = getRuntimeExceptionDao(FeedBackType.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return feedRuntimeDao;
	}
	/* bonus */
	public RuntimeExceptionDao<Bonus, Integer> getBonusDao()
	{  
		if (bonusRuntimeDao == null)
		{
			try
			{
				bonusRuntimeDao = getRuntimeExceptionDao(Bonus.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return bonusRuntimeDao;
	}

	/**
	 * Used by upd_4 twice; the second call returns the instance cached by the first.
	 */
	public RuntimeExceptionDao<BonusDetails, Integer> getBonusDetailsDao()
	{  
		if (bonusDetailsRuntimeDao == null)
		{
			try
			{
				bonusDetailsRuntimeDao = getRuntimeExceptionDao(BonusDetails.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return bonusDetailsRuntimeDao;
	}
	
	/**
	 * Shared by upd_2 and upd_18, which both add columns to the status table.
	 */
	public RuntimeExceptionDao<Status, Integer> getStatusDao()
	{
		if (statusRuntimeDao == null)
		{
			try
			{
				statusRuntimeDao = getRuntimeExceptionDao(Status.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return statusRuntimeDao;
	}
	
	/**
	 * Used by upd_6, upd_17 and upd_22, so the offers DAO is usually cached after an upgrade;
	 * close() resets only this field.
	 */
	public RuntimeExceptionDao<Offer, Integer> getOfferDao()
	{
		if (offerRuntimeDao == null)
		{
			try
			{
				offerRuntimeDao = getRuntimeExceptionDao(Offer.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return offerRuntimeDao;
	}
	
	/**
	 * The DiscountCard table exists only after onCreate or upd_25 has run, so using this DAO on a
	 * schema older than version 25 would hit a missing table.
	 */
	public RuntimeExceptionDao<DiscountCard, Integer> getCardDao()
	{
		if (cardDao == null)
		{
			try
			{
				cardDao = getRuntimeExceptionDao(DiscountCard.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return cardDao;
	}
	
	/**
	 * Shared by upd_1, upd_7 and upd_18 for their offer_details ALTERs.
	 */
	public RuntimeExceptionDao<OfferDetails, Integer> getOfferDetailsDao()
	{
		if (offerDetailsRuntimeDao == null)
		{
			try
			{
				offerDetailsRuntimeDao = getRuntimeExceptionDao(OfferDetails.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return offerDetailsRuntimeDao;
	}
	
	public RuntimeExceptionDao<OfferType, Integer> getOfferTypeDao()
	{
		if (offerTypeRuntimeDao == null)
		{
			try
			{
				offerTypeRuntimeDao = getRuntimeExceptionDao(OfferType.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return offerTypeRuntimeDao;
	}
	
	public RuntimeExceptionDao<Place, Integer> getPlaceDao()
	{
		if (placeRuntimeDao == null)
		{
			try
			{
				placeRuntimeDao = getRuntimeExceptionDao(Place.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return placeRuntimeDao;
	}

	public RuntimeExceptionDao<PlaceDetails, Integer> getPlaceDetailsDao()
	{
		if (placeDetailsRuntimeDao == null)
		{
			try
			{
				placeDetailsRuntimeDao = getRuntimeExceptionDao(PlaceDetails.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return placeDetailsRuntimeDao;
	}

	public RuntimeExceptionDao<PlaceCategory, Integer> getPlaceCategoryDao()
	{
		if (placeCategoryRuntimeDao == null)
		{
			try
			{
				placeCategoryRuntimeDao = getRuntimeExceptionDao(PlaceCategory.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return placeCategoryRuntimeDao;
	}

	public RuntimeExceptionDao<PlaceType, Integer> getPlaceTypeDao()
	{
		if (placeTypeRuntimeDao == null)
		{
			try
			{
				placeTypeRuntimeDao = getRuntimeExceptionDao(PlaceType.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return placeTypeRuntimeDao;
	}

	public RuntimeExceptionDao<PlaceMap, Integer> getPlaceMapDao()
	{
		if (placeMapRuntimeDao == null)
		{
			try
			{
				placeMapRuntimeDao = getRuntimeExceptionDao(PlaceMap.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return placeMapRuntimeDao;
	}

	public RuntimeExceptionDao<AMap, Integer> getMapDao()
	{
		if (mapRuntimeDao == null)
		{
			try
			{
				mapRuntimeDao = getRuntimeExceptionDao(AMap.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return mapRuntimeDao;
	}
	
	/**
	 * Typed with a String key to match the MapOverlay field; getRuntimeExceptionDao infers the id
	 * type from the generic return type.
	 */
	public RuntimeExceptionDao<MapOverlay, String> getOverlayDao()
	{
		if (overlayRuntimeDao == null)
		{
			try
			{
				overlayRuntimeDao = getRuntimeExceptionDao(MapOverlay.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return overlayRuntimeDao;
	}

	/**
	 * Returns the String-keyed UserInfo DAO, which upd_15 and upd_17 also use for their ALTERs.
	 */
	public RuntimeExceptionDao<UserInfo, String> getUserDao()
	{
		if (userInfoRuntimeDao == null)
		{
			try
			{
				userInfoRuntimeDao = getRuntimeExceptionDao(UserInfo.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return userInfoRuntimeDao;
	}
	/* transaction */
	public RuntimeExceptionDao<TransactionEvent, Integer> getTransactionEventDao()
	{
		if (transactionEventRuntimeDao == null)
		{
			try
			{
				transactionEventRuntimeDao = getRuntimeExceptionDao(TransactionEvent.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return transactionEventRuntimeDao;
	}

	public RuntimeExceptionDao<TransactionType, Integer> getTransactionTypeDao()
	{
		if (transactionTypeRuntimeDao == null)
		{
			try
			{
				transactionTypeRuntimeDao = getRuntimeExceptionDao(TransactionType.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return transactionTypeRuntimeDao;
	}

	public RuntimeExceptionDao<ReceiptStatus, Integer> getReceiptStatusDao()
	{
		if (receiptStatusRuntimeDao == null)
		{
			try
			{
				receiptStatusRuntimeDao = getRuntimeExceptionDao(ReceiptStatus.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return receiptStatusRuntimeDao;
	}

	public RuntimeExceptionDao<AvailableFavorite, Integer> getFavoriteDao()
	{
		if (favoritesRuntimeDao == null)
		{
			try
			{
				favoritesRuntimeDao = getRuntimeExceptionDao(AvailableFavorite.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return favoritesRuntimeDao;
	}

	public RuntimeExceptionDao<Favorite, Integer> getUserFavoriteDao()
	{
		if (userFavoritesRuntimeDao == null)
		{
			try
			{
				userFavoritesRuntimeDao = getRuntimeExceptionDao(Favorite.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return userFavoritesRuntimeDao;
	}
	/**
	 * The service_data DAO is used by four migrations (upd_19, upd_23, upd_24, upd_25), and each
	 * of them reassigns the field to the getter's result.
	 */
	public RuntimeExceptionDao<ServiceData, Integer> getServiceDataDao()
	{
		if (serviceDataDao == null)
		{
			try
			{
				serviceDataDao = getRuntimeExceptionDao(ServiceData.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return serviceDataDao;
	}

	/**
	 * The Transaction table is created by onCreate or by upd_25 only.
	 */
	public RuntimeExceptionDao<Transaction, Integer> getTransactionDao()
	{
		if (transactionDao == null)
		{
			try
			{
				transactionDao = getRuntimeExceptionDao(Transaction.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return transactionDao;
	}
	/**
	 * Backs the yabonus table that upd_17 creates and upd_22 extends with cashBack and cardlink.
	 */
	public RuntimeExceptionDao<Yabonus, Integer> getYabonusDao()
	{
		if (yabonusDao == null)
		{
			try
			{
				yabonusDao = getRuntimeExceptionDao(Yabonus.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return yabonusDao;
	}
	
	public RuntimeExceptionDao<ServiceOrder, Integer> getServiceOrderDao()
	{
		if (serviceOrderDao == null)
		{
			try
			{
				serviceOrderDao = getRuntimeExceptionDao(ServiceOrder.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return serviceOrderDao;
	}

	/**
	 * Used by upd_5 to add showform to the service_order_detail table.
	 */
	public RuntimeExceptionDao<ServiceOrderDetails, Integer> getServiceOrderDetailsDao()
	{
		if (serviceOrderDetailsDao == null)
		{
			try
			{
				serviceOrderDetailsDao = getRuntimeExceptionDao(ServiceOrderDetails.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return serviceOrderDetailsDao;
	}
	
	public RuntimeExceptionDao<BeaconInfo, Integer> getBeaconInfoDao()
	{
		if (beaconInfoDao == null)
		{
			try
			{
				beaconInfoDao = getRuntimeExceptionDao(BeaconInfo.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return beaconInfoDao;
	}

	public RuntimeExceptionDao<VirtBeacon, Integer> getBeaconDao()
	{
		if (beaconDao == null)
		{
			try
			{
				beaconDao = getRuntimeExceptionDao(VirtBeacon.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return beaconDao;
	}

	/**
	 * Backs the PushMessage table that upd_18 creates on upgrade.
	 */
	public RuntimeExceptionDao<PushMessage, Integer> getPushDao()
	{
		if (pushDao == null)
		{
			try
			{
				pushDao = getRuntimeExceptionDao(PushMessage.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return pushDao;
	}
	
	
	/**
	 * Closes the connection and then clears only offerRuntimeDao, so the next getOfferDao call
	 * builds a fresh DAO, while every other cached field keeps the DAO it already held.
	 */
	@Override
	public void close() {
		super.close();
		offerRuntimeDao=null;
	}
}
