/*
 * Runs one enemy actor in a fight scene. actionId picks the actor's kind, roleAction its current
 * state, and actionFrame counts the ticks spent in that state. Each tick, tickFrame calls
 * updateBehavior to move, strike or change state, then advanceFrame to store the frame id in
 * actionData and bump the counter, then updateDrawOffsets to derive the box and draw offsets for
 * that frame id. Hero blows come in through receiveHit: it checks the role's side of the hero with
 * isBehind, calls applyDamage, and picks a reaction state through setRoleAction, which also rolls
 * item drops. Kinds 10 to 19 and 30 share the static attackCharge and barCount, so every such role
 * alive at once reads and writes the same values.
 */
package game.scene;

import app.core.CollisionBox;
import app.core.MapRenderer;
import javax.microedition.lcdui.Graphics;

/**
 * Every field used here but not declared here is inherited from Arena: offsetX, offsetY, row, hp,
 * lastHp, facing, roleAction, actionFrame, actionData, actionId, noHit, hitBehind, speed, frame,
 * frameIndex, blinkTimer and others. The stepping, sprite, layer and bar helpers called through
 * super come from Arena as well. A role is set up, and set up again later, by calling spawn or
 * enterAction on it.
 */
public final class Role extends Arena {
    /**
     * Gates painting, hit tests and the whole tick. It is cleared when a death sequence ends, when
     * a common kind finishes its state 7 slide, or when a fleeing role passes the left of the
     * view. spawn and enterAction set it, and spawn can be reached through tickFrame's respawn.
     */
    public boolean active = false;
    /**
     * Slot counter shared by every role. spawn hands out its value when sharedSlot is true. It
     * then steps the counter by 1 through GameScreen.wrapValue within 0 and 6, so successive
     * shared spawns get consecutive slot numbers until the counter wraps.
     */
    protected static byte nextSlot;
    /**
     * Ticks spent in state 1, reset by setRoleAction whenever that state begins. Many walk paths
     * step only on even counts, so those roles move on every second tick, and a count above 32
     * ends the walk. tickFrame also reads its low bit when deciding whether an idle common role
     * engages.
     */
    private byte walkCount;
    /**
     * Walk direction as the blocking checks read it. 0 lowers row (isUpBlocked), 1 raises it
     * (isDownBlocked), 2 moves toward smaller x and 3 toward larger x. For 2 and 3 the tryStep
     * argument is derived from facing. It becomes -1 when the random picker finds every direction
     * closed.
     */
    private byte moveDir;
    /**
     * Set once the role notices the hero. Kinds 10 to 19 and 30 engage when their frame box tests
     * visible; other kinds engage on damage, on a random check while walking, or when isSameRow
     * holds. Only spawn and enterAction clear it. It gates the shared charge, the steering toward
     * the hero and the health bar.
     */
    private boolean engaged;
    /**
     * Direction of the state 7 slide: true adds to offsetX, false subtracts. setRoleAction fills
     * it from the hero's state and position when states 7 and 10 begin.
     */
    private boolean pushRight;
    /**
     * Index this role goes by. It tags the shots the role spawns as their owner and picks the
     * hazard spawned in applyDamage. updateDrawOffsets reads the enemies entry at this index for
     * kind 9, and tickFrame only revives roles whose slot is above 7. enterAction always uses 7.
     */
    private byte slot;
    /**
     * Static, so one counter serves every role of kinds 10 to 19 and 30. enterAction primes it to
     * the threshold getStep()<<2, which is 4 for these kinds. tickFrame adds one per engaged tick
     * while it is at or below 4, and entering state 5 sets it back to 0. A charged attack needs a
     * value above 4, so after each attack the counter must climb from 0 to 5, which takes five
     * engaged ticks.
     */
    private static byte attackCharge;
    /**
     * Static count of health segments still holding hp, for kinds 10 to 19 and 30. enterAction
     * sets 3, applyDamage lowers it by one when hp falls to the next segment boundary, and
     * paintBar uses it to choose which of the three rows is drawn partly filled.
     */
    private static byte barCount;
    /**
     * True only for roles placed by spawn with sharedSlot false. Such roles stop landing strikes
     * and switch to fleeing once GameScene.bossSpawned is set and GameScene.enemies[7] has no hp
     * left.
     */
    public boolean canFlee;
    /**
     * Counts ticks while the role is inactive. tickFrame revives the role on the tick the
     * pre-incremented value first exceeds 32. State 4 resets it to 0 as the role dies.
     */
    private byte respawnTimer;
    /**
     * roleAction that was in force when state 12 began. paintBody draws this state's layers
     * instead of state 12's.
     */
    private byte savedAction;
    /**
     * actionFrame at the moment state 12 began, paired with savedAction so the frozen pose keeps
     * its frame.
     */
    private int savedFrame;
    // the first element of each drop list is the number of drops that follow
    private static final byte[] DROP_LIST_A = new byte[]{5, 21, 17, 15, 18, 6};
    /**
     * Lists B, C and D use the same count-first layout. On death, state 4 scatters list B for kind
     * 11, C for kind 12 and D for kind 13, and list A for kind 10 and for kinds 14 to 19 and 30.
     */
    private static final byte[] DROP_LIST_B = new byte[]{6, 18, 21, 4, 4, 11, 5};
    private static final byte[] DROP_LIST_C = new byte[]{7, 18, 14, 17, 16, 21, 12, 12};
    private static final byte[] DROP_LIST_D = new byte[]{7, 18, 19, 17, 16, 21, 6, 6};
    /**
     * Weights of the first drop table, item indexes 0 to 12, summing to 100. setRoleAction tries
     * entry i with chanceOf(w, weight not yet passed). If chanceOf(a, b) succeeds a times in b,
     * every entry ends up with an overall share of w/100, and the last entry, reached with 10
     * left, is certain.
     */
    private static final byte[] ITEM_WEIGHTS_A = new byte[]{4, 7, 9, 6, 7, 9, 9, 3, 9, 9, 9, 9, 10};
    /**
     * Weights of the second table, items 14 to 22, which also sum to 100. The closing 40 is
     * therefore tried as 40 in 40 when the loop gets that far.
     */
    private static final byte[] ITEM_WEIGHTS_B = new byte[]{11, 10, 8, 6, 5, 3, 7, 10, 40};
    /**
     * offsetX before this tick's behaviour pass, for kinds 14 to 19 and 30. tickFrame hands it,
     * together with the new x, to GameScene.clampToWall.
     */
    private short savedX;
    /**
     * Lower and upper x of the span state 4 scatters drops over for kinds 14 to 19 and 30. They
     * are kept in fields while the span is ordered and moved into view.
     */
    private int dropMinX;
    private int dropMaxX;
    /**
     * prevFrameId and currentId record the last two actionData values seen by isOnScreen, for its
     * diagnostic print only.
     */
    private int prevFrameId;
    private int currentId;

    /**
     * Revives this role as kind actionId at (x, y). It restores full hp, sets frame 0 and
     * activates the role, then picks a sprite, entry state and first frame id per kind. It ends
     * with one pass of the tick pipeline, so actionData, actionFrame and the draw offsets agree
     * before the first paint. actionId and facing must be set beforehand, normally by
     * setTypeAndFacing.
     */
    protected final void spawn(boolean sharedSlot, int x, int y, int slotIndex) {
        // getMaxHp reads actionId, so the new kind's health is only correct if actionId was stored
        // before this call.
        this.hp = this.getMaxHp();
        this.actionFrame = 0;
        this.active = true;
        this.offsetX = (short) x;
        this.offsetY = (short) y;
        this.frameIndex = 0;
        super.snapToFloor();
        // With sharedSlot the slot comes from the static counter, otherwise from slotIndex. For
        // example, nextSlot 4 gives this role slot 4, and the counter then steps on for the next
        // shared spawn.
        this.slot = (byte) (sharedSlot ? (int) nextSlot : slotIndex);
        // On GameEngine.currentScreen 11 the counter also advances for roles given an explicit
        // slot.
        if (sharedSlot || GameEngine.currentScreen == 11) {
            nextSlot = (byte) GameScreen.wrapValue(false, nextSlot, 0, 6, 1);
        }

        // Explicitly slotted roles may flee later; shared-slot ones never do.
        this.canFlee = !sharedSlot;
        this.engaged = false;
        // Each kind loads its own sprite set and starts in state 0 (its entry sequence) or state 1
        // (walking), with a matching first frame id. Kinds without a case keep whatever roleAction
        // and actionData they already had.
        switch (this.actionId) {
            case 2:
            case 100:
                super.loadSprite(13, 260, true, 21, 23);
                // Kind 2 or 100 placed below the last map row starts in state 0, the upward climb
                // handled in updateBehavior, shows frame 261 and has its row pulled back to
                // mapRows. Otherwise it walks in on frame 266.
                this.setRoleAction(this.row > GameScene.mapRows ? (byte) 0 : (byte) 1);
                this.actionData = (short) (this.row > GameScene.mapRows ? 261 : 266);
                if (this.row > GameScene.mapRows) {
                    this.row = (byte) GameScene.mapRows;
                }
                break;
            case 3:
            case 101:
                super.loadSprite(11, 273, false, 24, 25);
                this.setRoleAction((byte) 1);
                this.actionData = 277;
                break;
            case 6:
                super.loadSprite(6, 284, false, 26, 27);
                this.setRoleAction((byte) 0);
                this.actionData = 287;
                break;
            case 7:
                super.loadSprite(10, 52, false, -1, -1);
                this.setRoleAction((byte) 0);
                this.actionData = 58;
                break;
            case 8:
            case 104:
                super.loadSprite(17, 79, false, -1, -1);
                this.setRoleAction((byte) 0);
                this.actionData = 81;
                break;
            case 9:
                super.loadSprite(17, 243, false, -1, -1);
                this.setRoleAction((byte) 0);
                this.actionData = 244;
                break;
            case 20:
            case 106:
                super.loadSprite(11, 309, false, -1, -1);
                this.setRoleAction((byte) 0);
                this.actionData = 316;
                break;
            case 21:
                super.loadSprite(12, 328, false, -1, -1);
                this.setRoleAction((byte) 0);
                this.actionData = 336;
                break;
            case 22:
                super.loadSprite(8, 320, false, -1, -1);
                this.setRoleAction((byte) 0);
                this.actionData = 326;
                break;
            default:
                break;
        }

        // One tick of behaviour, frame choice and offsets, in the same order tickFrame uses.
        this.updateBehavior();
        this.advanceFrame();
        this.updateDrawOffsets();
    }

    /**
     * Only records kind and facing. Call it before spawn, which reads actionId for health, sprite
     * and entry state.
     */
    protected final void setTypeAndFacing(byte id, boolean faceRight) {
        this.actionId = id;
        this.facing = faceRight;
    }

    /**
     * Places a role straight into state 5 with a frame id supplied by the caller. Kind 11 goes
     * through enterAction, which gives it slot 7 and primes the charge and bars, and it is then
     * given moveDir 2. Every other kind is set facing left (facing false) and spawned with
     * slotIndex, so its canFlee becomes true.
     */
    protected final void spawnAction(byte id, boolean flipped, int x, int y, byte variant, int data, int slotIndex) {
        switch (id) {
            case 11:
                this.enterAction(id, x, y);
                this.moveDir = 2;
                break;
            default:
                this.setTypeAndFacing(id, false);
                this.spawn(false, x, y, slotIndex);
                break;
        }

        // Overrides whatever entry state spawn or enterAction chose, so the role starts idle on
        // the given frame data.
        this.setActionData((byte) 5, data);
    }

    /**
     * Switches the state and the frame id together. The offsets are recomputed last because
     * updateDrawOffsets keys every case on actionData.
     */
    protected final void setActionData(byte action, int data) {
        this.setRoleAction(action);
        this.actionData = (short) data;
        this.updateDrawOffsets();
    }

    /**
     * Sets up a role in slot 7 at (x, y): full health, facing left, canFlee false, not engaged. It
     * primes the shared charge to the threshold, fills three health segments and sets blinkTimer
     * to -1. Kinds 14 to 19 and 30 load their sprite and start in state 5; other kinds keep their
     * old sprite and state. Kind 11 also reaches this method again from its flee state.
     */
    protected final void enterAction(byte id, int x, int y) {
        this.canFlee = false;
        this.actionId = id;
        this.facing = false;
        this.hp = this.getMaxHp();
        this.actionFrame = 0;
        this.active = true;
        this.offsetX = (short) x;
        this.offsetY = (short) y;
        this.frameIndex = 0;
        super.snapToFloor();
        // Slot 7 is the index the rest of the file reads as GameScene.enemies[7]: in the flee
        // checks, in canAttack, in tickFrame's respawn rule and on frame 101 of kind 14.
        this.slot = 7;
        this.engaged = false;
        // getStep() is 1 for kinds 10 to 19 and 30, so this sets the shared charge to 4. The next
        // engaged tick raises it to 5, which is enough for a charged attack.
        attackCharge = (byte) (this.getStep() << 2);
        barCount = 3;
        // Starts at -1 rather than 0; applyDamage sets it to 0 on every hit taken by these kinds.
        this.blinkTimer = -1;
        switch (this.actionId) {
            case 14:
                super.loadSprite(23, 96, false, -1, -1);
                this.setRoleAction((byte) 5);
                this.actionData = 106;
                break;
            case 15:
                super.loadSprite(14, 354, false, -1, -1);
                this.setRoleAction((byte) 5);
                this.actionData = 362;
                break;
            case 16:
                super.loadSprite(40, 13, false, -1, -1);
                this.setRoleAction((byte) 5);
                this.actionData = 49;
                break;
            case 17:
                super.loadSprite(23, 220, false, -1, -1);
                this.setRoleAction((byte) 5);
                this.actionData = 236;
                break;
            case 18:
                super.loadSprite(12, 290, false, -1, -1);
                this.setRoleAction((byte) 5);
                this.actionData = 296;
                break;
            case 19:
                super.loadSprite(13, 62, false, -1, -1);
                this.setRoleAction((byte) 5);
                this.actionData = 69;
                break;
            case 30:
                super.loadSprite(14, 340, false, -1, -1);
                this.setRoleAction((byte) 5);
                this.actionData = 348;
                break;
            default:
                break;
        }

        // Unlike spawn, no behaviour or frame pass runs here; only the offsets for the chosen
        // frame id are computed.
        this.updateDrawOffsets();
    }

    /**
     * Draws a single MapRenderer.backScene image under the role at offsetY + 41. The image is base
     * 58 or 59, one higher while the kind shows its lying frame. It is nudged per kind and skipped
     * when it cannot touch the visible rectangle.
     */
    public final void paint(Graphics graphics) {
        if (!this.active) {
            return;
        }
        // Kinds 2, 4, 5, 8, 100 and 104 draw nothing while in state 0. Kinds 10, 14, 17, 18, 19
        // and 30 use the second base image.
        boolean lightShadow = true;
        switch (this.actionId) {
            case 2:
            case 4:
            case 5:
            case 8:
            case 100:
            case 104:
                if (this.roleAction == 0) {
                    return;
                }
                break;
            case 10:
            case 14:
            case 17:
            case 18:
            case 19:
            case 30:
                lightShadow = false;
                break;
            default:
                break;
        }

        // Base image id; shadowId below adds 1 when actionData matches the kind's lying frame id.
        int imageId = lightShadow ? 58 : 59;
        int shiftX = 0;
        boolean lying = false;
        // Per kind: a horizontal nudge in pixels and the frame id counted as lying. For example,
        // kind 6 is nudged 12 px and lies on frame 284, and kind 16 is nudged 5 px and lies on
        // frame 14.
        switch (this.actionId) {
            case 2:
            case 100:
                shiftX = 2;
                lying = this.actionData == 260;
                break;
            case 3:
            case 101:
                shiftX = 6;
                lying = this.actionData == 273;
                break;
            case 6:
                shiftX = 12;
                lying = this.actionData == 284;
                break;
            case 7:
                lying = this.actionData == 55;
                break;
            case 8:
            case 104:
                shiftX = 0;
                lying = this.actionData == 87;
                break;
            case 9:
                shiftX = 0;
                lying = this.actionData == 250;
                break;
            case 14:
                lying = this.actionData == 104;
                break;
            case 16:
                shiftX = 5;
                lying = this.actionData == 14;
                break;
            case 20:
            case 106:
                shiftX = 0;
                break;
            case 21:
            case 22:
                shiftX = 0;
                break;
            default:
                break;
        }

        // The nudge is mirrored for a role facing right: kind 3's 6 px becomes -6.
        if (this.facing) {
            shiftX = -shiftX;
        }

        // Cull box 108 x 28 px, centred on the nudged x and spanning 14 px above and below
        // offsetY. When it misses GameScreen.drawRect nothing is drawn.
        GameScreen.bufferRect.setBounds(this.offsetX + shiftX - 54, this.offsetY - 14, 108, 28);
        if (!GameScreen.bufferRect.intersects(GameScreen.drawRect)) {
            return;
        }
        // A lying frame uses the image id right after the base one.
        int shadowId = imageId + (lying ? 1 : 0);
        switch (this.actionId) {
            case 16:
                switch (this.roleAction) {
                    case 13:
                        // Kind 16 in state 13 moves the image by 54 - speed, mirrored when facing
                        // right, so it follows the x offset updateDrawOffsets set for that frame.
                        // Anchor 3 is HCENTER | VCENTER in MIDP Graphics.
                        graphics.drawImage(MapRenderer.backScene.getImage(shadowId), this.offsetX + shiftX - GameScreen.drawRect.getLeft() + (this.facing ? this.speed - 54 : 54 - this.speed), this.offsetY - GameScreen.drawRect.getTop() + 41, 3);
                        return;
                    default:
                        graphics.drawImage(MapRenderer.backScene.getImage(shadowId), this.offsetX + shiftX - GameScreen.drawRect.getLeft(), this.offsetY - GameScreen.drawRect.getTop() + 41, 3);
                        return;
                }
            default:
                // World to screen: the draw rectangle's left and top are subtracted, and the image
                // is centred 41 px below offsetY.
                graphics.drawImage(MapRenderer.backScene.getImage(shadowId), this.offsetX + shiftX - GameScreen.drawRect.getLeft(), this.offsetY - GameScreen.drawRect.getTop() + 41, 3);
                return;
        }
    }

