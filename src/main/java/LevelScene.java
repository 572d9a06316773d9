/*
 * Keeps one level's map, bodies, shots, grenade, bullets, effects and pickups together with a
 * scrolling view, and moves, collides and draws them. A caller steers the camera with followBody
 * or centerOn. Bodies move through moveBodyClamped and the resolveTiles methods, which read and
 * write each body's stepX and stepY and the flags in level.collisionRects. paint draws the fill,
 * layer 1, shadows and pickups, then rebuilds and sorts drawOrder so layer-2 tiles and all moving
 * things are drawn by depth, and finally adds layer 3 on top. allocateDrawOrder must run before
 * the first paint, with counts that match the arrays.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class LevelScene
{

    /**
     * Collision rects are rows of type, then flag, then x, y, width and height in entries 3 to 6.
     * The map also carries the tile layers, frame images, cull margins and map size that bound
     * both the view and the bodies.
     */
    public MapData level;
    /**
     * clampBody treats posX as a body's horizontal centre and posY as its bottom edge. After a
     * collision push, stepX and stepY hold the step that is left over.
     */
    public ActorSprite[] bodies;
    public PositionedSprite[] actorShots;
    /**
     * The grenade always has exactly one draw-order slot, whether or not it is active.
     * paintDrawOrder skips it while it is inactive.
     */
    public Entity grenade;
    public PositionedSprite[] bullets;
    public TargetSprite[] effects;
    /**
     * Pickups are drawn below the sorted layer 2 and never take part in the depth sort.
     */
    public OffsetSprite[] pickups;
    /**
     * Holds the world position in x and y, the screen offset in left and top, the size in width
     * and height, and the shake state that shakeViewport reads.
     */
    public Hitbox viewport;
    /**
     * Each row is {kind, index within that kind, sort key}. Kinds: 0 layer-2 tile, 1 body, 2
     * actor shot, 3 grenade, 4 bullet, 5 effect.
     */
    private int[][] drawOrder;
    /** Each body's key from the last sort, by body index. */
    private int[] keptKeys;
    /**
     * followBody sets this the first time a closed type 2 rect is on screen. Nothing in this class
     * clears it.
     */
    public boolean gateReached;
    /**
     * This is raised outside this class. followBody lowers it again after spending it on one
     * on-screen type 2 rect.
     */
    public boolean openGatePending;
    /**
     * Counts the collision rects of type 2 whose flag was set to 1 while they were on screen with
     * openGatePending raised.
     */
    public byte gatesOpened;

    public LevelScene()
    {
        // The counter starts at zero. Because it is a byte, the 128th increment wraps it to -128.
        gatesOpened = 0;
    }

    /**
     * While shaking and shakeCount is above 0, each call lowers shakeCount by one and moves the view 2 pixels
     * diagonally. The direction alternates with the parity of shakeCount, so the net offset after an
     * even count is zero. The offset is applied directly and is not clamped to the map.
     */
    private void shakeViewport()
    {
        // While shaking is false, shakeCount is left unchanged, so setting shaking again continues
        // the count from where it stopped.
        if(viewport.shaking && viewport.shakeCount > 0)
        {
            viewport.shakeCount--;
            // Example: with shakeCount 4, the next four calls count down to 3, 2, 1 and 0 and move
            // the view +2, -2, +2, -2.
            if(viewport.shakeCount % 2 == 0)
            {
                viewport.x -= 2;
                viewport.y -= 2;
            } else
            {
                viewport.x += 2;
                viewport.y += 2;
            }
        }
    }

    /**
     * Scrolls the view toward a body's target point, chosen by facing, then stops type 2 rects
     * with flag 0 from being scrolled into view. The difference is shifted right by easeShift,
     * so 0 jumps straight to the target and 1 covers half the distance. facing 5 or any value
     * outside 1 to 9 leaves the view where it is.
     */
    public final void followBody(int index, byte frame, byte easeShift, byte axis)
    {
        // diffX and diffY are the body's centre in view coordinates, measured from the view's
        // top-left corner in the world.
        int targetX = 0, targetY = 0,
            diffX = bodies[index].getCenterX(frame) - viewport.x,
            diffY = bodies[index].getCenterY(frame) - viewport.y;

        // Each facing picks a target on a grid of fifths of the view. Example: a width of 176 with
        // facing 1 gives 176/5*3 = 105, with the division done first. A body at 145 with easeShift
        // 1 then moves the view by (145-105)>>1 = 20.
        switch(bodies[index].facing)
        {
            case 1:
                targetX = viewport.width / 5 * 3;
                targetY = viewport.height / 5 * 3;
                // The minus is applied before the shift, so a negative distance rounds toward
                // minus infinity: -5 >> 1 gives -3, not -2.
                scrollView(-(targetX - diffX) >> easeShift, -(targetY - diffY) >> easeShift);
                break;
            case 2:
                targetX = viewport.width >> 1;
                targetY = viewport.height / 5 * 3;
                scrollView(-(targetX - diffX) >> easeShift, -(targetY - diffY) >> easeShift);
                break;
            case 3:
                targetX = viewport.width / 5 * 2;
                targetY = viewport.height / 5 * 3;
                scrollView(-(targetX - diffX) >> easeShift, -(targetY - diffY) >> easeShift);
                break;
            case 4:
                targetX = viewport.width / 5 * 3;
                targetY = viewport.height >> 1;
                scrollView(-(targetX - diffX) >> easeShift, -(targetY - diffY) >> easeShift);
                break;
            case 6:
                targetX = viewport.width / 5 * 2;
                targetY = viewport.height >> 1;
                scrollView(-(targetX - diffX) >> easeShift, -(targetY - diffY) >> easeShift);
                break;
            case 7:
                targetX = viewport.width / 5 * 3;
                targetY = viewport.height / 5 * 2;
                scrollView(-(targetX - diffX) >> easeShift, -(targetY - diffY) >> easeShift);
                break;
            case 8:
                targetX = viewport.width >> 1;
                targetY = viewport.height / 5 * 2;
                scrollView(-(targetX - diffX) >> easeShift, -(targetY - diffY) >> easeShift);
                break;
            case 9:
                targetX = viewport.width / 5 * 2;
                targetY = viewport.height / 5 * 2;
                scrollView(-(targetX - diffX) >> easeShift, -(targetY - diffY) >> easeShift);
                break;
            default:
                // The target is where the body already is, so the step below is zero.
                targetX = diffX;
                targetY = diffY;
                break;
        }

        // These recompute the step scrollView already applied, using the pre-scroll diffX and
        // diffY. Below they only show which way the view just moved, and they are zero in the
        // default case.
        diffX = -(targetX - diffX) >> easeShift;
        diffY = -(targetY - diffY) >> easeShift;

        // Only type 2 rects with flag 0 that are on screen after the scroll enter this block. A
        // rect that is opened here still goes through the back-off below in the same call.
        for(int i = 0; i < level.collisionRects.length; i++)
        {
            if(level.collisionRects[i][0] == 2 && 
                level.collisionRects[i][1] == 0 &&
                isOnScreen(level.collisionRects[i][3],
                    level.collisionRects[i][4],
                    level.collisionRects[i][5],
                    level.collisionRects[i][6]))
            {
                // One pending opening is used up by the first qualifying rect found on screen, and
                // that rect is marked as opened, which is flag 1.
                if(openGatePending)
                {
                    // gatesOpened counts every opening across calls and is never reset here.
                    gatesOpened++;
                    openGatePending = false;
                    level.collisionRects[i][1] = 1;
                }

                // The flag was just checked to be 0, so this holds unless the opening above set it to
                // 1 in the same pass.
                if(level.collisionRects[i][1] == 0 && !gateReached)
                {
                    gateReached = true;
                }

                // With axis 0, only forward scrolling in positive x is held back. With any other
                // axis, only upward scrolling in negative y is held back, and the view is pushed
                // down one pixel at a time until the rect leaves the screen.
                if(axis == 0)//horizontal
                {
                    if(diffX > 0)//scrolling forward
                    {
                        //back the view off until the rect is out of sight
                        while(isOnScreen(level.collisionRects[i][3],
                            level.collisionRects[i][4],
                            level.collisionRects[i][5],
                            level.collisionRects[i][6]))
                        {
                            // Each one-pixel step goes through scrollView, so the map clamp still
                            // applies while the view backs off.
                            scrollView(-1, 0);
                        }
                    }
                } else
                {
                    if(diffY < 0)
                    {
                        while(isOnScreen(level.collisionRects[i][3],
                            level.collisionRects[i][4],
                            level.collisionRects[i][5],
                            level.collisionRects[i][6]))
                        {
                            scrollView(0, 1);
                        }
                    }
                }
            }
        }

        // The shake runs after the gate back-off and is not clamped. Its 2-pixel offset can
        // therefore bring a rect's edge back into view.
        shakeViewport();
    }

    /**
     * Centres the view on the body's anchor point rather than on its frame centre.
     */
    public final void centerOn(int index)
    {
        // Unlike scrollView, this does not clamp to the map. The casts to short keep only the low
        // 16 bits of each coordinate.
        viewport.setPosition((short)(bodies[index].posX - (viewport.width >> 1)),
            (short)(bodies[index].posY - (viewport.height >> 1)));

        // These print the two computed coordinates to standard output on every call.
        System.out.println("  "+(short)(bodies[index].posX - (viewport.width >> 1)));
        System.out.println("  "+(short)(bodies[index].posY - (viewport.height >> 1)));
    }

    /**
     * The view moves first and is checked afterwards, so a large step is allowed and then walked
     * back pixel by pixel.
     */
    private void scrollView(int dx, int dy)
    {
        viewport.translate(dx, dy);
        if(viewport.x < 0 ||
            viewport.y < 0 ||
            viewport.x + viewport.width > level.mapWidth ||
            viewport.y + viewport.height > level.mapHeight)
        {
            // Example: with a map width of 320 and a view width of 176, an x of 150 is past
            // 320-176 = 144 and is walked back to 144.
            clampView(1, 1);
        }
    }

    /**
     * Each loop walks one edge back by dx or dy per pass. If the view is larger than the map on
     * one axis, the later loop for that axis decides, and x or y ends below zero.
     */
    private void clampView(int dx, int dy)
    {
        while(viewport.x < 0)
            viewport.x += dx;
        while(viewport.y < 0)
            viewport.y += dy;
        while(viewport.x + viewport.width > level.mapWidth)
            viewport.x -= dx;
        while(viewport.y + viewport.height > level.mapHeight)
            viewport.y -= dy;
    }

    public final void moveBodyClamped(int index, int dx, int dy, int frame)
    {
        // The body moves first. Its frame rect for the given frame is then tested against the map,
        // and clampBody walks it back if any edge is out.
        bodies[index].move(dx, dy);
        if(bodies[index].getFrameLeft(bodies[index].posX, frame) < 0 ||
            bodies[index].getFrameTop(bodies[index].posY, frame) < 0 ||
            bodies[index].getFrameLeft(bodies[index].posX, frame) +
            bodies[index].getFrameWidth(frame) > level.mapWidth ||
            bodies[index].getFrameTop(bodies[index].posY, frame) +
            bodies[index].getFrameHeight(frame) > level.mapHeight)
        {
            clampBody(index, 1, 1);
        }
    }

    private void clampBody(int index, int dx, int dy)
    {
        // These bounds use posX as the centre and posY as the bottom of a frameWidth by
        // frameHeight box. Example: a frameWidth of 20 and a posX of 5 give a left edge of -5, so
        // the body moves right five times to posX 10.
        while(bodies[index].posX - (bodies[index].frameWidth >> 1) < 0)
            bodies[index].move(dx, 0);
        while(bodies[index].posY - bodies[index].frameHeight < 0)
            bodies[index].move(0, dy);
        while(bodies[index].posX + (bodies[index].frameWidth >> 1) > level.mapWidth)
            bodies[index].move(-dx, 0);
        // posY may equal mapHeight, so the bottom edge can rest exactly on the map's bottom.
        while(bodies[index].posY > level.mapHeight)
            bodies[index].move(0, -dy);
    }

    /**
     * Resolves overlap with solid rects for downward movement. stepX and stepY are used as
     * the body's x and y step: the body is pushed up out of the rect and slides sideways at half
     * its velocity. Type 1 never blocks, and type 2 stops blocking once its flag is 1.
     */
    public final void resolveTilesDown(int index, byte frame, byte collisionFrame)
    {
        // tempXVel carries the halved sideways step from the last push in this call. It starts at
        // 0, so if the first hit encloses the body horizontally, the body is lifted with no
        // sideways step left afterwards.
        int tempXVel = 0;
        // Each rect is tested against the body's current position. A push from one rect changes
        // what later rects see, so several pushes can happen in one call.
        for(int i = 0; i < level.collisionRects.length; i++)
        {
            // Types other than 0, 1 and 2 match no case and are ignored.
            switch(level.collisionRects[i][0])
            {
                case 0:
                case 1:
                case 2:
                    //type 1 never blocks, type 2 stops blocking once its flag is set
                    if((level.collisionRects[i][0] != 2 || level.collisionRects[i][1] != 1) &&
                        bodies[index].collidesWith(bodies[index].posX,
                        bodies[index].posY,
                        level.collisionRects[i][3],
                        level.collisionRects[i][4],
                        level.collisionRects[i][5],
                        level.collisionRects[i][6],
                        collisionFrame, 1) &&
                        level.collisionRects[i][0] != 1)
                    {
                        // For a body no wider than the rect, edges decide the side. A left edge at
                        // or before the rect's left slides left, and a right edge at or past the
                        // rect's right slides right. Otherwise the body is enclosed and only
                        // lifted.
                        if(bodies[index].getFrameWidth(frame) <= level.collisionRects[i][5])//player is narrower than the wall
                        {
                            if(bodies[index].getFrameLeft(bodies[index].posX, frame) <= level.collisionRects[i][3])//leading edge is in front
                            {
                                bodies[index].stepX = -bodies[index].velocity;
                            } else if(bodies[index].getFrameLeft(bodies[index].posX, frame) +
                                bodies[index].getFrameWidth(frame) <
                                level.collisionRects[i][3] + level.collisionRects[i][5])//trailing edge is behind
                            {
                                // The body lies entirely inside the rect's width. It is lifted
                                // straight up above the rect's top, then gets back the step from
                                // the earlier push, and the loop exits through the switch break.
                                bodies[index].stepX = 0;
                                bodies[index].stepY = -(bodies[index].getFrameTop(bodies[index].posY,
                                    collisionFrame) + bodies[index].getFrameHeight(collisionFrame) -
                                    level.collisionRects[i][4] + 1);

                                // Moving by exactly overlap+1 leaves a one-pixel gap. Example:
                                // bottom 105 against a top of 100 gives a move of -6.
                                bodies[index].move(bodies[index].stepX,
                                    bodies[index].stepY);
                                //tempXVel still holds the speed from the last push
                                bodies[index].stepX = tempXVel;
                                bodies[index].stepY = 0;
                                // If the body still overlaps any rect, this undoes the move just
                                // made. It needs stepX and stepY to still hold that move, but
                                // here they were already overwritten.
                                undoMoveIfBlocked(index, collisionFrame);
                                break;
                            } else
                            {
                                bodies[index].stepX = bodies[index].velocity;
                            }
                        } else if(bodies[index].getFrameLeft(bodies[index].posX, collisionFrame) +
                            (bodies[index].getFrameWidth(collisionFrame) >> 1) <=
                            level.collisionRects[i][3] +
                            (level.collisionRects[i][5] >> 1))
                        {
                            // For a body wider than the rect, the horizontal centres decide the
                            // side. A tie slides left.
                            bodies[index].stepX = -bodies[index].velocity;
                        } else
                        {
                            bodies[index].stepX = bodies[index].velocity;
                        }
                        // The arithmetic shift halves toward minus infinity, so a velocity of 3
                        // gives a step of -2 to the left but 1 to the right.
                        bodies[index].stepX = bodies[index].stepX >> 1;
                        // The lift is the overlap plus one, measured with the collision frame.
                        // Example: a bottom at 112 over a top at 100 gives -13, which leaves the
                        // bottom at 99.
                        bodies[index].stepY = -(bodies[index].getFrameTop(bodies[index].posY,
                            collisionFrame) + bodies[index].getFrameHeight(collisionFrame) -
                            level.collisionRects[i][4] + 1);

                        //move the body, then keep only its horizontal speed
                        tempXVel = bodies[index].stepX;
                        // stepX and stepY must still hold the applied move when
                        // undoMoveIfBlocked runs, so that it can undo it. That is why stepY is
                        // zeroed only after the move, and stepX is given back the same value.
                        bodies[index].move(bodies[index].stepX,
                            bodies[index].stepY);
                        bodies[index].stepX = tempXVel;
                        bodies[index].stepY = 0;
                        undoMoveIfBlocked(index, collisionFrame);
                    }
                    break;
            }
        }
    }

    /**
     * Same as the downward case, except the vertical push places the body's top one pixel below
     * the rect's bottom.
     */
    public final void resolveTilesUp(int index, int frame, int collisionFrame)
    {
        // tempXVel plays the same role here as in resolveTilesDown.
        int tempXVel = 0;
        for(int i = 0; i < level.collisionRects.length; i++)
        {
            switch(level.collisionRects[i][0])
            {
                case 0:
                case 1:
                case 2:
                    if((level.collisionRects[i][0] != 2 || level.collisionRects[i][1] != 1) &&
                        bodies[index].collidesWith(bodies[index].posX,
                        bodies[index].posY,
                        level.collisionRects[i][3],
                        level.collisionRects[i][4],
                        level.collisionRects[i][5],
                        level.collisionRects[i][6],
                        collisionFrame, 1) &&
                        level.collisionRects[i][0] != 1)
                    {
                        // The side is chosen by the same edge and centre tests as in the downward
                        // case. Only the vertical push differs.
                        if(bodies[index].getFrameWidth(frame) <= level.collisionRects[i][5])
                        {
                            if(bodies[index].getFrameLeft(bodies[index].posX, frame) <= level.collisionRects[i][3])
                            {
                                bodies[index].stepX = -bodies[index].velocity;
                            } else if(bodies[index].getFrameLeft(bodies[index].posX, frame) +
                                bodies[index].getFrameWidth(frame) <
                                level.collisionRects[i][3] + level.collisionRects[i][5])
                            {
                                bodies[index].stepX = 0;
                                // Example: a rect at y 100 with height 20 ends at 120. A body top
                                // at 115 gives a step of 6, which leaves the top at 121.
                                bodies[index].stepY = level.collisionRects[i][4] +
                                    level.collisionRects[i][6] -
                                    bodies[index].getFrameTop(bodies[index].posY,
                                        collisionFrame) + 1;

                                bodies[index].move(bodies[index].stepX,
                                    bodies[index].stepY);
                                //tempXVel still holds the speed from the last push
                                bodies[index].stepX = tempXVel;
                                bodies[index].stepY = 0;
                                undoMoveIfBlocked(index, collisionFrame);
                                break;
                            } else
                            {
                                bodies[index].stepX = bodies[index].velocity;
                            }
                        } else if(bodies[index].getFrameLeft(bodies[index].posX, collisionFrame) +
                            (bodies[index].getFrameWidth(collisionFrame) >> 1) <=
                            level.collisionRects[i][3] +
                            (level.collisionRects[i][5] >> 1))
                        {
                            bodies[index].stepX = -bodies[index].velocity;
                        } else
                        {
                            bodies[index].stepX = bodies[index].velocity;
                        }
                        // As in the downward case, halving rounds toward minus infinity, so a
                        // leftward slide is one pixel faster for odd velocities.
                        bodies[index].stepX = bodies[index].stepX >> 1;
                        bodies[index].stepY = level.collisionRects[i][4] +
                            level.collisionRects[i][6] -
                            bodies[index].getFrameTop(bodies[index].posY,
                                collisionFrame) + 1;

                        //move the body, then keep only its horizontal speed
                        tempXVel = bodies[index].stepX;
                        bodies[index].move(bodies[index].stepX,
                            bodies[index].stepY);
                        bodies[index].stepX = tempXVel;
                        bodies[index].stepY = 0;
                        undoMoveIfBlocked(index, collisionFrame);
                    }
                    break;
            }
        }
    }

    /**
     * Resolves rightward movement. The body is pushed left so its right edge sits one pixel before
     * the rect's left, and it slides vertically at half its velocity; x and y swap roles compared
     * with resolveTilesDown.
     */
    public final void resolveTilesRight(int index, int frame, int collisionFrame)
    {
        // tempYVel keeps the last halved vertical step, in the way tempXVel does for the vertical
        // cases.
        int tempYVel = 0;
        for(int i = 0; i < level.collisionRects.length; i++)
        {
            switch(level.collisionRects[i][0])
            {
                case 0:
                case 1:
                case 2:
                    if((level.collisionRects[i][0] != 2 || level.collisionRects[i][1] != 1) &&
                        bodies[index].collidesWith(bodies[index].posX,
                        bodies[index].posY,
                        level.collisionRects[i][3],
                        level.collisionRects[i][4],
                        level.collisionRects[i][5],
                        level.collisionRects[i][6],
                        collisionFrame, 1) &&
                        level.collisionRects[i][0] != 1)
                    {
                        // These are the vertical counterparts of the width tests in
                        // resolveTilesDown.
                        if(bodies[index].getFrameHeight(frame) <= level.collisionRects[i][6])
                        {
                            // For a body no taller than the rect, a top at or above the rect's top
                            // slides up, and a bottom at or below the rect's bottom slides down.
                            // Otherwise the body is enclosed and only pushed back horizontally.
                            if(bodies[index].getFrameTop(bodies[index].posY, frame) <= level.collisionRects[i][4])
                            {
                                bodies[index].stepY = -bodies[index].velocity;

                            } else if(bodies[index].getFrameTop(bodies[index].posY, frame) +
                                bodies[index].getFrameHeight(frame) <
                                level.collisionRects[i][4] + level.collisionRects[i][6])
                            {
                                // Example: a right edge at 210 against a rect left at 200 gives a
                                // step of -11, which leaves the right edge at 199.
                                bodies[index].stepX = -(bodies[index].getFrameLeft(bodies[index].posX,
                                collisionFrame) + bodies[index].getFrameWidth(collisionFrame) -
                                level.collisionRects[i][3] + 1);
                                bodies[index].stepY = 0;
                                bodies[index].move(bodies[index].stepX,
                                    bodies[index].stepY);
                                // After the enclosed push, stepX is cleared and stepY takes the
                                // last halved vertical step, mirroring the horizontal case.
                                bodies[index].stepX = 0;
                                //tempYVel still holds the speed from the last push
                                bodies[index].stepY = tempYVel;
                                undoMoveIfBlocked(index, collisionFrame);
                                break;
                            } else
                            {
                                bodies[index].stepY = bodies[index].velocity;
                            }
                        } else if(bodies[index].getFrameTop(bodies[index].posY, collisionFrame) +
                            (bodies[index].getFrameHeight(collisionFrame) >> 1) <=
                            level.collisionRects[i][4] +
                            (level.collisionRects[i][6] >> 1))
                        {
                            // For a body taller than the rect, the vertical centres decide the
                            // side. A tie slides up.
                            bodies[index].stepY = -bodies[index].velocity;
                        } else
                        {
                            bodies[index].stepY = bodies[index].velocity;
                        }
                        // Halving rounds toward minus infinity, so an upward slide of velocity 3
                        // is -2 and a downward one is 1.
                        bodies[index].stepY = bodies[index].stepY >> 1;
                        bodies[index].stepX = -(bodies[index].getFrameLeft(bodies[index].posX,
                            collisionFrame) + bodies[index].getFrameWidth(collisionFrame) -
                            level.collisionRects[i][3] + 1);

                        //move the body, then keep only its vertical speed
                        tempYVel = bodies[index].stepY;
                        bodies[index].move(bodies[index].stepX,
                            bodies[index].stepY);
                        bodies[index].stepX = 0;
                        bodies[index].stepY = tempYVel;
                        undoMoveIfBlocked(index, collisionFrame);
                    }
                    break;
            }
        }
    }

    /**
     * Resolves leftward movement. The body is pushed right so its left edge sits one pixel past
     * the rect's right, and it slides vertically at half its velocity.
     */
    public final void resolveTilesLeft(int index, int frame, int collisionFrame)
    {
        int tempYVel = 0;
        for(int i = 0; i < level.collisionRects.length; i++)
        {
            switch(level.collisionRects[i][0])
            {
                case 0:
                case 1:
                case 2:
                    if((level.collisionRects[i][0] != 2 || level.collisionRects[i][1] != 1) &&
                        bodies[index].collidesWith(bodies[index].posX,
                        bodies[index].posY,
                        level.collisionRects[i][3],
                        level.collisionRects[i][4],
                        level.collisionRects[i][5],
                        level.collisionRects[i][6],
                        collisionFrame, 1) &&
                        level.collisionRects[i][0] != 1)
                    {
                        if(bodies[index].getFrameHeight(frame) <= level.collisionRects[i][6])
                        {
                            if(bodies[index].getFrameTop(bodies[index].posY, frame) <= level.collisionRects[i][4])
                            {
                                bodies[index].stepY = -bodies[index].velocity;

                            } else if(bodies[index].getFrameTop(bodies[index].posY, frame) +
                                bodies[index].getFrameHeight(frame) <
                                level.collisionRects[i][4] + level.collisionRects[i][6])
                            {
                                // Example: a rect at x 200 with width 40 ends at 240. A left edge
                                // at 235 gives a step of 6, which leaves the left edge at 241.
                                bodies[index].stepX = level.collisionRects[i][3] +
                                    level.collisionRects[i][5] -
                                    bodies[index].getFrameLeft(bodies[index].posX,
                                    collisionFrame) + 1;
                                bodies[index].stepY = 0;
                                bodies[index].move(bodies[index].stepX,
                                    bodies[index].stepY);
                                bodies[index].stepX = 0;
                                //tempYVel still holds the speed from the last push
                                bodies[index].stepY = tempYVel;
                                undoMoveIfBlocked(index, collisionFrame);
                                break;
                            } else
                            {
                                bodies[index].stepY = bodies[index].velocity;
                            }
                        } else if(bodies[index].getFrameTop(bodies[index].posY,
                            collisionFrame) + (bodies[index].getFrameHeight(collisionFrame) >> 1) <=
                            level.collisionRects[i][4] +
                            (level.collisionRects[i][6] >> 1))
                        {
                            bodies[index].stepY = -bodies[index].velocity;
                        } else
                        {
                            bodies[index].stepY = bodies[index].velocity;
                        }
                        bodies[index].stepY = bodies[index].stepY >> 1;
                        bodies[index].stepX = level.collisionRects[i][3] +
                            level.collisionRects[i][5] -
                            bodies[index].getFrameLeft(bodies[index].posX,
                                collisionFrame) + 1;

                        //move the body, then keep only its vertical speed
                        tempYVel = bodies[index].stepY;
                        bodies[index].move(bodies[index].stepX,
                            bodies[index].stepY);
                        bodies[index].stepX = 0;
                        bodies[index].stepY = tempYVel;
                        undoMoveIfBlocked(index, collisionFrame);
                    }
                    break;
            }
        }
    }

    /**
     * Resolves movement down and right. For each blocking rect, the overlaps past the rect's left
     * and top are compared, and the body is pushed out along the axis needing the shorter move.
     * There is no sideways slide and no undo check.
     */
    public final void resolveTilesDownRight(int index, int collisionFrame)
    {
        int overlapX = 0, overlapY = 0;
        for(int i = 0; i < level.collisionRects.length; i++)
        {
            switch(level.collisionRects[i][0])
            {
                case 0:
                case 1:
                case 2:
                    if((level.collisionRects[i][0] != 2 || level.collisionRects[i][1] != 1) &&
                        bodies[index].collidesWith(bodies[index].posX,
                        bodies[index].posY,
                        level.collisionRects[i][3],
                        level.collisionRects[i][4],
                        level.collisionRects[i][5],
                        level.collisionRects[i][6],
                        collisionFrame, 1) &&
                        level.collisionRects[i][0] != 1)
                    {
                        overlapX = (bodies[index].getFrameLeft(bodies[index].posX,
                            collisionFrame)) + (bodies[index].getFrameWidth(collisionFrame))
                            - level.collisionRects[i][3];
                        overlapY = (bodies[index].getFrameTop(bodies[index].posY,
                            collisionFrame)) + (bodies[index].getFrameHeight(collisionFrame))
                            - level.collisionRects[i][4];
                        // Example: overlapX 8 and overlapY 3 push the body up by 4, while overlapX
                        // 2 and overlapY 5 push it left by 3. A tie pushes up.
                        if(overlapX >= overlapY)
                        {
                            //push the body out above the rect
                            bodies[index].stepX = 0;
                            bodies[index].stepY = -(bodies[index].getFrameTop(bodies[index].posY,
                                collisionFrame) + bodies[index].getFrameHeight(collisionFrame) -
                                level.collisionRects[i][4] + 1);

                        } else
                        {
                            //push the body out left of the rect
                            bodies[index].stepX = -(bodies[index].getFrameLeft(bodies[index].posX,
                                collisionFrame) +
                                bodies[index].getFrameWidth(collisionFrame) -
                                level.collisionRects[i][3] + 1);
                            bodies[index].stepY = 0;

                        }
                        // The push stays in stepX and stepY after the move, and later rects in the
                        // loop see the new position.
                        bodies[index].move(bodies[index].stepX, bodies[index].stepY);
                    }
                    break;
            }
        }
    }

    /**
     * Resolves movement up and right. The overlap past the rect's left is compared with the depth
     * below the rect's bottom.
     */
    public final void resolveTilesUpRight(int index, int collisionFrame)
    {
        int overlapX = 0, overlapY = 0;
        for(int i = 0; i < level.collisionRects.length; i++)
        {
            switch(level.collisionRects[i][0])
            {
                case 0:
                case 1:
                case 2:
                    if((level.collisionRects[i][0] != 2 || level.collisionRects[i][1] != 1) &&
                        bodies[index].collidesWith(bodies[index].posX,
                        bodies[index].posY,
                        level.collisionRects[i][3],
                        level.collisionRects[i][4],
                        level.collisionRects[i][5],
                        level.collisionRects[i][6],
                        collisionFrame, 1) &&
                        level.collisionRects[i][0] != 1)
                    {
                        overlapX = (bodies[index].getFrameLeft(bodies[index].posX,
                            collisionFrame)) + (bodies[index].getFrameWidth(collisionFrame))
                            - level.collisionRects[i][3];
                        // Here overlapY is the body's top minus the rect's bottom, which is
                        // negative while they overlap, so -overlapY is the depth from below.
                        overlapY = (bodies[index].getFrameTop(bodies[index].posY,
                            collisionFrame)) - (level.collisionRects[i][4] +
                            level.collisionRects[i][6]);
                        // Example: overlapX 8 and -overlapY 3 push the body down by 4. A tie also
                        // pushes down.
                        if(overlapX >= -overlapY)
                        {
                            //push the body out below the rect
                            bodies[index].stepX = 0;
                            bodies[index].stepY = level.collisionRects[i][4] +
                                level.collisionRects[i][6] -
                                bodies[index].getFrameTop(bodies[index].posY,
                                    collisionFrame) + 1;

                        } else
                        {
                            //push the body out left of the rect
                            bodies[index].stepX = -(bodies[index].getFrameLeft(bodies[index].posX,
                                collisionFrame) +
                                bodies[index].getFrameWidth(collisionFrame) -
                                level.collisionRects[i][3] + 1);
                            bodies[index].stepY = 0;
                        }
                        bodies[index].move(bodies[index].stepX, bodies[index].stepY);
                    }
                    break;
            }
        }
    }

    /**
     * Resolves movement down and left. The depth past the rect's right is compared with the depth
     * past its top.
     */
    public final void resolveTilesDownLeft(int index, int collisionFrame)
    {
        int overlapX = 0, overlapY = 0;
        for(int i = 0; i < level.collisionRects.length; i++)
        {
            switch(level.collisionRects[i][0])
            {
                case 0:
                case 1:
                case 2:
                    if((level.collisionRects[i][0] != 2 || level.collisionRects[i][1] != 1) &&
                        bodies[index].collidesWith(bodies[index].posX,
                        bodies[index].posY,
                        level.collisionRects[i][3],
                        level.collisionRects[i][4],
                        level.collisionRects[i][5],
                        level.collisionRects[i][6],
                        collisionFrame, 1) &&
                        level.collisionRects[i][0] != 1)
                    {
                        // overlapX is the rect's right edge minus the body's left edge, which is
                        // positive while they overlap.
                        overlapX = (-(bodies[index].getFrameLeft(bodies[index].posX,
                            collisionFrame) - (level.collisionRects[i][3] +
                            level.collisionRects[i][5])));

                        overlapY = ((bodies[index].getFrameTop(bodies[index].posY,
                            collisionFrame)) + (bodies[index].getFrameHeight(collisionFrame))
                            - level.collisionRects[i][4]);
                        // Example: overlapX 4 and overlapY 6 push the body right by 5. A tie
                        // pushes up.
                        if(overlapX >= overlapY)
                        {
                            //push the body out above the rect
                            bodies[index].stepX = 0;
                            bodies[index].stepY = -(bodies[index].getFrameTop(bodies[index].posY,
                                collisionFrame) + bodies[index].getFrameHeight(collisionFrame) -
                                level.collisionRects[i][4] + 1);

                        } else
                        {
                            //push the body out right of the rect
                            bodies[index].stepX = level.collisionRects[i][3] +
                                level.collisionRects[i][5] -
                                bodies[index].getFrameLeft(bodies[index].posX,
                                collisionFrame) + 1;
                            bodies[index].stepY = 0;

                        }
                        bodies[index].move(bodies[index].stepX, bodies[index].stepY);
                    }
                    break;
            }
        }
    }

    /**
     * Resolves movement up and left. Both depths are measured from the rect's far edges, the right
     * and the bottom.
     */
    public final void resolveTilesUpLeft(int index, int collisionFrame)
    {
        int overlapX = 0, overlapY = 0;
        for(int i = 0; i < level.collisionRects.length; i++)
        {
            switch(level.collisionRects[i][0])
            {
                case 0:
                case 1:
                case 2:
                    if((level.collisionRects[i][0] != 2 || level.collisionRects[i][1] != 1) &&
                        bodies[index].collidesWith(bodies[index].posX,
                        bodies[index].posY,
                        level.collisionRects[i][3],
                        level.collisionRects[i][4],
                        level.collisionRects[i][5],
                        level.collisionRects[i][6],
                        collisionFrame, 1) &&
                        level.collisionRects[i][0] != 1)
                    {
                        overlapX = -(bodies[index].getFrameLeft(bodies[index].posX,
                            collisionFrame) - (level.collisionRects[i][3] +
                            level.collisionRects[i][5]));
                        overlapY = (-(bodies[index].getFrameTop(bodies[index].posY,
                            collisionFrame) - (level.collisionRects[i][4] +
                            level.collisionRects[i][6])));

                        // Example: overlapX 3 and overlapY 3 tie, so the body is pushed down by 4.
                        // overlapX 2 and overlapY 7 push it right by 3.
                        if(overlapX >= overlapY)
                        {
                            //push the body out below the rect
                            bodies[index].stepX = 0;
                            bodies[index].stepY = level.collisionRects[i][4] +
                                level.collisionRects[i][6] -
                                bodies[index].getFrameTop(bodies[index].posY,
                                    collisionFrame) + 1;

                        } else
                        {
                            //push the body out right of the rect
                            bodies[index].stepX = level.collisionRects[i][3] +
                                level.collisionRects[i][5] -
                                bodies[index].getFrameLeft(bodies[index].posX,
                                collisionFrame) + 1;
                            bodies[index].stepY = 0;
                        }
                        bodies[index].move(bodies[index].stepX, bodies[index].stepY);
                    }
                    break;
            }
        }
    }

    /**
     * Every rect is checked regardless of type or flag, so a type 1 rect or an opened type 2 rect
     * also triggers the undo. Only the first hit counts.
     */
    private void undoMoveIfBlocked(int index, int collisionFrame)
    {
        for(int l = 0; l < level.collisionRects.length; l++)
        {
            if(bodies[index].collidesWith(bodies[index].posX,
                bodies[index].posY,//should be post-move
                level.collisionRects[l][3],
                level.collisionRects[l][4],
                level.collisionRects[l][5],
                level.collisionRects[l][6],
                collisionFrame, 1))
            {
                //if collides still, move the player back to the original position,
                //and exit the fix checking for this body
                bodies[index].move(-bodies[index].stepX, -bodies[index].stepY);
                bodies[index].stepX = 0;
                bodies[index].stepY = 0;
                return;
            }
        }
    }

    /**
     * Reserves one row per drawable. The callers must pass counts that add up to the layer-2
     * tiles, bodies, actor shots, one grenade, bullets and effects. buildDrawOrder assumes exactly that
     * layout and indexes past the end otherwise.
     */
    public final void allocateDrawOrder(int tileCount,
                                        int bodyCount,
                                        int actorShotCount,
                                        int grenadeCount,
                                        int bulletCount,
                                        int effectCount)
    {
        // Example: 10 tiles, 4 bodies, 6 actor shots, 1 grenade, 8 bullets and 3 effects give 32
        // rows. keptKeys is indexed by body index, not by row.
        drawOrder = new int[tileCount + bodyCount + actorShotCount + grenadeCount + bulletCount + effectCount][];
        keptKeys = new int[bodyCount];
        for(int i = 0; i < drawOrder.length; i++)
        {
            // Each row is allocated once here and then reused by buildDrawOrder. The sort swaps
            // row references, not their contents.
            drawOrder[i] = new int[3];
        }
    }

    /**
     * Fills the rows in a fixed block order, then sorts them by their key. The grenade takes exactly
     * one slot, between the actor shots and the bullets.
     */
    private void buildDrawOrder()
    {
        // The sort moves the rows, so each body's previous key is found by its kind and index.
        for(int i = 0; i < drawOrder.length; i++)
        {
            if(drawOrder[i][0] == 1)
            {
                // On the first call every row still holds kind 0, so keptKeys keeps its initial
                // values until one sort has run.
                keptKeys[drawOrder[i][1]] = drawOrder[i][2];
            }
        }
        // Before sorting, rows 0 to layer2Tiles.length-1 hold tiles in map order. Each tile row is
        // frame index, x, y, then transform.
        for(int i = 0; i < level.layer2Tiles.length; i++)
        {
            drawOrder[i][0] = 0;//tileType
            drawOrder[i][1] = i;//index within that type
            // Example: a tile at y 64 with a 32-pixel-high frame sorts at 96, level with a body
            // whose bottom is at 96.
            drawOrder[i][2] = level.layer2Tiles[i][2] +
                level.frames[level.layer2Tiles[i][0]].getHeight();//sort by the tile's bottom edge

        }

        for(int i = level.layer2Tiles.length; i < level.layer2Tiles.length + bodies.length;
            i++)
        {
            drawOrder[i][0] = 1;
            drawOrder[i][1] = i - level.layer2Tiles.length;
            // Category 4 with variant 1 or 3 sorts a full view height below its real position.
            // That places it after everything within one screen of it.
            if((bodies[i - level.layer2Tiles.length].category == 4 &&
                bodies[i - level.layer2Tiles.length].variant == 1) ||
                (bodies[i - level.layer2Tiles.length].category == 4 &&
                bodies[i - level.layer2Tiles.length].variant == 3 ))
            {
                drawOrder[i][2] = bodies[i - level.layer2Tiles.length].posY +
                    viewport.height;//drawn last
            } else if(bodies[i - level.layer2Tiles.length].category == 1 &&
                bodies[i - level.layer2Tiles.length].state == 4 &&
                (bodies[i - level.layer2Tiles.length].variant == 0 ||
                bodies[i - level.layer2Tiles.length].variant == 2))
            {
                //keep the previous sort key for these
                drawOrder[i][2] = keptKeys[i - level.layer2Tiles.length];
            } else
            {
                // Other bodies sort by posY, their bottom edge.
                drawOrder[i][2] = bodies[i - level.layer2Tiles.length].posY;
            }
        }

        for(int i = level.layer2Tiles.length + bodies.length;
            i < level.layer2Tiles.length + bodies.length + actorShots.length;
            i++)
        {
            drawOrder[i][0] = 2;
            drawOrder[i][1] = i - (level.layer2Tiles.length + bodies.length);
            drawOrder[i][2] = actorShots[i - (level.layer2Tiles.length + bodies.length)].posY;
        }

        // The grenade row's index is fixed. In the 32-row example it sits at row 10+4+6 = 20, and
        // the bullets start at 21.
        drawOrder[level.layer2Tiles.length + bodies.length + actorShots.length][0] = 3;
        drawOrder[level.layer2Tiles.length + bodies.length + actorShots.length][1] = 0;
        // The grenade sorts by its y even while it is inactive.
        drawOrder[level.layer2Tiles.length + bodies.length + actorShots.length][2] = grenade.y;

        for(int i = level.layer2Tiles.length + bodies.length + actorShots.length + 1;
            i < level.layer2Tiles.length + bodies.length + actorShots.length + 1 + bullets.length;
            i++)
        {
            drawOrder[i][0] = 4;
            drawOrder[i][1] = i - (level.layer2Tiles.length + bodies.length + actorShots.length + 1);
            drawOrder[i][2] = bullets[i - (level.layer2Tiles.length + bodies.length + actorShots.length + 1)].posY;
        }

        // Effects fill every remaining row, so their count follows from drawOrder.length rather
        // than from effects.length.
        for(int i = level.layer2Tiles.length + bodies.length + actorShots.length + 1 + bullets.length;
            i < drawOrder.length;
            i++)
        {
            drawOrder[i][0] = 5;
            drawOrder[i][1] = i - (level.layer2Tiles.length + bodies.length +
                actorShots.length + 1 + bullets.length);
            drawOrder[i][2] = effects[i - (level.layer2Tiles.length + bodies.length +
                actorShots.length + 1 + bullets.length)].posY;
        }

        //now sort
        int[] temp = null;
        // This is an exchange sort: after pass i, row i holds the smallest key among rows i
        // onward. A swap can carry a row past others with equal keys, so equal keys do not keep
        // their block order. With 32 rows it makes 496 comparisons.
        for(int i = 0; i < drawOrder.length; i++)
        {
            for(int j = i + 1; j < drawOrder.length; j++)
            {
                if(drawOrder[j][2] < drawOrder[i][2])
                {
                    temp = drawOrder[j];
                    drawOrder[j] = drawOrder[i];
                    drawOrder[i] = temp;
                }
            }
        }
    }

    public final boolean overlapsView(int posX, int posY, int width, int height,
                                       int pad)
    {
        // width and height act as extents on both sides of posX and posY, and pad widens the view
        // on all four sides. Example: with a view at x 100, width 176 and pad 0, an object at posX
        // 90 with width 12 reaches 102, which is past 100, so it counts; an object exactly
        // touching does not.
        if(posX + width > viewport.x - pad &&
            posX - width < viewport.x + viewport.width + pad &&
            posY + height > viewport.y - pad&&
            posY - height < viewport.y + viewport.height + pad)
        {
            return true;
        }
        return false;
    }

    /**
     * The order is the background fill, layer 1, shadows, pickups, then the depth-sorted layer 2,
     * then layer 3. buildDrawOrder runs even when layer 2 is not drawn.
     */
    public final void paint(Graphics g)
    {
        // The whole view is filled first, so areas without layer-1 tiles show this colour.
        g.setColor(255, 255, 206);
        // Here left and top are screen offsets and width and height are the view's size, as
        // they are throughout this class.
        g.fillRect(viewport.left, viewport.top, viewport.width, viewport.height);

        // Sprites and tiles below are drawn at their world position minus the view position,
        // without adding left and top.
        paintLayer1(g);
        paintShadows(g);
        paintPickups(g);
        // buildDrawOrder runs every frame, so drawOrder must have been sized by allocateDrawOrder
        // for the current array lengths.
        buildDrawOrder();
        if(level.layerCount > 1)//more than one layer
        {
            paintDrawOrder(g);
        }
        if(level.layerCount > 2)//3 layers
        {
            paintLayer3(g);
        }

        //frame the view
        g.setColor(0);
        // In MIDP drawRect covers width+1 by height+1 pixels, so the frame's right and bottom
        // lines fall one pixel past the fill.
        g.drawRect(viewport.left, viewport.top, viewport.width, viewport.height);
    }

    private void paintPickups(Graphics g)
    {
        // Every visible pickup is drawn with no test against the view, and Graphics clips whatever
        // falls outside.
        for(int i = 0; i < pickups.length; i++)
        {
            if(pickups[i].visible)
            {
                pickups[i].draw(g, pickups[i].posX - viewport.x,
                    pickups[i].posY - viewport.y);
            }
        }
    }

    /**
     * A tile is drawn if its top-left lies within the cull margin before the view. That is the
     * margin that lets tiles up to cullWidth by cullHeight overlap from the left or top.
     */
    private void paintLayer1(Graphics g)
    {
        // Example of the cull: with a view y of 100 and a cullHeight of 32, tiles whose y lies
        // from 68 to 100 plus the view height are kept, and x is tested the same way.
        for(int i = 0; i < level.layer1Tiles.length; i++)
        {
            //check if onscreen before transforming
            if(level.layer1Tiles[i][2] >= (viewport.y - level.cullHeight) &&
                level.layer1Tiles[i][2] <= (viewport.y + viewport.height) &&
                level.layer1Tiles[i][1] >= (viewport.x - level.cullWidth) &&
                level.layer1Tiles[i][1] <= (viewport.x + viewport.width))
            {
                // Transform 0 draws the image as is, 1 mirrors it, 2 mirrors it and rotates it by
                // 180 degrees, and 3 rotates it by 180 degrees. Any other value draws nothing. An
                // anchor of 0 is treated by MIDP as top-left.
                switch(level.layer1Tiles[i][3])
                {
                    case 0:
                        g.drawImage(level.frames[level.layer1Tiles[i][0]],
                            level.layer1Tiles[i][1] - viewport.x,
                            level.layer1Tiles[i][2] - viewport.y,
                            0);
                        // continue and break end this tile the same way, because the switch is the
                        // last statement in the loop body.
                        continue;
                    case 1:
                        g.drawRegion(level.frames[level.layer1Tiles[i][0]], 0, 0,
                            level.frames[level.layer1Tiles[i][0]].getWidth(),
                            level.frames[level.layer1Tiles[i][0]].getHeight(),
                            Sprite.TRANS_MIRROR,
                            level.layer1Tiles[i][1] - viewport.x,
                            level.layer1Tiles[i][2] - viewport.y,
                            0);
                        break;
                    case 2:
                        g.drawRegion(level.frames[level.layer1Tiles[i][0]], 0, 0,
                            level.frames[level.layer1Tiles[i][0]].getWidth(),
                            level.frames[level.layer1Tiles[i][0]].getHeight(),
                            Sprite.TRANS_MIRROR_ROT180,
                            level.layer1Tiles[i][1] - viewport.x,
                            level.layer1Tiles[i][2] - viewport.y,
                            0);
                        break;
                    case 3:
                        g.drawRegion(level.frames[level.layer1Tiles[i][0]], 0, 0,
                            level.frames[level.layer1Tiles[i][0]].getWidth(),
                            level.frames[level.layer1Tiles[i][0]].getHeight(),
                            Sprite.TRANS_ROT180,
                            level.layer1Tiles[i][1] - viewport.x,
                            level.layer1Tiles[i][2] - viewport.y,
                            0);
                        break;
                }
            }
        }
    }

    private void paintShadows(Graphics g)
    {
        for(int i = 0; i < level.shadows.length; i++)
        {
            // Only shadow types 1 and 2 are drawn, each with its own image. Shadows are not culled
            // against the view.
            switch(level.shadows[i][0])
            {
                case 1:
                    g.drawImage(level.shadowImages[0],
                        level.shadows[i][1] - viewport.x,
                        level.shadows[i][2] - viewport.y,
                        Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                    // The second shadow image is drawn at a fixed offset of (30,22) from its
                    // stored position.
                    g.drawImage(level.shadowImages[1],
                        level.shadows[i][1] + 30 - viewport.x,
                        level.shadows[i][2] + 22 - viewport.y,
                        Graphics.TOP | Graphics.LEFT);
                    break;
            }
        }
    }

    /**
     * Uses the same culling and transforms as layer 1, but runs after the sorted layer 2, so its
     * tiles cover everything else.
     */
    private void paintLayer3(Graphics g)
    {
        for(int i = 0; i < level.layer3Tiles.length; i++)
        {
            if(level.layer3Tiles[i][2] >= (viewport.y - level.cullHeight) &&
                level.layer3Tiles[i][2] <= (viewport.y + viewport.height) &&
                level.layer3Tiles[i][1] >= (viewport.x - level.cullWidth) &&
                level.layer3Tiles[i][1] <= (viewport.x + viewport.width))
            {
                switch(level.layer3Tiles[i][3])
                {
                    case 0:
                        g.drawImage(level.frames[level.layer3Tiles[i][0]],
                            level.layer3Tiles[i][1] - viewport.x,
                            level.layer3Tiles[i][2] - viewport.y,
                            0);
                        break;
                    case 1:
                        g.drawRegion(level.frames[level.layer3Tiles[i][0]], 0, 0,
                            level.frames[level.layer3Tiles[i][0]].getWidth(),
                            level.frames[level.layer3Tiles[i][0]].getHeight(),
                            Sprite.TRANS_MIRROR,
                            level.layer3Tiles[i][1] - viewport.x,
                            level.layer3Tiles[i][2] - viewport.y,
                            0);
                        break;
                    case 2:
                        g.drawRegion(level.frames[level.layer3Tiles[i][0]], 0, 0,
                            level.frames[level.layer3Tiles[i][0]].getWidth(),
                            level.frames[level.layer3Tiles[i][0]].getHeight(),
                            Sprite.TRANS_MIRROR_ROT180,
                            level.layer3Tiles[i][1] - viewport.x,
                            level.layer3Tiles[i][2] - viewport.y,
                            0);
                        break;
                    case 3:
                        g.drawRegion(level.frames[level.layer3Tiles[i][0]], 0, 0,
                            level.frames[level.layer3Tiles[i][0]].getWidth(),
                            level.frames[level.layer3Tiles[i][0]].getHeight(),
                            Sprite.TRANS_ROT180,
                            level.layer3Tiles[i][1] - viewport.x,
                            level.layer3Tiles[i][2] - viewport.y,
                            0);
                        break;
                }
            }
        }
    }

    /**
     * Rows come out in ascending key order, so a larger key is drawn later and appears in front.
     */
    private void paintDrawOrder(Graphics g)
    {
        for(int i = 0; i < drawOrder.length; i++)
        {
            switch(drawOrder[i][0])
            {
                // Only layer-2 tiles are culled here, with the same margins as paintLayer1. The
                // other kinds depend only on their own visible or active flag.
                case 0://tile Type
                    //check if onscreen before transforming
                    if(level.layer2Tiles[drawOrder[i][1]][2] >= (viewport.y - level.cullHeight) &&
                        level.layer2Tiles[drawOrder[i][1]][2] <= (viewport.y + viewport.height) &&
                        level.layer2Tiles[drawOrder[i][1]][1] >= (viewport.x - level.cullWidth) &&
                        level.layer2Tiles[drawOrder[i][1]][1] <= (viewport.x + viewport.width))
                    {
                        switch(level.layer2Tiles[drawOrder[i][1]][3])
                        {
                            case 0:
                                g.drawImage(level.frames[level.layer2Tiles[drawOrder[i][1]][0]],
                                    level.layer2Tiles[drawOrder[i][1]][1] - viewport.x,
                                    level.layer2Tiles[drawOrder[i][1]][2] - viewport.y,
                                    0);
                            break;
                            case 1:
                                g.drawRegion(level.frames[level.layer2Tiles[drawOrder[i][1]][0]], 0, 0,
                                    level.frames[level.layer2Tiles[drawOrder[i][1]][0]].getWidth(),
                                    level.frames[level.layer2Tiles[drawOrder[i][1]][0]].getHeight(),
                                    Sprite.TRANS_MIRROR,
                                    level.layer2Tiles[drawOrder[i][1]][1] - viewport.x,
                                    level.layer2Tiles[drawOrder[i][1]][2] - viewport.y,
                                    0);
                                break;
                            case 2:
                                g.drawRegion(level.frames[level.layer2Tiles[drawOrder[i][1]][0]], 0, 0,
                                    level.frames[level.layer2Tiles[drawOrder[i][1]][0]].getWidth(),
                                    level.frames[level.layer2Tiles[drawOrder[i][1]][0]].getHeight(),
                                    Sprite.TRANS_MIRROR_ROT180,
                                    level.layer2Tiles[drawOrder[i][1]][1] - viewport.x,
                                    level.layer2Tiles[drawOrder[i][1]][2] - viewport.y,
                                    0);
                                break;
                            case 3:
                                g.drawRegion(level.frames[level.layer2Tiles[drawOrder[i][1]][0]], 0, 0,
                                    level.frames[level.layer2Tiles[drawOrder[i][1]][0]].getWidth(),
                                    level.frames[level.layer2Tiles[drawOrder[i][1]][0]].getHeight(),
                                    Sprite.TRANS_ROT180,
                                    level.layer2Tiles[drawOrder[i][1]][1] - viewport.x,
                                    level.layer2Tiles[drawOrder[i][1]][2] - viewport.y,
                                    0);
                                break;
                        }
                    }
                    break;
                case 1://bodies
                    // Bodies are drawn at posX and posY relative to the view, and the body's draw
                    // method decides how that point maps onto its image.
                    if(bodies[drawOrder[i][1]].visible)
                    {
                        bodies[drawOrder[i][1]].draw(g,
                        bodies[drawOrder[i][1]].posX - viewport.x,
                        bodies[drawOrder[i][1]].posY - viewport.y);
                    }
                    break;
                case 2://actor shots
                    if(actorShots[drawOrder[i][1]].visible)
                    {
                        actorShots[drawOrder[i][1]].draw(g,
                        actorShots[drawOrder[i][1]].posX - viewport.x,
                        actorShots[drawOrder[i][1]].posY - viewport.y);
                    }
                    break;
                case 3://grenade
                    // The grenade row always carries index 0 and is skipped while the grenade is
                    // inactive.
                    if(grenade.active)
                    {
                        grenade.draw(g, grenade.x - viewport.x, grenade.y - viewport.y);
                    }
                    break;
                case 4://bullets
                    if(bullets[drawOrder[i][1]].visible)
                    {
                        bullets[drawOrder[i][1]].draw(g,
                            bullets[drawOrder[i][1]].posX - viewport.x,
                            bullets[drawOrder[i][1]].posY - viewport.y);
                    }
                    break;
                case 5://effects
                    if(effects[drawOrder[i][1]].visible)
                    {
                        effects[drawOrder[i][1]].draw(g,
                            effects[drawOrder[i][1]].posX - viewport.x,
                            effects[drawOrder[i][1]].posY - viewport.y);
                    }
                    break;
            }
        }
    }

    /**
     * Used by followBody for the gate rects. Unlike overlapsView, it takes x and y as the top-left
     * corner.
     */
    private boolean isOnScreen(int x, int y, int w, int h)
    {
        // Touching edges count as on screen. Example: a rect at x 80 with width 20 against a view
        // at x 100 gives 100 >= 100, so the result is true.
        if(y + h >= viewport.y && y <= viewport.y + viewport.height &&
            x + w >= viewport.x && x <= viewport.x + viewport.width )
        {
            return true;
        }
        return false;
    }
}
