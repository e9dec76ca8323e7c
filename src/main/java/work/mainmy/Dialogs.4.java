package work.mainmy;

import app.graphics.SpriteSheet;
import app.model.ByteMessage;
import app.model.Header;
import app.model.IntValue;
import app.model.Item;
import app.model.NumberValue;
import app.model.Prefs;
import app.model.StringValue;
import app.model.UiHelper;

import java.util.Vector;

import work.actor.Companion;
import work.actor.GameManager;
import work.actor.MapActor;
import work.actor.MapView;
import work.actor.Marker;
import work.actor.Unit;
import work.tables.GameStrings;
import work.core.Sprite;
import work.highwnd.InputForm;
import work.widget.GameScene;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ListBox;
import work.widget.ScreenManager;
import work.widget.TextField;
import work.ui.WindowWidget;

public final class Dialogs {
  private static int selectedIndex;
  public static String[] currentOptions;
  public static Vector pendingEntries;
  private static boolean dirty=false;
  public static boolean visible=true;
  public static Vector cycleEntries=new Vector<>();
  private long entryStart;
  private long entryEnd;
  private int pendingState;
  public String currentTitle;
  public Vector activeBindings;
  public ActionHandler battleState;
  public GameHud interactionMenu;
  private Vector itemForms=null;
  public String pendingTarget=null;
  int pendingIndex=0;
  private final int[] slotSurchargeId={111000,211000,131000,231000,222000,242000,113000,123000,134000,234000,144000,244000};

  public static boolean applyStep(GameScene node,int idx){
    WindowWidget plusSlot=node.getEntity(7076);
    boolean handled;
    if (node.id==7077){
      ItemGrid grid=(ItemGrid)node.getEntity(7008);
      if (idx==GameStrings.keyBytes[6]&&plusSlot.leftAction==1){
        int count=grid.getRowCount();
        int cols=grid.getColumns();
        NumberValue[] values=new NumberValue[count+1];
        for (int i=0;i<count;i++){
          WindowWidget cell=grid.getCell(cols*i+3);
          // A row never touched still has downAction of -1 and is sent as 0. Otherwise the signed
          // change from its baseline is sent.
          if (cell.downAction==-1) values[i]=new NumberValue((short)0);
          else values[i]=new NumberValue((short)(cell.downAction-cell.upAction));
        }
        values[4]=new NumberValue((short)1);
        ParamList.getInstance();
        ParamList.sendMultiParamPacket(1128,new NumberValue((short)1),node.getAttachment(1),values);
        node.hideEntity(7077);
      }
      handled=true;
    }else{
      if (node.id==7008){
        // The pool slot's text holds the points still unassigned. It is re-read on every step, so
        // the text is the source of truth.
        plusSlot.downAction=Integer.parseInt(plusSlot.getText());
        ItemGrid ig=(ItemGrid)node.focus;
        WindowWidget mainDialog=GameScene.findEntity(node,7008,1003);
        // The first touch of a row (upAction of -1) records its starting value in both fields.
        // Later steps only move downAction, so upAction keeps the baseline.
        if (mainDialog.upAction==-1){
          mainDialog.upAction=mainDialog.downAction=Integer.parseInt(mainDialog.getText());
        }else{
          mainDialog.downAction=Integer.parseInt(mainDialog.getText());
        }
        // Every key except keyBytes[2], and keyBytes[6] in columns 0 and 1, moves one point from
        // the pool into the row. The others move one back. The row plus the pool always keeps the
        // same total.
        if (idx!=GameStrings.keyBytes[2]&&(idx!=GameStrings.keyBytes[6]||ig.getGroup()%ig.getColumns()>=2)){
          // Neither side goes below zero, because a point only moves when its source is positive.
          if (plusSlot.downAction>0){
            mainDialog.downAction++;
            plusSlot.downAction--;
            ((ItemSlot)mainDialog).setName(Integer.toString(mainDialog.downAction));
            ((ItemSlot)plusSlot).setName(Integer.toString(plusSlot.downAction));
          }
        }else if (mainDialog.downAction>0){
          mainDialog.downAction--;
          plusSlot.downAction++;
          ((ItemSlot)mainDialog).setName(Integer.toString(mainDialog.downAction));
          ((ItemSlot)plusSlot).setName(Integer.toString(plusSlot.downAction));
        }
        ItemGrid grid=(ItemGrid)node.getEntity(7008);
        int count=grid.getRowCount();
        int cols=grid.getColumns();
        // any row whose value differs from its start value enables the confirm entry
        boolean ss=false;
        for (int i=0;i<count;i++){
          WindowWidget cell=grid.getCell(cols*i+3);
          if (cell.upAction!=cell.downAction){
            ss=true;
            break;
          }
        }
        // leftAction doubles as the "has changes" flag that the confirm branch checks before
        // sending.
        plusSlot.leftAction=ss?1:0;
        if (plusSlot.leftAction==1) node.showEntityById(7077);
        else node.hideEntity(7077);
        return true;
      }
      handled=false;
    }
    return handled;
  }

