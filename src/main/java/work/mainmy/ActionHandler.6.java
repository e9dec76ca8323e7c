package work.mainmy;

import app.model.ByteMessage;
import app.model.IntValue;
import app.model.Item;
import app.model.NumberValue;
import app.model.UiHelper;

import java.util.Vector;

import work.tables.GameStrings;
import work.tables.Sprite;
import work.tables.TextFlow;
import work.actor.Creature;
import work.actor.ItemTags;
import work.actor.SessionState;
import work.widget.GameScene;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ListBox;
import work.widget.ScreenManager;
import work.widget.ScrollMenu;
import work.widget.TextField;
import work.widget.Widget;

/**
 * Keeps the chat histories and builds the chat screens (types 21, 22) and the item selection
 * screen (type 93), filtering item lists by the calling screen's type.
 */
public final class ActionHandler {
    /**
     * Static, so the mute bits are shared by all instances.
     */
    public static int channelMask;
    public Dialogs dataSource;
    public GameHud panel;
    public Vector chatList;
    public Vector cityList;
    private Vector itemCandidates;
    private String[] itemLabels;
    /**
     * Read only in filterEntries for offsetY 95, where values 1 and 2 narrow by quality.
     */
    private byte flags;
    private Vector entries2 = new Vector();
    private Vector pending = new Vector();
    private Vector guildMessages = new Vector();
    private Vector rows = new Vector();
    private Vector selected = new Vector();
    private Vector queuedTasks = new Vector();
    private Vector enemyNames = new Vector();
    // name and unread count stored in pairs
    private Vector groupMembers = new Vector(5);
    /**
     * Index i holds the messages of the member at pair i of groupMembers.
     */
    private Vector[] groupSlots = new Vector[10];
    /**
     * Private chat partner whose history getHistoryItem reads when it falls back to codes 2001 and
     * 2026.
     */
    public String currentTarget = "";

    public final String getHistoryItem(int index, GameScene screen) {
        if (index < 0) {
            return "";
        }
        Vector list;
        // Only scene type 21 classifies by the selected channel text; any other screen reads the
        // private history of currentTarget. This code-to-list mapping must match the label-to-list
        // mapping in updateChatPanel, or a selected line is looked up in a list other than the one
        // shown.
        switch (screen.sceneId / 1000 == 21 ? classifyMessage(screen.getEntity(21007).getText()) : 2001) {
            case 2001:
            case 2026:{
                list =recordHistory(currentTarget, false, null);
                break;
            }
            case 2021:{
                list= this.selected;
                break;
            }
            case 2017:{
                list= enemyNames;
                break;
            }
            case 2000:{
                list= pending;
                break;
            }
            case 9:{
                list= entries2;
                break;
            }
            case 2004:{
                list= guildMessages;
                break;
            }
            case 2003:{
                list= rows;
                break;
            }
            default:{
                return "";
            }
        }
        int count = list.size();
        if(index >= count){
            return "";
        }
        // The index counts back from the newest entry. With 5 entries, index 0 returns element 4
        // and index 4 returns element 0; index 5 or more gives "".
        return (String) list.elementAt(count - index - 1);
    }

