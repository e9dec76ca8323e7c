package work.mainmy;

import app.input.PointerEvent;
import app.model.ByteMessage;
import app.model.Header;
import app.model.IntValue;
import app.model.Item;
import app.model.LongValue;
import app.model.NetStats;
import app.model.NumberValue;
import app.model.StringValue;
import app.model.UiHelper;

import java.util.Vector;

import work.actor.MapActor;
import work.actor.MapView;
import work.actor.SessionState;
import work.tables.GameStrings;
import work.highwnd.InputForm;
import work.widget.GameScene;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ListBox;
import work.widget.ScreenManager;
import work.widget.ScrollMenu;
import work.widget.TextField;
import work.widget.Widget;

public final class Dialogs {
    public static Vector cycleTargets = new Vector<>();
    private int filterMode;
    public String title;
    public String title2;
    public Vector entryList;
    public Vector effects;
    public Vector records;
    public ServerConnection connection;
    public ActionHandler owner;
    public long[] timers = new long[2];
    private int layoutWidth = 1, columnCount = 1;
    int counter2 = 0; private int lastGroup = 0;


    public final void applySelectedEffect(GameScene _command) {
        if (_command != null && _command.getEntity(89005) != null && _command.focusId == 89004) {
            int index = ((ListBox) _command.getEntity(89005)).getGroup();
            // Only the upper bound is checked. Each element needs at least three Items.
            if (index < effects.size()) {
                Item extra[] = (Item [] )effects.elementAt(index);
                SessionState.Text.applyEffect(extra[0].intValue(), extra[1].intValue(), extra[2].intValue(), 0);
            }
        }

    }

    public final void updateCountdown(GameScene _the) {

        if (_the.getAttachment(0) != null) {

            String tips[] = (String[]) _the.getAttached(7);
            if (tips != null && tips.length > 1) {
                ScrollMenu _menu = (ScrollMenu)_the.getEntity(1001);
                _menu.clear();
                // A new tip is drawn only when there is more than one. The countdown text below
                // clears the same menu, so it replaces the tip on that call.
                _menu.addDelimitedItems(tips[UiHelper.nextRandom(tips.length)]);
            }
            boolean zflag = false;
            long endTime = ((LongValue)_the.getAttachment(1)).value;

            if (endTime != 0) {
                long currentTime = System.currentTimeMillis();
                if (currentTime >= endTime) {
                    zflag = true;
                    switch (_the.getAttachment(9).intValue()) {
                      case 1:
                        ParamList.getInstance();
                        ParamList.send(1081, new IntValue(SessionState.Text.getId()), new ByteMessage((byte)2), new IntValue(GameStrings.frameHeight));
                        break;

                      case 2:
                        ParamList.getInstance();
                        ParamList.send(1081, new IntValue(SessionState.Text.getId()), new ByteMessage((byte)3), new IntValue(GameStrings.frameHeight),
                                             new StringValue( title == null?"":title ),
                                             new StringValue( title2 == null?"":title2 ), new IntValue( MyMidlet.state ));
                        break;
                    }
                    // The window closes on expiry whatever attachment 9 holds; only modes 1 and 2
                    // notify the server.
                    ScreenManager.closeType(1);
                } else {
                    long last = ((LongValue)_the.getAttachment(8)).value;
                    // The countdown label is rebuilt at most once a second; attachment 8 holds the
                    // time of the last rebuild.
                    if (currentTime - last > 1000L) {
                        _the.setAttachment(8, new LongValue(currentTime));
                        String hintText= ((StringValue)_the.getAttachment(10)).getValue();
                        // Whole seconds are truncated. Example: 2500 ms left shows 2.
                        long seconds = (endTime - currentTime)/1000;
                        ScrollMenu _smenu = (ScrollMenu)_the.getEntity(1001);
                        _smenu.clear();
                        _smenu.addDelimitedItems(hintText + seconds + "秒");
                    }
                }
            }
            if( !zflag )
            {
              int reqAttacker = _the.getAttachment(6).intValue();
              // Nothing happens when both attachment 5 and attachment 6 exceed 127; the slot only
              // advances when attachment 6 is exactly 127.
              if( _the.getAttachment(5).intValue() > 127 && reqAttacker > 127 );
              else if( reqAttacker == 127 )
              {
                // advance the slot by every whole interval that has elapsed
                long now = System.currentTimeMillis();
                long last = ((LongValue)_the.getAttachment(4)).value;
                int interval = _the.getAttachment(3).intValue();
                if (now - last > interval) {
                    // Interval must be positive, since zero would throw here. Example: interval
                    // 500 and 1300 ms elapsed give 2 frames, and last moves forward 1000 so the
                    // 300 ms remainder carries into the next call.
                    long frames = (now - last) / interval;
                    ItemSlot itemSlot = (ItemSlot)_the.getEntity(1002);
                    itemSlot.adjustCount((int)frames);
                    LongValue now_smin = (LongValue)_the.getAttachment(4);
                    // interval*frames is computed as long because frames is long, so a large gap
                    // cannot overflow int here.
                    now_smin.value += interval*frames;
                }
              }
            }
        }
    }