  public static void refreshSelection(int slot){
    // Mode 0 means the active actor itself left and the whole group was cleared. Mode 1 means only
    // another member was removed.
    int mode=removeEntry(slot)?0:1;
    GameScene scene=ScreenManager.findByType(43);
    if (scene!=null){
      ActionHandler.isWindowReady(scene,mode);
      ServerConnection.clearPanels();
    }
  }

  public static void handleCommand3(GameScene node){
    int orderCount=node.getAttachment(0).getValue();
    int s=((ListBox)node.getEntity(12003)).getGroup();
    if (node.id==12001){
      WindowWidget selected=GameScene.findEntity(node,12001,1001);
      if (selected!=null){
        String[] options;
        if (s==0){
          if (selected.upAction==1){
            InputForm.show(GameStrings.notices[375],100,0,"",node);
            options=null;
          }else{
            // With order count 1, the selection is copied into window type 104 and window type 12
            // is closed, so no option menu is built.
            if (orderCount==1){
              GameScene target=ScreenManager.findByType(104);
              if (target!=null){
                ((TextField)target.getEntity(104007)).setText(selected.getText());
                ItemSlot slot=new ItemSlot("",0,0);
                slot.upAction=selected.upAction;
                ((ItemGrid)target.getEntity(104020)).addTextItem(slot,0);
              }
              ScreenManager.closeType(12);
              return;
            }
            if (orderCount==3) options=new String[]{GameStrings.menuLabels[12],GameStrings.menuTexts[100]};
            else if (orderCount==4) {
              if (selected.downAction==2) options=new String[]{GameStrings.menuLabels[2],GameStrings.menuLabels[114]};
              else options=new String[]{GameStrings.menuLabels[2]};
            } else if (orderCount==7) options=new String[]{GameStrings.menuLabels[2],GameStrings.menuLabels[12]};
            else if (isActive()){
              // While this player leads, order count 6 sends the summon request at once and shows
              // no menu.
              if (orderCount==6){
                sendSummonRequest(new IntValue(selected.upAction));
                options=null;
              }
              else options=new String[]{GameStrings.menuLabels[2],GameStrings.menuLabels[12],GameStrings.menuLabels[13],GameStrings.menuTexts[68],GameStrings.menuTexts[19],GameStrings.menuLabels[71]};
            }else{
              options=new String[]{GameStrings.menuLabels[2],GameStrings.menuLabels[12],GameStrings.menuLabels[13],GameStrings.menuLabels[22],GameStrings.menuTexts[19],GameStrings.menuLabels[71]};
            }
          }
        }else if (s==2){
          options=new String[]{GameStrings.menuLabels[2],GameStrings.menuLabels[41],GameStrings.menuLabels[71]};
        }else if (s==1){
          options=new String[]{GameStrings.menuLabels[2],GameStrings.menuLabels[12],GameStrings.menuLabels[41],GameStrings.menuLabels[71]};
        }else{
          options=null;
        }
        if (options!=null){
          ServerConnection.buildListMenu(options,node);
        }
      }
    }else if (node.id==12005){
      InputForm.showWithOptions(GameStrings.notices[44],10,TextField.modeFlag(2),"",new String[]{GameStrings.notices[110],GameStrings.notices[111]},null,0,node);
    }
  }

  private static String[] labelsFor(GameScene mapping,int field){
    String[] values=null;
    Vector vs=(Vector)mapping.getAttached(4);
    // An empty list yields null, not an empty array.
    if (vs.size()!=0){
      values=new String[vs.size()];
      for (int i=0;i<values.length;i++){
        values[i]=((String[])vs.elementAt(i))[field];
      }
    }
    return values;
  }

  public static void refreshAll(){
    refreshLeader(activeId());
  }

