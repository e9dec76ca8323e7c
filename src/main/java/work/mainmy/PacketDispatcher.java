package work.mainmy;

import app.item.Sprite;
import app.model.BooleanValue;
import app.model.ByteMessage;
import app.model.IntValue;
import app.model.Item;
import app.model.LongValue;
import app.model.NumberValue;
import app.model.StringValue;
import app.model.UiHelper;

import java.util.Vector;

import work.actor.Actor;
import work.actor.Companion;
import work.actor.Creature;
import work.actor.ItemTags;
import work.actor.SessionState;
import work.actor.Unit;
import work.actor.WindowList;
import work.tables.GameStrings;
import work.widget.GameScene;
import work.widget.ScreenManager;

/**
 * Turns server parameter lists into changes to SessionState, its card and creature lists, and any
 * open scenes. Every handler is static and works through the shared singletons below.
 */
public final class PacketDispatcher {

    public static ServerConnection connection;
    private static Dialogs bundleCache = Dialogs.getInstance();
    private static ActionHandler eventActions = ActionHandler.getInstance();
    private static GameHud dataStore = GameHud.getInstance();
    private static MainScene config = MainScene.getInstance();
    public static byte mode = 0;
    private static Vector pendingItems = new Vector();
    private static Vector pendingTypes = new Vector();

    /**
     * The connection is static, so every new dispatcher replaces the one that all handlers share.
     */
    public PacketDispatcher(ServerConnection connection) {
        this.connection = connection;
    }

    /**
     * Only type 3 changes state, storing the text as the HUD status text.
     */
    private static void applyStringUpdate(ParamList values) {
        byte type = values.getByte(0);
        String text = values.getString(1);
        switch (type) {
            case 1:
                break;
            case 2:
                break;
            case 3:
                dataStore.statusText = text;
        }
    }

    /**
     * Attribute 21 of the player is set opposite to the type: type 0 stores 1 and type 1 stores 0,
     * while other types do nothing. Requires playerActor and at least 22 attributes.
     */
    private static void applyFlagUpdate(ParamList values) {
        byte type = values.getByte(0);
        switch (type) {
            case 0:
                SessionState.playerActor.attributes.setElementAt(
                        new ByteMessage((byte) 1), 21);
                break;
            case 1:
                SessionState.playerActor.attributes.setElementAt(
                        new ByteMessage((byte) 0), 21);
        }
    }