    public final int applyFlags(String description, String secondary, int flagBitmask, long duration, GameScene gameScene) {

        int labelHeight = 0;
        ScrollMenu ready = null;

        gameScene.flags = flagBitmask;
        // Flags 64, 128 and 256 are checked in that priority, so only one layout is built even if
        // several bits are set.
        if ((gameScene.flags & 64) != 0) {
            ready = (ScrollMenu)gameScene.getEntity(50001);
            ready.clear();
            ready.addDelimitedItems(secondary);
            labelHeight = 10 + ready.getTextHeight();
            ready.resize(0, labelHeight);
            ready.refresh();
        } else if ((gameScene.flags & 128) != 0) {
            ScrollMenu button = (ScrollMenu)gameScene.getEntity(50002);
            button.clear();
            button.appendItem(description);
            // With text heights 20 and 30, labelHeight is 30 after this line and 70 after the
            // second menu. The second menu is sized to its own height only.
            labelHeight += 10 + button.getTextHeight();
            button.resize(0, labelHeight);
            ready = (ScrollMenu)gameScene.getEntity(50003);
            ready.clear();
            ready.addDelimitedItems(secondary);
            labelHeight += 10 + ready.getTextHeight();
            ready.resize(0, 10 + ready.getTextHeight());
        } else if ((gameScene.flags & 256) != 0) {
            ItemGrid slotList = (ItemGrid)gameScene.getEntity(50004);
            String header [] = UiHelper.splitString(secondary, "_@");
            slotList.growTo(header.length);
            int index = header.length -1;
            while (index >= 0) {
                // Every row takes its colour from the first character of header[0], which must be
                // a digit that indexes the palette. Each row's own first character is dropped from
                // its text. Rows are filled from last to first.
                slotList.addText(header[index].substring(1, header[index].length()), GameStrings.colorPalette[Integer.parseInt(header[0].substring(0, 1))], index);
                index--;
            }
            labelHeight += 10 + slotList.height;
            ready = null;
        }else {
            ready = null;
        }

        // Only the ScrollMenu layouts get pulse -1; the grid layout and the no-flag case leave
        // ready null.
        if (ready != null) {
            ready.pulse = -1;
        }

        // Flag 16 starts a timer: timers[0] holds the start time and timers[1] holds the duration.
        if ((gameScene.flags & 16) != 0) {
            this.timers[0] = System.currentTimeMillis();
            this.timers[1] = duration;
        }

        // The group built above gets setVisible and the other three groups are hidden, using the
        // same flag priority.
        if ((gameScene.flags & 64) != 0) {
            gameScene.setVisible(50001, false);
            gameScene.hideEntity(50002);
            gameScene.hideEntity(50003);
            gameScene.hideEntity(50004);
        } else if ((gameScene.flags & 128) != 0) {
            gameScene.hideEntity(50001);
            gameScene.setVisible(50002, false);
            gameScene.setVisible(50003, false);
            gameScene.hideEntity(50004);
        } else if ((gameScene.flags & 256) != 0) {
            gameScene.hideEntity(50001);
            gameScene.hideEntity(50002);
            gameScene.hideEntity(50003);
            gameScene.setVisible(50004, false);
        }
        gameScene.labelHeight = labelHeight;
        return labelHeight;

    }

    public final PointerEvent scalePoint(PointerEvent event) {
        // Integer division truncates coordinates. Both divisors start at 1, so points pass through
        // unchanged until they are set, and a zero would throw. The event is modified in place.
        event.x /= layoutWidth;
        event.y /= columnCount;
        return event;
    }


