package unnamed;

/**
 * 事件条目 — 场景触发的事件记录
 * 
 * <p>事件分为五种类型（kind 0~4）：</p>
 * <ul>
 *   <li>kind 0：计数事件——玩家按 itemType/itemId 查得的数量达到 requiredCount 后完成</li>
 *   <li>kind 1：场景跳转事件——满足条件时设置 Stage.nextScene</li>
 *   <li>kind 2：无附加数据</li>
 *   <li>kind 3：统计事件——每遇到一个类型为 matchType 的角色计数加一，达到 maxCount 后完成</li>
 *   <li>kind 4：立即完成（并调用玩家的 clearQuestMarks）</li>
 * </ul>
 * 
 * <p><b>数据来源</b>：readFromBytes 从字节数组中解析事件，每个事件 13 字节
 * （类型、原点 X/Y/Z、完成标志各 1 字节，后 8 个字节为参数）。
 * 事件文字从 "/res/string.bin" 的字符串表中查得。</p>
 * 
 * @see WalkingEntity
 * @see Stage
 */
public final class EventEntry
{    
    /** 事件原点 X 坐标 */
    int originX;
    
    /** 事件原点 Y 坐标 */
    int originY;
    
    /** 事件原点 Z 坐标 */
    int originZ;
    
    /** 事件类型（kind 0~4） */
    int kind;
    
    /** 事件变体，params[4] */
    int variant;
    
    /** 事件是否已完成 */
    public boolean done;
    
    /** 
     * 是否使用事件自身原点作为目标。
     * 当 params[6]（targetY）为 0 时，目标与事件原点一致。
     */
    public boolean usesOrigin;
    
    /** 目标 X 坐标，params[5] */
    int targetX;
    
    /** 目标 Y 坐标，params[6] */
    int targetY;
    
    /** 目标 Z 坐标，params[7] */
    int targetZ;
    
    /** kind 1：需与 Stage.taskId 相同，params[0] */
    private int triggerTaskId;
    
    /** kind 1：需与角色 slot 相同，params[1] */
    private int triggerSlot;
    
    /** kind 1：触发后写入 Stage.nextScene 的值，params[2] */
    private int nextScene;
    
    /** kind 0：计数条件 1，params[0] */
    int itemType;
    
    /** kind 0：计数条件 2，params[1] */
    int itemId;
    
    /** kind 0：所需数量，params[2] */
    int requiredCount;
    
    /** kind 0：当前数量（达到 requiredCount 后取 requiredCount） */
    int count;
    
    /** kind 3：当前计数，params[0] */
    int counter;
    
    /** kind 3：计数上限，params[1] */
    int maxCount;
    
    /** kind 3：要统计的角色类型，params[2] */
    private int matchType;
    
    /** 事件文字在字符串表中的索引，params[3] */
    int stringIndex;
    
    /** 事件参数（8 个） */
    int[] params;
    
    /** 事件名称 */
    String name;
    
    /** 事件描述 */
    String description;
    
    /**
     * 从字节数组中读取事件数据。
     * 
     * <p>数据格式（每个事件 13 字节）：</p>
     * <ul>
     *   <li>字节 0：事件类型 kind</li>
     *   <li>字节 1：originX</li>
     *   <li>字节 2：originY</li>
     *   <li>字节 3：originZ</li>
     *   <li>字节 4：done 标志（非 0 表示已完成）</li>
     *   <li>字节 5~12：8 个参数值</li>
     * </ul>
     * 
     * @param data 字节数据源
     * @param offset 起始偏移量
     */
    public final void readFromBytes(byte[] data, int offset)
    {
        // Fields are signed bytes, so values 128 to 255 in the data read as negative numbers.
        kind = data[offset];
        originX = data[offset + 1];
        originY = data[offset + 2];
        originZ = data[offset + 3];
        done = data[offset + 4] != 0;
        params = new int[8];
        for(int i = 0; i < params.length; i++)
        {
            params[i] = data[offset + 5 + i];
        }
        
        stringIndex = params[3];
        // Text indexes below 29 come from section 6 of the string table, higher ones from section
        // 11 rebased by 29. Column 0 is the description and column 1 is the name.
        if(stringIndex < 29)
        {
            DataLoader.getInstance().load("/res/string.bin", 6);
            String segments[][] = DataLoader.getStringTable();
            description = segments[stringIndex][0];
            name = segments[stringIndex][1];
        } else
        {
            DataLoader.getInstance().load("/res/string.bin", 11);
            String segments[][] = DataLoader.getStringTable();
            description = segments[stringIndex - 29][0];
            name = segments[stringIndex - 29][1];
        }
        variant = params[4];
        targetX = params[5];
        targetY = params[6];
        targetZ = params[7];
        // A targetY of 0 means no separate target, so the target becomes the event's own origin.
        if(targetY == 0)
        {
            usesOrigin = true;
            targetX = originX;
            targetY = originY;
            targetZ = originZ;
        }
        // applyKind runs once targetX/targetY are set, as its taskId checks read them.
        applyKind(null);
        // The entity looked up by targetY must be a WalkingEntity, or the cast throws.
        if(targetX == originX && originX == Stage.taskId)
        {
            WalkingEntity enemy = (WalkingEntity)Actor.player.stage.getSprite(targetY);
            enemy.questTaken = true;
        }
    }

