/*
 * Draws a map and its places onto a canvas, and turns touch coordinates into place lookups. setMap
 * parses the packed border and place outlines into Paths, hit-test Regions, title boxes and
 * overlay bitmaps, all kept in lists that share one index. onDraw applies mMatrix, the
 * map-to-screen transform, to draw outlines, highlights and the route in map space. It then
 * restores the canvas and draws logos, titles, overlays, markers, the pin and bubbles in screen
 * space, using a copy of that transform. Callers pan and zoom through setMove and setScale, and
 * other public methods map between screen points, places and mapcodes with the same matrix.
 */
package com.allator.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.allator.R;
import com.allator.beans.AMap;
import com.allator.beans.MapOverlay;
import com.allator.beans.Place;
import com.allator.beans.PlaceMap;
import com.allator.beans.Point;
import com.allator.beans.RoutePoint;
import com.allator.ui.utils.GraphUtils;
import com.allator.ui.utils.Utils;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Custom View that keeps its own transform in mMatrix and its per-place lists in parallel, so list
 * position i always refers to the i-th place returned by map.getPlaces().
 */
public class MapView extends View {
	
	/**
	 * Closed outline of the whole map in map coordinates, built once per setMap call.
	 */
	private Path borderPath;
	private List<Path> placeBordersPathsList;	
	
	private Paint borderPaint;
	private Paint placePaint;
	private Paint regionPaint;
	private TextPaint textPaint;
	private Paint routePaint;
	private Paint routeBackPaint;
	private Paint routeTerminalPaint;
	private Paint routeMarkerRingPaint;
	private Paint routeMarkerPaint;
	private Paint bubblePaint;
	
	private AMap map;
	private RectF screenRect;
	private RectF mapRect;	
	/**
	 * Extreme border vertices in map coordinates; left/right hold the smallest and largest x,
	 * top/bottom the smallest and largest y.
	 */
	private GraphUtils.MPoint left;
	private GraphUtils.MPoint right;
	private GraphUtils.MPoint top;
	private GraphUtils.MPoint bottom;
	
	private Path selectedPath;
	
	/**
	 * The same four extreme vertices after mMatrix, in screen coordinates; recomputed whenever the
	 * matrix changes and read by isTranslateAllowed.
	 */
	private GraphUtils.MPoint appl;
	private GraphUtils.MPoint appr;
	private GraphUtils.MPoint appt;
	private GraphUtils.MPoint appb;
	/**
	 * Mirror of the matrix's x-scale and translation, refreshed on every draw by fit(); scale also
	 * divides stroke widths in adjustStroke.
	 */
	private float scale;
	private float dx;
	private float dy;
	/**
	 * When true, the next draw recenters the map in screenRect, then clears itself.
	 */
	private boolean fit = true;
	
	private Path routePath;
	private Point pin;
	private Bitmap bitmapA;
	private Bitmap bitmapB;
	private int markerWidth;
	private int markerHeigth;
	private int overlayWidth;
	private int overlayHeight;
	
	private List<Bitmap> bitmapsList;
	/**
	 * Parallel to overlayPoints: entry i is drawn at point i, so both lists must be added to
	 * together.
	 */
	private List<MapcodeBitmap> overlayList;
	private List<Point> overlayPoints;
	private List<RectF> pathRectsList;
	/**
	 * Hit-test regions, one per place, in the same order as placeBordersPathsList and
	 * pathRectsList.
	 */
	private List<PlaceRegion> regionsList;
	private List<TitleRect> titleRectList;
	private List<Bubble> bubbles;
	
	private Bitmap bitmapPin;
	private Point routeStart;
    private Point routeEnd;
    /**
     * Animated marker position in map coordinates; renderRoute draws it only when both values are
     * positive, which keeps the initial zeros hidden.
     */
    private float routeMarkerX;
    private float routeMarkerY;
    private List<Path> selectedPaths;
    
    AnimatorSet animatorSet;
    
    /**
     * Map-to-screen transform; every public coordinate helper maps through it or through its
     * inverse.
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * Scratch array for Matrix.getValues, reused to avoid an allocation per frame.
     */
    private float[] matrixValues = new float[9];   
    
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public MapView(Context context) {
        super(context);
    }
    
    public AMap getMap(){
    	return map;
    }        
    
