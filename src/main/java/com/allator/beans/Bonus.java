/*
 * ORMLite entity for the bonus table. ORMLite fills it through the no-argument constructor, or it
 * is built from a raw query row through the Object[] constructor, whose casts depend on the row
 * order documented there. compare matches two bonuses by title alone.
 */
package com.allator.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "bonus")
public class Bonus {
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String title;
    /**
     * DATE_LONG keeps created, periodFrom and periodTo as epoch milliseconds in numeric columns
     * instead of ORMLite's default date format.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date created;
    @DatabaseField
    private int price;
    @DatabaseField
    private int issuerId;
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date periodFrom;
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date periodTo;
    @DatabaseField
    private String image;
    @DatabaseField
    private String placeTitle;
    @DatabaseField
    private int available;
    @DatabaseField
    private int priority;
    @DatabaseField
    private int bonusTypeId;

    /**
     * ORMLite needs this constructor to create instances before it fills the fields by reflection.
     */
    public Bonus() {

    }

    /**
     * Builds a bonus from a raw row in the column order of DaoUtils.readBonuses(int): id, title,
     * created, price, issuerId, periodFrom, periodTo, image, placeTitle, available, priority,
     * bonusTypeId.
     */
    public Bonus(Object[] row) {
        // Each cast needs the exact boxed type. A Long where an Integer is expected throws
        // ClassCastException, a null in an int position throws NullPointerException on unboxing,
        // and a row shorter than twelve entries throws ArrayIndexOutOfBoundsException.
        id = (Integer) row[0];
        title = (String) row[1];
        created = (Date) row[2];
        price = (Integer) row[3];
        issuerId = (Integer) row[4];
        periodFrom = (Date) row[5];
        periodTo = (Date) row[6];
        image = (String) row[7];
        placeTitle = (String) row[8];
        available = (Integer) row[9];
        priority = (Integer) row[10];
        bonusTypeId = (Integer) row[11];
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getIssuerId() {
        return issuerId;
    }

    public void setIssuerId(int issuerId) {
        this.issuerId = issuerId;
    }

    public Date getPeriodFrom() {
        return periodFrom;
    }

    public void setPeriodFrom(Date periodFrom) {
        this.periodFrom = periodFrom;
    }

    public Date getPeriodTo() {
        return periodTo;
    }

    public void setPeriodTo(Date periodTo) {
        this.periodTo = periodTo;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPlaceTitle() {
        return placeTitle;
    }

    public void setPlaceTitle(String placeTitle) {
        this.placeTitle = placeTitle;
    }

    public int getAvailable() {
        return available;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getBonusTypeId() {
        return bonusTypeId;
    }

    public void setBonusTypeId(int bonusTypeId) {
        this.bonusTypeId = bonusTypeId;
    }

    /**
     * Matches on title only and ignores id and every other field, so two bonuses with different
     * ids but equal titles compare true. A null title on this object always gives false; when this
     * title is non-null, a null argument throws NullPointerException.
     */
    public boolean compare(Bonus bonus) {
        return title != null && title.equals(bonus.getTitle());
    }
}