    /**
     * Each entry is three strings stored flat, so readers must step through entryList by 3.
     */
    public final void addEntry(int indent, int typeFlag, String text) {
        this.entryList.addElement(Integer.toString(indent));
        this.entryList.addElement(Integer.toString(typeFlag));
        this.entryList.addElement(text);
    }


    public static String [] labels;

    public final void handleCommand(int command, GameScene gameScene) {

            int row = gameScene.getAttachment(0).intValue();
            Widget focusWidget = GameScene.findEntity(gameScene, 12001, 1001);
            int item = focusWidget.upAction;
            String uiLabel = focusWidget.getText();
            String sel = ServerConnection.loadBannerText(10);
            int st = ((ListBox)gameScene.getEntity(12003)).getGroup();

            // Group indices 0, 1 and 2 map to 15, 28 and 32; any other index is passed on
            // unchanged.
            if (st == 0) st = 15; else if (st==1) st = 28; else if (st==2) st = 32;
            // The confirm commands at baseId+1 and baseId+2 are checked before the menu text, so
            // they win even if the banner text also matches.
            if (gameScene.baseId+1 == command) {
                ParamList.getInstance();
                ParamList.send(1019, new NumberValue((short)29), new IntValue(item));
                ParamList.getInstance();
                ParamList.sendBlock(gameScene.setStats(0, st, -1, 0, 0), 2);
            }
            else if (gameScene.baseId + 2 == command) {
                ParamList.getInstance();
                ParamList.send(1019, new NumberValue((short)14), new IntValue(item));
                ParamList.getInstance();
                ParamList.sendBlock(gameScene.setStats(0, st, -1, 0, 0), 2);
            }
            else if (sel.equals(GameStrings.menuTexts[68])) {
                sendSummonRequest( new IntValue(item) );
            }
            else if (sel.equals(GameStrings.menuLabels[2])) {

                // Row 4 runs a separate path: it applies an effect locally and then sends 1525
                // instead of the check packet.
                if( row==4 )
                {
                    applyActionEffect( null, 2892, new IntValue(0), new ByteMessage((byte)0),  new NumberValue((short)0));
                    ParamList.getInstance();
                    ParamList.send(1525, new NumberValue((short)1), new IntValue(focusWidget.upAction));
                }
                else sendCheckPacket(new IntValue(item), new StringValue(""));
            }
            else if (sel.equals(GameStrings.menuLabels[12])) {
                this.owner.openChatWith(uiLabel, "");
            }
            else if (sel.equals(GameStrings.menuLabels[13])) {
                ScreenManager.showDialog(GameStrings.notices[162] + uiLabel + GameStrings.notices[163], "", gameScene.baseId + 2, gameScene.baseId + 102, false, gameScene, null);
            }
            else if (sel.equals(GameStrings.menuLabels[41])) {
                if (st == 28) {
                    Item pa[] = GameScene.getStatsFor(12, 12001, -1);
                    ParamList.getInstance();
                    ParamList.send(1019, new NumberValue((short)18), new IntValue(item), pa[0], pa[1]);
                } else {
                    ParamList.getInstance();
                    ParamList.send(1019, new NumberValue((short)30), new IntValue(item));
                    ParamList.getInstance();
                    ParamList.sendBlock(gameScene.setStats(0, st, -1, 0, 0), 2);
                }
            }
            else if (sel.equals(GameStrings.menuLabels[71])) {
                ParamList.getInstance();
                ParamList.send(1019, new NumberValue((short)25), new IntValue(item));
            }

            else if (sel.equals(GameStrings.menuLabels[22])) {
                sendSummonRequest(new IntValue(item));
            }
            else if (sel.equals(GameStrings.menuTexts[19]) || sel.equals(GameStrings.menuTexts[100])) {
                ScreenManager.showMessage(GameStrings.notices[13]);
            }
            else if (sel.equals(GameStrings.menuLabels[114])) {
                ParamList.getInstance();
                ParamList.send(1525, new NumberValue((short)2), new IntValue(focusWidget.upAction), new IntValue(0));
                gameScene.consumeStat(0);
            }

        // Focus returns to 12001 after every command, including unmatched ones.
        gameScene.setCurrent(12001);
    }

    public static boolean enabled = true;