    public final Vector filterEntries(GameScene scene, Vector entries){
        // A null scene returns null, not an empty list.
        if (scene==null) {
            return null;
        }
        // Kept entries are inserted at position 0, so the result is reversed against the input:
        // [a, b, c] with all kept becomes [c, b, a].
        Vector<ItemTags> newEntries = new Vector<ItemTags>();
        int entryCount = entries.size();
        int sceneType = scene.getSceneId() / 1000;
        GameScene target = null;
        switch (sceneType) {
            case 93: {
                // Only scene type 93 needs the target scene, found by the type stored in offsetY.
                target = ScreenManager.findByType(GameStrings.offsetY);
                break;
            }
        }
        for (int i = 0; i < entryCount; i++) {
            ItemTags entry = (ItemTags) entries.elementAt(i);
            // Every break in this switch leaves only the switch, never the loop, so a break before
            // insertElementAt skips the current entry and the loop moves on.
            switch (sceneType) {
                case 145: {
                    // In state 2, scene 145 drops entries with zero points or those passing
                    // ItemTags.isValidNumber(203, ...).
                    if (scene.getAttachment(0).getValue() == 2
                            && (entry.points == 0 || ItemTags.isValidNumber(203, entry.index))) {
                        break;
                    }
                    newEntries.insertElementAt(entry, 0);
                    break;
                }
                case 93: {
                    switch (GameStrings.offsetY) {
                        case 8: {
                            if (!ItemTags.isCategoryValid(GameScene.findEntity(target, 8010, 1000).leftAction, entry.index)) {
                                break;
                            }
                            newEntries.insertElementAt(entry, 0);
                            break;
                        }
                        case 17: {
                            if (target.currentId == 17006) {
                                // The tens digit of slot picks the group: on 17006 groups 0 and 2
                                // are dropped, elsewhere groups 0 and 1. Slot 23 is in group 2.
                                if (entry.slot / 10 == 0 || entry.slot / 10 == 2) {
                                    break;
                                }
                            } else if (entry.slot / 10 == 0 || entry.slot / 10 == 1) {
                                break;
                            }
                            newEntries.insertElementAt(entry, 0);
                            break;
                        }
                        case 122: {
                            // Slots ending in 0, such as 30, are dropped.
                            if (entry.slot % 10 == 0) {
                                break;
                            }
                            newEntries.insertElementAt(entry, 0);
                            break;
                        }
                        case 95: {
                            // Targets 95005 to 95016 filter by the category from toItemCode.
                            // Otherwise the field flags decides: 1 keeps quality other than 1 and
                            // 2 keeps quality other than 0, both only for entries passing
                            // ItemTags.isValidNumber(110, ...). Any other value keeps everything.
                            if (target.currentId >= 95005 && target.currentId <= 95016) {
                                if (!ItemTags.isCategoryValid(toItemCode(target.currentId), entry.index)) {
                                    break;
                                }
                                newEntries.insertElementAt(entry, 0);
                                break;
                            } else if (flags == 1) {
                                if (entry.quality == 1 || !ItemTags.isValidNumber(110, entry.index)) {
                                    break;
                                }
                                newEntries.insertElementAt(entry, 0);
                                break;
                            }
                            else if (flags == 2) {
                                if (entry.quality == 0
                                        || !ItemTags.isValidNumber(110, entry.index)) {
                                    break;
                                }
                                newEntries.insertElementAt(entry, 0);
                                break;
                            }else {
                                newEntries.insertElementAt(entry, 0);
                                break;
                            }
                        }
                        case 57: {
                            int intValue = target.getAttachment(0).getValue();
                            // Under attachment 2883, entries passing ItemTags.isValidNumber(1,
                            // ...) are dropped. The other values filter only on targets 57004 and
                            // 57010.
                            if (intValue == 2883) {
                                if (ItemTags.isValidNumber(1, entry.index)) {
                                    break;
                                }
                                if (target.currentId == 57010) {
                                    Widget widget = GameScene.findEntity(target, 57004, 1000);
                                    // Since && binds tighter than ||, the last two lines form one
                                    // term: the top-digit test applies only when rightAction is 9
                                    // or 13. Then index 31000000 against upAction 21000000 gives 3
                                    // and 2, and the entry is dropped.
                                    if (widget.downAction == entry.code || !ItemTags.isCategoryValid(widget.rightAction, entry.index)
                                            || (widget.rightAction == 9 || widget.rightAction == 13)
                                            && widget.upAction / 10000000 != entry.index / 10000000) {
                                        break;
                                    }
                                    newEntries.insertElementAt(entry, 0);
                                    break;
                                }
                                newEntries.insertElementAt(entry, 0);
                                break;
                            }
                            if (target.currentId == 57004) {
                                if (intValue == 2847) {
                                    if (!GameHud.isBound(GameHud.fixedArgs, entry.code)) {
                                        break;
                                    }
                                    newEntries.insertElementAt(entry, 0);
                                    break;
                                } else if (intValue == 2870 || intValue == 2872) {
                                    if (!ItemTags.isValidNumber(780, entry.index)) {
                                        break;
                                    }
                                    newEntries.insertElementAt(entry, 0);
                                    break;
                                } else if (intValue == 2852) {
                                    if (ItemTags.isValidNumber(780, entry.index)) {
                                        break;
                                    }
                                    newEntries.insertElementAt(entry, 0);
                                    break;
                                } else {
                                    newEntries.insertElementAt(entry, 0);
                                    break;
                                }
                            } else if (target.currentId == 57010) {
                                if (intValue == 2847) {
                                    if (!GameHud.isBound(GameHud.altArgs, entry.code)) {
                                        break;
                                    }
                                    newEntries.insertElementAt(entry, 0);
                                    break;
                                } else {
                                    newEntries.insertElementAt(entry, 0);
                                    break;
                                }
                            } else {
                                newEntries.insertElementAt(entry, 0);
                                break;
                            }
                        }
                        case 20: {
                            // An entry is kept unless checkEntry passes and its slot offset is 0.
                            if (!checkEntry(target, 32, entry.code) || computeSlotOffset(target, entry) != 0) {
                                newEntries.insertElementAt(entry, 0);
                                break;
                            }
                            break;
                        }
                        default: {
                            newEntries.insertElementAt(entry, 0);
                            break;
                        }
                    }
                    break;
                }
                default: {
                    newEntries.insertElementAt(entry, 0);
                    break;
                }
            }
        }
        // The filtered list is also stored by setListField under the scene type.
        setListField(sceneType, newEntries);
        return newEntries;
    }

