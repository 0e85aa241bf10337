/*
 * ORMLite entity for the offers table holding a title, validity dates, two image references with
 * int sizes, campaign and place ids, text, priority, type and several int flags. compare matches
 * offers by title alone. The class declares no constructor, so ORMLite uses the implicit
 * no-argument one.
 */
package com.allator.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "offers")
public class Offer {
    /**
     * Caller-assigned primary key; ORMLite does not generate it.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String title;
    /**
     * These Date columns carry no dataType, so ORMLite uses its default date persister, unlike
     * Bonus, whose dates are stored as DATE_LONG epoch milliseconds.
     */
    @DatabaseField
    private Date created;
    @DatabaseField
    private Date periodFrom;
    @DatabaseField
    private Date periodTo;
    @DatabaseField
    private String image;
    /**
     * width and height are independent int columns that default to 0; nothing in this class checks
     * them against the image.
     */
    @DatabaseField
    private int width;
    @DatabaseField
    private int height;
    @DatabaseField
    private int campaignId;
    @DatabaseField
    private String text;
    /**
     * A plain int column rather than a foreign field; it is 0 on an object whose placeId was never
     * set.
     */
    @DatabaseField
    private int placeId;
    @DatabaseField
    private String imageLarge;
    @DatabaseField
    private int widthLarge;
    @DatabaseField
    private int heightLarge;
    @DatabaseField
    private int priority;
    @DatabaseField
    private int offerTypeId;
    /**
     * onmap and promo are stored as ints, not booleans, so any value is kept exactly as it was
     * set.
     */
    @DatabaseField
    private int onmap;
    @DatabaseField
    private int promo;
    /**
     * promoImage is a separate string column; nothing here ties it to the promo value.
     */
    @DatabaseField
    private String promoImage;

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

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(int campaignId) {
        this.campaignId = campaignId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getPlaceId() {
        return placeId;
    }

    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    public String getImageLarge() {
        return imageLarge;
    }

    public void setImageLarge(String imageLarge) {
        this.imageLarge = imageLarge;
    }

    public int getWidthLarge() {
        return widthLarge;
    }

    public void setWidthLarge(int widthLarge) {
        this.widthLarge = widthLarge;
    }

    public int getHeightLarge() {
        return heightLarge;
    }

    public void setHeightLarge(int heightLarge) {
        this.heightLarge = heightLarge;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getOfferTypeId() {
        return offerTypeId;
    }

    public void setOfferTypeId(int offerTypeId) {
        this.offerTypeId = offerTypeId;
    }

    public int getOnmap() {
        return onmap;
    }

    public void setOnmap(int onmap) {
        this.onmap = onmap;
    }

    public int getPromo() {
        return promo;
    }

    public void setPromo(int promo) {
        this.promo = promo;
    }

    public String getPromoImage() {
        return promoImage;
    }

    public void setPromoImage(String promoImage) {
        this.promoImage = promoImage;
    }

    /**
     * Compares only titles, so offers with different ids and equal titles match. A null title here
     * yields false; when this title is non-null, a null argument throws NullPointerException.
     */
    public boolean compare(Offer offer) {
        return title != null && title.equals(offer.getTitle());
    }
}