    public final void showList(String message, GameScene alertname) {

        int bound = 0;
        if (alertname != null) {

            ScrollMenu alertDialog1 = (ScrollMenu)alertname.getEntity(89003);
            alertDialog1.clear();
            alertDialog1.loadItems(message);
            // Each effect is an Item array whose fourth element supplies the row title.
            bound = this.effects.size();
            if (bound > 0) {
               alertname.setVisible(89005, false);
               ListBox menu = (ListBox)alertname.getEntity(89005);
               menu.textColor = GameStrings.colorPalette[4];

               String title_[] = new String[bound];
               int loop =0; while (loop < bound) {
                    Item item_[] = (Item [] )this.effects.elementAt(loop);
                    title_[loop] = item_[3].toString();
                    loop++;
               }

               menu.height = bound * menu.rowHeight;
               menu.setItems(title_);

               // The layout stacks 89003, 89004 and the list vertically, and contentHeight ends at
               // the list bottom.
               alertname.getEntity(89004).setPosition(0, alertDialog1.top + alertDialog1.height);
               menu.setPosition(0, alertname.getEntity(89004).top + alertname.getEntity(89004).height);
               alertname.contentHeight = menu.top + menu.height;
            } else {
               // With no effects, focus is cleared and the content ends after the message.
               alertname.setCurrent(-1);
               alertname.contentHeight = alertDialog1.top + alertDialog1.height;
           }
        }
    }

    private static int counter;
    public final void handleMenuAction(GameScene d) {

        if (GameScene.findEntity(d, 20004, 1000) != null) {
            int ac = d.focusId;
            int state = d.getAttachment(0).intValue();
            if (ac == 20028) {
                if (state > 0) {
                    ScreenManager.showMessage("锁定后无法更改!");
                } else {
                    InputForm.show("背包金币:" + SessionState.Text.getStat(15), 9, TextField.inputType(1), "", d);
                }
            }
            else if (ac == 20004) {

                Widget dialogName = GameScene.findEntity(d, ac, -1);
                if (dialogName.upAction == 2 || dialogName.upAction == 32) {
                    ServerConnection.buildListMenu(new String[] { GameStrings.menuLabels[2], GameStrings.menuLabels[19] }, d);
                } else {
                    if (state > 0) {
                        ScreenManager.showMessage("锁定后无法更改!");
                        return;
                    }
                    this.owner.showOptions(10, d, 0, new String[] { GameStrings.menuTexts[9], GameStrings.menuLabels[2] });
                }
            }
            else if (ac == 20005) {
                Widget cell = GameScene.findEntity(d, ac, -1);
                notifyOutcome(cell.upAction, cell.amount);
            }
            else if (ac == 20017) {
                if (state == 0) {
                    ItemGrid _grid = (ItemGrid)d.getEntity(20004);
                    int count = _grid.getRowCount() * _grid.getColumns();
                    // Three parallel blocks of count entries: amounts (with -1 sent as 0), then
                    // upAction bytes, then rightAction bytes. Example: count 4 uses 0-3, 4-7 and
                    // 8-11. Byte casts keep only the low 8 bits.
                    Item farr[] = new Item[count * 3];
                    int i = 0; while (i < count) {
                        Widget child = _grid.getCell(i);
                        farr[i] = new IntValue(child.amount == -1 ? 0 : child.amount);
                        farr[i + count] = new ByteMessage((byte)child.upAction);
                        farr[(count * 2) + i] = new ByteMessage((byte)child.rightAction);
                        i++;
                    }
                    ParamList.getInstance();
                    ParamList.send(1056, new NumberValue((short)9), new IntValue(((TextField)d.getEntity(20028)).getNumber()), farr);
                    GameView.setBusy(true, false);
                    // Attachment 0 set to 1 marks the state as locked: after this, 20028 and 20004
                    // refuse edits and 20018 is allowed to send.
                    d.getAttachment(0).setValue(1);
                    return;
                }
            }

            else if (ac == 20018) {
                if (state > 0) {
                    ParamList.getInstance();
                    ParamList.send(1056, new NumberValue((short)10), d.getAttachment(1));
                } else {
                    ScreenManager.showMessage(GameStrings.notices[47]);
                }
            }
            else if (ac == 20019) {
                ParamList.getInstance();
                ParamList.send(1056, new NumberValue((short)4), d.getAttachment(1));
                ScreenManager.closeType(20);
            }
            else if (ac == 20023) {
               ActionHandler.openSelectDialog(d, false);
            }

            else if (ac == 20024) {
                // A text height under 5 is treated as an empty chat pane, so focus moves back to
                // 20023.
                if (((ScrollMenu)d.focus).getTextHeight() < 5) {
                    d.setCurrent(20023);
                } else {
                    if(ActionHandler.consumeCommand(((ScrollMenu)d.focus))) return;
                    String menuText = ((ScrollMenu)d.focus).getSpeakerName();
                    // The extra options are offered only for a named speaker other than the
                    // player.
                    String [] menu = (!menuText.equals("") && !menuText.equals(SessionState.Text.getName())) ? new String[] { GameStrings.menuLabels[22], GameStrings.menuLabels[23] } : null;
                    String text = this.owner.lookupChatLine(((ScrollMenu)d.focus).getSelectedLine(), d);
                    String detail;
                    if (text.equals("")) {
                        detail = text;
                    } else {
                        // If "：" is absent, indexOf gives -1 and the detail starts at the third
                        // character of the line.
                        detail = text.substring(text.indexOf("：") + 3, text.length());
                    }
                    GameHud.showDialog(menuText, detail, true, menu, d);
                }
            }
        }
    }