    /**
     * Puts one card into the list chosen by type and grade, then overwrites its fields from the
     * packet. Layout: 0 type, 1 id, 2 owner, 3 scale, 4 step, 5 grade, 6 rank, 7 stars, 8 quality,
     * 9 points, 10 index, 11 title, 12 flags, 13 slot, 14 tier, 15 durability.
     */
    private static void handleItemUpdate(ParamList values) {
        // The busy state is cleared first, so it is released even when the packet changes nothing.
        GameView.setBusy(false, false);
        byte type = values.getByte(0);
        int itemId = values.getInt(1);
        int ownerId = values.getInt(2);
        int id5 = values.getInt(10);
        Vector targetList = null;
        boolean isEquipped = false;
        GameScene scene = ActionHandler.createDefaultPacket();
        switch (type) {
            case 1:
            case 3:
                // Cards are accepted for the player, or for anyone while a scene with code 19000
                // to 19999 is open whose attachment 1 is 2. Otherwise targetList stays null and no
                // card is written.
                if (SessionState.playerActor != null && (ownerId == SessionState.playerActor
                        .getActorId()
                        || (scene != null
                        && scene.sceneCode / 1000 == 19 && scene
                        .getAttachment(1).getValue() == 2))) {
                    byte grade = values.getByte(5);
                    // Grades 1 to 15 move the card from owned to hand. break leaves the switch, so
                    // the grade checks below are skipped.
                    if (grade > 0 && grade <= 15) {
                        SessionState.removeCardFrom(itemId, SessionState.ownedCards);
                        targetList = SessionState.handCards;
                        break;
                    }
                    // These grades land in Dialogs.itemSlots only while a 19xxx scene is open; in
                    // any other scene they are dropped.
                    if (grade == -55 || grade == -51 || grade == -50
                            || grade == -49) {
                        if (scene != null) {
                            if (scene.sceneCode / 1000 == 19) {
                                targetList = Dialogs.itemSlots;
                            }
                        }
                    } else if (grade == 0) {
                        // Short-circuit evaluation removes the card only from the first list that
                        // held it, checked in the order hand, grave, pending, reserve.
                        if (!SessionState.removeCardFrom(itemId, SessionState.handCards)
                                && !SessionState.removeCardFrom(itemId, SessionState.graveCards)
                                && !SessionState.removeCardFrom(itemId, SessionState.pendingCards)) {
                            SessionState.removeCardFrom(itemId, SessionState.reserveCards);
                        }
                        isEquipped = true;
                        targetList = SessionState.ownedCards;
                    } else if (grade == -47) {
                        targetList = SessionState.reserveCards;
                    }
                }
                break;
            case 12:
            case 13:
                // Requires playerActor to be set when these types arrive.
                if (SessionState.playerActor.getCurrentTarget() != null
                        && ownerId == SessionState.playerActor.getCurrentTarget()
                        .getActorId()) {
                    SessionState.removeCardFrom(itemId, SessionState.ownedCards);
                    targetList = SessionState.graveCards;
                    // graveCards holds one owner's cards at a time. cost carries the owner id, so
                    // a card from another owner empties the list first.
                    if (targetList.size() > 0
                            && ((ItemTags) targetList.elementAt(0)).cost != ownerId) {
                        targetList.removeAllElements();
                    }
                }
        }
        if (targetList != null) {
            ItemTags card = SessionState.findCard(itemId, targetList);
            if (card == null) {
                card = SessionState.createCard(itemId, values.getInt(10),
                        values.getString(11), targetList);
            }
            card.step = values.getShort(4);
            card.scale = values.getShort(3);
            card.grade = values.getByte(5);
            card.rank = values.getShort(6);
            card.stars = values.getShort(7);
            card.quality = values.getInt(8);
            card.points = values.getInt(9);
            card.index = id5;
            card.title = values.getString(11);
            card.flags = values.getShort(12);
            card.slot = values.getShort(13);
            card.tier = values.getByte(14);
            // cost holds the owner id; case 12/13 above relies on it to tell whose cards are in
            // graveCards.
            card.cost = ownerId;
            card.durability = values.getShort(15);
            // The gem array is built only once per card, when the index passes
            // ItemTags.isValidNumber(219, ...), and later updates leave it alone. Slots 0 to 4
            // come from the card and slot 22 starts as a zero long. Slots 5 to 21 are taken from
            // packet elements 16 to 32, so such a packet needs at least 33 values.
            if (ItemTags.isValidNumber(219, card.index) && card.gems == null) {
                card.gems = new Item[23];
                card.gems[0] = new StringValue(card.title);
                card.gems[1] = new IntValue(card.code);
                card.gems[2] = new ByteMessage(card.tier);
                card.gems[3] = new IntValue(card.index);
                card.gems[4] = new IntValue(card.durability);
                card.gems[22] = new LongValue(0L);
                for (int i = 5; i < 22; i++) {
                    // Slot i reads element 11 + i, so slot 5 reads element 16 and slot 21 reads
                    // element 32.
                    card.gems[i] = (Item) values.values.elementAt(11 + i);
                }
                BattleController.requeueEntry(card.gems);
            }
            if (isEquipped) {
                // A slot ending in 1, such as 21, triggers updateItemState(index, false) for a
                // card taken into ownedCards.
                if (card.slot % 10 == 1) {
                    MainScene.getInstance().updateItemState(card.index, false);
                }
            }
            // The last argument takes the two digits above the seventh: index 1234567890 gives 123
            // % 100 = 23.
            SessionState.notifyCardChange(card.cost, card.grade, card.index / 10000000
                    % 100);
        }
        // The scene is refreshed even when no card was written.
        if (scene != null) {
            ActionHandler.dispatchAction(scene);
            eventActions.dispatchByCategory(scene);
        }
        ActionHandler.buildItemPanel(ScreenManager.findByType(73), 73013,
                0, false);
    }