    public final ItemTags pickItem(boolean flag) {
        return (ItemTags) pickEntry(ScreenManager.findByType(93), 93006, 93005, itemCandidates, flag);
    }

    public final GameScene createMenuWindow(int id, GameScene event, int repeat, String[] items) {
        // An open scene 93 is re-entered rather than created again.
        GameScene optionScreen = ScreenManager.findByType(93);
        if (optionScreen != null) {
            optionScreen.enter();
        } else {
            optionScreen = ScreenManager.create(93);
        }
        // offsetY keeps the caller's scene type (sceneId / 1000), or 93 without a caller;
        // filterEntries and applyItemAction branch on it while scene 93 is open.
        if (event == null) {
            GameStrings.offsetY = 93;
        } else {
            GameStrings.offsetY = event.getSceneId() / 1000;
        }
        // Bit 32 of id also sends request 1009 with value 78.
        if ((id & 32) != 0) {
            ParamList.getInstance();
            ParamList.send(1009, new NumberValue((short) 78));
        }
        itemLabels = items;
        // When bit 0 of repeat is set, the list is cleared and hidden instead of filled.
        if ((repeat & 1) == 0) {
            // A zero or negative id falls back to flag 1, so at least one option is listed.
            if (id <= 0) {
                id = 1;
            }
            Vector<String> options = new Vector();
            // This local shadows the field flags; only the local goes to attachment 0.
            int flags = 1;
            // Walks the single bits 1, 2, 4 up to 4194304 in ascending order, adding one option
            // per set bit, so options follow bit order. For id 5 the options are the tag names of
            // flags 1 and 4, and attachment 0 stays 1.
            for (int i = 1; i <= 4194304; i *= 2) {
                if ((id & i) != 0) {
                    // Bit 1024 without bit 1 is listed under the name of flag 1, and attachment 0
                    // becomes 1024 instead of 1.
                    if (i == 1024 && (id & 1) == 0) {
                        options.addElement(ItemTags.tagNameFromFlag(1));
                        flags = 1024;
                    } else {
                        options.addElement(ItemTags.tagNameFromFlag(i));
                    }
                    // An id that is a single bit has no further set bits, so the loop can stop
                    // here.
                    if (id == i) {
                        break;
                    }
                }
            }
            optionScreen.getAttachment(0).setValue(flags);
            String[] optionItems = new String[options.size()];
            for (int i = 0; i < optionItems.length; i++) {
                optionItems[i] = (String) options.elementAt(i);
            }
            ((ListBox) optionScreen.getEntity(93006)).setItems(optionItems);
            applyItemAction(optionScreen, 93005, 93006, repeat);
        } else {
            ((ListBox) optionScreen.getEntity(93006)).clearItems();
            optionScreen.hideEntity(93006);
        }
        return optionScreen;
    }

