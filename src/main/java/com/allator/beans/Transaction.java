/*
 * Maps one row of the transaction table through ORMLite. Related records are referred to by int
 * ids (eventId, bonusId, receiptId, placeId). The matching objects live in fields without
 * @DatabaseField, so they are not stored and stay null after a query until a caller sets them. The
 * nested TransactionBonus and Place classes are inner, not static, so each instance is tied to an
 * enclosing Transaction.
 */
package com.allator.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "transaction")
public class Transaction {
    /**
     * Primary key supplied by the caller rather than generated.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private int transactionTypeId;
    @DatabaseField
    private int eventId;
    @DatabaseField
    private int trValue;
    @DatabaseField
    private int bonusId;
    @DatabaseField
    private int receiptId;
    @DatabaseField
    private int placeId;
    /**
     * Stored as an int, not a boolean, alongside activatedTime, which stays null until set.
     */
    @DatabaseField
    private int activated;
    @DatabaseField
    private Date activatedTime;
    /**
     * created and activatedTime are both nullable Date columns.
     */
    @DatabaseField
    private Date created;
    /**
     * Stored boolean that is false on a new object.
     */
    @DatabaseField
    private boolean hide;

    /**
     * Not persisted: these four fields are filled in by callers, not by ORMLite.
     */
    private TransactionBonus bonus;
    private Receipt receipt;
    private TransactionEvent event;
    private Place place;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTransactionTypeId() {
        return transactionTypeId;
    }

    public void setTransactionTypeId(int transactionTypeId) {
        this.transactionTypeId = transactionTypeId;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public int getTrValue() {
        return trValue;
    }

    public void setTrValue(int trValue) {
        this.trValue = trValue;
    }

    public int getBonusId() {
        return bonusId;
    }

    public void setBonusId(int bonusId) {
        this.bonusId = bonusId;
    }

    public int getReceiptId() {
        return receiptId;
    }

    public void setReceiptId(int receiptId) {
        this.receiptId = receiptId;
    }

    public int getPlaceId() {
        return placeId;
    }

    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    public int getActivated() {
        return activated;
    }

    public void setActivated(int activated) {
        this.activated = activated;
    }

    public Date getActivatedTime() {
        return activatedTime;
    }

    public void setActivatedTime(Date activatedTime) {
        this.activatedTime = activatedTime;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public TransactionBonus getBonus() {
        return bonus;
    }

    public void setBonus(TransactionBonus bonus) {
        this.bonus = bonus;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public void setReceipt(Receipt receipt) {
        this.receipt = receipt;
    }

    public TransactionEvent getEvent() {
        return event;
    }

    public void setEvent(TransactionEvent event) {
        this.event = event;
    }

    public Place getPlace() {
        return place;
    }

    public void setPlace(Place place) {
        this.place = place;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    /**
     * Inner class, so outside code creates it with transaction.new TransactionBonus(title).
     */
    public class TransactionBonus {
        private String title;

        public TransactionBonus(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * The private constructor means code outside Transaction cannot create a Place with new, and
     * its title starts null until setTitle is called.
     */
    public class Place {
        private String title;

        private Place() {
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