  public static boolean hasEntry(int slot){
    // Members are matched by element 0 of each Item[] entry.
    for (int i=GameManager.groupMembers.size()-1;i>=0;i--){
      if (((Item[])GameManager.groupMembers.elementAt(i))[0].getValue()==slot) return true;
    }
    return false;
  }

  public static Item[] findEntry(int slot){
    for (int i=GameManager.groupMembers.size()-1;i>=0;i--){
      Item[] entry=(Item[])GameManager.groupMembers.elementAt(i);
      if (entry[0].getValue()==slot) return entry;
    }
    return null;
  }

  public static void selectEntry(int slot){
    int mode;
    // Choosing the active actor dissolves the whole group. Any other slot removes only that
    // member.
    if (slot==GameManager.activeActor.getActorId()){
      clearEntries();
      mode=0;
    }else{
      removeEntry(slot);
      mode=1;
    }
    GameScene scene=ScreenManager.findByType(15);
    if (scene!=null){
      ActionHandler.isWindowReady(scene,mode);
      ServerConnection.clearPanels();
    }
  }

  public static void updateFlags(GameScene node){
    int id=node.id;
    ((ItemSlot)node.getEntity(2007)).setModel(new Sprite(5130000));
    ((ItemSlot)node.getEntity(2005)).setModel(new Sprite(5216830,0));
    ((ItemSlot)node.getEntity(2021)).setModel(new Sprite(5222929,0));
    if (id==2007){
      ((ItemSlot)node.getEntity(id)).setModel(new Sprite(5140000));
    }else if (id==2005){
      ((ItemSlot)node.getEntity(id)).setModel(new Sprite(5216830,1));
    }else if (id==2021){
      ((ItemSlot)node.getEntity(id)).setModel(new Sprite(5222929,1));
    }
  }

  public static void resetSelection(){
    clearEntries();
    ActionHandler.isWindowReady(ScreenManager.findByType(43),0);
  }

  /**
   * Returns 1 when the active actor leads, 3 when it is a member but not the leader, and 0 when it
   * is in no group.
   */
  public static byte currentState(){
    if (!isActive()){
      int activeId=GameManager.activeActor.getActorId();
      for (int i=GameManager.groupMembers.size()-1;i>=0;i--){
        if (((Item[])GameManager.groupMembers.elementAt(i))[0].getValue()==activeId) return 3;
      }
      return 0;
    }
    return 1;
  }

  private static Header buildRecord(int id){
    Header header=new Header();
    header.setCode(id);
    header.setFlags(0);
    // currentOptions needs at least three labels.
    header.addLabel(currentOptions[0]);
    header.addLabel(currentOptions[1]);
    header.addLabel(currentOptions[2]);
    header.addLabel("");
    header.addValue(countEntries());
    header.addValue(nextId());
    header.addValue(10);
    return header;
  }

  private int indexOfStep(int step){
    for (int i=0;i<slotSurchargeId.length;i++){
      if (step==slotSurchargeId[i]) return i;
    }
    // A step that is not found also returns 0, the same as the first table entry.
    return 0;
  }

  public static void setupChoices(GameScene node){
    String[] choices={GameStrings.notices[330],GameStrings.notices[331],GameStrings.notices[332],GameStrings.notices[333],GameStrings.notices[334],GameStrings.notices[335],GameStrings.notices[336]};
    // Choice 1 is swapped out while no login preference is stored.
    if (Prefs.read(GameStrings.loginPrefKey,1)==null) choices[1]=GameStrings.notices[337];
    ServerConnection.buildListMenu(choices,node);
  }

  public static boolean isActive(){
    if (GameManager.leaderInfo!=null){
      getInstance();
      if (activeId()==GameManager.activeActor.getActorId()) return true;
    }
    return false;
  }

  public static boolean canChange(){
    // False only when this player leads and at least one other member remains.
    return !isActive()||GameManager.groupMembers.size()<=1;
  }

  private static boolean removeEntry(int slot){
    int index=-1;
    int size=GameManager.groupMembers.size();
    for (int i=0;i<size;i++){
      if (((Item[])GameManager.groupMembers.elementAt(i))[0].getValue()==slot){
        index=i;
        break;
      }
    }
    if (index!=-1){
      GameManager.groupMembers.removeElementAt(index);
      // When the removed member is the active actor, every entry is cleared and true is returned.
      // For other members, only their unit is deselected.
      if (slot==GameManager.activeActor.getActorId()){
        clearEntries();
        return true;
      }else{
        Unit unit=GameManager.findUnit(slot);
        if (unit!=null) unit.deselect();
      }
    }
    return false;
  }

