/*
 * Handles background requests on an IntentService, one intent at a time on its worker thread.
 * onHandleIntent maps the action to a handler: single requests run as LoaderTask subclasses whose
 * load fills the reply. checkUpdates and checkByTag compare the server's status with the stored
 * one and call reload for each stale area. reload maps the reply with JsonMapper, writes it
 * through DaoUtils and marks the area current; intents sent through send tell the screens what
 * changed. Failures go to HandleRouter.handleFailure instead of stopping the service.
 */
package com.allator.loaders;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.allator.beans.AMap;
import com.allator.beans.BeaconInfo;
import com.allator.beans.Bonus;
import com.allator.beans.BonusDetails;
import com.allator.beans.Offer;
import com.allator.beans.OfferDetails;
import com.allator.beans.OfferType;
import com.allator.beans.Place;
import com.allator.beans.PlaceCategory;
import com.allator.beans.PlaceMap;
import com.allator.beans.PlaceType;
import com.allator.beans.Status;
import com.allator.conn.ConnectionManager;
import com.allator.conn.JsonMapper;
import com.allator.dao.DaoUtils;
import com.allator.loaders.handlers.HandleRouter;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The requests started as service intents (the action is the ActionsEnum name), one after the other on
 * the service's thread: the update check (CheckUpdates, CheckByTag), sign-in and registration, and the
 * offer, place and present details.
 */
public class AppmallService extends IntentService {
    private static final String TAG = AppmallService.class.getName();

    /** The order areas are reloaded in: places before the map floors that draw their logos. */
    private static final Status.TAG[] AREAS = {Status.TAG.PLACE_CATEGORY, Status.TAG.PLACES, Status.TAG.PLACE_TYPE,
            Status.TAG.OFFER_TYPE, Status.TAG.OFFERS, Status.TAG.BONUS, Status.TAG.GEOMES, Status.TAG.FLOOR1,
            Status.TAG.FLOOR2, Status.TAG.FLOOR3, Status.TAG.FLOOR4, Status.TAG.FLOOR5, Status.TAG.FLOOR6};

    /**
     * Seconds, used in loadPreviews. Downloads run one after another, so five top places with slow
     * previews can hold the service thread for up to 50 s.
     */
    private static final long PREVIEW_TIMEOUT = 10;