    public final void connect(boolean isLogin, String location) {

        // Both flags are set before the link is touched. An existing link is always closed and
        // reset, so a reconnect starts from a fresh stream.
        ServerConnection.useFlatStream = true;
        ServerConnection.initialized = false;
        if (this.connection.primaryLink == null) {
            this.connection.openConnections();
        }
        this.connection.primaryLink.close();
        this.connection.primaryLink.reset();

        String _url = null;

        // URL precedence: an explicit location first, then a built URL for connection type 1,
        // otherwise the fixed notice entry.
        if( location != null) _url = location;
        else {
        if (ServerConnection.connectionType == 1) {
            _url = ServerConnection.buildServerUrl("http://", true);
        } else {
            _url = GameStrings.notices[5];
        }
       }

        this.connection.primaryLink.url = _url;
        NetStats.sentCount = 0;
        NetStats.receivedCount = 0;

       if( isLogin )
       {
         Header marker = new Header();
         marker.write(1077);
         marker.writeShort(GameStrings.frameHeight);
         marker.write(ServerConnection.loadStartupConfig());
         marker.writeByte(0);
         marker.write("");
         // The login packet is queued before start(), so it is the first data sent on the new
         // link.
         this.connection.sendToPrimary(marker.toBytes());
         this.connection.primaryLink.start();
       }
         // Input is reset and busy is cleared for both login and plain reconnects.
         GameView.resetInput();
         GameView.setBusy(false, true);
    }

    public final boolean cycleItems(int selectedUid) {
        boolean result = false;

        // The list is rebuilt only when the map tile or the filter mode changes; otherwise calls
        // keep stepping through the cached targets.
        if (MapView.getInstance().tileX != counter2 || MapView.getInstance().tileY != lastGroup || selectedUid != this.filterMode)
        {
            cycleTargets.removeAllElements();
            counter = 0;
            this.filterMode = selectedUid;
            if (selectedUid == 0 || selectedUid == 10) {
                collectVisibleUnits(SessionState.players, cycleTargets, true);
                collectVisibleUnits(SessionState.npcs, cycleTargets, false);
                if (SessionState.Text.getCompanion() != null && MapView.getInstance().isInView(SessionState.Text.getCompanion(), 0, 0)) {
                    insertByDistance(SessionState.Text.getCompanion(), cycleTargets);
                }
                cycleTargets.addElement(SessionState.Text);
            } else if (selectedUid == 1 || selectedUid == 4) {
                collectVisibleUnits(SessionState.npcs, cycleTargets, false);
            } else if (selectedUid == 2) {
                collectVisibleUnits(SessionState.npcs, cycleTargets, false);
                collectVisibleUnits(SessionState.players, cycleTargets, true);
            }
            else {
                collectVisibleUnits(SessionState.players, cycleTargets, true);
            }
        }

        if (cycleTargets.size() == 0) return false;
        // The counter is static, so every instance shares one cycling position with the static
        // target list.
        MapActor middle = (MapActor)cycleTargets.elementAt(counter);
        // A target that is unregistered or out of view yields false, but the counter still
        // advances below, so the next call tries the next target.
        if (middle.isRegistered() && MapView.getInstance().visibleActors.contains(middle)) {
             MapActor.setCurrentActor(middle);
             result = true;
        }

        if (selectedUid == 10) {
            counter--;
            // Backward mode wraps at 0 rather than below it, so index 0 is visited only on the
            // first call after a rebuild. Example with 3 targets: 0, 2, 1, 2, 1 and so on.
            if (counter <= 0) {
                counter = cycleTargets.size() - 1;
            }
        } else {
            counter++;
            if (counter >= cycleTargets.size()) {
                counter = 0;
            }
        }
        counter2 = MapView.getInstance().tileX;
        lastGroup = MapView.getInstance().tileY;
        return result;
    }