    public final GameScene createChatWindow(String param) {

        GameScene target = ScreenManager.create(21);
        target.layoutFrom(21001);
        target.title = "聊天信息";
        ((TextField) target.getEntity(21006)).setHint(GameStrings.menuTexts[148]);
        ListBox listBox = (ListBox) target.getEntity(21007);
        String[] channels;
        String[] options;
        // menuLabels[22] is listed only when Dialogs.count() is positive, and menuTexts[27] only
        // when the active player's count is nonzero. options, stored as attachment 0, is always a
        // subset of channels.
        if (Dialogs.count() > 0 && SessionState.activePlayer.getCount() != 0) {
            channels = new String[]{GameStrings.menuTexts[13], GameStrings.menuTexts[31], GameStrings.menuLabels[12],
                    GameStrings.menuLabels[22], GameStrings.menuTexts[27], GameStrings.menuLabels[77], GameStrings.menuTexts[169]};
            options = new String[]{GameStrings.menuTexts[13], GameStrings.menuLabels[22], GameStrings.menuTexts[27],
                    GameStrings.menuLabels[77]};
        } else if (SessionState.activePlayer.getCount() != 0) {
            channels = new String[]{GameStrings.menuTexts[13], GameStrings.menuTexts[31], GameStrings.menuLabels[12],
                    GameStrings.menuTexts[27], GameStrings.menuLabels[77], GameStrings.menuTexts[169]};
            options = new String[]{GameStrings.menuTexts[13], GameStrings.menuTexts[27], GameStrings.menuLabels[77]};
        } else if (Dialogs.count() > 0) {
            channels = new String[]{GameStrings.menuTexts[13], GameStrings.menuTexts[31], GameStrings.menuLabels[12],
                    GameStrings.menuLabels[22], GameStrings.menuLabels[77], GameStrings.menuTexts[169]};
            options = new String[]{GameStrings.menuTexts[13], GameStrings.menuLabels[22], GameStrings.menuLabels[77]};
        } else {
            channels = new String[]{GameStrings.menuTexts[13], GameStrings.menuTexts[31], GameStrings.menuLabels[12],
                    GameStrings.menuLabels[77], GameStrings.menuTexts[169]};
            options = new String[]{GameStrings.menuTexts[13], GameStrings.menuLabels[77]};
        }
        target.setAttachment(0, options);
        target.setAttachment(1, new ByteMessage((byte) 0));
        listBox.setItems(channels);
        // If param matches no channel, the list keeps its default selection, and updateChatPanel
        // shows that channel.
        if (param != null) {
            // preselect the requested channel
            for (int i = 0; i < channels.length; i++) {
                if (channels[i].equals(param)) {
                    listBox.onResize(i);
                    break;
                }
            }
        }
        updateChatPanel(listBox.getText(), target);
        return target;
    }

    public final GameScene createPayloadWindow(GameScene screen, int id, String[] items, Object event) {
        GameScene selectScreen = ScreenManager.findByType(93);
        if (selectScreen != null) {
            selectScreen.enter();
        } else {
            selectScreen = ScreenManager.create(93);
        }
        GameStrings.offsetY = screen.getSceneId() / 1000;
        itemLabels = items;
        // Stored as attachment 5; applyItemAction reads it as a Vector or a Vector array,
        // depending on offsetY.
        selectScreen.setAttachment(5, event);
        setOptionLabels(selectScreen, id, 93006);
        applyItemAction(selectScreen, 93005, 93006, 0);
        return selectScreen;
    }

    public final void openChatWith(String name, String channel) {
        ScreenManager.closeType(21);
        GameScene target = ScreenManager.create(22);
        ((TextField) target.getEntity(22001)).setHint(GameStrings.menuTexts[148]);
        target.layoutFrom(22003);
        // Attachment 0 is 1 only for the menuLabels[12] channel, else 0.
        target.setAttachment(0, new ByteMessage((byte) ((channel.equals(GameStrings.menuLabels[12])) ? 1 : 0)));
        target.reset(true);
        String targetName = name;
        int index = -1;
        // Member i has its name at 2i and its unread count, as a string, at 2i+1; groupSlots[i]
        // holds that member's messages. An empty name opens the first member whose count is not
        // "0".
        for (int i = 0; i < groupMembers.size() / 2; i++) {
            String n = (String) groupMembers.elementAt(i * 2);
            String s2 = (String) groupMembers.elementAt(i * 2 + 1);
            if (n.equals(name) || (name.equals("") && !s2.equals("0"))) {
                // The opened member's unread count is reset to "0".
                groupMembers.setElementAt(Integer.toString(0), i * 2 + 1);
                currentTarget = n;
                targetName = n;
                index = i;
                break;
            }
        }
        // With an empty name and no unread member, currentTarget keeps its previous value while
        // the title shows an empty name.
        if (!targetName.equals("")) {
            currentTarget = targetName;
        }
        target.title = "与" + targetName + "对话中";
        // Without a matching member there is no stored list, so the message view starts empty.
        if (index == -1) {
            ((ScrollMenu) target.getEntity(22003)).clear();
        } else {
            fillListBox(22003, groupSlots[index], target);
        }
    }