    public AppmallService() {
        // The name is given to the service's worker thread.
        super("AppmallService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any onHandleIntent, so every handler below finds the database
        // helper ready.
        DaoUtils.initDataBaseHelper(this);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // An intent without an action is dropped without a reply.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        Log.i(TAG, "handle " + intent.getAction());
        // valueOf throws IllegalArgumentException for a name outside ActionsEnum, so the default
        // branch only sees ActionsEnum constants that have no case here.
        switch (ActionsEnum.valueOf(intent.getAction())) {
            case CheckUpdates:
                checkUpdates();
                break;
            case CheckByTag:
                // The "tag" extra must name a Status.TAG; if it is missing, valueOf(null) throws
                // NullPointerException.
                checkByTag(Status.TAG.valueOf(intent.getStringExtra("tag")));
                break;
            case Login:
                new LoaderTask(this, ActionsEnum.Login) {
                    @Override
                    void load(Intent reply) throws Exception {
                        // A missing msisdn extra sends 0. getJSONObject throws JSONException when
                        // the reply has no "user" object, so setStaticFields is reached only after
                        // every step succeeded.
                        JSONObject user = post("user/login", "msisdn", intent.getLongExtra("msisdn", 0),
                                "password", intent.getStringExtra("password")).getJSONObject("user");
                        UserInfoLoader.storeUser(context, user).setStaticFields();
                    }
                }.run();
                break;
            case Register:
                new LoaderTask(this, ActionsEnum.Register) {
                    @Override
                    void load(Intent reply) throws Exception {
                        post("user/register", "msisdn", intent.getLongExtra("msisdn", 0));
                        // Reached only when the post did not throw; the fail override below is the
                        // only handler here that adds an error text to the reply.
                        reply.putExtra("success", true);
                    }

                    @Override
                    void fail(Intent reply, String error) {
                        reply.putExtra("success", false);
                        reply.putExtra("error", error);
                    }
                }.run();
                break;
            case LoadOfferDetails:
                new LoaderTask(this, ActionsEnum.LoadOfferDetails) {
                    @Override
                    void load(Intent reply) throws Exception {
                        // A missing offerId extra asks for offer 0; the "offer" object is mapped
                        // to OfferDetails and handed to createOrUpdateOfferDetails.
                        DaoUtils.createOrUpdateOfferDetails(JsonMapper.fromJson(post("offers/details",
                                "offerId", intent.getIntExtra("offerId", 0)).getJSONObject("offer"), OfferDetails.class));
                    }
                }.run();
                break;
            case LoadPlaceDetails:
                // Unlike the other cases, the task comes from PlaceDetailsLoader, built with the
                // placeId extra (0 if absent).
                new PlaceDetailsLoader(intent.getIntExtra("placeId", 0)).task(this).run();
                break;
            case LoadBonusDetails:
                new LoaderTask(this, ActionsEnum.LoadBonusDetails) {
                    @Override
                    void load(Intent reply) throws Exception {
                        // Same pattern as offer details: the "bonus" object from bonuses/details
                        // becomes a BonusDetails.
                        DaoUtils.createOrUpdateBonusDetails(JsonMapper.fromJson(post("bonuses/details",
                                "bonusId", intent.getIntExtra("bonusId", 0)).getJSONObject("bonus"), BonusDetails.class));
                    }
                }.run();
                break;
            default:
                Log.w(TAG, "unknown action " + intent.getAction());
                break;
        }
    }

    /**
     * Asks the server's status, reloads the areas DaoUtils.checkStatus names (each one marked done
     * once written, its screens told), then CheckUpdates and StopSplash.
     */
    private void checkUpdates() {
        try {
            // The returned tags are the areas to reload; if the status request fails, the outer
            // catch skips every reload.
            List<Status.TAG> tags = DaoUtils.checkStatus(loadStatus());
            // In its own try, so a failure in ServiceLoader.store is reported and the area reloads
            // still run.
            try {
                ServiceLoader.store(this);
            } catch (Exception e) {
                HandleRouter.handleFailure(this, e);
            }
            boolean map = false;
            // The loop follows AREAS, not the order of tags; a tag missing from AREAS is never
            // reloaded here.
            for (Status.TAG tag : AREAS) {
                if (tags.contains(tag)) {
                    // reload catches its own failures, so the notice below still goes out for an
                    // area that failed to load.
                    reload(tag);
                    if (tag == Status.TAG.OFFERS) {
                        send(ActionsEnum.LoadOffers);
                    } else if (tag == Status.TAG.BONUS) {
                        send(ActionsEnum.LoadBonuses);
                    } else if (tag.name().startsWith("FLOOR")) {
                        // Floors only set a flag, so one LoadMap is sent after the loop: stale
                        // FLOOR2 and FLOOR5 mean two reloads and one LoadMap.
                        map = true;
                    }
                }
                // Runs at the PLACES step, which comes after PLACE_CATEGORY in AREAS, so
                // LoadPlaces goes out once both are written; a category change alone sends it
                // without previews.
                if (tag == Status.TAG.PLACES && (tags.contains(Status.TAG.PLACES) || tags.contains(Status.TAG.PLACE_CATEGORY))) {
                    send(ActionsEnum.LoadPlaces);
                    if (tags.contains(Status.TAG.PLACES)) {
                        // Previews are fetched only when the places themselves changed, after the
                        // screens were told about the new list.
                        loadPreviews(DaoUtils.readPlaces());
                    }
                }
            }
            if (map) {
                send(ActionsEnum.LoadMap);
            }
        } catch (Exception e) {
            HandleRouter.handleFailure(this, e);
        }
        // Sent on success and failure alike, so the splash is always told to stop.
        send(ActionsEnum.CheckUpdates);
        send(ActionsEnum.StopSplash);
    }

    /** Pull to refresh: reloads the offers or the presents if the server has newer ones. */
    private void checkByTag(Status.TAG tag) {
        try {
            // reload runs only when checkStatusByTag reports the tag stale; on failure the error
            // is reported and the screen is still notified.
            if (DaoUtils.checkStatusByTag(loadStatus(), tag)) {
                reload(tag);
            }
        } catch (Exception e) {
            HandleRouter.handleFailure(this, e);
        }
        // BONUS sends LoadBonuses; any other tag, not only OFFERS, sends LoadOffers.
        send(tag == Status.TAG.BONUS ? ActionsEnum.LoadBonuses : ActionsEnum.LoadOffers);
    }

    private Status loadStatus() throws Exception {
        // Throws JSONException if the reply has no "status" object.
        return JsonMapper.fromJson(LoaderTask.post(this, "status/get").getJSONObject("status"), Status.class);
    }

    /** Loads one area, writes it and marks it done; a failure leaves it to the next check. */
    private void reload(Status.TAG tag) {
        try {
            switch (tag) {
                case OFFERS:
                    DaoUtils.writeOffers(JsonMapper.listFromJson(
                            LoaderTask.post(this, "offers/list").getJSONArray("offers"), Offer.class));
                    break;
                case OFFER_TYPE:
                    DaoUtils.writeOfferTypes(JsonMapper.listFromJson(
                            LoaderTask.post(this, "offers/types").getJSONArray("types"), OfferType.class));
                    break;
                case BONUS:
                    DaoUtils.writeBonuses(JsonMapper.listFromJson(
                            LoaderTask.post(this, "bonuses/list").getJSONArray("bonuses"), Bonus.class));
                    break;
                case PLACES:
                    DaoUtils.writePlaces(JsonMapper.listFromJson(
                            LoaderTask.post(this, "places/list").getJSONArray("places"), Place.class));
                    break;
                case PLACE_CATEGORY:
                    DaoUtils.writePlaceCategories(JsonMapper.listFromJson(
                            LoaderTask.post(this, "places/categories").getJSONArray("categories"), PlaceCategory.class));
                    break;
                case PLACE_TYPE:
                    DaoUtils.writePlaceTypes(JsonMapper.listFromJson(
                            LoaderTask.post(this, "places/types").getJSONArray("types"), PlaceType.class));
                    break;
                case GEOMES:
                    DaoUtils.writeBeaconInfo(JsonMapper.listFromJson(
                            LoaderTask.post(this, "geomes/list").getJSONArray("geomes"), BeaconInfo.class));
                    break;
                default:
                    // Every tag without its own case is taken as a floor: FLOOR3 gives the
                    // substring "3" and floor 3. A non-floor tag would fail parseInt here, be
                    // reported by the catch, and stay stale.
                    int floor = Integer.parseInt(tag.name().substring("FLOOR".length()));
                    AMap map = JsonMapper.fromJson(
                            LoaderTask.object(LoaderTask.post(this, "map/get", "floor", floor), "map"), AMap.class);
                    // When LoaderTask.object yields null, fromJson returns null; nothing is
                    // written, yet the floor is still marked done below.
                    if (map != null) {
                        DaoUtils.writeMap(map);
                        // loadLogos looks places up in the database, so places written earlier in
                        // the same check, with PLACES ahead of the floors in AREAS, are found.
                        loadLogos(map);
                    }
                    break;
            }
            // Reached only when the load and write succeeded; an exception skips it and leaves the
            // area for the next check.
            DaoUtils.updateStatus(tag);
        } catch (Exception e) {
            HandleRouter.handleFailure(this, e);
        }
    }

    /** The top places' preview images, fetched into the image cache, each one told to the places list. */
    private void loadPreviews(List<Place> places) {
        for (Place place : places) {
            // Only places with top above 0 and a non-null preview are fetched.
            if (place.getTop() > 0 && place.getPreview() != null) {
                try {
                    // downloadOnly stores the file in Glide's cache without decoding it; get
                    // blocks this thread for at most PREVIEW_TIMEOUT seconds.
                    Glide.with(getApplicationContext()).downloadOnly().load(place.getPreview()).submit().get(PREVIEW_TIMEOUT, TimeUnit.SECONDS);
                } catch (Exception e) {
                    // A failed or timed-out download is only logged; LoadPlacePreview is still
                    // sent for that place.
                    Log.w(TAG, "preview of place " + place.getId() + ": " + e);
                }
                Intent intent = new Intent(ActionsEnum.LoadPlacePreview.name());
                intent.putExtra("placeId", place.getId());
                LoaderTask.send(this, intent);
            }
        }
    }

    /** The logos drawn on the map in each place's logo rectangle. */
    private void loadLogos(AMap map) {
        boolean logos = false;
        for (PlaceMap placeMap : map.getPlaces()) {
            // Each PlaceMap id is used as a Place id. Entries are skipped when the place is
            // missing from the database, has no logo, or has a logo width of 0.
            Place place = DaoUtils.getDbHelper().getPlaceDao().queryForId(placeMap.getId());
            if (placeMap.getLogoWidth() > 0 && place != null && place.getLogo() != null) {
                try {
                    // Logo bytes are fetched directly, not through Glide, and set on the PlaceMap
                    // in memory; a failure is logged and the other entries continue.
                    placeMap.setImageBytes(ConnectionManager.getClient().get(place.getLogo()));
                    logos = true;
                } catch (Exception e) {
                    Log.w(TAG, "logo of place " + place.getId() + ": " + e);
                }
            }
        }
        // The database is updated only if at least one logo was fetched.
        if (logos) {
            DaoUtils.updatePlaceMapWithPlaceLogo(map);
        }
    }

    private void send(ActionsEnum action) {
        // The intent carries only the action name, with no extras.
        LoaderTask.send(this, new Intent(action.name()));
    }
}