    public final boolean handleTouch(GameScene d, int x, int y) {
        if (SessionState.touchTargets.size() == 0 || !GameView.isInBounds(x, y))
             return false;

        // Offsets are taken from attachments 3 and 4, and a hit must lie within 30 px on both
        // axes.
        int dx = x - d.getAttachment(3).intValue();
        int dy = y - d.getAttachment(4).intValue();
        Item probe[] = new Item[4];
        probe[0] = new NumberValue((short)dx);
        probe[1] = new NumberValue((short)dy);
        Item _closest[] = findNearest(SessionState.touchTargets, probe);
        if (_closest != null) {
            if (Math.abs(_closest[0].intValue() - dx) < 30) {
                if (Math.abs(_closest[1].intValue() - dy) < 30) {
                    // Java array equals compares identity, so only the very array stored as
                    // attachment 1 counts as a repeat touch and goes to setCardLabel; an equal
                    // copy goes to layoutPopup.
                    if (_closest.equals((Item[]) d.getAttached(1))) {
                        setCardLabel(d);
                    } else {
                        layoutPopup(d, _closest);
                    }
                }
            }
        }
        // True is returned whenever targets exist and the point is in bounds, even if nothing is
        // near enough to act on.
        return true;
    }

    public final void handleActorMenu(GameScene d) {
        int j = d.focusId;
        Widget sname = GameScene.findEntity(d, j, 1000);
        GameScene.findEntity(d, j, 1001);
        if (sname != null) {
            int stat = d.getAttachment(0).intValue();
            // st == 1 covers stat 10 through 19, and in that range most actions below are
            // suppressed.
            int st = stat / 10;
            if (j == 7005) {
                if (st != 1) {
                    ScreenManager.showDialog("阁下确定要提升等级吗？", "", d.baseId + 2, -1, false, d, null);
                }
                return;
            }
            if (j == 7007) {
                if (st != 1) {
                    GameHud.createStoryWindow(0, 1, 0);
                }
                return;
            }
            if (j == 7072) {
                if (st != 1) {
                    ActionHandler.getInstance();
                    ActionHandler.openWindow(null, 0);
                }
                return;
            }
            // The fixed ids 7005, 7007 and 7072 are handled before applyStep, and a consumed step
            // ends the method before the id%1000 checks.
            if (applyStep(d, GameStrings.keyBytes[6])) return;
            if (j % 1000 == 9 || j % 1000 == 78) {
                if (st != 1) {
                    ParamList.getInstance();
                    ParamList.send(1006, new ByteMessage((byte)11), new IntValue(sname.upAction));
                }
                return;
            }
            if (j % 1000 == 10) {
                if (st == 1) {
                    if (sname.upAction == 0) {
                        return;
                    }
                    ParamList.getInstance();
                    ParamList.send(1032, new ByteMessage((byte)1), new IntValue(sname.upAction), new IntValue(0));
                }
                else if (sname.upAction == 0) {
                    this.owner.showOptions(2, d, 0, new String[] { GameStrings.menuLabels[2], GameStrings.notices[169] });
                } else {
                    ServerConnection.buildListMenu(new String[] { GameStrings.menuLabels[2], GameStrings.notices[169], GameStrings.menuLabels[19] }, d);
                }

                return;
            }
            if (j % 1000 == 11) {
                if (st != 1) {

                    if (((ItemGrid)d.getEntity(7011)).getCursorRow() == 1 && stat == 0) {
                        GameHud.createStoryWindow(0, 1, 0);
                    } else {
                    ParamList.getInstance();
                    ParamList.send(1006, new ByteMessage((byte)11), new IntValue(sname.upAction));
                    }
                }
                return;
            }

            if (stat == 10) {
                String aname = d.title;
                // The name is the title up to its last '('; a title without '(' does nothing.
                int k = aname.lastIndexOf('(');
                if (k == -1) {
                    return ;
                }
                aname = aname.substring(0, k);
                int oid = d.getAttachment(1).intValue();
                if (j == 7046) {
                    this.owner.openChatWith(aname, "");
                } else if (j == 7047) {
                    ActionHandler.checkAction(oid, 1);
                } else if (j == 7048) {
                    ActionHandler.checkAction(oid, 2);
                } else if (j == 7049) {
                    sendSummonRequest(new IntValue(oid));
                } else if (j == 7050) {
                    ServerConnection.showErrorDialog(oid, aname);
                } else if (j == 7051) {
                    MainScene.getInstance().showMessage("", GameStrings.notices[272] + aname, (byte)21, (byte)22);
                    SessionState.pendingTargetId = new IntValue(oid);
                } else if (j >= 7034 && j <= 7045) {
                    ItemSlot slot = (ItemSlot)GameScene.findEntity(d, j, 1000);
                    ParamList.getInstance();
                    // The slot tooltip must hold an integer, or parseInt throws.
                    ParamList.send(1032, new ByteMessage((byte)1), new IntValue(Integer.parseInt(slot.tooltip)));
                }
            }
            else if (stat == 11) {
                String aname = d.title;
                int k = aname.lastIndexOf('(');
                if (k == -1) {
                    return ;
                }
                aname = aname.substring(0, k);
                int oid = d.getAttachment(1).intValue();
                if (j == 7046) {
                    ParamList.getInstance();
                    ParamList.send(1107, new NumberValue((short)28), new IntValue(oid), GameScene.getStatsFor(34, 34005, 0));
                } else if (j == 7047) {
                    ParamList.getInstance();
                    ParamList.send(1107, new NumberValue((short)26), new IntValue(oid), GameScene.getStatsFor(34, 34005, 0));
                } else if (j == 7048) {
                    this.owner.openChatWith(aname, "");
                }
            }
        }
    }

