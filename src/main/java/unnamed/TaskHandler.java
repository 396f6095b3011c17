package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public final class TaskHandler {

    private String IntroductionName;
    public static boolean bUserSend;
    public static Vector savedTasks = new Vector(3);
    private int taskId;
    private Stage shuju;
    private int[] NoActorIds;
    private static String[] tag = new String[] {
        "\u63A5\u53D7\u4EFB\u52A1", "\u5B8C\u6210\u4EFB\u52A1", "x", "y"
    };
    private TaskRunner[] taskData;
    public boolean bTaskOk;

    public TaskHandler(String s, int i, Stage shuju) {
        NoActorIds = new int[] {
                17, 18, 19, 21, 24, 25, 31, 33, 34, 36, 
                37, 41, 42, 43, 44, 45, 56, 58, 61
            };
        this.IntroductionName = s;
        this.taskId = i;
        this.shuju = shuju;
        loadTaskData(IntroductionName, taskId);
    }

    public static void clearSavedTasks() {
        savedTasks.removeAllElements();
    }

    /**
     * Stores the current runners under id i so that saveState can restore their steps later; does
     * nothing when no task data was loaded.
     */
    public final void updateTaskData(int i) {
        {
            if(taskData == null) {
                System.out.println("saveIndexData is null");
                return;
            }
            // Tables are keyed by header; an existing table for the same id is refilled in place,
            // so savedTasks never holds two tables for one id.
            for(int j = 0; j < savedTasks.size(); j++) {
                IndexTable indexData = (IndexTable)savedTasks.elementAt(j);
                if(indexData.header == i) {
                    indexData.fill(taskData);
                    return;
                }
            }

            IndexTable indexData = new IndexTable(i, taskData);
            savedTasks.addElement(indexData);
        }
    }

    public final void saveState(int i) {
        if(taskData != null) {
            for(int j = 0; j < savedTasks.size(); j++) {
                IndexTable indexData = (IndexTable)savedTasks.elementAt(j);
                if(indexData.header == i) {
                    // Each frames row is assumed to line up with taskData by index, with the saved
                    // step in column 1; a table holding fewer rows than taskData has entries would
                    // throw here.
                    int aitls[][] = indexData.frames;
                    for(int k = 0; k < taskData.length; k++) {
                        taskData[k].current = aitls[k][1];
                    }

                    break;
                }
            }

            // The player's record is applied after the saved table, so it has the last word on
            // each runner's state.
            Actor.player.applyTriggers(i, taskData);
            for(int l = 0; l < taskData.length; l++) {
                int i1 = taskData[l].version;
                // The version field doubles as the sprite index of the launcher that owns the runner.
                StateHolder backdrop = (StateHolder)Stage.sprites[i1];
                if(backdrop != null) {
                    backdrop.setTaskRunner(taskData[l]);
                } else {
                    System.out.println("actorId is null,actorId =" + i1);
                }
            }

        } else {
            System.out.println("actorData is null,actorId !There is no taskData");
        }
    }

    private boolean loadTaskData(String s, int i) {
        DataInputStream datainputstream = null;
        Object obj = null;
        try {
            taskData = null;
            int k;
            // ids listed in NoActorIds (sorted) have no task data
            for(k = 0; k < NoActorIds.length; k++) {
                if(i == NoActorIds[k]) {
                    break;
                }
                if(i < NoActorIds[k]) {
                    k = NoActorIds.length;
                    break;
                }
            }

            // k equals the length only when i was not found, so only unlisted ids open a stream; a
            // listed id returns false with taskData left null.
            if(k == NoActorIds.length) {
                obj = ResourceIO.openStream(s, i);
                datainputstream = new DataInputStream(((InputStream) (obj)));
            } else {
                return false;
            }
        }
        catch(Exception exception) {
            System.out.println("taskData is null");
            return false;
        }
        try {
            // The first byte is skipped; the second is the entry count. A count byte above 127
            // reads as negative and makes the array allocation throw, which the catch below only
            // prints.
            datainputstream.readByte();
            byte byte0 = datainputstream.readByte();
            taskData = new TaskRunner[byte0];
            for(int l = 0; l < byte0; l++) {
                // readTaskEntry returns null when an entry fails to parse, so taskData may hold
                // null slots that later loops index without a check.
                taskData[l] = readTaskEntry(datainputstream);
            }

            if(datainputstream != null) {
                datainputstream.close();
                datainputstream = null;
            }
            if(obj != null) {
                ((InputStream) (obj)).close();
                obj = null;
            }
            return true;
        }
        catch(Exception exception1) {
            exception1.printStackTrace();
        }
        // The method reports true even when reading failed part way; taskData may then be partly
        // filled or empty.
        return true;
    }

    private TaskRunner readTaskEntry(DataInputStream datainputstream) {
        TaskRunner iabsstate = null;
        try {
            iabsstate = new TaskRunner(datainputstream, this);
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
        return iabsstate;
    }

    public final boolean setTaskStep(int i, StateHolder launcher) {
        launcher.getTaskRunner().current = i;
        return true;
    }

    /**
     * Runs over many frames: the first call starts the move and records the frame count, later
     * calls count down and return true once it reaches zero.
     */
    public final boolean moveActor(int actorId, int tileX, int tileY, Instruction state) {
        if(!state.started) {
            if(Stage.sprites[actorId] != null) {
                state.actor = (Unit2)Stage.sprites[actorId];
                // positions are fixed-point, 10 fractional bits
                state.timer = state.actor.moveTowards(tileX << 10, tileY << 10);
                state.started = true;
            } else {
                // When the sprite is absent, started stays false, so every later call retries and
                // returns false until the actor exists.
                System.out.println("id: " + actorId + "moveActor \u672A\u6FC0\u6D3B");
            }
        } else {
            state.timer--;
            if(state.timer <= 0) {
                if(state.actor.action != 0) {
                    state.actor.speedY = 0;
                    state.actor.speedX = 0;
                    if(state.actor.isLarge()) {
                        ((WalkingEntity)state.actor).setDirection(0, state.actor.direction);
                    } else {
                        state.actor.setAction(0, state.actor.direction);
                    }
                }
                state.started = false;
                state.actor = null;
                // Stage.busy is set while any move is in progress and cleared on completion; other
                // commands that clear it can end the busy state early.
                Stage.busy = false;
                return true;
            }
            if(!Stage.busy) {
                Stage.busy = true;
            }
            state.actor.step();
        }
        return false;
    }

    /**
     * Starts the animation on the first call, then advances it each frame; the target is unlocked
     * and state fields cleared once it finishes.
     */
    public final boolean playActorAnimation(int actorId, int animation, Instruction state) {
        if(!state.started) {
            state.target = Stage.sprites[actorId];
            state.target.setAction(animation);
            state.started = true;
        } else {
            if(state.target.isAnimDone()) {
                if(state.target instanceof Unit2) {
                    state.actor = (Unit2)state.target;
                    if(state.actor.mode != 0) {
                        state.actor.setAction(0, state.actor.direction);
                    }
                    state.started = false;
                    state.actor.locked = false;
                    state.actor = null;
                    state.target = null;
                } else {
                    state.started = false;
                    state.target.locked = false;
                    state.target = null;
                }
                return true;
            }
            state.target.advanceFrame();
            // Checking again after the update pins the frame to the last one so the finished pose
            // stays on screen until the next call returns true.
            if(state.target.isAnimDone()) {
                // hold the last frame
                state.target.frameIndex = state.target.frameCount - 1;
            }
        }
        return false;
    }

    public final boolean setHudDebug(int i, int j) {
        Stage.showHudDebug = i != 0;
        return true;
    }

    public final boolean moveCamera(int i, int j) {
        shuju.stage.canvas.setTarget(i << 10, j << 10);
        // Reports done only once the renderer's camera has reached the view position, so callers
        // keep calling until it arrives.
        if(shuju.stage.canvas.isCameraAt(shuju.getCameraX(), shuju.getCameraY())) {
            return true;
        }
        return false;
    }

    public final boolean releaseCamera() {
        shuju.stage.canvas.clearSnap();
        return true;
    }

    /**
     * Returns false while the dialog is being opened or shown; it completes only on the call after
     * the user sends, when bUserSend is consumed and reset.
     */
    public final boolean showDialog(int i, String s, String s1) {
        if(Stage.dialogOpen) {
            return false;
        }
        if(bUserSend) {
            GameUtils.frameIndex = 0;
            GameUtils.spriteId = 0;
            bUserSend = false;
            return true;
        }
        if(!Stage.busy) {
            Stage.busy = true;
        }
        GameUtils.frameIndex = i;
        String s2;
        // two-character names are spaced out
        if(s.length() == 2) {
            s2 = s.substring(0, 1) + " " + s.substring(1, 2);
        } else {
            s2 = s;
        }
        GameUtils.title = s2;
        if((GameUtils.spriteId = GameUtils.getCharacterId(s2)) != 0) {
            Animation.load(GameUtils.spriteId, 2);
        }
        GameUtils.pendingText = s1;
        GameUtils.resetTextOffset();
        // bTaskOk records whether all text fit on the first page.
        if(!GameUtils.drawTextPage(GameCanvas.currentGraphics, 2)) {
            bTaskOk = false;
        } else {
            bTaskOk = true;
        }
        Stage.dialogOpen = true;
        Stage.transitionPending = false;
        Config.animCounter = 0;
        shuju.stage.canvas.clearKeyBuffer();
        return false;
    }

    public final boolean activateActor(int actorId, int keep, Instruction state) {
        if(Stage.sprites[actorId] != null) {
            if(keep != 0) {
                state.actor = (Unit2)Stage.sprites[actorId];
            }
            Stage.sprites[actorId].show();
        }
        return true;
    }

    public final boolean spawnActor(int spriteId, int direction, int x, int y, int speed, Instruction state) {
        state.actor = (Unit2)shuju.spawnSprite(spriteId, -1);
        if(state.actor != null) {
            if(x == 0) {
                x = Actor.player.posX >> 10;
            }
            state.actor.resetTo(direction, x, y);
            if(state.actor.isWalker()) {
                EnemyAi npc = (EnemyAi)state.actor;
                npc.configure(spriteId, speed);
            }
        }
        return true;
    }

    /**
     * Direction values 0 to 2 are kept; any other value is stored as Integer.MIN_VALUE to mark it
     * as unset.
     */
    public final boolean changeScene(int sceneId, int entryX, int entryY, int direction, int skipHistory) {
        Stage.startCellX = entryX;
        Stage.startCellY = entryY;
        switch(direction) {
        case 0:
        case 1:
        case 2:
            Stage.startDir = direction;
            break;
        default:
            Stage.startDir = Integer.MIN_VALUE;
            break;
        }
        // Only a zero skipHistory pushes the current scene, so the caller can return to it later.
        if(skipHistory == 0) {
            Stage.taskRunner.updateTaskData(Config.pendingTask);
        }
        Config.pendingTask = sceneId;
        shuju.stage.reload();
        return true;
    }

    public final boolean showText(int mode, int stringId, String s, Instruction state) {
        switch(mode) {
        case 0:
            Actor.player.showMessage(s, stringId, 13952711, false);
            return true;

        case 1:
            if(!state.started) {
                Stage.skipFrame = true;
                UiPanel.scrollSpeed = 3;
                UiPanel.frameCounter = 0;
                int k = GameCanvas.fontHeight;
                int i1 = UiPanel.cjkCharWidth;
                // Line buffer holds 240 entries per 5-pixel band of font height; a 12-pixel font
                // needs 3 bands, so 720 ints.
                UiPanel.scratchPixels = new int[((k - 1) / 5 + 1) * 240];
                // Characters per line in a 180-pixel column; with 12-pixel glyphs that is 15.
                int j1 = 180 / i1;
                if(stringId != 0) {
                    DataLoader.instance.load("/res/string.bin", 7);
                    UiPanel.hintText = DataLoader.getStringTable()[0][stringId];
                } else {
                    UiPanel.hintText = s;
                }
                // Line count rounded up; 31 characters at 15 per line give 3 lines.
                int l = (UiPanel.hintText.length() - 1) / j1 + 1;
                int height = l * k;
                if(stringId == 1) {
                    // The scroll duration depends on text height; stringId values other than 1 and
                    // 2 leave timer unchanged from its previous value.
                    state.timer = (height + 320 - 160) / 3 - 6;
                    UiPanel.centeredScroll = false;
                } else
                    if(stringId == 2) {
                        state.timer = (height + 320 - 100) / 3 + 10;
                        UiPanel.centeredScroll = true;
                    }
                state.started = true;
                break;
            }
            state.timer--;
            if(state.timer <= 0) {
                state.started = false;
                Stage.skipFrame = false;
                // Once the scroll ends, task 0 switches to scene 60 and task 52 resets the stage;
                // other tasks just continue.
                if(Stage.taskId == 0) {
                    Stage.taskRunner.updateTaskData(Config.pendingTask);
                    Config.pendingTask = 60;
                    shuju.stage.reload();
                    Stage.showHudDebug = false;
                    Stage.sceneChanged = true;
                } else
                    if(Stage.taskId == 52) {
                        shuju.stage.resetMenu();
                        UiPanel.menuRow = -1;
                        UiPanel.dialogState = 1;
                    }
                return true;
            }
            break;

        case 2:
            // Case 2 finishes on the second call: the first sets text and queues game state 26.
            if(state.started) {
                state.started = false;
                return true;
            }
            state.started = true;
            UiPanel.hintText = s;
            Config.gameState = 26;
            return false;

        default:
            break;
        }
        return false;
    }

    public final boolean playerCommand(int i, int j, int k, int l, int i1, StateHolder launcher, Instruction state) {
        switch(i) {
        case 0:
            if(j == 1) {
                ScriptTask.stopAll = true;
                break;
            }
            TaskRunner iabsstate = launcher.getTaskRunner();
            // Stops only the step the launcher's runner is currently on, whereas j == 1 stops all
            // script tasks.
            iabsstate.tasks[iabsstate.current].stopTask = true;
            break;

        case 1:
            Actor.player.giveItem(j, k, l);
            break;

        case 2:
            Actor.player.giveGold(j);
            break;

        case 3:
            boolean mark = i1 != 0;
            if(mark) {
                Actor.player.addPendingEvent(j, k);
            }
            // For the active task the target NPC's runner is updated directly; for any other task
            // only the player's stored progress changes.
            if(j == Stage.taskId) {
                // getSprite is assumed to return a launcher for k; a null result would throw
                // here.
                StateHolder launcher2 = (StateHolder)shuju.getSprite(k);
                launcher2.getTaskRunner().current = l;
                if(mark) {
                    ((WalkingEntity)launcher2).markDying();
                }
                break;
            }
            Actor.player.addTrigger(j, k, l);
            break;

        case 4:
            Actor.player.loseItem(j);
            break;

        case 5:
            Actor.player.rank = j;
            break;

        case 6:
            Actor.player.resetTasks();
            break;

        case 7:
            Actor.player.stage4 = j;
            break;

        case 8:
            // Case 8 opens the task list on the first call and returns false; the second call
            // closes the step and clears any pending send.
            if(!state.started) {
                Actor.player.openTaskList();
                switch(j) {
                case 1:
                    shuju.checkCleanup = true;
                    break;
                default:
                    break;
                }
                state.started = true;
                return false;
            }
            if(bUserSend) {
                GameUtils.frameIndex = 0;
                GameUtils.spriteId = 0;
                bUserSend = false;
            }
            state.started = false;
            break;

        case 9:
            Stage.busy = false;
            Stage.showHudDebug = false;
            break;

        case 10:
            Actor.player.gainExpPoints(j);
            break;

        default:
            break;
        }
        return true;
    }

    public final boolean actorCommand(int i, int actorId, int x, int y, int flag, Instruction state) {
        switch(i) {
        case 0:
            if(Stage.sprites[actorId] != null) {
                state.actor = (Unit2)Stage.sprites[actorId];
                // Sets both current and destination so the actor does not walk back to its old
                // target.
                state.actor.posX = state.actor.spawnX = x << 10;
                state.actor.posY = state.actor.spawnY = y << 10;
                if(state.actor.overlay != null) {
                    state.actor.overlay.posX = state.actor.posX;
                    state.actor.overlay.posY = state.actor.posY;
                }
                if(state.actor.isWalker() && Stage.taskId != 0) {
                    EnemyAi npc = (EnemyAi)state.actor;
                    if(flag == 0) {
                        npc.unpause();
                    }
                }
            }
            return true;

        case 1:
            shuju.checkCleanup = true;
            shuju.keepBattle = actorId != 0;
            return true;

        case 2:
            moveCamera(shuju.stage.canvas.cameraX >> 10, shuju.stage.canvas.cameraY >> 10);
            // The view rectangle spans 225 by 276 units from the camera target, inset 22 at top
            // and bottom.
            shuju.tileMap.setRange(shuju.stage.canvas.cameraX >> 10, (shuju.stage.canvas.cameraX >> 10) + 240 - 15,
                    (shuju.stage.canvas.cameraY >> 10) + 22, (shuju.stage.canvas.cameraY >> 10) + 320 - 22);
            return true;

        case 3:
            releaseCamera();
            // All -1 marks the view area as unset.
            shuju.tileMap.setRange(-1, -1, -1, -1);
            return true;

        case 4:
            // done once no walker is left outside the view and no actor is still acting
            int count = 0;
            for(int k = 0; k < Stage.sprites.length; k++) {
                // Counts walkers outside the view area plus any acting sprite; the step completes
                // only when none remain.
                if(Stage.sprites[k] != null && (Stage.sprites[k].isWalker()
                        && !shuju.tileMap.isBlocked(Stage.sprites[k].posX >> 10, Stage.sprites[k].posY >> 10, true)
                        || Stage.sprites[k].isCaster())) {
                    count++;
                }
            }
            if(count == 0) {
                return true;
            }
            return false;

        default:
            return false;
        }
    }

    public final int getTask(String s, String s1, StateHolder launcher) {
        // Reading the first tag also clears the player's dirty flag, so a second read returns 0
        // until it is set again.
        if(s.compareTo(tag[0]) == 0) {
            int i = Actor.player.isDirty ? 1 : 0;
            Actor.player.isDirty = false;
            return i;
        }
        if(s.compareTo(tag[1]) == 0) {
            // s1 must be a decimal number, or parseInt throws.
            int i = Integer.parseInt(s1);
            if(Actor.player.useSlotItem(i, launcher)) {
                return 1;
            }
            return 0;
        }
        if(s.compareTo(tag[2]) == 0) {
            return Actor.player.posX >> 10;
        }
        if(s.compareTo(tag[3]) == 0) {
            return Actor.player.posY >> 10;
        }
        return 0;
    }

    public final boolean isTaskTag(String s) {
        // Only the first two tags count as task tags; the coordinate tags x and y do not.
        for(int i = 0; i < 2; i++) {
            if(s.compareTo(tag[i]) == 0) {
                return true;
            }
        }
        return false;
    }

    public final boolean startAnimator(int i, int j) {
        // The music is restarted only while sound is on, and resume() plays it on; otherwise the
        // call has no effect yet still reports done.
        Config.music(i, j);
        return true;
    }

    public final boolean stopAnimator() {
        Config.stopMusic();
        return true;
    }

    public final boolean screenEffect(int i, int duration, int value, int actorId, Instruction state) {
        switch(i) {
        // Case 4 finishes at once; every other effect starts on the first call and then waits
        // duration frames.
        case 4:
            Actor actor = Stage.sprites[actorId];
            Unit mark = (Unit)shuju.spawnSprite(duration, -1);
            if(mark != null) {
                mark.resetTo(value, actor.posX >> 10, (actor.posY >> 10) - 20);
                mark.gravityDir = 1;
                mark.state2 = 0;
            }
            return true;

        default:
            if(!state.started) {
                switch(i) {
                case 0:
                    // A zero duration for a fade falls back to 11 frames.
                    if(duration == 0) {
                        duration = 11;
                    }
                    if(value == 0) {
                        Stage.startFade(0, false, duration);
                    }
                    break;

                case 1:
                    if(duration == 0) {
                        duration = 11;
                    }
                    if(value == 0) {
                        Stage.startFade(0, true, duration);
                    }
                    break;

                case 2:
                    if(value == 0) {
                        Stage.startFlashEffect(duration, 16777215);
                        break;
                    }
                    Stage.startFlashEffect(duration, 16711680);
                    break;

                case 3:
                    Stage.startShake(duration, 2);
                    break;

                case 5:
                    ((Unit2)Stage.sprites[actorId]).showHitNumber(value);
                    break;

                default:
                    break;
                }
                // A zero duration for other effects ends the wait on the next call, since the
                // timer is already at or below zero.
                state.timer = duration;
                state.started = true;
            } else {
                state.timer--;
                if(state.timer <= 0) {
                    state.started = false;
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Maps the script index to a key bit and prompts for it; returns true only on the frame that
     * key is pressed, after running its side action.
     */
    public final boolean waitForKey(int i) {
        // The 2, 4, 6 and 8 keys give the direction bits in GameCanvas.keyPressed.
        switch(i) {
        case 0:
            i = 4;
            Stage.showMessage(new String[] {"\u8BF7\u63092\u952E"}, -1);
            break;

        case 1:
            i = 1;
            Stage.showMessage(new String[] {"\u8BF7\u63094\u952E"}, -1);
            break;

        case 2:
            i = 8;
            Stage.showMessage(new String[] {"\u8BF7\u63098\u952E"}, -1);
            break;

        case 3:
            i = 2;
            Stage.showMessage(new String[] {"\u8BF7\u63096\u952E"}, -1);
            break;

        case 4:
            i = 16;
            Stage.showMessage(new String[] {"\u8BF7\u63095\u952E"}, -1);
            break;

        case 5:
            i = 256;
            Stage.showMessage(new String[] {"\u8BF7\u63091\u952E"}, -1);
            break;

        case 6:
            i = 1024;
            Stage.showMessage(new String[] {"\u8BF7\u63093\u952E"}, -1);
            break;

        case 7:
            i = 8192;
            Stage.showMessage(new String[] {"\u8BF7\u63097\u952E"}, -1);
            break;

        case 8:
            i = 32768;
            Stage.showMessage(new String[] {"\u8BF7\u63099\u952E"}, -1);
            break;

        case 9:
            i = 32;
            Stage.showMessage(new String[] {"\u8BF7\u6309*\u952E"}, -1);
            break;

        case 10:
            i = 65536;
            Stage.showMessage(new String[] {"\u8BF7\u6309\u5DE6\u8F6F\u952E"}, -1);
            break;

        case 11:
            i = 131072;
            Stage.showMessage(new String[] {"\u8BF7\u6309\u5DE6\u8F6F\u952E\u8FDB\u9009\u5355",
                    "\u53F3\u8F6F\u952E\u8FD4\u56DE"}, -1);
            break;

        case 12:
            i = 128;
            Stage.showMessage(new String[] {"\u8BF7\u63090\u952E"}, -1);
            break;

        case 13:
            i = 64;
            Stage.showMessage(new String[] {"\u8BF7\u6309#\u952E"}, -1);
            break;

        // An unknown index keeps i as given, so it must then equal the raw key code to succeed.
        default:
            break;
        }
        int pressed = shuju.stage.canvas.pollKey();
        if(i == pressed) {
            switch(pressed) {
            case 128:
                shuju.stage.skipScene();
                shuju.stage.canvas.clearKeyBuffer();
                break;

            case 65536:
                Config.openMenu();
                shuju.stage.canvas.clearKeyBuffer();
                break;

            case 131072:
                Stage.transitionPending = false;
                shuju.stage.canvas.clearKeyBuffer();
                break;

            default:
                break;
            }
            Stage.clearMessage();
        }
        if(i == pressed) {
            return true;
        }
        return false;
    }

    public final boolean showPortraitDialog(int i, int j, String s, String s1) {
        // Uses menuOpen rather than dialogOpen as its guard, and does not clear the key buffer as
        // showDialog does.
        if(Stage.menuOpen) {
            return false;
        }
        if(bUserSend) {
            GameUtils.frameIndex = 0;
            GameUtils.spriteId = 0;
            bUserSend = false;
            return true;
        }
        if(!Stage.busy) {
            Stage.busy = true;
        }
        GameUtils.selectionCode = i;
        shuju.setChoices(i);
        GameUtils.frameIndex = j;
        String s2;
        // two-character names are spaced out
        if(s.length() == 2) {
            s2 = s.substring(0, 1) + " " + s.substring(1, 2);
        } else {
            s2 = s;
        }
        GameUtils.title = s2;
        if((GameUtils.spriteId = GameUtils.getCharacterId(s2)) != 0) {
            Animation.load(GameUtils.spriteId, 2);
        }
        GameUtils.pendingText = s1;
        GameUtils.resetTextOffset();
        if(!GameUtils.drawTextPage(GameCanvas.currentGraphics, 2)) {
            bTaskOk = false;
        } else {
            bTaskOk = true;
        }
        Stage.menuOpen = true;
        Stage.transitionPending = false;
        Config.animCounter = 0;
        return false;
    }

    public final boolean postEvent(int i, int j, int k, int l, int i1, int j1, int k1, int l1, int i2, String s, String s1,
            Instruction state, StateHolder launcher) {
        String as[] = new String[2];
        as[0] = s;
        as[1] = s1;
        int ai[] = new int[8];
        ai[0] = j;
        ai[1] = k;
        ai[2] = l;
        ai[3] = i1;
        ai[4] = j1;
        ai[5] = k1;
        ai[6] = l1;
        ai[7] = i2;
        WalkingEntity npc = (WalkingEntity)launcher;
        // The NPC's "!" mark and its pending event are dropped before the event is queued;
        // launcher must be a WalkingEntity or the cast throws.
        npc.markFiring();
        EventEntry gamemessage = new EventEntry(i, as, ai, Stage.taskId, npc);
        Actor.player.equipItem(gamemessage);
        return true;
    }
}