    public final void sendChatMessage(String source, String suffix, int type, String message) {

        // a set bit in channelMask mutes that channel
        boolean allowed;
        // Type 2022 is delivered regardless of the mask; a type not listed below is always
        // dropped.
        if (type == 2022) {
            allowed = true;
        } else {
            // Mask bits: 0 for 2021, 1 for 2001 and 2026, 2 for 2003, 3 for 2004, 4 for 2017, 5
            // for 2005. With channelMask 6, types 2001, 2026 and 2003 are muted.
            switch (type) {
                case 2001:
                case 2026: {
                    allowed = (channelMask & 1 << 1) == 0;
                    break;
                }
                case 2003: {
                    allowed = (channelMask & 1 << 2) == 0;
                    break;
                }
                case 2004: {
                    allowed = (channelMask & 1 << 3) == 0;
                    break;
                }
                case 2005: {
                    allowed = (channelMask & 1 << 5) == 0;
                    break;
                }
                case 2017: {
                    allowed = (channelMask & 1 << 4) == 0;
                    break;
                }
                case 2021: {
                    allowed = (channelMask & 1 << 0) == 0;
                    break;
                }
                default: {
                    allowed = false;
                    break;
                }
            }
        }
        if (allowed && !containsName(source) && SessionState.activePlayer != null) {
            String channel;
            try {
                // A message starting with "*" followed by a character accepted by TextFlow.isLong
                // keeps its own prefix; otherwise the type prefix is prepended. A message too
                // short for these substrings throws and is kept without a prefix.
                channel = (message.substring(0, 1).equals("*") && TextFlow.isLong(message.substring(1, 2))) ? message
                        : getTypePrefix(type) + message;
            } catch (Exception e) {
                channel = message;
            }
            channel = expandTags(channel.substring(0, 2), channel);
            // Two prompts are built for the same text: the one built with true is stored through
            // recordMessage, the one built with false is shown as a bubble.
            StringBuffer buf = UiHelper.appendString((StringBuffer) null,
                    buildPrompt(type, 0, source, suffix, false, true));
            UiHelper.appendString(buf, channel);
            // The history goes to the first open scene among types 21, 22 and 20, and target may
            // be null when none is open.
            GameScene target = ScreenManager.findByType(21);
            if (target == null) {
                target = ScreenManager.findByType(22);
                if (target == null) {
                    target = ScreenManager.findByType(20);
                }
            }
            recordMessage(type, buf.toString(), source, true, target);
            StringBuffer wait = UiHelper.appendString((StringBuffer) null,
                    buildPrompt(type, 0, source, suffix, false, false));
            UiHelper.appendString(wait, channel);
            MainScene.getInstance().showBubble(wait.toString(), false);
        }


    }