    /**
     * Type 1 adds or replaces one of the player's creatures, 13 attaches a creature to its
     * controller, and 14/19 refill graveCards or pendingCards from a creature's packet.
     */
    private static void handleUnitUpdate(ParamList values) {
        int unitId = 0;
        Actor controlledActor = null;
        Creature controlledEntity = null;
        GameView.setBusy(false, false);
        byte type = values.getByte(0);
        switch (type) {
            case 1:
                if (values.values.size() > 1
                        && values.getInt(3) == SessionState.playerActor
                        .getActorId()) {
                    Vector entities = null;
                    short eventType = values.getShort(9);
                    // Java's remainder keeps the sign, so a negative eventType such as -3 yields
                    // -3 and selects the active list.
                    if (eventType % 10 > 0) {
                        entities = SessionState.inactiveEntities;
                    } else {
                        entities = SessionState.activeEntities;
                    }
                    short maxCount = Creature.MAX_COUNT;
                    int creatureId = values.getInt(1);
                    values.getInt(3);
                    int templateId = values.getInt(2);
                    values.getInt(8);
                    Creature creature = new Creature(creatureId, templateId);
                    UiHelper.copyRange(values.values.size() - 1, 1,
                            values.values, creature.attributes);
                    if (entities.size() != 0) {
                        boolean exists = false;
                        int dataCount = entities.size();
                        // A creature with the same id replaces the old entry in place and keeps
                        // its position. Only a change in attack raises a notice, labelled with
                        // menu label 111 when eventType is 1 and 69 otherwise.
                        for (int j = 0; j < dataCount; j++) {
                            if (creature.getActorId() == ((Creature) entities
                                    .elementAt(j)).getActorId()) {
                                if (creature.getAttack() != ((Creature) entities
                                        .elementAt(j)).getAttack()) {
                                    String s = GameStrings.menuLabels[69];
                                    if (eventType == 1) {
                                        s = GameStrings.menuLabels[111];
                                    }
                                    ScreenManager
                                            .showMessage(GameStrings.notices[570]
                                                    + s
                                                    + creature.getLabel()
                                                    + GameStrings.notices[571] + creature.getAttack()
                                                    + "级");
                                }
                                entities.setElementAt(creature, j);
                                exists = true;
                                break;
                            }
                        }
                        if (!exists) {
                            entities.addElement(creature);
                        }
                    } else {
                        entities.addElement(creature);
                    }
                    // Creatures whose eventType ends in 1 are stored but never attached.
                    if (eventType % 10 != 1) {
                        if (creature.advanceQueue() == 1) {
                            SessionState.attachCreature(
                                    SessionState.playerActor, creature, true);
                        }
                    }
                    GameScene statusScene = ScreenManager.findByType(146);
                    if (statusScene != null) {
                        eventActions.applyItemAction(statusScene, 146005, 146004, 2);
                        SceneController.getInstance().fillStatus(statusScene);
                    }
                }
                break;
            case 13:
                controlledActor = null;
                controlledEntity = null;
                if (values.getInt(3) == SessionState.playerActor.getActorId()) {
                    unitId = values.getInt(1);
                    controlledEntity = SessionState.findCreatureByKey(unitId);
                    if (controlledEntity != null) {
                        controlledActor = SessionState.playerActor;
                    }
                } else {
                    unitId = values.getInt(3);
                    controlledActor = SessionState.findActorById(unitId);
                    if (controlledActor != null) {
                        short maxCount = Creature.MAX_COUNT;
                        int creatureId = values.getInt(1);
                        values.getInt(3);
                        int templateId = values.getInt(2);
                        values.getInt(8);
                        controlledEntity = new Creature(creatureId, templateId);
                    }
                }
                // Attaches only when both actor and creature were found; unknown ids are ignored.
                if (controlledActor != null && controlledEntity != null) {
                    UiHelper.copyRange(values.values.size() - 1, 1,
                            values.values, controlledEntity.attributes);
                    SessionState.attachCreature(controlledActor,
                            controlledEntity, true);
                }
                break;
            case 14:
            case 19:
                Creature owner = null;
                Vector targetList = null;
                if (type == 19) {
                    owner = SessionState.findCreatureBySlot(values
                            .getInt(1));
                    targetList = SessionState.pendingCards;
                } else {
                    owner = SessionState.findCreatureByKey(values
                            .getInt(1));
                    targetList = SessionState.graveCards;
                }
                if (owner != null) {
                    if (type == 14) {
                        SessionState.attachCreature(
                                SessionState.playerActor, owner, false);
                    }
                    byte count4 = values.getByte(6);
                    // An existing list is cleared and refilled, so the packet replaces its whole
                    // content.
                    if (targetList == null) {
                        targetList = new Vector();
                    } else {
                        targetList
                                .removeAllElements();
                    }
                    // Each card takes 11 packet elements starting at 7: with count 2 the cards
                    // read elements 7 to 17 and 18 to 28. A zero or negative count leaves the list
                    // empty.
                    for (int i1 = 0; i1 < count4; i1++) {
                        Item[] data = UiHelper.sliceItemsFrom(
                                11, 7 + i1 * 11,
                                values);
                        ItemTags entity = SessionState.createCard(
                                data[0].getValue(), data[1].getValue(),
                                data[10].toString(), targetList);
                        entity.cost = data[2].getValue();
                        entity.scale = ((NumberValue) data[3]).value;
                        entity.step = ((NumberValue) data[4]).value;
                        entity.grade = ((ByteMessage) data[5]).value;
                        entity.rank = ((NumberValue) data[6]).value;
                        entity.flags = ((NumberValue) data[7]).value;
                        entity.slot = ((NumberValue) data[8]).value;
                        entity.tier = ((ByteMessage) data[9]).value;
                        entity.title = ((StringValue) data[10]).getText();
                    }
                }
                break;
        }
    }