  public static int activeId(){
    // -1 when there is no leader, which never equals a real actor id in isActive.
    return GameManager.leaderInfo==null?-1:GameManager.leaderInfo[0].getValue();
  }

  public static void moveActiveToEnd(){
    Vector units=GameManager.units;
    int actorId=activeId();
    // Moves the leader's unit to the end of the units list, but only when the leader is not the
    // active actor.
    if (actorId!=GameManager.activeActor.getActorId()){
      Unit unit=GameManager.findUnit(actorId);
      if (unit!=null) {
        units.removeElement(unit);
        units.addElement(unit);
      }
    }
  }

  public static void showTitle(GameScene node){
    if (node!=null){
      String suffix=ServerConnection.connectionType==1?GameStrings.notices[352]:ServerConnection.connectionType==2?GameStrings.notices[351]:GameStrings.pathSuffixes[4];
      node.setEntityText(2006,node.getAttachment(0).toString()+suffix);
    }
  }

  // reads the stored id, or creates one from the clock and stores it
  private static int nextId(){
    int id;
    String value=Prefs.read(GameStrings.idPrefKey,1);
    if (value==null){
      // Stays 0 when writing the new id throws, and nothing is stored in that case.
      id=0;
      try {
        // Keeps the clock's last seven decimal digits and appends one more digit from
        // nextRandom(10). For example, a clock remainder of 4,567,890 becomes 45,678,900 plus the
        // random digit. The result stays below 100,000,000, so the cast to int on the store path
        // keeps the value.
        long newId=System.currentTimeMillis()%10000000L*10L+UiHelper.nextRandom(10);
        Prefs.write(GameStrings.idPrefKey,1,""+newId);
        id=(int)newId;
      } catch (Exception e) {}
    }else{
      id=Integer.parseInt(value);
    }
    return id;
  }

  public static void showNumbers(GameScene node){
    if (node.id==4001){
      ItemGrid grid=(ItemGrid)node.getEntity(4001);
      Item[] item=(Item[])((Vector)node.getAttached(0)).elementAt(grid.getCursorRow());
      String[] numbers=new String[item[3].getValue()];
      String[] digits={"\u4e00","\u4e8c","\u4e09","\u56db","\u4e94","\u516d","\u4e03","\u516b","\u4e5d"};
      for (int i=0;i<item[3].getValue();i++){
        numbers[i]=digits[i]+" \u7ebf";
      }
      ServerConnection.buildListMenu(numbers,node);
    }
  }

  private static void clearEntries(){
    GameManager.leaderInfo=null;
    // Walks backwards so removeElementAt never shifts an entry that has not been visited yet. The
    // active actor's own unit is never deselected here.
    for (int i=GameManager.groupMembers.size()-1;i>=0;i--){
      Item[] entry=(Item[])GameManager.groupMembers.elementAt(i);
      GameManager.groupMembers.removeElementAt(i);
      if (entry[0].getValue()!=GameManager.activeActor.getActorId()){
        Unit unit=GameManager.findUnit(entry[0].getValue());
        if (unit!=null) unit.deselect();
      }
    }
    GameStrings.initialized=false;
  }

  private static int averageValue(){
    int result=0;
    int size=GameManager.groupMembers.size();
    if (size!=0){
      int total=0;
      for (int i=0;i<size;i++){
        total+=((Item[])GameManager.groupMembers.elementAt(i))[2].getValue();
      }
      // Integer division truncates: values 7 and 8 average to 7. An empty group gives 0.
      result=total/size;
    }
    return result;
  }