    /**
     * Rebuilds every derived structure for a new map and resets the tap selection; a null map is
     * ignored and the previous map stays shown.
     */
    public void setMap(AMap map){       
    	if(map==null){
    		return;
    	}
    	markerWidth = (int)getResources().getDimension(R.dimen.route_marker_width);
    	markerHeigth = (int)getResources().getDimension(R.dimen.route_marker_height);
    	overlayWidth = (int)getResources().getDimension(R.dimen.overlay_width);
    	overlayHeight = (int)getResources().getDimension(R.dimen.overlay_height);
    	this.map = map;
    	selectedPath = null;
    	// The coordinate blob is read as big-endian floats (ByteBuffer's default) in x,y pairs, so
    	// 16 bytes give 4 floats, which is 2 vertices.
    	FloatBuffer borderFloatBuffer = ByteBuffer.wrap(map.getDbcoords()).asFloatBuffer();
    	int borderSize = borderFloatBuffer.capacity();      	
    	float[] borderCoords = new float[borderSize];
    	borderFloatBuffer.get(borderCoords);
    	float mapWidth = map.getWidth();
    	float mapHeight = map.getHeight();    	
    	mapRect = new RectF(0, 0, mapWidth, mapHeight);
    	borderPath = new Path();   
    	borderPath.moveTo(borderCoords[0], borderCoords[1]);
    	left = new GraphUtils.MPoint();
    	right = new GraphUtils.MPoint();
    	top = new GraphUtils.MPoint();
    	bottom = new GraphUtils.MPoint();
    	// track the extreme border points while building the outline
    	float tmpl = Float.MAX_VALUE;
    	float tmpr = Float.MIN_VALUE;
    	float tmpt = Float.MAX_VALUE;
    	float tmpb = Float.MIN_VALUE;;
    	for(int i = 1; i < borderSize/2; i++){
    		float tx = borderCoords[i*2];
    		float ty = borderCoords[i*2+1];  		    		
    		if(tmpl > tx){
    			left.setX(tx);
    			left.setY(ty); 
    			tmpl = tx;
    		}
    		if(tmpt > ty){
    			top.setX(tx);
    			top.setY(ty); 
    			tmpt = ty;
    		}
    		if(tmpr < tx){
    			right.setX(tx);
    			right.setY(ty); 
    			tmpr = tx;
    		}
    		if(tmpb < ty){
    			bottom.setX(tx);
    			bottom.setY(ty); 
    			tmpb = ty;
    		}    		
    		borderPath.lineTo(tx, ty);
    	}     	
    	// Closes the outline back to the first vertex.
    	borderPath.lineTo(borderCoords[0], borderCoords[1]); 
    	bubbles = new ArrayList<Bubble>();    	
    	overlayList = new ArrayList<MapcodeBitmap>();
    	overlayPoints = new ArrayList<Point>();
    	// Each overlay's icon is looked up as the drawable named "type_" plus its type, and its
    	// anchor point is stored at the same index.
    	if(map.getOverlay() != null){    	
	    	for(MapOverlay mapOverlay: map.getOverlay()){ 	    		
	    		int resid = getResources().getIdentifier("type_"+mapOverlay.getType(), "drawable", "com.allator");
	    		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resid);
	    		overlayList.add(new MapcodeBitmap(bitmap, mapOverlay.getMapcode()));
	    		overlayPoints.add(new Point(mapOverlay.getX(), mapOverlay.getY()));
	    	}
    	}
    	