    /**
     * Enters a new state and applies that state's side effects. It snapshots the old state for 12,
     * sets moveDir for walking, sets hitBehind and pushRight, and toggles noHit. Last, if the role
     * has no hp and no other drop holds GameScene.busy, it may roll an item drop. Behaviour, hit
     * reactions and attack all call it, so most state changes pass through here.
     */
    protected final void setRoleAction(byte action) {
        // State 12 snapshots the interrupted state and frame before super.setRoleAction replaces
        // them; paintBody keeps drawing that snapshot.
        if (action == 12) {
            this.savedAction = this.roleAction;
            this.savedFrame = this.actionFrame;
        }

        super.setRoleAction(action);
        // The labels sort the cases. Leaving the switch normally clears hitBehind and then sets
        // noHit. break keepHitBehind skips only the clear. break flagsDone, or a return, skips
        // both steps.
        flagsDone: {
            keepHitBehind: {
                switch (this.roleAction) {
                    // States 0 and 4 keep hitBehind as it was and make the role unhittable.
                    case 0:
                    case 4:
                        break keepHitBehind;
                    case 1:
                        // State 1 picks moveDir. Scripted kinds 100, 102 and 104 head the way they
                        // face. Kinds 101, 103 and 106 go toward smaller x while x is above 240,
                        // and up a row otherwise. Other kinds outside their x limits head back
                        // inside; within them, an unengaged role draws a random direction from 0
                        // to 3.
                        switch (this.actionId) {
                            case 100:
                            case 102:
                            case 104:
                                this.moveDir = this.facing ? (byte) 3 : (byte) 2;
                                break;
                            case 101:
                            case 103:
                            case 106:
                                this.moveDir = this.offsetX > 240 ? (byte) 2 : (byte) 0;
                                break;
                            default:
                                if (this.isOutOfRange()) {
                                    this.moveDir = this.facing ? (byte) 3 : (byte) 2;
                                    break;
                                }
                                // An engaged role keeps its previous moveDir and relies on the
                                // steering in updateBehavior instead.
                                if (!this.engaged) {
                                    this.moveDir = (byte) GameScreen.randomInRange(0, 3);
                                }
                                break;
                        }
                        // A new walk restarts the tick count and makes the role hittable.
                        this.walkCount = 0;
                        this.noHit = false;
                        break flagsDone;
                    case 3:
                        // State 3 sets hitBehind from the hero's current state. Most straight
                        // blows compare facings: true when the role and the hero face opposite
                        // ways, false when they face the same way.
                        switch (GameScene.hero.roleAction) {
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 10:
                            case 14:
                                this.hitBehind = this.facing ^ GameScene.hero.facing;
                                break;
                            case 9:
                                switch (GameScene.hero.actionFrame) {
                                    case 8:
                                    case 12:
                                        // Hero state 9 reverses that rule on its frames 8 and 12.
                                        this.hitBehind = !(this.facing ^ GameScene.hero.facing);
                                        break;
                                    default:
                                        this.hitBehind = this.facing ^ GameScene.hero.facing;
                                        break;
                                }
                                break;
                            case 13:
                            case 15:
                            case 17:
                            case 18:
                                // Side-based blows give false at equal x, else facing XOR (role
                                // right of hero). A role facing right at x 200 with the hero at
                                // 150 gives true XOR true, which is false.
                                this.hitBehind = this.offsetX == GameScene.hero.offsetX ? false : this.facing ^ this.offsetX > GameScene.hero.offsetX;
                                break;
                            case 21:
                                this.hitBehind = !this.facing;
                                break;
                            case 22:
                                this.hitBehind = false;
                                break;
                            default:
                                break;
                        }
                        break flagsDone;
                    // State 5 empties the shared charge for kinds 10 to 19 and 30. Kind 11 at 30
                    // hp or less returns right here, so noHit stays as it was and no drop roll
                    // follows.
                    case 5:
                        switch (this.actionId) {
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                            case 30:
                                attackCharge = 0;
                                if (this.actionId == 11 && this.hp <= 30) {
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                        this.noHit = false;
                        break flagsDone;
                    // States 6 and 11 leave the switch: hitBehind is cleared and noHit set.
                    case 6:
                    case 11:
                        break;
                    // State 7 takes its slide side from the hero: his facing during his states 8
                    // to 10 and 24, or the role's side of him during 13, reversing its own facing
                    // when level. Kinds 10 to 19 and 30 are turned into state 10 by assigning
                    // roleAction directly, without another super call. All other kinds lose their
                    // hp, so their slide ends with deactivation and a drop roll happens right
                    // away.
                    case 7:
                        this.noHit = true;
                        switch (GameScene.hero.roleAction) {
                            case 8:
                            case 9:
                            case 10:
                            case 24:
                                this.pushRight = GameScene.hero.facing;
                                break;
                            case 13:
                                this.pushRight = this.offsetX == GameScene.hero.offsetX ? !this.facing : this.offsetX > GameScene.hero.offsetX;
                                break;
                            default:
                                break;
                        }
                        switch (this.actionId) {
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                            case 30:
                                this.roleAction = 10;
                                break;
                            default:
                                this.hp = 0;
                                break;
                        }
                        break flagsDone;
                    // State 8 counts as hit from behind, and the role is snapped onto the hero's y
                    // and row if they differ.
                    case 8:
                        this.hitBehind = true;
                        if (this.offsetY != GameScene.hero.offsetY) {
                            this.offsetY = GameScene.hero.offsetY;
                            this.row = GameScene.hero.row;
                        }
                        break flagsDone;
                    // State 10 picks the push side from the hero's state, then leaves the switch,
                    // so hitBehind is cleared and noHit set.
                    case 10:
                        switch (GameScene.hero.roleAction) {
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 10:
                            case 14:
                            case 23:
                                this.pushRight = GameScene.hero.facing;
                                break;
                            case 9:
                                // Hero state 9 uses his facing XOR whether the role lies on his
                                // facing side. Hero facing right with the role at larger x gives
                                // true XOR false, which is true.
                                this.pushRight = GameScene.hero.facing ^ (GameScene.hero.facing ? this.offsetX < GameScene.hero.offsetX : this.offsetX > GameScene.hero.offsetX);
                                break;
                            case 13:
                            case 15:
                            case 17:
                            case 18:
                            case 22:
                            case 28:
                                this.pushRight = this.offsetX == GameScene.hero.offsetX ? !this.facing : this.offsetX > GameScene.hero.offsetX;
                                break;
                            case 16:
                                // Hero state 16 measures against his shot in
                                // GameScene.bullets[hero.shotSlot] rather than his own x.
                                this.pushRight = this.offsetX == GameScene.bullets[GameScene.hero.shotSlot].posX ? !this.facing : this.offsetX > GameScene.bullets[GameScene.hero.shotSlot].posX;
                                break;
                            case 21:
                                this.pushRight = true;
                                break;
                            default:
                                break;
                        }
                        break;
                    // State 16 turns the role to run: kind 11 faces right, every other kind faces
                    // left with moveDir 2. Each turn shifts x by extentDifference()*8 toward the
                    // new facing, the same shift that accompanies every facing flip in this file.
                    case 16:
                        this.noHit = true;
                        switch (this.actionId) {
                            case 11:
                                if (!this.facing) {
                                    this.facing = true;
                                    this.offsetX += super.extentDifference() << 3;
                                }
                                break;
                            default:
                                if (this.facing) {
                                    this.facing = false;
                                    this.offsetX -= super.extentDifference() << 3;
                                }
                                this.moveDir = 2;
                                break;
                        }
                        break flagsDone;
                    default:
                        break flagsDone;
                }
                this.hitBehind = false;
            }
            this.noHit = true;
        }

        // a defeated common enemy may leave an item behind
        if (!GameScene.busy && this.hp <= 0) {
            // Kinds 10 to 15, 18, 19 and 30 and the scripted 100 to 104 and 106 return here
            // without a roll. The others roll only when the new state is 6, 7, 10 or 11.
            switch (this.actionId) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 18:
                case 19:
                case 30:
                case 100:
                case 101:
                case 102:
                case 103:
                case 104:
                case 106:
                    return;
                default:
                    switch (this.roleAction) {
                        case 6:
                        case 7:
                        case 10:
                        case 11: {
                            // One coin flip picks both the drop chance and which item table is
                            // used.
                            boolean firstTable = GameScreen.chanceOneIn(2);
                            int permille;
                            // Chance per thousand by kind, first-table value then second: kind 1
                            // is 12 or 14, kind 2 is 8 or 12, kind 3 is 4 or 10, kind 6 is 10 or
                            // 13. Every other kind gets 0.
                            switch (this.actionId) {
                                case 1:
                                    permille = firstTable ? 12 : 14;
                                    break;
                                case 2:
                                    permille = firstTable ? 8 : 12;
                                    break;
                                case 3:
                                    permille = firstTable ? 4 : 10;
                                    break;
                                case 6:
                                    permille = firstTable ? 10 : 13;
                                    break;
                                default:
                                    permille = 0;
                                    break;
                            }

                            // For example, kind 3 using the second table succeeds 10 times in
                            // 1000, if chanceOf(a, b) succeeds a times in b.
                            if (GameScreen.chanceOf(permille, 1000)) {
                                // busy stays set after this, so later deaths skip the roll for as
                                // long as it holds.
                                GameScene.busy = true;
                                // Missile.dropSlot names the GameScene.itemDrops entry that
                                // receives the item.
                                Missile drop = GameScene.itemDrops[Missile.dropSlot];
                                byte item;
                                picked: {
                                    // Walks the first table, with weightLeft holding the weight
                                    // not yet passed. Entry 0 is tried as 4 in 100; if it fails,
                                    // entry 1 is tried as 7 in 96, giving (96/100)*(7/96) = 7/100
                                    // overall, and so on down the table.
                                    if (firstTable) {
                                        int weightLeft = 100;
                                        for (int i = 0; i < ITEM_WEIGHTS_A.length; ++i) {
                                            if (GameScreen.chanceOf(ITEM_WEIGHTS_A[i], weightLeft)) {
                                                item = (byte) (i + 0);
                                                break picked;
                                            }
                                            weightLeft -= ITEM_WEIGHTS_A[i];
                                        }
                                    }
                                    // Reached for the second table, and also if the first loop
                                    // ends without a pick. Items 14 to 22 are tried the same way,
                                    // with 22 set first as the fallback.
                                    item = 22;
                                    int remaining = 100;
                                    for (int i = 0; i < ITEM_WEIGHTS_B.length; ++i) {
                                        if (GameScreen.chanceOf(ITEM_WEIGHTS_B[i], remaining)) {
                                            item = (byte) (i + 14);
                                            break;
                                        }
                                        remaining -= ITEM_WEIGHTS_B[i];
                                    }
                                }
                                // The drop is spawned at the role's own position; the last
                                // argument is false here, while the death scatter in state 4
                                // passes true.
                                drop.spawn(item, this.offsetX, this.offsetY, false);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    return;
            }
        }
    }

    /**
     * Pace factor: 1 for kinds 10 to 19 and 30, 2 for the rest. It sets the charge threshold
     * getStep()<<2 (4 or 8), the turn chance 1 in 1<<getStep() (1 in 2 or 1 in 4), and the random
     * engage chance in tickFrame.
     */
    private int getStep() {
        switch (this.actionId) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 30:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * Randomly turns the role toward the hero when it is looking away from him, and reports
     * whether it turned.
     */
    private boolean turnAround(boolean forced) {
        // facing XOR (x < hero x) is true exactly when the role faces away from the hero. The turn
        // then needs the chanceOneIn roll to succeed, and at equal x there is never a turn.
        if (this.offsetX != GameScene.hero.offsetX && this.facing ^ this.offsetX < GameScene.hero.offsetX && GameScreen.chanceOneIn(1 << this.getStep())) {
            this.facing = !this.facing;
            // The extentDifference()*8 shift toward the new facing accompanies the flip, as in
            // state 16 and the kind 100 turn.
            this.offsetX += this.facing ? super.extentDifference() << 3 : -(super.extentDifference() << 3);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Horizontal reach in pixels, compared against |x - hero x| by canHitTarget, isSameRow,
     * canAttack and the steering. It is chosen by kind, state and frame, so a strike's reach can
     * change over its frames. facingHero only matters to kinds 12 and 16. Kinds without a case get
     * 0, so they reach a hero only at the same x.
     */
    private int getRange(boolean facingHero) {
        switch (this.actionId) {
            case 1:
            case 20:
            case 22:
                return 32;
            case 2:
            case 8:
                return 40;
            case 3:
            case 4:
                return 48;
            case 5:
                // Kind 5's reach grows during frames 6 to 8 of state 2: 8 + 20*(frame-5) gives 28,
                // 48 and 68; every other case returns 88.
                if (this.roleAction == 2 && GameScreen.inRange(this.actionFrame, 6, 8)) {
                    return 8 + 20 * (this.actionFrame - 5);
                }

                return 88;
            case 6:
                // Kind 6 in state 2 narrows to 72 px on frames 6 and 9 and to 56 px on frames 7
                // and 8.
                if (this.roleAction == 2) {
                    switch (this.actionFrame) {
                        case 6:
                        case 9:
                            return 72;
                        case 7:
                        case 8:
                            return 56;
                        default:
                            break;
                    }
                }

                return 88;
            case 7:
            case 9:
                return 40;
            // Kind 11 reaches 80 in state 13; states 14 and 15 follow a per-frame curve, with
            // state 15 peaking at 120 on frame 9.
            case 11:
                switch (this.roleAction) {
                    case 13:
                        return 80;
                    case 14:
                        switch (this.actionFrame) {
                            case 3:
                                return 48;
                            case 4:
                            case 7:
                                return 72;
                            case 5:
                            case 6:
                                return 96;
                            default:
                                return 88;
                        }
                    case 15:
                        switch (this.actionFrame) {
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                                return 56;
                            case 7:
                                return 80;
                            case 8:
                                return 104;
                            case 9:
                                return 120;
                            default:
                                return 88;
                        }
                    default:
                        break;
                }
                return 88;
            case 12:
                switch (this.roleAction) {
                    case 13:
                        // Kind 12 in state 13 cycles every four frames: 56 or 48 on frame 0, 48 or
                        // 56 on frame 2 (the first value when facing the hero), and 40 on odd
                        // frames.
                        switch (this.actionFrame % 4) {
                            case 0:
                                if (facingHero) {
                                    return 56;
                                }

                                return 48;
                            case 2:
                                if (facingHero) {
                                    return 48;
                                }

                                return 56;
                            default:
                                return 40;
                        }
                    case 14:
                        if (facingHero) {
                            return 40;
                        }

                        return 32;
                    case 15:
                        // Kind 12 in state 15 widens step by step, from 64 at frames 8 to 10 up to
                        // 240 at frame 15, while canHitTarget widens its row band over the same
                        // frames.
                        switch (this.actionFrame) {
                            case 8:
                            case 9:
                            case 10:
                                return 64;
                            case 11:
                                return 96;
                            case 12:
                                return 120;
                            case 13:
                                return 144;
                            case 14:
                                return 168;
                            case 15:
                                return 240;
                            default:
                                return 32;
                        }
                    default:
                        return 88;
                }
            case 13:
                switch (this.roleAction) {
                    case 13:
                        // Kind 13 in state 13 pulses by frame, reaching 264 on frames 21 and 23
                        // and falling back to 96 outside the listed frames.
                        switch (this.actionFrame) {
                            case 5:
                            case 12:
                                return 128;
                            case 6:
                            case 8:
                            case 13:
                            case 15:
                            case 19:
                                return 160;
                            case 7:
                            case 9:
                            case 14:
                            case 16:
                            case 20:
                                return 200;
                            case 18:
                                return 120;
                            case 21:
                            case 23:
                                return 264;
                            case 22:
                                return 216;
                            default:
                                return 96;
                        }
                    case 15:
                        return 104;
                    default:
                        break;
                }
                return 96;
            case 14:
                switch (this.roleAction) {
                    case 13:
                        switch (this.actionFrame) {
                            case 7:
                            case 8:
                            case 9:
                                return 56;
                            default:
                                return 88;
                        }
                    case 14:
                        // Kind 14 in state 14 reaches 80 only on frames 9 to 19 and falls through
                        // to 88 otherwise.
                        if (this.actionFrame >= 9 && this.actionFrame <= 19) {
                            return 80;
                        }
                        break;
                    case 15:
                        switch (this.actionFrame) {
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                                return 80;
                            default:
                                return 88;
                        }
                    default:
                        break;
                }
                return 88;
            case 15:
                switch (this.roleAction) {
                    case 13:
                        return 68;
                    case 14:
                        return 68;
                    case 15:
                        return 110;
                    default:
                        return 88;
                }
            case 16:
                // Kind 16's reach depends on whether it faces the hero: 100 or 40 in state 15, 88
                // or 30 in other states.
                switch (this.roleAction) {
                    case 15:
                        if (facingHero) {
                            return 100;
                        }

                        return 40;
                    default:
                        if (facingHero) {
                            return 88;
                        }

                        return 30;
                }
            case 17:
                switch (this.roleAction) {
                    case 13:
                        return 200;
                    case 14:
                        return 100;
                    default:
                        return 120;
                }
            case 18:
            case 30:
                return 88;
            case 19:
                switch (this.roleAction) {
                    case 15:
                        return 110;
                    default:
                        return 88;
                }
            case 21:
                switch (this.roleAction) {
                    case 17:
                        return 96;
                    default:
                        return 32;
                }
            default:
                return 0;
        }
    }

    /**
     * True when the role faces the hero's side of it, or when both share the same x.
     */
    private boolean facingTarget() {
        if (this.offsetX == GameScene.hero.offsetX) {
            return true;
        } else if (this.offsetX < GameScene.hero.offsetX) {
            return this.facing;
        } else {
            return !this.facing;
        }
    }

    /**
     * Turns the role back toward its allowed x span [minX(), maxX()] and reports whether it is
     * outside that span. For example, x below minX sets facing right and returns true.
     */
    private boolean isOutOfRange() {
        if (this.offsetX < this.minX()) {
            this.facing = true;
        }

        if (this.offsetX > this.maxX()) {
            this.facing = false;
        }

        if (this.offsetX >= this.minX() && this.offsetX <= this.maxX()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Per kind and state, whether the hero is inside the current strike area. Most cases require
     * facing him, rows at most one apart, and |dx| within getRange(true). Some states drop the
     * distance test and reach any hero in the row band they face.
     */
    private boolean canHitTarget() {
        switch (this.actionId) {
            // Kind 10 in state 14 needs the full test. In state 15 the distance only counts on
            // frame 3; on other frames facing and rows are enough.
            case 10:
                switch (this.roleAction) {
                    case 14:
                        return this.facingTarget() && Math.abs(this.row - GameScene.hero.row) <= 1 && Math.abs(this.offsetX - GameScene.hero.offsetX) <= this.getRange(true);
                    case 15:
                        switch (this.actionFrame) {
                            case 3:
                                return this.facingTarget() && Math.abs(this.row - GameScene.hero.row) <= 1 && Math.abs(this.offsetX - GameScene.hero.offsetX) <= this.getRange(true);
                            default:
                                return this.facingTarget() && Math.abs(this.row - GameScene.hero.row) <= 1;
                        }
                    default:
                        return false;
                }
            case 11:
                return this.facingTarget() && Math.abs(this.row - GameScene.hero.row) <= 1 && Math.abs(this.offsetX - GameScene.hero.offsetX) <= this.getRange(true);
            // Kind 12 never tests facing. In state 15 its row band widens with the frame: 5 at
            // frames 8 to 10, then 8, 11, 14 and 17, and 30 at frame 15. Its reach comes from
            // getRange, told whether the role faces the hero.
            case 12: {
                int rowReach = 1;
                if (this.roleAction == 15) {
                    switch (this.actionFrame) {
                        case 8:
                        case 9:
                        case 10:
                            rowReach = 5;
                            break;
                        case 11:
                            rowReach = 8;
                            break;
                        case 12:
                            rowReach = 11;
                            break;
                        case 13:
                            rowReach = 14;
                            break;
                        case 14:
                            rowReach = 17;
                            break;
                        case 15:
                            rowReach = 30;
                            break;
                        default:
                            break;
                    }
                }

                return Math.abs(this.row - GameScene.hero.row) <= rowReach && Math.abs(this.offsetX - GameScene.hero.offsetX) <= this.getRange(this.facingTarget());
            }
            case 13:
                switch (this.roleAction) {
                    case 13:
                    case 14:
                        return this.facingTarget() && Math.abs(this.row - GameScene.hero.row) <= 1 && Math.abs(this.offsetX - GameScene.hero.offsetX) <= this.getRange(true);
                    case 15:
                        // Kind 13 in state 15 ignores facing but allows rows up to three apart.
                        return Math.abs(this.row - GameScene.hero.row) <= 3 && Math.abs(this.offsetX - GameScene.hero.offsetX) <= this.getRange(true);
                    default:
                        return false;
                }
            case 14:
                switch (this.roleAction) {
                    case 13:
                    case 14:
                    case 15:
                        return this.facingTarget() && Math.abs(this.row - GameScene.hero.row) <= 1 && Math.abs(this.offsetX - GameScene.hero.offsetX) <= this.getRange(true);
                    default:
                        return false;
                }
            case 15:
                switch (this.roleAction) {
                    case 13:
                        // Kind 15 in state 13 reaches any hero it faces within one row, at any
                        // distance.
                        return this.facingTarget() && Math.abs(this.row - GameScene.hero.row) <= 1;
                    case 14:
                    case 15:
                        return this.facingTarget() && Math.abs(this.row - GameScene.hero.row) <= 1 && Math.abs(this.offsetX - GameScene.hero.offsetX) <= this.getRange(true);
                    default:
                        return false;
                }
            case 16:
                return this.facingTarget() && Math.abs(this.row - GameScene.hero.row) <= 1 && Math.abs(this.offsetX - GameScene.hero.offsetX) <= this.getRange(true);
            case 17:
            case 18:
            case 19:
            case 30:
                switch (this.roleAction) {
                    case 13:
                    case 14:
                        // Kinds 17, 18, 19 and 30 likewise skip the distance in states 13 and 14
                        // and apply it in state 15.
                        return this.facingTarget() && Math.abs(this.row - GameScene.hero.row) <= 1;
                    case 15:
                        return this.facingTarget() && Math.abs(this.row - GameScene.hero.row) <= 1 && Math.abs(this.offsetX - GameScene.hero.offsetX) <= this.getRange(true);
                    default:
                        return false;
                }
            default:
                return false;
        }
    }

    /**
     * The trigger for ordinary strikes and charge attacks: the exact same row, within reach,
     * facing the hero, and the hero not finished.
     */
    private boolean isSameRow() {
        if (!GameScene.hero.finished && this.row == GameScene.hero.row && Math.abs(this.offsetX - GameScene.hero.offsetX) <= this.getRange(true) && this.facingTarget()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Per-tick state machine. It acts on the current roleAction and actionFrame and moves to the
     * next state through setRoleAction. It runs before advanceFrame, so the counter it tests
     * reflects the ticks already taken in the state. The outer switch is the method's last
     * statement, so break done and return both end the tick's behaviour.
     */
    private void updateBehavior() {
        done:
        switch (this.roleAction) {
            // State 0 is each kind's entry sequence; most kinds just wait for a frame limit and
            // then go idle (state 5).
            case 0:
                switch (this.actionId) {
                    // Kind 1 hops in. Frames 0 and 1 raise the body by frameIndex 24, then 16, and
                    // move it 16, then 24 px forward, 40 px in all. Frame 2 lands it and makes it
                    // hittable, frames 3 and 4 wait, and any frame after 4 goes idle.
                    case 1:
                        switch (this.actionFrame) {
                            case 0:
                                this.frameIndex = 24;
                                this.offsetX += this.facing ? 16 : -16;
                                break;
                            case 1:
                                this.frameIndex = 16;
                                this.offsetX += this.facing ? 24 : -24;
                                break;
                            case 2:
                                this.frameIndex = 0;
                                this.noHit = false;
                                break;
                            default:
                                if (this.actionFrame > 4) {
                                    this.setRoleAction((byte) 5);
                                    break;
                                }
                                return;
                        }
                        break done;
                    // Kind 2 or 100 climbs in. While above layerHeight with the way down blocked,
                    // it jumps the counter to 100, a short second phase. Otherwise it rises 8 px
                    // on every even frame and decrements row while above layerHeight.
                    case 2:
                    case 100:
                        if (this.actionFrame < 100) {
                            if (this.offsetY < GameScene.backdrop.currentGroup.layerHeight && this.isDownBlocked()) {
                                this.actionFrame = 100;
                                break done;
                            }

                            if (this.actionFrame > 0 && this.actionFrame % 2 == 0) {
                                this.offsetY -= 8;
                                if (this.offsetY < GameScene.backdrop.currentGroup.layerHeight) {
                                    this.row--;
                                    break done;
                                }
                            }
                            break;
                        }

                        // The second phase runs counters 100 to 103 (advanceFrame shows frame id
                        // 263 for it), and counters above 103 go idle.
                        if (this.actionFrame > 103) {
                            this.setRoleAction((byte) 5);
                            break done;
                        }
                        break;
                    case 4:
                        if (this.actionFrame > 17) {
                            this.setRoleAction((byte) 5);
                            break done;
                        }
                        break;
                    case 5:
                        if (this.actionFrame > 6) {
                            this.setRoleAction((byte) 5);
                            break done;
                        }
                        break;
                    // Kind 6 lunges 16, 16 and 8 px on frames 0 to 2 and goes idle after frame 8.
                    case 6:
                        switch (this.actionFrame) {
                            case 0:
                            case 1:
                                this.offsetX += this.facing ? 16 : -16;
                                break;
                            case 2:
                                this.offsetX += this.facing ? 8 : -8;
                                break;
                            default:
                                if (this.actionFrame > 8) {
                                    this.setRoleAction((byte) 5);
                                }
                                return;
                        }
                        break done;
                    case 7:
                        if (this.actionFrame > 7) {
                            this.setRoleAction((byte) 5);
                            break done;
                        }
                        break;
                    case 8:
                    case 104:
                        if (this.actionFrame > 5) {
                            this.setRoleAction((byte) 5);
                            break done;
                        }
                        break;
                    case 9:
                        if (this.actionFrame > 5) {
                            this.setRoleAction((byte) 5);
                            break done;
                        }
                        break;
                    case 20:
                    case 106:
                        if (this.actionFrame > 5) {
                            this.setRoleAction((byte) 5);
                            break done;
                        }
                        break;
                    case 21:
                    case 22:
                        if (this.actionFrame > 5) {
                            this.setRoleAction((byte) 5);
                            break done;
                        }
                        break;
                    default:
                        break;
                }
                return;
            // State 1 walks. Kinds 100 and 104, and kind 102 inside its limits, use the shared
            // tail after this switch. Kinds 101 and 106, and 103 inside its limits, run a short
            // scripted path. Every other kind runs the general walk with hero steering.
            case 1:
                switch (this.actionId) {
                    case 100:
                    case 104:
                        break;
                    // Kind 103 first walks back while outside its limits, then continues as 101.
                    case 103:
                        if (this.isOutOfRange()) {
                            this.walk(this.moveDir);
                            return;
                        }
                        // fall through
                    case 101:
                    case 106:
                        // Steps on even walkCount only. Heading left (moveDir 2), it walks until x
                        // is at most 240 and then idles, without counting. Otherwise walkCount
                        // counts up, turning down at 2 and idling at 4. From moveDir 0 that gives
                        // one step up on count 0 and one step down on count 2.
                        if (this.walkCount % 2 == 0) {
                            this.walk(this.moveDir);
                        }

                        if (this.moveDir == 2) {
                            if (this.offsetX <= 240) {
                                this.setRoleAction((byte) 5);
                                return;
                            }
                            break done;
                        }

                        switch (++this.walkCount) {
                            case 2:
                                this.moveDir = 1;
                                break done;
                            case 4:
                                this.setRoleAction((byte) 5);
                                break;
                            default:
                                break;
                        }
                        return;
                    // Kind 102 walks back while outside its limits; inside them it joins the
                    // shared tail.
                    case 102:
                        if (this.isOutOfRange()) {
                            this.walk(this.moveDir);
                            return;
                        }
                        break;
                    // General walk: count the tick, head back if outside the limits, otherwise
                    // maybe turn toward the hero. If the hero is lined up, strike; if not, steer,
                    // then step or pick an open direction, and go idle after 32 ticks.
                    default:
                        this.walkCount++;
                        if (this.isOutOfRange()) {
                            this.moveDir = this.facing ? (byte) 3 : (byte) 2;
                            this.walk(this.moveDir);
                        } else if (!this.turnAround(false)) {
                            // With the hero lined up, kinds 10 to 19 and 30 start a charged attack
                            // only when the shared charge is above the threshold, and otherwise
                            // keep walking. All other kinds go straight to state 2.
                            if (this.isSameRow()) {
                                switch (this.actionId) {
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 13:
                                    case 14:
                                    case 15:
                                    case 16:
                                    case 17:
                                    case 18:
                                    case 19:
                                    case 30:
                                        if (attackCharge > this.getStep() << 2) {
                                            // Charged attack choice: state 15 with chance 1 in 20
                                            // for kind 12 and 1 in 3 for the others, otherwise a
                                            // coin flip between states 13 and 14.
                                            this.setRoleAction(GameScreen.chanceOneIn(this.actionId == 12 ? 20 : 3) ? (byte) 15 : (GameScreen.chanceOneIn(2) ? (byte) 13 : (byte) 14));
                                            return;
                                        }
                                        break;
                                    default:
                                        this.setRoleAction((byte) 2);
                                        return;
                                }
                            }

                            // steer toward the hero's column or row
                            if (this.engaged && this.walkCount % 4 == 0 && this.facingTarget()) {
                                // A coin flip decides whether the x gap (when beyond reach) or the
                                // row difference is addressed first; the other is used only if the
                                // first needs nothing. For example, 100 px away with reach 40 and
                                // one row apart, heads steers horizontally and tails vertically.
                                if (GameScreen.chanceOneIn(2)) {
                                    if (Math.abs(this.offsetX - GameScene.hero.offsetX) > this.getRange(true)) {
                                        this.moveDir = this.offsetX > GameScene.hero.offsetX ? (byte) 2 : (byte) 3;
                                    } else if (this.row != GameScene.hero.row) {
                                        this.moveDir = this.row > GameScene.hero.row ? (byte) 0 : (byte) 1;
                                    }
                                } else if (this.row != GameScene.hero.row) {
                                    this.moveDir = this.row > GameScene.hero.row ? (byte) 0 : (byte) 1;
                                } else if (Math.abs(this.offsetX - GameScene.hero.offsetX) > this.getRange(true)) {
                                    this.moveDir = this.offsetX > GameScene.hero.offsetX ? (byte) 2 : (byte) 3;
                                }
                            }

                            // stepBlocked is true when the chosen direction is closed. For 2 and
                            // 3, tryStep receives facing or its inverse so the check looks along
                            // the absolute direction.
                            boolean stepBlocked = false;
                            switch (this.moveDir) {
                                case 0:
                                    stepBlocked = this.isUpBlocked();
                                    break;
                                case 1:
                                    stepBlocked = this.isDownBlocked();
                                    break;
                                case 2:
                                    stepBlocked = this.tryStep(this.facing);
                                    break;
                                case 3:
                                    stepBlocked = this.tryStep(!this.facing);
                                    break;
                                default:
                                    break;
                            }

                            // blockedMask gets one bit per closed direction (bit 0 for up through
                            // bit 3 for larger x), and openCount keeps the number still open.
                            if (stepBlocked) {
                                // pick a random direction among the open ones
                                byte blockedMask = 0;
                                boolean dirBlocked = false;
                                int openCount = 4;

                                // Probes all four directions with the same checks used for the
                                // chosen one.
                                for (int dir = 0; dir <= 3; ++dir) {
                                    switch (dir) {
                                        case 0:
                                            dirBlocked = this.isUpBlocked();
                                            break;
                                        case 1:
                                            dirBlocked = this.isDownBlocked();
                                            break;
                                        case 2:
                                            dirBlocked = this.tryStep(this.facing);
                                            break;
                                        case 3:
                                            dirBlocked = this.tryStep(!this.facing);
                                            break;
                                        default:
                                            break;
                                    }

                                    if (dirBlocked) {
                                        blockedMask |= 1 << dir;
                                        --openCount;
                                    }
                                }

                                // Picks uniformly among open directions in one pass: each open
                                // candidate is taken with chance 1 in (open ones not yet passed).
                                // With 0, 2 and 3 open, 0 wins 1/3, then 2 wins half of the rest,
                                // then 3 is certain, 1/3 each overall.
                                byte chosen = -1;
                                for (byte candidate = 0; candidate <= 3; ++candidate) {
                                    if ((blockedMask & 1 << candidate) == 0) {
                                        if (GameScreen.chanceOneIn(openCount--)) {
                                            chosen = candidate;
                                            break;
                                        }
                                    }
                                }
                                // With all four closed nothing is picked and moveDir becomes -1.
                                // No direction case handles -1, so the role takes no steps until
                                // moveDir is set again.
                                this.moveDir = chosen;
                            } else if (this.walkCount % 2 == 0) {
                                super.walk(this.moveDir);
                            }

                            // A walk lasts at most 32 counted ticks.
                            if (this.walkCount > 32) {
                                this.setRoleAction((byte) 5);
                            }
                        }

                        if (this.actionId == 15) {
                            return;
                        }
                        break done;
                }

                // Shared tail for kinds 100 and 104 and kind 102 inside its limits. On every
                // second tick the role steps along moveDir, unless the way ahead is closed, which
                // ends the walk. It goes idle after 32 ticks.
                if (this.walkCount % 2 == 0) {
                    if (this.tryStep(false)) {
                        this.setRoleAction((byte) 5);
                    } else {
                        this.walk(this.moveDir);
                    }
                }

                if (++this.walkCount > 32) {
                    this.setRoleAction((byte) 5);
                    return;
                }
                break;
            // State 2 is the ordinary strike. Kind 6 first lunges on frames 7, 8 and 9 by up to 4,
            // 2 and 1 steps, stopping at the first blocked step.
            case 2: {
                if (this.actionId == 6) {
                    switch (this.actionFrame) {
                        case 7:
                        case 8:
                        case 9:
                            for (int steps = this.actionFrame == 7 ? 4 : (this.actionFrame == 8 ? 2 : 1); steps > 0 && !super.tryStep(false); --steps) {
                                super.walk(this.facing ? (byte) 3 : (byte) 2);
                            }
                            break;
                        default:
                            break;
                    }
                }

                // canAttack is read before attack(), which checks it again itself. Kind 21 uses
                // the result to enter its hold state 17 with hero.enabled cleared.
                boolean hit = this.canAttack();
                this.attack();
                if (this.actionId == 21 && hit) {
                    GameScene.hero.enabled = false;
                    this.setRoleAction((byte) 17);
                    return;
                }

                // The strike ends, back to idle, after frame 9.
                if (this.actionFrame > 9) {
                    this.setRoleAction((byte) 5);
                    return;
                }
                break;
            }
            // States 3 and 9 are hit reactions. While within 48 px of the hero, the role is
            // stepped once per tick along the hero's facing if tryStep finds the way open. State 9
            // always does this; state 3 only while the hero is in his state 10. After frame 2 the
            // role goes idle.
            case 3:
            case 9:
                if ((this.roleAction != 3 || GameScene.hero.roleAction == 10) && Math.abs(this.offsetX - GameScene.hero.offsetX) <= 48 && !this.tryStep(this.facing ^ GameScene.hero.facing)) {
                    this.walk(GameScene.hero.facing ? (byte) 3 : (byte) 2);
                }

                if (this.actionFrame > 2) {
                    this.setRoleAction((byte) 5);
                    return;
                }
                break;
            // State 4 is dying. On frame 8, kinds 10 to 19 and 30 spawn five shots of kind 38 into
            // playerShots 0 to 4, owned by this slot, while other kinds disappear at once.
            case 4:
                if (this.actionFrame == 8) {
                    switch (this.actionId) {
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 30:
                            for (byte i = 0; i < 5; ++i) {
                                GameScene.playerShots[i].spawn(false, (byte) 38, i, this.slot);
                            }
                            break;
                        default:
                            this.active = false;
                            break;
                    }
                }

                // After frame 13 the role deactivates, resets respawnTimer and scatters its drop
                // list.
                if (this.actionFrame > 13) {
                    this.active = false;
                    this.respawnTimer = 0;
                    switch (this.actionId) {
                        case 10:
                            // Each listed drop lands at a random x over the role's body, from
                            // offsetX minus one side's extent*8 to offsetX plus the other side's
                            // extent*8. The left and right extents swap with facing.
                            for (int i = 1; i <= DROP_LIST_A[0]; ++i) {
                                GameScene.itemDrops[Missile.dropSlot].spawn(DROP_LIST_A[i], GameScreen.randomInRange(this.offsetX - ((this.facing ? super.leftExtent() : super.rightExtent()) << 3), this.offsetX + ((this.facing ? super.rightExtent() : super.leftExtent()) << 3)), this.offsetY, true);
                            }
                            break done;
                        case 11:
                            for (int i = 1; i <= DROP_LIST_B[0]; ++i) {
                                GameScene.itemDrops[Missile.dropSlot].spawn(DROP_LIST_B[i], GameScreen.randomInRange(this.offsetX - ((this.facing ? super.leftExtent() : super.rightExtent()) << 3), this.offsetX + ((this.facing ? super.rightExtent() : super.leftExtent()) << 3)), this.offsetY, true);
                            }
                            break done;
                        case 12:
                            for (int i = 1; i <= DROP_LIST_C[0]; ++i) {
                                GameScene.itemDrops[Missile.dropSlot].spawn(DROP_LIST_C[i], GameScreen.randomInRange(this.offsetX - ((this.facing ? super.leftExtent() : super.rightExtent()) << 3), this.offsetX + ((this.facing ? super.rightExtent() : super.leftExtent()) << 3)), this.offsetY, true);
                            }
                            break done;
                        case 13:
                            for (int i = 1; i <= DROP_LIST_D[0]; ++i) {
                                GameScene.itemDrops[Missile.dropSlot].spawn(DROP_LIST_D[i], GameScreen.randomInRange(this.offsetX - ((this.facing ? super.leftExtent() : super.rightExtent()) << 3), this.offsetX + ((this.facing ? super.rightExtent() : super.leftExtent()) << 3)), this.offsetY, true);
                            }
                            break;
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 30:
                            // Kinds 14 to 19 and 30 store the span in fields, order it, and move
                            // it into the view if the role died outside it.
                            this.dropMinX = this.offsetX - ((this.facing ? super.leftExtent() : super.rightExtent()) << 3);
                            this.dropMaxX = this.offsetX + ((this.facing ? super.rightExtent() : super.leftExtent()) << 3);
                            // Swaps the two bounds without a temporary. For example, 300 and 200
                            // become 500 and 300 after two steps, and 200 and 300 after the third.
                            if (this.dropMinX > this.dropMaxX) {
                                this.dropMinX += this.dropMaxX;
                                this.dropMaxX = this.dropMinX - this.dropMaxX;
                                this.dropMinX -= this.dropMaxX;
                            }

                            // A role that died left of the view drops between viewLeft + 20 and
                            // viewLeft + 40; one that died right of it is anchored at viewRight -
                            // 10.
                            if (this.offsetX < Arena.viewLeft || this.offsetX > Arena.viewRight) {
                                if (this.offsetX < Arena.viewLeft) {
                                    this.dropMinX = Arena.viewLeft + 20;
                                    this.dropMaxX = this.dropMinX + 20;
                                } else if (this.offsetX > Arena.viewRight) {
                                    this.dropMinX = Arena.viewRight - 10;
                                    this.dropMaxX = this.dropMinX - 20;
                                }
                            }

                            // All these kinds scatter list A.
                            for (int i = 1; i <= DROP_LIST_A[0]; ++i) {
                                GameScene.itemDrops[Missile.dropSlot].spawn(DROP_LIST_A[i], GameScreen.randomInRange(this.dropMinX, this.dropMaxX), this.offsetY, true);
                            }
                            break done;
                        default:
                            break;
                    }
                    return;
                }
                break;
            // State 5 decides what comes next. Kinds 10 to 19 and 30 fall through to the
            // charged-attack check after the switch. Scripted kinds walk again after frame 16.
            // Others flee, strike or walk.
            case 5: {
                switch (this.actionId) {
                    case 10:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 30:
                        break;
                    case 11:
                        // Kind 11 at 30 hp or less and left of x 1600 runs off into state 16;
                        // applyDamage never leaves it below 1 hp.
                        if (this.offsetX < 1600 && this.hp <= 30) {
                            this.setRoleAction((byte) 16);
                            return;
                        }
                        break;
                    case 100:
                    case 102:
                    case 104:
                        if (this.actionFrame == 8) {
                            // On frame 8, kinds 100, 102 and 104 turn to face x 88: facing flips
                            // when (x < 88) XOR facing is true. For example, x 40 facing left
                            // flips to face right.
                            if (this.offsetX < 88 ^ this.facing) {
                                this.facing = !this.facing;
                                this.offsetX += this.facing ? super.extentDifference() << 3 : -(super.extentDifference() << 3);
                                return;
                            }
                            break done;
                        }

                        if (this.actionFrame > 16) {
                            this.setRoleAction((byte) 1);
                            return;
                        }
                        break done;
                    case 101:
                    case 103:
                    case 106:
                        if (this.actionFrame > 16) {
                            this.setRoleAction((byte) 1);
                            return;
                        }
                        break done;
                    default:
                        // Roles with canFlee run once GameScene.bossSpawned is set and enemies[7]
                        // has no hp left.
                        if (this.canFlee && GameScene.bossSpawned && GameScene.enemies[7].hp <= 0) {
                            this.setRoleAction((byte) 16);
                            return;
                        }
                        // A hero lined up within reach gets an ordinary strike; otherwise the role
                        // walks again after frame 16.
                        if (this.isSameRow()) {
                            this.setRoleAction((byte) 2);
                            return;
                        }
                        if (this.actionFrame > 16) {
                            this.setRoleAction((byte) 1);
                            return;
                        }
                        break done;
                }

                // Kinds 10 to 19 and 30 need the hero lined up and the shared charge above
                // getStep()<<2, that is above 4, before a charged attack.
                if (this.isSameRow() && attackCharge > this.getStep() << 2) {
                    this.setRoleAction(GameScreen.chanceOneIn(this.actionId == 12 ? 20 : 3) ? (byte) 15 : (GameScreen.chanceOneIn(2) ? (byte) 13 : (byte) 14));
                    return;
                }

                if (this.actionFrame > 16) {
                    this.setRoleAction((byte) 1);
                    return;
                }

                // While idle these kinds may turn toward the hero on any tick.
                this.turnAround(false);
                return;
            }
            // State 6 is a scripted launch. frameIndex raises the body to 40 and 56 on frames 0
            // and 1, brings it down through 48 and 32 on frames 9 and 10, and lands it with an
            // effect on frame 11. It then bounces 5, 4, 0, 3, 0 over frames 13 to 17. Frame 20
            // turns to dying if hp is gone, and frame 21 goes idle.
            case 6:
                switch (this.actionFrame) {
                    case 0:
                        this.frameIndex = 40;
                        break done;
                    case 1:
                        this.frameIndex = 56;
                        // Unless the hero is in state 8 or 19 on frame 1, the rise is cut short by
                        // setting the counter to 7; advanceFrame then continues from 8.
                        if (GameScene.hero.roleAction != 8 && GameScene.hero.roleAction != 19) {
                            this.actionFrame = 7;
                            break done;
                        }
                        break;
                    case 9:
                        this.frameIndex = 48;
                        break done;
                    case 10:
                        this.frameIndex = 32;
                        break done;
                    case 11:
                        this.spawnEffect();
                        // fall through
                    case 15:
                    case 17:
                        this.frameIndex = 0;
                        break done;
                    case 13:
                        this.frameIndex = 5;
                        break done;
                    case 14:
                        this.frameIndex = 4;
                        break done;
                    case 16:
                        this.frameIndex = 3;
                        break done;
                    case 20:
                        if (this.hp <= 0) {
                            this.setRoleAction((byte) 4);
                            break done;
                        }
                        break;
                    case 21:
                        this.setRoleAction((byte) 5);
                        break;
                    default:
                        break;
                }
                return;
            // State 7 slides the role 40 px per tick toward pushRight on frames 1 to 12, 480 px in
            // all. It lifts the body by 20, 16 and 12 on frames 1 to 3 and drops the 48 back on
            // frame 12, where a role with no hp is removed.
            case 7:
                if (this.actionFrame > 0 && this.actionFrame < 13) {
                    this.offsetX += this.pushRight ? 40 : -40;
                }

                switch (this.actionFrame) {
                    case 1:
                    case 2:
                    case 3:
                        this.frameIndex += 24 - (this.actionFrame << 2);
                        break done;
                    case 12:
                        this.frameIndex -= 48;
                        if (this.hp <= 0) {
                            this.active = false;
                        }
                        break;
                    default:
                        break;
                }
                return;
            // State 8 puts the role 48 px in front of the hero, facing him, on frame 1, moves it
            // 16 px closer on frame 2, and goes idle after frame 10.
            case 8:
                switch (this.actionFrame) {
                    case 1:
                        this.facing = !GameScene.hero.facing;
                        this.offsetX = (short) (GameScene.hero.offsetX + (this.facing ? -48 : 48));
                        return;
                    case 2:
                        this.offsetX += this.facing ? 16 : -16;
                        return;
                    default:
                        if (this.actionFrame > 10) {
                            this.setRoleAction((byte) 5);
                            return;
                        }
                        break;
                }
                break;
            // State 10 knocks the role down: frameIndex 6, 9, 6 on frames 0 to 2, an effect on
            // frame 3, then 3, 2, 0. Frame 7 turns to dying if hp is gone, and frame 10 goes idle.
            case 10:
                switch (this.actionFrame) {
                    case 0:
                    case 2:
                        this.frameIndex = 6;
                        break done;
                    case 1:
                        this.frameIndex = 9;
                        break done;
                    case 3:
                        this.spawnEffect();
                        break done;
                    case 4:
                        this.frameIndex = 3;
                        break done;
                    case 5:
                        this.frameIndex = 2;
                        break done;
                    case 6:
                        this.frameIndex = 0;
                        break done;
                    case 7:
                        if (this.hp <= 0) {
                            this.setRoleAction((byte) 4);
                            break done;
                        }
                        break;
                    case 10:
                        this.setRoleAction((byte) 5);
                        break;
                    default:
                        break;
                }
                return;
            // State 11 spawns the effect on its first frame, checks for death on frame 12 and goes
            // idle after frame 16.
            case 11:
                switch (this.actionFrame) {
                    case 0:
                        this.spawnEffect();
                        return;
                    case 12:
                        if (this.hp <= 0) {
                            this.setRoleAction((byte) 4);
                            return;
                        }
                        break;
                    default:
                        if (this.actionFrame > 16) {
                            this.setRoleAction((byte) 5);
                            return;
                        }
                        break;
                }
                break;
            // State 12 holds until its counter passes 142. advanceFrame only counts ticks on which
            // GameScene.hero.wasHit is set, so the hold can last much longer than 142 ticks.
            case 12:
                if (this.actionFrame > 142) {
                    this.setRoleAction((byte) 5);
                    return;
                }
                break;
            // States 13, 14 and 15 are the charged attacks of kinds 10 to 19 and 30. Each sets
            // noHit on a start frame, hits through canHitTarget and attack within a frame window,
            // and goes idle after a last frame.
            case 13:
                switch (this.actionId) {
                    case 10:
                        // Kind 10 in state 13 spawns six shots of kind 33 on frame 6. The state
                        // then lasts while any playerShots entry is active, calling attack each
                        // tick, and goes idle once all are gone.
                        if (this.actionFrame >= 6) {
                            if (this.actionFrame == 6) {
                                this.noHit = true;
                                for (byte i = 0; i < 6; ++i) {
                                    GameScene.playerShots[i].spawn(false, (byte) 33, i, this.slot);
                                }
                            }

                            boolean shotActive = false;
                            for (int i = 0; i < GameScene.playerShots.length; ++i) {
                                if (GameScene.playerShots[i].active) {
                                    shotActive = true;
                                    break;
                                }
                            }

                            if (shotActive) {
                                this.attack();
                                break done;
                            }

                            this.setRoleAction((byte) 5);
                            break done;
                        }
                        break;
                    case 11:
                        if (this.actionFrame > 2) {
                            if (this.actionFrame == 3) {
                                this.noHit = true;
                            }

                            // Kind 11 advances 3 steps on frames 4 and 5, 2 on frame 6 and 1 on
                            // frame 7, stopping at a blocked step. It strikes on any frame the
                            // hero is in reach and goes idle after frame 9.
                            for (int steps = this.actionFrame == 7 ? 1 : (this.actionFrame == 6 ? 2 : (GameScreen.inRange(this.actionFrame, 4, 5) ? 3 : 0)); steps > 0 && !super.tryStep(false); --steps) {
                                super.walk(this.facing ? (byte) 3 : (byte) 2);
                            }

                            if (this.canHitTarget()) {
                                this.attack();
                            }

                            if (this.actionFrame > 9) {
                                this.setRoleAction((byte) 5);
                                break done;
                            }
                        }
                        break;
                    case 12:
                        if (this.actionFrame == 1) {
                            this.noHit = true;
                        }

                        // Kind 12 moves one step per tick while the way is open. The end check
                        // after frame 7 runs before the strike check, so no strike lands past that
                        // frame.
                        if (!super.tryStep(false)) {
                            super.walk(this.facing ? (byte) 3 : (byte) 2);
                        }

                        if (this.actionFrame > 7) {
                            this.setRoleAction((byte) 5);
                            break done;
                        }

                        if (this.canHitTarget()) {
                            this.attack();
                            break done;
                        }
                        break;
                    case 13:
                        // Kind 13 strikes on every frame from 3 to 24 that finds the hero in
                        // reach, then goes idle.
                        if (this.actionFrame > 2) {
                            if (this.actionFrame == 3) {
                                this.noHit = true;
                            }

                            if (this.actionFrame > 24) {
                                this.setRoleAction((byte) 5);
                                break done;
                            }

                            if (this.canHitTarget()) {
                                this.attack();
                            }
                        }
                        break;
                    case 14:
                        // Kind 14 dashes 30 px per tick on frames 6 to 8, striking whenever in
                        // reach. It spawns a shot of kind -20 on frame 6 and goes idle after frame
                        // 12.
                        if (this.actionFrame == 6) {
                            this.noHit = true;
                        }

                        if (this.actionFrame > 12) {
                            this.setRoleAction((byte) 5);
                            break done;
                        }

                        switch (this.actionFrame) {
                            case 6:
                            case 7:
                            case 8:
                                this.offsetX += this.facing ? 30 : -30;
                                if (this.canHitTarget()) {
                                    this.attack();
                                }
                                break;
                            default:
                                break;
                        }

                        if (this.actionFrame == 6) {
                            GameScene.playerShots[0].spawn(false, (byte) -20, (byte) -128, this.slot);
                            break done;
                        }
                        break;
                    case 15:
                        // Kind 15 strikes on frames 2 and 3 and goes idle after frame 5.
                        if (this.actionFrame == 2) {
                            this.noHit = true;
                        }

                        if (this.actionFrame > 5) {
                            this.setRoleAction((byte) 5);
                            break done;
                        }

                        switch (this.actionFrame) {
                            case 2:
                            case 3:
                                if (this.canHitTarget()) {
                                    this.attack();
                                }
                                break;
                            default:
                                break;
                        }
                        break done;
                    case 16:
                        // Kind 16 strikes on any frame past 10 while in reach and goes idle after
                        // frame 19.
                        if (this.actionFrame == 8) {
                            this.noHit = true;
                        }

                        if (this.actionFrame > 19) {
                            this.setRoleAction((byte) 5);
                            break done;
                        }

                        if (this.actionFrame > 10 && this.canHitTarget()) {
                            this.attack();
                            break done;
                        }
                        break;
                    case 17:
                        // Kind 17 is hittable before frame 11 and unhittable from then on. It
                        // strikes on frames 17 to 20 and goes idle after frame 20.
                        if (this.actionFrame >= 11) {
                            this.noHit = true;
                        } else {
                            this.noHit = false;
                        }

                        if (this.actionFrame > 20) {
                            this.setRoleAction((byte) 5);
                            break done;
                        }

                        if (this.actionFrame > 16 && this.actionFrame <= 20 && this.canHitTarget()) {
                            this.attack();
                            break done;
                        }
                        break;
                    case 18:
                        // Kind 18 strikes only on frame 14; kind 19 below does the same but ends
                        // after frame 18 instead of 24.
                        if (this.actionFrame == 11) {
                            this.noHit = true;
                        }

                        if (this.actionFrame > 24) {
                            this.setRoleAction((byte) 5);
                            break done;
                        }

                        if (this.actionFrame == 14 && this.canHitTarget()) {
                            this.attack();
                            break done;
                        }
                        break;
                    case 19:
                        if (this.actionFrame == 11) {
                            this.noHit = true;
                        }

                        if (this.actionFrame == 14 && this.canHitTarget()) {
                            this.attack();
                        }

                        if (this.actionFrame > 18) {
                            this.setRoleAction((byte) 5);
                            break done;
                        }
                        break;
                    case 30:
                        // Kind 30 becomes unhittable on frame 4, strikes on frame 6 and goes idle
                        // after frame 10.
                        if (this.actionFrame == 4) {
                            this.noHit = true;
                        }

                        if (this.actionFrame > 10) {
                            this.setRoleAction((byte) 5);
                            break done;
                        }

                        if (this.actionFrame == 6 && this.canHitTarget()) {
                            this.attack();
                            break done;
                        }
                        break;
                    default:
                        break;
                }
                return;
            // State 14 per kind, following the same pattern of start frame, strike window and end
            // frame.
            case 14:
                switch (this.actionId) {
                    case 10:
                        switch (this.actionFrame) {
                            // For kind 10 on frame 3, a hero in reach jumps the counter to 5
                            // (advanceFrame then makes it 6), skipping the approach. A shot of
                            // kind -20 is spawned either way.
                            case 3:
                                this.noHit = true;
                                if (this.canHitTarget()) {
                                    this.actionFrame = 5;
                                    this.attack();
                                }

                                GameScene.playerShots[0].spawn(false, (byte) -20, (byte) -128, this.slot);
                                break;
                            case 4:
                            case 5:
                                // Frames 4 and 5 try up to 3 and 2 steps, checking for a hit
                                // before each one. A hit jumps the counter to 5 and ends the tick;
                                // a blocked step ends the loop.
                                for (int i = 0; i < (this.actionFrame == 4 ? 3 : 2); ++i) {
                                    if (this.canHitTarget()) {
                                        this.actionFrame = 5;
                                        this.attack();
                                        break done;
                                    }

                                    if (super.tryStep(false)) {
                                        break;
                                    }

                                    super.walk(this.facing ? (byte) 3 : (byte) 2);
                                }
                                break;
                            // Frame 8 makes a last strike if in reach, otherwise gives up and goes
                            // idle. attack treats frame 8 of this state as the state 26 reaction.
                            case 8:
                                if (this.canHitTarget()) {
                                    this.attack();
                                    break;
                                }

                                this.setRoleAction((byte) 5);
                                break;
                            case 15:
                                this.setRoleAction((byte) 5);
                                break done;
                            default:
                                break done;
                        }
                        break;
                    case 11:
                        // Kind 11 spawns a shot of kind 36 on frame 3, strikes on frames 3 to 7
                        // while in reach and goes idle after frame 9.
                        if (this.actionFrame > 2) {
                            if (this.actionFrame == 3) {
                                this.noHit = true;
                                GameScene.playerShots[0].spawn(false, (byte) 36, (byte) -128, this.slot);
                            }

                            if (GameScreen.inRange(this.actionFrame, 3, 7) && this.canHitTarget()) {
                                this.attack();
                            }

                            if (this.actionFrame > 9) {
                                this.setRoleAction((byte) 5);
                                break done;
                            }
                        }
                        break;
                    case 12:
                        // Kind 12 only sets noHit on frame 2. On frames 7 to 9 it steps forward
                        // (frame - 5) times, that is 2, 3 and 4 steps. It strikes while in reach
                        // and goes idle after frame 10.
                        if (this.actionFrame == 2) {
                            this.noHit = true;
                            break done;
                        }

                        if (this.actionFrame > 2) {
                            if (this.actionFrame > 10) {
                                this.setRoleAction((byte) 5);
                                break done;
                            }

                            if (GameScreen.inRange(this.actionFrame, 7, 9)) {
                                for (int steps = this.actionFrame - 5; steps > 0 && !super.tryStep(false); --steps) {
                                    super.walk(this.facing ? (byte) 3 : (byte) 2);
                                }
                            }

                            if (this.canHitTarget()) {
                                this.attack();
                                break done;
                            }
                        }
                        break;
                    case 13:
                        if (this.actionFrame > 2) {
                            if (this.actionFrame == 3) {
                                this.noHit = true;
                            }

                            if (GameScreen.inRange(this.actionFrame, 4, 7)) {
                                // Kind 13 steps (8 - frame) times on frames 4 to 7, that is 4, 3,
                                // 2 and 1 steps, and strikes while in reach until it goes idle
                                // after frame 7.
                                for (int steps = 8 - this.actionFrame; steps > 0 && !super.tryStep(false); --steps) {
                                    super.walk(this.facing ? (byte) 3 : (byte) 2);
                                }
                            }

                            if (this.actionFrame > 7) {
                                this.setRoleAction((byte) 5);
                                break done;
                            }

                            if (this.canHitTarget()) {
                                this.attack();
                            }
                        }
                        break;
                    case 14:
                        if (this.actionFrame == 6) {
                            this.noHit = true;
                        }

                        if (this.actionFrame > 28) {
                            this.setRoleAction((byte) 5);
                            break done;
                        }

                        // Kind 14 toggles GameScreen.setDisplayState: on with colour 16777215 on
                        // frame 9, off on frames 8 and 10. It strikes only on frames 21 and 27 and
                        // goes idle after frame 28.
                        switch (this.actionFrame) {
                            case 8:
                            case 10:
                                GameScreen.setDisplayState(false, 0);
                                break;
                            case 9:
                                GameScreen.setDisplayState(true, 16777215);
                                break;
                            case 21:
                            case 27:
                                if (this.canHitTarget()) {
                                    this.attack();
                                }
                                break done;
                            default:
                                break done;
                        }
                        break;
                    case 15:
                        // Kind 15 goes idle after frame 32 and strikes on frames 17 to 30 while in
                        // reach.
                        if (this.actionFrame > 32) {
                            this.setRoleAction((byte) 5);
                            break done;
                        }

                        if (this.actionFrame == 17) {
                            this.noHit = true;
                        }

                        if (this.actionFrame >= 17 && this.actionFrame <= 30 && this.canHitTarget()) {
                            this.attack();
                            break done;
                        }
                        break;
                    case 16:
                        // Kind 16 strikes on frames 14 to 16 and goes idle after frame 20.
                        if (this.actionFrame == 8) {
                            this.noHit = true;
                        }

                        if (this.actionFrame > 20) {
                            this.setRoleAction((byte) 5);
                            break done;
                        }

                        switch (this.actionFrame) {
                            case 14:
                            case 15:
                            case 16:
                                if (this.canHitTarget()) {
                                    this.attack();
                                }
                                break;
                            default:
                                break;
                        }
                        break done;
                    case 17:
                        if (this.actionFrame > 15) {
                            this.setRoleAction((byte) 5);
                            break done;
                        }

                        // Kind 17 calls GameScene.setShakeKind(2) on frame 15 and strikes only on
                        // frame 14. It is hittable until frame 10 and unhittable from frame 11.
                        if (this.actionFrame == 15) {
                            GameScene.setShakeKind((byte) 2);
                        }

                        if (this.actionFrame >= 11) {
                            this.noHit = true;
                        } else {
                            this.noHit = false;
                        }

                        if (this.actionFrame == 14 && this.canHitTarget()) {
                            this.attack();
                            break done;
                        }
                        break;
                    case 18:
                        if (this.actionFrame > 23) {
                            this.setRoleAction((byte) 5);
                            break done;
                        }

                        if (this.actionFrame == 11) {
                            this.noHit = true;
                        }

                        if (this.actionFrame == 14 && this.canHitTarget()) {
                            this.attack();
                            break done;
                        }
                        break;
                    case 19:
                        if (this.actionFrame == 11) {
                            this.noHit = true;
                        }

                        if (this.actionFrame == 17 && this.canHitTarget()) {
                            this.attack();
                        }

                        if (this.actionFrame > 25) {
                            this.setRoleAction((byte) 5);
                            break done;
                        }
                        break;
                    case 30:
                        if (this.actionFrame == 11) {
                            this.noHit = true;
                        }

                        if (this.actionFrame > 14) {
                            // Kind 30 spawns five kind-61 shots into playerShots 0 to 4 again on
                            // every frame after 14. It strikes on frames 18 and 22 and goes idle
                            // after frame 25.
                            for (byte i = 0; i < 5; ++i) {
                                GameScene.playerShots[i].spawn(false, (byte) 61, i, this.slot);
                            }
                        }

                        if ((this.actionFrame == 18 || this.actionFrame == 22) && this.canHitTarget()) {
                            this.attack();
                        }

                        if (this.actionFrame > 25) {
                            this.setRoleAction((byte) 5);
                            break done;
                        }
                        break;
                    default:
                        break;
                }
                return;
            // State 15, the charged attack picked least often.
            case 15:
                switch (this.actionId) {
                    case 10:
                        switch (this.actionFrame) {
                            // Kind 10 spawns a kind-34 shot on frame 3 and strikes at once if in
                            // reach. On frame 7 it adds shots -21 and 35 in slots 1 and 2. Frames
                            // 7 to 10 fall through to the strike check after the switch, frame 13
                            // goes idle, and other frames do nothing.
                            case 3:
                                this.noHit = true;
                                GameScene.playerShots[0].spawn(false, (byte) 34, (byte) -128, this.slot);
                                if (this.canHitTarget()) {
                                    this.attack();
                                    return;
                                }
                                break done;
                            case 7:
                                GameScene.playerShots[1].spawn(false, (byte) -21, (byte) -128, this.slot);
                                GameScene.playerShots[2].spawn(false, (byte) 35, (byte) -128, this.slot);
                                break;
                            case 8:
                            case 9:
                            case 10:
                                break;
                            case 13:
                                this.setRoleAction((byte) 5);
                                break done;
                            default:
                                break done;
                        }

                        if (this.canHitTarget()) {
                            this.attack();
                            break;
                        }
                        break done;
                    case 11:
                        if (this.actionFrame > 2) {
                            if (this.actionFrame == 3) {
                                this.noHit = true;
                            }

                            // Kind 11 strikes on frames 3 to 10 while in reach, spawns a kind-37
                            // shot on frame 7 and goes idle after frame 12.
                            if (GameScreen.inRange(this.actionFrame, 3, 10)) {
                                if (this.canHitTarget()) {
                                    this.attack();
                                }

                                if (this.actionFrame == 7) {
                                    GameScene.playerShots[0].spawn(false, (byte) 37, (byte) -128, this.slot);
                                }
                            }

                            if (this.actionFrame > 12) {
                                this.setRoleAction((byte) 5);
                                break done;
                            }
                        }
                        break;
                    case 12:
                        if (this.actionFrame == 2) {
                            this.noHit = true;
                            break done;
                        }

                        if (this.actionFrame > 2) {
                            if (this.actionFrame > 15) {
                                this.setRoleAction((byte) 5);
                                break done;
                            }

                            // Kind 12 spawns a kind-39 shot on frame 8, strikes while in reach and
                            // goes idle after frame 15.
                            if (this.actionFrame == 8) {
                                GameScene.playerShots[0].spawn(false, (byte) 39, (byte) -128, this.slot);
                            }

                            if (this.canHitTarget()) {
                                this.attack();
                                break done;
                            }
                        }
                        break;
                    case 13:
                        if (this.actionFrame > 2) {
                            // Kind 13 spawns kind-41 shots into slots 0 and 1 on frame 7 and slots
                            // 2 and 3 on frame 11. It strikes on frames 7 to 19 and goes idle
                            // after frame 21.
                            switch (this.actionFrame) {
                                case 3:
                                    this.noHit = true;
                                    break;
                                case 7:
                                    for (byte i = 0; i < 2; ++i) {
                                        GameScene.playerShots[i].spawn(false, (byte) 41, i, this.slot);
                                    }
                                    break;
                                case 11:
                                    for (byte i = 2; i < 4; ++i) {
                                        GameScene.playerShots[i].spawn(false, (byte) 41, i, this.slot);
                                    }
                                    break;
                                default:
                                    break;
                            }

                            if (this.actionFrame > 21) {
                                this.setRoleAction((byte) 5);
                                break done;
                            }

                            if (GameScreen.inRange(this.actionFrame, 7, 19) && this.canHitTarget()) {
                                this.attack();
                            }
                        }
                        break;
                    case 14:
                        if (this.actionFrame == 4) {
                            this.noHit = true;
                        }

                        if (this.actionFrame > 30) {
                            this.setRoleAction((byte) 5);
                            break done;
                        }

                        // Kind 14 strikes once, with setShakeKind(0), on frame 18. frameIndex
                        // lifts the body 34, 34, 90 and 45 on frames 4 to 7, is left unchanged on
                        // frames 19 to 24, and is reset to 0 on all other frames.
                        if (this.actionFrame == 18) {
                            GameScene.setShakeKind((byte) 0);
                            if (this.canHitTarget()) {
                                this.attack();
                            }
                        }

                        switch (this.actionFrame) {
                            case 4:
                            case 5:
                                this.frameIndex = 34;
                                break;
                            case 6:
                                this.frameIndex = 90;
                                break;
                            case 7:
                                this.frameIndex = 45;
                                break;
                            case 19:
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                            case 24:
                                break;
                            default:
                                this.frameIndex = 0;
                                break;
                        }
                        break done;
                    case 15:
                        if (this.actionFrame == 4) {
                            this.noHit = true;
                        }

                        if (this.actionFrame > 14) {
                            this.setRoleAction((byte) 5);
                            break done;
                        }

                        switch (this.actionFrame) {
                            case 5:
                            case 6:
                            case 7:
                                if (this.canHitTarget()) {
                                    this.attack();
                                }
                                break;
                            default:
                                break;
                        }
                        break done;
                    case 16:
                        if (this.actionFrame == 3) {
                            this.noHit = true;
                        }

                        if (this.actionFrame > 8) {
                            this.setRoleAction((byte) 5);
                            break done;
                        }

                        switch (this.actionFrame) {
                            case 5:
                            case 6:
                                if (this.canHitTarget()) {
                                    this.attack();
                                }
                                break;
                            default:
                                break;
                        }
                        break done;
                    case 17:
                        if (this.actionFrame >= 11) {
                            this.noHit = true;
                        } else {
                            this.noHit = false;
                        }

                        if (this.actionFrame == 17) {
                            GameScene.setShakeKind((byte) 0);
                        }

                        // Kind 17 turns the display state on for frames 10, 11, 14 and 15 and off
                        // for every other frame. It strikes on frames 21 to 34, and from frame 11
                        // it spawns five kind-35 shots again each tick until it goes idle after
                        // frame 42.
                        switch (this.actionFrame) {
                            case 10:
                            case 11:
                            case 14:
                            case 15:
                                GameScreen.setDisplayState(true, 16777215);
                                break;
                            default:
                                GameScreen.setDisplayState(false, 0);
                                break;
                        }

                        if (this.actionFrame > 20 && this.actionFrame < 35 && this.canHitTarget()) {
                            this.attack();
                        }

                        if (this.actionFrame > 42) {
                            this.setRoleAction((byte) 5);
                            break done;
                        }

                        for (byte i = 0; i < 5; ++i) {
                            if (this.actionFrame > 10) {
                                GameScene.playerShots[i].spawn(false, (byte) 35, i, this.slot);
                            }
                        }
                        break done;
                    case 18:
                        // Kind 18 keeps the display state on through frames 15 to 28, alternating
                        // colour 16777215 and 11674146 in pairs, and off outside them. It strikes
                        // on every frame from 20 while in reach and goes idle after frame 30.
                        if (this.actionFrame <= 28 && this.actionFrame >= 15) {
                            switch (this.actionFrame) {
                                case 15:
                                case 16:
                                case 19:
                                case 20:
                                case 23:
                                case 24:
                                case 27:
                                case 28:
                                    GameScreen.setDisplayState(true, 16777215);
                                    break;
                                default:
                                    GameScreen.setDisplayState(true, 11674146);
                                    break;
                            }
                        } else {
                            GameScreen.setDisplayState(false, 0);
                        }

                        if (this.actionFrame == 11) {
                            this.noHit = true;
                        }

                        if (this.actionFrame >= 20 && this.canHitTarget()) {
                            this.attack();
                        }

                        if (this.actionFrame > 30) {
                            this.setRoleAction((byte) 5);
                            break done;
                        }
                        break;
                    case 19:
                        // Kind 19 strikes on frame 23 and kind 30 on frame 20; both go idle after
                        // frame 28.
                        if (this.actionFrame == 11) {
                            this.noHit = true;
                        }

                        if (this.actionFrame == 23 && this.canHitTarget()) {
                            this.attack();
                        }

                        if (this.actionFrame > 28) {
                            this.setRoleAction((byte) 5);
                            break done;
                        }
                        break;
                    case 30:
                        if (this.actionFrame == 11) {
                            this.noHit = true;
                        }

                        if (this.actionFrame == 20 && this.canHitTarget()) {
                            this.attack();
                        }

                        if (this.actionFrame > 28) {
                            this.setRoleAction((byte) 5);
                            break done;
                        }
                        break;
                    default:
                        break;
                }
                return;
            // State 16, fleeing.
            case 16:
                switch (this.actionId) {
                    case 11: {
                        byte dir;
                        // Kind 11 walks vertically until y is 116, then toward larger x. At x 1320
                        // or more it is set up again at (2464, 132) through enterAction.
                        if (this.offsetY == 116) {
                            dir = 3;
                        } else {
                            dir = this.offsetY > 116 ? (byte) 0 : (byte) 1;
                        }
                        super.walk(dir);
                        if (this.offsetX >= 1320) {
                            this.enterAction(this.actionId, 2464, 132);
                            return;
                        }
                        break;
                    }
                    default:
                        // Other kinds moving vertically keep going while the way ahead is closed,
                        // reversing vertically if isLaneBlocked says so. As soon as the way ahead
                        // opens they resume moving left with moveDir 2.
                        switch (this.moveDir) {
                            case 0:
                            case 1:
                                if (super.tryStep(false)) {
                                    if (super.isLaneBlocked(this.moveDir == 0)) {
                                        this.moveDir = this.moveDir == 0 ? (byte) 1 : (byte) 0;
                                        break;
                                    }
                                    super.walk(this.moveDir);
                                    break;
                                }

                                this.moveDir = 2;
                                super.walk((byte) 2);
                                break;
                            case 2:
                                // Moving left, a closed way ahead, while not yet at minX, triggers
                                // a random vertical detour; otherwise the role steps on.
                                if (super.tryStep(false) && this.offsetX > super.minX()) {
                                    this.moveDir = GameScreen.chanceOneIn(2) ? (byte) 0 : (byte) 1;
                                    break;
                                }

                                super.walk(this.moveDir);
                                break;
                            default:
                                break;
                        }

                        // The role disappears once it is 32 px past the left edge of the view.
                        if (this.offsetX <= Arena.viewLeft - 32) {
                            this.active = false;
                        }
                        break;
                }
                break;
            // State 17 is kind 21's hold. The hero stays disabled and attack runs every tick,
            // dealing damage only on its listed frames. After frame 21 the hero is released and
            // the role goes idle.
            case 17:
                GameScene.hero.enabled = false;
                this.attack();
                if (this.actionFrame > 21) {
                    GameScene.hero.enabled = true;
                    this.setRoleAction((byte) 5);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Spawns a shot of kind -22 into playerShots[0], owned by this slot, for kinds 10, 11, 13 to
     * 19 and 30; kind 12 and the common kinds spawn nothing.
     */
    private void spawnEffect() {
        switch (this.actionId) {
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 30:
                GameScene.playerShots[0].spawn(false, (byte) -22, (byte) -128, this.slot);
                break;
            default:
                break;
        }
    }

    /**
     * Whether a strike on the current frame connects, by kind and state. For most kinds that means
     * the hero is hittable (not noHit); ordinary kinds also need their strike frame and isSameRow.
     */
    private boolean canAttack() {
        // Roles with canFlee stop landing strikes once bossSpawned is set and enemies[7] has no hp
        // left.
        if (this.canFlee && GameScene.bossSpawned && GameScene.enemies[7].hp <= 0) {
            return false;
        }
        switch (this.actionId) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
            case 8:
            case 9:
            case 20:
            case 22:
                // Ordinary kinds hit only on frame 6; kinds 5 and 6 hit over frames 6 to 9.
                if (this.actionFrame == 6 && !GameScene.hero.noHit && this.isSameRow()) {
                    return true;
                }

                return false;
            case 5:
            case 6:
                if (GameScreen.inRange(this.actionFrame, 6, 9) && !GameScene.hero.noHit && this.isSameRow()) {
                    return true;
                }

                return false;
            case 10:
                switch (this.roleAction) {
                    case 13:
                        // Kind 10 in state 13 hits through its spawned shots: any active
                        // playerShots entry of kind 16 with gestureR from 1 to 3 that
                        // hero.isHitByShot reports.
                        for (int i = 0; i < 6; ++i) {
                            if (GameScene.playerShots[i].kind == 16 && GameScene.playerShots[i].active && GameScreen.inRange(GameScene.playerShots[i].gestureR, 1, 3) && GameScene.hero.isHitByShot(i)) {
                                return true;
                            }
                        }

                        return false;
                    case 14:
                        if (!GameScene.hero.noHit) {
                            return true;
                        }

                        return false;
                    case 15:
                        switch (this.actionFrame) {
                            case 3:
                                if (!GameScene.hero.noHit) {
                                    return true;
                                }

                                return false;
                            default:
                                // Kind 10 in state 15, past frame 3, hits whenever the hero is in
                                // state 29, and otherwise when he is hittable and between 40 px
                                // and its reach away.
                                if (GameScene.hero.roleAction == 29) {
                                    return true;
                                }

                                if (!GameScene.hero.noHit && GameScreen.inRange(Math.abs(GameScene.hero.offsetX - this.offsetX), 40, this.getRange(true))) {
                                    return true;
                                }

                                return false;
                        }
                    default:
                        return false;
                }
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 30:
                if (!GameScene.hero.noHit) {
                    return true;
                }

                return false;
            case 21:
                // Kind 21 in its hold only needs isSameRow; outside it, it hits like the ordinary
                // kinds on frame 6.
                switch (this.roleAction) {
                    case 17:
                        return this.isSameRow();
                    default:
                        if (this.actionFrame == 6 && !GameScene.hero.noHit && this.isSameRow()) {
                            return true;
                        }

                        return false;
                }
            default:
                break;
        }
        return false;
    }

    /**
     * Applies one successful strike to the hero. It closes his skill wheel, turns the display
     * state off, deactivates every bullet, restarts his blink and records lastHp. Then it
     * subtracts computeDamage (kind 21 deals its damage inside its own case) and picks his
     * reaction state and knock direction.
     */
    private void attack() {
        if (!this.canAttack()) {
            return;
        }
        // Kind 5 returns to idle as soon as a strike connects.
        if (this.actionId == 5) {
            this.setRoleAction((byte) 5);
        }

        GameScene.hero.skillWheelOpen = false;
        GameScreen.setDisplayState(false, 0);

        // Every bullet in GameScene.bullets is switched off on each hit.
        for (int i = 0; i < GameScene.bullets.length; ++i) {
            GameScene.bullets[i].active = false;
        }

        GameScene.hero.blinkTimer = 0;
        GameScene.hero.lastHp = GameScene.hero.hp;
        // Hp is clamped here, before the per-kind cases. The final check further down still forces
        // state 27 whenever hp ends at or below 0.
        if (this.actionId != 21) {
            GameScene.hero.hp -= this.computeDamage();
        }

        if (GameScene.hero.hp < 0) {
            GameScene.hero.hp = 0;
        }

        // Default reaction is state 11 if the hero survives and 27 if not, knocked the way the
        // role faces.
        int heroAction = GameScene.hero.hp > 0 ? 11 : 27;
        GameScene.hero.knockFacing = this.facing;
        // Label flow: break resolved keeps what the case set, and break setKnock copies knock into
        // knockFacing. Kinds 17, 18 and 19 fall out of the kind switch and run both roleAction
        // tables; kind 16 runs only the second. For kinds 17 to 19 in states 13 to 15, the second
        // table's assignment is the one that stands.
        resolved: {
            boolean knock;
            setKnock: {
                finalCheck: {
                    switch (this.actionId) {
                        case 10:
                            switch (this.roleAction) {
                                case 13:
                                    heroAction = 27;
                                    // Kind 10 in state 13 knocks the hero toward his own side:
                                    // knockFacing is true when he is at larger x, and the role's
                                    // facing when level.
                                    GameScene.hero.knockFacing = this.offsetX == GameScene.hero.offsetX ? this.facing : this.offsetX < GameScene.hero.offsetX;
                                    break;
                                case 14:
                                    switch (this.actionFrame) {
                                        case 5:
                                            // Kind 10 in state 14 sets hero.guarding on frame 5,
                                            // the frame the hit jump in updateBehavior lands on.
                                            // On frame 8 it uses state 26, knocked against the
                                            // role's facing.
                                            GameScene.hero.guarding = true;
                                            break;
                                        case 8:
                                            heroAction = 26;
                                            GameScene.hero.knockFacing = !this.facing;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 15:
                                    switch (this.actionFrame) {
                                        case 3:
                                            // On frame 3 of state 15, a surviving hero goes to
                                            // state 29. A defeated one is knocked with the role's
                                            // facing if within 56 px of it, and against it
                                            // otherwise.
                                            if (GameScene.hero.hp > 0) {
                                                heroAction = 29;
                                                break;
                                            }
                                            GameScene.hero.knockFacing = GameScreen.inRange(GameScene.hero.offsetX, this.offsetX - 56, this.offsetX + 56) ? this.facing : !this.facing;
                                            break;
                                        default:
                                            heroAction = 26;
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break resolved;
                        // Kind 11 always uses state 27 and the role's facing.
                        case 11:
                            heroAction = 27;
                            knock = this.facing;
                            break setKnock;
                        case 12:
                            switch (this.roleAction) {
                                case 14:
                                    heroAction = 27;
                                    break;
                                default:
                                    heroAction = 26;
                                    break;
                            }
                            // Kind 12 uses state 27 from its state 14 and 26 otherwise. The hero
                            // is knocked along the role's facing when it faces him, and the
                            // opposite way when it does not.
                            GameScene.hero.knockFacing = this.facingTarget() ? this.facing : !this.facing;
                            break resolved;
                        case 13:
                            switch (this.roleAction) {
                                case 13:
                                    heroAction = 27;
                                    knock = this.facing;
                                    break;
                                case 14:
                                    heroAction = 26;
                                    knock = this.facing;
                                    break;
                                case 15:
                                    heroAction = 27;
                                    // Kind 13 in state 15 knocks by side: true when the hero is at
                                    // larger x, or the role's facing when level.
                                    knock = GameScene.hero.offsetX == this.offsetX ? this.facing : GameScene.hero.offsetX > this.offsetX;
                                    break;
                                default:
                                    break resolved;
                            }
                            break setKnock;
                        case 14:
                            switch (this.roleAction) {
                                case 13:
                                case 15:
                                    heroAction = 27;
                                    GameScene.hero.knockFacing = this.offsetX == GameScene.hero.offsetX ? this.facing : this.offsetX < GameScene.hero.offsetX;
                                    break;
                                case 14:
                                    heroAction = 11;
                                    break;
                                default:
                                    break;
                            }
                            break resolved;
                        case 15:
                            switch (this.roleAction) {
                                case 13:
                                case 14:
                                    heroAction = 11;
                                    break;
                                case 15:
                                    heroAction = 27;
                                    GameScene.hero.knockFacing = this.offsetX == GameScene.hero.offsetX ? this.facing : this.offsetX < GameScene.hero.offsetX;
                                    break;
                                default:
                                    break;
                            }
                            break resolved;
                        case 16:
                            break finalCheck;
                        case 17:
                        case 18:
                            break;
                        case 19:
                            switch (this.roleAction) {
                                case 13:
                                case 14:
                                case 15:
                                    heroAction = 27;
                                    GameScene.hero.knockFacing = this.offsetX == GameScene.hero.offsetX ? this.facing : this.offsetX < GameScene.hero.offsetX;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 21:
                            switch (this.roleAction) {
                                case 2:
                                    // Kind 21 in state 2 deals its damage here, since the general
                                    // subtraction skips kind 21.
                                    GameScene.hero.hp -= this.computeDamage();
                                    break;
                                case 17:
                                    // In the hold (state 17), damage lands on frames 8, 9, 12, 13,
                                    // 16 and 17 with state 11. Other frames pass state 0 while
                                    // GameScene.enemies has entries, and 12 otherwise. Past frame
                                    // 17 the result becomes 27.
                                    switch (this.actionFrame) {
                                        case 8:
                                        case 9:
                                        case 12:
                                        case 13:
                                        case 16:
                                        case 17:
                                            GameScene.hero.hp -= this.computeDamage();
                                            heroAction = 11;
                                            break;
                                        default:
                                            if (GameScene.enemies.length > 0) {
                                                heroAction = 0;
                                                break;
                                            }
                                            heroAction = 12;
                                            break;
                                    }

                                    if (this.actionFrame > 17) {
                                        heroAction = 27;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break resolved;
                        case 30:
                            switch (this.roleAction) {
                                case 13:
                                case 15:
                                    heroAction = 27;
                                    GameScene.hero.knockFacing = this.offsetX == GameScene.hero.offsetX ? this.facing : this.offsetX < GameScene.hero.offsetX;
                                    break;
                                case 14:
                                    heroAction = 11;
                                    break;
                                default:
                                    break;
                            }
                            break resolved;
                        default:
                            break resolved;
                    }

                    // First roleAction table, reached by kinds 17 to 19: states 13 and 14 give 27,
                    // and state 15 gives 11 on frames 21 to 29 and 27 otherwise, all knocked by
                    // side.
                    switch (this.roleAction) {
                        case 13:
                        case 14:
                            heroAction = 27;
                            GameScene.hero.knockFacing = this.offsetX == GameScene.hero.offsetX ? this.facing : this.offsetX < GameScene.hero.offsetX;
                            break;
                        case 15:
                            if (this.actionFrame > 20 && this.actionFrame < 30) {
                                heroAction = 11;
                            } else {
                                heroAction = 27;
                            }

                            GameScene.hero.knockFacing = this.offsetX == GameScene.hero.offsetX ? this.facing : this.offsetX < GameScene.hero.offsetX;
                            break;
                        default:
                            break;
                    }
                }

                // Second table, for kinds 16 to 19: states 13 and 15 give 27 knocked by side, and
                // state 14 gives 11.
                switch (this.roleAction) {
                    case 13:
                    case 15:
                        heroAction = 27;
                        GameScene.hero.knockFacing = this.offsetX == GameScene.hero.offsetX ? this.facing : this.offsetX < GameScene.hero.offsetX;
                        break;
                    case 14:
                        heroAction = 11;
                        break;
                    default:
                        break;
                }
                break resolved;
            }
            // Reached only through break setKnock, where knock has been assigned.
            GameScene.hero.knockFacing = knock;
        }

        // A defeated hero always ends in state 27, whatever the case chose.
        if (GameScene.hero.hp <= 0) {
            heroAction = 27;
        }

        // One changeState call applies the chosen reaction.
        GameScene.hero.changeState((byte) heroAction);
    }

    /**
     * Damage of one strike. It starts from a base value per kind and adds a bonus for kinds 10 to
     * 15, 17 to 19 and 30: +10%, +20% in state 14 or +40% in state 15, with integer division. The
     * result is scaled for difficulty and finally drawn at random within plus or minus one fifth.
     */
    private int computeDamage() {
        int damage = 0;
        switch (this.actionId) {
            case 2:
                damage = 4;
                break;
            case 3:
                damage = 6;
                break;
            case 4:
                damage = 6;
                break;
            case 6:
                damage = 10;
                break;
            case 7:
                damage = 14;
                break;
            case 8:
            case 9:
            case 20:
            case 22:
                damage = 14;
                break;
            case 14:
                damage = 18;
                break;
            case 15:
            case 18:
            case 19:
                damage = 18;
                break;
            case 16:
                damage = 18;
                break;
            case 17:
                damage = 20;
                break;
            case 21:
                damage = 6;
                break;
            case 30:
                switch (this.roleAction) {
                    case 15:
                        damage = 3;
                        break;
                    default:
                        damage = 18;
                        break;
                }
                break;
            default:
                break;
        }

        switch (this.actionId) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17:
            case 18:
            case 19:
            case 30: {
                int bonus = 1;
                switch (this.roleAction) {
                    case 14:
                        bonus = 2;
                        break;
                    case 15:
                        bonus = 4;
                        break;
                    default:
                        break;
                }

                // For example, kind 17 in state 15 gives 20 + 20*4/10 = 28, and kind 30 in state
                // 15 gives 3 + 12/10 = 4.
                damage += damage * bonus / 10;
                break;
            }
            default:
                break;
        }

        // A scaled value of 28 gives a random value between 28 - 5 and 28 + 5, that is 23 to 33.
        int scaled = GameScreen.scaleByDifficulty(damage);
        return GameScreen.randomInRange(scaled - scaled / 5, scaled + scaled / 5);
    }

    /**
     * Maps state, kind and counter to a frame id, stores it in actionData and advances
     * actionFrame. The stored id belongs to the counter value before the increment, which is why
     * paintBody subtracts 1. State 12 returns early: it advances the counter only when the hero
     * was hit, and leaves actionData unchanged.
     */
    private void advanceFrame() {
        int frameId = 0;
        int firstId = 0;
        int secondId = 0;
        int thirdId = 0;
        switch (this.roleAction) {
            // Walking (state 1) and fleeing (state 16) loop. The counter is wrapped within
            // cycleLength through wrapValue, and the id usually advances every second tick; kind 6
            // alternates between two ids instead.
            case 1:
            case 16: {
                int cycleLength = 11;
                boolean halfStep = true;
                switch (this.actionId) {
                    case 2:
                    case 100:
                        frameId = 266;
                        break;
                    case 3:
                    case 101:
                        frameId = 277;
                        break;
                    case 6:
                        frameId = 286;
                        halfStep = false;
                        break;
                    case 7:
                        frameId = 58;
                        cycleLength = 7;
                        break;
                    case 8:
                    case 104:
                        frameId = 92;
                        cycleLength = 7;
                        break;
                    case 9:
                        frameId = 254;
                        cycleLength = 11;
                        break;
                    case 14:
                        frameId = 113;
                        cycleLength = 11;
                        break;
                    case 15:
                        frameId = 364;
                        cycleLength = 7;
                        break;
                    case 16:
                        frameId = 49;
                        cycleLength = 5;
                        break;
                    case 17:
                        frameId = 239;
                        cycleLength = 7;
                        break;
                    case 18:
                        frameId = 298;
                        cycleLength = 5;
                        break;
                    case 19:
                        frameId = 71;
                        cycleLength = 7;
                        break;
                    case 20:
                    case 106:
                        frameId = 316;
                        cycleLength = 7;
                        break;
                    case 21:
                        frameId = 336;
                        cycleLength = 7;
                        break;
                    case 22:
                        frameId = 326;
                        cycleLength = 3;
                        break;
                    case 30:
                        frameId = 350;
                        cycleLength = 7;
                        break;
                    default:
                        break;
                }

                this.actionFrame = GameScreen.wrapValue(false, this.actionFrame, 0, cycleLength, 1);
                // halfStep adds counter/2: kind 2 at counter 6 shows 266 + 3 = 269. Kind 6 shows
                // 287 for counters 0 and 1, 286 for 2 and 3, and repeats.
                frameId += halfStep ? this.actionFrame >> 1 : ((this.actionFrame >> 1 & 1) == 0 ? 1 : 0);
                break;
            }
            // State 9 holds a single frame id per kind.
            case 9:
                switch (this.actionId) {
                    case 2:
                        frameId = 272;
                        break;
                    case 3:
                    case 101:
                        frameId = 283;
                        break;
                    case 6:
                        frameId = 286;
                        break;
                    case 7:
                        frameId = 54;
                        break;
                    case 8:
                        frameId = 85;
                        break;
                    case 9:
                        frameId = 243;
                        break;
                    case 14:
                        frameId = 96;
                        break;
                    case 15:
                        frameId = 354;
                        break;
                    case 16:
                        frameId = 13;
                        break;
                    case 17:
                        frameId = 220;
                        break;
                    case 18:
                        frameId = 290;
                        break;
                    case 19:
                        frameId = 62;
                        break;
                    case 20:
                    case 106:
                        frameId = 309;
                        break;
                    case 21:
                        frameId = 334;
                        break;
                    case 22:
                        frameId = 320;
                        break;
                    case 30:
                        frameId = 340;
                        break;
                    default:
                        break;
                }
                break;
            // State 10 shows firstId for counters 0 to 2 and secondId after. Per-kind overrides
            // follow: kind 9 steps through 247 to 249 and then holds 250, kind 18 is fixed on 291,
            // and kinds 20 and 106 go by counter.
            case 10:
                switch (this.actionId) {
                    case 2:
                    case 100:
                        firstId = 262;
                        secondId = 260;
                        break;
                    case 3:
                    case 101:
                        firstId = 274;
                        secondId = 273;
                        break;
                    case 6:
                        firstId = 285;
                        secondId = 284;
                        break;
                    case 7:
                        firstId = 54;
                        secondId = 55;
                        break;
                    case 8:
                    case 104:
                        firstId = 85;
                        secondId = 87;
                        break;
                    case 14:
                        firstId = 103;
                        secondId = 104;
                        break;
                    case 15:
                        firstId = 355;
                        secondId = 357;
                        break;
                    case 16:
                        firstId = 13;
                        secondId = 14;
                        break;
                    case 17:
                        firstId = 220;
                        secondId = 221;
                        break;
                    case 19:
                        firstId = 62;
                        secondId = 64;
                        break;
                    case 21:
                        firstId = 334;
                        secondId = 335;
                        break;
                    case 22:
                        firstId = 320;
                        secondId = 321;
                        break;
                    case 30:
                        firstId = 341;
                        secondId = 342;
                        break;
                    default:
                        break;
                }

                frameId = this.actionFrame <= 2 ? firstId : secondId;
                switch (this.actionId) {
                    case 9:
                        if (this.actionFrame < 3) {
                            frameId = 247 + this.actionFrame;
                            break;
                        }
                        frameId = 250;
                        break;
                    case 18:
                        frameId = 291;
                        break;
                    case 20:
                    case 106:
                        switch (this.actionFrame) {
                            case 0:
                                frameId = 315;
                                break;
                            case 1:
                                frameId = 310;
                                break;
                            case 2:
                                frameId = 311;
                                break;
                            default:
                                frameId = 312;
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // State 12 freezes the animation: the counter moves only on ticks where hero.wasHit is
            // set, and actionData keeps its last value.
            case 12:
                if (GameScene.hero.wasHit) {
                    ++this.actionFrame;
                }

                return;
            // State 13 frame tables for kinds 14 to 19 and 30.
            case 13:
                switch (this.actionId) {
                    case 14:
                        switch (this.actionFrame) {
                            case 0:
                            case 1:
                            case 2:
                                frameId = 106;
                                break;
                            case 3:
                            case 4:
                            case 5:
                                frameId = 97;
                                break;
                            case 6:
                                frameId = 98;
                                break;
                            case 7:
                                frameId = 99;
                                break;
                            case 8:
                                frameId = 100;
                                break;
                            case 9:
                                frameId = 101;
                                break;
                            case 10:
                            case 11:
                            case 12:
                                frameId = 102;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 15:
                        switch (this.actionFrame) {
                            case 0:
                            case 1:
                                frameId = 362;
                                break;
                            case 2:
                            case 3:
                                frameId = 358;
                                break;
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                frameId = 359;
                                break;
                            default:
                                frameId = 362;
                                break;
                        }
                        break;
                    case 16:
                        if (this.actionFrame < 10) {
                            // Kind 16 runs ids 15 to 24 for counters 0 to 9 and continues from 24
                            // after that, so counter 12 gives 26.
                            frameId = 15 + this.actionFrame;
                            break;
                        }
                        if (this.actionFrame >= 10) {
                            frameId = 24 + this.actionFrame - 10;
                        }
                        break;
                    case 17:
                        if (this.actionFrame >= 11 && this.actionFrame <= 20) {
                            switch (this.actionFrame) {
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 15:
                                    frameId = 222;
                                    break;
                                case 16:
                                    frameId = 223;
                                    break;
                                default:
                                    break;
                            }

                            if (this.actionFrame > 16 && this.actionFrame <= 20) {
                                frameId = 224 + this.actionFrame - 17;
                            }
                            break;
                        }
                        frameId = 236;
                        break;
                    case 18:
                        if (this.actionFrame <= 10) {
                            frameId = 296;
                            break;
                        }
                        if (this.actionFrame > 10) {
                            frameId = 292;
                        }
                        break;
                    case 19:
                        if (this.actionFrame < 11) {
                            // counter/3 % 2 alternates two idle ids every three ticks: counters 0
                            // to 2 give 69 and counters 3 to 5 give 70.
                            frameId = 69 + this.actionFrame / 3 % 2;
                            break;
                        }
                        switch (this.actionFrame) {
                            case 11:
                            case 12:
                                frameId = 67;
                                break;
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                frameId = 68;
                                break;
                            default:
                                frameId = 69;
                                break;
                        }
                        break;
                    case 30:
                        switch (this.actionFrame) {
                            case 0:
                            case 1:
                                frameId = 348;
                                break;
                            case 2:
                            case 3:
                                frameId = 349;
                                break;
                            case 4:
                            case 5:
                                frameId = 343;
                                break;
                            default:
                                frameId = 344;
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // State 14 frame tables.
            case 14:
                switch (this.actionId) {
                    case 14:
                        if (this.actionFrame < 11) {
                            frameId = 106 + this.actionFrame / 3 % 2;
                            break;
                        }
                        switch (this.actionFrame) {
                            case 11:
                            case 12:
                                frameId = 97;
                                break;
                            default:
                                if (this.actionFrame > 12) {
                                    frameId = 105;
                                }
                                break;
                        }
                        break;
                    case 15:
                        frameId = 364;
                        if (this.actionFrame > 1 && this.actionFrame < 33) {
                            frameId = 360;
                        }
                        break;
                    case 16:
                        if (this.actionFrame < 9) {
                            frameId = 31 + this.actionFrame;
                        }
                        if (this.actionFrame == 9 || this.actionFrame == 10) {
                            frameId = 40;
                        }
                        if (this.actionFrame >= 10 && this.actionFrame <= 19) {
                            frameId = 41;
                        }
                        if (this.actionFrame >= 20) {
                            frameId = 31;
                        }
                        break;
                    case 17:
                        if (this.actionFrame < 10) {
                            frameId = 236;
                            break;
                        }
                        if (this.actionFrame >= 10 && this.actionFrame <= 20) {
                            // Kind 17 advances one id every two ticks from counter 10: 10 and 11
                            // give 228, and 20 gives 233.
                            frameId = 228 + (this.actionFrame - 10) / 2;
                            break;
                        }
                        frameId = 232;
                        break;
                    case 18:
                        if (this.actionFrame < 11) {
                            frameId = 296;
                            break;
                        }
                        if (this.actionFrame >= 11 && this.actionFrame <= 13) {
                            frameId = 293;
                            break;
                        }
                        frameId = 294;
                        break;
                    case 19:
                        if (this.actionFrame < 11) {
                            frameId = 69 + this.actionFrame / 3 % 2;
                            break;
                        }
                        switch (this.actionFrame) {
                            case 11:
                            case 12:
                                frameId = 65;
                                break;
                            default:
                                if (this.actionFrame >= 13 && this.actionFrame <= 24) {
                                    frameId = 66;
                                    break;
                                }
                                frameId = 69 + this.actionFrame / 3 % 2;
                                break;
                        }
                        break;
                    case 30:
                        if (this.actionFrame >= 11 && this.actionFrame <= 25) {
                            if (this.actionFrame <= 25) {
                                frameId = 345;
                            }
                            break;
                        }
                        frameId = 348 + this.actionFrame / 3 % 2;
                        break;
                    default:
                        break;
                }
                break;
            // State 15 frame tables.
            case 15:
                switch (this.actionId) {
                    case 14:
                        switch (this.actionFrame) {
                            case 0:
                            case 1:
                                frameId = 106;
                                break;
                            case 2:
                            case 3:
                                frameId = 97;
                                break;
                            case 4:
                            case 5:
                                frameId = 108;
                                break;
                            case 6:
                                frameId = 109;
                                break;
                            case 7:
                                frameId = 110;
                                break;
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                frameId = 1000;
                                break;
                            case 18:
                                frameId = 111;
                                break;
                            default:
                                frameId = 112;
                                break;
                        }
                        break;
                    case 15:
                        frameId = 364;
                        if (this.actionFrame > 3 && this.actionFrame < 16) {
                            frameId = 361;
                            break;
                        }
                        if (this.actionFrame > 1 && this.actionFrame < 4) {
                            frameId = 358;
                        }
                        break;
                    case 16:
                        switch (this.actionFrame) {
                            case 0:
                            case 1:
                            case 2:
                                frameId = 43 + this.actionFrame;
                                break;
                            case 3:
                            case 4:
                                frameId = 46;
                                break;
                            case 5:
                            case 6:
                                frameId = 47;
                                break;
                            case 7:
                                frameId = 48;
                                break;
                            case 8:
                                frameId = 43;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 17:
                        if (this.actionFrame >= 11 && this.actionFrame <= 42) {
                            if (this.actionFrame >= 11 && this.actionFrame <= 42) {
                                frameId = 233;
                            }
                            break;
                        }
                        frameId = 236;
                        break;
                    case 18:
                        if (this.actionFrame < 11) {
                            frameId = 296;
                            break;
                        }
                        if (this.actionFrame != 11 && this.actionFrame != 12) {
                            frameId = 295;
                            break;
                        }
                        frameId = 293;
                        break;
                    case 19:
                        if (this.actionFrame >= 11 && this.actionFrame <= 28) {
                            if (this.actionFrame >= 11 && this.actionFrame <= 28) {
                                frameId = 63;
                            }
                            break;
                        }
                        frameId = 69 + this.actionFrame / 3 % 2;
                        break;
                    case 30:
                        switch (this.actionFrame) {
                            case 11:
                            case 12:
                                frameId = 346;
                                break;
                            default:
                                frameId = 348;
                                break;
                        }

                        if (this.actionFrame > 12 && this.actionFrame < 29) {
                            frameId = 347;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // State 17, kind 21's hold: 331 up to counter 7, then 333 and 332 alternating every
            // two ticks through counter 17, and 332 after that.
            case 17:
                switch (this.actionId) {
                    case 21:
                        if (this.actionFrame <= 7) {
                            frameId = 331;
                            break;
                        }
                        if (this.actionFrame > 7 && this.actionFrame <= 17) {
                            frameId = 333 - this.actionFrame / 2 % 2;
                            break;
                        }
                        frameId = 332;
                        break;
                    default:
                        break;
                }
                break;
            // The remaining states are handled by this inner switch.
            default:
                switch (this.roleAction) {
                    case 0:
                        switch (this.actionId) {
                            case 2:
                            case 100:
                                // Kind 2 or 100 shows 261 while climbing and 263 in the phase
                                // starting at counter 100.
                                frameId = this.actionFrame < 100 ? 261 : 263;
                                break;
                            case 6:
                                frameId = 287;
                                break;
                            case 7:
                                // counter/2 % 3 cycles three ids at two ticks each; kind 7 shows
                                // 58, 58, 59, 59, 60, 60.
                                frameId = 58 + this.actionFrame / 2 % 3;
                                break;
                            case 8:
                            case 104:
                                if (this.actionFrame < 6) {
                                    frameId = 81 + this.actionFrame / 2 % 3;
                                }
                                break;
                            case 9:
                                if (this.actionFrame < 6) {
                                    frameId = 244 + this.actionFrame / 2 % 3;
                                }
                                break;
                            case 20:
                            case 106:
                                frameId = 316 + this.actionFrame / 2 % 4;
                                break;
                            case 21:
                                frameId = 336 + this.actionFrame / 2 % 4;
                                break;
                            case 22:
                                frameId = 326 + this.actionFrame / 2 % 2;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (this.actionId) {
                            case 2:
                                firstId = 264;
                                secondId = 265;
                                break;
                            case 3:
                                firstId = 275;
                                secondId = 276;
                                break;
                            case 6:
                                firstId = 289;
                                secondId = 288;
                                break;
                            case 7:
                                firstId = 56;
                                secondId = 57;
                                break;
                            case 8:
                                firstId = 89;
                                secondId = 90;
                                break;
                            case 9:
                                firstId = 251;
                                secondId = 252;
                                break;
                            case 20:
                                firstId = 313;
                                secondId = 314;
                                break;
                            case 21:
                                firstId = 328;
                                secondId = 330;
                                break;
                            case 22:
                                firstId = 322;
                                secondId = 323;
                                break;
                            default:
                                break;
                        }

                        // Ordinary strike: firstId before counter 6, the frame canAttack hits on,
                        // and secondId from 6 on. Kind 21 shows 329 on counter 5.
                        frameId = this.actionFrame < 6 ? firstId : secondId;
                        if (this.actionId == 21) {
                            frameId = this.actionFrame < 6 ? (this.actionFrame == 5 ? 329 : 328) : secondId;
                        }
                        break;
                    case 3:
                        switch (this.actionId) {
                            case 2:
                            case 100:
                                frameId = 262;
                                break;
                            case 3:
                            case 101:
                                frameId = 274;
                                break;
                            case 6:
                                frameId = 285;
                                break;
                            case 7:
                                frameId = 54;
                                break;
                            case 8:
                            case 104:
                                frameId = 85;
                                break;
                            case 9:
                                frameId = 243;
                                break;
                            case 14:
                                frameId = 96;
                                break;
                            case 15:
                                frameId = 354;
                                break;
                            case 16:
                                frameId = 13;
                                break;
                            case 17:
                                frameId = 220;
                                break;
                            case 18:
                                frameId = 290;
                                break;
                            case 19:
                                frameId = 62;
                                break;
                            case 20:
                            case 106:
                                frameId = 309;
                                break;
                            case 21:
                                frameId = 334;
                                break;
                            case 22:
                                frameId = 320;
                                break;
                            case 30:
                                frameId = 340;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                    case 11:
                        switch (this.actionId) {
                            case 2:
                            case 100:
                                frameId = 260;
                                break;
                            case 3:
                            case 101:
                                frameId = 273;
                                break;
                            case 6:
                                frameId = 284;
                                break;
                            case 7:
                                frameId = 55;
                                break;
                            case 8:
                            case 104:
                                frameId = 87;
                                break;
                            case 9:
                                frameId = 250;
                                break;
                            case 14:
                                frameId = 104;
                                break;
                            case 15:
                                frameId = 357;
                                break;
                            case 16:
                                frameId = 14;
                                break;
                            case 17:
                                frameId = 221;
                                break;
                            case 18:
                                frameId = 291;
                                break;
                            case 19:
                                frameId = 64;
                                break;
                            case 20:
                            case 106:
                                frameId = 312;
                                break;
                            case 21:
                                frameId = 335;
                                break;
                            case 22:
                                frameId = 321;
                                break;
                            case 30:
                                frameId = 342;
                                break;
                            default:
                                break;
                        }
                        break;
                    // Idle (state 5) per kind; some kinds cycle by counter.
                    case 5:
                        switch (this.actionId) {
                            case 2:
                            case 100:
                                frameId = 272;
                                break;
                            case 3:
                            case 101:
                                frameId = 283;
                                break;
                            case 6:
                                frameId = 287;
                                break;
                            case 7:
                                frameId = 58;
                                break;
                            case 8:
                            case 104:
                                frameId = 91;
                                break;
                            case 9:
                                frameId = 253;
                                break;
                            case 14:
                                frameId = 106 + this.actionFrame / 3 % 2;
                                break;
                            case 15:
                                frameId = 362 + this.actionFrame / 3 % 2;
                                break;
                            case 16:
                                if (this.actionFrame < 5) {
                                    // Kind 16 idles through 49, 49, 50, 50, 51 for counters 0 to
                                    // 4, then cycles 49 to 51 every two ticks.
                                    frameId = 49 + this.actionFrame / 2;
                                    break;
                                }
                                frameId = 49 + this.actionFrame / 2 % 3;
                                break;
                            case 17:
                                if (this.actionFrame < 5) {
                                    frameId = 236 + this.actionFrame / 2;
                                    break;
                                }
                                frameId = 236 + this.actionFrame / 2 % 3;
                                break;
                            case 18:
                                frameId = 296 + this.actionFrame / 2 % 2;
                                break;
                            case 19:
                                frameId = 69 + this.actionFrame / 3 % 2;
                                break;
                            case 20:
                            case 106:
                                frameId = 315;
                                break;
                            case 21:
                                frameId = 336;
                                break;
                            case 22:
                                frameId = 324 + this.actionFrame / 2 % 2;
                                break;
                            case 30:
                                frameId = 348 + this.actionFrame / 3 % 2;
                                break;
                            default:
                                break;
                        }
                        break;
                    // The state 6 launch shows firstId until counter 12, then secondId; kind 17
                    // always shows 221.
                    case 6:
                        switch (this.actionId) {
                            case 2:
                                firstId = 262;
                                secondId = 260;
                                break;
                            case 3:
                                firstId = 274;
                                secondId = 273;
                                break;
                            case 6:
                                firstId = 285;
                                secondId = 284;
                                break;
                            case 7:
                                firstId = 54;
                                secondId = 55;
                                break;
                            case 8:
                                firstId = 85;
                                secondId = 87;
                                break;
                            case 9:
                                firstId = 243;
                                secondId = 250;
                                break;
                            case 14:
                                firstId = 96;
                                secondId = 104;
                                break;
                            case 15:
                                firstId = 354;
                                secondId = 357;
                                break;
                            case 16:
                                firstId = 13;
                                secondId = 14;
                                break;
                            case 18:
                                firstId = 290;
                                secondId = 291;
                                break;
                            case 19:
                                firstId = 62;
                                secondId = 64;
                                break;
                            case 20:
                                firstId = 309;
                                secondId = 312;
                                break;
                            case 21:
                                firstId = 334;
                                secondId = 335;
                                break;
                            case 22:
                                firstId = 320;
                                secondId = 321;
                                break;
                            case 30:
                                firstId = 340;
                                secondId = 342;
                                break;
                            default:
                                break;
                        }

                        frameId = this.actionFrame < 12 ? firstId : secondId;
                        switch (this.actionId) {
                            case 17:
                                frameId = 221;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 7:
                        switch (this.actionId) {
                            case 2:
                                frameId = 262;
                                break;
                            case 3:
                                frameId = 274;
                                break;
                            case 6:
                                frameId = 285;
                                break;
                            case 7:
                                frameId = 54;
                                break;
                            case 8:
                                frameId = 85;
                                break;
                            case 9:
                                if (this.actionFrame < 3) {
                                    frameId = 247 + this.actionFrame;
                                    break;
                                }
                                frameId = 250;
                                break;
                            case 14:
                                frameId = 96;
                                break;
                            case 15:
                                if (this.actionFrame < 3) {
                                    frameId = 355 + this.actionFrame;
                                }
                                break;
                            case 16:
                                frameId = 13;
                                break;
                            case 17:
                                frameId = 220;
                                break;
                            case 18:
                                frameId = 290;
                                break;
                            case 19:
                                frameId = 62;
                                break;
                            case 20:
                                frameId = 309;
                                break;
                            case 21:
                                frameId = 334;
                                break;
                            case 22:
                                frameId = 320;
                                break;
                            case 30:
                                frameId = 340;
                                break;
                            default:
                                break;
                        }
                        break;
                    // State 8 shows firstId on counter 0. After that it shows secondId when
                    // exactly one of (counter odd) and (counter > 2) holds, else thirdId: counter
                    // 1 gives second, 2 and 3 third, 4 second, 5 third, 6 second.
                    case 8:
                        switch (this.actionId) {
                            case 2:
                                firstId = 272;
                                secondId = 262;
                                thirdId = 272;
                                break;
                            case 3:
                                firstId = 283;
                                secondId = 274;
                                thirdId = 283;
                                break;
                            case 6:
                                firstId = 287;
                                secondId = 285;
                                thirdId = 286;
                                break;
                            case 7:
                                firstId = 52;
                                secondId = 54;
                                thirdId = 52;
                                break;
                            case 8:
                                firstId = 79;
                                secondId = 85;
                                thirdId = 79;
                                break;
                            case 9:
                                firstId = 253;
                                secondId = 243;
                                thirdId = 253;
                                break;
                            case 14:
                                firstId = 106;
                                secondId = 96;
                                thirdId = 106;
                                break;
                            case 15:
                                firstId = 364;
                                secondId = 354;
                                thirdId = 364;
                                break;
                            case 16:
                                firstId = 49;
                                secondId = 13;
                                thirdId = 49;
                                break;
                            case 17:
                                firstId = 236;
                                secondId = 220;
                                thirdId = 236;
                                break;
                            case 18:
                                firstId = 296;
                                secondId = 290;
                                thirdId = 296;
                                break;
                            case 19:
                                firstId = 69;
                                secondId = 62;
                                thirdId = 69;
                                break;
                            case 20:
                                firstId = 315;
                                secondId = 309;
                                thirdId = 315;
                                break;
                            case 21:
                                firstId = 336;
                                secondId = 334;
                                thirdId = 336;
                                break;
                            case 22:
                                firstId = 324;
                                secondId = 320;
                                thirdId = 324;
                                break;
                            case 30:
                                firstId = 348;
                                secondId = 340;
                                thirdId = 348;
                                break;
                            default:
                                break;
                        }

                        frameId = this.actionFrame == 0 ? firstId : (((this.actionFrame & 1) == 1) ^ (this.actionFrame > 2) ? secondId : thirdId);
                        break;
                    default:
                        break;
                }
                break;
        }

        // The increment follows the choice, so the stored id belongs to the counter value just
        // used.
        ++this.actionFrame;
        if (this.actionId == 16 && !this.isOnScreen()) {
            System.out.println("RoleAction:" + this.roleAction);
            System.out.println("m_nX:" + this.offsetX + " m_nY:" + this.offsetY);
        }

        // actionData is what updateDrawOffsets, isOnScreen, paint and the next updateBehavior
        // read.
        this.actionData = (short) frameId;
    }

    /**
     * Sets the per-frame offsets for the current frame id. speed is the x offset applied toward
     * the facing side, and frame the y offset: isOnScreen places the box at x plus or minus speed
     * and y + frame - frameIndex. Each kind starts from a base pair and adjusts it for particular
     * ids, and a few ids also move offsetX itself.
     */
    private void updateDrawOffsets() {
        switch (this.actionId) {
            case 2:
            case 100:
                this.speed = 31;
                this.frame = 0;
                // Kind 2 frame 261 sets frame 16 and then shares frame 264's speed of 17.
                switch (this.actionData) {
                    case 260:
                        this.speed = 37;
                        this.frame = 7;
                        break;
                    case 261:
                        this.frame = 16;
                        // fall through
                    case 264:
                        this.speed = 17;
                        break;
                    case 262:
                        // Kind 2 frame 262 uses a different x offset when hit from behind, and
                        // kinds 3 and 6 do the same on their frames 274 and 285.
                        this.speed = (byte) (this.hitBehind ? 23 : 38);
                        break;
                    case 265:
                        this.speed = 77;
                        break;
                    default:
                        break;
                }
                break;
            case 3:
            case 101:
                this.speed = 68;
                this.frame = 0;
                switch (this.actionData) {
                    case 273:
                        this.speed = 52;
                        this.frame = 7;
                        break;
                    case 274:
                        this.speed = (byte) (this.hitBehind ? 6 : 31);
                        break;
                    case 275:
                        this.speed = 49;
                        break;
                    case 276:
                        this.speed = 81;
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                this.speed = 47;
                this.frame = -6;
                switch (this.actionData) {
                    case 284:
                        this.speed = 31;
                        this.frame = 8;
                        break;
                    case 285:
                        this.speed = (byte) (this.hitBehind ? 38 : 36);
                        break;
                    case 286:
                        this.frame = -8;
                        break;
                    case 288:
                        this.speed = 74;
                        break;
                    case 289:
                        this.speed = 38;
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                this.speed = 22;
                this.frame = 0;
                switch (this.actionData) {
                    case 53:
                        this.speed += 17;
                        break;
                    case 54:
                        this.speed += 5;
                        this.frame = -6;
                        break;
                    case 55:
                        this.frame = 8;
                        break;
                    case 57:
                        this.speed += 44;
                        break;
                    default:
                        break;
                }
                break;
            case 8:
            case 104:
                this.speed = 32;
                this.frame = 0;
                switch (this.actionData) {
                    case 80:
                        this.frame = -9;
                        break;
                    case 81:
                        this.speed -= 79;
                        this.frame = -35;
                        break;
                    case 82:
                        this.speed -= 31;
                        this.frame = -25;
                        break;
                    case 85:
                        this.speed -= 5;
                        break;
                    case 86:
                        this.frame = -18;
                        break;
                    case 87:
                        this.frame = 8;
                        break;
                    case 89:
                        this.speed -= 15;
                        break;
                    case 90:
                        this.speed += 27;
                        break;
                    case 93:
                    case 94:
                    case 95:
                        this.speed += 2;
                        break;
                    default:
                        break;
                }
                break;
            case 9:
                this.speed = 30;
                this.frame = 0;
                switch (this.actionData) {
                    case 243:
                        this.speed -= 13;
                        break;
                    case 244:
                        this.speed -= 53;
                        this.frame = -35;
                        break;
                    case 245:
                        this.speed -= 18;
                        this.frame = -21;
                        break;
                    case 250:
                        // Kind 9 on frame 250 in state 10 is moved 84 px against the facing of
                        // GameScene.enemies[slot] while that role is on its frame 3.
                        if (GameScene.enemies[this.slot].actionFrame == 3 && this.roleAction == 10) {
                            this.offsetX += GameScene.enemies[this.slot].facing ? -84 : 84;
                        }
                        this.frame = 12;
                        break;
                    case 251:
                        this.speed -= 13;
                        break;
                    case 252:
                        this.speed += 34;
                        break;
                    default:
                        break;
                }
                break;
            case 14:
                this.speed = 42;
                this.frame = 0;
                switch (this.actionData) {
                    case 96:
                        this.speed++;
                        break;
                    case 97:
                        this.speed -= 18;
                        break;
                    case 98:
                        this.speed += 42;
                        break;
                    case 99:
                        this.speed += 72;
                        break;
                    case 100:
                        this.speed += 108;
                        break;
                    case 101:
                        // Kind 14 on frame 101 is moved 84 px along the facing of enemies[7] on
                        // each call that finds this frame id.
                        this.offsetX += GameScene.enemies[7].facing ? 84 : -84;
                        break;
                    case 103:
                        this.frame = -47;
                        break;
                    case 104:
                        this.frame = 12;
                        break;
                    case 105:
                        this.speed += 42;
                        this.frame = 6;
                        break;
                    case 109:
                        this.speed -= 8;
                        break;
                    case 110:
                        this.speed -= 4;
                        break;
                    case 112:
                        this.speed += 33;
                        this.frame = 13;
                        break;
                    default:
                        break;
                }
                break;
            case 15:
                this.speed = 46;
                this.frame = 0;
                switch (this.actionData) {
                    case 355:
                        this.speed -= 10;
                        this.frame = -10;
                        break;
                    case 356:
                        this.speed -= 20;
                        this.frame = -7;
                        break;
                    case 357:
                        this.frame = 23;
                        break;
                    case 358:
                        this.speed -= 41;
                        break;
                    case 359:
                        this.speed += 47;
                        break;
                    case 360:
                        this.speed += 8;
                        this.frame = 26;
                        break;
                    case 361:
                        this.speed += 60;
                        this.frame = 13;
                        break;
                    default:
                        break;
                }
                break;
            case 16:
                this.speed = 54;
                this.frame = 0;
                switch (this.actionData) {
                    case 13:
                        this.speed -= 16;
                        this.frame = -2;
                        break;
                    case 14:
                        this.frame = 18;
                        break;
                    case 15:
                    case 16:
                        this.frame = 0;
                        break;
                    case 17:
                    case 34:
                        this.frame = -9;
                        break;
                    case 19:
                    case 36:
                        this.frame = -16;
                        break;
                    case 20:
                    case 37:
                        this.frame = -19;
                        break;
                    case 21:
                    case 38:
                        this.frame = -39;
                        break;
                    case 22:
                    case 39:
                        this.frame = -48;
                        break;
                    case 23:
                        this.frame = -76;
                        this.speed -= 27;
                        break;
                    case 24:
                        this.frame = -29;
                        // Kind 16 frames 24 to 27 also carry the role 30, 30, 25 and 7 px forward.
                        this.offsetX += this.facing ? 30 : -30;
                        break;
                    case 25:
                        this.frame = -2;
                        this.offsetX += this.facing ? 30 : -30;
                        break;
                    case 26:
                        this.frame = 25;
                        this.offsetX += this.facing ? 25 : -25;
                        break;
                    case 27:
                        this.frame = 23;
                        this.offsetX += this.facing ? 7 : -7;
                        break;
                    case 32:
                        this.frame = 1;
                        break;
                    case 33:
                        this.frame = 0;
                        break;
                    case 40:
                        this.frame = -76;
                        this.speed -= 27;
                        break;
                    case 41:
                        this.frame = 26;
                        this.speed += 52;
                        break;
                    case 42:
                        this.frame = -46;
                        this.speed += 25;
                        break;
                    case 44:
                        this.frame = 1;
                        this.speed = 0;
                        break;
                    case 45:
                        this.frame = 0;
                        this.speed = 0;
                        break;
                    case 46:
                        this.frame = -3;
                        this.speed -= 32;
                        break;
                    case 47:
                        this.frame = 21;
                        this.speed += 49;
                        break;
                    case 48:
                        this.frame = 31;
                        this.speed += 49;
                        break;
                    default:
                        break;
                }
                break;
            case 17:
                this.speed = 88;
                this.frame = 0;
                switch (this.actionData) {
                    case 220:
                        this.speed -= 31;
                        break;
                    case 221:
                        this.speed -= 96;
                        this.frame = 20;
                        break;
                    case 223:
                        this.speed -= 15;
                        break;
                    case 224:
                        this.speed += 30;
                        break;
                    case 225:
                        // Kind 17 frames 225 to 227 carry the role 90, 60 and 60 px forward.
                        this.offsetX += this.facing ? 90 : -90;
                        break;
                    case 226:
                        this.offsetX += this.facing ? 60 : -60;
                        break;
                    case 227:
                        this.offsetX += this.facing ? 60 : -60;
                        break;
                    case 228:
                        this.speed -= 41;
                        break;
                    case 229:
                        this.speed += 35;
                        this.frame = 12;
                        break;
                    case 230:
                        this.speed += 24;
                        this.frame = 12;
                        break;
                    case 231:
                        this.speed += 13;
                        this.frame = 12;
                        break;
                    case 232:
                        this.speed += 18;
                        this.frame = 12;
                        break;
                    case 233:
                    case 234:
                        this.speed -= 32;
                        break;
                    default:
                        break;
                }
                break;
            case 18:
                this.speed = 51;
                this.frame = 0;
                switch (this.actionData) {
                    case 290:
                        // Kind 18 frame 290 shifts back one more pixel per counter for the first
                        // four counters: 51 - 23 - counter.
                        if (this.actionFrame < 4) {
                            this.speed -= 23 + this.actionFrame;
                        }
                        break;
                    case 291:
                        this.frame = 10;
                        break;
                    case 292:
                        this.speed += 158;
                        break;
                    case 293:
                        this.speed -= 28;
                        break;
                    case 294:
                        this.speed += 45;
                        break;
                    case 295:
                        this.speed += 74;
                        this.frame = 28;
                        break;
                    default:
                        break;
                }
                break;
            case 19:
                this.speed = 52;
                this.frame = 0;
                switch (this.actionData) {
                    case 62:
                        this.speed -= 23;
                        break;
                    case 63:
                        this.speed += 106;
                        this.frame = 49;
                        break;
                    case 64:
                        this.frame = 16;
                        break;
                    case 65:
                        this.speed += 43;
                        break;
                    case 66:
                        this.speed += 202;
                        break;
                    case 67:
                        this.speed -= 19;
                        break;
                    case 68:
                        this.speed += 86;
                        break;
                    default:
                        break;
                }
                break;
            case 20:
            case 106:
                this.speed = 25;
                this.frame = 0;
                switch (this.actionData) {
                    case 309:
                        this.speed -= 12;
                        break;
                    case 310:
                        this.speed -= 16;
                        break;
                    case 311:
                        this.frame = 4;
                        break;
                    case 312:
                        this.frame = 15;
                        break;
                    case 313:
                        this.speed -= 5;
                        break;
                    case 314:
                        this.speed += 25;
                        break;
                    default:
                        break;
                }
                break;
            case 21:
                this.speed = 30;
                this.frame = 0;
                switch (this.actionData) {
                    case 328:
                        this.speed -= 9;
                        break;
                    case 329:
                        this.speed += 16;
                        break;
                    case 330:
                        this.speed += 14;
                        break;
                    case 332:
                        this.speed -= 14;
                        break;
                    case 333:
                        this.speed += 31;
                        break;
                    case 334:
                        this.speed -= 14;
                        break;
                    case 335:
                        this.frame = 10;
                        break;
                    default:
                        break;
                }
                break;
            case 22:
                this.speed = 50;
                this.frame = 0;
                switch (this.actionData) {
                    case 320:
                        this.speed -= 28;
                        break;
                    case 321:
                        this.frame = 20;
                        break;
                    case 322:
                        this.speed -= 29;
                        this.frame = 1;
                        break;
                    case 323:
                        this.speed += 9;
                        this.frame = 5;
                        break;
                    case 326:
                        this.speed++;
                        this.frame = 5;
                        break;
                    case 327:
                        this.speed++;
                        this.frame = 2;
                        break;
                    default:
                        break;
                }
                break;
            case 30:
                this.speed = 48;
                this.frame = 0;
                switch (this.actionData) {
                    case 340:
                        this.speed -= 6;
                        break;
                    case 341:
                        this.speed -= 26;
                        break;
                    case 342:
                        this.frame = 29;
                        break;
                    case 343:
                        this.speed -= 11;
                        break;
                    case 344:
                        this.speed += 41;
                        break;
                    case 345:
                        this.speed += 4;
                        break;
                    case 346:
                        this.speed -= 10;
                        break;
                    case 347:
                        this.speed += 126;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows overlay layers chosen by bossId, effectId and this role's own state and frame. Kind 17
     * uses effect 35 and kind 18 effect 38, each on listed frames; kind 30 goes by its state 14
     * and 15 frames.
     */
    protected final void paintBossLayers(byte bossId, byte effectId) {
        switch (bossId) {
            case 17:
                switch (effectId) {
                    case 35:
                        switch (this.actionFrame) {
                            case 17:
                            case 18:
                                super.showLayers(false, (byte) 24, (byte) 21);
                                return;
                            case 19:
                            case 20:
                                super.showLayers(true, (byte) 22, (byte) 127);
                                return;
                            case 21:
                            case 22:
                                super.showLayers(true, (byte) 24, (byte) 23);
                                return;
                            case 25:
                            case 26:
                            case 29:
                            case 30:
                                super.showLayers(true, (byte) 24, (byte) 127);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 18:
                switch (effectId) {
                    case 38:
                        switch (this.actionFrame) {
                            case 12:
                                super.showLayers(false, (byte) 21, (byte) 127);
                                break;
                            case 13:
                            case 14:
                                super.showLayers(false, (byte) 22, (byte) 127);
                                break;
                            case 15:
                            case 16:
                                super.showLayers(false, (byte) 23, (byte) 127);
                                return;
                            default:
                                return;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 30:
                switch (this.roleAction) {
                    case 14:
                        if (this.actionFrame >= 11 && this.actionFrame <= 23) {
                            // Kind 30 in state 14 alternates layers 21 and 22 on frames 11 to 23.
                            super.showLayers(false, (byte) (21 + (this.actionFrame - 11) % 2), (byte) 127);
                        }
                        break;
                    case 15:
                        switch (this.actionFrame) {
                            case 13:
                                super.showLayers(true, (byte) 21, (byte) 127);
                                break;
                            case 14:
                                super.showLayers(true, (byte) 22, (byte) 127);
                                break;
                            case 15:
                                super.showLayers(true, (byte) 23, (byte) 127);
                                break;
                            default:
                                if (this.actionFrame > 15 && this.actionFrame < 29) {
                                    // In state 15, frames 13 to 15 show layers 21 to 23, and later
                                    // frames show 24 upward at one layer per two frames: frame 16
                                    // gives 24 and frame 28 gives 30.
                                    super.showLayers(true, (byte) (24 + (this.actionFrame - 15) / 2), (byte) 127);
                                }
                                break;
                        }
                        break;
                    default:
                        break;
                }
                return;
            default:
                break;
        }
    }

    /**
     * Chooses the body's overlay layers for this paint. Many paths call showLayers or
     * setIdleAction for the kind, state and frame and then return. The rest reset with
     * setIdleAction(0) and then add kind 21 and charged-attack layers.
     */
    protected final void paintBody() {
        if (!this.active) {
            return;
        }
        // while stunned the layers of the interrupted action are kept
        boolean paused = this.roleAction == 12;
        // During state 12 the interrupted state and frame are drawn, keeping the pose frozen.
        byte action = paused ? this.savedAction : this.roleAction;
        // advanceFrame has already bumped the counter, so subtracting one gives the counter whose
        // frame id is on screen.
        int shownFrame = (paused ? this.savedFrame : this.actionFrame) - 1;
        // Label flow: break reaction goes to the hurt and dying overlay switch. Leaving the kind
        // switch, or break perActor, goes to the state 2 layer switch, which then leaves through
        // break idle. break idle goes straight to setIdleAction(0).
        idle: {
            reaction: {
                perActor:
                switch (this.actionId) {
                    // These kinds use only the hurt and dying overlays.
                    case 1:
                    case 3:
                    case 101:
                    case 102:
                    case 103:
                        break reaction;
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                    case 21:
                    case 100:
                        // Kinds 4, 5 and 6 have entry and strike overlays. Kind 4's entry sets
                        // idle action 21 + frame/3 for its first 12 frames (frame 7 gives 23),
                        // then shows layer 21 or 22.
                        switch (this.actionId) {
                            case 4:
                                if (action == 0) {
                                    if (shownFrame < 12) {
                                        super.setIdleAction((byte) (21 + shownFrame / 3));
                                        return;
                                    }
                                    super.showLayers(true, (byte) (21 + (shownFrame < 14 ? 0 : 1)), (byte) 127);
                                    return;
                                }
                                break;
                            case 5:
                                switch (action) {
                                    case 0:
                                        if (shownFrame < 3) {
                                            super.setIdleAction((byte) (shownFrame + 21));
                                            return;
                                        }
                                        super.showLayers(true, (byte) 24, (byte) 127);
                                        return;
                                    case 2:
                                        if (GameScreen.inRange(shownFrame, 6, 9)) {
                                            super.showLayers(true, (byte) (21 + (shownFrame - 6)), (byte) 127);
                                            return;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 6:
                                switch (action) {
                                    case 0:
                                        switch (shownFrame) {
                                            case 3:
                                            case 5:
                                            case 7:
                                                super.setIdleAction((byte) 23);
                                                return;
                                            default:
                                                break reaction;
                                        }
                                    case 1:
                                    case 16:
                                        if (GameScreen.inRange(shownFrame, 1, 4)) {
                                            // Kind 6 walking shows layer 21 + frame/2 on frames 1
                                            // to 4: 21, 22, 22, 23.
                                            super.showLayers(true, (byte) (21 + (shownFrame >> 1)), (byte) 127);
                                            return;
                                        }
                                        break;
                                    case 2:
                                        if (shownFrame > 5) {
                                            if (shownFrame == 7) {
                                                super.setIdleAction((byte) 22);
                                                return;
                                            }
                                            super.showLayers(true, (byte) (21 + (shownFrame - 6)), (byte) 127);
                                            return;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 13:
                                if (action == 0) {
                                    super.showLayers(true, (byte) 21, (byte) 127);
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                        break reaction;
                    // Kind 7 goes to the state 2 layer switch.
                    case 7:
                        break;
                    case 8:
                    case 9:
                    case 104:
                        // Kinds 8, 9 and 104 show strike layers 21 and 22 on frames 7 and 8, then
                        // go straight to the idle reset.
                        switch (this.roleAction) {
                            case 2:
                                if (this.actionFrame == 7) {
                                    super.showLayers(true, (byte) 21, (byte) 127);
                                }
                                if (this.actionFrame == 8) {
                                    super.showLayers(true, (byte) 22, (byte) 127);
                                }
                                break;
                            default:
                                break;
                        }
                        break idle;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        // Kinds 10 to 16, by the state being drawn.
                        switch (action) {
                            case 13:
                                switch (this.actionId) {
                                    case 15:
                                        switch (this.actionFrame) {
                                            case 4:
                                            case 5:
                                                super.showLayers(true, (byte) 21, (byte) 127);
                                                break;
                                            case 6:
                                            case 7:
                                                super.showLayers(true, (byte) 22, (byte) 127);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 18:
                                        if (this.actionFrame > 10) {
                                            GameScene.playerShots[0].drawAt(GameScene.playerShots[0].posX, GameScene.playerShots[0].posY, 21);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 14:
                                switch (this.actionId) {
                                    case 10:
                                        if (shownFrame == 4) {
                                            super.setIdleAction((byte) 21);
                                            return;
                                        }
                                        break;
                                    case 12:
                                        switch (shownFrame) {
                                            case 0:
                                            case 1:
                                            case 10:
                                                // Kind 12 in state 14 sets idle action 21 on frame 0
                                                // and 22 on frames 1 and 10, then always adds layer
                                                // 23, with 24 or 25 as the second layer on frames 7
                                                // and 8.
                                                super.setIdleAction((byte) (21 + (shownFrame == 0 ? 0 : 1)));
                                                break;
                                            default:
                                                break;
                                        }
                                        super.showLayers(true, (byte) 23, shownFrame == 7 ? (byte) 24 : (shownFrame == 8 ? (byte) 25 : (byte) 127));
                                        return;
                                    case 13:
                                        if (shownFrame > 2) {
                                            if (GameScreen.inRange(shownFrame, 4, 6)) {
                                                // Kind 13 draws effect image -26 70 px ahead on
                                                // frames 4 to 6 and 80 px ahead from frame 3 on. It
                                                // then shows layers 21 and 22 alternating by frame
                                                // parity, with 24 as the second layer.
                                                GameScreen.drawImageAligned(MapRenderer.effectScene.getImage(-26), this.offsetX + (this.facing ? 70 : -70) - GameScreen.drawRect.getLeft(), this.offsetY - GameScreen.drawRect.getTop() + 41, this.facing ? 40 : 36, this.facing ? 2 : 0);
                                            }
                                            GameScreen.drawImageAligned(MapRenderer.effectScene.getImage(-26), this.offsetX + (this.facing ? 80 : -80) - GameScreen.drawRect.getLeft(), this.offsetY - GameScreen.drawRect.getTop() + 41, this.facing ? 40 : 36, this.facing ? 2 : 0);
                                            super.showLayers(true, (byte) (21 + (shownFrame & 1)), (byte) 24);
                                            return;
                                        }
                                        break;
                                    case 14:
                                        if (shownFrame > 12 && shownFrame % 2 == 1) {
                                            super.showLayers(true, (byte) 21, (byte) 127);
                                        }
                                        break;
                                    case 15:
                                        if (this.actionFrame > 1) {
                                            // Kind 15 adds layers from 29 upward, one more every
                                            // two frames: counter 6 gives (6 - 2)/2 = 2, so layers
                                            // 29 and 30.
                                            for (int i = 0; i < 4; ++i) {
                                                if ((this.actionFrame - 2) / 2 > i) {
                                                    super.showLayers(true, (byte) (i + 29), (byte) 127);
                                                }
                                            }
                                        }
                                        switch (this.actionFrame) {
                                            case 16:
                                                GameScreen.setDisplayState(true, 16777215);
                                                break;
                                            case 17:
                                                GameScreen.setDisplayState(false, 0);
                                                break;
                                            default:
                                                break;
                                        }
                                        if (this.actionFrame > 16 && this.actionFrame < 25) {
                                            super.showLayers(true, (byte) (24 + (this.actionFrame - 16) / 2), (byte) 127);
                                        }
                                        if (this.actionFrame > 24 && this.actionFrame < 31) {
                                            super.showLayers(true, (byte) (26 + (this.actionFrame - 25) / 2), (byte) 127);
                                        }
                                        break;
                                    case 16:
                                        switch (shownFrame) {
                                            case 11:
                                                super.showLayers(true, (byte) 21, (byte) 0);
                                                return;
                                            case 12:
                                                super.showLayers(true, (byte) 22, (byte) 0);
                                                return;
                                            case 13:
                                                super.showLayers(true, (byte) 23, (byte) 0);
                                                return;
                                            case 14:
                                                super.showLayers(true, (byte) 24, (byte) 0);
                                                return;
                                            case 15:
                                                super.showLayers(true, (byte) 25, (byte) 0);
                                                return;
                                            case 16:
                                                super.showLayers(true, (byte) 26, (byte) 0);
                                                return;
                                            case 17:
                                                super.showLayers(true, (byte) 27, (byte) 0);
                                                return;
                                            case 18:
                                                super.showLayers(true, (byte) 28, (byte) 0);
                                                break;
                                            case 19:
                                                super.showLayers(true, (byte) 29, (byte) 0);
                                                return;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 15:
                                switch (this.actionId) {
                                    case 10:
                                        switch (shownFrame) {
                                            case 4:
                                            case 6:
                                                super.showLayers(true, (byte) 21, (byte) 127);
                                                return;
                                            default:
                                                // break perActor reaches the state 2 layer switch,
                                                // which adds nothing unless the live state is 2.
                                                break perActor;
                                        }
                                    case 11:
                                        if (GameScreen.inRange(shownFrame, 6, 9)) {
                                            super.showLayers(true, (byte) 21, (byte) 127);
                                            return;
                                        }
                                        break;
                                    case 12:
                                        switch (shownFrame) {
                                            case 2:
                                            case 4:
                                            case 6:
                                                super.showLayers(true, (byte) 22, (byte) 23);
                                                return;
                                            case 3:
                                            case 5:
                                            case 7:
                                                super.showLayers(true, (byte) 24, (byte) 25);
                                                return;
                                            case 8:
                                            case 9:
                                            case 10:
                                                return;
                                            default:
                                                // Kind 12 in state 15 shows nothing extra on frames
                                                // 8 to 10, and sets an idle action on frames 0, 1
                                                // and above 10.
                                                super.setIdleAction(shownFrame == 1 ? (byte) 22 : (byte) 21);
                                                return;
                                        }
                                    case 13:
                                        if (shownFrame > 2) {
                                            int extraLayer = 0;
                                            switch (shownFrame) {
                                                case 3:
                                                case 8:
                                                case 14:
                                                case 19:
                                                    extraLayer = 1;
                                                    break;
                                                case 4:
                                                case 7:
                                                case 13:
                                                case 18:
                                                case 20:
                                                    extraLayer = 2;
                                                    break;
                                                case 5:
                                                    extraLayer = 3;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // Kind 13 alternates 21 and 22 by frame parity and
                                            // adds 22 + extraLayer (23 to 25) on the listed
                                            // frames, 127 otherwise.
                                            super.showLayers(true, (byte) (21 + (shownFrame & 1)), (byte) (extraLayer > 0 ? extraLayer + 22 : 127));
                                            return;
                                        }
                                        break;
                                    case 15:
                                        switch (shownFrame) {
                                            case 6:
                                            case 7:
                                            case 14:
                                            case 15:
                                                super.showLayers(true, (byte) 22, (byte) 21);
                                                break;
                                            case 8:
                                            case 9:
                                            case 12:
                                            case 13:
                                                super.showLayers(true, (byte) 23, (byte) 21);
                                                break;
                                            case 10:
                                            case 11:
                                                super.showLayers(true, (byte) 24, (byte) 21);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 16:
                                        switch (shownFrame) {
                                            case 7:
                                                super.showLayers(true, (byte) 21, (byte) 127);
                                                return;
                                            default:
                                                break perActor;
                                        }
                                    default:
                                        break;
                                }
                                break;
                            default:
                                // Kind 12 in states 1, 5 and 9 only sets idle action 21 or 22.
                                if (this.actionId == 12) {
                                    switch (action) {
                                        case 1:
                                            super.setIdleAction(shownFrame < 2 ? (byte) 21 : (byte) 22);
                                            return;
                                        case 5:
                                        case 9:
                                            super.setIdleAction((byte) 21);
                                            return;
                                        default:
                                            break;
                                    }
                                }
                                break;
                        }
                        break;
                    case 20:
                    case 22:
                    case 106:
                        switch (this.roleAction) {
                            case 2:
                                if (this.actionFrame == 7) {
                                    super.showLayers(true, (byte) 21, (byte) 127);
                                }
                                if (this.actionFrame == 8) {
                                    super.showLayers(true, (byte) 22, (byte) 127);
                                }
                                break;
                            default:
                                break;
                        }
                        break idle;
                    default:
                        break idle;
                }

                // Generic strike layers for state 2: 21 to 24 on frames 2 to 5, then 21 to 23 on
                // frames 6 to 8.
                switch (this.roleAction) {
                    case 2:
                        if (this.actionFrame < 6 && this.actionFrame > 1) {
                            super.showLayers(true, (byte) (21 + (this.actionFrame - 2)), (byte) 127);
                            break;
                        }
                        if (this.actionFrame >= 6 && this.actionFrame < 9) {
                            super.showLayers(true, (byte) (21 + (this.actionFrame - 6)), (byte) 127);
                        }
                        break;
                    default:
                        break;
                }
                break idle;
            }

            // Hurt and knockdown (states 3 and 10) show 21 and 22 on the first two frames and 127
            // on the third. Dying (state 4) shows 21 after its first frame.
            switch (action) {
                case 3:
                case 10:
                    if (shownFrame < 3) {
                        super.showLayers(true, (byte) (shownFrame == 2 ? 127 : shownFrame + 21), (byte) 127);
                        return;
                    }
                    break;
                case 4:
                    if (shownFrame > 0) {
                        super.showLayers(true, (byte) 21, (byte) 127);
                        return;
                    }
                    break;
                default:
                    break;
            }
        }

        // Paths reaching here clear the idle action before adding kind 21 and charged-attack
        // layers.
        super.setIdleAction((byte) 0);
        switch (this.actionId) {
            case 21:
                switch (this.roleAction) {
                    case 2:
                        switch (this.actionFrame) {
                            case 2:
                            case 4:
                                super.showLayers(true, (byte) 21, (byte) 127);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 17:
                        switch (this.actionFrame) {
                            case 2:
                            case 3:
                            case 6:
                            case 7:
                                super.showLayers(true, (byte) 21, (byte) 127);
                                break;
                            case 8:
                            case 12:
                            case 16:
                                super.showLayers(true, (byte) 21, (byte) 127);
                                break;
                            case 9:
                            case 13:
                            case 17:
                                super.showLayers(true, (byte) 22, (byte) 127);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // Layers for the charged attacks of kinds 14, 15, 18 and 19, read from the live state and
        // counter rather than the saved ones.
        bossLayers:
        switch (this.roleAction) {
            case 13:
                switch (this.actionId) {
                    case 18:
                        switch (this.actionFrame) {
                            case 13:
                            case 14:
                            case 17:
                            case 18:
                            case 21:
                            case 22:
                                super.showLayers(true, (byte) 21, (byte) 127);
                                return;
                            case 15:
                            case 16:
                            case 19:
                            case 20:
                            case 23:
                            case 24:
                                super.showLayers(true, (byte) 22, (byte) 127);
                                break;
                            default:
                                break;
                        }
                        break bossLayers;
                    case 19:
                        if (this.actionFrame >= 13 && this.actionFrame <= 17) {
                            super.showLayers(true, (byte) (21 + this.actionFrame - 13), (byte) 127);
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 14:
                switch (this.actionId) {
                    case 14:
                        // Kind 14 in state 14 runs layers 22 to 26 over counters 17 to 21, and 22
                        // to 26 again over counters 22 to 26.
                        if (shownFrame >= 17 && shownFrame <= 21) {
                            super.showLayers(true, (byte) (shownFrame + 22 - 17), (byte) 127);
                        }
                        if (shownFrame >= 22 && shownFrame <= 26) {
                            super.showLayers(true, (byte) (shownFrame + 22 - 22), (byte) 127);
                            break bossLayers;
                        }
                        break;
                    case 15:
                        if (this.actionFrame > 9 && this.actionFrame < 16) {
                            super.showLayers(true, (byte) (21 + (this.actionFrame - 10) / 2), (byte) 127);
                            break bossLayers;
                        }
                        break;
                    case 18:
                        switch (this.actionFrame) {
                            case 14:
                            case 15:
                                super.showLayers(true, (byte) 21, (byte) 127);
                                break;
                            case 16:
                            case 17:
                                super.showLayers(true, (byte) 22, (byte) 127);
                                break;
                            case 18:
                            case 19:
                                super.showLayers(true, (byte) 23, (byte) 127);
                                return;
                            default:
                                return;
                        }
                        break bossLayers;
                    case 19:
                        switch (this.actionFrame) {
                            case 11:
                                super.showLayers(true, (byte) 21, (byte) 127);
                                break;
                            case 12:
                                super.showLayers(true, (byte) 22, (byte) 127);
                                break;
                            default:
                                if (this.actionFrame >= 13 && this.actionFrame <= 24) {
                                    super.showLayers(true, (byte) (21 + (this.actionFrame - 13) / 2), (byte) 127);
                                    break;
                                }
                                return;
                        }
                        break bossLayers;
                    default:
                        break;
                }
                return;
            case 15:
                switch (this.actionId) {
                    case 14:
                        switch (this.actionFrame) {
                            case 19:
                            case 20:
                                super.showLayers(true, (byte) 21, (byte) 127);
                                break bossLayers;
                            case 21:
                            case 22:
                                super.showLayers(true, (byte) 22, (byte) 127);
                                break;
                            default:
                                break;
                        }
                        return;
                    case 18:
                        if (this.actionFrame != 13 && this.actionFrame != 14 && this.actionFrame != 27 && this.actionFrame != 28) {
                            if (this.actionFrame >= 15 && this.actionFrame <= 26) {
                                // Kind 18 in state 15 alternates 22 and 23 every two frames over
                                // frames 15 to 26, shows 21 on frames 13, 14, 27 and 28, and adds
                                // 24 to 26 on listed frames.
                                super.showLayers(true, (byte) (22 + (this.actionFrame - 15) / 2 % 2), (byte) 127);
                            }
                        } else {
                            super.showLayers(true, (byte) 21, (byte) 127);
                        }
                        switch (this.actionFrame) {
                            case 15:
                            case 16:
                                super.showLayers(true, (byte) 24, (byte) 127);
                                return;
                            case 17:
                            case 18:
                            case 21:
                            case 22:
                                super.showLayers(true, (byte) 25, (byte) 127);
                                return;
                            case 19:
                            case 20:
                                super.showLayers(true, (byte) 26, (byte) 21);
                                return;
                            case 23:
                            case 24:
                                super.showLayers(true, (byte) 26, (byte) 127);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 19:
                        if (this.actionFrame >= 11 && this.actionFrame <= 28) {
                            if (this.actionFrame % 2 == 1) {
                                super.showLayers(true, (byte) 27, (byte) 127);
                            }
                            super.showLayers(true, (byte) (21 + (this.actionFrame - 11) / 2), (byte) 127);
                            return;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Lets go of the role's current action through Arena's clearAction.
     */
    protected final void release() {
        super.clearAction();
    }

    /**
     * One tick for this role. An inactive role only runs the respawn check. Then come engagement,
     * and for kinds 10 to 19 and 30 the shared charge and hit blink. After that come
     * updateBehavior, advanceFrame and updateDrawOffsets, the wall clamp, and a vertical push out
     * of solid tiles near the map's top and bottom.
     */
    protected final void tickFrame() {
        if (!this.active) {
            // Inactive roles respawn only from slots above 7, and only while
            // GameScene.cameraLocked holds.
            if (this.slot <= 7 || !GameScene.cameraLocked) {
                return;
            }

            // They also need enemies[7] alive; while it has no hp the timer does not even advance.
            // The pre-increment makes the 33rd counted tick the first to pass.
            if (GameScene.enemies[7].hp <= 0 || ++this.respawnTimer <= 32) {
                return;
            }

            // Random facing, then spawn at the x and y GameScene computes for this slot. The tick
            // goes on with the role now active.
            this.setTypeAndFacing(this.actionId, GameScreen.chanceOneIn(2));
            int targetX = GameScene.computeTargetX(this.slot);
            this.spawn(false, targetX, GameScene.computeSpawnY(this.slot, targetX), this.slot);
        }

        // Engagement is one-way for the life of a spawn.
        if (!this.engaged) {
            wakeCheck:
            switch (this.actionId) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 30:
                    // Kinds 10 to 19 and 30 engage as soon as isOnScreen reports their frame box
                    // visible.
                    this.engaged = this.isOnScreen();
                    break;
                default:
                    // Other kinds engage when damaged. While walking they also engage on an odd
                    // walkCount with chance 1 in 1<<getStep() (1 in 4). In states 1 and 5,
                    // isSameRow engages them too; other states never do.
                    if (this.hp < this.getMaxHp()) {
                        this.engaged = true;
                        break;
                    }
                    switch (this.roleAction) {
                        case 1:
                            if ((this.walkCount & 1) == 1 && GameScreen.chanceOneIn(1 << this.getStep())) {
                                this.engaged = true;
                                break wakeCheck;
                            }
                            break;
                        case 5:
                            break;
                        default:
                            break wakeCheck;
                    }

                    if (this.isSameRow()) {
                        this.engaged = true;
                    }
                    break;
            }
        }

        switch (this.actionId) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 30:
                if (!this.engaged) {
                    return;
                }

                // Unengaged roles of kinds 10 to 19 and 30 do nothing this tick. Engaged ones
                // raise the shared charge up to threshold + 1 and update the hit blink.
                if (attackCharge <= this.getStep() << 2) {
                    ++attackCharge;
                }

                super.updateHitBlink();
                break;
            default:
                break;
        }

        // x is saved before the behaviour pass so the wall clamp can compare the old position with
        // the new one.
        switch (this.actionId) {
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 30:
                this.savedX = this.offsetX;
                break;
            default:
                break;
        }

        this.updateBehavior();
        this.advanceFrame();
        this.updateDrawOffsets();
        switch (this.actionId) {
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 30:
                // GameScene.clampToWall decides the final x from the saved and new positions,
                // covering dashes and per-frame x shifts made this tick.
                this.offsetX = (short) GameScene.clampToWall(this.savedX, this.offsetX);
                break;
            default:
                break;
        }

        // push the enemy back out of solid tiles near the top and bottom of the map
        if (this.offsetY < 160) {
            // Near the top (offsetY below 160) the tile row above the role's tile is tested, at
            // index (x>>3) + (((y - mapTopY)>>3) - 1) * mapColumns. A solid tile pushes the role 8
            // px down and snaps it to the floor again.
            int tileX = this.offsetX >> 3;
            int tileY = (this.offsetY - GameScene.mapTopY) >> 3;
            // An index outside tileData is only logged.
            if (tileX + (tileY - 1) * GameScene.mapColumns < GameScene.tileData.length && tileX + (tileY - 1) * GameScene.mapColumns >= 0) {
                if (GameScene.isSolidTile(tileX + (tileY - 1) * GameScene.mapColumns)) {
                    this.offsetY += 8;
                    super.snapToFloor();
                }
            } else {
                CollisionBox.log("m_nX" + this.offsetX, "m_nY" + this.offsetY);
                System.out.println("矫正 越界");
                CollisionBox.log("总行数：" + GameScene.mapRows, "列：" + GameScene.mapColumns);
                CollisionBox.log("x:" + tileX, "y:" + tileY);
            }
        }

        // At offsetY 640 or more the same tile index is tested, and a solid tile pushes the role 8
        // px up.
        if (this.offsetY >= 640) {
            int tileX = this.offsetX >> 3;
            int tileY = (this.offsetY - GameScene.mapTopY) >> 3;
            if (tileX + (tileY - 1) * GameScene.mapColumns >= GameScene.tileData.length || tileX + (tileY - 1) * GameScene.mapColumns < 0) {
                CollisionBox.log("m_nX" + this.offsetX, "m_nY" + this.offsetY);
                System.out.println("矫正 越界");
                CollisionBox.log("总行数：" + GameScene.mapRows, "列：" + GameScene.mapColumns);
                CollisionBox.log("x:" + tileX, "y:" + tileY);
                return;
            }

            if (GameScene.isSolidTile(tileX + (tileY - 1) * GameScene.mapColumns)) {
                this.offsetY -= 8;
                super.snapToFloor();
            }
        }
    }

    /**
     * Tests the current frame's box from hitBoxes, indexed by actionData - actionBase, at the
     * role's position plus the draw offsets. That is x + speed facing right or x - speed facing
     * left, and y + frame - frameIndex, with 40 or 36 passed by facing. The answer comes from that
     * box's own isOnScreen.
     */
    public final boolean isOnScreen() {
        // Remembers the previous and current frame ids for the diagnostic print.
        this.prevFrameId = this.currentId;
        this.currentId = this.actionData;
        if (hitBoxes.length < this.actionData - this.actionBase || this.actionData - this.actionBase < 0) {
            System.out.println(hitBoxes.length + ":" + (this.actionData - this.actionBase) + "  ACTION_DATA_ID:" + this.actionData + "  PretestID:" + this.prevFrameId + " roleAction:" + this.roleAction);
        }

        return hitBoxes[this.actionData - this.actionBase].isOnScreen(this.offsetX + (this.facing ? (int) this.speed : -this.speed), this.offsetY + this.frame - this.frameIndex, this.facing ? 40 : 36);
    }

    /**
     * Whether bullet index touches this role, which must be active, hittable and on screen. Bullet
     * kinds 30 and 28 check a strip ahead of the hero, kinds 16 and 24 a box around the bullet,
     * and any other kind only an exact position match.
     */
    public final boolean isHitByShot(int index) {
        if (this.active && !this.noHit && this.isOnScreen()) {
            int reachStart = 0;
            int reachLength = 0;
            int rowReach = 0;
            // dy is the bullet's y minus the role's; the strip checks add the expected height
            // difference to it first.
            int dy = GameScene.bullets[index].posY - this.offsetY;
            // Kind 30 covers a 40 px strip starting 32 px ahead of the bullet in the hero's
            // facing, with the bullet 43 px above offsetY give or take 8.
            if (GameScene.bullets[index].kind == 30) {
                int startX = GameScene.bullets[index].posX + (GameScene.hero.facing ? -32 : 32);
                dy += 43;
                if (Math.abs(dy) <= 8 && GameScreen.inRange(this.offsetX, startX, startX + (GameScene.hero.facing ? 40 : -40))) {
                    return true;
                }
                return false;
            }

            // For kind 28, gestureR 0 to 4 sets where the strip starts and how long it runs. With
            // gestureR 2 it starts 40 px behind the bullet and runs 72 px forward, relative to the
            // hero's facing. The bullet must be 30 px above the role give or take 16.
            if (GameScene.bullets[index].kind == 28) {
                switch (GameScene.bullets[index].gestureR) {
                    case 0:
                        reachStart = 64;
                        reachLength = 32;
                        break;
                    case 1:
                        reachStart = 56;
                        reachLength = 48;
                        break;
                    case 2:
                        reachStart = 40;
                        reachLength = 72;
                        break;
                    case 3:
                        reachStart = 16;
                        reachLength = 80;
                        break;
                    case 4:
                        reachStart = 16;
                        reachLength = 64;
                        break;
                    default:
                        break;
                }

                int startX = GameScene.bullets[index].posX + (GameScene.hero.facing ? -reachStart : reachStart);
                dy += 30;
                if (Math.abs(dy) <= 16 && GameScreen.inRange(this.offsetX, startX, startX + (GameScene.hero.facing ? reachLength : -reachLength))) {
                    return true;
                }
                return false;
            }

            // Kinds 16 and 24 use a box of |dx| up to 48 and |dy| up to 24 (kind 16) or 16 (kind
            // 24). For other kinds both limits are 0.
            int dx = GameScene.bullets[index].posX - this.offsetX;
            switch (GameScene.bullets[index].kind) {
                case 16:
                    reachLength = 6;
                    rowReach = 3;
                    break;
                case 24:
                    reachLength = 6;
                    rowReach = 2;
                    break;
                default:
                    break;
            }

            if (Math.abs(dx) <= reachLength << 3 && Math.abs(dy) <= rowReach << 3) {
                return true;
            }
            return false;
        }

        return false;
    }

    /**
     * Active, hittable and visible; with includeHurt false, a role in state 3 is also refused.
     */
    public final boolean isHittable(boolean includeHurt) {
        return this.active && !this.noHit && this.isOnScreen() && (includeHurt || this.roleAction != 3);
    }

    /**
     * Whether the role is within the hero's current attack: at most one row apart, and |dx| no
     * more than the kind's body reach plus the reach of the hero's state and frame. Kind 10 (40)
     * against hero state 3 (80) gives 120 px. Hero state 9 on frame 2 drops body reach to 0,
     * leaving 72.
     */
    public final boolean isNear() {
        if (this.active && !this.noHit && Math.abs(this.row - GameScene.hero.row) <= 1) {
            int distance = Math.abs(this.offsetX - GameScene.hero.offsetX);
            int bodyReach;
            // Body reach per kind, in pixels; kinds without a case add nothing.
            if (GameScene.hero.roleAction != 9 || GameScene.hero.actionFrame != 2) {
                switch (this.actionId) {
                    case 1:
                    case 2:
                    case 3:
                    case 7:
                    case 8:
                    case 9:
                    case 11:
                    case 12:
                    case 21:
                    case 100:
                    case 101:
                    case 102:
                    case 103:
                    case 104:
                    case 106:
                        bodyReach = 16;
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 20:
                    case 22:
                        bodyReach = 8;
                        break;
                    case 10:
                        bodyReach = 40;
                        break;
                    case 13:
                    case 19:
                    case 30:
                        bodyReach = 24;
                        break;
                    case 14:
                        bodyReach = 16;
                        break;
                    case 15:
                        bodyReach = 16;
                        break;
                    case 16:
                        bodyReach = 16;
                        break;
                    case 17:
                        bodyReach = 32;
                        break;
                    case 18:
                        bodyReach = 16;
                        break;
                    default:
                        bodyReach = 0;
                        break;
                }
            } else {
                bodyReach = 0;
            }

            int attackReach;
            // Hero states without a case, and frames of states 9 and 10 without a case, leave
            // attackReach at 0.
            reach: {
                unmatched:
                switch (GameScene.hero.roleAction) {
                    case 3:
                    case 4:
                    case 6:
                        attackReach = 80;
                        break reach;
                    case 5:
                    case 7:
                        attackReach = 64;
                        break reach;
                    case 8:
                        attackReach = 56;
                        break reach;
                    case 9:
                        switch (GameScene.hero.actionFrame) {
                            case 0:
                            case 2:
                                attackReach = 72;
                                break;
                            case 6:
                            case 8:
                            case 10:
                            case 12:
                                attackReach = 48;
                                break;
                            case 13:
                                attackReach = 64;
                                break;
                            default:
                                break unmatched;
                        }
                        break reach;
                    case 10:
                        switch (GameScene.hero.actionFrame) {
                            case 6:
                            case 12:
                                attackReach = 80;
                                break;
                            case 9:
                            case 15:
                                attackReach = 64;
                                break;
                            default:
                                break unmatched;
                        }
                        break reach;
                    default:
                        break;
                }
                attackReach = 0;
            }

            // For example, kind 17 (32) against hero state 8 (56) connects out to 88 px.
            if (distance <= bodyReach + attackReach) {
                return true;
            }
        }

        return false;
    }

    /**
     * isNear plus a side test. The side value is true when the role is on the side the hero faces,
     * or level with him. fromFront true requires that side; false requires the other.
     */
    public final boolean isBehind(boolean fromFront) {
        return this.isNear() && !(fromFront ^ (GameScene.hero.facing ? this.offsetX >= GameScene.hero.offsetX : this.offsetX <= GameScene.hero.offsetX));
    }

    /**
     * Takes the hero's hitDamage off hp, doubled when the hit type matches the kind's weakness
     * class: type 1 with class 2, type 2 with class 3, type 3 with class 1. It returns whether the
     * hit was doubled. For kinds 10 to 19 and 30 it also restarts the blink, keeps lastHp for the
     * bar's trail and updates the segment count.
     */
    public final boolean applyDamage(byte hitType) {
        boolean strong;
        switch (hitType) {
            case 1:
                strong = this.getWeaknessClass() == 2;
                break;
            case 2:
                strong = this.getWeaknessClass() == 3;
                break;
            case 3:
                strong = this.getWeaknessClass() == 1;
                break;
            default:
                strong = false;
                break;
        }

        // A role already at 0 hp takes nothing, and only the match is reported.
        if (this.hp > 0) {
            switch (this.actionId) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 30:
                    this.blinkTimer = 0;
                    this.lastHp = this.hp;
                    break;
                default:
                    break;
            }

            // For example, hitDamage 30 on a matching type removes 60.
            this.hp -= GameScene.hero.hitDamage << (strong ? 1 : 0);
            if (this.hp < 0) {
                this.hp = 0;
            }

            // Spawns the hit effect in GameScene.hazards at Missile.slot, tied to this role's
            // slot.
            GameScene.hazards[Missile.slot].spawnAt(this.slot);
            switch (this.actionId) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 30: {
                    int segmentHp = 0;
                    switch (this.actionId) {
                        case 10:
                            segmentHp = GameScreen.scaleByDifficulty(500);
                            break;
                        case 11:
                            // Kind 11 cannot be brought below 1 hp here; reaching 0 instead leaves
                            // it at 1 and unhittable.
                            if (this.hp <= 0) {
                                this.noHit = true;
                                this.hp = 1;
                            }

                            segmentHp = GameScreen.scaleByDifficulty(425);
                            break;
                        case 12:
                            segmentHp = GameScreen.scaleByDifficulty(1000);
                            break;
                        case 13:
                            segmentHp = GameScreen.scaleByDifficulty(1350);
                            break;
                        case 14:
                            segmentHp = GameScreen.scaleByDifficulty(1000);
                            break;
                        case 15:
                            segmentHp = GameScreen.scaleByDifficulty(500);
                            break;
                        case 16:
                            segmentHp = GameScreen.scaleByDifficulty(500);
                            break;
                        case 17:
                            segmentHp = GameScreen.scaleByDifficulty(1500);
                            break;
                        case 18:
                            segmentHp = GameScreen.scaleByDifficulty(500);
                            break;
                        case 19:
                            segmentHp = GameScreen.scaleByDifficulty(500);
                            break;
                        case 30:
                            segmentHp = GameScreen.scaleByDifficulty(500);
                            break;
                        default:
                            break;
                    }

                    // Segments drop one per hit. With 3 segments of S, the count falls to 2 once
                    // hp is at most 2S. For example, S = 500 and hp 1020 hit for 60 leaves 960, at
                    // most 1000, so barCount becomes 2. A single hit crossing two boundaries still
                    // drops only one.
                    if (barCount > 1 && this.hp - (barCount - 1) * segmentHp <= 0) {
                        --barCount;
                    }
                    break;
                }
                default:
                    // Other kinds die at once from hit type 4.
                    if (hitType == 4) {
                        this.hp = 0;
                    }
                    break;
            }
        }

        return strong;
    }

    /**
     * Routes one hero hit to this role and returns whether it connected. The role must be in front
     * of the hero, or behind him for type 5. Damage is applied first, then the type picks the
     * reaction state.
     */
    public final boolean receiveHit(byte hitType) {
        // Type 2 makes a role in state 6 hittable again before the position test.
        if (hitType == 2 && this.roleAction == 6) {
            this.noHit = false;
        }

        if (!this.isBehind(hitType != 5)) {
            return false;
        }
        this.applyDamage(hitType);
        // Types 0, 1 and 7 that finish the role send it to knockdown (state 10) straight away.
        switch (hitType) {
            case 0:
            case 1:
            case 7:
                if (this.hp <= 0) {
                    this.setRoleAction((byte) 10);
                    return true;
                }
                break;
            default:
                break;
        }

        // A hit breaks the state 12 hold before the type's reaction is chosen.
        if (this.roleAction == 12) {
            this.setRoleAction((byte) 5);
        }

        switch (hitType) {
            case 0:
                // Type 0 flinches into state 3 unless the resist roll succeeds.
                if (this.shouldFlinch()) {
                    this.setRoleAction((byte) 3);
                }
                break;
            case 1:
                // Type 1 launches common kinds that fail their resist roll into state 6 and sets
                // hero.lockedLeft. Kinds 10 to 19 and 30, and resisting roles, may flinch instead.
                if (this.canBeKnockedDown(true, false)) {
                    GameScene.hero.lockedLeft = true;
                    this.setRoleAction((byte) 6);
                    break;
                }
                if (this.shouldFlinch()) {
                    this.setRoleAction((byte) 3);
                }
                break;
            case 2:
                // Type 2 pushes into state 7, setting hero.lockedRight, for kinds 10 to 19 and 30
                // that fail their resist roll and for any role already in state 6. Others go to
                // knockdown if dead, or may flinch.
                if (!this.canBeKnockedDown(false, true) && this.roleAction != 6) {
                    if (this.hp <= 0) {
                        this.setRoleAction((byte) 10);
                        return true;
                    }

                    if (this.shouldFlinch()) {
                        this.setRoleAction((byte) 3);
                    }
                    break;
                }
                GameScene.hero.lockedRight = true;
                this.setRoleAction((byte) 7);
                break;
            // Type 3 always grabs the role into state 8 and sets hero.dropping.
            case 3:
                GameScene.hero.dropping = true;
                this.setRoleAction((byte) 8);
                break;
            case 4:
                // Type 4 leaves a role in state 8 as it is; otherwise it means knockdown if dead
                // and hurt (state 3) if not.
                if (this.roleAction != 8) {
                    if (this.hp <= 0) {
                        this.setRoleAction((byte) 10);
                        return true;
                    }

                    this.setRoleAction((byte) 3);
                }
                break;
            case 5:
                if (this.hp <= 0) {
                    this.setRoleAction((byte) 10);
                    return true;
                }

                this.setRoleAction((byte) 3);
                break;
            case 6:
                // Type 6 on a role in state 8 pushes it if it fails its resist roll. Otherwise the
                // role is dropped at the hero's x and carried up to 6 steps along the hero's
                // facing wherever the way is open, then knocked down if dead or hurt if not.
                if (this.roleAction == 8 && this.canBeKnockedDown(false, false)) {
                    this.setRoleAction((byte) 7);
                    break;
                }

                if (this.roleAction == 8) {
                    this.offsetX = GameScene.hero.offsetX;
                    for (int i = 0; i < 6; ++i) {
                        if (!super.tryStep(true)) {
                            super.walk(GameScene.hero.facing ? (byte) 3 : (byte) 2);
                        }
                    }
                }

                if (this.hp <= 0) {
                    this.setRoleAction((byte) 10);
                    return true;
                }

                this.setRoleAction((byte) 3);
                break;
            case 7:
                // Type 7 gives state 3 when the hero is on frame 9 and state 9 otherwise; type 8
                // always knocks down.
                this.setRoleAction(GameScene.hero.actionFrame == 9 ? (byte) 3 : (byte) 9);
                break;
            case 8:
                this.setRoleAction((byte) 10);
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * True when the role should enter state 3. percent is the chance to shrug off the hit, so kind
     * 2 flinches unless an 8% roll succeeds. Kind 17 (100) never flinches if chancePercent(100)
     * always succeeds, and kinds without a case (0) always flinch.
     */
    private boolean shouldFlinch() {
        int percent;
        switch (this.actionId) {
            case 2:
                percent = 8;
                break;
            case 3:
                percent = 5;
                break;
            case 6:
                percent = 15;
                break;
            case 7:
            case 8:
            case 9:
            case 20:
            case 21:
            case 22:
                percent = 20;
                break;
            case 10:
                percent = 70;
                break;
            case 14:
                percent = 70;
                break;
            case 15:
                percent = 70;
                break;
            case 16:
            case 18:
            case 19:
            case 30:
                percent = 70;
                break;
            case 17:
                percent = 100;
                break;
            default:
                percent = 0;
                break;
        }

        return !GameScreen.chancePercent(percent);
    }

    /**
     * Weakness class matched against applyDamage's hit types; 0 means no hit type doubles damage
     * on this kind.
     */
    private int getWeaknessClass() {
        switch (this.actionId) {
            case 1:
            case 5:
            case 9:
            case 11:
            case 17:
                return 2;
            case 2:
            case 4:
            case 7:
            case 8:
            case 10:
            case 20:
                return 3;
            case 3:
            case 6:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
            case 19:
            case 21:
            case 22:
            case 30:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Full health by kind, scaled for difficulty. Scripted kinds 100, 102 and 104 get 1 hp and
     * 101, 103 and 106 get 50, both unscaled, and kinds without a case get 1.
     */
    private short getMaxHp() {
        int baseHp;
        switch (this.actionId) {
            case 2:
                baseHp = 100;
                break;
            case 3:
                baseHp = 200;
                break;
            case 6:
                baseHp = 200;
                break;
            case 7:
                baseHp = 200;
                break;
            case 8:
                baseHp = 200;
                break;
            case 9:
                baseHp = 200;
                break;
            case 10:
                baseHp = 1500;
                break;
            case 11:
                baseHp = 1250;
                break;
            case 14:
                baseHp = 3000;
                break;
            case 15:
                baseHp = 1500;
                break;
            case 16:
                baseHp = 1500;
                break;
            case 17:
                baseHp = 4500;
                break;
            case 18:
                baseHp = 1500;
                break;
            case 19:
                baseHp = 1500;
                break;
            case 20:
                baseHp = 200;
                break;
            case 21:
                baseHp = 200;
                break;
            case 22:
                baseHp = 200;
                break;
            case 30:
                baseHp = 1500;
                break;
            case 100:
            case 102:
            case 104:
                return 1;
            case 101:
            case 103:
            case 106:
                return 50;
            default:
                return 1;
        }

        return (short) GameScreen.scaleByDifficulty(baseHp);
    }

    /**
     * Resist roll for launch and push reactions. excludeBosses refuses kinds 10 to 19 and 30, and
     * excludeCommons refuses all other kinds. Otherwise the result is true unless the percent roll
     * succeeds, so kind 6 is knocked 75% of the time if chancePercent is a plain percentage.
     */
    private boolean canBeKnockedDown(boolean excludeBosses, boolean excludeCommons) {
        switch (this.actionId) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 30:
                if (excludeBosses) {
                    return false;
                }
                break;
            default:
                if (excludeCommons) {
                    return false;
                }
                break;
        }

        int percent;
        switch (this.actionId) {
            case 2:
                percent = 15;
                break;
            case 3:
                percent = 10;
                break;
            case 6:
                percent = 25;
                break;
            case 7:
            case 8:
            case 9:
            case 20:
            case 21:
            case 22:
                percent = 20;
                break;
            case 14:
            case 18:
            case 19:
            case 30:
                percent = 60;
                break;
            case 15:
                percent = 50;
                break;
            case 16:
                percent = 50;
                break;
            case 17:
                percent = 60;
                break;
            default:
                percent = 0;
                break;
        }

        return !GameScreen.chancePercent(percent);
    }

    /**
     * Draws the segmented health bar for screens 11 to 17, each with its own icon position, bar
     * position, widths and segment size (500, 1000 or 1500 after difficulty scaling).
     */
    public final void paintHud(Graphics graphics) {
        switch (GameEngine.currentScreen) {
            case 11:
                this.paintBar(graphics, 6, 266, 29, 276, 210, 210, GameScreen.scaleByDifficulty(500), GameScreen.scaleByDifficulty(500));
                return;
            case 12:
                this.paintBar(graphics, 1, 261, 27, 266, 212, 212, GameScreen.scaleByDifficulty(500), GameScreen.scaleByDifficulty(500));
                break;
            case 13:
                this.paintBar(graphics, 1, 261, 40, 271, 199, 199, GameScreen.scaleByDifficulty(500), GameScreen.scaleByDifficulty(500));
                return;
            case 14:
                this.paintBar(graphics, 1, 266, 42, 266, 197, 197, GameScreen.scaleByDifficulty(1000), GameScreen.scaleByDifficulty(1000));
                return;
            case 15:
                this.paintBar(graphics, 1, 261, 32, 271, 207, 207, GameScreen.scaleByDifficulty(500), GameScreen.scaleByDifficulty(500));
                return;
            case 16:
                this.paintBar(graphics, 1, 261, 46, 271, 193, 193, GameScreen.scaleByDifficulty(500), GameScreen.scaleByDifficulty(500));
                return;
            case 17:
                this.paintBar(graphics, 1, 261, 58, 271, 181, 181, GameScreen.scaleByDifficulty(1500), GameScreen.scaleByDifficulty(1500));
                return;
            default:
                break;
        }
    }

    /**
     * While the role is active and engaged, draws the screen's icon and three stacked bars 14 px
     * apart. Otherwise, unless GameScene.waveFlag is set, it draws four short lines at y 314 and
     * 315.
     */
    private void paintBar(Graphics graphics, int iconX, int iconY, int barX, int barY, int width, int lastWidth, int segmentHp, int lastSegmentHp) {
        if (this.active && this.engaged) {
            // fullHp is the segment size for the trailing bar: lastSegmentHp while all three
            // segments remain, segmentHp after that.
            int fullHp = barCount == 3 ? lastSegmentHp : segmentHp;
            // Health inside the current segment: barCount 2 with segment 500 and hp 700 gives 200.
            // lastHp is offset the same way for the trailing bar.
            int shownHp = this.hp - (barCount - 1) * segmentHp;
            int shownLastHp = this.lastHp - (barCount - 1) * segmentHp;
            switch (GameEngine.currentScreen) {
                case 11:
                    // Anchor 20 is TOP | LEFT in MIDP Graphics.
                    graphics.drawImage(GameScreen.ohFile.getImage(12), iconX, iconY, 20);
                    break;
                case 12:
                    graphics.drawImage(GameScreen.ohFile.getImage(9), iconX, iconY, 20);
                    break;
                case 13:
                    graphics.drawImage(GameScreen.ohFile.getImage(8), iconX, iconY, 20);
                    break;
                case 14:
                    graphics.drawImage(GameScreen.ohFile.getImage(7), iconX, iconY, 20);
                    break;
                case 15:
                    graphics.drawImage(GameScreen.ohFile.getImage(11), iconX, iconY, 20);
                    break;
                case 16:
                    graphics.drawImage(GameScreen.ohFile.getImage(6), iconX, iconY, 20);
                    break;
                case 17:
                    graphics.drawImage(GameScreen.ohFile.getImage(10), iconX, iconY, 20);
                    break;
                default:
                    graphics.drawImage(GameScreen.ohFile.getImage(-1 + (GameEngine.currentScreen - 11)), iconX, iconY, 6);
                    break;
            }

            // Each row draws its frame and background first. The row where i + 1 equals barCount
            // then gets the trailing lastHp bar and the current hp over it. Rows below barCount
            // are drawn full. Row 2 uses lastWidth and lastSegmentHp.
            for (int i = 0; i < 3; ++i) {
                this.drawBar(barX, barY + i * 14, i == 2 ? lastWidth : width, 5060140, 2359303);
                this.drawBar(barX, barY + i * 14, i == 2 ? lastWidth : width, 4458501);
                if (i + 1 == barCount) {
                    // blinkTimer's low bit picks Colors.hpBlinkColor or Colors.hpColor for the
                    // trailing bar.
                    this.drawBar(barX, barY + i * 14, shownLastHp, fullHp, i == 2 ? lastWidth : width, (this.blinkTimer & 1) == 1 ? Colors.hpBlinkColor : Colors.hpColor);
                    this.drawBar(true, shownHp, i == 2 ? lastSegmentHp : segmentHp, i == 2 ? lastWidth : width, barX, barY + i * 14);
                } else if (i + 1 < barCount) {
                    this.drawBar(true, segmentHp, segmentHp, width, barX, barY + i * 14);
                }
            }
            return;
        }

        if (!GameScene.waveFlag) {
            GameScreen.drawLineAdjusted(Colors.lineOuterTop, 1, 314, 21, 314);
            GameScreen.drawLineAdjusted(Colors.lineOuterBottom, 1, 315, 21, 315);
            GameScreen.drawLineAdjusted(Colors.lineInnerTop, 6, 314, 16, 314);
            GameScreen.drawLineAdjusted(Colors.lineInnerBottom, 6, 315, 16, 315);
        }
    }
}
