/*
 * Static state shared across the app through accessors. Two boolean flags follow a set, poll and
 * clear pattern, so a reader can tell when new data or a new battery reading has arrived. Tire
 * values are held for positions 0 to 3 and OBD-II error bytes for positions 0 to 9. Indexed
 * accessors check bounds: an out-of-range write is ignored and an out-of-range read returns 0.
 */
package atbs.iTpms.ble;

public class Constants {

	/**
	 * Raised with setnewreceived and lowered with clearnewreceived after the reader has handled
	 * it.
	 */
	private static boolean newreceived = false;
	private static boolean Batterystatus = false;
	private static int CarBattery = 0;
	private static int[] TruckIDs = new int[14];
	private static int[] carIDs = new int[4];
	private static int[] MotoIDs = new int[2];
	private static int[] Moto12IDs = new int[3];
	private static int[] Moto21IDs = new int[3];
	private static int TirePos;
	private static long[] TpmsData = new long[4];
	private static byte[] OBDIIerr = new byte[10];
	public static boolean isnewreceived(){return newreceived;}
	public static void clearnewreceived(){newreceived = false;}
	public static void setnewreceived(){newreceived = true;}
	public static boolean isnewBattery(){return Batterystatus;}
	public static void clearBattery(){Batterystatus = false;}
	public static void setBattery(){Batterystatus = true;}
	public static void putTpmsData(int position,long data){if((position<4)&&(position>=0))
		TpmsData[position]=data;}
	/**
	 * For example, getTpmsData(4) returns 0, the same as a stored zero, so a caller cannot tell
	 * the two apart.
	 */
	public static long getTpmsData(int position){return ((position<4)&&(position>=0))?TpmsData[position]:0;}
	public static void putOBDIIerr(int position,byte data){if((position<10)&&(position>=0))
		OBDIIerr[position]=data;}
	public static byte getOBDIIerr(int position){return ((position<10)&&(position>=0))?OBDIIerr[position]:(byte)0;}
	/**
	 * No range check, unlike the indexed accessors, so any int is stored as given.
	 */
	public static void putpos(int data){TirePos = data;}
	public static int getpos(){return TirePos;}
	public static void putCarBattery(int data){CarBattery = data;}
	public static int getCarBattery(){return CarBattery;}


}