    	placeBordersPathsList = new ArrayList<Path>();
    	regionsList = new ArrayList<PlaceRegion>();
    	pathRectsList = new ArrayList<RectF>();
    	bitmapsList = new ArrayList<Bitmap>();
    	titleRectList = new ArrayList<TitleRect>();  
    	selectedPaths = new ArrayList<Path>();
    	for(PlaceMap placeMap: map.getPlaces()){
    		Path path = new Path();
    		// Place outlines use the same packed big-endian x,y float layout as the map border.
    		FloatBuffer placeFloatBuffer = ByteBuffer.wrap(placeMap.getDbcoords()).asFloatBuffer();
	    	int placeSize = placeFloatBuffer.capacity();  	    	 
	    	float[] placeCoords = new float[placeSize];
	    	placeFloatBuffer.get(placeCoords); 
    		path.moveTo(placeCoords[0], placeCoords[1]);
    		for(int i = 0; i < placeSize/2; i++){
        		float tx = placeCoords[i*2];
        		float ty = placeCoords[i*2+1];  		
        		path.lineTo(tx, ty);
        	}        	
    		path.lineTo(placeCoords[0], placeCoords[1]);
    		placeBordersPathsList.add(path);
    		RectF rect = new RectF();
    		// With exact=true the bounds follow the actual path points; they later clip the
    		// place's hit-test region.
    		path.computeBounds(rect, true);
    		pathRectsList.add(rect);  

    		byte[] imageBytes = placeMap.getImageBytes();
    		// Logos are decoded only when bytes exist and no bitmap is already attached;
    		// renderLogos consumes this list in place order.
    		if(imageBytes != null && imageBytes.length > 0 && placeMap.getBitmap() == null){
    			Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);  
    			bitmapsList.add(bitmap);
    		}
    		
    	}
    	
    	// Copied into a list so that cnt indexes the places in the same order the loop above
    	// visited them.
    	List<PlaceMap> placesList = new ArrayList<PlaceMap>(map.getPlaces());
    	int cnt = 0;
    	for(Path path: placeBordersPathsList){
    		RectF rect = pathRectsList.get(cnt);
    		PlaceRegion placeRegion = new PlaceRegion();
    		PlaceMap placeMap = placesList.get(cnt);
    		placeRegion.setPlaceMap(placeMap);
    		placeRegion.setPath(path);
    		// Region.setPath fills the region with the path's area, clipped to the path's integer
    		// bounding box; this two-argument call is the platform overload, not the one-argument
    		// setter below.
    		placeRegion.setPath(path, new Region((int) rect.left, (int)rect.top, (int)rect.right, (int)rect.bottom));    		
    		regionsList.add(placeRegion);
    		String title = placeMap.getTitle();
    		// Text titles are laid out only for places with a title and no logo bytes.
    		if(title != null && placeMap.getImageBytes() == null){
    			RegionIterator rit = new RegionIterator(placeRegion);
    			Rect rr = placeRegion.getBounds();
    			// A complex region is a union of several rectangles; for example, rectangles of
    			// 10x40 (400) and 30x20 (600) give the 30x20 one as the title box. A simple region
    			// keeps its bounds.
    			if(placeRegion.isComplex()){
    				// place the title into the largest rectangle of the region
    				long maxSize = Long.MIN_VALUE;
    				Rect r = new Rect();
	        		while (rit.next(r)){
	        			long rSize = r.width()*r.height();
	        			if(rSize > maxSize){	        				
	        				maxSize = rSize;
	        				rr = new Rect(r);
	        			}
	        		}	        		
    			} 
    			TitleRect titleRect  = new TitleRect(rr, title);
    			titleRectList.add(titleRect);
    		}    		    	
    		cnt ++;    		
    	} 	
    	
    	regionPaint = new Paint();  
        regionPaint.setAntiAlias(true);
        regionPaint.setStrokeWidth(2);
        // Select and background colors are hex digits without the leading '#'; Color.parseColor
        // throws IllegalArgumentException for any other form.
        String selectColor = map.getSelectColor();
        if(selectColor == null){
        	regionPaint.setColor(getContext().getResources().getColor(R.color.place_selected));
        }else{
        	regionPaint.setColor(Color.parseColor("#" + selectColor));
        }
        regionPaint.setStyle(Paint.Style.FILL);
        
        bubblePaint = new Paint();  
        bubblePaint.setAntiAlias(true); 
        bubblePaint.setStyle(Paint.Style.FILL);
        bubblePaint.setColor(getContext().getResources().getColor(R.color.bubble));
        
        placePaint = new Paint();  
        placePaint.setAntiAlias(true);
        placePaint.setDither(true);             
        placePaint.setStrokeWidth(2);
        placePaint.setStyle(Paint.Style.FILL);
        placePaint.setColor(Color.parseColor("#" + map.getBgColor()));
        
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);            
        textPaint.setStrokeWidth(2);
        textPaint.setTextAlign(Paint.Align.CENTER);        
        textPaint.setColor(Color.WHITE);
        
        routePaint = new Paint();
        routePaint.setAntiAlias(true);
        routePaint.setStrokeWidth(10);
        routePaint.setDither(true);
        routePaint.setColor(getContext().getResources().getColor(R.color.map_route_color));
        routePaint.setStyle(Paint.Style.STROKE);        

        
        // Fill used by renderRoute to cover the whole visible area under the route line.
        routeBackPaint = new Paint();
        routeBackPaint.setAntiAlias(true);        
        routeBackPaint.setColor(getContext().getResources().getColor(R.color.route));
        routeBackPaint.setStyle(Paint.Style.FILL);
      
        routeTerminalPaint = new Paint();
        routeTerminalPaint.setAntiAlias(true);        
        routeTerminalPaint.setDither(true);
        routeTerminalPaint.setFilterBitmap(true);
        
        
        // The route marker is two circles with the same center: a white fill, then a 5-unit accent
        // ring on top.
        routeMarkerRingPaint = new Paint();
        routeMarkerRingPaint.setAntiAlias(true);
        routeMarkerRingPaint.setStrokeWidth(5);
        routeMarkerRingPaint.setColor(getResources().getColor(R.color.accent));
        routeMarkerRingPaint.setStyle(Paint.Style.STROKE); 
        
        routeMarkerPaint = new Paint();
        routeMarkerPaint.setAntiAlias(true);
        routeMarkerPaint.setStrokeWidth(5);
        routeMarkerPaint.setColor(getResources().getColor(R.color.white));
        routeMarkerPaint.setStyle(Paint.Style.FILL);        
    }
    
    @Override
    protected void onDraw(Canvas canvas) {  	
    	if(map == null){
    		return;
    	}
    	
    	// Must run before fit(): it creates screenRect, which fit uses, and borderPaint, which
    	// adjustStroke sets.
    	setScreenRect(canvas);
    	canvas.save();   
    	
    	fit();
        
        // Everything until canvas.restore() is drawn in map coordinates, so stroke widths and the
        // route marker radius scale with zoom.
        canvas.concat(mMatrix);  
        
        // The full matrix in effect while the map transform is applied is copied so that the
        // screen-space passes after restore can still place map coordinates.
        Matrix imatrix = canvas.getMatrix();
        
        Matrix tmpImatrix = new Matrix();
        tmpImatrix.preConcat(imatrix);

        if(borderPath != null){
	    	canvas.drawPath(borderPath, borderPaint);
	    	renderPlacesBorders(canvas); 
	    	
	    	if(selectedPath!=null){
	    		canvas.drawPath(selectedPath, regionPaint);
	    	}
	    	
            if(selectedPaths != null){
           		for(Path path: selectedPaths){
           			canvas.drawPath(path, regionPaint);
           		}
            }
            renderRoute(canvas);
	        // After restore, bitmaps and text are drawn without the map transform; each pass
	        // converts its map rectangle through Utils.calcDstRect with the saved matrix.
	        canvas.restore();
	        
	        renderLogos(canvas, tmpImatrix);
	        
	        renderTitles(canvas, tmpImatrix);
	        renderOverlays(canvas, tmpImatrix);
	        
	        renderRouteBitmap(canvas, tmpImatrix);
	        renderPin(canvas, tmpImatrix);
	        
	        renderBubbles(canvas, tmpImatrix);	
        }
        super.onDraw(canvas);  
    }
    
    /**
     * Takes bitmaps from bitmapsList in order, one per place that has image bytes. The size check
     * stops it once the list runs out, and a null from decoding is skipped.
     */
    private void renderLogos(Canvas canvas, Matrix m){
        int cnt = 0;
        for(PlaceMap placeMap: map.getPlaces()){
        	if(placeMap.getImageBytes() != null){
        		if(cnt < bitmapsList.size()){
        			Bitmap bitmap = bitmapsList.get(cnt ++);
        			if(bitmap != null){
	                	Rect src = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
	                	float tx = placeMap.getLogoX();
	                	float ty = placeMap.getLogoY();
	                	float bw = placeMap.getLogoWidth();
	                	float bh = placeMap.getLogoHeight();
	                	RectF rectDst = Utils.calcDstRect(tx, ty, bw, bh, m);
	                	canvas.drawBitmap(bitmap, src, rectDst, borderPaint);
        			}
        		}
        	}
        } 
    }
    
    
    private void renderPlacesBorders(Canvas canvas){
    	for(Path path: placeBordersPathsList){
    		canvas.drawPath(path, placePaint);
    	}    	
    }
    
    /**
     * Start and end icons are anchored with their bottom center on the first and last route
     * points: x minus half the width, y minus the full height.
     */
    private void renderRouteBitmap(Canvas canvas, Matrix tmpImatrix){
    	if(routePath != null){
    		bitmapA = BitmapFactory.decodeResource(getResources(), R.drawable.a);    		
    		bitmapB = BitmapFactory.decodeResource(getResources(), R.drawable.b);    		
    		Rect srcRectA = new Rect(0,0,bitmapA.getWidth(),bitmapA.getHeight());
    		Rect srcRectB = new Rect(0,0,bitmapB.getWidth(),bitmapB.getHeight());
    		float wx = markerWidth * 0.5f;
    		float rch = markerHeigth;
    		RectF adstA = Utils.calcDstRect(routeStart.getX() - wx, routeStart.getY() - rch, markerWidth, markerHeigth, tmpImatrix);
    		RectF adstB = Utils.calcDstRect(routeEnd.getX() - wx, routeEnd.getY() - rch, markerWidth, markerHeigth, tmpImatrix);
    		canvas.drawBitmap(bitmapA, srcRectA, adstA, routeTerminalPaint);
    		canvas.drawBitmap(bitmapB, srcRectB, adstB, routeTerminalPaint);
    	}
    }
    
    /**
     * The backdrop is drawn over the current clip bounds, hiding the places under the route line
     * and its start and end circles.
     */
    private void renderRoute(Canvas canvas){  
    	if(routePath != null){
	    	Rect visRect = canvas.getClipBounds();
	    	canvas.drawRect(visRect, routeBackPaint);	    	
	    	canvas.drawPath(routePath, routePaint);	
	    	if(routeMarkerX > 0 && routeMarkerY > 0){
	    		canvas.drawCircle(routeMarkerX, routeMarkerY, 15, routeMarkerPaint);
	    		canvas.drawCircle(routeMarkerX, routeMarkerY, 15, routeMarkerRingPaint);	    		
	    	}
    	}
    }  
    
    /**
     * The pin bitmap is decoded once and cached. The pin is half the route marker size and
     * anchored at bottom center; for example, a 40x60 marker at (100,200) gives a 20x30 icon whose
     * top-left is at (90,170).
     */
    private void renderPin(Canvas canvas, Matrix imatrix){
    	if(pin != null){
	    	if(bitmapPin == null){
	    		bitmapPin = BitmapFactory.decodeResource(getResources(), R.drawable.pin);
	    	}
	    	float pinWidth = (int) (markerWidth * 0.5d);
	    	float pinHeight = (int) (markerHeigth* 0.5d);
	    	Rect srcRect = new Rect(0,0,bitmapPin.getWidth(),bitmapPin.getHeight());
	    	RectF adst = Utils.calcDstRect(pin.getX() - pinWidth * 0.5f, pin.getY() - pinHeight, pinWidth, pinHeight, imatrix);
	    	canvas.drawBitmap(bitmapPin, srcRect, adst, routeTerminalPaint);
    	}
    }
    
    /**
     * Each overlay is anchored at bottom center on its point with the overlay dimension size.
     */
    private void renderOverlays(Canvas canvas, Matrix imatrix){
    	float overlayWidthF = overlayWidth;
    	float overlayHeightF = overlayHeight;
    	if(overlayList != null){
    		int cnt = 0;
	    	for(MapcodeBitmap mapcodeBitmap: overlayList){
	    		Bitmap bitmap = mapcodeBitmap.bitmap;
	    		if(bitmap != null){
	    			Rect srcRect = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
	    			Point point = overlayPoints.get(cnt);
	    			RectF adst = Utils.calcDstRect(point.getX() - overlayWidthF/2, point.getY() - overlayHeightF, overlayWidthF, overlayHeightF, imatrix);
	    			// LightingColorFilter(0xFF0000, 0xFF0000) multiplies green and blue by 0 and
	    			// forces red to full, so colored pixels become pure red while alpha is kept.
	    			if(mapcodeBitmap.isColorized){	    			
		    			ColorFilter defaultColor = routeTerminalPaint.getColorFilter();
		    			ColorFilter color = new LightingColorFilter(0xFF0000, 0xFF0000);
		    			routeTerminalPaint.setColorFilter(color);	    	    		
		    	    	canvas.drawBitmap(mapcodeBitmap.bitmap, srcRect, adst, routeTerminalPaint);
		    	    	// The shared paint's previous filter is put back so that later icons drawn
		    	    	// with it are not tinted.
		    	    	routeTerminalPaint.setColorFilter(defaultColor);
	    			}else{
	    				canvas.drawBitmap(mapcodeBitmap.bitmap, srcRect, adst, routeTerminalPaint);
	    			}
	    		}
	    		// Counted even for null bitmaps so that the index stays aligned with
	    		// overlayPoints.
	    		cnt ++;
	    	}
    	}
    }
    
    private void renderTitles(Canvas canvas, Matrix imatrix){
    	for(TitleRect titleRect: titleRectList){
    		titleRect.draw(canvas, imatrix, textPaint);
    	}
    }
    
    private void renderBubbles(Canvas canvas, Matrix imatrix){    	
    	for(Bubble bubble: bubbles){
    		bubble.draw(canvas, imatrix, textPaint, bubblePaint, getContext().getResources().getDimensionPixelSize(R.dimen.small_text_size));
    	}    	    	
    }
    
    /**
     * On a refit, maps mapRect centered into screenRect. If a scale was stored, it then zooms
     * about the screen center to reach that scale: a fitted scale of 0.5 with a stored scale of
     * 1.5 gives s = 3, so the final scale is 1.5. On every call it refreshes scale, dx and dy from
     * the matrix and redoes strokes and edge points.
     */
    private void fit(){    	
        if (fit){        		
        		mMatrix.setRectToRect(mapRect, screenRect, Matrix.ScaleToFit.CENTER);        	
	            if(scale != 0){
	            	mMatrix.getValues(matrixValues);
	            	float ws = matrixValues[Matrix.MSCALE_X];
		            float s = scale/ws;
		            mMatrix.postScale(s, s, screenRect.centerX(), screenRect.centerY());
	            }            
	            fit = false;  
        	} 
        mMatrix.getValues(matrixValues);
        scale = matrixValues[Matrix.MSCALE_X];
        dx = matrixValues[Matrix.MTRANS_X];
        dy = matrixValues[Matrix.MTRANS_Y];
        adjustStroke();
        applyMatrixToEdgePoints(); 
    } 
    
    /**
     * screenRect is taken once from the first canvas clip and inset by 5 pixels on each side.
     * borderPaint is created here and not in setMap, and its style comes from a string resource
     * that must name a Paint.Style constant.
     */
    private void setScreenRect(Canvas canvas){    	
    	if(screenRect == null){
    		screenRect = new RectF(canvas.getClipBounds());  
    		screenRect.top += 5;
    		screenRect.bottom -= 5;
    		screenRect.left += 5;
    		screenRect.right -= 5;
    	}
    	if(borderPaint == null){
	    	borderPaint = new Paint();      	 
	    	borderPaint.setAntiAlias(true);
	    	borderPaint.setDither(true);
	    	borderPaint.setFilterBitmap(true);	
	    	borderPaint.setStrokeWidth(2);
	    	borderPaint.setColor(Color.parseColor("#" + map.getBorderColor()));
	    	Paint.Style style = Paint.Style.valueOf(getContext().getString(R.string.map_bg_style));
	    	borderPaint.setStyle(style);
    	}
    }  
    
    private void applyMatrixToEdgePoints(){
    	appl = GraphUtils.MPoint.applyMatrix(mMatrix, left);
    	appr = GraphUtils.MPoint.applyMatrix(mMatrix, right);
    	appt = GraphUtils.MPoint.applyMatrix(mMatrix, top);
    	appb = GraphUtils.MPoint.applyMatrix(mMatrix, bottom);
    }
    
    /**
     * Rejects a pan that would push the map fully off one side. For example, with appr.x = 30,
     * screenRect.left = 5 and dx = 40, the right edge would land at -10 < 5, so the move is
     * refused. It allows every pan before the first draw, when appl is still null.
     */
    private boolean isTranslateAllowed(float dx, float dy){
    	boolean result = true;
    	if(appl != null){
	    	float appl_lx = appl.getX() - dx;
	    	float appr_rx = appr.getX() - dx;
	    	float appt_ty = appt.getY() - dy;
	    	float appb_by = appb.getY() - dy;    	
	    	if(appl_lx > screenRect.width() || appr_rx < screenRect.left || appt_ty > screenRect.height() || appb_by < screenRect.top){
	    		result = false;
	    	}   
    	}
    	return result;    	    	    	 
    }
    
    private boolean isScaleAllowed(){    	
    	boolean result = true;   
    	if(appl.getX() > screenRect.width() || appr.getX() < screenRect.left || appt.getY() > screenRect.height() || appb.getY() < screenRect.top){
    		result = false;
    	} 	
    	return result;    	    	    	 
    }    
   
    /**
     * Setting true makes the next draw refit the map, using the scale stored through
     * setMatrixScale if it is non-zero.
     */
    public void setFit(boolean setFit){
    	fit = setFit;
    }   
    
    /**
     * s is a relative factor applied about the screen center, so 1.1 on a scale of 2 gives 2.2.
     * The call is ignored before the first draw (no screenRect) and when s equals the stored
     * scale.
     */
    public void setScale(float s){
    	if(scale != s){ 
    		if(screenRect != null){    	    
		    	mMatrix.postScale(s, s, screenRect.centerX(), screenRect.centerY());
		        invalidate();
		        mMatrix.getValues(matrixValues);
		        scale = matrixValues[Matrix.MSCALE_X];
		        applyMatrixToEdgePoints();
		        adjustStroke();
    		}
    	}
    }
    
    public float getMatrixScale(){
    	return scale;
    }
    
    public float getTx(){
    	return dx;
    }
    
    public float getTy(){
    	return dy;
    }
    
    /**
     * Drag deltas are subtracted, so a positive dx moves the map left. The stored dx/dy are
     * updated in step without rereading the matrix.
     */
    public void setMove(float dx, float dy){
    	if(isTranslateAllowed(dx, dy)){
	    	mMatrix.postTranslate(-dx, -dy);  
	    	this.dx-=dx;
	    	this.dy-=dy;
	    	invalidate();
	    	applyMatrixToEdgePoints();
    	}	    	
    }
    
    /**
     * Same as setMove but without the off-screen test.
     */
    public void setMoveWithoutCheck(float dx, float dy){
    	mMatrix.postTranslate(-dx, -dy);  
    	this.dx-=dx;
    	this.dy-=dy;
    	invalidate();
    	applyMatrixToEdgePoints();
    }
    
    /**
     * Takes effect only on a draw where fit is true; otherwise the next fit() overwrites scale
     * from the matrix.
     */
    public void setMatrixScale(float scale){
    	this.scale = scale;
    }
    
    /**
     * Converts the screen point to map coordinates with the inverse matrix and truncates it to
     * ints. The first region in list order that contains it wins and becomes the highlighted
     * selection. With no hit it returns null and leaves the selection unchanged.
     */
    public PlaceMap getPlaceByPoint(float x, float y){    
		float[] point = {x, y};		
		Matrix imatrix = new Matrix();
		mMatrix.invert(imatrix);
		imatrix.mapPoints(point);
		int cnt = 0;
		for(PlaceRegion region: regionsList){
			if(region.contains((int)point[0], (int)point[1])){
				selectedPath = placeBordersPathsList.get(cnt);
				invalidate();
				return region.getPlaceMap();
			}
			cnt ++;
		}
		return null;
	}   
    
    /**
     * The point is compared in screen coordinates against bubbleRect, which Bubble.draw sets, so a
     * bubble is hit where it was last drawn. Returns 0 when no bubble matches.
     */
    public int getBubbleByPoint(float x, float y) {
    	float[] point = {x, y};		
		for(Bubble bubble: bubbles){
			if(bubble.bubbleRect.contains((int)point[0], (int)point[1])){
				return bubble.getId();
			}
			
		}
		return 0;
	}
    
    /**
     * The pin is placed at the center of the place's region bounds in map coordinates. With
     * duplicate ids the last match wins, and it appears on the next redraw.
     */
    public void setPinXY(int placeId){        
		for(PlaceRegion region: regionsList){
			if(region.getPlaceMap().getId() == placeId){
				Rect r = region.getBounds();				
				pin = new Point(r.centerX(), r.centerY());
			}
		}
    }
    
    /**
     * Returns the screen position of the center of the place's region bounds, or null for an
     * unknown id.
     */
    public float[] getPointByPlace(int placeId){
		for(PlaceRegion region: regionsList){
			if(region.getPlaceMap().getId() == placeId){
				float[] point = new float[2];		
				point[0] = region.getBounds().centerX();
				point[1] = region.getBounds().centerY();
				mMatrix.mapPoints(point);
				return point;				
			}
		}
		return null;
	}
    
    /**
     * Place mapcodes are searched before overlay mapcodes; the first match is returned in screen
     * coordinates, and null is returned if nothing matches.
     */
    public float[] getPointByMapcode(String mapcode){
		for(PlaceRegion region: regionsList){
			if(region.getPlaceMap() != null && region.getPlaceMap().getMapcode() != null){
				if(region.getPlaceMap().getMapcode().equals(mapcode)){
					float[] point = new float[2];		
					point[0] = region.getBounds().centerX();
					point[1] = region.getBounds().centerY();
					mMatrix.mapPoints(point);
					return point;
				}
			}
		}
		if(map.getOverlay() != null){
			for(MapOverlay overlay: map.getOverlay()){
				if(overlay.getMapcode() != null && overlay.getMapcode().equals(mapcode)){
					float[] point = new float[2];		
					point[0] = overlay.getX();
					point[1] = overlay.getY();
					mMatrix.mapPoints(point);
					return point;
				}
			}
		}
		return null;
	}
    
    /**
     * For the place under the screen point, returns the top center of its bounds in screen
     * coordinates; when no place is hit it returns {0, 0}.
     */
    public float[] getABPoint(float ax, float ay){
    	float[] point = {ax, ay};
		Matrix imatrix = new Matrix();
		mMatrix.invert(imatrix);
		imatrix.mapPoints(point);
		float[] returnPoint = new float[2];
		for(PlaceRegion region: regionsList){
			if(region.contains((int)point[0], (int)point[1])){
			    Rect r = region.getBounds();			    
			    float pointX = r.left + r.width()/2;
			    float pointY = r.top;
			    returnPoint[0] = pointX;
			    returnPoint[1] = pointY;
			    mMatrix.mapPoints(returnPoint);
			    break;
			}					
		}
		return returnPoint;
    }
    
    public float[] applyMatrix(float ax, float ay){
    	float[] point = {ax, ay};
    	mMatrix.mapPoints(point);
    	return point;
    }
    
    public float[] applyInvertMatrix(float ax, float ay){
    	float[] point = {ax, ay};
    	Matrix imatrix = new Matrix();
		mMatrix.invert(imatrix);
		imatrix.mapPoints(point);
    	return point;
    }   
    
    /**
     * Highlights the first region whose place has this id; an unknown id keeps the current
     * highlight but still redraws.
     */
    public void setSelectedPlace(int placeId){
    	int cnt = 0;
		for(PlaceRegion region: regionsList){
			if(region.getPlaceMap().getId() == placeId){
				selectedPath = placeBordersPathsList.get(cnt);
				break;
			}
			cnt ++;
		}
		invalidate();
	}
    
    /**
     * Dividing by the zoom keeps lines at a roughly constant screen width: at scale 2 the border
     * stroke is 1 map unit, which is 2 pixels.
     */
    private void adjustStroke(){
    	borderPaint.setStrokeWidth(2/scale);
    	placePaint.setStrokeWidth(1.5f/scale);
    	routePaint.setStrokeWidth(1.5f/scale);
    }

	/**
	 * Cancelling stops the infinite marker animation; routeMarkerX/Y keep their last values but
	 * are not drawn while routePath is null.
	 */
	public void clearRoute() {		
		routePath = null;
		if(animatorSet!=null){
			animatorSet.cancel();
			animatorSet = null;
		}
		invalidate();
	}
	
	/**
	 * Needs a non-empty path list, since it reads the first and last points. Any running animation
	 * is cancelled before the new route replaces the old one.
	 */
	public void createRoute(final RoutePoint routePoint) {		
		if(routePoint!=null){
			if(animatorSet!=null){
				animatorSet.cancel();
			}
			animatorSet = new AnimatorSet();
			animatorSet.setInterpolator(new LinearInterpolator());
	        final ValueAnimator valueAnimatorX = new ValueAnimator();
	        final ValueAnimator valueAnimatorY = new ValueAnimator();        
	        routePath = new Path();
	        List<Point> pathList = routePoint.getPathList();
	        float[] x = new float[pathList.size()];
	        float[] y = new float[pathList.size()];
	        int cntr = 0;
	        for(Point point: pathList){
	    		x[cntr] = point.getX();
	    		y[cntr] = point.getY();
	    		cntr++;
			}     
	        
	        Point point = pathList.get(0);
	        // Small circles mark both ends of the route inside the same Path that holds the
	        // polyline.
	        routePath.addCircle(point.getX(), point.getY(), 5,Path.Direction.CCW);
	        point = pathList.get(pathList.size()-1);
	        routePath.addCircle(point.getX(), point.getY(), 5,Path.Direction.CCW);
	                
	        // Each point is a keyframe, and ValueAnimator spreads keyframes evenly over the
	        // duration, so the marker spends equal time on each segment whatever its length.
	        valueAnimatorX.setFloatValues(x);
	        valueAnimatorY.setFloatValues(y);
	
	        valueAnimatorX.setRepeatCount(ValueAnimator.INFINITE);
	        valueAnimatorY.setRepeatCount(ValueAnimator.INFINITE);
	        
	        int cnt = 0;
	        for(Point pt: pathList){
		    	if(cnt == 0){
		    		routeStart = pt;
		    		routePath.moveTo(pt.getX(), pt.getY());			
		    	}else{
		    		routePath.lineTo(pt.getX(), pt.getY());
		    	}
		    	cnt ++;
			}
		    routeEnd = pathList.get(pathList.size() - 1);
	        invalidate();
	        
	        // Only the Y animator has a listener; it reads both animators, which run together with
	        // the same duration, so one listener updates both coordinates per frame.
	        valueAnimatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	            @Override
	            public void onAnimationUpdate(ValueAnimator animation) {
		            routeMarkerX = ((Float) valueAnimatorX.getAnimatedValue()).floatValue();
		            routeMarkerY = ((Float) valueAnimatorY.getAnimatedValue()).floatValue();    
		            invalidate();
	            }
	        });
	
	        animatorSet.setDuration(GraphUtils.calcRouteTime(pathList));        
	        animatorSet.playTogether(valueAnimatorX, valueAnimatorY);         
	             
			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
				}
			});       
	        animatorSet.start();        
    	}
	}
	
	/**
	 * Because both animators repeat infinitely, this stays true until clearRoute or a new
	 * createRoute cancels the set.
	 */
	public boolean isRouteAnimationRunning(){
		return animatorSet!=null && animatorSet.isRunning();
	}
	
	/**
	 * Marks only the first overlay with this mapcode; the tint shows on the next redraw.
	 */
	public void setColorizedByMapCode(String mapcode){
		for(MapcodeBitmap mapcodeBitmap: overlayList){
    		if(mapcodeBitmap.mapcode != null && mapcodeBitmap.mapcode.equals(mapcode)){
    			mapcodeBitmap.isColorized = true;
    			break;
    		}
    	}
	}
	
	public void clearColorized(){		
		for(MapcodeBitmap mapcodeBitmap: overlayList){
			mapcodeBitmap.isColorized = false;
    	}
	}
	
	/**
	 * Replaces the search highlights with the outlines of the listed places; ids with no region
	 * are skipped, and a null list just clears them. With duplicate region ids the later region
	 * wins.
	 */
	public void setSearchResults(List<Place> list){
		selectedPaths.clear();
		Map<Integer, PlaceRegion> regioMap = new LinkedHashMap<Integer, PlaceRegion>();
		for(PlaceRegion placeRegion: regionsList){
			regioMap.put(placeRegion.getPlaceMap().getId(), placeRegion);
		}
		if(list != null){			
			for(Place place: list){
				PlaceRegion placeRegion = regioMap.get(place.getId());
				if(placeRegion != null){				
					Path path = placeRegion.getPath();
					selectedPaths.add(path);
				}
			}
		}
		invalidate();
	}
	
	/**
	 * Text is cut to at most 30 characters, and a bubble is added for every region with this id.
	 * Bubbles add up until clearBubbles and appear on the next redraw.
	 */
	public void showBubble(String bubbleText, int placeId){
		for(PlaceRegion region: regionsList){
			if(region.getPlaceMap().getId() == placeId){				
				Rect rect = region.getBounds();		
				String substring = bubbleText.substring(0, Math.min(30, bubbleText.length()));
				Bubble bubble = new Bubble(rect, substring, placeId);
				bubbles.add(bubble);
			}
		}
	}
	
	public void clearBubbles(){
		bubbles.clear();
	}
    
	/**
	 * Hit-test area of one place, also holding the place and its outline Path for lookups by id.
	 */
	private class PlaceRegion extends Region{		
		
		private PlaceMap placeMap;
		private Path path;
		
		public PlaceMap getPlaceMap() {
			return placeMap;
		}

		public void setPlaceMap(PlaceMap placeMap) {
			this.placeMap = placeMap;
		}

		public Path getPath() {
			return path;
		}

		public void setPath(Path path) {
			this.path = path;
		}
		
		
	}
	
	private static class TitleRect{		
		
		private Rect rect;
		private String title;
		
		public TitleRect(Rect rect, String title){
			this.rect = rect;
			this.title = title;
		}
		
		/**
		 * Fits the title into 80% of the on-screen box, swapping width and height when
		 * getTextDirection is non-zero. In that case it turns the canvas 90 degrees about the box
		 * center and turns it back. The baseline is half the text size below the center, so the
		 * text sits near the middle.
		 */
		public void draw(Canvas canvas, Matrix m, Paint paint){
			Rect r = rect;
			float bw = r.width();
			float bh = r.height();
			RectF adstC = Utils.calcDstRect(r.left, r.top, bw, bh, m);
			int orientation = GraphUtils.getTextDirection(rect);				
			float textLineWidth;
			float textLineHeight;
			if(orientation == 0){
				 textLineWidth = adstC.width();
				 textLineHeight = adstC.height();
			}else{			 		
				textLineWidth = adstC.height();
				textLineHeight = adstC.width();
			}
			float insideWidth = textLineWidth * 0.8f;
			float insideHeight = textLineHeight * 0.8f;					
			GraphUtils.setTextSizeForWidthHeight(paint, insideWidth, insideHeight, title, orientation);			
			if(orientation != 0){
				canvas.rotate(90, adstC.centerX(), adstC.centerY());	
				canvas.drawText(title, adstC.centerX(), adstC.centerY() + paint.getTextSize() * 0.5f , paint);					 	
				canvas.rotate(-90, adstC.centerX(), adstC.centerY());		
			}else{
				canvas.drawText(title, adstC.centerX(), adstC.centerY() + paint.getTextSize() * 0.5f , paint);				
			}
		}		
		
	}
	
	/**
	 * Overlay icon with its mapcode; isColorized is read each draw to choose the red tint.
	 */
	private static class MapcodeBitmap{		
		
		private Bitmap bitmap;
		private String mapcode;
		private boolean isColorized;
		
		private MapcodeBitmap(Bitmap bitmap, String mapcode){
			this.bitmap = bitmap;
			this.mapcode = mapcode;
		}
	}

	private static class Bubble{
		
		private Rect rect;
		private RectF bubbleRect;		
		private String title;
		private int id;
		
		Bubble(Rect rect, String title, int id){
			this.rect = rect;
			this.title = title;
			this.id = id;
		}
			
		public int getId() {
			return id;
		}

		/**
		 * The bubble sits above the place center by a quarter of its on-screen height: a top of
		 * 100 and a centerY of 180 give an offset of -40, so y = 140.
		 */
		void draw(Canvas canvas, Matrix m, TextPaint textPaint, Paint bubblePaint, int textSize){
			textPaint.setTextSize(textSize);
			Rect r = rect;
			float bw = r.width();
			float bh = r.height();
			RectF adstC = Utils.calcDstRect(r.left, r.top, bw, bh, m);
			Rect bounds = new Rect();
			bubbleRect = new RectF();			
			textPaint.getTextBounds(title, 0, title.length(), bounds);		
	    	float txtHeight = bounds.height();
	    	int spaceIndex = title.indexOf(" ");
	    	int desicadWidth;
	    	int txtWidth = bounds.width();
	    	// narrower layout for multi-word text so it wraps onto several lines
	    	if(spaceIndex > 0){
	    		desicadWidth = (int) (txtWidth * 0.6d);
	    	}else{
	    		desicadWidth = (int) (txtWidth * 1.2d);
	    	}
	    	StaticLayout layout = new StaticLayout(title, textPaint, desicadWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);			        	    		
	    	int lineCount = layout.getLineCount();
	    	float offset = (adstC.top - adstC.centerY())/2;
	    	// bubbleRect starts empty, is moved to the anchor point, then grown equally on each
	    	// side: half-width is 0.6 times the layout width and half-height is 0.75 times the
	    	// text height per line.
	    	bubbleRect.offsetTo((int)adstC.centerX(), (int)adstC.centerY() + offset);
	    	bubbleRect.inset(-layout.getWidth()*0.6f, -txtHeight*0.75f * lineCount);
	    	canvas.drawRoundRect(bubbleRect, 15, 15, bubblePaint);
	    	canvas.save();
	    	float ty = bubbleRect.centerY() - txtHeight*0.6f * lineCount;
	    	// Since StaticLayout.getWidth returns the width passed in, left + 0.6 times
	    	// desicadWidth lands on the bubble's horizontal center. The top line starts 0.6 text
	    	// heights per line above the center, just inside the 0.75 edge.
	    	canvas.translate(bubbleRect.left + desicadWidth*0.6f, ty);		        	   		
    	    layout.draw(canvas);		        	    		
    	    canvas.restore();			        	    		            
			
		}		
		
	}

}
