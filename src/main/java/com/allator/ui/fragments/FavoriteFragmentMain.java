/*
 * Shows three lists of favourites (available items in the centre, liked items and disliked items)
 * and lets the user drag a row between them to like it, dislike it or return it to the centre. On
 * creation the lists are read from DaoUtils, and FavoritesLoader is asked to fetch them when the
 * store is empty; each finished load arrives as a local broadcast whose receiver re-reads the
 * store, rebinds an adapter, strips liked and disliked ids from the available list and counts down
 * a latch that hides the progress indicator at zero. Touch listeners on each row's image record
 * the pressed row in the shared fields pos, dragSrc and choiceLayout and then start a system drag.
 * One drag listener on all three lists reads those fields on drop to move the item, save it
 * through DaoUtils and the loader, and bounce the affected rows. Row images are loaded by Glide
 * into FavTarget, which hides the row's spinner once the bitmap arrives.
 */
package com.allator.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.allator.R;
import com.allator.beans.AvailableFavorite;
import com.allator.beans.Favorite;
import com.allator.dao.DaoUtils;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.FavoritesLoader;
import com.allator.ui.activities.BaseActivity;
import com.allator.ui.utils.Utils;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class FavoriteFragmentMain extends Fragment {
    private final static String TAG = FavoriteFragmentMain.class.getName();

    private ListView listViewChoice;
    private ListView listViewAccepted;
    private ListView listViewRejected;
    private FavoritesLoader loader;

    /**
     * favList, acceptedList and rejectedList are the same list objects the adapters were built on,
     * so changing one in place and then calling notifyDataSetChanged refreshes its ListView, while
     * assigning a new list needs a fresh adapter.
     */
    private List<AvailableFavorite> favList;
    private List<Favorite> acceptedList;
    private List<Favorite> rejectedList;
    /**
     * Position of the row pressed last, in the list that dragSrc names; set on ACTION_DOWN by a
     * touch listener and read when the drag is dropped.
     */
    private int pos;
    private BaseActivity parentActivity;
    private View rootView;
    private AvailableFavoriteListReceiver avFavoriteListReceiver;
    private FavoriteListReceiver favoriteListReceiver;
    private DislikedListReceiver dislikedListReceiver;
    private FavOnDragListener dragListener;
    private View choiceLayout;
    private View itemLayout;
    private View likeLayout, dislikeLayout;
    /**
     * One count for each of the three loads (available, liked, disliked). A list found in the
     * store at creation counts down once in onCreateView, each receiver counts down through
     * hideProgress, and the progress indicator is hidden only when the count reaches zero.
     */
    private CountDownLatch countDownLatch = new CountDownLatch(3);
    private Animation bounceFromCeilAnimation;
    private Animation bounceFromFloorAnimation;
    private Animation bounceFromLeftAnimation;
    private Animation bounceFromRightAnimation;
    /**
     * Which list the current drag began in, set on ACTION_DOWN; the drop handler and the bounce
     * listeners branch on it.
     */
    private DRAG_SRC dragSrc;
    /**
     * True when the finger moved rightwards (x grew) since the drag began; chooses the bounce
     * direction and which like/dislike indicator stays visible.
     */
    private boolean moveFromLeft = false;

    /**
     * Source of a drag: the liked list, the centre list or the disliked list.
     */
    private enum DRAG_SRC {
        Like,
        Neutral,
        Dislike,
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fav_main, container, false);
        parentActivity = (BaseActivity) getActivity();

        // The four animations are loaded once and reused for every bounce, so their listeners read
        // dragSrc at the moment a bounce ends.
        bounceFromCeilAnimation = AnimationUtils.loadAnimation(parentActivity, R.anim.bounce_from_ceil);
        bounceFromFloorAnimation = AnimationUtils.loadAnimation(parentActivity, R.anim.bounce_from_floor);
        bounceFromLeftAnimation = AnimationUtils.loadAnimation(parentActivity, R.anim.bounce_from_left);
        bounceFromRightAnimation = AnimationUtils.loadAnimation(parentActivity, R.anim.bounce_from_right);
        // When a drag from the centre ends with a row dropping in from the top, both like and
        // dislike indicators of the pressed row are shown again, undoing the hiding done while
        // dragging.
        bounceFromCeilAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (dragSrc == DRAG_SRC.Neutral) {
                    likeLayout.setVisibility(View.VISIBLE);
                    dislikeLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // One listener shared by the left and right bounces; it restores the indicators in the
        // same way after a centre row bounces back.
        Animation.AnimationListener returnAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (dragSrc == DRAG_SRC.Neutral) {
                    likeLayout.setVisibility(View.VISIBLE);
                    dislikeLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        bounceFromLeftAnimation.setAnimationListener(returnAnimationListener);
        bounceFromRightAnimation.setAnimationListener(returnAnimationListener);
        // Each receiver listens for the action named after its ActionsEnum value. All three are
        // registered before any loader request below and are unregistered in onDestroyView.
        avFavoriteListReceiver = new AvailableFavoriteListReceiver();
        IntentFilter intentFilter = new IntentFilter(ActionsEnum.LoadAvailabledFavorites.name());
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
        manager.registerReceiver(avFavoriteListReceiver, intentFilter);
        favoriteListReceiver = new FavoriteListReceiver();
        IntentFilter intentFilterFav = new IntentFilter(ActionsEnum.LoadUserFavorites.name());
        manager.registerReceiver(favoriteListReceiver, intentFilterFav);
        dislikedListReceiver = new DislikedListReceiver();
        IntentFilter intentFilterDisliked = new IntentFilter(ActionsEnum.LoadUserDisliked.name());
        manager.registerReceiver(dislikedListReceiver, intentFilterDisliked);
        listViewChoice = (ListView) rootView.findViewById(R.id.listViewFavChoice);
        listViewAccepted = (ListView) rootView.findViewById(R.id.listViewAccepted);
        listViewRejected = (ListView) rootView.findViewById(R.id.listViewRejected);
        // Cached lists from the local store; an empty list means that list has not been loaded
        // yet.
        favList = DaoUtils.readAvailabledFavorites();
        acceptedList = DaoUtils.readLikedFavorites();
        rejectedList = DaoUtils.readDislikedFavorites();
        loader = new FavoritesLoader(getContext());

        // Example: with an empty store, the progress indicator is shown and only the available
        // list is requested; its receiver brings the latch from 3 to 2 and requests the liked and
        // disliked lists, whose receivers bring it to 1 and then 0, which hides the progress
        // indicator.
        if (favList.size() == 0) {
            parentActivity.showProgress(true);
            loader.loadAvailabled();
        } else
            countDownLatch.countDown();
        // Items already liked (and, below, disliked) are removed from the available list so that
        // no item appears in two columns.
        if (acceptedList.size() > 0) {
            countDownLatch.countDown();
            filter(acceptedList);
        }
        if (rejectedList.size() > 0) {
            countDownLatch.countDown();
            filter(rejectedList);
        }

        // Adapters are bound after filtering, so the centre list first appears without liked or
        // disliked items.
        setAvAdapter();
        setAdapter(acceptedList, listViewAccepted);
        setAdapter(rejectedList, listViewRejected);

        // One listener instance serves all three lists, so its drag-start state carries over as
        // the drag moves from one list to another.
        dragListener = new FavOnDragListener();
        listViewAccepted.setOnDragListener(dragListener);
        listViewRejected.setOnDragListener(dragListener);
        listViewChoice.setOnDragListener(dragListener);

        return rootView;
    }

    /**
     * filter already show in fav arraylist
     */
    private synchronized void filter(List<Favorite> list) {
        // For every favourite in list, scans favList and removes each available entry with the
        // same id through the iterator, which allows removal while looping. Example: list ids {4},
        // favList ids {2, 4, 7} leaves {2, 7}. The cost is the size of list times the size of
        // favList.
        for (Favorite fav1 : list) {
            for (Iterator<AvailableFavorite> it = favList.iterator(); it.hasNext(); ) {
                AvailableFavorite fav = it.next();
                if (fav1.getId() == fav.getId()) {
                    it.remove();

                }

            }
        }
        // The adapter is still null when this runs from onCreateView before setAvAdapter, so it is
        // notified only once it is bound.
        if (listViewChoice.getAdapter() != null)
            ((FavChoiceAdapter) listViewChoice.getAdapter()).notifyDataSetChanged();
    }

    private synchronized void setAvAdapter() {
        // A new adapter is needed because the receiver replaces favList with a new list; the list
        // is then scrolled to its last entry.
        listViewChoice.setAdapter(new FavChoiceAdapter(parentActivity, R.layout.item_favorite, favList));
        listViewChoice.setSelection(favList.size() - 1);
    }

    private void setAdapter(List<Favorite> favList, ListView listView) {
        // Replaces the adapter on every call, which the receivers need after they swap in a
        // freshly read list.
        FavAdapter favAdapter = new FavAdapter(parentActivity, R.layout.item_favorite_blank, favList);
        listView.setAdapter(favAdapter);
    }

    private synchronized void hideProgress() {
        // Counts down first and hides the progress indicator only when this call brings the latch
        // to zero.
        countDownLatch.countDown();
        if (countDownLatch.getCount() == 0)
            parentActivity.hideProgress();
    }

    @Override
    public void onDestroyView() {
        // The receivers hold references to this fragment's views, so they are removed together
        // with the view hierarchy.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
        manager.unregisterReceiver(avFavoriteListReceiver);
        manager.unregisterReceiver(favoriteListReceiver);
        manager.unregisterReceiver(dislikedListReceiver);
        super.onDestroyView();
    }

    /**
     * Bounces the first row of the list that received an element.
     */
    private void animateTargetMovingView(ListView listView) {
        // Position 0 is where the drop handlers insert the moved item, so the new top row is the
        // one that bounces.
        View v = Utils.getViewByPosition(0, listView);
        v.startAnimation(bounceFromCeilAnimation);
    }

    /**
     * pos - index of removed element
     */
    private void animateSourceMovingView(ListView listView) {
        // Bounces at most six rows above the removed one, walking from pos - 1 down to max(0, pos
        // - 6). Example: pos 3 bounces rows 2, 1 and 0; pos 10 bounces rows 9 to 4; pos 0 bounces
        // none.
        int first = Math.max(0, pos - 6);
        for (int i = pos - 1; i >= first; i--) {
            View v = Utils.getViewByPosition(i, listView);
            v.startAnimation(bounceFromFloorAnimation);
        }
    }

    private void animateSourceReturnView(View v, boolean left) {
        // left picks the bounce that enters from the left, otherwise the one from the right.
        v.startAnimation(left ? bounceFromLeftAnimation : bounceFromRightAnimation);
    }

    /**
     * Starts a short translation of v computed from the position of the accepted (left) or rejected list.
     */
    private void animateDraggedView(View v, boolean left) {
        // Example for deltaX: target list at screen x 600 with width 200 and v at x 100 gives 600
        // + 100 - 100 = 600; targetWidth / 2 is integer division. The animation lasts one
        // millisecond.
        int[] location = new int[2];
        int[] location2 = new int[2];
        int targetWidth = 0;
        if (left) {
            listViewAccepted.getLocationOnScreen(location);
            targetWidth = listViewAccepted.getWidth();
        } else {
            listViewRejected.getLocationOnScreen(location);
            targetWidth = listViewRejected.getWidth();
        }
        v.getLocationOnScreen(location2);
        float deltaX = location[0] + targetWidth / 2 - location2[0];
        float deltaY = location[1];
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, deltaX, deltaY);
        animation.setDuration(1);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(animation);
    }

    private class FavOnDragListener implements View.OnDragListener {
        /**
         * Records the x of the first location event of a drag so later events can tell the
         * direction; cleared on ACTION_DRAG_ENDED so the next drag starts fresh.
         */
        private boolean dragStarted;
        private float dragStartX;

        @Override
        public boolean onDrag(View view, DragEvent dragEvent) {
            int action = dragEvent.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    Log.i(TAG, "DragEvent.ACTION_DRAG_STARTED");
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.i(TAG, "DragEvent.ACTION_DRAG_ENTERED");
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    Log.i(TAG, "DragEvent.ACTION_DRAG_EXITED");
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    Log.i(TAG, "DragEvent.ACTION_DRAG_ENDED");
                    dragStarted = false;
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    // The first location event only stores the starting x and returns; direction
                    // is measured from the second event onwards.
                    if (!dragStarted) {
                        dragStartX = dragEvent.getX();
                        dragStarted = true;
                        break;
                    }
                    moveFromLeft = dragEvent.getX() > dragStartX;
                    // Only while a centre-list drag is over the centre list do the indicators
                    // follow the finger: moving right shows like and hides dislike, moving left
                    // does the opposite.
                    if (view == listViewChoice && dragSrc == DRAG_SRC.Neutral) {
                        likeLayout.setVisibility(moveFromLeft ? View.VISIBLE : View.INVISIBLE);
                        dislikeLayout.setVisibility(moveFromLeft ? View.INVISIBLE : View.VISIBLE);
                        break;
                    }
                    break;
                case DragEvent.ACTION_DROP:
                    Log.i(TAG, "DragEvent.ACTION_DROP");
                    // The listener is attached only to the three lists, so targetView is always
                    // the view that received the drop.
                    ListView targetView = null;
                    if (view == listViewChoice)
                        targetView = listViewChoice;
                    else if (view == listViewAccepted)
                        targetView = listViewAccepted;
                    else
                        targetView = listViewRejected;
                    ListView sourceView = null;
                    Favorite f1 = null;
                    List<Favorite> sourceList = null;
                    // The first switch picks the source list and, for liked or disliked drags, the
                    // item at pos; a centre drag reads its item from favList in the second switch.
                    switch (dragSrc) {
                        case Neutral:
                            sourceView = listViewChoice;
                            f1 = null;
                            sourceList = null;
                            break;
                        case Like:
                            f1 = acceptedList.get(pos);
                            sourceView = listViewAccepted;
                            sourceList = acceptedList;
                            break;
                        case Dislike:
                            f1 = rejectedList.get(pos);
                            sourceView = listViewRejected;
                            sourceList = rejectedList;
                            break;
                    }
                    switch (dragSrc) {
                        case Neutral:
                            // pos here was set by AvFavoriteTouchListener, so it indexes favList.
                            AvailableFavorite f = FavoriteFragmentMain.this.favList.get(pos);
                            if (targetView == listViewAccepted) {
                                // A liked item becomes a Favorite flagged true, is saved locally,
                                // inserted at the top of the liked list and sent to the loader; a
                                // disliked one gets false below.
                                Favorite f2 = new Favorite(f.getId(), f.getTitle(), f.getFavLogo(), true);
                                DaoUtils.addOrUpdateFavorite(f2);
                                FavoriteFragmentMain.this.acceptedList.add(0, f2);
                                loader.addUserFavorite(f2.getId());
                            } else if (targetView == listViewRejected) {
                                Favorite f2 = new Favorite(f.getId(), f.getTitle(), f.getFavLogo(), false);
                                DaoUtils.addOrUpdateFavorite(f2);
                                FavoriteFragmentMain.this.rejectedList.add(0, f2);
                                loader.addUserDisliked(f2.getId());
                            } else {
                                // Dropped back on the centre list: the row hidden at drag start is
                                // shown again and bounced in from the side it was dragged towards.
                                choiceLayout.setVisibility(View.VISIBLE);
                                animateSourceReturnView(choiceLayout, moveFromLeft);
                            }
                            // Makes the indicator on the side of the last movement visible; the
                            // bounce listeners restore both indicators after a centre drag once a
                            // bounce ends.
                            if (moveFromLeft)
                                likeLayout.setVisibility(View.VISIBLE);
                            else
                                dislikeLayout.setVisibility(View.VISIBLE);
                            // The row was hidden when the drag started, so it is made visible
                            // again for every target.
                            choiceLayout.setVisibility(View.VISIBLE);
                            // Because targetView is the view that received the drop, both halves
                            // test where the item landed. The target adapter is refreshed and its
                            // top row bounced before the item is removed from favList at pos,
                            // after which the rows above it bounce.
                            if (targetView == listViewAccepted || view == listViewRejected) {
                                // The cast holds because the target here is the liked or disliked
                                // list, both bound to FavAdapter.
                                FavAdapter adapter = (FavAdapter) targetView.getAdapter();
                                adapter.notifyDataSetChanged();
                                animateTargetMovingView(targetView);
                                FavoriteFragmentMain.this.favList.remove(pos);
                                FavChoiceAdapter adapter1 = (FavChoiceAdapter) listViewChoice.getAdapter();
                                adapter1.notifyDataSetChanged();
                                animateSourceMovingView(listViewChoice);
                            }
                            break;
                        case Like:
                        case Dislike:
                            // A liked or disliked item dropped on the centre list is removed from
                            // its list, deleted from the store and from the user's favourites
                            // through the loader, then re-added as available at the top and saved,
                            // and both adapters are refreshed.
                            if (targetView == listViewChoice) {
                                // Removes by object, so the first element equal to f1 is the one
                                // removed.
                                sourceList.remove(f1);
                                DaoUtils.removeFavorite(f1.getId());
                                loader.removeUserFavorite(f1.getId());
                                AvailableFavorite f2 = new AvailableFavorite(f1.getId(), f1.getTitle(), f1.getFavLogo());
                                FavoriteFragmentMain.this.favList.add(0, f2);
                                DaoUtils.createOrUpdateAvailableFavorite(f2);
                                FavChoiceAdapter adapter1 = (FavChoiceAdapter) targetView.getAdapter();
                                adapter1.notifyDataSetChanged();
                                FavAdapter adapter = (FavAdapter) sourceView.getAdapter();
                                adapter.notifyDataSetChanged();
                                animateTargetMovingView(targetView);
                                animateSourceMovingView(sourceView);
                            } else {
                                // The condition holds for every liked or disliked drag, since
                                // sourceView was chosen from dragSrc above. Dropping on either
                                // side list changes no data and only bounces the dragged row back.
                                if ((sourceView == listViewAccepted && dragSrc == DRAG_SRC.Like) ||
                                        (sourceView == listViewRejected && dragSrc == DRAG_SRC.Dislike))
                                    animateSourceReturnView(choiceLayout, moveFromLeft);
                            }
                            break;
                    }
                    break;
                default:
                    break;
            }
            // Returning true for every event, ACTION_DRAG_STARTED included, keeps each list
            // subscribed to the rest of the drag, the drop among them.
            return true;
        }
    }

    /**
     * Touch handling for the image in each liked or disliked row; the first sideways move past 5
     * pixels starts a drag.
     */
    private final class FavoriteTouchListener implements View.OnTouchListener {

        float x;
        boolean dragged = false;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // getPositionForView returns -1 when the view is not in that list, so a miss
                    // in the liked list means the row belongs to the disliked list.
                    pos = listViewAccepted.getPositionForView(view);
                    dragSrc = DRAG_SRC.Like;
                    if (pos < 0) {
                        pos = listViewRejected.getPositionForView(view);
                        dragSrc = DRAG_SRC.Dislike;
                    }
                    // The image's parent is the whole row content, which the shadow builder draws.
                    choiceLayout = (View) view.getParent();
                    x = motionEvent.getX();
                    return true;
                case MotionEvent.ACTION_UP:
                    dragged = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.i(TAG, "MotionEvent.ACTION_MOVE");
                    float dx = motionEvent.getX() - x;
                    Log.i(TAG, "dx= " + dx);
                    // dragged stops a second drag from starting within the same gesture; it is
                    // reset on ACTION_UP and on any other action.
                    if (!dragged && Math.abs(dx) > 5.0f) {
                        dragged = true;
                        moveFromLeft = dx > 0;
                        // The clip data and local state are empty placeholders; the drop handler
                        // works from the shared fields pos and dragSrc instead.
                        ClipData data = android.content.ClipData.newPlainText("", "");
                        FavoriteDragShadowBuilder shadowBuilder = new FavoriteDragShadowBuilder(choiceLayout);
                        Object o = new Object();
                        view.startDrag(data, shadowBuilder, o, 0);
                    }
                    return true;
                default:
                    dragged = false;
                    break;
            }
            // Only ACTION_DOWN and ACTION_MOVE consume the event; every other action returns
            // false.
            return false;
        }
    }

    /**
     * Builds the drag image: the size comes from the view passed in, and the image is drawn from
     * the choiceLayout field, which the touch listener set to that same view just before starting
     * the drag.
     */
    private class FavoriteDragShadowBuilder extends View.DragShadowBuilder {

        public FavoriteDragShadowBuilder(View view) {
            super(view);
        }

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            choiceLayout.draw(canvas);
        }
    }

    /**
     * Touch handling for the image in each centre row; unlike the side lists it needs 15 pixels of
     * sideways movement and hides the row while it is dragged.
     */
    private final class AvFavoriteTouchListener implements View.OnTouchListener {

        float x;
        boolean dragged = false;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dragSrc = DRAG_SRC.Neutral;
                    pos = listViewChoice.getPositionForView(view);
                    choiceLayout = (View) view.getParent();
                    // The like and dislike indicators are found under the row's grandparent, so
                    // they belong to the row that was pressed.
                    itemLayout = (View) choiceLayout.getParent();
                    likeLayout = itemLayout.findViewById(R.id.likeLayout);
                    dislikeLayout = itemLayout.findViewById(R.id.dislikeLayout);
                    Log.i(TAG, "MotionEvent.ACTION_DOWN");
                    x = motionEvent.getX();
                    return true;
                case MotionEvent.ACTION_UP:
                    dragged = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.i(TAG, "MotionEvent.ACTION_MOVE");
                    float dx = motionEvent.getX() - x;
                    Log.i(TAG, "dx= " + dx);
                    if (!dragged && Math.abs(dx) > 15.0f) {
                        dragged = true;
                        // Moving right hides the dislike indicator and moving left hides the like
                        // one; dx cannot be zero here because its size exceeds 15.
                        if (dx > 0) {
                            dislikeLayout.setVisibility(View.INVISIBLE);
                        } else if (dx < 0) {
                            likeLayout.setVisibility(View.INVISIBLE);
                        }
                        moveFromLeft = dx > 0;
                        // The row is hidden so only the drag shadow appears to move; the drop
                        // handler makes it visible again.
                        choiceLayout.setVisibility(View.INVISIBLE);
                        ClipData data = android.content.ClipData.newPlainText("", "");
                        FavoriteDragShadowBuilder shadowBuilder = new FavoriteDragShadowBuilder(choiceLayout);
                        Object o = new Object();
                        view.startDrag(data, shadowBuilder, o, 0);
                    }
                    return true;
                default:
                    dragged = false;
                    break;
            }
            return false;
        }
    }

    /**
     * Handles the end of loading the available list, then requests the liked and disliked lists if
     * those are still empty; each of those loads later counts the latch down once more.
     */
    private class AvailableFavoriteListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A new list object is read here, so filtering must run before setAvAdapter binds it;
            // at this point filter notifies the adapter that still holds the old list.
            favList = DaoUtils.readAvailabledFavorites();
            filter(acceptedList);
            filter(rejectedList);
            setAvAdapter();
            hideProgress();
            // Each list that is still empty shows the progress indicator again and triggers its
            // own load.
            if (rejectedList.size() == 0) {
                parentActivity.showProgress(true);
                loader.loadUserDisliked();
            }
            if (acceptedList.size() == 0) {
                parentActivity.showProgress(true);
                loader.loadUserFavorites();
            }
        }
    }

    private class FavoriteListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapter is bound before filtering, so the liked list appears at once and
            // filter's notify refreshes the centre adapter that holds favList.
            acceptedList = DaoUtils.readLikedFavorites();
            setAdapter(acceptedList, listViewAccepted);
            filter(acceptedList);
            hideProgress();
        }
    }

    private class DislikedListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same order as for the liked list: rebind, then remove the disliked ids from the
            // available list, then count down.
            rejectedList = DaoUtils.readDislikedFavorites();
            setAdapter(rejectedList, listViewRejected);
            filter(rejectedList);
            hideProgress();
        }
    }

    /**
     * Adapter for centre rows: each bind gives the row image a new AvFavoriteTouchListener and
     * loads the logo.
     */
    private class FavChoiceAdapter extends ArrayAdapter<AvailableFavorite> {
        List<AvailableFavorite> list;

        public FavChoiceAdapter(@NonNull Context context, int resource, @NonNull List<AvailableFavorite> objects) {
            super(context, resource, objects);
            list = objects;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View rowView = convertView;
            //inflate only if necessary
            LayoutInflater layoutInflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (rowView == null) {
                rowView = layoutInflater.inflate(R.layout.item_favorite, null, false);
            }

            ImageView imageView = (ImageView) rowView.findViewById(R.id.imageViewItem);
            // A new listener on every bind replaces any earlier one left on a recycled row.
            imageView.setOnTouchListener(new AvFavoriteTouchListener());
            AvailableFavorite f = list.get(position);
            int size = getResources().getDimensionPixelSize(R.dimen.favImageSize);
            // The tag holds the FavTarget from this row's previous binding; clearing it cancels
            // that load so a recycled row does not receive an image meant for another item.
            Glide.with(FavoriteFragmentMain.this).clear((FavTarget) rowView.getTag());
            // Without a logo the default image is shown and no new target is stored in the tag.
            if (f.getFavLogo() != null) {
                rowView.findViewById(R.id.progressBarLoad).setVisibility(View.VISIBLE);
                // The bitmap is requested at favImageSize in both dimensions, and the row's
                // spinner stays visible until the target receives it.
                FavTarget favTarget = new FavTarget(size, size, imageView, rowView.findViewById(R.id.progressBarLoad));
                rowView.setTag(favTarget);
                Glide.with(FavoriteFragmentMain.this)
                        .asBitmap()
                        .load(f.getFavLogo())
                        .into(favTarget);
            } else
                imageView.setImageResource(R.drawable.image_default);
            return rowView;
        }
    }

    /**
     * Adapter for liked and disliked rows; same binding steps as the centre adapter but with the
     * blank row layout and FavoriteTouchListener.
     */
    private class FavAdapter extends ArrayAdapter<Favorite> {
        List<Favorite> list;

        public FavAdapter(@NonNull Context context, int resource, @NonNull List<Favorite> objects) {
            super(context, resource, objects);
            list = objects;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View rowView = convertView;
            //inflate only if necessary
            LayoutInflater layoutInflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (rowView == null) {
                rowView = layoutInflater.inflate(R.layout.item_favorite_blank, null, false);
            }

            ImageView imageView = (ImageView) rowView.findViewById(R.id.imageViewItem);
            // Each bind sets a new touch listener, so a recycled row always carries one for its
            // current position.
            imageView.setOnTouchListener(new FavoriteTouchListener());
            Favorite f = list.get(position);
            int size = getResources().getDimensionPixelSize(R.dimen.favImageSize);
            Glide.with(FavoriteFragmentMain.this).clear((FavTarget) rowView.getTag());
            if (f.getFavLogo() != null) {
                rowView.findViewById(R.id.progressBarLoad).setVisibility(View.VISIBLE);
                FavTarget favTarget = new FavTarget(size, size, imageView, rowView.findViewById(R.id.progressBarLoad));
                rowView.setTag(favTarget);
                Glide.with(FavoriteFragmentMain.this)
                        .asBitmap()
                        .load(f.getFavLogo())
                        .into(favTarget);
            } else
                imageView.setImageResource(R.drawable.image_default);
            return rowView;
        }
    }

    /**
     * Glide target bound to one row: it puts the decoded bitmap into that row's image and hides
     * the row's spinner.
     */
    private class FavTarget extends SimpleTarget<Bitmap> {
        private ImageView imageView;
        private View progressView;

        public FavTarget(int width, int height, ImageView imageView, View progressView) {
            super(width, height);
            this.imageView = imageView;
            this.progressView = progressView;
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            imageView.setImageBitmap(resource);
            // Hiding the spinner marks this row's load as finished; it was made visible when the
            // load was requested.
            progressView.setVisibility(View.GONE);
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
            // On clear, the image shows the placeholder Glide passes, so a cleared recycled row no
            // longer displays the old bitmap.
            imageView.setImageDrawable(placeholder);
        }
    }
}