    /**
     * Applies stat changes to one creature. Slot 5 can attach or detach the creature; slot 13 also
     * sets its cooldown.
     */
    private static void applyAttributeChanges(ParamList values) {
        Creature creature = SessionState.findCreature(values
                .getInt(0));
        if (creature != null) {
            int count3 = values.getInt(1);
            // Changes come as (index, value) pairs after the count at element 1. With count 2 the
            // pairs are elements 2-3 and 4-5.
            for (int i = 0; i < count3; i++) {
                int index = values.getInt(2 + i * 2);
                int statValue = values.getInt(2 + i * 2 + 1);
                // An index past the end is not written, but the slot 5 and 13 handling below still
                // runs for it. A negative index passes this check and makes elementAt throw.
                if (index < creature.attributes.size()) {
                    ((Item) creature.attributes.elementAt(index))
                            .setValue(statValue);
                }
                if (index == 5) {
                    if (creature.getLevel() % 10 == 0) {
                        if (creature.advanceQueue() == 1) {
                            SessionState.attachCreature(
                                    SessionState.playerActor, creature, false);
                        } else if (SessionState.playerActor.getCurrentTarget() != null
                                && SessionState.playerActor
                                .getCurrentTarget().getActorId() == creature
                                .getActorId()) {
                            // When the creature no longer advances and is the player's current
                            // target, it is detached and both guardCards and graveCards are
                            // emptied.
                            SessionState.attachCreature(
                                    SessionState.playerActor, null, false);
                            SessionState.guardCards.removeAllElements();
                            SessionState.graveCards
                                    .removeAllElements();
                        }
                    }
                    GameScene statusScene = ScreenManager.findByType(146);
                    if (statusScene != null) {
                        eventActions.applyItemAction(statusScene, 146005, 146004, 2);
                    }
                } else if (index == 13) {
                    creature.setCooldown(statValue);
                }
            }
        }
    }