  public static void handleMenu(GameScene node){
    String type=ServerConnection.loadBannerText(10);
    if (type.equals(GameStrings.menuLabels[41])){
      GameScene dialog=ScreenManager.showDialog(GameStrings.notices[428],GameStrings.notices[372],node.anchorX+4,-1,true,node,null);
      ((TextField)dialog.getEntity(1003)).setMode(4);
      ((TextField)dialog.getEntity(1003)).setMaxLength(13);
    } else if (type.equals(GameStrings.menuLabels[100].substring(0,2))){
      ServerConnection.showServerList("",false);
    }
  }
  public final void updateTitleState(GameScene node){
    ((ItemSlot)node.getEntity(45009)).setName(((ListBox)node.getEntity(45004)).getGroup()==0?GameStrings.notices[118]:GameStrings.notices[116]);
    this.battleState.syncGrid(node,45003,45004,0);
  }
  public final ItemGrid buildRows(GameScene node){
    byte group=(byte)((ListBox)node.getEntity(45004)).getGroup();
    ItemGrid grid;
    if (group==0){
      grid=null;
    }else{
      grid=(ItemGrid)node.getEntity(45003);
      grid.clearCells();
      if (GameManager.companionEntries.size()!=0){
        int size=GameManager.companionEntries.size();
        if (this.itemForms==null) this.itemForms=new Vector<>();
        this.itemForms.removeAllElements();
        // entry fields copied into each row, followed by the companion mode
        byte[] columns=new byte[5];
        columns[0]=1;
        columns[1]=3;
        columns[2]=4;
        columns[4]=7;
        for (int i=0;i<size;i++){
          Item[] entry=(Item[])GameManager.companionEntries.elementAt(i);
          // Each kept entry becomes exactly six consecutive elements in itemForms, in this order:
          // entry[1], entry[3], entry[4], entry[0] (or 0), entry[7], and the companion mode.
          if (group==0||entry[2].getValue()==group){
            for (int j=0;j<5;j++){
              // Entries with a nonzero entry[5] store companion id 0, so handleRowAction never
              // starts an action for them.
              if (j==3&&entry[5].getValue()!=0){
                this.itemForms.addElement(new IntValue(0));
              }else{
                this.itemForms.addElement(entry[columns[j]]);
              }
            }
            Companion companion=GameManager.findCompanion(entry[0].getValue());
            if (companion!=null){
              this.itemForms.addElement(new ByteMessage(companion.mode));
            }else{
              this.itemForms.addElement(new ByteMessage((byte)0));
            }
          }
        }
        // Returns null when the scene rejects the choice, and the grid is left cleared.
        if (!GameScene.setChoice(node,45003,45003,this.itemForms.size()>0)) return null;
        int cols=grid.getColumns();
        // Six elements per row, so 24 elements give 4 rows.
        int rowCount=this.itemForms.size()/6;
        grid.resize(rowCount*cols);
        int iconWidth=grid.getColumnWidth(0);
        int nameWidth=grid.getColumnWidth(1);
        for (int rowIdx=0;rowIdx<rowCount;rowIdx++){
          int rowStart=rowIdx*6;
          ItemSlot icon=new ItemSlot("",iconWidth,grid.getRowHeight(0),(byte)0);
          switch (((ByteMessage)this.itemForms.elementAt(rowStart+5)).value){
            case 1:
              icon.setModel(SpriteSheet.createAt(2020000,4));
              break;
            case 2:
              icon.setModel(SpriteSheet.createAt(2020000,3));
              break;
            case 3:
              icon.setModel(SpriteSheet.createAt(2020000,1));
              break;
            case 4:
              icon.setModel(SpriteSheet.createAt(2020000,0));
              break;
            default:
              break;
          }
          grid.addTextItem(icon,rowIdx*cols);
          // Element 0 of a row is the name, elements 1 and 2 are coordinates shown as "[x.y]", and
          // element 5 picks the icon.
          ItemSlot nameSlot=new ItemSlot(((StringValue)this.itemForms.elementAt(rowStart+0)).getString(),GameStrings.colorPalette[4],0);
          nameSlot.setPulse(4,false);
          nameSlot.setLayout(nameWidth,0);
          grid.addTextItem(nameSlot,rowIdx*cols+1);
          StringBuffer buffer=UiHelper.appendString((StringBuffer)null,"[");
          UiHelper.appendLong(buffer,((ByteMessage)this.itemForms.elementAt(rowStart+1)).value);
          UiHelper.appendString(buffer,".");
          // For example, coordinates 12 and 34 are shown as "[12.34]".
          UiHelper.appendLong(buffer,((ByteMessage)this.itemForms.elementAt(rowStart+2)).value);
          UiHelper.appendString(buffer,"]");
          grid.addTextItem(new ItemSlot(buffer.toString(),GameStrings.colorPalette[4],0),rowIdx*cols+2);
        }
        grid.onResize(0);
        return grid;
      }
      node.hideEntity(45003);
      grid=null;
    }
    return grid;
  }
  public final void handleRowAction(GameScene node){
    WindowWidget cell=GameScene.findEntity(node,45003,1000);
    if (node.id==45003){
      if (((ListBox)node.getEntity(45004)).getGroup()==0){
        Unit unit=GameManager.findUnit(cell.upAction);
        if (unit!=null){
          // Units carrying something get the full menu. Otherwise an even originY gives the short
          // three-entry menu.
          if (unit.getCarryCount()>0){
            ServerConnection.buildListMenu(new String[]{GameStrings.menuLabels[2],GameStrings.menuLabels[12],GameStrings.menuLabels[23],GameStrings.menuTexts[153],GameStrings.menuLabels[20],GameStrings.menuLabels[22],GameStrings.menuTexts[12]},node);
            return;
          }
          if ((MapView.getInstance().originY&1)==0){
            ServerConnection.buildListMenu(new String[]{GameStrings.menuLabels[2],GameStrings.menuLabels[12],GameStrings.menuLabels[20]},node);
            return;
          }
        }
        ServerConnection.buildListMenu(new String[]{GameStrings.menuLabels[2],GameStrings.menuLabels[12],GameStrings.menuTexts[153],GameStrings.menuLabels[20]},node);
      }else{
        ItemGrid grid=(ItemGrid)node.getEntity(45003);
        int row=grid.getCursorRow();
        // With flag 0x2000 the cursor row is relative to the visible window, so the scroll offset
        // turns it into an index into itemForms.
        if ((grid.flags&0x2000)!=0) row=grid.scrollState[0]+row;
        if (this.itemForms!=null&&this.itemForms.size()!=0){
          ByteMessage posX=(ByteMessage)this.itemForms.elementAt(row*6+1);
          ByteMessage posY=(ByteMessage)this.itemForms.elementAt(row*6+2);
          int companionId=((Item)this.itemForms.elementAt(row*6+3)).getValue();
          int effectId=((Item)this.itemForms.elementAt(row*6+4)).getValue();
          // An effect id of 0 falls back to the map's originX.
          GameManager.activeActor.showEffect(effectId==0?MapView.getInstance().originX:effectId,posX.value,posY.value,45);
          // An action starts only for rows with a real companion id, and only while the main panel
          // is open.
          if (companionId!=0&&MainScene.getInstance().isPanelOpen()){
            Companion companion=GameManager.findCompanion(companionId);
            if (companion!=null){
              GameManager.activeActor.setAction(1,(MapActor)companion,(Item[])null);
            }
          }
        }
      }
    }
  }
  public final void applyRename(GameScene node){
    String item=ServerConnection.loadBannerText(10);
    this.battleState.tryHandleCommand(node,GameScene.findEntity(node,45003,1000).upAction,GameScene.findEntity(node,45003,1001).getText(),item);
    // Window type 45 stays open only for menuLabels[2]. Every other choice closes it after the
    // command is handled.
    if (!item.equals(GameStrings.menuLabels[2])){
      ScreenManager.closeType(45);
    }
  }
  public final void applyTargetEffect(GameScene node){
    String item=ServerConnection.loadBannerText(10);
    if (item.equals("添加")){
      this.battleState.dispatchCommand(120<<16,node,0,null);
    }else if (item.equals("拆除")){
      node.setAttachment(3,new Item[0]);
    }
  }
  public final void showDetail(GameScene node){
    GameScene mapWnd=ScreenManager.findByType(93);
    String mode=GameScene.getLabel(mapWnd,93006);
    Item[] itemm=(Item[])this.battleState.getPendingPacket();
    int value=itemm[1].getValue();
    MapActor ent=(MapActor)node.getAttached(0);
    if (mode.equals("\u5efa\u7b51")){
      Companion actor=new Companion(value);
      actor.tileX=ent.tileX;
      actor.tileY=ent.tileY;
      // Pixel position is tile position times tile size, e.g. tile 3 with 16-pixel tiles gives 48.
      actor.pixelX=actor.tileX*MapView.tileWidth;
      actor.pixelY=actor.tileY*MapView.tileHeight;
      // Only the last two decimal digits select the animation. For example, 12345 gives 45, while
      // the marker branch uses the last three digits and gives 345.
      actor.setAnimation(value%100);
      node.setAttachment(2,actor);
    }else{
      Marker marker=new Marker();
      marker.setShape(value%1000,(byte)1,(byte)1);
      marker.tileX=ent.tileX;
      marker.tileY=ent.tileY;
      node.setAttachment(2,marker);
    }
    node.setAttachment(3,itemm);
    node.getAttachment(4).setSelected(0);
  }
}