    public final void handleActorMenuChoice(GameScene d) {
        String sel = ServerConnection.loadBannerText(10);
        Widget sname = GameScene.findEntity(d, d.focusId, 1000);
        Widget name = GameScene.findEntity(d, d.focusId, 1001);
        if (sel.equals(GameStrings.menuLabels[2])) {
            if (d.focusId % 1000 == 10) {
                ParamList.getInstance();
                ParamList.send(1032, new ByteMessage((byte)1), new IntValue(sname.upAction), new IntValue(0));
            } else {
                ParamList.getInstance();
                ParamList.send(1032, new ByteMessage((byte)8), new IntValue(sname.upAction), new ByteMessage((byte)0));
            }
            GameView.setBusy(true, false);
        }
        else if (sel.equals(GameStrings.menuLabels[19])) {
            // Scenes in the 7000 range use subcode 6. Others use 98 and also send attachment 1.
            if (d.baseId / 1000 == 7) {
                ParamList.getInstance();
                ParamList.send(1009, new NumberValue((short)6), new IntValue(sname.upAction), new ByteMessage((byte)sname.amount), new NumberValue((short)0), new IntValue(1));
            } else {
                ParamList.getInstance();
                ParamList.send(1009, new NumberValue((short)98), new IntValue(sname.upAction), d.getAttachment(1), new ByteMessage((byte)sname.amount), new NumberValue((short)0), new IntValue(1));
            }
        }
        else if (sel.equals(GameStrings.notices[169])) {
            this.owner.showOptions(2, d, 0, new String[] { GameStrings.menuLabels[2], GameStrings.notices[169] });
        }
        else if (sel.equals(GameStrings.menuLabels[26]) || sel.equals(GameStrings.menuLabels[27])) {
             // An even focus id sends 0 as the partner; an odd one pairs with the widget at
             // focusId - 1.
             if (d.focusId % 2 == 0) {
                ParamList.getInstance();
                ParamList.send(1032, new ByteMessage((byte)9), new IntValue(0), new IntValue(name.upAction), new IntValue(0), new IntValue(0), d.getAttachment(1));
            } else {
                ParamList.getInstance();
                ParamList.send(1032, new ByteMessage((byte)9), new IntValue(GameScene.findEntity(d, d.focusId - 1, 1001).upAction), new IntValue(name.upAction), new IntValue(0), new IntValue(0), d.getAttachment(1));
            }
        } else {
            if (sel.equals(GameStrings.menuLabels[95])) {
                this.owner.closePanel();
            }
            return;
        }
    }
}
