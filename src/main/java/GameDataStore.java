/*
 * Saves the static progress fields of GameCanvas into record 1 of the "HPGameSave" record store
 * and reads them back. Flags, level, scores, hero health, per-weapon ammo, grenades and rank
 * scores are written and read in one fixed order with DataOutputStream and DataInputStream.
 * loadGameData must run first on a new device, because it is the only method that creates the
 * store, and it gives the store an empty record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameDataStore
{
	public static void saveGameData()
	{	
		Log.log("saveGameData");
		byte[] buffer = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try
		{
			// The write order and field widths here must match the reads in loadGameData exactly.
			// The array lengths come from GameCanvas, so changing an array length changes the
			// record layout.
			dos.writeBoolean(GameCanvas.allTasksDone);
			dos.writeByte(GameCanvas.campaignLevel);
			dos.writeInt(GameCanvas.totalScore);
			dos.writeInt(GameCanvas.shootingScore);
			dos.writeInt(GameCanvas.killScore);
			dos.writeInt(GameCanvas.bossScore);
			dos.writeShort(GameCanvas.heroHp);
			for(int i=0 ; i<GameCanvas.weaponAmmo.length ; i++)
			{
				dos.writeShort(GameCanvas.weaponAmmo[i]);
			}
			dos.writeByte(GameCanvas.grenadeCount);
			for(int i=0 ; i<GameCanvas.rankScores.length ; i++)
			{
				dos.writeInt(GameCanvas.rankScores[i]);
			}
			buffer	=	baos.toByteArray();
			baos.close();
			dos.close();
			// The store is opened without creating it, so before loadGameData has created it this
			// throws, the outer catch logs the failure, and nothing is saved.
			RecordStore store = RecordStore.openRecordStore("HPGameSave", false);
			try
			{
				// Replaces record 1, the record that loadGameData adds on first run. If this fails
				// the store is still closed.
				store.setRecord(1, buffer, 0, buffer.length);
				Log.log("saveGameData OK!");
			}
			catch (Exception e)
			{
				System.out.println("saveGameData fail");
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			Log.log("saveGameData FAIL!");
			e.printStackTrace();
		}
	}
	
	public static void loadGameData()
	{
		Log.log("Now loadGameData!");
		RecordStore store = null;
		boolean storeFound = false;
		byte[] buffer = null;
		try
		{
			store = RecordStore.openRecordStore("HPGameSave", false);
			storeFound = true;
		}
		catch (RecordStoreNotFoundException e2)
		{
			// First run: create the store with an empty record; nothing is loaded.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			try
			{
				buffer = baos.toByteArray();
				baos.close();
				dos.close();
				store = RecordStore.openRecordStore("HPGameSave", true);
				store.addRecord(buffer, 0, buffer.length);
				store.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
		catch (RecordStoreException e2)
		{
		}
		
		Log.logBoolean(storeFound);
		if (storeFound)
		{	
			try
			{
				// getRecord returns null for a record with no data, which is the empty record
				// created on first run if no save has happened since.
				buffer = store.getRecord(1);
				if (buffer == null)
				{
					Log.log("buffer == null");
					return;
				}
				else
				{
					Log.log("buffer.length\t" + buffer.length);
				}
				ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
				DataInputStream dis = new DataInputStream(bais);
				// If the record is shorter than this layout, a read throws and is caught below:
				// fields read before that point keep their new values and later ones keep their
				// old ones.
				GameCanvas.allTasksDone = dis.readBoolean();
				Log.log("开启选关：" + GameCanvas.allTasksDone);
				GameCanvas.campaignLevel = dis.readByte();
				Log.log("保存关卡：" + GameCanvas.campaignLevel);
				GameCanvas.totalScore = dis.readInt();
				Log.log("游戏最高分：" + GameCanvas.totalScore);
				
				GameCanvas.shootingScore = dis.readInt();
				Log.log("射击得分：" + GameCanvas.shootingScore);
				GameCanvas.killScore = dis.readInt();
				Log.log("杀敌得分：" + GameCanvas.killScore);
				GameCanvas.bossScore = dis.readInt();
				Log.log("BOSS得分：" + GameCanvas.bossScore);
				
				GameCanvas.heroHp = dis.readShort();
				Log.log("主角生命：" + GameCanvas.heroHp);

				for(int i = 0; i < GameCanvas.weaponAmmo.length; i++)
				{
					GameCanvas.weaponAmmo[i] = dis.readShort();
					Log.log("保存子弹：" + i + "数量：" + GameCanvas.weaponAmmo[i]);
				}

				GameCanvas.grenadeCount = dis.readByte();
				for(int i = 0; i < GameCanvas.rankScores.length; i++)
				{
					GameCanvas.rankScores[i] = dis.readInt();
					Log.log("高分榜：" + i + "数量：" + GameCanvas.rankScores[i]);
				}

				bais.close();
				dis.close();
				Log.log("loadGameData OK!");
			}
			catch (Exception e) 
			{
				Log.log("loadGameData FAIL!");
				e.printStackTrace();
			}
			try
			{
				// Closed whether or not the read succeeded.
				store.closeRecordStore();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