    public final void updateChatPanel(String source, GameScene target) {
        target.reset(true);
        // When the group view from a previous listing is still enabled, its widgets are hidden
        // first.
        if (target.getEntity(21012).isEnabled()) {
            target.hideEntity(21013);
            target.hideEntity(21012);
            target.setVisible(21001, false);
        }
        if (!target.getEntity(21006).isEnabled()) {
            target.setVisible(21006, false);
            target.setVisible(21009, true);
        }
        // Each channel label selects its own list; getHistoryItem maps the classified codes to the
        // same vectors, so the two mappings change together.
        if (GameStrings.menuTexts[31].equals(source)) {
            refreshChatPanel(entries2, target);
        } else if (GameStrings.menuTexts[13].equals(source)) {
            refreshChatPanel(selected, target);
        } else if (GameStrings.menuLabels[22].equals(source)) {
            refreshChatPanel(rows, target);
        } else if (GameStrings.menuTexts[27].equals(source)) {
            refreshChatPanel(guildMessages, target);
        } else if (GameStrings.menuLabels[116].equals(source)) {
            refreshChatPanel(pending, target);
        } else if (GameStrings.menuTexts[169].equals(source)) {
            // For menuTexts[169], entities 21006 and 21009 are hidden.
            refreshChatPanel(queuedTasks, target);
            target.hideEntity(21006);
            target.hideEntity(21009);
        } else if (GameStrings.menuLabels[12].equals(source)) {
            ((ListBox) target.getEntity(21007)).onResize(2);
            target.setVisible(21012, true);
            target.hideEntity(21001);
            target.hideEntity(21006);
            target.hideEntity(21009);
            ((ScrollMenu) target.getEntity(21001)).clear();
            int length = groupMembers.size() / 2;
            if (length > 0) {
                ItemGrid event = (ItemGrid) target.getEntity(21013);
                target.setVisible(21013, true);
                // Each member takes three cells: the name at 3i, the "count/10" text at 3i+2, and
                // 3i+1 is left empty. Two members need six cells.
                event.resize(3 * length);
                for (int i = 0; i < length; i++) {
                    String element = (String) groupMembers.elementAt(2 * i);
                    String element2 = (String) groupMembers.elementAt(2 * i + 1);
                    event.addText(element, 16777215, 3 * i);
                    event.addText(UiHelper.appendLong(
                            UiHelper.appendString(UiHelper.appendString((StringBuffer) null, element2), "/"),
                            10L).toString(), 16777215, 3 * i + 2);
                }
                // The group view sizes the content to the grid and returns before the default
                // height below is applied.
                target.contentHeight = event.y + event.height;
                return;
            }
            return;
        } else if (GameStrings.menuLabels[77].equals(source)) {
            refreshChatPanel(enemyNames, target);
        }
        // By default the content ends at the bottom of entity 21006.
        target.contentHeight = target.getEntity(21006).y + target.getEntity(21006).height;

    }


    public final void handleChatEvent(GameScene screen) {

        int focus = screen.currentId;
        if (focus == 21009) {
            Dialogs.show(null, 7);
        } else if (21006 == focus) {
            openSelectDialog(screen, false);
        } else if (screen.currentId == 21001) {
            // With a total height below 5 nothing is selected, and focus moves to entity 21006.
            if (((ScrollMenu) screen.focus).getTotalHeight() < 5) {
                screen.setCurrent(21006);
            } else if (!isFull((ScrollMenu) screen.focus)) {
                String friend = ((ScrollMenu) screen.focus).getSelectedText();
                // An empty line, the player's own name, or the menuTexts[169] sender offers only
                // menuLabels[95]. Other senders get the full menu, with label 25 instead of 24
                // when containsName(friend) holds.
                String[] user = (friend.equals("")
                        || friend.equals(SessionState.activePlayer.getName())
                        || friend.equals(GameStrings.menuTexts[169])) ? new String[]{GameStrings.menuLabels[95]}
                        : new String[]{GameStrings.menuLabels[12],
                        GameStrings.menuLabels[2], GameStrings.menuLabels[22], GameStrings.menuLabels[23],
                        GameStrings.menuLabels[containsName(friend) ? 25 : 24], GameStrings.menuLabels[95]};
                String text = getHistoryItem(((ScrollMenu) screen.focus).getSelectedIndex(), screen);
                // The message starts three characters past the full-width colon. If the colon is
                // missing, indexOf gives -1 and the text from character 2 on is used.
                int index = text.indexOf("：");
                GameHud.showDialog(friend, !text.equals("") ? text.substring(index + 3, text.length()) : text, true,
                        user, screen);
            }
        } else if (focus == 21012) {
            ServerConnection.buildListMenu(new String[]{GameStrings.notices[120], GameStrings.notices[121]}, screen);
        } else if (focus == 21013) {
            ServerConnection.buildListMenu(new String[]{GameStrings.menuLabels[2], GameStrings.menuLabels[41]}, screen);
        }

    }

