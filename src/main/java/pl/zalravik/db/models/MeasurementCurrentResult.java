package pl.zalravik.db.models;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.RealmClass;

import java.util.Locale;

import app.bytes.BitUtils;

/**
 * Each of the is...() getters reads one bit of flags, with bit 0 as the lowest.
 */
@RealmClass
public class MeasurementCurrentResult extends RealmObject
{
	public static final String C_DATE         = "date";
	public static final String C_FLAGS        = "flags";
	public static final String C_ELAPSED_TIME = "elapsedTime";

	public int                type;
	public long               date;
	public int                flags;         //simple flags
	public int                batteryState;
	public float              uiso;
	public float              iiso;
	public float              riso;
	public float              capacity;
	public int                un;
	public int                filter;
	public float              rcont;
	public float              rcontLimit;
	public float              hfiso;
	public float              hfcnt;
	public float              uisoVol;
	public float              iisoVol;
	public float              risoVol;
	public float              resultDD;
	public long               elapsedTime;
	public long               totalElapsedTime;
	public boolean            isLimitExceeded;
	public boolean            isLimitEnabled;
	public boolean            isItRisoVol;
	public boolean            isLimitValueNan;
	/**
	 * The constructor fills these with unset placeholders, so a new object never holds null here.
	 */
	public AdditionalResult rt1, rt2, rt3;
	public AdditionalResult additional1, additional2;
	/**
	 * Display strings only; Realm does not store these fields.
	 */
	@Ignore
	public String formattedRiso, formattedIiso, formattedUiso;

	public MeasurementCurrentResult()
	{
		super();
		// Placeholders carry isSet false until a real result replaces them.
		this.rt1 = new AdditionalResult();
		this.rt2 = new AdditionalResult();
		this.rt3 = new AdditionalResult();
		this.additional1 = new AdditionalResult();
		this.additional2 = new AdditionalResult();
	}

	public boolean isReady()
	{
		return (int) BitUtils.extractBits(flags, 0, 1) == 1;
	}

	public boolean isUDET()
	{
		return (int) BitUtils.extractBits(flags, 1, 1) == 1;
	}

	public boolean isInProgress()
	{
		return (int) BitUtils.extractBits(flags, 2, 1) == 1;
	}

	public boolean isInProgressReally()
	{
		return (int) BitUtils.extractBits(flags, 3, 1) == 1;
	}

	public boolean isHILE()
	{
		// Needs both bit 5 and bit 3, so it is false whenever isInProgressReally() is false.
		return (int) BitUtils.extractBits(flags, 5, 1) == 1 && BitUtils.extractBits(flags, 3, 1) == 1L;
	}

	public boolean isRightResult()
	{
		return (int) BitUtils.extractBits(flags, 4, 1) == 1;
	}

	public boolean isLargeC()
	{
		return (int) BitUtils.extractBits(flags, 6, 1) == 1;
	}

	public boolean isDischarge()
	{
		return (int) BitUtils.extractBits(flags, 9, 1) == 1;
	}

	public boolean isBREAK_DOWN()
	{
		return (int) BitUtils.extractBits(flags, 8, 1) == 1;
	}

	public boolean isNoise()
	{
		return (int) BitUtils.extractBits(flags, 7, 1) == 1;
	}

	public boolean isRisoVolInProgress()
	{
		// Bit 10 is shared: clear means this is true, while set makes isRisoTotalInProgress() and
		// isNoDD() true.
		return (int) BitUtils.extractBits(flags, 10, 1) == 0;
	}

	public boolean isRisoTotalInProgress()
	{
		return (int) BitUtils.extractBits(flags, 10, 1) == 1;
	}

	public boolean isNoDD()
	{
		return (int) BitUtils.extractBits(flags, 10, 1) == 1;
	}

	public boolean isRampEndByLimit()
	{
		return (int) BitUtils.extractBits(flags, 11, 1) == 1;
	}

	public boolean isVoltAC()
	{
		return (int) BitUtils.extractBits(flags, 12, 1) == 1;
	}

	public boolean isTempOver()
	{
		return (int) BitUtils.extractBits(flags, 13, 1) == 1;
	}

	public boolean isLowBat()
	{
		return (int) BitUtils.extractBits(flags, 14, 1) == 1;
	}

	public boolean isMeterError()
	{
		return (int) BitUtils.extractBits(flags, 15, 1) == 1;
	}

	// Sets bit "id" of flags to the lowest bit of "val" and returns the previous bit value
	public int setFlag(int id, int val)
	{
		int oldValue = (int) BitUtils.extractBits(flags, id, 1);
		// Java masks an int shift distance to 5 bits, so id must be in 0..31.
		int mask = (1 << id);
		// Only the lowest bit of val is kept. Example: flags 0b0101, id 1, val 3 gives mask 0b10,
		// result 0b0111, returns 0.
		this.flags = ((val << id) & mask) | (flags & ~mask);
		return oldValue;
	}

	@Override
	public String toString()
	{
		// Locale.US keeps a dot as the decimal separator whatever the device locale.
		return String.format(Locale.US,
				"[%02x] => %d /f %d  /b%02d /u%.4fV /i%3.2eA /r%3.2eΩ /c%3.2eF /un%05dV /FL%05ds /DD%f /et%06ds",
				type, date, flags, batteryState, uiso, iiso, riso, capacity, un, filter, resultDD, elapsedTime);
	}
}
