package com.miritor.howtodrawprincessqueens;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Pair;

import java.util.Stack;

/**
 * One undo level: an optional bitmap snapshot plus the paths drawn over it since.
 */
public class DrawingUndoElement {
    Bitmap bitmap;								//bitmap for caching
    
    //store all the paths object that you create when drawing.
    public Stack<Pair<Path,Paint>> paths
    = new Stack<Pair<Path,Paint>>();

    /**
     * This function undo's this element.
     * It deletes the top element from paths if there is one.
     * @return true if there was no path left to undo
     */
    public boolean undo(){
        // Returns true only when there was no path to pop. The bitmap is never cleared here, and
        // the caller decides whether to drop the whole element.
        boolean nothingToUndo = true;
        if(!this.paths.empty()){
            this.paths.pop();
            nothingToUndo = false;
        }
        return nothingToUndo;
    }
    
    /**
     * Draws the cache on the canvas
     * @param c
     * @param x
     * @param y
     * @param paint
     */
    public void draw(Canvas c , int x , int y , Paint paint){
        // The bitmap is drawn first, then paths from oldest to newest (Stack iterates from the
        // bottom), so newer strokes land on top.
        if(null != bitmap){
            c.drawBitmap(bitmap, x, y, paint);
        }
        if(!paths.empty()){
            for(Pair<Path,Paint> pair : paths){
                c.drawPath(pair.first, pair.second);
            }
        }
    }
    
    /**
     * Draws the cache on the canvas
     * @param c
     * @param srcRect
     * @param dstRect
     * @param paint
     */
    public void draw(Canvas c , Rect srcRect , Rect dstRect , Paint paint){
        // Same order as the other draw overload, with the bitmap scaled from srcRect into dstRect.
        if(null != bitmap){
            c.drawBitmap(bitmap, srcRect, dstRect, paint);
        }
        if(!this.paths.empty()){
            for(Pair<Path,Paint> pair : paths){
                c.drawPath(pair.first, pair.second);
            }
        }
    }
}