    public EventEntry() 
    {  
    }

    /**
     * 事件条目构造函数。
     * 
     * <p>事件描述和名称以 String[] 形式传入。</p>
     * 
     * @param kind 事件类型
     * @param texts 事件名称（texts[0]）和描述（texts[1]）
     * @param params 事件参数
     * @param originX 原点 X 坐标
     * @param npc 发起事件的角色实例
     */
    public EventEntry(int kind, String[] texts, int[] params, int originX, WalkingEntity npc) 
    {  
        this.kind = kind;
        this.originX = originX;
        this.originY = npc.slot;
        // originY and originZ are taken from the creating actor's slot and runner step, not from
        // params.
        this.originZ = npc.getTaskRunner().current;
        // texts[0] is the name and texts[1] the description.
        description = texts[1];
        name = texts[0];
        this.params = params;
        stringIndex = this.params[3];
        variant = this.params[4];
        targetX = this.params[5];
        targetY = this.params[6];
        targetZ = this.params[7];
        if (this.targetY == 0) 
        {
            usesOrigin = true;
            this.targetX = this.originX;
            this.targetY = this.originY;
            this.targetZ = this.originZ;
        }
        applyKind(npc);
        // Unlike readFromBytes, this check does not also require targetX to equal originX.
        if (this.targetX == Stage.taskId) 
        {
            WalkingEntity enemy = (WalkingEntity)npc.stage.getSprite(this.targetY);
            enemy.questTaken = true;
        }
    }

    /**
     * 根据事件类型初始化事件数据。
     * 
     * <ul>
     *   <li>kind 0：itemType = params[0]，itemId = params[1]，requiredCount = params[2]；
     *       玩家的数量已达到 requiredCount 时直接完成。</li>
     *   <li>kind 1：triggerTaskId = params[0]，triggerSlot = params[1]，nextScene = params[2]。</li>
     *   <li>kind 3：counter = params[0]，maxCount = params[1]，matchType = params[2]。</li>
     *   <li>kind 4：直接完成。</li>
     * </ul>
     * 
     * @param npc 发起事件的角色实例（可为 null）
     */
    private void applyKind(WalkingEntity npc)
    {
        switch(kind)
        {
        default:
            break;

        case 0:
            itemType = params[0];
            itemId = params[1];
            requiredCount = params[2];
            // Kind 0 always queries the global Actor.player, regardless of the argument passed in.
            int count = Actor.player.countItemsWithEquip(itemType, itemId);
            if(count >= requiredCount)
            {
                done = true;
                // count is capped at requiredCount once the requirement is met.
                this.count = requiredCount;
                if(targetX == Stage.taskId)
                {
                    WalkingEntity enemy = (WalkingEntity)Actor.player.stage.getSprite(targetY);
                    enemy.questDone = true;
                }
            } else
            {
                this.count = count;
            }
            break;

        case 1:
            triggerTaskId = params[0];
            triggerSlot = params[1];
            nextScene = params[2];
            break;

        case 2:
            break;

        case 3:
            counter = params[0];
            maxCount = params[1];
            matchType = params[2];
            break;

        case 4:
            if(npc != null)
                npc.clearQuestMarks();
            done = true;
            if(targetX == Stage.taskId)
            {
                WalkingEntity enemy = (WalkingEntity)Actor.player.stage.getSprite(targetY);
                enemy.questDone = true;
            }
            break;
        }
    }

    /**
     * 检查触发条件。
     * 
     * <ul>
     *   <li>kind 3：角色类型为 matchType 时计数加一（不超过 maxCount），
     *       达到 maxCount 时完成事件并通知玩家 Stage.taskId。</li>
     *   <li>kind 1：triggerTaskId 等于 Stage.taskId、角色 slot 等于 triggerSlot
     *       且 Stage.isSaveAllowed() 时，完成事件并设置场景跳转。</li>
     * </ul>
     * 
     * @param actor 参与检查的角色对象
     * @return true=事件被触发，false=条件未满足
     */
    public final boolean checkTrigger(Actor actor)
    {
        if(isKindThree())
        {
            if(actor.type == matchType)
            {
                counter++;
                // counter is capped at maxCount, so completion fires only on the step that reaches
                // it; later matches keep returning true without firing again.
                if(counter > maxCount)
                    counter = maxCount;
                else if(counter == maxCount)
                {
                    done = true;
                    Actor.player.refreshQuestSprites(Stage.taskId);
                }
                return true;
            }
        } else
        {
        	if(kind == 1)
            {
                // A kind 1 event needs the current task, the actor's slot and save permission to
                // match at the same moment.
                if(triggerTaskId == Stage.taskId && actor.slot == triggerSlot && Stage.isSaveAllowed())
                {
                    Stage.transitioning = true;
                    done = true;
                    Stage.nextScene = nextScene;
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isKindZero()
    {
        if(kind == 0)
            return true;
        else
            return false;
    }
    
    public final boolean isKindThree()
    {
        if(kind == 3)
            return true;
        else
            return false;
    }


}
