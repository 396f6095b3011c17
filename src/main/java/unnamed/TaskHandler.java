/*
 * Runs the individual commands of a task script and keeps per-task runner state across scene
 * changes. The constructor loads an array of TaskRunner objects for one task id from a resource,
 * unless the id is in a sorted skip list. updateTaskData copies those runners' steps into the
 * static savedTasks list, keyed by id. restoreState copies them back and attaches each runner to
 * its owning sprite. The remaining methods are script steps that report completion by returning
 * true. The multi-frame ones keep their progress in the passed Instruction (started, timer, actor,
 * target) and are called again with that same Instruction until they return true.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public final class TaskHandler {

    private String resourceName;
    /**
     * Static and set outside this class; when true, the two dialog methods and playerCommand case
     * 8 reset GameUtils.frameIndex and characterId and clear the flag again, and the dialog
     * methods then report done.
     */
    public static boolean bUserSend;
    /**
     * Static, so the table of steps for each task id outlives the handler that saved it and is
     * shared by every TaskHandler.
     */
    public static Vector savedTasks = new Vector(3);
    private int taskId;
    private Stage stage;
    /**
     * Must stay in ascending order, because loadTaskData stops searching at the first entry larger
     * than the id.
     */
    private int[] noTaskIds;
    /**
     * The first two entries are the task tags recognised by isTaskTag; "x" and "y" make queryValue
     * return the player's tile coordinates.
     */
    private static String[] tag = new String[] {
        "\u63A5\u53D7\u4EFB\u52A1", "\u5B8C\u6210\u4EFB\u52A1", "x", "y"
    };
    /**
     * Null when the id is in noTaskIds or the resource could not be opened.
     */
    private TaskRunner[] taskData;
    public boolean multiPage;

    public TaskHandler(String resource, int id, Stage owner) {
        // Assigned before loadTaskData runs, because the lookup there reads this array.
        noTaskIds = new int[] {
                17, 18, 19, 21, 24, 25, 31, 33, 34, 36, 
                37, 41, 42, 43, 44, 45, 56, 58, 61
            };
        this.resourceName = resource;
        this.taskId = id;
        this.stage = owner;
        loadTaskData(resourceName, taskId);
    }

    /**
     * After this, restoreState finds no saved table, so runners keep the steps they were loaded
     * with.
     */
    public static void clearSavedTasks() {
        savedTasks.removeAllElements();
    }

    /**
     * Stores the current runners under the id so that restoreState can restore their steps later;
     * does nothing when no task data was loaded.
     */
    public final void updateTaskData(int id) {
        {
            if(taskData == null) {
                System.out.println("saveIndexData is null");
                return;
            }
            // Tables are keyed by task id; an existing table for the same id is refilled in place,
            // so savedTasks never holds two tables for one id.
            for(int j = 0; j < savedTasks.size(); j++) {
                IndexTable table = (IndexTable)savedTasks.elementAt(j);
                if(table.taskId == id) {
                    table.fill(taskData);
                    return;
                }
            }

            IndexTable table = new IndexTable(id, taskData);
            savedTasks.addElement(table);
        }
    }

    /**
     * Copies the saved steps back only if a table exists for id; the trigger pass and the
     * attachment to owner sprites run either way.
     */
    public final void restoreState(int id) {
        if(taskData != null) {
            for(int j = 0; j < savedTasks.size(); j++) {
                IndexTable table = (IndexTable)savedTasks.elementAt(j);
                if(table.taskId == id) {
                    // Each steps row is assumed to line up with taskData by index, with the saved
                    // step in column 1; a table holding fewer rows than taskData has entries would
                    // throw here.
                    int steps[][] = table.steps;
                    for(int k = 0; k < taskData.length; k++) {
                        taskData[k].current = steps[k][1];
                    }

                    break;
                }
            }

            // Runs after the saved steps have been copied in, whether or not a table was found.
            Actor.player.applyTriggers(id, taskData);
            for(int l = 0; l < taskData.length; l++) {
                int ownerIndex = taskData[l].ownerIndex;
                // ownerIndex is the sprite index of the launcher that owns the runner.
                StateHolder holder = (StateHolder)Stage.sprites[ownerIndex];
                // A missing owner sprite is only logged, and that runner stays unattached.
                if(holder != null) {
                    holder.setTaskRunner(taskData[l]);
                } else {
                    System.out.println("actorId is null,actorId =" + ownerIndex);
                }
            }

        } else {
            System.out.println("actorData is null,actorId !There is no taskData");
        }
    }

    /**
     * Returns false for a listed id or a failed open, leaving taskData null; otherwise it parses
     * the stream and returns true.
     */
    private boolean loadTaskData(String resource, int id) {
        DataInputStream in = null;
        InputStream stream = null;
        try {
            // Reset first so that every early return leaves no runners from a previous load.
            taskData = null;
            int k;
            // ids listed in noTaskIds (sorted) have no task data
            for(k = 0; k < noTaskIds.length; k++) {
                if(id == noTaskIds[k]) {
                    break;
                }
                if(id < noTaskIds[k]) {
                    k = noTaskIds.length;
                    break;
                }
            }

            // k equals the length only when id was not found, so only unlisted ids open a stream; a
            // listed id returns false with taskData left null.
            if(k == noTaskIds.length) {
                stream = ResourceIO.openStream(resource, id);
                in = new DataInputStream(stream);
            } else {
                return false;
            }
        }
        catch(Exception exception) {
            System.out.println("taskData is null");
            return false;
        }
        try {
            // The first byte is read and discarded; the second byte gives the number of entries.
            in.readByte();
            byte count = in.readByte();
            taskData = new TaskRunner[count];
            for(int l = 0; l < count; l++) {
                // Entries are parsed one after another from the same stream, so their order in the
                // resource is their index in taskData.
                taskData[l] = readTaskEntry(in);
            }

            if(in != null) {
                in.close();
                in = null;
            }
            if(stream != null) {
                stream.close();
                stream = null;
            }
            return true;
        }
        catch(Exception exception1) {
            exception1.printStackTrace();
        }
        return true;
    }

    /**
     * When the TaskRunner constructor throws, the stack trace is printed and this slot in taskData
     * is left null.
     */
    private TaskRunner readTaskEntry(DataInputStream in) {
        TaskRunner runner = null;
        try {
            runner = new TaskRunner(in, this);
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
        return runner;
    }

    /**
     * Overwrites the launcher's current step directly and finishes in one call.
     */
    public final boolean setTaskStep(int step, StateHolder launcher) {
        launcher.getTaskRunner().current = step;
        return true;
    }

    /**
     * The first call starts the move and stores the frame count from moveTowards in state.timer.
     * Each later call counts down and steps the actor. When the count reaches zero, the actor is
     * stopped, the Instruction is cleared, Stage.busy is released and the method returns true. A
     * missing sprite is logged, and started stays false, so the next call tries again.
     */
    public final boolean moveActor(int actorId, int tileX, int tileY, Instruction state) {
        if(!state.started) {
            if(Stage.sprites[actorId] != null) {
                state.actor = (Unit2)Stage.sprites[actorId];
                // positions are fixed-point, 10 fractional bits
                state.timer = state.actor.moveTowards(tileX << 10, tileY << 10);
                state.started = true;
            } else {
                System.out.println("id: " + actorId + "moveActor \u672A\u6FC0\u6D3B");
            }
        } else {
            state.timer--;
            if(state.timer <= 0) {
                // An actor whose action is already 0 is left as is; any other actor is halted and
                // set back to action 0, keeping its direction.
                if(state.actor.action != 0) {
                    state.actor.speedY = 0;
                    state.actor.speedX = 0;
                    // Large actors take the WalkingEntity direction call; all others go through
                    // setAction.
                    if(state.actor.isLarge()) {
                        ((WalkingEntity)state.actor).setDirection(0, state.actor.direction);
                    } else {
                        state.actor.setAction(0, state.actor.direction);
                    }
                }
                state.started = false;
                state.actor = null;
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
     * The first call sets the animation on the sprite. Later calls check for completion before
     * advancing, so true comes on the call after the animation reaches its end. On completion the
     * sprite is unlocked and the Instruction fields are cleared.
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
                    // A Unit2 whose mode is not 0 is also put back to action 0 in its current
                    // direction.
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
            if(state.target.isAnimDone()) {
                // hold the last frame
                state.target.frameIndex = state.target.frameCount - 1;
            }
        }
        return false;
    }

    public final boolean setSlidingSprites(int i, int j) {
        // Any nonzero first argument turns the sliding sprites on; 0 turns them off.
        Stage.showSlidingSprites = i != 0;
        return true;
    }

    /**
     * Sets the target again on each call and returns true only once the canvas reports the camera
     * at the target within the map size. Example: tile (10, 4) becomes target (10240, 4096).
     */
    public final boolean moveCamera(int x, int y) {
        stage.controller.canvas.setTarget(x << 10, y << 10);
        if(stage.controller.canvas.isCameraAtTarget(stage.getMapWidth(), stage.getMapHeight())) {
            return true;
        }
        return false;
    }

    public final boolean releaseCamera() {
        stage.controller.canvas.clearTarget();
        return true;
    }

    /**
     * While Stage.dialogOpen is true, the step waits. It ends only on a call where the dialog is
     * closed and bUserSend is true. If the dialog closes without bUserSend set, the next call
     * opens the dialog again. The call that opens it returns false.
     */
    public final boolean showDialog(int portraitFrame, String speaker, String text) {
        if(Stage.dialogOpen) {
            return false;
        }
        if(bUserSend) {
            GameUtils.frameIndex = 0;
            GameUtils.characterId = 0;
            bUserSend = false;
            return true;
        }
        if(!Stage.busy) {
            Stage.busy = true;
        }
        GameUtils.frameIndex = portraitFrame;
        String name;
        // two-character names are spaced out
        if(speaker.length() == 2) {
            name = speaker.substring(0, 1) + " " + speaker.substring(1, 2);
        } else {
            name = speaker;
        }
        GameUtils.title = name;
        // The portrait animation is loaded only when the lookup gives a nonzero character id.
        if((GameUtils.characterId = GameUtils.getCharacterId(name)) != 0) {
            Animation.load(GameUtils.characterId, 2);
        }
        GameUtils.pendingText = text;
        GameUtils.resetTextOffset();
        // multiPage records whether the text runs past the first page.
        if(!GameUtils.drawTextPage(GameCanvas.currentGraphics, 2)) {
            multiPage = false;
        } else {
            multiPage = true;
        }
        Stage.dialogOpen = true;
        Stage.transitionPending = false;
        Config.overlayTimer = 0;
        // Clears keys that are still buffered at the moment the dialog opens.
        stage.controller.canvas.clearKeyBuffer();
        return false;
    }

    /**
     * A missing sprite is skipped without any message. A nonzero keep also records the sprite in
     * state.actor, and the step is always done in one call.
     */
    public final boolean activateActor(int actorId, int keep, Instruction state) {
        if(Stage.sprites[actorId] != null) {
            if(keep != 0) {
                state.actor = (Unit2)Stage.sprites[actorId];
            }
            Stage.sprites[actorId].show();
        }
        return true;
    }

    /**
     * Reports done even when spawnSprite returns null, in which case the sprite is not placed.
     */
    public final boolean spawnActor(int spriteId, int animation, int x, int y, int speed, Instruction state) {
        state.actor = (Unit2)stage.spawnSprite(spriteId, -1);
        if(state.actor != null) {
            // An x of 0 means "at the player's column". Example: a player posX of 40960 gives tile
            // x 40.
            if(x == 0) {
                x = Actor.player.posX >> 10;
            }
            state.actor.resetTo(animation, x, y);
            // Enemy sprites additionally receive the sprite id and the speed through configure.
            if(state.actor.isEnemy()) {
                EnemyAi npc = (EnemyAi)state.actor;
                npc.configure(spriteId, speed);
            }
        }
        return true;
    }

    /**
     * The scene change takes effect through controller.reload after Stage's start cell, start
     * direction and Config.pendingTask have been set.
     */
    public final boolean changeScene(int sceneId, int entryX, int entryY, int direction, int skipHistory) {
        Stage.startCellX = entryX;
        Stage.startCellY = entryY;
        // Only directions 0 to 2 are kept; any other value stores Integer.MIN_VALUE as the start
        // direction.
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
        // The save must happen before the next line, because Config.pendingTask still names the
        // scene being left. With skipHistory 0, its runner steps are stored under that old id.
        if(skipHistory == 0) {
            Stage.taskHandler.updateTaskData(Config.pendingTask);
        }
        Config.pendingTask = sceneId;
        stage.controller.reload();
        return true;
    }

    /**
     * Mode 0 finishes in one call. Mode 1 is a timed scroll: it sets up on the first call and then
     * counts state.timer down. Mode 2 takes two calls. Any other mode never finishes.
     */
    public final boolean showText(int mode, int stringId, String text, Instruction state) {
        switch(mode) {
        case 0:
            Actor.player.showMessage(text, stringId, 13952711, false);
            return true;

        case 1:
            if(!state.started) {
                Stage.scrollTextMode = true;
                UiPanel.scrollSpeed = 3;
                UiPanel.frameCounter = 0;
                int lineHeight = GameCanvas.fontHeight;
                int charWidth = UiPanel.cjkCharWidth;
                // One row of 240 ints per 5 pixel lines of the font, rounded up. Example: a
                // fontHeight of 16 gives ((15 / 5) + 1) * 240 = 960.
                UiPanel.scratchPixels = new int[((lineHeight - 1) / 5 + 1) * 240];
                int charsPerLine = 180 / charWidth;
                if(stringId != 0) {
                    DataLoader.instance.load("/res/string.bin", 7);
                    UiPanel.hintText = DataLoader.getStringTable()[0][stringId];
                } else {
                    UiPanel.hintText = text;
                }
                // Example: with a charWidth of 12, a line holds 180 / 12 = 15 characters; 31
                // characters give (30 / 15) + 1 = 3 lines, and with a fontHeight of 16 the height
                // is 48.
                int lineCount = (UiPanel.hintText.length() - 1) / charsPerLine + 1;
                int height = lineCount * lineHeight;
                // With height 48, string id 1 gives (48 + 160) / 3 - 6 = 63 frames and string id 2
                // gives (48 + 220) / 3 + 10 = 99. Any other id leaves state.timer unchanged.
                if(stringId == 1) {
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
                Stage.scrollTextMode = false;
                // When the scroll ends in task 0, the current runner steps are saved and the scene
                // switches to 60. When it ends in task 52, the menu is reset instead.
                if(Stage.taskId == 0) {
                    Stage.taskHandler.updateTaskData(Config.pendingTask);
                    Config.pendingTask = 60;
                    stage.controller.reload();
                    Stage.showSlidingSprites = false;
                    Stage.sceneChanged = true;
                } else
                    if(Stage.taskId == 52) {
                        stage.controller.resetMenu();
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
            UiPanel.hintText = text;
            Config.gameState = 26;
            return false;

        default:
            break;
        }
        return false;
    }

    /**
     * Every command finishes in one call except 8, which opens the task list on its first call and
     * reports done on the second. Unknown commands also report done.
     */
    public final boolean playerCommand(int command, int j, int k, int l, int i1, StateHolder launcher, Instruction state) {
        switch(command) {
        case 0:
            // j of 1 sets the global ScriptTask stop flag. Any other j marks only the launcher
            // runner's current task to stop.
            if(j == 1) {
                ScriptTask.stopAll = true;
                break;
            }
            TaskRunner runner = launcher.getTaskRunner();
            runner.tasks[runner.current].stopTask = true;
            break;

        case 1:
            Actor.player.giveItem(j, k, l);
            break;

        case 2:
            Actor.player.giveGold(j);
            break;

        case 3:
            // A nonzero i1 records a pending event for j and k, and for the current task it also
            // marks sprite k as having a quest offered.
            boolean mark = i1 != 0;
            if(mark) {
                Actor.player.addPendingEvent(j, k);
            }
            // For the task now running, sprite k's step is set to l at once; for any other task
            // the step is recorded through addTrigger instead.
            if(j == Stage.taskId) {
                // getSprite is assumed to return a launcher for k; a null result would throw
                // here.
                StateHolder target = (StateHolder)stage.getSprite(k);
                target.getTaskRunner().current = l;
                if(mark) {
                    ((WalkingEntity)target).markQuestOffered();
                }
                break;
            }
            Actor.player.addTrigger(j, k, l);
            break;

        case 4:
            Actor.player.dropQuest(j);
            break;

        case 5:
            Actor.player.storyStep = j;
            break;

        case 6:
            Actor.player.resetTasks();
            break;

        case 7:
            Actor.player.stage4 = j;
            break;

        case 8:
            if(!state.started) {
                Actor.player.openTaskList();
                // Only j of 1 sets the stage's checkCleanup flag.
                switch(j) {
                case 1:
                    stage.checkCleanup = true;
                    break;
                default:
                    break;
                }
                state.started = true;
                return false;
            }
            if(bUserSend) {
                GameUtils.frameIndex = 0;
                GameUtils.characterId = 0;
                bUserSend = false;
            }
            state.started = false;
            break;

        case 9:
            Stage.busy = false;
            Stage.showSlidingSprites = false;
            break;

        case 10:
            Actor.player.gainExpPoints(j);
            break;

        default:
            break;
        }
        return true;
    }

    /**
     * Commands 0 to 3 finish at once, command 4 waits, and unknown commands never finish.
     */
    public final boolean actorCommand(int command, int actorId, int x, int y, int flag, Instruction state) {
        switch(command) {
        case 0:
            if(Stage.sprites[actorId] != null) {
                state.actor = (Unit2)Stage.sprites[actorId];
                // The spawn point moves together with the position, and the overlay, if any,
                // follows.
                state.actor.posX = state.actor.spawnX = x << 10;
                state.actor.posY = state.actor.spawnY = y << 10;
                if(state.actor.overlay != null) {
                    state.actor.overlay.posX = state.actor.posX;
                    state.actor.overlay.posY = state.actor.posY;
                }
                // An enemy is unpaused only outside task 0 and only when flag is 0.
                if(state.actor.isEnemy() && Stage.taskId != 0) {
                    EnemyAi npc = (EnemyAi)state.actor;
                    if(flag == 0) {
                        npc.unpause();
                    }
                }
            }
            return true;

        case 1:
            stage.checkCleanup = true;
            stage.keepBattle = actorId != 0;
            return true;

        case 2:
            // Pins the camera at its current tile position and limits the tile map to the view.
            // Example: a camera at tile (100, 50) gives x range 100 to 325 and y range 72 to 348.
            moveCamera(stage.controller.canvas.cameraX >> 10, stage.controller.canvas.cameraY >> 10);
            stage.tileMap.setRange(stage.controller.canvas.cameraX >> 10, (stage.controller.canvas.cameraX >> 10) + 240 - 15,
                    (stage.controller.canvas.cameraY >> 10) + 22, (stage.controller.canvas.cameraY >> 10) + 320 - 22);
            return true;

        case 3:
            releaseCamera();
            // Passing -1 for all four bounds removes the limit set by command 2.
            stage.tileMap.setRange(-1, -1, -1, -1);
            return true;

        case 4:
            // done once no enemy is left outside the view and no actor is still acting
            int count = 0;
            for(int k = 0; k < Stage.sprites.length; k++) {
                // Counts enemies outside the view area plus any acting sprite; the step completes
                // only when none remain.
                if(Stage.sprites[k] != null && (Stage.sprites[k].isEnemy()
                        && !stage.tileMap.isBlocked(Stage.sprites[k].posX >> 10, Stage.sprites[k].posY >> 10, true)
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

    /**
     * Properties are compared with compareTo == 0, i.e. exact string equality; an unknown property
     * yields 0.
     */
    public final int queryValue(String property, String arg, StateHolder launcher) {
        // Reading the first tag also clears the player's taskAccepted flag, so a second read returns 0
        // until it is set again.
        if(property.compareTo(tag[0]) == 0) {
            int i = Actor.player.taskAccepted ? 1 : 0;
            Actor.player.taskAccepted = false;
            return i;
        }
        if(property.compareTo(tag[1]) == 0) {
            // arg must be a decimal number, or parseInt throws.
            int i = Integer.parseInt(arg);
            // Returns 1 only when the player accepts the hand-in of quest i for this launcher.
            if(Actor.player.handInQuest(i, launcher)) {
                return 1;
            }
            return 0;
        }
        if(property.compareTo(tag[2]) == 0) {
            // Example: a posX of 5120 returns tile 5.
            return Actor.player.posX >> 10;
        }
        if(property.compareTo(tag[3]) == 0) {
            return Actor.player.posY >> 10;
        }
        return 0;
    }

    /**
     * Only the first two tags count, so "x" and "y" return false.
     */
    public final boolean isTaskTag(String property) {
        for(int i = 0; i < 2; i++) {
            if(property.compareTo(tag[i]) == 0) {
                return true;
            }
        }
        return false;
    }

    public final boolean startMusic(int id, int loops) {
        // The music is restarted only while sound is on, and resume() plays it on; otherwise the
        // call has no effect yet still reports done.
        Config.music(id, loops);
        return true;
    }

    public final boolean stopMusic() {
        Config.stopMusic();
        return true;
    }

    /**
     * Effect 4 finishes in one call. It uses duration as the sprite id to spawn and value as its
     * animation, and places the sprite 20 pixels above the actor. Any other effect starts on the
     * first call and then waits duration frames.
     */
    public final boolean screenEffect(int effect, int duration, int value, int actorId, Instruction state) {
        switch(effect) {
        case 4:
            Actor actor = Stage.sprites[actorId];
            Unit mark = (Unit)stage.spawnSprite(duration, -1);
            if(mark != null) {
                mark.resetTo(value, actor.posX >> 10, (actor.posY >> 10) - 20);
                mark.drawLayer = 1;
                mark.magicType = 0;
            }
            return true;

        default:
            if(!state.started) {
                switch(effect) {
                case 0:
                    // A duration of 0 becomes 11 only for the two fades. For the other effects a
                    // duration of 0 makes the step end on its second call, when the timer drops to
                    // -1.
                    if(duration == 0) {
                        duration = 11;
                    }
                    // A nonzero value starts no fade but still waits for the duration.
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
                    // A value of 0 picks the first colour, and any other value picks the second.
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
                // Unknown effect codes start nothing and only wait.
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
     * Maps the script's key index 0 to 13 to one key bit and shows its prompt again on every call.
     * An index outside that range is compared against pollKey as it is. True comes only when
     * pollKey returns exactly that bit.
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

        default:
            break;
        }
        int pressed = stage.controller.canvas.pollKey();
        if(i == pressed) {
            // Three of the keys also act when they match: one skips the scene, one opens the menu,
            // and one clears Stage.transitionPending. Each of them empties the key buffer.
            switch(pressed) {
            case 128:
                stage.controller.skipScene();
                stage.controller.canvas.clearKeyBuffer();
                break;

            case 65536:
                Config.openMenu();
                stage.controller.canvas.clearKeyBuffer();
                break;

            case 131072:
                Stage.transitionPending = false;
                stage.controller.canvas.clearKeyBuffer();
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

    /**
     * Follows the same start, wait and finish pattern as showDialog, but is gated by
     * Stage.menuOpen. It also passes the choices to GameUtils and to the stage, and it does not
     * clear the key buffer when it opens.
     */
    public final boolean showChoiceDialog(int choices, int portraitFrame, String speaker, String text) {
        if(Stage.menuOpen) {
            return false;
        }
        if(bUserSend) {
            GameUtils.frameIndex = 0;
            GameUtils.characterId = 0;
            bUserSend = false;
            return true;
        }
        if(!Stage.busy) {
            Stage.busy = true;
        }
        GameUtils.selectionCode = choices;
        stage.setChoices(choices);
        GameUtils.frameIndex = portraitFrame;
        String name;
        // two-character names are spaced out
        if(speaker.length() == 2) {
            name = speaker.substring(0, 1) + " " + speaker.substring(1, 2);
        } else {
            name = speaker;
        }
        GameUtils.title = name;
        if((GameUtils.characterId = GameUtils.getCharacterId(name)) != 0) {
            Animation.load(GameUtils.characterId, 2);
        }
        GameUtils.pendingText = text;
        GameUtils.resetTextOffset();
        if(!GameUtils.drawTextPage(GameCanvas.currentGraphics, 2)) {
            multiPage = false;
        } else {
            multiPage = true;
        }
        Stage.menuOpen = true;
        Stage.transitionPending = false;
        Config.overlayTimer = 0;
        return false;
    }

    /**
     * Packs the two strings and the eight numbers into arrays. It then queues one EventEntry for
     * the player, tagged with the current task id and the launching NPC, and finishes in one call.
     */
    public final boolean postEvent(int kind, int j, int k, int l, int i1, int j1, int k1, int l1, int i2, String name, String description,
            Instruction state, StateHolder launcher) {
        String texts[] = new String[2];
        texts[0] = name;
        texts[1] = description;
        int params[] = new int[8];
        params[0] = j;
        params[1] = k;
        params[2] = l;
        params[3] = i1;
        params[4] = j1;
        params[5] = k1;
        params[6] = l1;
        params[7] = i2;
        WalkingEntity npc = (WalkingEntity)launcher;
        // The NPC's "!" mark and its pending event are dropped before the event is queued;
        // launcher must be a WalkingEntity or the cast throws.
        npc.markQuestTaken();
        EventEntry event = new EventEntry(kind, texts, params, Stage.taskId, npc);
        Actor.player.addQuest(event);
        return true;
    }
}
