/*
 * ORMLite entity for the offer_details table with the text shown for one offer: title, validity
 * period as strings, place title and map code, hours, text, links, trailer fields and one schedule
 * string per weekday. Every field is a plain column set through accessors. The class declares no
 * constructor, so ORMLite uses the implicit no-argument one.
 */
package com.allator.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "offer_details")
public class OfferDetails {
    /**
     * Caller-assigned primary key, separate from placeId and bonusId.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private int placeId;
    @DatabaseField
    private String image;
    @DatabaseField
    private String title;
    /**
     * The validity period is stored as text, unlike the Date fields in Offer, so no date parsing
     * or conversion happens here.
     */
    @DatabaseField
    private String periodFromStr;
    @DatabaseField
    private String periodToStr;
    @DatabaseField
    private String placeTitle;
    /**
     * A plain string. PlaceDetails, PlaceMap and MapOverlay declare a column of the same name, but
     * nothing in this class links to them.
     */
    @DatabaseField
    private String mapcode;
    /**
     * hours is kept as free text, and this class enforces no format on it.
     */
    @DatabaseField
    private String hours;
    @DatabaseField
    private String text;
    /**
     * A plain int, not a foreign field; it is 0 on an object where it was never set.
     */
    @DatabaseField
    private int bonusId;
    /**
     * buyurl, buylink, trailerUrl and trailer are four independent columns; setting one of a pair
     * does not touch the other.
     */
    @DatabaseField
    private String buyurl;
    @DatabaseField
    private String trailerUrl;
    @DatabaseField
    private String buylink;
    @DatabaseField
    private String trailer;
    /**
     * Seven parallel string columns, one per weekday from Monday to Sunday, each with its own
     * accessor pair. There is no shared lookup by day, so code that chooses a day must pick the
     * getter itself.
     */
    @DatabaseField
    private String scheduleMo;
    @DatabaseField
    private String scheduleTu;
    @DatabaseField
    private String scheduleWe;
    @DatabaseField
    private String scheduleTh;
    @DatabaseField
    private String scheduleFr;
    @DatabaseField
    private String scheduleSa;
    @DatabaseField
    private String scheduleSu;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPlaceId() {
        return placeId;
    }

    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPeriodFromStr() {
        return periodFromStr;
    }

    public void setPeriodFromStr(String periodFromStr) {
        this.periodFromStr = periodFromStr;
    }

    public String getPeriodToStr() {
        return periodToStr;
    }

    public void setPeriodToStr(String periodToStr) {
        this.periodToStr = periodToStr;
    }

    public String getPlaceTitle() {
        return placeTitle;
    }

    public void setPlaceTitle(String placeTitle) {
        this.placeTitle = placeTitle;
    }

    public String getMapcode() {
        return mapcode;
    }

    public void setMapcode(String mapcode) {
        this.mapcode = mapcode;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getBonusId() {
        return bonusId;
    }

    public void setBonusId(int bonusId) {
        this.bonusId = bonusId;
    }

    public String getBuyurl() {
        return buyurl;
    }

    public void setBuyurl(String buyurl) {
        this.buyurl = buyurl;
    }

    public String getTrailerUrl() {
        return trailerUrl;
    }

    public void setTrailerUrl(String trailerUrl) {
        this.trailerUrl = trailerUrl;
    }

    public String getBuylink() {
        return buylink;
    }

    public void setBuylink(String buylink) {
        this.buylink = buylink;
    }

    public String getTrailer() {
        return trailer;
    }

    public void setTrailer(String trailer) {
        this.trailer = trailer;
    }

    public String getScheduleMo() {
        return scheduleMo;
    }

    public void setScheduleMo(String scheduleMo) {
        this.scheduleMo = scheduleMo;
    }

    public String getScheduleTu() {
        return scheduleTu;
    }

    public void setScheduleTu(String scheduleTu) {
        this.scheduleTu = scheduleTu;
    }

    public String getScheduleWe() {
        return scheduleWe;
    }

    public void setScheduleWe(String scheduleWe) {
        this.scheduleWe = scheduleWe;
    }

    public String getScheduleTh() {
        return scheduleTh;
    }

    public void setScheduleTh(String scheduleTh) {
        this.scheduleTh = scheduleTh;
    }

    public String getScheduleFr() {
        return scheduleFr;
    }

    public void setScheduleFr(String scheduleFr) {
        this.scheduleFr = scheduleFr;
    }

    public String getScheduleSa() {
        return scheduleSa;
    }

    public void setScheduleSa(String scheduleSa) {
        this.scheduleSa = scheduleSa;
    }

    public String getScheduleSu() {
        return scheduleSu;
    }

    public void setScheduleSu(String scheduleSu) {
        this.scheduleSu = scheduleSu;
    }
}