    /**
     * Appends a short reference token to the text field with id index and reopens the select
     * dialog. The pending packet is cast to Widget for 1970000000, to ItemTags for 1930000000, and
     * to Creature otherwise.
     */
    public final void setItemLabel(GameScene screen, int flags, int index) {
        String text = null;
        Object event2 = getPendingPacket();
        if (1970000000 == flags) {
            text = "p" + ((Widget) event2).upAction;
        } else if (1930000000 == flags) {
            Vector items = SessionState.getItemList(1);
            int itemCode = ((ItemTags) event2).code;
            for (int i = 0; i < items.size(); i++) {
                if (((ItemTags) items.elementAt(i)).code == itemCode) {
                    // Positions count from the end of the list, starting at 1. In a list of 5, a
                    // match at i = 1 gives "a4" and the last element gives "a1"; "j" and "m" count
                    // the same way.
                    text = "a" + (items.size() - i);
                    break;
                }
            }
        } else {
            Vector ds = SessionState.getItemList(2048);
            int playerId = ((Creature) event2).getActorId();
            for (int i = 0; i < ds.size(); i++) {
                if (((Creature) ds.elementAt(i)).getActorId() == playerId) {
                    text = "j" + (ds.size() - i);
                    break;
                }
            }
            // A creature is looked up in list 2048 first, and in list 16384 only if it is absent
            // there.
            if (text == null) {
                Vector dps = SessionState.getItemList(16384);
                for (int i = 0; i < dps.size(); i++) {
                    if (((Creature) dps.elementAt(i)).getActorId() == playerId) {
                        text = "m" + (dps.size() - i);
                        break;
                    }
                }
            }
        }
        // When nothing matched, the field is left unchanged and no dialog opens.
        if (text != null) {
            TextField f = (TextField) screen.getEntity(index);
            f.setText(f.getText() + text);
            openSelectDialog(screen, true);
        }
    }