    /**
     * Applies list and state changes to one creature or to the city list, according to the type at
     * element 0.
     */
    private static void handleEntryChange(ParamList values) {
        GameView.setBusy(false, false);
        byte type = values.getByte(0);
        int key2 = 0;
        Creature creature = null;

        switch (type) {
            case 1:
            case 15:
                key2 = values.getInt(1);
                creature = SessionState.findCreatureByHandle(key2);
                if (creature != null) {
                    Vector entities = null;
                    // A level ending in 0 selects the active list; any other last digit selects
                    // the inactive one.
                    if (creature.getLevel() % 10 == 0) {
                        entities = SessionState.activeEntities;
                    } else {
                        entities = SessionState.inactiveEntities;
                    }
                    // The scan runs from the end and stops at the first match, so only one entry
                    // with this id is removed.
                    if (type == 1) {
                        for (int j = entities.size() - 1; j >= 0; j--) {
                            if (((Creature) entities.elementAt(j))
                                    .getActorId() == key2) {
                                entities.removeElementAt(j);
                                break;
                            }
                        }
                    } else if (type == 15) {
                        creature.attributes.setElementAt(values.values.elementAt(2), 3);
                        creature.nameText = "";
                    }
                    GameScene statusScene = ScreenManager.findByType(146);
                    if (statusScene != null) {
                        SceneController.getInstance()
                                .fillStatus(statusScene);
                        eventActions.applyItemAction(statusScene, 146005, 146004, 2);
                    }
                }
                break;
            case 2:
            case 63: {
                GameScene cityScene = ScreenManager.findByType(145);
                if (cityScene != null) {
                    if (cityScene.getAttachment(0).getValue() == 3) {
                        eventActions.cityList
                                .removeAllElements();
                        UiHelper.collectItems(values.getByte(2), 4, 3,
                                values.values,
                                eventActions.cityList);
                        eventActions.applyItemAction(cityScene, 145005, 145003, 2);
                    }
                }
                break;
            }
            case 3:
                key2 = values.getInt(1);
                creature = SessionState.findCreatureByHandle(key2);
                if (creature != null) {
                    Vector entities2 = null;
                    if (creature.getLevel() % 10 == 0) {
                        entities2 = SessionState.activeEntities;
                    } else {
                        entities2 = SessionState.inactiveEntities;
                    }
                    for (int i = entities2.size() - 1; i >= 0; i--) {
                        if (((Creature) entities2.elementAt(i))
                                .getActorId() == key2) {
                            entities2.removeElementAt(i);
                            GameScene cityScene = ScreenManager.findByType(145);
                            if (cityScene != null) {
                                if (cityScene.getAttachment(0).getValue() == 3) {
                                    eventActions.applyItemAction(cityScene, 145005, 145003, 2);
                                }
                            }
                            break;
                        }
                    }
                }
                break;
            case 4: {
                GameScene cityScene = ScreenManager.findByType(145);
                if (cityScene != null) {
                    if (cityScene.getAttachment(0).getValue() == 3) {
                        for (int i = eventActions.cityList
                                .size() - 1; i >= 0; i--) {
                            if (((Item[]) eventActions.cityList
                                    .elementAt(i))[0].getValue() == values
                                    .getInt(1)) {
                                eventActions.cityList
                                        .removeElementAt(i);
                                eventActions.applyItemAction(cityScene, 145005, 145003, 2);
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 61:
                // Overwrites the shared Creature.MAX_COUNT for every creature.
                Creature.MAX_COUNT = values.getShort(1);
                break;
            case 68:
                creature = SessionState.findCreature(values
                        .getInt(1));
                if (creature != null) {
                    Unit source = SessionState.findActorAt(
                            values.getInt(2),
                            values.getShort(3));
                    if (source != null) {
                        creature.setCooldown(values.getShort(4));
                        creature.applyEffect(3, source, (Item[]) null);
                    } else {
                        creature.setStat(values.getShort(5),
                                values.getShort(6));
                    }
                }
                break;
            case 69:
                creature = SessionState.findCreature(values
                        .getInt(1));
                if (creature != null) {
                    creature.setFlagValue(2, true);
                }
                break;
            case 70:
                creature = SessionState.findCreature(values
                        .getInt(1));
                if (creature != null) {
                    creature.resetState();
                    creature.setFlagValue(2, false);
                    creature.setPhase(3);
                }
                break;
        }
    }

    /**
     * Type 14 shows a timed sprite on a companion, creating the companion if needed; type 15
     * removes one sprite or all of a unit's windows.
     */
    private static void handleObjectSpawn(ParamList values) {
        byte type = values.getByte(0);
        int spriteCode = values.getInt(1);
        int tileX = values.getInt(2);
        int tileY = values.getInt(3);
        int seconds = values.getInt(4);
        int ownerId = values.getInt(5);
        byte ownerKind = values.getByte(6);
        switch (type) {
            case 14: {
                Companion companion = null;
                if (ownerKind == 2) {
                    companion = SessionState.findCompanion(ownerId);
                    // An existing companion that already has this sprite is left unchanged.
                    if (companion == null || companion.getChild(spriteCode) != null) {
                        break;
                    }
                } else {
                    int companionId;
                    // Ids from 200001 to 239999 are used as given; any other owner id gets a
                    // temporary negative id.
                    if (ownerId >= 200001 && ownerId <= 239999) {
                        companionId = ownerId;
                    } else {
                        // Temporary ids count down from -1 and wrap back after -799.
                        companionId = Companion.sceneId - 1;
                        Companion.sceneId = companionId;
                        if (Companion.sceneId < -799) {
                            Companion.sceneId = -1;
                        }
                    }
                    companion = SessionState.createCompanion(companionId, 0);
                    Vector fields = companion.attributes;
                    // The attribute vector is rebuilt from scratch with 17 entries. Entry 0 is the
                    // id, entries 1 and 2 are the tile position, and the rest are zeroed defaults.
                    fields.removeAllElements();
                    fields.addElement(new IntValue(companionId));
                    if (ownerKind == 1) {
                        Unit owner;
                        if (ownerId == SessionState.playerActor.getActorId()) {
                            owner = SessionState.playerActor;
                        } else {
                            owner = SessionState.findActorById(ownerId);
                        }
                        // Without a found owner, the new companion is removed again and no sprite
                        // is shown.
                        if (owner == null) {
                            SessionState.removeCompanion(companionId);
                            break;
                        } else {
                            // Coordinates are cast to short, so values above 32767 wrap.
                            fields.addElement(new NumberValue((short) owner.tileX));
                            fields.addElement(new NumberValue((short) owner.tileY));
                        }
                    } else {
                        fields.addElement(new NumberValue((short) tileX));
                        fields.addElement(new NumberValue((short) tileY));
                    }
                    fields.addElement(new IntValue(0));
                    fields.addElement(new ByteMessage((byte) 0));
                    fields.addElement(new IntValue(0));
                    fields.addElement(new IntValue(0));
                    fields.addElement(new IntValue(0));
                    fields.addElement(new IntValue(0));
                    fields.addElement(new IntValue(0));
                    fields.addElement(new NumberValue((short) 0));
                    fields.addElement(new StringValue(""));
                    fields.addElement(new IntValue(0));
                    fields.addElement(new IntValue(0));
                    fields.addElement(new NumberValue((short) 0));
                    fields.addElement(new IntValue(0));
                    companion.resetRoute();
                }
                // The sprite code splits at the thousands: 12345 opens window group 1600012 with
                // index 345.
                Sprite sprite = companion.hudState
                        .createWindow(1600000 + spriteCode / 1000, spriteCode % 1000);
                if (sprite != null) {
                    // Five seconds gives 5000. Int overflow sets in above 2147483 seconds.
                    sprite.cycles = seconds * 1000;
                }
                break;
            }
            case 15: {
                Unit unit = null;
                if (ownerKind == 1) {
                    unit = SessionState.findActorById(ownerId);
                } else {
                    unit = SessionState.findCompanion(ownerId);
                }
                if (unit != null) {
                    // Code 0 clears every window and leaves a single BooleanValue(false) in the
                    // list.
                    if (spriteCode == 0) {
                        WindowList windowList = unit.hudState;
                        windowList.windows.removeAllElements();
                        windowList.windows.addElement(new BooleanValue(false));
                    } else {
                        unit.removeSprite(spriteCode);
                    }
                }
            }
        }
    }

    private static void handleStateNotice(ParamList values) {
        GameView.setBusy(false, false);
        short id = values.getShort(0);
        ScreenManager.findByType(56);
        switch (id) {
            case 2:
                GameScene.updateSlider(56, 56003);
                break;
            case 6: {
                GameScene scene = ScreenManager.findByType(57);
                if (scene != null) {
                    scene.getAttachment(1).setValue(0);
                    // Entity 57005 must exist in scene 57, since its upAction is read without a
                    // null check.
                    ParamList.getInstance().send(1521,
                            new NumberValue((short) 14),
                            new IntValue(GameScene.findEntity(scene, 57005, 0).upAction));
                }
                scene = ScreenManager.findByType(56);
                if (scene != null) {
                    scene.consumeStat(0);
                }
                scene = ScreenManager.findByType(51);
                if (scene != null) {
                    ActionHandler.finishSession(scene);
                }
                break;
            }
            case 11:
                GameHud.showTextPanel(values.getString(1), null);
                break;
            case 15: {
                GameScene scene = ScreenManager.findByType(57);
                if (scene != null) {
                    scene.getAttachment(1).setValue(0);
                }
                break;
            }
        }

    }

    private static void handleSubCommand(ParamList values) {
        short type = values.getShort(0);
        switch (type) {
            case 1:
                handleListPacket(values);
                break;
        }
    }

    /**
     * scene is the type 95 screen for every case except 136, which reuses the variable for type
     * 19.
     */
    private static void handleStateMessage(ParamList values) {
        GameView.setBusy(false, false);
        short type = values.getShort(0);
        GameScene scene = ScreenManager.findByType(95);
        switch (type) {
            case 3:
                eventActions.handleDropItem(values.getInt(1),
                        null);
                break;
            case 4:
                SessionState.removeCardFrom(values.getInt(1), SessionState.ownedCards);
                if (scene != null) {
                    eventActions.applyItemAction(scene, 95023, 95001, 2);
                }
                break;
            case 6:
                SessionState.removeCardFrom(values.getInt(1), SessionState.handCards);
                break;
            // id, value and card are declared here and reused by cases 58 and 78 through the
            // shared switch scope. Wrapping this case in its own block would need new declarations
            // in those cases.
            case 56:
                int id = values.getInt(1);
                short value = values.getShort(2);
                ItemTags card = SessionState.findCard(id, SessionState.ownedCards);
                if (card != null) {
                    card.rank = value;
                }
                if (scene != null) {
                    eventActions.applyItemAction(scene, 95023, 95001, 0);
                }
                break;
            case 58:
                if (scene != null) {
                    int cardCount = values.getInt(1);
                    // Ranks follow packet order: ids listed as 7, 9 give card 7 rank 0 and card 9
                    // rank 1. An id missing from ownedCards still uses up its rank.
                    for (short i = 0; i < cardCount; i++) {
                        id = values.getInt(i + 2);
                        card = SessionState.findCard(id, SessionState.ownedCards);
                        if (card != null) {
                            card.rank = i;
                        }
                    }
                    eventActions.applyItemAction(scene, 95023, 95001, 0);
                }
                break;
            case 63:
                SessionState.removeCardFrom(values.getInt(1), SessionState.reserveCards);
                if (scene != null) {
                    eventActions.applyItemAction(scene, 95023, 95001, 2);
                }
                break;
            case 78:
                value = values.getShort(2);
                card = SessionState.findCard(values.getInt(1), SessionState.reserveCards);
                if (card != null) {
                    card.rank = value;
                }
                if (scene != null) {
                    eventActions.applyItemAction(scene, 95023, 95001, 0);
                }
                break;
            case 98:
                SessionState.removeCardFrom(values.getInt(1), SessionState.graveCards);
                break;
            case 107:
                handleListPacket(values);
                break;
            case 112:
            case 113:
                if (ScreenManager.findByType(57) != null) {
                    if (type == 112) {
                        // Args are kept only while scene 57 is open. 112 sets fixedArgs and 113
                        // sets altArgs, each from the count at element 1 and the items from
                        // element 2.
                        GameHud.fixedArgs = UiHelper.sliceItems(
                                values.getByte(1),
                                2, values.values);
                    } else {
                        GameHud.altArgs = UiHelper
                                .sliceItems(
                                        values.getByte(1),
                                        2, values.values);

                    }
                }
                break;
            case 120:
            case 123:
                if (values.getByte(1) == 1) {
                    // The percent is truncated, so 3 of 8 gives 37. A total of zero throws
                    // ArithmeticException, and current times 100 overflows int once current passes
                    // about 21 million.
                    int percent = values.getInt(2) * 100 / values.getInt(3);
                    if (type == 120) {
                        MainScene.bottomLine = Integer.toString(percent) + "%";
                    } else {
                        MainScene.topLine = Integer.toString(percent) + "%";
                    }
                } else if (type == 120) {
                    MainScene.bottomLine = "";
                } else {
                    MainScene.topLine = "";
                }
                break;
            case 130:
                ScreenManager.closeType(1);
                SessionState.playerActor.idle();
                break;
            case 131:
                createWindow("进行中。。。",
                        GameStrings.menuLabels[142], 10, 1);
                break;
            case 133:
                int resX = ((Item) values.values.elementAt(1)).getValue();
                int resY = ((Item) values.values.elementAt(2)).getValue();
                createWindow("进行中。。。",
                        GameStrings.menuLabels[142], resX, resY);
                break;
            case 135:
                createWindow(values.getString(3), values.getString(4),
                        values.getInt(2), 1);
                break;
            case 136:
                scene = ScreenManager.findByType(19);
                if (scene != null) {
                    // Under the same scene condition that lets handleItemUpdate fill
                    // Dialogs.itemSlots, the slots are cleared here.
                    if (scene.getAttachment(1).getValue() == 2) {
                        Dialogs.itemSlots.removeAllElements();
                        eventActions.applyItemAction(scene, 19001, 0, 2);
                    }
                }
        }
    }

    private static void handleListPacket(ParamList values) {
        GameScene listScene = ScreenManager.findByType(57);
        if (listScene != null) {
            int listKind = listScene.getAttachment(0).getValue();
            int step = 0;
            int sceneId = 57021;
            // Only list kind 2827 (3 elements per entry, widget 57021) and kinds 2877, 2846 and
            // 2888 (2 per entry, widget 57022) are filled. Any other open list ignores the packet.
            if (listKind == 2827) {
                step = 3;
                sceneId = 57021;
            } else if (listKind != 2877 && listKind != 2846
                    && listKind != 2888) {
                return;
            } else {
                step = 2;
                sceneId = 57022;
            }
            // A fresh vector is made each time, so entries from an earlier packet are dropped.
            GameHud.itemList = new Vector();
            int halfCount = ((Item) values.values.elementAt(1))
                    .getValue();
            UiHelper.collectItems(halfCount, step, 2,
                    values.values, GameHud.itemList);
            listScene.setVisible(sceneId, false);
            listScene.setCurrent(sceneId);
            String[] labels = new String[halfCount];
            for (int i = 0; i < halfCount; i++) {
                // Label i is element 3 + step * i: with step 3 that gives 3, 6, 9, and with step 2
                // it gives 3, 5, 7.
                labels[i] = values.getString(2 + step * i + 1);
            }
            ServerConnection.buildListMenu(labels, listScene);
        }
    }

    private static void handleDialogRequest(ParamList values) {
        GameView.setBusy(false, false);
        // This local mode shadows the static field mode, which this method leaves unchanged.
        byte mode = values.getByte(0);
        switch (mode) {
            case 4:
            case 5:
                if (mode == 5) {
                    ScreenManager.closeType(1);
                }
                int topType = ScreenManager.topType();
                GameScene parent = ScreenManager.findByType(topType);
                Unit.paused = false;
                // Dialog codes derive from the top scene type: type 57 gives 57009 and 57101. Mode
                // 4 passes true as the flag; mode 5 passes false after closing type 1 screens.
                GameScene dialog = ScreenManager.showDialog(values
                                .getString(1), "",
                        topType * 1000 + 9,
                        topType * 1000 + 101, mode == 4, parent, null);
                if (dialog != null) {
                    dialog.setAttachment(0, new BooleanValue(
                            true));
                    dialog.hideEntity(1005);
                }
                break;
            case 11:
                eventActions.openChatWith(values.getString(1),
                        "");
                break;
        }
    }

}
