/*
 * Runs the client's server session and a set of static helpers that the game calls from elsewhere.
 * A single lazily created instance owns two links: a primary PacketLink and a secondary link,
 * whose type follows connectionType. Saved records read by load wait in a queue until flushPending
 * hands them to PacketDispatcher. checkTimeouts and tick are driven from outside: they ping idle
 * links, send periodic keepalive and status packets, and close both links after repeated silence.
 * The remaining static methods build the stacked list-menu panels (screen types 28 to 30), route
 * taps on map units, and save or restore slot lists and settings as pipe-separated text in
 * RecordStore.
 */
package work.mainmy;

import app.model.ByteMessage;
import engine.core.Connection;
import app.model.IntValue;
import app.model.Item;
import app.model.NumberValue;
import app.model.PacketBuilder;
import engine.core.PacketLink;
import engine.core.RecordStore;
import engine.core.SocketLink;
import app.model.StringValue;
import app.model.UiHelper;
import app.model.ZipReader;
import app.item.Sprite;
import ext.lookup.api.LookupResult;
import work.tables.GameStrings;
import work.tables.Loadable;
import work.tables.SoundManager;
import work.widget.GameScene;
import work.widget.ListBox;
import work.widget.ScreenManager;
import work.widget.Widget;
import work.actor.MapActor;
import work.actor.MapView;
import work.actor.Companion;
import work.actor.ItemTags;
import work.actor.Creature;
import work.actor.AutoWalker;
import work.actor.SessionState;
import work.actor.Unit;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public final class ServerConnection implements Loadable{
	private static ServerConnection instance;
	public static long sessionTime;
	public static boolean useFlatStream=true;
	private static boolean startFailed=false;
	private static byte phase=0;
	public static boolean initialized=false;
	public static boolean enabled=true;
	/**
	 * Counts the pings sent by checkTimeouts after long idle periods; once it exceeds 2, the next
	 * idle period closes both links.
	 */
	private static byte retryCount;
	/**
	 * Starts at class load, so the first keepalive in checkTimeouts goes out about 30 seconds
	 * after that.
	 */
	private static long lastPingTime=System.currentTimeMillis();
	/**
	 * Set the first time checkActivation starts a lookup; while it is true, later calls return
	 * before sending anything.
	 */
	private static boolean lookupInProgress=false;
	public Connection secondaryLink=null;
	public boolean disconnected;
	public Connection primaryLink=null;
	public static byte state=0;
	private static byte[] lookupKey={};
	/**
	 * Incremented by tick; it wraps after 351 calls.
	 */
	private int tickCount=0;
	/**
	 * FIFO queue of SavedRecord objects filled by load and drained by flushPending.
	 */
	private Vector pendingMessages;
	public static byte connectionType=0;
	/**
	 * Bit set written by setFlag; isFlagSet tests bit 16384.
	 */
	private int flags=0;
	private int timeout=20;
	/**
	 * Clears the disconnected mark that checkTimeouts sets and drops the MapView singleton, so the
	 * next session starts with a fresh map.
	 */
	public final void reset()
	{
		disconnected=false;
		MapView.clearInstance();
	}
	@Override
	public final void setStyle(String style, String canvasId, int a, int b, int c)
	{
	}
	@Override
	public final void load(DataInputStream data)throws IOException
	{
		// In flat mode, or when connectionType is 0, the stream holds a one-byte count followed by
		// framed records; otherwise it holds exactly one record that SavedRecord parses itself.
		if(useFlatStream||connectionType==0)
		{
			int recordCount=data.read();
			for(int i=0; i<recordCount; i++)
			{
				// each record carries a two-byte length that includes the length field itself
				int high=data.read();
				int low=data.read();
				// read returns -1 at end of stream, so a negative OR of the two bytes means the
				// stream ended inside a length field.
				if((high|low)<0)
				{
					throw new EOFException();
				}
				// For example, bytes 0x00 and 0x0A give 10-2 = 8 payload bytes; a stored length of
				// 0 or 1 gives a negative value and is rejected below.
				int length=((high<<8)|low)-2;
				if(length<0)
				{
					throw new IOException("invalid record length");
				}
				byte[] buffer=new byte[length];
				PacketLink.readFully(data, buffer);
				byte[] decompressed=PacketLink.decodeFrame(buffer);
				SavedRecord record=new SavedRecord(decompressed);
				this.pendingMessages.addElement(record);
			}
			// Runs only after all records have been queued, and only on this framed path.
			GameView.soundOn=0;
		}
		else
		{
			SavedRecord record=new SavedRecord(data);
			this.pendingMessages.addElement(record);
		}
	}
	@Override
	public final void configure(int id, Widget widget)
	{
	}
	/**
	 * Creates the instance on first use. The constructor reads the startup archive before the
	 * queue exists.
	 */
	public static ServerConnection getInstance()
	{
		if(instance==null)
		{
			instance=new ServerConnection();
		}
		return instance;
	}
	public ServerConnection()
	{
		loadStartupConfig();
		pendingMessages=new Vector();
	}
	/**
	 * A true state clears the masked bits and a false state sets them.
	 */
	public final void setFlag(int mask, boolean state)
	{
		if(state)
		{
			this.flags&= ~mask;
		}
		else
		{
			this.flags|=mask;
		}
	}
	/**
	 * PacketDispatcher is built with this connection after both links are attached. The method
	 * always returns true.
	 */
	public final boolean openConnections()
	{
		this.primaryLink=new PacketLink();
		this.primaryLink.attach(this);
		this.secondaryLink=new SocketLink();
		this.secondaryLink.attach(this);
		new PacketDispatcher(this);
		return true;
	}
	/**
	 * Closes any existing secondary link, then makes a new one whose type matches the current
	 * connectionType: PacketLink for 0, SocketLink otherwise.
	 */
	public final void switchLink()
	{
		if(this.secondaryLink!=null)
		{
			this.secondaryLink.close();
			this.secondaryLink=null;
		}
		if(connectionType==0)
		{
			this.secondaryLink=new PacketLink();
			this.secondaryLink.attach(this);
		}
		else
		{
			this.secondaryLink=new SocketLink();
			this.secondaryLink.attach(this);
		}
	}
	// probes the runtime and reports any non-zero result to the server
	public static final int checkEnvironment()
	{
		// Each probe can only raise the score. The report packet (command 1311, subtype 8) is sent
		// only when some probe hit.
		int score=0;
		try
		{
			if(Class.forName(new String(new byte[] {}))!=null)
			{
				score=1;
			}
		}
		catch(Exception e)
		{
		}
		if(score==0)
		{
			try
			{
				if(Class.forName(new String(new byte[] {}))!=null)
				{
					score=2;
				}
			}
			catch(Exception e)
			{
			}
		}
		if(score==0)
		{
			long probe=8888888L;
			if(Runtime.getRuntime().totalMemory()==probe)
			{
				score|=4;
			}
		}
		if(score!=0)
		{
			PacketBuilder pb=new PacketBuilder();
			pb.writeCommand(1311);
			pb.writeByte(8);
			pb.writeInt(score);
			getInstance().sendToSecondary(pb.build());
		}
		return score;
	}
	/**
	 * Does nothing when the link is null. Send exceptions are swallowed, so callers cannot tell
	 * whether the data went out.
	 */
	public final void sendToPrimary(byte[] data)
	{
		if(this.primaryLink!=null)
		{
			try
			{
				this.primaryLink.send(data);
			}
			catch(Exception e)
			{
			}
		}
	}
	public final void sendToSecondary(byte[] data)
	{
		if(this.secondaryLink!=null)
		{
			try
			{
				this.secondaryLink.send(data);
			}
			catch(Exception e)
			{
			}
		}
	}
	/**
	 * The lookup runs at most once, guarded by lookupInProgress. A non-null result marks
	 * linkStatus as 2, and the result is stored even when it is null.
	 */
	private static void checkActivation()
	{
		if(PacketLink.linkStatus!=2)
		{
			if(lookupInProgress)
			{
				return;
			}
			lookupInProgress=true;
			LookupResult checker=Connection.lookup(new String(lookupKey));
			if(checker!=null)
			{
				PacketLink.linkStatus=2;
			}
			Connection.store(checker);
		}
		// Reports the current linkStatus with command 1074 over the secondary link.
		PacketBuilder p=new PacketBuilder();
		p.writeCommand(1074);
		p.writeByte(PacketLink.linkStatus);
		getInstance().sendToSecondary(p.build());
	}
	public final void shutdown()
	{
		GameView.running=true;
		GameView.gameThread=null;
		MyMidlet.gameView=null;
		SessionState.resetSession(true);
		if(this.primaryLink!=null)
		{
			this.primaryLink.close();
			this.primaryLink=null;
		}
		if(this.secondaryLink!=null)
		{
			this.secondaryLink.close();
			this.secondaryLink=null;
		}
	}
	/**
	 * Sends command 1311 with subtype 7 on every 351st call: the counter must pass 350 before it
	 * resets.
	 */
	public final void tick()
	{
		this.tickCount++;
		if(this.tickCount>350)
		{
			this.tickCount=0;
			ParamList.getInstance();
			ParamList.send(1311, new ByteMessage((byte)7));
		}
	}
	public final void checkTimeouts()
	{
		try
		{
			// The timestamp is refreshed before the early return, so other code reading
			// UiHelper.startTime sees the current time even while disconnected.
			UiHelper.startTime=System.currentTimeMillis();
			if(this.secondaryLink==null||this.disconnected)
			{
				return;
			}
			// Nothing else here runs unless bit 1 is set on the secondary link's flags.
			if((this.secondaryLink.flags&1)!=0)
			{
				if(connectionType==0)
				{
					if(Connection.linkMode!=0)
					{
						// After 50 seconds without activity, the first three idle periods each
						// send a ping and restart the idle clock. The fourth, when retryCount is
						// 3, closes and resets both links and marks the connection disconnected.
						if(UiHelper.startTime-this.secondaryLink.lastActivity>=50000L)
						{
							if(retryCount>2)
							{
								if(this.primaryLink!=null)
								{
									this.primaryLink.close();
									this.primaryLink.reset();
								}
								if(this.secondaryLink!=null)
								{
									this.secondaryLink.close();
									this.secondaryLink.reset();
									this.secondaryLink.flags|=4;
									this.disconnected=true;
								}
							}
							else
							{
								if(this.secondaryLink!=null)
								{
									this.secondaryLink.ping();
									this.secondaryLink.lastActivity=UiHelper.startTime;
								}
								retryCount++;
							}
						}
					}
				}
				// Every 30 seconds, sends a keepalive carrying the time modulo 10^9, then re-runs
				// the activation report.
				if(UiHelper.startTime-lastPingTime>30000L)
				{
					lastPingTime=UiHelper.startTime;
					ParamList.getInstance();
					ParamList.send(1311, new ByteMessage((byte)0), new IntValue((int)(lastPingTime%1000000000L)));
					checkActivation();
				}
			}
		}
		catch(Exception e)
		{
		}
	}
	/**
	 * Reads the "start.o" archive. The first entry is returned as text and the second becomes
	 * GameStrings.maxPlayers; the loop reads nothing at later counts. An empty archive sets
	 * startFailed, and any exception leaves the text read so far.
	 */
	public static String loadStartupConfig()
	{
		String data="";
		try
		{
			ZipReader zip=new ZipReader("start.o");
			if(!zip.isEmpty())
			{
				int count=0;
				while(zip.hasNext())
				{
					if(++count==1)
					{
						data+=zip.readString();
					}
					if(count==2)
					{
						GameStrings.maxPlayers=zip.readInt();
					}
				}
			}
			else
			{
				startFailed=true;
			}
		}
		catch(Exception e)
		{
		}
		return data;
	}
	/**
	 * Handles a tap on a map unit and returns whether it was consumed. SessionState.activePlayer
	 * must be non-null. The player's pending type-1 action is ended on every non-null call,
	 * whichever branch ran.
	 */
	public static boolean handleIncoming(MapActor unit)
	{
		boolean handled=false;
		if(unit!=null)
		{
			// When the player has pending type-1 action arguments, the tap is treated as choosing
			// a battle target. Element 3 picks result variant 1 if it is a ByteMessage and 2
			// otherwise; elements 1 and 2 supply the values.
			Item[] context=SessionState.activePlayer.getActionArgsIf(1);
			if(context!=null)
			{
				if(BattleController.checkTargetValid(context, unit, true))
				{
					BattleController.applyMoveRecord(SessionState.activePlayer, unit, context);
					BattleController.applyMoveResult(context[3] instanceof ByteMessage?1:2, SessionState.activePlayer, unit, context[1].getValue(), context[2].getValue(), 0, 0);
					handled=true;
				}
			}
			else
			{
				switch(unit.kind)
				{
				case 2:
					Creature ownedUnit=(Creature)unit;
					// A creature whose state equals the player's id opens the pet dialog. Any
					// other creature is sent to the server as command 1127, subtype 33.
					int stateValue=ownedUnit.getState();
					if(stateValue==SessionState.activePlayer.getActorId())
					{
						Dialogs.getInstance();
						Dialogs.createPetPropertyDialog(0, unit.getActorId());
					}
					else
					{
						ParamList.getInstance();
						ParamList.send(1127, new ByteMessage((byte)33), new IntValue(unit.getActorId()));
					}
					handled=true;
					break;
				case 8:
					MainScene.getInstance();
					MainScene.pendingText=unit.getLabel();
					MainScene.frameTotal=unit.getActorId();
					Companion companion=(Companion)unit;
					// The companion's label and id are stored on MainScene before its queue
					// advances. Only the listed slot values send a selection with the companion's
					// tile position, although busy is set for every slot.
					int slot=companion.advanceQueue();
					GameView.setBusy(true, false);
					switch(slot)
					{
					case 1:
					case 2:
					case 3:
					case 9:
					case 10:
					case 38:
					case 200:
					case 201:
					case 204:
						PacketDispatcher.sendSelection(companion.getActorId(), companion.tileX, companion.tileY);
						break;
					}
					handled=true;
					break;
				case 64:
					handled=false;
					break;
				}
			}
			SessionState.activePlayer.endAction(1);
		}
		return handled;
	}
	/**
	 * Each record is removed before it is dispatched, so if a handler throws, that record is not
	 * retried and the rest stay queued; the method then returns false. Null entries are dropped.
	 * The return value is true whenever the queue was non-empty at the start.
	 */
	public final boolean flushPending()
	{
		try
		{
			if(this.pendingMessages.size()>0)
			{
				while(this.pendingMessages.size()!=0)
				{
					if(this.pendingMessages.elementAt(0)!=null)
					{
						SavedRecord msg=(SavedRecord)this.pendingMessages.elementAt(0);
						this.pendingMessages.removeElementAt(0);
						PacketDispatcher.handlePacket(msg);
					}
					else
					{
						this.pendingMessages.removeElementAt(0);
					}
				}
				return true;
			}
			return false;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	/**
	 * Opens menu level index as screen type 28+index and records the caller's type in
	 * GameStrings.offsetX for dispatchPanel. An anchor of -2 centres the menu. At index > 0, an
	 * anchorX of -1 aligns with the parent's first item, and any other value places the menu
	 * beside the parent's item -1.
	 */
	public static GameScene buildMenuPanel(int anchorX, int anchorY, int columns, int index, String[] labels, GameScene caller)
	{
		int itemWidth=45;
		for(int m=0; m<labels.length; m++)
		{
			if(itemWidth-30<GameScene.font.stringWidth(labels[m]))
			{
				itemWidth=GameScene.font.stringWidth(labels[m])+30;
			}
		}
		GameStrings.offsetX=caller.getItemId()/1000;
		GameScene scene=ScreenManager.create(index+28);
		scene.itemId+=index*1000;
		ListBox lb=(ListBox)scene.getEntity(28001);
		lb.setStyle(68, true);
		int old=0;
		for(int s=0; s<labels.length; s++)
		{
			if(labels[s].equals(""))
			{
				continue;
			}
			old++;
		}
		// Only non-empty labels count toward rows, rounded up: 5 labels in 2 columns give 3 rows,
		// or 168 px of height.
		int rowCount=old/columns;
		if(old%columns>0)
		{
			rowCount++;
		}
		itemWidth+=30;
		lb.setItemSize(itemWidth, 56);
		lb.width=columns*itemWidth;
		lb.height=rowCount*56;
		lb.setItems(labels);
		if(index>0)
		{
			GameScene parentScene=ScreenManager.findByType(index+28-1);
			ListBox parentMenu=(ListBox)parentScene.focus;
			if(anchorX==-1)
			{
				anchorX=parentMenu.getItemX(0);
				anchorY=parentMenu.getItemY(0);
			}
			else if(anchorX!=-2)
			{
				anchorX=parentMenu.getItemX(-1)+(parentMenu.itemWidth>>1)+10;
				anchorY=parentMenu.getItemY(-1);
			}
		}
		ListBox.buildIcons(lb);
		if(anchorX==-2||anchorY==-2)
		{
			anchorX=(GameView.screenWidth-lb.width)/2;
			anchorY=(GameView.screenHeight-lb.height)/2;
		}
		else if(anchorY<5)
		{
			// An anchorY below 5 places the menu just above the bottom layout band, at
			// layoutBounds[4] plus 3 px of margin.
			anchorY=GameView.screenHeight-lb.height-(UiHelper.layoutBounds[4]+3);
		}
		// A menu that overflows the right edge flips to the left of the anchor, and is centred if
		// that goes negative. The bottom keeps a 20 px margin in the same way.
		if(lb.width+anchorX>GameView.screenWidth)
		{
			anchorX-=lb.width;
			if(anchorX<0)
			{
				anchorX=(GameView.screenWidth>>1)-(lb.width>>1);
			}
		}
		if(lb.height+anchorY>GameView.screenHeight-20)
		{
			anchorY=GameView.screenHeight-20-lb.height;
			if(anchorY<0)
			{
				anchorY=(GameView.screenHeight>>1)-(lb.height>>1);
			}
		}
		lb.resetScroll();
		lb.x=(short)anchorX;
		lb.y=(short)anchorY;
		scene.setCurrent(28001);
		return scene;
	}
	public static GameScene buildListMenu(String[] labels, GameScene caller)
	{
		Widget widget=caller.getEntity(caller.upAction);
		int centerX=widget.getCenterX();
		int centerY=widget.getCenterY();
		// Six or more labels switch the menu to two columns, anchored at the centre of the
		// caller's upAction widget.
		int columns=labels.length>=6?2:1;
		return buildMenuPanel(centerX, centerY, columns, 0, labels, caller);
	}
	public static void showErrorDialog(int level, String detail)
	{
		GameView.setBusy(true, false);
		ParamList.getInstance();
		// Sends command 1019 with subtype 10, the level and the detail text after marking the view
		// busy.
		ParamList.send(1019, new NumberValue((short)10), new IntValue(level), new StringValue(detail));
	}
	public static void retryLastRequest()
	{
		AutoWalker local=SessionState.activePlayer;
		if(local!=null)
		{
			connectToServer(local);
		}
	}
	/**
	 * Resets and closes the secondary link and clears its flags. It then shows screen 2 with
	 * either a three-choice dialog, when retry is allowed, or a plain message, when the text is
	 * non-empty. The session is reset after that.
	 */
	public static void showServerList(String data, boolean allowRetry)
	{
		GameView.setBusy(false, false);
		if(getInstance().secondaryLink!=null)
		{
			getInstance().secondaryLink.reset();
			getInstance().secondaryLink.close();
			getInstance().secondaryLink.flags=0;
		}
		ScreenManager.clearTransient();
		GameScene scene=ScreenManager.show(2, (byte)2, new GameScene());
		String[] choices={GameStrings.notices[351], GameStrings.notices[352], GameStrings.pathSuffixes[4]};
		if(allowRetry)
		{
			ScreenManager.showDialog(data, "", scene.itemId+4, -1, false, scene, choices);
		}
		else if(!data.equals(""))
		{
			ScreenManager.showMessage(data);
		}
		SessionState.resetSession(true);
		getInstance().reset();
	}
	public static void saveLists()
	{
		try
		{
			// The first slot is written as a number and the rest through toString. This matches
			// loadLists, which reads slots 1 and 5 as strings and all others as integers.
			StringBuffer buffer=UiHelper.appendLong((StringBuffer)null, (long)MainScene.slotItems[0].getValue());
			for(int i=1; i<MainScene.slotItems.length; i++)
			{
				UiHelper.appendString(buffer, "|");
				UiHelper.appendString(buffer, MainScene.slotItems[i].toString());
			}
			RecordStore.write(GameStrings.autoAddPrefKey, 1, buffer.toString());
		}
		catch(Exception e)
		{
		}
	}
	public static void loadLists()
	{
		// A missing record fills every slot with 0, or with an empty string for slots 1 and 5. A
		// stored entry that does not parse as an integer throws out of this method.
		String buffer=RecordStore.read(GameStrings.autoAddPrefKey, 1);
		if(buffer!=null)
		{
			String[] parts=UiHelper.splitString(buffer, "|");
			for(int i=0; i<parts.length; i++)
			{
				if(i!=1&&i!=5)
				{
					MainScene.slotItems[i]=new IntValue(Integer.parseInt(parts[i]));
				}
				else
				{
					MainScene.slotItems[i]=new StringValue(parts[i]);
				}
			}
		}
		else
		{
			for(int i=0; i<MainScene.slotItems.length; i++)
			{
				if(i!=1&&i!=5)
				{
					MainScene.slotItems[i]=new IntValue(0);
				}
				else
				{
					MainScene.slotItems[i]=new StringValue("");
				}
			}
		}
	}
	/**
	 * Slot 3 is treated as slot 1 and marked active, while slot 1 itself marks the sprites
	 * inactive through flag 2. The label key is baseIndex*100+slot, plus 10000 when baseIndex is 0
	 * or 1 and the first sub-sprite exists: baseIndex 1, slot 2 gives 10102. The method returns 0
	 * when the main sprite is null or no label is found.
	 */
	public static int readConfigValue(int baseIndex, int slot, Sprite mainSprite, Sprite[] subSprites)
	{
		int value=0;
		if(mainSprite==null)
		{
			return value;
		}
		boolean inactive=false;
		if(3==slot)
		{
			slot=1;
		}
		else if(1==slot)
		{
			inactive=true;
		}
		mainSprite.setFlag(2, inactive);
		int extra=0;
		if(subSprites!=null)
		{
			for(int i=0; i<subSprites.length; i++)
			{
				if(subSprites[i]==null)
				{
					continue;
				}
				subSprites[i].setFlag(2, inactive);
			}
			if((baseIndex==0||baseIndex==1)&&subSprites[0]!=null)
			{
				extra=10000;
			}
		}
		String s=mainSprite.getLabel(extra+(baseIndex*100+slot));
		if(s!=null)
		{
			value=Integer.parseInt(s);
		}
		else
		{
			// indices 20..61 share the labels of 20 or 21 depending on parity
			if(baseIndex>=20&&baseIndex<=61)
			{
				// For example, baseIndex 35 and slot 2 fall back to key 2102, and baseIndex 34
				// falls back to 2002.
				String sharedLabel=mainSprite.getLabel(((baseIndex%2)+20)*100+slot);
				if(sharedLabel!=null)
				{
					value=Integer.parseInt(sharedLabel);
					return value;
				}
			}
			// The last fallback is the bare slot number as the key.
			String defaultLabel=mainSprite.getLabel(slot);
			if(defaultLabel!=null)
			{
				value=Integer.parseInt(defaultLabel);
			}
		}
		return value;
	}
	public static void clearPanels()
	{
		// Closes all three menu levels, screen types 28, 29 and 30.
		for(int i=0; i<3; i++)
		{
			ScreenManager.closeType(i+28);
		}
	}
	public static void showScrollMenu(String[] labels, GameScene caller)
	{
		if(labels==null)
		{
			return;
		}
		// Prefers the level-1 panel over level 0. A panel whose itemId/1000 is 28 makes the new
		// menu level 1, which is screen type 29.
		GameScene attached=ScreenManager.findByType(28);
		GameScene alt=ScreenManager.findByType(29);
		if(alt!=null)
		{
			attached=alt;
		}
		if(attached!=null)
		{
			buildMenuPanel(0, 0, 1, attached.itemId/1000-27, labels, caller);
		}
	}
	public static String loadBannerText(int panelId)
	{
		GameScene target=null;
		// Searches from the deepest level down, so the text comes from the topmost open panel, or
		// is empty when none is open. A panelId of 10 or more also closes every panel.
		for(int t=2; t>=0; t--)
		{
			if((target=ScreenManager.findByType(28+t))!=null)
			{
				break;
			}
		}
		String text=target!=null?target.getEntity(28001).getText():"";
		if(panelId>=10)
		{
			clearPanels();
		}
		return text;
	}
	public static void saveSettings()
	{
		try
		{
			// Writes 18 pipe-separated fields. Their order must match the part indices read in
			// loadSettings.
			StringBuffer sb=UiHelper.appendLong((StringBuffer)null, (long)MainScene.menuMode);
			UiHelper.appendString(sb, "|");
			UiHelper.appendLong(sb, Dialogs.enabled?1:0);
			UiHelper.appendString(sb, "|");
			UiHelper.appendLong(sb, MainScene.showDebug?1:0);
			UiHelper.appendString(sb, "|");
			UiHelper.appendLong(sb, MainScene.showHud?1:0);
			UiHelper.appendString(sb, "|");
			UiHelper.appendLong(sb, MainScene.flagBits);
			UiHelper.appendString(sb, "|");
			UiHelper.appendLong(sb, AutoWalker.moveFlags);
			UiHelper.appendString(sb, "|");
			UiHelper.appendLong(sb, MainScene.showChat?1:0);
			UiHelper.appendString(sb, "|");
			UiHelper.appendLong(sb, MainScene.maxSlots);
			UiHelper.appendString(sb, "|");
			UiHelper.appendLong(sb, MainScene.lastSlotIndex);
			UiHelper.appendString(sb, "|");
			UiHelper.appendLong(sb, MapActor.kindFlag);
			UiHelper.appendString(sb, "|");
			UiHelper.appendLong(sb, MapActor.gemIndex);
			UiHelper.appendString(sb, "|");
			UiHelper.appendLong(sb, MainScene.showMinimap?1:0);
			UiHelper.appendString(sb, "|");
			UiHelper.appendLong(sb, UiHelper.mode);
			UiHelper.appendString(sb, "|");
			UiHelper.appendLong(sb, SessionState.turnMode);
			UiHelper.appendString(sb, "|");
			UiHelper.appendLong(sb, MainScene.speedLevel);
			UiHelper.appendString(sb, "|");
			UiHelper.appendLong(sb, AutoWalker.autoRun?1:0);
			UiHelper.appendString(sb, "|");
			UiHelper.appendLong(sb, SoundManager.isEnabled(1)?1:0);
			UiHelper.appendString(sb, "|");
			UiHelper.appendLong(sb, SoundManager.isEnabled(2)?1:0);
			UiHelper.appendString(sb, "|");
			RecordStore.write(GameStrings.systemSetPrefKey, 1, sb.toString());
		}
		catch(Exception e)
		{
		}
	}
	public static void loadSettings()
	{
		try
		{
			// A parse failure or a missing part jumps to the catch, which rewrites the record from
			// the values currently in memory.
			String data=RecordStore.read(GameStrings.systemSetPrefKey, 1);
			if(data!=null)
			{
				String[] parts=UiHelper.splitString(data, "|");
				MainScene.menuMode=Integer.parseInt(parts[0]);
				Dialogs.enabled=parts[1].equals("1");
				MainScene.showDebug=parts[2].equals("1");
				MainScene.showHud=parts[3].equals("1");
				MainScene.flagBits=Integer.parseInt(parts[4]);
				AutoWalker.moveFlags=Integer.parseInt(parts[5]);
				MainScene.showChat=parts[6].equals("1");
				MainScene.maxSlots=Integer.parseInt(parts[7]);
				MainScene.lastSlotIndex=Integer.parseInt(parts[8]);
				MapActor.kindFlag=(byte)Integer.parseInt(parts[9]);
				MapActor.gemIndex=Integer.parseInt(parts[10]);
				MainScene.showMinimap=parts[11].equals("1");
				UiHelper.mode=(byte)Integer.parseInt(parts[12]);
				SessionState.turnMode=(byte)Integer.parseInt(parts[13]);
				MainScene.speedLevel=(byte)Integer.parseInt(parts[14]);
				AutoWalker.autoRun=parts[15].equals("1");
				SoundManager.setEnabled(1, parts[16].equals("1"));
				SoundManager.setEnabled(2, parts[17].equals("1"));
			}
		}
		catch(Exception ex)
		{
			saveSettings();
		}
		// Any lastSlotIndex other than -1 overrides maxSlots, whether it was just loaded or
		// already held.
		if(MainScene.lastSlotIndex!=-1)
		{
			MainScene.maxSlots=MainScene.lastSlotIndex;
		}
		MainScene.getInstance();
	}
	// builds "a.b.c.d:port" from the numbers stored in connect_b.o
	public static String buildServerUrl(String prefix, boolean addPrefix)
	{
		String data="";
		try
		{
			ZipReader zip=new ZipReader(new StringBuilder(String.valueOf(GameStrings.pathSuffixes[0])).append("connect_b.o").toString());
			int idx=0;
			while(zip.hasNext())
			{
				data+=Integer.toString(zip.readInt());
				if(idx==3)
				{
					data+=":";
				}
				else if(idx<3)
				{
					data+=".";
				}
				idx++;
			}
		}
		catch(Exception e)
		{
		}
		if(!data.equals(""))
		{
			if(addPrefix)
			{
				data=prefix+data;
			}
		}
		else if(addPrefix)
		{
			// The fixed fallback is used without the prefix. With addPrefix false, a missing
			// archive yields an empty string.
			data="http://account.server.example:15012";
		}
		else
		{
			data="";
		}
		return data;
	}
	public static void sendRequest(ItemTags event, int data)
	{
		GameView.setBusy(true, false);
		PacketDispatcher.sendBattleAction((short)3, event.code, data, (byte)-2);
	}
	public final boolean isFlagSet()
	{
		return(this.flags&16384)!=0;
	}
	public static int getPanelValue(int panelId)
	{
		// panelId%10 selects the level: 11 reads screen type 29, then closes every panel because
		// 11 is 10 or more. The result is -1 when that level is not open.
		GameScene panel=ScreenManager.findByType(panelId%10+28);
		int result=panel!=null?((ListBox)panel.getEntity(28001)).getGroup():-1;
		if(panelId>=10)
		{
			clearPanels();
		}
		return result;
	}
	public static void dispatchPanel(GameScene panel)
	{
		// Sends the panel to the screen type recorded by buildMenuPanel, using a fixed configure
		// id. When that screen is missing or the panel has no screen, only the panel is closed.
		GameScene target=ScreenManager.findByType(GameStrings.offsetX);
		if(target!=null&&panel.screen!=null)
		{
			if(GameStrings.offsetX==3)
			{
				((MainScene)target).configure(1789450000, panel);
			}
			else
			{
				target.configure(1789450000, panel);
			}
		}
		else
		{
			ScreenManager.closeType(panel.itemId/1000);
		}
	}
	public static GameScene buildListPanel(int posX, int posY, String[] items, GameScene caller, int[] colorValues)
	{
		// Always uses two columns and style 1024 with no icons. Colours are applied only when
		// given.
		int columns=2;
		GameScene form=buildMenuPanel(posX, posY, columns, 0, items, caller);
		ListBox lb=(ListBox)form.getEntity(28001);
		lb.setStyle(1024, true);
		lb.setIcons((work.tables.Sprite[])null);
		if(colorValues!=null)
		{
			lb.setColors(colorValues);
		}
		return form;
	}
	/**
	 * Does nothing and returns false unless the player has moved. Otherwise it reports the
	 * position packed as moveStyle*1000000 + tileX*1000 + tileY: style 2 at tile 15,40 gives
	 * 2015040.
	 */
	public static boolean connectToServer(AutoWalker local)
	{
		if(local.hasMovedSince(true))
		{
			ParamList.getInstance();
			ParamList.send(1005, new IntValue(local.getActorId()), new IntValue(local.moveStyle*1000000+0+local.tileX*1000+local.tileY), new IntValue(MapView.getInstance().originX));
			byte tileX=local.tileX;
			byte tileY=local.tileY;
			int i=0;
			// drop world objects farther than 18 tiles from the player
			while(i<SessionState.buildings.size())
			{
				Unit obj=(Unit)SessionState.buildings.elementAt(i);
				if(Math.abs(tileX-obj.tileX)<=18&&Math.abs(tileY-obj.tileY)<=18)
				{
					i++;
					continue;
				}
				SessionState.removeUnit(obj.getActorId(), obj);
			}
			// The first successful call also sends the activation report once.
			if(!initialized)
			{
				initialized=true;
				checkActivation();
			}
			return true;
		}
		return false;
	}
}