    /**
     * flags and index are used as entity ids: flags is the grid being filled and index the entity
     * whose text names the item tag.
     */
    public final void applyItemAction(GameScene screen, int flags, int index, int arg) {
        String type = readStringArg(screen, index);
        int code = ItemTags.tagFromName(type);
        Vector data = SessionState.getItemList(code);
        ItemGrid gr = null;
        // A null list means the type name has no SessionState list, so each scene supplies the
        // content below.
        if (data == null) {
            boolean flag = false;
            switch (screen.getSceneId() / 1000) {
                case 45: {
                    gr = dataSource.buildPanel(screen);
                    break;
                }
                case 44: {
                    ((ScrollMenu) screen.getEntity(44005)).clear();
                    if (type.equals(GameStrings.menuLabels[9])) {
                        gr = buildGrid(screen, type, flags, Dialogs.sharedItems);
                    } else if (type.equals(GameStrings.menuLabels[10])) {
                        gr = buildGrid(screen, type, flags,
                                filterEntries(screen, SessionState.playerItems));
                    } else if (type.equals(GameStrings.menuTexts[10])) {
                        // Sends request 1033, clears the grid and marks the view busy; gr stays
                        // null, so the gr == null branch below runs.
                        ParamList.getInstance();
                        ParamList.send(1033, new NumberValue((short) 9), new IntValue(1));
                        ((ItemGrid) screen.getEntity(44003)).clearCells();
                        GameView.setBusy(true, false);
                    } else if (type.equals(GameStrings.menuTexts[43])) {
                        cityList = dataSource.lists[0];
                        gr = buildGrid(screen, type, flags, cityList);
                    } else if (type.equals(GameStrings.menuTexts[44])) {
                        cityList = dataSource.lists[1];
                        gr = buildGrid(screen, type, flags, cityList);
                    } else if (type.equals(GameStrings.menuTexts[45])) {
                        cityList = dataSource.lists[2];
                        gr = buildGrid(screen, type, flags, cityList);
                    } else if (type.equals(GameStrings.menuTexts[46])) {
                        cityList = dataSource.lists[3];
                        gr = buildGrid(screen, type, flags, cityList);
                    }
                    break;
                }
                case 19: {
                    if (type.equals(GameStrings.menuLabels[76])) {
                        cityList = Dialogs.sharedItems;
                        gr = buildGrid(screen, type, flags, cityList);
                    }
                    break;
                }
                case 93: {
                    switch (GameStrings.offsetY) {
                        case 20:
                        case 21:
                        case 22:
                            gr = fillBlankGrid(screen, flags);
                            break;
                        case 36: {
                            if (type.equals(GameStrings.menuTexts[138])) {
                                gr = fillNameGrid(screen, type, flags, (Vector) screen.getAttached(5));
                            } else if (type.equals(GameStrings.menuTexts[139])) {
                                gr = fillNameGrid(screen, type, flags, (Vector) screen.getAttached(5));
                            }
                            break;
                        }
                        case 122: {
                            if (type.equals(GameStrings.menuTexts[14])) {
                                // Here attachment 5 is a Vector array: element 0 holds Object[]
                                // rows of sprite, item and tooltip suffix, and element 2 a name
                                // list.
                                Vector event = ((Vector[]) screen.getAttached(5))[0];
                                int size = event != null ? event.size() : 0;
                                gr = (ItemGrid) screen.getEntity(flags);
                                // A grid with flag 32 is not refilled and counts as not built.
                                if (!gr.hasFlag(32)) {
                                    // The grid grows when the list has more rows than cells;
                                    // otherwise it is cleared before refilling.
                                    if (size > gr.getCellCount()) {
                                        gr.growTo(size);
                                    } else {
                                        gr.clearCells();
                                    }
                                    for (int i = 0; i < size; i++) {
                                        Object[] item = (Object[]) event.elementAt(i);
                                        ItemSlot s = new ItemSlot("", 0, 0);
                                        s.setOverlay((Sprite) item[0]);
                                        s.price = ((Item) item[1]).getValue();
                                        s.amount = 0;
                                        gr.addTextItem(s, i);
                                        s.tooltipId = "*0" + item[2].toString();
                                    }
                                } else {
                                    gr = null;
                                }
                            } else if (type.equals(GameStrings.menuLabels[110])) {
                                gr = fillNameGrid(screen, type, flags, ((Vector[]) screen.getAttached(5))[2]);
                            }
                            break;
                        }
                    }
                    break;
                }
                case 145: {
                    switch (screen.getAttachment(0).getValue()) {
                        case 3: {
                            if (type.equals(GameStrings.menuLabels[76])) {
                                ParamList.getInstance();
                                // Sends 63 when attachment 1 is 1, else 2, together with
                                // MainScene.frameTotal.
                                ParamList.send(1130,
                                        new ByteMessage((byte) (screen.getAttachment(1).getValue() == 1 ? 63 : 2)),
                                        new IntValue(MainScene.frameTotal));
                                flag = true;
                            }
                            break;
                        }
                        case 6: {
                            cityList = Dialogs.sharedItems;
                            gr = buildGrid(screen, type, flags, cityList);
                            break;
                        }
                    }
                    if (flag) {
                        ((ItemGrid) screen.getEntity(145005)).clearCells();
                        screen.hideEntity(145005);
                        GameView.setBusy(true, false);
                    }
                    break;
                }
            }
        } else if (code < 256) {
            gr = buildGrid(screen, type, flags, filterEntries(screen, data));
        } else if (code < 1024) {
            gr = buildLabelGrid(screen, type, flags, collectVector(screen, data));
        } else if (code < 65536) {
            gr = populateRows(screen, flags, filterRecipients(screen, data));
        } else if (code <= 262144) {
            gr = buildGridFromVector(screen, flags, buildEntries(screen, data));
        } else if (code <= 4194304) {
            setListField(93, data);
            gr = fillGrid(screen, flags, data);
        }
        // Without a grid, stat 2 is set to 3 and style 8192 is cleared on the grid entity.
        if (gr == null) {
            screen.getStat(2).setValue(3);
            screen.getEntity(flags).setStyle(8192, false);
        } else {
            // Scene types not listed here get no further update.
            switch (screen.sceneId / 1000) {
                case 93:
                case 19:
                case 44:
                case 45:
                case 95:
                    gr.setStyle(8192, true);
                    // Passes true when bit 1 (value 2) of arg is clear.
                    ItemGrid.updateScroll(gr, (arg & 2) == 0);
                    refreshPanel(screen);
                    break;
                // Scene 145 gets the same stat and style reset as a missing grid even when one was
                // built. It then lays out from index when positive, else from the grid.
                case 145:
                    screen.getStat(2).setValue(3);
                    screen.getEntity(flags).setStyle(8192, false);
                    if (index > 0) {
                        screen.layoutFrom(index);
                    } else {
                        screen.layoutFrom(flags);
                    }
                    break;

            }
        }
    }
}
